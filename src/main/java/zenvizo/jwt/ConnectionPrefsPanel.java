/*
 * Builds the connection preferences page of a terminal emulator: a protocol combo, host and port
 * fields, and a protocol-specific panel whose widgets write each edit back into a shared
 * PrefsModel through TerminalPrefsAdapter listeners. The constructor first folds any stored
 * connectionURL into the model, then reads conntype, serverName and portNumber to set up its
 * initial state. Choosing another protocol runs ConnectionPrefsListener, which builds that
 * protocol's panel on first use, caches it in a field and swaps it into the host pane. It also
 * swaps the host grid's third row between a tunnel URL editor for http/https and two blank labels.
 * propertyChange re-parses a new connectionURL and reselects the combo.
 */
package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zenvizo.connector.io.Protocol;
import zenvizo.ui.BrowseAction;
import zenvizo.ui.CharSetCombo;
import zenvizo.ui.DoubleArrayCombo;
import zenvizo.ui.MultiFileFilter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.URLParser;

/**
 * modifAllowed chooses between editable fields with listeners and read-only zones with disabled
 * controls. inAdminApplet limits the protocols to tn3270 and tnvip and drops the file, key map and
 * printer options.
 */
public class ConnectionPrefsPanel extends JPanel implements PropertyChangeListener {

	/**
	 * Host and port fields; createTunnelingComponent attaches listeners to them, so they must be
	 * built before it runs.
	 */
	private JTextField hst;
	private JTextField prt;
	/**
	 * Screen type combos, one per protocol panel, each created when its panel is first built.
	 */
	private JComboBox vipScCombo;
	private JComboBox ibmScCombo;
	private JComboBox tnetScCombo;
	/**
	 * Shows protocol labels; listeners read the matching value (tn3270, acp, ...) from it.
	 */
	private JComboBox protoCombo;

	protected PrefsModel prefsModel;

	/**
	 * Protocol panel currently in the centre of the host pane. The five fields after it cache each
	 * panel once built, and pHttp serves both http and https.
	 */
	private JPanel curPane;
	private JPanel p3270;
	private JPanel pVip;
	private JPanel pAcp;
	private JPanel pHttp;
	private JPanel pTelnet;

	/**
	 * Value cell of the host grid's third row: pTunnel for http/https, otherwise blankField.
	 * curCLab below holds the matching label cell.
	 */
	private JComponent curCPane;
	private JComponent blankField;
	private JComponent pTunnel;

	private JComponent curCLab;
	private JComponent blankLabel;
	private JComponent urlLab;

	private boolean modifAllowed;
	private boolean inAdminApplet;

	/**
	 * Panel type codes for createConnectPanel, unrelated to positions in the combo; HTTP also
	 * covers https.
	 */
	private static final int ACP = 0;
	private static final int TNVIP = 1;
	private static final int TN3270 = 2;
	private static final int HTTP = 3;
	private static final int TELNET = 4;

	/**
	 * Property name fired by setCurPane whenever the protocol panel is replaced.
	 */
	public static final String CONNECTION_PANEL = "connectionPanel";

