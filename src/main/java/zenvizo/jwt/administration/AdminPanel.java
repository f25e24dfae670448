/*
 * Builds a Swing administration panel with tabs for users, connections and default preferences,
 * plus a print server tab when that configuration can be read, all loaded through adminUI.admin.
 * Edits stay local: each list entry is a WorkObject whose create, modif and delete flags are set
 * by prepareCreate, prepareModif and prepareDelete and kept in the name-keyed work maps. A commit
 * passes those maps, the print server config if it changed, and the default preferences to
 * adminUI.doUpdate, then reloads the lists, which replaces the work maps. The modified flag
 * decides whether logoff asks to save before it reinitialises the applet.
 */
package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import zenvizo.adt.printer.PrintServerConfigPanel;
import zenvizo.jwt.EmulationPrefsPanel;
import zenvizo.jwt.KeyboardMapPanel;
import zenvizo.jwt.TerminalDisplay;
import zenvizo.printer.PrintServerConf;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTCredentialMap;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.ArrayListModel;
import zenvizo.ui.FontPreferencesPanel;
import zenvizo.ui.ListSelectionAdapter;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.PrinterPreferencesPanel;
import zenvizo.ui.util.PropertiesNames;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class AdminPanel extends JPanel
		implements ActionListener, PropertyChangeListener {

	/**
	 * Connection list; its model holds WorkObjects wrapping JWTConnection, and editUser reads the
	 * connection names offered to the user dialog from it.
	 */
	JList cJList;
	/**
	 * User list; its model holds WorkObjects wrapping JWTUser.
	 */
	JList uJList;
	PrintServerConfigPanel printServerPanel;
	HashMap modifiedUsers;
	HashMap modifiedCnx;
	/**
	 * Maps user name to WorkObject, rebuilt by initUserMap and handed to doUpdate on commit;
	 * entries flagged as deleted stay here after they leave the list so the commit still sees
	 * them.
	 */
	HashMap workUserMap;
	/**
	 * Maps connection name to WorkObject, with the same life cycle as workUserMap but filled by
	 * initConnectionMap.
	 */
	HashMap workConnMap;
	PrintServerConf printServerConf;
	/**
	 * Default preferences shared by all four preference sub-panels, so their edits land here and
	 * are sent on every commit.
	 */
	PrefsModel defaultPrefsModel;
	JTabbedPane tabs;
	AdministrationUI adminUI;
	JWTUser appletUser;
	final JApplet applet;
	/**
	 * Set by every prepare call and by print server changes; cleared only by a commit whose
	 * reloads succeed; read by logoff to decide whether to prompt.
	 */
	boolean modified;
	/**
	 * Set when the print server panel reports a change; while set, commitChange sends that panel's
	 * configuration.
	 */
	boolean pmodif;

	/**
	 * With inDialog true no commit or logoff buttons are added, so the enclosing dialog has to
	 * drive commitChange. A failure loading users, connections or preferences propagates out of
	 * the constructor, unlike the printer tab.
	 */
	public AdminPanel(AdministrationUI adminUI, JApplet applet, boolean inDialog)
			throws Exception {
		super(true);
		this.adminUI = adminUI;
		this.applet = applet;

		// Must be read before the user list is built, because its renderer and the remove button's
		// selection listener both take the applet user's name.
		appletUser = adminUI.getAppletUser();

		modifiedUsers = new HashMap();
		modifiedCnx = new HashMap();

		setLayout(new BorderLayout());
		setBorder(
				new TitledBorder(UIConstant.compBorder, getResourceString("adminTitle12")));

		tabs = UIFactory.CreateTabbedPane();

		tabs.addTab(getResourceString("adminLabel1"),
				UIConstant.UIResLoader.getImageIcon("UIFactory.userIcon"),
				createUserListPanel());

		tabs.addTab(getResourceString("adminLabel2"),
				UIConstant.UIResLoader.getImageIcon("UIFactory.cnxIcon"),
				createConnectionListPanel());

		tabs.addTab(getResourceString("adminLabel85"),
				UIConstant.UIResLoader.getImageIcon("UIFactory.prefsIcon"),
				createPreferencesPanel());

		// the printer tab is optional: it is left out if the print server config can't be read
		try {
			tabs.addTab(getResourceString("adminLabel75"),
					UIConstant.UIResLoader.getImageIcon("UIFactory.prnIcon"),
					createPrinterMapPanel());
		} catch (Exception ex) {
		}

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.setBorder(UIConstant.emptyBorder5);
		pane.add(tabs, BorderLayout.CENTER);
		add(pane, BorderLayout.CENTER);
		if (!inDialog) {
			// Buttons are only placed when the panel stands on its own.
			add(createButtonPanel(), BorderLayout.SOUTH);
		}
	}

	/**
	 * Commit is always offered; logoff only when an applet exists, since logoff works by calling
	 * applet.init.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel p2 = new JPanel(new GridLayout(1, 0, 5, 5));
		JButton btn = UIFactory.CreateButton(getResourceString("adminLabel62"));
		btn.setActionCommand("commit");
		btn.addActionListener(this);
		p2.add(btn);
		if (applet != null) {
			btn = UIFactory.CreateButton(getResourceString("adminLabel63"));
			btn.setActionCommand("logoff");
			btn.addActionListener(this);
			p2.add(btn);
		}
		p1.add(p2);
		buttonPanel.add(p1, BorderLayout.CENTER);
		return buttonPanel;
	}

	void setModified(boolean b) {
		modified = b;
	}

	boolean isModified() {
		return modified;
	}

	void setPrintServerModified(boolean b) {
		pmodif = b;
	}

	boolean isPrintServerModified() {
		return pmodif;
	}

	/**
	 * confirmClosing returns the index of the clicked button, matching the JOptionPane constants:
	 * 0 (YES_OPTION) commits first, 1 reinitialises without saving, 2 (CANCEL_OPTION) returns.
	 * Closing the dialog gives -1, which also falls through to init without saving.
	 */
	void logoff() {
		if (applet != null) {
			if (isModified()) {
				int ret = confirmClosing();
				if (ret == JOptionPane.CANCEL_OPTION) {
					return;
				} else if (ret == JOptionPane.YES_OPTION) {
					commitChange();
				}
			}
			// Reinitialising the applet discards this panel together with any edits not yet
			// committed.
			applet.init();
		}
	}

	/**
	 * psc stays null unless the print server panel reported a change, so an untouched print
	 * configuration is not sent.
	 */
	void commitChange() {
		PrintServerConf psc = null;
		if (isPrintServerModified()) {
			psc = printServerPanel.getPrintServerConf();
		}
		// The work maps are sent with all their flags; the reloads below then replace both the
		// maps and the list models, so every entry starts again with fresh flags.
		adminUI.doUpdate(getConnectionMap(), getUserMap(), psc, defaultPrefsModel);

		boolean connReloadFailed = true;
		boolean userReloadFailed = true;
		boolean printReloadFailed = true;

		try {
			// Each reload is tried on its own, so one failure does not stop the others.
			cJList.setModel(new ArrayListModel(initConnectionMap()));
			connReloadFailed = false;
		} catch (Exception ex) {
		}
		try {
			uJList.setModel(new ArrayListModel(initUserMap()));
			userReloadFailed = false;
		} catch (Exception ex) {
		}

		try {
			printServerPanel.setPrintServerConf(initPrintServerConfig());
			printReloadFailed = false;
		} catch (Exception ex) {
		}

		// The panel stays modified if a reload fails, since the flags it would have cleared are
		// still set. Without a printer tab, printServerPanel is null, so that reload always lands
		// in the catch and does not count.
		setModified(connReloadFailed || userReloadFailed || (printReloadFailed && printServerPanel != null));
	}

	/**
	 * Fetches stored defaults with "-" as both arguments; when nothing comes back the model is
	 * seeded by initDefaultModel instead.
	 */
	JComponent createPreferencesPanel()
			throws Exception {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout(5, 5));
		pane.setBorder(UIConstant.emptyBorder5);
		JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel86"));
		pane.add(lab, BorderLayout.NORTH);
		defaultPrefsModel = new PrefsModel();
		ArrayList lst = adminUI.admin.getPreferences("-", "-");
		if (lst != null) {
			defaultPrefsModel.setProperties(AdminUtilities.getHashFromList(lst));
		} else {
			initDefaultModel(defaultPrefsModel);
		}

		JTabbedPane tabs = UIFactory.CreateTabbedPane();
		tabs.addTab(UIConstant.UIResLoader.getResourceString("Preferences.title1"), null,
				new FontPreferencesPanel(defaultPrefsModel, 1));
		tabs.addTab(UIConstant.UIResLoader.getResourceString("Preferences.title2"), null,
				new PrinterPreferencesPanel(defaultPrefsModel));

		tabs.addTab(UIConstant.UIResLoader.getResourceString("Preferences.title8"), null,
				new EmulationPrefsPanel(defaultPrefsModel));
		tabs.addTab(UIConstant.UIResLoader.getResourceString("Preferences.title36"), null,
				new KeyboardMapPanel(defaultPrefsModel));
		pane.add(tabs, BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Seeds the hard-coded defaults for printer font, terminal font, look and feel, colours,
	 * toolbar, keyboard, emulation and key map.
	 */
	void initDefaultModel(PrefsModel spModel) {
		spModel.setProperty("prnfont", "Monospaced");
		spModel.setProperty("prnfontsize", "12");
		spModel.setProperty("prnfontstyle", "plain");
		spModel.setProperty("askprn", "true");

		spModel.setProperty("jbfont", "Monospaced");
		spModel.setProperty("jbfontsize", "12");
		spModel.setProperty("jbfontstyle", "plain");

		spModel.setProperty("lnf", "Metal");

		// getRGB packs alpha in the top byte, and subtracting 0xFF000000 removes it for an opaque
		// colour: white 0xFFFFFFFF becomes 0xFFFFFF and is stored as "ffffff", black becomes 0 and
		// is stored as "0", with no zero padding.
		spModel.setProperty("bgcolor",
				Integer.toHexString(
				PropertiesNames.defaultBGColor.getRGB() - 0xFF000000));
		spModel.setProperty("fgcolor",
				Integer.toHexString(
				PropertiesNames.defaultFGColor.getRGB() - 0xFF000000));

		spModel.setProperty("showbar", "true");
		spModel.setProperty("showkbd", "false");
		spModel.setProperty("bindkbd", "true");
		spModel.setProperty("kbdorient", new Integer(1).toString());

		spModel.setProperty("acsProcessing", "vt100");
		spModel.setProperty("videoMode", "true");
		spModel.setVolatileProperty("userKeyboardMap", TerminalDisplay.DefaultUserKeyboard.defaultKeyboardMap);
	}

	/**
	 * Double-clicking edits the selected connection; with nothing selected getSelectedValue is
	 * null, so the same gesture opens the new-connection dialog.
	 */
	JComponent createConnectionListPanel()
			throws Exception {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout(5, 5));
		pane.setBorder(UIConstant.emptyBorder5);
		JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel3"));
		pane.add(lab, BorderLayout.NORTH);

		ArrayList list = initConnectionMap();

		ArrayListModel lstModel = new ArrayListModel(list);
		cJList = UIFactory.CreateJList(lstModel);
		cJList.setCellRenderer(new ListRenderer(ListRenderer.CNX));
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editConnection((WorkObject) cJList.getSelectedValue());
				}
			}
		};
		cJList.addMouseListener(mouseListener);
		cJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pane.add(createListPanel(cJList, "Conn"), BorderLayout.CENTER);
		return pane;
	}

	/**
	 * The server returns connection names only, so each entry wraps a JWTConnection holding just
	 * its name; the other settings are loaded later by initConnection when an entry is edited or
	 * duplicated. A null list gives an empty result.
	 */
	ArrayList initConnectionMap()
			throws Exception {
		ArrayList connectionList = adminUI.admin.listConnection();
		ArrayList list = new ArrayList();
		workConnMap = new HashMap();
		if (connectionList != null) {
			for (int i = 0; i < connectionList.size(); i++) {
				try {
					// A name the JWTConnection constructor rejects is skipped rather than failing
					// the whole list.
					WorkObject wObj = new WorkObject(new JWTConnection((String) connectionList.
							get(i)));
					// A repeated name replaces the earlier map entry, while both entries stay in
					// the returned list.
					workConnMap.put(wObj.getName(), wObj);
					list.add(wObj);
				} catch (IllegalArgumentException ex) {
				}
			}
		}
		return list;
	}

	PrintServerConf initPrintServerConfig()
			throws Exception {
		return adminUI.admin.getPrintServerConf();
	}

	/**
	 * Registers for "printServerModif" events, which propertyChange turns into the modified flags.
	 */
	JComponent createPrinterMapPanel()
			throws Exception {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout(5, 5));
		pane.setBorder(UIConstant.emptyBorder5);
		JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel77"));
		pane.add(lab, BorderLayout.NORTH);
		PrintServerConf pdef = initPrintServerConfig();
		printServerPanel = new PrintServerConfigPanel(pdef);
		printServerPanel.addPropertyChangeListener("printServerModif", this);
		pane.add(printServerPanel, BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Built like the connection list, but double-click goes to editUser, and a null selection
	 * likewise opens the new-user dialog.
	 */
	JComponent createUserListPanel()
			throws Exception {
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout(5, 5));
		pane.setBorder(UIConstant.emptyBorder5);
		JLabel lab = UIFactory.CreateLabel(getResourceString("adminLabel7"));
		pane.add(lab, BorderLayout.NORTH);

		ArrayList list = initUserMap();

		ArrayListModel lstModel = new ArrayListModel(list);
		uJList = UIFactory.CreateJList(lstModel);
		uJList.setCellRenderer(new ListRenderer(ListRenderer.USER, appletUser.getName()));
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editUser((WorkObject) uJList.getSelectedValue());
				}
			}
		};
		uJList.addMouseListener(mouseListener);
		uJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pane.add(createListPanel(uJList, "User"), BorderLayout.CENTER);
		return pane;
	}

	/**
	 * Unlike connections, users arrive as complete JWTUser objects, so no lazy loading is needed
	 * before editing them.
	 */
	ArrayList initUserMap()
			throws Exception {
		JWTUser[] usersArray = adminUI.admin.listUsers();
		workUserMap = new HashMap();
		ArrayList list = new ArrayList(usersArray.length);
		for (int i = 0; i < usersArray.length; i++) {
			WorkObject wObj = new WorkObject(usersArray[i]);
			workUserMap.put(wObj.getName(), wObj);
			list.add(wObj);
		}
		return list;
	}

	/**
	 * Lays the scrolled list in column 0 spanning five rows; column 1 holds a strut, then add,
	 * duplicate, edit and remove buttons. Each action command is a verb plus what, e.g.
	 * "createUser" or "deleteConn", which actionPerformed dispatches on.
	 */
	JPanel createListPanel(JList jlist, String what) {
		JScrollPane scroll = new JScrollPane(jlist);

		JPanel pane = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();

		pane.setLayout(gb);
		cons.anchor = GridBagConstraints.NORTH;

		cons.weightx = 1.0;
		cons.weighty = 1.0;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridheight = 5;
		cons.fill = GridBagConstraints.BOTH;
		gb.setConstraints(scroll, cons);
		pane.add(scroll);

		int y = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		// The 25-pixel strut takes row 0 and pushes the buttons down; ++y - 1 yields rows 0, 1, 2,
		// 3 and 4 in turn.
		Component vStrut = Box.createVerticalStrut(25);
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 1;
		cons.gridy = ++y - 1;
		gb.setConstraints(vStrut, cons);
		pane.add(vStrut);
		JButton addBtn = UIFactory.CreateButton(getResourceString("adminLabel4"));
		addBtn.setActionCommand("create" + what);
		addBtn.addActionListener(this);
		// cons is reused, so these insets also carry over to the edit and remove buttons, which
		// never reset them.
		cons.insets = new Insets(2, 2, 2, 2);
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 1;
		cons.gridy = ++y - 1;
		gb.setConstraints(addBtn, cons);
		pane.add(addBtn);

		JButton dupBtn = UIFactory.CreateButton(getResourceString("adminLabel74"));
		dupBtn.setActionCommand("duplicate" + what);
		dupBtn.addActionListener(this);
		jlist.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(dupBtn));
		// The duplicate, edit and remove buttons start disabled and are handed to a selection
		// listener on the list.
		dupBtn.setEnabled(false);
		cons.insets = new Insets(2, 2, 2, 2);
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 1;
		cons.gridy = ++y - 1;
		gb.setConstraints(dupBtn, cons);
		pane.add(dupBtn);

		JButton editBtn = UIFactory.CreateButton(getResourceString("adminLabel5"));
		editBtn.setActionCommand("edit" + what);
		editBtn.addActionListener(this);
		jlist.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(editBtn));
		editBtn.setEnabled(false);
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 1;
		cons.gridy = ++y - 1;
		gb.setConstraints(editBtn, cons);
		pane.add(editBtn);
		JButton rmvBtn = UIFactory.CreateButton(getResourceString("adminLabel6"));
		rmvBtn.setActionCommand("delete" + what);
		rmvBtn.addActionListener(this);
		if (what.equals("User")) {
			// The remove button for users gets UserSelectionAdapter, which keeps it disabled while
			// the applet user's own entry is selected.
			jlist.getSelectionModel().addListSelectionListener(new UserSelectionAdapter(
					rmvBtn, appletUser.getName()));
		} else {
			jlist.getSelectionModel().addListSelectionListener(new ListSelectionAdapter(rmvBtn));
		}
		rmvBtn.setEnabled(false);
		cons.gridheight = 1;
		cons.weightx = 0.0;
		cons.weighty = 0.0;
		cons.gridx = 1;
		cons.gridy = ++y - 1;
		gb.setConstraints(rmvBtn, cons);
		pane.add(rmvBtn);
		return pane;
	}

	/**
	 * Returns the index of the chosen button (0, 1 or 2) or -1 when the dialog is closed; logoff
	 * compares it with JOptionPane constants.
	 */
	protected int confirmClosing() {
		Object message[] = new Object[1];
		message[0] = UIFactory.CreateLabel(getResourceString("adminLabel66"));
		String buttons[] = new String[]{getResourceString("adminLabel67"),
			getResourceString("adminLabel68"),
			getResourceString("labelCancel")};

		return JOptionPane.showOptionDialog(this, message,
				getResourceString("warning"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
				null, buttons, buttons[0]);
	}

	protected String getResourceString(String nm) {
		return UIConstant.JWTResLoader.getResourceString(nm);
	}

	HashMap getConnectionMap() {
		return workConnMap;
	}

	HashMap getUserMap() {
		return workUserMap;
	}

	/**
	 * Opens the user dialog in DUPLICATE mode on a clone of the selected entry; returns the
	 * resulting name, or null when nothing is selected, the dialog is dismissed or the name is
	 * taken.
	 */
	String duplicateUser(WorkObject wObj) {
		if (wObj == null) {
			return null;
		}
		WorkObject wo = (WorkObject) wObj.clone();
		return editUser(wo, AdminUtilities.DUPLICATE);
	}

	String editUser(WorkObject wObj) {
		if (wObj == null) {
			return editUser(null, AdminUtilities.NEW);
		} else {
			return editUser(wObj, AdminUtilities.MODIF);
		}
	}

	/**
	 * NEW is forced whenever wObj is null, and a blank user with an empty name is then built. The
	 * dialog receives the names of every connection currently in cJList. For NEW and DUPLICATE a
	 * name already in the user list abandons the add and returns null; MODIF only flags the
	 * existing entry. A ClassCastException is printed and yields null.
	 */
	String editUser(WorkObject wObj, int what) {
		JWTUser user = null;
		try {
			if (what == AdminUtilities.NEW || wObj == null) {
				user = new JWTUser("", "", 0);
				wObj = new WorkObject(user);
				what = AdminUtilities.NEW;
			} else {
				user = (JWTUser) wObj.obj;
			}
			String title;
			if (what == AdminUtilities.NEW) {
				title = getResourceString("adminTitle2");
			} else {
				title = getResourceString("adminTitle3") + user.getName();
			}
			ArrayListModel model = (ArrayListModel) cJList.getModel();
			ArrayList availList = new ArrayList();
			for (int i = 0; i < model.size(); i++) {
				String str = new String(((WorkObject) model.get(i)).getName());
				availList.add(str);
			}

			JWTUserDlog dlog = new JWTUserDlog(UIFactory.GetFrame(this), user, title, what,
					availList);
			dlog.setVisible(true);

			if (!dlog.isValidated()) {
				return null;
			}

			if (what != AdminUtilities.MODIF) {
				model = (ArrayListModel) uJList.getModel();
				String name = wObj.getName();
				for (int i = 0; i < model.size(); i++) {
					if (((WorkObject) model.get(i)).getName().equals(name)) {
						return null;
					}
				}
				model.add(wObj);
				prepareCreate(wObj, workUserMap);
			} else {
				prepareModif(wObj);
			}
			return wObj.getName();
		} catch (ClassCastException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Indices are handled from last to first so each removal leaves the indices still to process
	 * unchanged: for [1, 3], 3 goes first and 1 still names the right row. prepareDelete runs
	 * before removal, leaving the flagged object in workUserMap for the commit.
	 */
	void localDeleteUser() {
		int[] index = uJList.getSelectedIndices();
		if (index != null) {
			ArrayListModel model = (ArrayListModel) uJList.getModel();
			for (int i = index.length - 1; i >= 0; i--) {
				try {
					prepareDelete((WorkObject) model.get(index[i]));
					model.remove(index[i]);
				} catch (ClassCastException ex) {
				}
			}
			uJList.getSelectionModel().clearSelection();
		}
	}

	/**
	 * A connection whose URL is still empty has only its name, so its full settings are fetched
	 * before cloning; a fetch failure shows an alert and nothing is duplicated.
	 */
	void duplicateConnection(WorkObject wObj) {
		if (wObj == null) {
			return;
		}
		JWTConnection connect = (JWTConnection) wObj.obj;
		if (connect.getUrl() == null || connect.getUrl().equals("")) {
			try {
				initConnection(connect);
			} catch (Exception ex) {
				AdminUtilities.Alert(null, ex.getMessage());
				return;
			}
		}
		WorkObject wo = (WorkObject) wObj.clone();
		editConnection(wo, AdminUtilities.DUPLICATE);
	}

	void editConnection(WorkObject wObj) {
		if (wObj == null) {
			editConnection(null, AdminUtilities.NEW);
		} else {
			editConnection(wObj, AdminUtilities.MODIF);
		}
	}

	/**
	 * Copies the connection into a PrefsModel, lets JWTConnectionDlog edit it, then copies the
	 * values back. A new connection is seeded with the same numeric defaults the copy-back
	 * enforces. Existing entries are loaded lazily first, and null strings become "". The key
	 * bindings and credential maps travel in sContainer, from which the dialog's arrays are read.
	 */
	void editConnection(WorkObject wObj, int what) {
		PrefsModel prefsModel = new PrefsModel();
		StructContainer sContainer = new StructContainer();
		JWTConnection connect = null;
		try {
			if (wObj == null || what == AdminUtilities.NEW) {
				connect = new JWTConnection("Untitled");
				wObj = new WorkObject(connect);
				prefsModel.setProperty("readSpacing", "0");
				prefsModel.setProperty("maxConnections", "1");
				prefsModel.setProperty("connectionTo", "6000");
				prefsModel.setProperty("waitTo", "500");
				prefsModel.setProperty("uppercase", "false");
				prefsModel.setProperty("trim", "false");
				prefsModel.setProperty("fwdprint", "false");
				prefsModel.setProperty("videoMode", "true");
				what = AdminUtilities.NEW;
			} else {
				connect = (JWTConnection) wObj.obj;
				if (connect.getUrl() == null || connect.getUrl().equals("")) {
					try {
						initConnection(connect);
					} catch (Exception ex) {
						ex.printStackTrace();
						AdminUtilities.Alert(null, ex.getMessage());
						return;
					}
				}
				prefsModel.setProperty("jndiName", connect.getName());

				prefsModel.setProperty("connectionURL",
						connect.getUrl() == null ? "" : connect.getUrl());
				prefsModel.setProperty("deviceName",
						connect.getDevice() == null ? "" : connect.getDevice());

				prefsModel.setProperty("screenType",
						connect.getScreen() == null ? "" : connect.getScreen());

				prefsModel.setProperty("characterSet",
						connect.getCharset() == null ? "" : connect.getCharset());
				prefsModel.setProperty("keyMap",
						connect.getKeymap() == null ? "" : connect.getKeymap());
				prefsModel.setProperty("readSpacing",
						Integer.toString(connect.getReadSpacing()));
				prefsModel.setProperty("maxConnections",
						Integer.toString(connect.getMaxcnx()));
				prefsModel.setProperty("connectionTo",
						Integer.toString(connect.getWaitConnection()));
				prefsModel.setProperty("waitTo",
						Integer.toString(connect.getTimeoutWait()));

				prefsModel.setProperty("uppercase",
						Boolean.toString(connect.getUppercase()));
				prefsModel.setProperty("trim",
						Boolean.toString(connect.getTrim()));
				prefsModel.setProperty("fwdprint",
						Boolean.toString(connect.getFwdPrint()));
				prefsModel.setProperty("videoMode",
						Boolean.toString(connect.getVideoMode()));
				sContainer.keyBinding = connect.getKeyBinding();
				sContainer.credMap = connect.getJWTCredentialMap();
			}

			String title;
			if (what == AdminUtilities.NEW) {
				title = getResourceString("adminTitle4");
			} else {
				title = getResourceString("adminTitle5") + connect.getName();
			}
			JWTConnectionDlog dlog = new JWTConnectionDlog(this, prefsModel, sContainer, title,
					what);
			dlog.setVisible(true);
			if (dlog.isValidated()) {
				try {
					// Fields are copied one at a time. If a setter throws
					// IllegalArgumentException, the rest of the edit is abandoned and the fields
					// already set keep their new values (see the catch below).
					connect.setName(prefsModel.getProperty("jndiName"));

					connect.setUrl(prefsModel.getProperty("connectionURL"));
					connect.setDevice(prefsModel.getProperty("deviceName"));

					connect.setScreen(prefsModel.getProperty("screenType"));

					connect.setCharset(prefsModel.getProperty("characterSet"));
					connect.setKeymap(prefsModel.getProperty("keyMap"));

					// For each number a null value keeps the connection's current setting, and
					// values of zero or below fall back to 0 for readSpacing, 1 for maxcnx, 6000
					// for waitConnection and 500 for timeoutWait; for example waitTo -5 is stored
					// as 500.
					Integer r = prefsModel.getIntegerValue("readSpacing");
					int n = connect.getReadSpacing();
					if (r != null) {
						try {
							n = r.intValue();
						} catch (Exception ex) {
						}
					}
					connect.setReadSpacing(n <= 0 ? 0 : n);

					n = connect.getMaxcnx();
					r = prefsModel.getIntegerValue("maxConnections");
					if (r != null) {
						try {
							n = r.intValue();
						} catch (Exception ex) {
						}
					}
					connect.setMaxcnx(n <= 0 ? 1 : n);

					n = connect.getWaitConnection();
					r = prefsModel.getIntegerValue("connectionTo");
					if (r != null) {
						try {
							n = r.intValue();
						} catch (Exception ex) {
						}
					}
					connect.setWaitConnection(n <= 0 ? 6000 : n);

					n = connect.getTimeoutWait();
					r = prefsModel.getIntegerValue("waitTo");
					if (r != null) {
						try {
							n = r.intValue();
						} catch (Exception ex) {
						}
					}
					connect.setTimeoutWait(n <= 0 ? 500 : n);

					// A missing flag leaves the setting as it was; otherwise new Boolean gives
					// true only for "true" in any letter case and false for any other text.
					if (prefsModel.getProperty("uppercase") != null) {
						boolean b = (new Boolean(prefsModel.getProperty("uppercase"))).booleanValue();
						connect.setUppercase(b);
					}
					if (prefsModel.getProperty("trim") != null) {
						boolean b = (new Boolean(prefsModel.getProperty("trim"))).booleanValue();
						connect.setTrim(b);
					}
					if (prefsModel.getProperty("fwdprint") != null) {
						boolean b = (new Boolean(prefsModel.getProperty("fwdprint"))).booleanValue();
						connect.setFwdPrint(b);
					}
					if (prefsModel.getProperty("videoMode") != null) {
						boolean b = (new Boolean(prefsModel.getProperty("videoMode"))).booleanValue();
						connect.setVideoMode(b);
					}
					connect.setKeyBinding(sContainer.keyBinding);
					JWTCredentialMap[] cmap = sContainer.credMap;
					connect.setJWTCredentialMap(cmap);
					// make sure every mapped user lists this connection
					if (cmap != null) {
						// Each credential map entry names a server identity; if a user with that
						// name exists in workUserMap and lacks this connection, the connection
						// name is added and the user is flagged as modified. Identities with no
						// matching user are ignored.
						for (int i = 0; i < cmap.length; i++) {
							String un = cmap[i].getServerIdentity();
							WorkObject wo = (WorkObject) workUserMap.get(un);
							if (wo != null) {
								JWTUser jwtUser = (JWTUser) wo.obj;
								ArrayList lst = jwtUser.getConnections();
								if (!lst.contains(connect.getName())) {
									lst.add(connect.getName());
									prepareModif(wo);
								}
							}
						}
					}
					// For NEW and DUPLICATE a name already in the list ends the edit silently
					// without adding; MODIF only flags the entry.
					if (what != AdminUtilities.MODIF) {
						ArrayListModel model = (ArrayListModel) cJList.getModel();
						String name = wObj.getName();
						for (int i = 0; i < model.size(); i++) {
							if (((WorkObject) model.get(i)).getName().equals(name)) {
								return;
							}
						}

						model.add(wObj);
						prepareCreate(wObj, workConnMap);
					} else {
						prepareModif(wObj);
					}
				} catch (IllegalArgumentException ex) {
					// The fields set before the rejected one are kept, so an edited entry is
					// flagged as modified, and the user is told.
					if (what == AdminUtilities.MODIF) {
						prepareModif(wObj);
					}
					AdminUtilities.Alert(this, ex.getMessage());
				}
			}
		} catch (ClassCastException ex) {
		}
	}

	/**
	 * Same backward removal and flagging as localDeleteUser, applied to the connection list and
	 * workConnMap.
	 */
	void localDeleteConnection() {
		int[] index = cJList.getSelectedIndices();
		if (index != null) {
			ArrayListModel model = (ArrayListModel) cJList.getModel();
			for (int i = index.length - 1; i >= 0; i--) {
				try {
					prepareDelete((WorkObject) model.get(index[i]));
					model.remove(index[i]);
				} catch (ClassCastException ex) {
				}
			}
			cJList.getSelectionModel().clearSelection();
		}
	}

	/**
	 * A null wObj is ignored without touching the modified flag. Example: a committed entry "A" is
	 * deleted (delete true), then a new "A" is created; since the old entry is marked deleted, the
	 * new one is flagged modif instead of create and replaces it in the map.
	 */
	void prepareCreate(WorkObject wObj, HashMap map) {
		if (wObj == null) {
			return;
		}

		setModified(true);

		// A name already in the work map and marked deleted becomes a modification, since the
		// record still exists on the server; anything else becomes a creation. wObj replaces any
		// existing entry, so its data is what the commit sends.
		WorkObject existing = (WorkObject) map.get(wObj.getName());
		if (existing != null && existing.delete == true) {
			wObj.create = false;
			wObj.delete = false;
			wObj.modif = true;
		} else {
			wObj.create = true;
			wObj.delete = false;
			wObj.modif = false;
		}
		map.put(wObj.getName(), wObj);
	}

	/**
	 * A deleted entry keeps only its delete flag; a created entry stays a creation with modif
	 * false; any other entry gets modif true. The modified flag is set in every non-null case.
	 */
	void prepareModif(WorkObject wObj) {
		if (wObj == null) {
			return;
		}

		setModified(true);

		if (wObj.delete == true) {
			return;
		}
		if (wObj.create == true) {
			wObj.modif = false;
		} else {
			wObj.modif = true;
		}
	}

	/**
	 * An entry created since the last load and then deleted ends with all three flags false, so it
	 * stays in the work map flagged as unchanged; an already stored entry gets delete true.
	 */
	void prepareDelete(WorkObject wObj) {
		if (wObj == null) {
			return;
		}

		setModified(true);

		if (wObj.create) {
			wObj.delete = false;
			wObj.modif = false;
			wObj.create = false;
		} else {
			wObj.delete = true;
			wObj.modif = false;
			wObj.create = false;
		}
	}

	/**
	 * Fetches the stored connection by name and copies each field into the given object instead of
	 * replacing it, so the same WorkObject in the list and in the work map sees the loaded values.
	 */
	void initConnection(JWTConnection connect)
			throws Exception {
		JWTConnection c = adminUI.admin.getConnection(connect.getName());
		connect.setUrl(c.getUrl());
		connect.setDevice(c.getDevice());
		connect.setScreen(c.getScreen());
		connect.setCharset(c.getCharset());
		connect.setKeymap(c.getKeymap());
		connect.setReadSpacing(c.getReadSpacing());
		connect.setMaxcnx(c.getMaxcnx());
		connect.setTimeoutWait(c.getTimeoutWait());
		connect.setWaitConnection(c.getWaitConnection());
		connect.setUppercase(c.getUppercase());
		connect.setTrim(c.getTrim());
		connect.setFwdPrint(c.getFwdPrint());
		connect.setVideoMode(c.getVideoMode());
		connect.setKeyBinding(c.getKeyBinding());
		connect.setJWTCredentialMap(c.getJWTCredentialMap());
	}

	/**
	 * "users" selects the first tab; any other value selects the second, which the constructor
	 * fills with the connection list.
	 */
	public void selectTab(String cmd) {
		if (cmd.equals("users")) {
			tabs.setSelectedComponent(tabs.getComponentAt(0));
		} else {
			tabs.setSelectedComponent(tabs.getComponentAt(1));
		}
	}

	/**
	 * The substring "User" is tested before "Conn", then the verb prefix picks the action; edit
	 * and duplicate use the current selection, and a null selection on edit falls through to
	 * creating a new entry.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.indexOf("User") > -1) {
			if (cmd.startsWith("create")) {
				editUser(null);
			} else if (cmd.startsWith("edit")) {
				editUser((WorkObject) uJList.getSelectedValue());
			} else if (cmd.startsWith("duplicate")) {
				duplicateUser((WorkObject) uJList.getSelectedValue());
			} else if (cmd.startsWith("delete")) {
				localDeleteUser();
			}
		} else if (cmd.indexOf("Conn") > -1) {
			if (cmd.startsWith("create")) {
				editConnection(null);
			} else if (cmd.startsWith("edit")) {
				editConnection((WorkObject) cJList.getSelectedValue());
			} else if (cmd.startsWith("duplicate")) {
				duplicateConnection((WorkObject) cJList.getSelectedValue());
			} else if (cmd.startsWith("delete")) {
				localDeleteConnection();
			}
		} else if (cmd.equals("commit")) {
			commitChange();
		} else if (cmd.equals("logoff")) {
			logoff();
		}
	}

	/**
	 * Only a true value sets the flags; false is ignored, so a panel reporting no change never
	 * clears an earlier one.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equals("printServerModif")) {
			// The new value is unboxed directly from the event, so the sender must supply a
			// Boolean.
			boolean b = (Boolean) e.getNewValue();
			if (b) {
				setModified(true);
				setPrintServerModified(true);
			}
		}
	}

	/**
	 * Enables the button only when a user other than the given one is selected.
	 */
	class UserSelectionAdapter implements ListSelectionListener {

		AbstractButton btn;
		String name;

		public UserSelectionAdapter(AbstractButton btn, String name) {
			this.btn = btn;
			this.name = name;
		}

		/**
		 * The event source is cast to DefaultListSelectionModel and the selected value is read
		 * from uJList, so this listener only fits the user list's selection model. The button is
		 * enabled when something is selected and its name differs from name.
		 */
		public void valueChanged(ListSelectionEvent e) {
			boolean b = !((DefaultListSelectionModel) e.getSource()).isSelectionEmpty();
			if (b) {
				WorkObject wObj = (WorkObject) uJList.getSelectedValue();
				b = !wObj.getName().equals(name);
			}
			btn.setEnabled(b);
		}
	}

	/**
	 * Lets JWTConnectionDlog hand back the key bindings and credential maps it edits;
	 * editConnection reads both fields after the dialog closes.
	 */
	class StructContainer {

		JWTCredentialMap[] credMap;
		String[] keyBinding;

		StructContainer() {
		}

		StructContainer(JWTCredentialMap[] credMap, String[] keyBinding) {
			this.credMap = credMap;
			this.keyBinding = keyBinding;
		}
	}
}