	public ConnectionPrefsPanel(PrefsModel model, boolean modifAllowed, boolean inAdminApplet) {

		this.prefsModel = model;
		this.modifAllowed = modifAllowed;
		this.inAdminApplet = inAdminApplet;

		// Runs before serverName, portNumber and conntype are read, so values parsed from
		// connectionURL override them. Any failure is ignored and the stored values stay as they
		// are.
		try {
			String url = prefsModel.getProperty("connectionURL");
			if (url != null) {
				setParamFromUrl(url);
			}

		} catch (Exception ex) {
		}

		String host = prefsModel.getProperty("serverName");
		String sport = prefsModel.getProperty("portNumber");

		String proto = prefsModel.getProperty("conntype");

		setLayout(new BorderLayout());

		JPanel protoPane = new JPanel(true);
		protoPane.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("title19")));
		protoPane.setLayout(new JBGridLayout(1, 1, 7, 3));

		JPanel protoRow = new JPanel();
		protoRow.setLayout(new JBGridLayout(1, 5, 15, 0));

		JPanel hostPane = new JPanel(true);
		hostPane.setLayout(new BorderLayout());
		hostPane.setBorder(new TitledBorder(UIConstant.compBorder, getResourceString("title20")));

		JPanel hostGrid = new JPanel(true);
		hostGrid.setLayout(new JBGridLayout(3, 2, 7, 3));

		ActionListener connListener = new ConnectionPrefsListener(hostPane, hostGrid);

		// Names are shown and values are stored, index for index. Index 0 is an empty entry, and
		// indices 3 to 6 exist only outside the admin applet. A missing resource falls back to the
		// literal label.
		String[] protoNames, protoVals;

		if (!inAdminApplet) {
			protoNames = new String[7];
			String protoLabel = getResourceString("label28");
			protoNames[3] = (protoLabel != null ? protoLabel : "  TELNET  ");
			protoLabel = getResourceString("label29P");
			protoNames[4] = (protoLabel != null ? protoLabel : "  ACP  ");
			protoLabel = getResourceString("label30");
			protoNames[5] = (protoLabel != null ? protoLabel : "  ACP HTTP  ");
			protoLabel = getResourceString("label79");
			protoNames[6] = (protoLabel != null ? protoLabel : "  ACP HTTPS  ");

			protoVals = new String[7];
			protoVals[3] = "telnet";
			protoVals[4] = "acp";
			protoVals[5] = "http";
			protoVals[6] = "https";
		} else {
			protoNames = new String[3];
			protoVals = new String[3];
		}

		String protoLabel = getResourceString("label26");
		protoNames[0] = "";
		protoNames[1] = (protoLabel != null ? protoLabel : "  TN3270  ");
		protoLabel = getResourceString("label27");
		protoNames[2] = (protoLabel != null ? protoLabel : "  TNVIP  ");

		protoVals[0] = "";
		protoVals[1] = "tn3270";
		protoVals[2] = "tnvip";

		protoCombo = new DoubleArrayCombo(protoNames, protoVals, proto);
		protoCombo.setAlignmentX(0f);
		protoCombo.setActionCommand("conntype");
		// Without modification rights the combo is disabled and gets neither listener, so the page
		// never switches protocol.
		if (modifAllowed) {
			protoCombo.addActionListener(new TerminalPrefsAdapter("conntype", prefsModel));
			protoCombo.addActionListener(connListener);
		} else {
			protoCombo.setEnabled(false);
		}

		protoRow.add(protoCombo);

		// Only the current protocol's panel is built here; the others are built lazily by
		// ConnectionPrefsListener. A null conntype makes the first equals throw, and the catch
		// leaves curPane null, so no protocol panel is shown. In the admin applet, telnet, acp and
		// http panels are not built.
		try {

			if (proto.equals("tn3270") == true) {
				prefsModel.getProperty("characterSet");
				p3270 = createConnectPanel(TN3270);
				setCurPane(p3270);
			} else if (proto.equals("tnvip") == true) {
				pVip = createConnectPanel(TNVIP);
				setCurPane(pVip);
			} else if (inAdminApplet == false) {
				if (proto.equals("telnet") == true) {
					pTelnet = createConnectPanel(TELNET);
					setCurPane(pTelnet);
				} else if (proto.equals("acp") == true) {
					pAcp = createConnectPanel(ACP);
					setCurPane(pAcp);
				} else if (proto.equals("http") == true || proto.equals("https") == true) {
					pHttp = createConnectPanel(HTTP);
					setCurPane(pHttp);
				}
			}

		} catch (NullPointerException ex) {
		}

		protoPane.add(protoRow);

		// The host grid is 3 by 2: host label and field, port label and field, then a third row
		// that is swapped per protocol.
		JLabel lab = UIFactory.CreateLabel(getResourceString("label31"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		hostGrid.add(lab);

		if (modifAllowed) {
			hst = UIFactory.CreateTextField(host, 20);
			hst.getDocument().addDocumentListener(new TerminalPrefsAdapter("serverName", prefsModel));
		} else {
			hst = UIFactory.CreateTextZone(hostGrid, UIConstant.lborder, host, 20);
		}
		hst.setAlignmentX(0f);
		hostGrid.add(hst);

		lab = UIFactory.CreateLabel(getResourceString("label32"));
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		hostGrid.add(lab);

		if (modifAllowed) {
			prt = UIFactory.CreateTextField(sport, 20);
			prt.getDocument().addDocumentListener(new TerminalPrefsAdapter("portNumber", prefsModel));
		} else {
			prt = UIFactory.CreateTextZone(hostGrid, UIConstant.lborder, sport, 20);
		}
		prt.setAlignmentX(0f);
		hostGrid.add(prt);

		// The tunnel editor reads hst and prt, which are already built at this point. Other
		// protocols fill the row with two empty labels so the grid keeps all six cells.
		if (proto != null && (proto.equals("http") == true || proto.equals("https") == true)) {
			urlLab = UIFactory.CreateLabel(getResourceString("label33"));
			JLabel l = (JLabel) urlLab;
			l.setHorizontalAlignment(SwingConstants.RIGHT);
			curCLab = urlLab;
			pTunnel = createTunnelingComponent();
			curCPane = pTunnel;
		} else {
			ConnectionPrefsPanel.this.blankField = new JLabel("");
			ConnectionPrefsPanel.this.blankLabel = new JLabel("");
			curCPane = blankField;
			curCLab = blankLabel;
		}
		hostGrid.add(curCLab);
		hostGrid.add(curCPane);
		hostPane.add(hostGrid, BorderLayout.NORTH);
		// curPane stays null for an empty or unrecognised conntype, and then nothing goes in the
		// centre.
		if (curPane != null) {
			hostPane.add(curPane, BorderLayout.CENTER);
		}
		
		add(protoPane, BorderLayout.NORTH);
		add(hostPane, BorderLayout.CENTER);
	}

	/**
	 * Fires CONNECTION_PANEL with the old and new panel. PropertyChangeSupport sends no event when
	 * both are the same non-null object.
	 */
	void setCurPane(JPanel p) {
		JPanel old = curPane;
		curPane = p;
		firePropertyChange(CONNECTION_PANEL, old, curPane);
	}

	public JPanel getCurPane() {
		return curPane;
	}

	/**
	 * Splits a connection URL into model properties (conntype, serverName, portNumber, emulation
	 * defaults, channel or tunnel) and writes back a normalised connectionURL. Null or empty input
	 * changes nothing.
	 */
	void setParamFromUrl(String url) {
		String proto, host, sport, file, channel = "", tunnel = "";
		if (url == null || url.equals("")) {
			return;
		}
		try {
			URLParser parser = new URLParser(url);
			proto = parser.getProtocol();
			host = parser.getHost();
			int prt = parser.getPort();
			if (prt == -1) {
				sport = "23";

				if (proto != null) {
					if (proto.equals("acp")) {
						sport = TerminalDisplay.defaultAcpPort;
					} else if (proto.equals("http")) {
						sport = TerminalDisplay.defaultHttpPort;
					} else if (proto.equals("https")) {
						sport = TerminalDisplay.defaultHttpsPort;
					}
				}
			} else {
				sport = Integer.toString(prt);
			}

			if (proto != null) {
				// Emulation is replaced only when it does not suit the protocol. tn3270 turns
				// null, 7107 or 7700 into 3270 and keeps any other value such as 5250. tnvip turns
				// null, 3270 or 5250 into 7107. telnet always forces decVT. screenType gets a
				// default only when absent.
				String emulType = prefsModel.getProperty("emul");
				prefsModel.setProperty("conntype", proto);
				if (proto.equals("tn3270")) {
					if (emulType == null || emulType.equals("7107") || emulType.equals("7700")) {
						prefsModel.setProperty("emul", "3270");
					}
					if (prefsModel.getProperty("screenType") == null) {
						prefsModel.setProperty("screenType", "IBM-3278-2-E");
					}
				} else if (proto.equals("tnvip")) {
					if (emulType == null || emulType.equals("3270") || emulType.equals("5250")) {
						prefsModel.setProperty("emul", "7107");
					}
					if (prefsModel.getProperty("screenType") == null) {
						prefsModel.setProperty("screenType", "DKU7107D");
					}
				} else if (proto.equals("telnet")) {
					prefsModel.setProperty("emul", "decVT");
					if (prefsModel.getProperty("screenType") == null) {
						prefsModel.setProperty("screenType", "VT320");
					}
				}
			}

			if (host != null) {
				prefsModel.setProperty("serverName", host);
			}

			if (sport != null) {
				prefsModel.setProperty("portNumber", sport);
			}

			// For protocols other than http and https, the URL is rebuilt from protocol, host and
			// port, dropping any path. http and https keep the URL as given, and their path is
			// stored as tunnel below.
			StringBuffer buff = null;
			// proto is dereferenced from here on. It is never null: URLParser throws
			// MalformedURLException, caught below, for a URL without a protocol.
			if (proto.equals("http") == false && proto.equals("https") == false) {
				buff = new StringBuffer(proto + "://" + host + ":" + sport);
			} else {
				buff = new StringBuffer(url);
			}

			file = parser.getFile();
			if (proto.equals("acp")) {
				int idx = -1;
				try {
					idx = file.lastIndexOf('/');
				} catch (NullPointerException ex) {}
				if (idx > -1) {
					channel = file.substring(idx + 1);
				} else {
					channel = file;
				}
				buff.append("/");
				if (channel != null) {
					prefsModel.setProperty("channel", channel);
					buff.append(channel);
				}
			} else if (proto.equals("http") || proto.equals("https")) {
				if (file != null) {
					prefsModel.setProperty("tunnel", file);
				}
			}
			prefsModel.setProperty("connectionURL", new String(buff));
		} catch (MalformedURLException ex) {}
	}

	public JPanel createTunnelingComponent() {

		JPanel pTunnel = new JPanel();
		pTunnel.setLayout(new JBGridLayout(1, 2, 2, 0));

		JTextField tf = UIFactory.CreateTextField("http://" + prefsModel.getProperty("serverName") + ":" + prefsModel.getProperty("portNumber") + "/");
		tf.setEditable(false);
		tf.setBorder(new EmptyBorder(0, 0, 0, 0));
		tf.setAlignmentX(0f);

		if (hst != null && prt != null) {
			ConnectionTextListener ctl = new ConnectionTextListener(hst, prt, tf);
			hst.getDocument().addDocumentListener(ctl);
			prt.getDocument().addDocumentListener(ctl);
		}

		pTunnel.add(tf);

		// tf is reused for the path field once the prefix field has been added.
		if (modifAllowed) {
			tf = UIFactory.CreateTextField(prefsModel.getProperty("tunnel"), 20);
			tf.getDocument().addDocumentListener(new TerminalPrefsAdapter("tunnel", prefsModel));
		} else {
			tf = UIFactory.CreateTextZone(pTunnel, UIConstant.lborder, prefsModel.getProperty("tunnel"), 20);
		}
		tf.setAlignmentX(0f);
		pTunnel.add(tf);

		return pTunnel;
	}

	/**
	 * Builds one protocol panel. It reads the model properties, sizes a grid to the cells that the
	 * type and applet mode add, and fills it in order. Each editable field writes back through a
	 * TerminalPrefsAdapter keyed by its property name. Returns an outer pane wrapping that grid.
	 */
	public JPanel createConnectPanel(int type) {
		JPanel pane = null;
		String service, user, passwd, channel, tunnel, device, sctype;
		JLabel lab = null;
		JButton btn = null;
		JTextField fkmap = null;
		JComboBox combo = null;
		BrowseAction act = null;
		JFileChooser fc1 = null;
		JFileChooser fc2 = null;
		JCheckBox check = null;
		service = prefsModel.getProperty("service");
		user = prefsModel.getProperty("userName");
		passwd = prefsModel.getProperty("password");
		channel = prefsModel.getProperty("channel");
		tunnel = prefsModel.getProperty("tunnel");
		device = prefsModel.getProperty("deviceName");
		sctype = prefsModel.getProperty("screenType");
		pane = new JPanel(true);

		// TN3270 wraps the grid in a two-row grid; the other types stack it vertically.
		if (type == TN3270) {
			pane.setLayout(new JBGridLayout(2, 1, 0, 0));
		} else {
			pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		}

		JPanel p = new JPanel(true);

		// Grid sizes must match the cells added below. ACP/HTTP: five label/value pairs, 10 cells.
		// TNVIP: device, screen type and key map rows of three, 9 cells; in admin only 5 cells of
		// 2x3. TELNET: screen type, key map, charset, setup and description rows of three, 15
		// cells; in admin only the screen type pair. TN3270: device, screen type, as400, charset
		// and printer pairs, 10 cells, or 8 in admin without the printer.
		if (type == ACP || type == HTTP) {
			p.setLayout(new JBGridLayout(5, 2, 7, 3));
		} else if (type == TNVIP) {
			if (inAdminApplet == false) {
				p.setLayout(new JBGridLayout(3, 3, 7, 3));
			} else {
				p.setLayout(new JBGridLayout(2, 3, 7, 3));
			}
		} else if (type == TELNET) {
			if (inAdminApplet == false) {
				p.setLayout(new JBGridLayout(5, 3, 7, 3));
			} else {
				p.setLayout(new JBGridLayout(1, 2, 7, 3));
			}
		} else if (type == TN3270) {
			if (inAdminApplet == false) {
				p.setLayout(new JBGridLayout(5, 2, 7, 3));
			} else {
				p.setLayout(new JBGridLayout(4, 2, 7, 3));
			}
		}

		if (type == TN3270 || type == TNVIP) {
			if (type == TN3270) {
				lab = UIFactory.CreateLabel(getResourceString("label24"));
			} else {
				lab = UIFactory.CreateLabel(getResourceString("label34"));
			}
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JTextField dev = null;
			if (modifAllowed) {
				dev = UIFactory.CreateTextField(device, 15);
				dev.getDocument().addDocumentListener(new TerminalPrefsAdapter("deviceName", prefsModel));
			} else {
				dev = UIFactory.CreateTextZone(p, UIConstant.lborder, device, 15);
			}
			dev.setAlignmentX(0f);
			p.add(dev);

			// The third cell pads the device row so the TNVIP grid stays three wide.
			if (type == TNVIP) {
				p.add(Box.createHorizontalStrut(5));
			}

			lab = UIFactory.CreateLabel(getResourceString("label35"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			if (type == TN3270) {
				ibmScCombo = UIFactory.CreateComboBox(Protocol.ibmNames);
			} else {
				vipScCombo = UIFactory.CreateComboBox(Protocol.vipNames);
			}
			// Selects the stored screen type in whichever combo was just built. An uneditable
			// JComboBox keeps its current selection when sctype is not in the list.
			JComboBox scCombo = type == TN3270 ? ibmScCombo : vipScCombo;
			scCombo.setSelectedItem(sctype);

			if (modifAllowed) {
				scCombo.addActionListener(new TerminalPrefsAdapter("screenType", prefsModel));
			} else {
				scCombo.setEnabled(false);
			}
			scCombo.setAlignmentX(0f);
			p.add(scCombo);
		}

		if (type == TELNET) {
			lab = UIFactory.CreateLabel(getResourceString("label35"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			tnetScCombo = UIFactory.CreateComboBox(Protocol.telnetNames);
			tnetScCombo.setSelectedItem(sctype);

			if (modifAllowed) {
				tnetScCombo.addActionListener(new TerminalPrefsAdapter("screenType", prefsModel));
			} else {
				tnetScCombo.setEnabled(false);
			}
			tnetScCombo.setAlignmentX(0f);
			p.add(tnetScCombo);

			if (inAdminApplet == false) {
				// Pads the screen type row to three cells outside the admin applet.
				p.add(Box.createHorizontalStrut(5));
			}
		}

		// Key map row shared by TNVIP and TELNET outside the admin applet. The file choosers are
		// created only for TELNET: fc1 filters to .properties and serves both key map and terminal
		// setup, and fc2 filters to .xml for the description.
		if ((type == TNVIP || type == TELNET) && inAdminApplet == false) {
			if (type == TNVIP) {
				p.add(Box.createHorizontalStrut(5));
			}

			if (type == TELNET) {
				fc1 = new JFileChooser();
				fc1.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc1.setDialogType(JFileChooser.OPEN_DIALOG);
				try {
					// Starts in the working directory; any failure there is ignored and the
					// chooser keeps its default directory.
					fc1.setCurrentDirectory(new File(System.getProperty("user.dir")));
				} catch (Exception ex) {}
				fc1.resetChoosableFileFilters();
				String[] exts = new String[1];
				exts[0] = "properties";
				fc1.addChoosableFileFilter(new MultiFileFilter(exts, getResourceString("label73")));
				fc1.setAcceptAllFileFilterUsed(false);

				fc2 = new JFileChooser();
				fc2.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc2.setDialogType(JFileChooser.OPEN_DIALOG);
				try {
					fc2.setCurrentDirectory(new File(System.getProperty("user.dir")));
				} catch (Exception ex) {}
				fc2.resetChoosableFileFilters();
				exts = new String[1];
				exts[0] = "xml";
				fc2.addChoosableFileFilter(new MultiFileFilter(exts, getResourceString("label73")));
				fc2.setAcceptAllFileFilterUsed(false);

			}

			lab = UIFactory.CreateLabel(getResourceString("label36"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			if (modifAllowed) {
				fkmap = UIFactory.CreateTextField(prefsModel.getProperty("keyMap"), 15);
				fkmap.getDocument().addDocumentListener(new TerminalPrefsAdapter("keyMap", prefsModel));
			} else {
				fkmap = UIFactory.CreateTextZone(p, UIConstant.lborder, prefsModel.getProperty("keyMap"), 15);
			}
			fkmap.setAlignmentX(0f);
			p.add(fkmap);

			btn = UIFactory.CreateButton(getResourceString("label37"));
			btn.setEnabled(true);

			String[] exts = new String[1];
			exts[0] = "properties";

			if (modifAllowed) {
				act = new BrowseAction(fkmap, fc1);
				btn.addActionListener(act);
			} else {
				btn.setEnabled(false);
			}
			p.add(btn);

			if (type == TELNET) {
				String chmap = prefsModel.getProperty("characterSet");
				combo = new CharSetCombo(chmap, 1);

				if (modifAllowed) {
					combo.addActionListener(new TerminalPrefsAdapter("characterSet", prefsModel));
				} else {
					combo.setEnabled(false);
				}
				combo.setAlignmentX(0f);

				lab = UIFactory.CreateLabel(getResourceString("label25"));
				lab.setHorizontalAlignment(SwingConstants.RIGHT);
				p.add(lab);
				p.add(combo);

				// Fills the third cell of the charset row so the next row starts at the label
				// column.
				p.add(Box.createHorizontalStrut(5));

				lab = UIFactory.CreateLabel(getResourceString("label97"));
				lab.setHorizontalAlignment(SwingConstants.RIGHT);
				p.add(lab);

				JTextField tsetup;
				if (modifAllowed) {
					tsetup = UIFactory.CreateTextField(prefsModel.getProperty("terminalSetup"), 15);
					tsetup.getDocument().addDocumentListener(new TerminalPrefsAdapter("terminalSetup", prefsModel));
				} else {
					tsetup = UIFactory.CreateTextZone(p, UIConstant.lborder, prefsModel.getProperty("terminalSetup"), 15);
				}
				tsetup.setAlignmentX(0f);
				p.add(tsetup);

				btn = UIFactory.CreateButton(getResourceString("label37"));
				btn.setEnabled(true);

				if (modifAllowed) {
					act = new BrowseAction(tsetup, fc1);
					btn.addActionListener(act);
				} else {
					btn.setEnabled(false);
				}
				p.add(btn);

				lab = UIFactory.CreateLabel(getResourceString("label98"));
				lab.setHorizontalAlignment(SwingConstants.RIGHT);
				p.add(lab);

				exts = new String[1];
				exts[0] = "xml";

				JTextField tdesc;
				if (modifAllowed) {
					tdesc = UIFactory.CreateTextField(prefsModel.getProperty("terminalDescription"), 15);
					tdesc.getDocument().addDocumentListener(new TerminalPrefsAdapter("terminalDescription", prefsModel));
				} else {
					tdesc = UIFactory.CreateTextZone(p, UIConstant.lborder, prefsModel.getProperty("terminalDescription"), 15);
				}
				tdesc.setAlignmentX(0f);
				p.add(tdesc);

				btn = UIFactory.CreateButton(getResourceString("label37"));
				btn.setEnabled(true);

				if (modifAllowed) {
					act = new BrowseAction(tdesc, fc2);
					btn.addActionListener(act);
				} else {
					btn.setEnabled(false);
				}
				p.add(btn);

			}
		}

		// The empty box takes the label column, so the as400 check box lands in the value column.
		if (type == TN3270) {
			p.add(Box.createHorizontalBox());

			check = UIFactory.CreateCheckBox(getResourceString("label38"));
			boolean selected = false;
			try {
				String keyMapValue = prefsModel.getProperty("keyMap");
				// The box is ticked only when keyMap equals this exact resource path. Its adapter
				// is keyed as400, not keyMap.
				selected = "zenvizo/connector/convert/keys.as400.ser".equals(keyMapValue);
			} catch (Exception exx) {}
			check.setSelected(selected);
			check.setAlignmentX(0f);
			if (modifAllowed) {
				check.addActionListener(new TerminalPrefsAdapter("as400", prefsModel));
			} else {
				check.setEnabled(false);
			}
			p.add(check);
		}

		if (type == ACP || type == HTTP) {
			lab = UIFactory.CreateLabel(getResourceString("label39"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JPanel pp = new JPanel();

			if (type == ACP || type == HTTP) {
				pp.setLayout(new JBGridLayout(2, 2, 2, 2));
			} else {
				pp.setLayout(new JBGridLayout(1, 2, 2, 2));
			}

			TerminalPrefsAdapter termAdapter = null;
			if (modifAllowed) {
				termAdapter = new TerminalPrefsAdapter("emul", prefsModel);
			}
			// A missing emulation selects the 3270 button. Each radio's action command carries the
			// emulation code, and all four buttons share one adapter.
			String curEmul = prefsModel.getProperty("emul");
			if (curEmul == null) {
				curEmul = "3270";
			}
			ButtonGroup grp = new ButtonGroup();
			JRadioButton rb = UIFactory.CreateRadioButton(getResourceString("label40"));
			pp.add(rb);
			grp.add(rb);
			rb.setAlignmentX(0f);
			rb.setAlignmentY(0.5f);
			rb.setActionCommand("3270");
			if (curEmul.equals("3270")) {
				rb.setSelected(true);
			}
			if (modifAllowed) {
				rb.addActionListener(termAdapter);
			} else {
				rb.setEnabled(false);
			}

			rb = UIFactory.CreateRadioButton(getResourceString("label41"));
			pp.add(rb);
			grp.add(rb);
			rb.setAlignmentX(0f);
			rb.setAlignmentY(0.5f);
			rb.setActionCommand("5250");
			if (curEmul.equals("5250")) {
				rb.setSelected(true);
			}

			if (modifAllowed) {
				rb.addActionListener(termAdapter);
			} else {
				rb.setEnabled(false);
			}

			rb = UIFactory.CreateRadioButton(getResourceString("label42"));
			pp.add(rb);
			grp.add(rb);
			rb.setAlignmentX(0f);
			rb.setAlignmentY(0.5f);
			rb.setActionCommand("7107");
			if (curEmul.equals("7107")) {
				rb.setSelected(true);
			}

			if (modifAllowed) {
				rb.addActionListener(termAdapter);
			} else {
				rb.setEnabled(false);
			}

			rb = UIFactory.CreateRadioButton(getResourceString("label43"));
			pp.add(rb);
			grp.add(rb);
			rb.setAlignmentX(0f);
			rb.setAlignmentY(0.5f);
			rb.setActionCommand("7700");
			if (curEmul.equals("7700")) {
				rb.setSelected(true);
			}

			if (modifAllowed) {
				rb.addActionListener(termAdapter);
			} else {
				rb.setEnabled(false);
			}

			pp.setAlignmentX(0f);
			p.add(pp);

			lab = UIFactory.CreateLabel(getResourceString("label44"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JTextField chan;
			if (modifAllowed) {
				chan = UIFactory.CreateTextField(channel, 30);
				chan.getDocument().addDocumentListener(new TerminalPrefsAdapter("channel", prefsModel));
			} else {
				chan = UIFactory.CreateTextZone(p, UIConstant.lborder, channel, 30);
			}
			chan.setAlignmentX(0f);
			p.add(chan);

			lab = UIFactory.CreateLabel(getResourceString("label45"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JTextField srv;
			if (modifAllowed) {
				srv = UIFactory.CreateTextField(service, 30);
				srv.getDocument().addDocumentListener(new TerminalPrefsAdapter("service", prefsModel));
			} else {
				srv = UIFactory.CreateTextZone(p, UIConstant.lborder, service, 30);
			}

			srv.setAlignmentX(0f);
			p.add(srv);

			lab = UIFactory.CreateLabel(getResourceString("label46"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JTextField usr;
			if (modifAllowed) {
				usr = UIFactory.CreateTextField(user, 30);
				usr.getDocument().addDocumentListener(new TerminalPrefsAdapter("userName", prefsModel));
			} else {
				usr = UIFactory.CreateTextZone(p, UIConstant.lborder, user, 30);
			}
			usr.setAlignmentX(0f);
			p.add(usr);

			lab = UIFactory.CreateLabel(getResourceString("label47"));
			lab.setHorizontalAlignment(SwingConstants.RIGHT);
			p.add(lab);

			JTextField pwd;
			if (modifAllowed) {
				// Passwords use a password field; read-only mode uses a password zone with the
				// same border as the other read-only fields.
				pwd = UIFactory.CreatePasswordField(passwd, 15);
				pwd.getDocument().addDocumentListener(new TerminalPrefsAdapter("password", prefsModel));
			} else {
				pwd = UIFactory.CreatePasswordZone(p, passwd, 15);
				pwd.setBorder(UIConstant.lborder);
			}
			pwd.setAlignmentX(0f);
			p.add(pwd);
		}else if (type == TN3270) {

				String chmap = prefsModel.getProperty("characterSet");
				combo = new CharSetCombo(chmap);
				if (modifAllowed) {
					combo.addActionListener(new TerminalPrefsAdapter("characterSet", prefsModel));
				} else {
					combo.setEnabled(false);
				}
				combo.setAlignmentX(0f);

				lab = UIFactory.CreateLabel(getResourceString("label25"));
				lab.setHorizontalAlignment(SwingConstants.RIGHT);

				p.add(lab);
				p.add(combo);

				if (inAdminApplet == false) {
					// Empty filler so the printer check box sits in the value column.
					p.add(Box.createHorizontalBox());

					JCheckBox prnCheck = UIFactory.CreateCheckBox(getResourceString("label48"));
					boolean selected = false;

					// new Boolean(String) is true only for "true" in any letter case; null or any
					// other text leaves the box clear.
					selected = (new Boolean(prefsModel.getProperty("startprn"))).booleanValue();

					prnCheck.setSelected(selected);

					if (modifAllowed) {
						prnCheck.addActionListener(new TerminalPrefsAdapter("startprn", prefsModel));
					} else {
						prnCheck.setEnabled(false);
					}
					prnCheck.setAlignmentX(0f);
					p.add(prnCheck);
				}
			}
		
		p.setAlignmentX(0f);
		pane.add(p);

		return pane;
	}

	/**
	 * Only connectionURL changes are acted on: the URL is parsed back into the model and the combo
	 * reselects the resulting conntype. Every event, whatever its name, revalidates and repaints
	 * the panel.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String propName = e.getPropertyName();
		if (propName.equals("connectionURL")) {
			setParamFromUrl((String) e.getNewValue());
			((DoubleArrayCombo) protoCombo).setSelectedValue(prefsModel.getProperty("conntype"));

		}
		validate();
		repaint();
	}

	/**
	 * Any exception from setEnabled is ignored.
	 */
	public void setProtoComboEnabled(boolean enabled) {
		try {
			protoCombo.setEnabled(enabled);
		} catch (Exception ex) {
		}
	}

	/**
	 * Keys are namespaced, so title19 looks up Preferences.title19; getImageIcon below uses the
	 * same prefix.
	 */
	protected String getResourceString(String key) {
		return UIConstant.UIResLoader.getResourceString("Preferences." + key);
	}

	protected ImageIcon getImageIcon(String key) {
		return UIConstant.UIResLoader.getImageIcon("Preferences." + key);
	}

	/**
	 * Keeps the read-only tunnel URL field in step with the host and port fields.
	 */
	class ConnectionTextListener implements DocumentListener {
		private JTextField hst, prt, tf;

		ConnectionTextListener(JTextField hst, JTextField prt, JTextField tf) {
			this.hst = hst;
			this.prt = prt;
			this.tf = tf;
		}

		/**
		 * Attribute-only changes do not alter the text, so nothing is rebuilt.
		 */
		public void changedUpdate(DocumentEvent e) {}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}

		void update(DocumentEvent e) {

			try {
				String str = (prt.getText().equals("") ? "" : ":" + prt.getText());
				tf.setText("http://" + hst.getText() + str + "/");
			} catch (NullPointerException ex) {}
		}
	}

	/**
	 * Swaps the protocol-specific panels when another connection type is chosen.
	 */
	class ConnectionPrefsListener implements ActionListener {

		/**
		 * Host pane whose centre holds the protocol panel; tunnelPane below is the host grid whose
		 * last two cells form the third row.
		 */
		private JPanel pane;

		private JPanel tunnelPane;

		ConnectionPrefsListener(JPanel contentPane, JPanel tunnelContentPane) {
			this.pane = contentPane;
			this.tunnelPane = tunnelContentPane;
		}

		/**
		 * Each protocol panel is created on first selection and reused afterwards. The empty entry
		 * matches no branch, so the protocol panel stays as it was, but the third row still turns
		 * blank.
		 */
		public void actionPerformed(ActionEvent e) {
			boolean repaint = false;
			JComboBox combo = (JComboBox) e.getSource();
			// Combo items are arrays whose element 1 is the stored value.
			String cmd = (String) ((Object[]) combo.getSelectedItem())[1];
			// Captured before setCurPane so the old panel can be removed from the host pane.
			JPanel p = ConnectionPrefsPanel.this.curPane;

			if (cmd.equals("tn3270") == true) {
				if (ConnectionPrefsPanel.this.p3270 == null) {
					ConnectionPrefsPanel.this.p3270 = ConnectionPrefsPanel.this.createConnectPanel(TN3270);
				}

				ConnectionPrefsPanel.this.setCurPane(ConnectionPrefsPanel.this.p3270);

			} else if (cmd.equals("tnvip") == true) {
				if (ConnectionPrefsPanel.this.pVip == null) {
					ConnectionPrefsPanel.this.pVip = ConnectionPrefsPanel.this.createConnectPanel(TNVIP);
				}

				ConnectionPrefsPanel.this.setCurPane(ConnectionPrefsPanel.this.pVip);

			} else if (cmd.equals("telnet") == true) {
				if (ConnectionPrefsPanel.this.pTelnet == null) {
					ConnectionPrefsPanel.this.pTelnet = ConnectionPrefsPanel.this.createConnectPanel(TELNET);
				}

				ConnectionPrefsPanel.this.setCurPane(ConnectionPrefsPanel.this.pTelnet);

			} else if (cmd.equals("acp") == true) {
				if (ConnectionPrefsPanel.this.pAcp == null) {
					ConnectionPrefsPanel.this.pAcp = ConnectionPrefsPanel.this.createConnectPanel(ACP);
				}

				ConnectionPrefsPanel.this.setCurPane(ConnectionPrefsPanel.this.pAcp);

			} else if (cmd.equals("http") == true || cmd.equals("https") == true) {
				if (ConnectionPrefsPanel.this.pHttp == null) {
					ConnectionPrefsPanel.this.pHttp = ConnectionPrefsPanel.this.createConnectPanel(HTTP);
				}

				ConnectionPrefsPanel.this.setCurPane(ConnectionPrefsPanel.this.pHttp);

			}

			// Swaps only when the panel really changed; reselecting the same protocol leaves the
			// layout alone.
			if (ConnectionPrefsPanel.this.curPane != null && ConnectionPrefsPanel.this.curPane.equals(p) == false) {
				if (p != null) {
					pane.remove(p);
				}
				pane.add(ConnectionPrefsPanel.this.curPane, BorderLayout.CENTER);
				repaint = true;
			}

			JComponent oldCLab = ConnectionPrefsPanel.this.curCLab;
			JComponent oldCPane = ConnectionPrefsPanel.this.curCPane;

			if (cmd.equals("http") == true || cmd.equals("https") == true) {
				if (ConnectionPrefsPanel.this.urlLab == null) {
					ConnectionPrefsPanel.this.urlLab = UIFactory.CreateLabel(getResourceString("label33"));
					JLabel l = (JLabel) ConnectionPrefsPanel.this.urlLab;
					l.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				ConnectionPrefsPanel.this.curCLab = urlLab;
				if (ConnectionPrefsPanel.this.pTunnel == null) {
					ConnectionPrefsPanel.this.pTunnel = createTunnelingComponent();
				}
				ConnectionPrefsPanel.this.curCPane = pTunnel;
			} else {
				if (ConnectionPrefsPanel.this.blankField == null) {
					ConnectionPrefsPanel.this.blankField = new JLabel("");
				}
				if (ConnectionPrefsPanel.this.blankLabel == null) {
					ConnectionPrefsPanel.this.blankLabel = new JLabel("");
				}
				ConnectionPrefsPanel.this.curCPane = blankField;
				ConnectionPrefsPanel.this.curCLab = blankLabel;
			}

			// The label is swapped before the value, because remove and add work on the end of the
			// container's component order. With [host pair, port pair, oldLab, oldPane], the label
			// swap gives [..., oldPane, newLab] and the value swap gives [..., newLab, newPane],
			// restoring the order. Reversing these two blocks would place the value before its
			// label.
			if (curCLab != null && ConnectionPrefsPanel.this.curCLab.equals(oldCLab) == false) {
				if (oldCLab != null) {
					tunnelPane.remove(oldCLab);
				}
				tunnelPane.add(ConnectionPrefsPanel.this.curCLab);
				repaint = true;
			}

			if (ConnectionPrefsPanel.this.curCPane != null && ConnectionPrefsPanel.this.curCPane.equals(oldCPane) == false) {
				if (oldCPane != null) {
					tunnelPane.remove(oldCPane);
				}
				tunnelPane.add(curCPane);
				repaint = true;
			}

			// validate and repaint resolve to the outer panel, since this listener is not a
			// component.
			if (repaint) {
				validate();
				repaint();
			}
		}
	}
}
