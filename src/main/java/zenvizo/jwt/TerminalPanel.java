package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.resource.ResourceException;
import javax.resource.spi.CommException;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicToolBarUI;

import zenvizo.connector.TerminalIndexedRecord;
import zenvizo.connector.TerminalMetaData;
import zenvizo.connector.data.ScreenQualifier;
import zenvizo.printer.PrintEvent;
import zenvizo.printer.PrintListener;
import zenvizo.ui.AboutAction;
import zenvizo.ui.AboutPanel;
import zenvizo.ui.ActionChangedListener;
import zenvizo.ui.DebugPreferences;
import zenvizo.ui.GeneralPreferences;
import zenvizo.ui.JBFileChooser;
import zenvizo.ui.JBMenuBar;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.JBSplashScreen;
import zenvizo.ui.JBStatusBar;
import zenvizo.ui.JBToolAppli;
import zenvizo.ui.JBToolBar;
import zenvizo.ui.OldStyleToolBar;
import zenvizo.ui.PrefsAction;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.PresentationPane;
import zenvizo.ui.PrintAction;
import zenvizo.ui.SimpleFilter;
import zenvizo.ui.event.ScreenEvent;
import zenvizo.ui.event.ScreenListener;
import zenvizo.ui.grid.GridBackground;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.PropertiesNames;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIDefaultResourceTool;
import zenvizo.ui.util.UIFactory;
import zenvizo.ui.util.UIResourceTool;
import zenvizo.ui.util.UIToolsBuilder;
import zenvizo.util.FileExistsException;
import zenvizo.util.FileUtility;
import zenvizo.util.URLParser;

/**
 * Registers itself as a property-change listener on both preference models, on the display, on the
 * HTML component and on the printers, and as screen, print and extra-URL listener on the display,
 * so nearly every state change reaches propertyChange or one of the screen callbacks below.
 */
public class TerminalPanel
        extends JPanel
        implements JBToolAppli,
        PropertyChangeListener,
        PrintListener,
        ExtraURLListener,
        ScreenListener,
        ComponentListener {

    /**
     * A JComponent containing JMenuBar.
     */
    protected JComponent menu;

    /**
     * The main component.
     */
    protected JComponent main;

    /**
     * A JMenuBar.
     */
    protected JMenuBar menubar;

    /**
     * The status bar (South Panel).
     */
    protected TerminalStatusBar status;

    /**
     * Set whenever a connection parameter such as the URL, user, password, device name or screen
     * type changes; performConnection then calls the display's two-argument connection with a null
     * first argument, and a successful connection clears the flag again.
     */
    private boolean createNewMCF;

    /**
     * Debug mode for this panel: the constructor argument, or when that is false the presentation
     * model's debugFlag. It adds the debug menu, picks the full preference pane set, prints stack
     * traces on connection errors and is copied into connPrefs as debugFlag.
     */
    protected boolean _debug_;

    /**
     * The JWebTerm panel (TerminalDisplay).
     */
    private TerminalDisplay termDisplay;

    /**
     * A component used to display an Simulated Printer Frame for 3270 connections
     */
    protected Container prn3270frame;

    /**
     * A simulated printer for 3270 connections
     */
    private Printer3270 prn3270;
    /**
     * Printer started automatically for tn3270 sessions when startprn is true; it is separate from
     * prn3270, which the user opens from the printer menu, and it is stopped and cleared whenever
     * the connection state goes to disconnected.
     */
    private Printer3270 prn3270assoc;

    /**
     * Cached key panels built once per family by createKeyboardComponent: one shared by 3270, 5250
     * and decVT, one shared by 7107 and 7700.
     */
    private JComponent keyboard3270;
    private JComponent keyboard7107;

    /**
     * Dialog holding keyboardPane while the keyboard is unbound; displayKeyboard creates it the
     * first time an unbound keyboard is shown and reuses it afterwards.
     */
    protected JDialog keyboardFrame;
    /**
     * Panel with the keyboard's own small toolbar; it receives keyboardComp whenever the keyboard
     * is unbound and listens to the presentation model to keep its tool icons current.
     */
    private KeyboardPanel keyboardPane;
    /**
     * The key panel in use; it sits either in centerPanel's east side when bound or inside
     * keyboardPane when unbound, and stays null until the end of initialize.
     */
    private Component keyboardComp;
    /**
     * Mirror of the bindkbd and showkbd preferences; setKeyboardBound and setKeyboardVisible
     * compare against these flags, so repeated events carrying the same value do nothing.
     */
    private boolean keyboardBound = true,
            keyboardVisible = false;
    /**
     * Value stored from the kbdorient preference, which OptionAction toggles between 1 and 0.
     */
    private int keyboardOrient = 1;

    private boolean first = true;  // used to calculate initial location of the keyboard

    /**
     * Toolbar placed on main's north or west side by toggleToolBar depending on its orientation;
     * setLnF dereferences it, so it must exist before any look-and-feel change.
     */
    protected JBToolBar toolBar;

    /**
     * Holds the splash or the terminal scroller in its center and the bound keyboard on its east
     * side; it becomes the top half of the split pane while the HTML pane is shown.
     */
    private JComponent centerPanel;

    /**
     * The Splash Component (PesentationPanel).
     */
    private JComponent splashComp;
    /**
     * The display component (Scrollpane containing the TerminalDisplay).
     */
    protected JComponent displayComp;
    /**
     * The split component (JWebTerm panel + HTML panel).
     */
    protected JSplitPane splitComp;

    /**
     * Scroll pane around termPanel, swapped with the splash component by setDisplayVisible.
     */
    protected JScrollPane termScroller;
    /**
     * Grid-bag panel that centers the TerminalDisplay at its preferred size; setDisplayTool
     * exchanges the display inside it.
     */
    protected JPanel termPanel;

    /**
     * The HTML component witch displays help file or html page relative to the
     * link clicked on JWebTerm panel.
     */
    protected HTMLComponent htmlComp;
    /**
     * Only read and written through getHTMLContext and setHTMLContext; a null argument to the
     * setter leaves it unchanged.
     */
    private String htmlContext = "zenvizo_home";
    /**
     * Divider position of the split pane, saved by removeHTMLPane and restored by addHTMLPane; it
     * stays -1 until the HTML pane has been removed once.
     */
    private int loc = -1;

    /**
     * Display strings of the predefined sizes s1 to s5, handed to the other-size dialog in
     * OptionAction.
     */
    protected ArrayList fontSizeList;
    /**
     * Action objects keyed by action name, the first word of an actionKeys value; getAction and
     * the menu bar look them up here, and an unknown key yields null.
     */
    protected HashMap<Object,Action> commands;

    /**
     * Icons put in the status bar's lock area: locked for https connections, unlocked for every
     * other connection type.
     */
    protected ImageIcon lockedIcon,
            unlockedIcon;

    /**
     * Presentation and connection preference model. Holds informations to
     * initialize preference dialog
     */
    protected PrefsModel presPrefs, connPrefs;

    /**
     * String tables built by initActions: menuItems describes menus and toolbars as
     * space-separated keys with '-' separators, actionKeys maps '<key>Action' to 'actionName
     * [command]', and itemsGroups lists the keys that belong together in one group.
     */
    protected HashMap<String,String> menuItems, actionKeys, itemsGroups;

    /**
     * Action names looked up in commands; they are static, so every panel shares them, and each
     * initActions call assigns the same strings again.
     */
    protected static String
            connectAction,
            traceAction,
            vtinputAction,
            warningAction,
            disconnectAction,
            savescreenAction;

    /**
     * Set only through setConnected; it guards connection, disconnection, saveScreen, clear, close
     * and the vt input dialog.
     */
    private boolean connected = false;

    /**
     * Components whose look and feel setLnF updates; addLnFListener keeps the list free of nulls
     * and duplicates.
     */
    private ArrayList lnfListeners = new ArrayList();

    /**
     * Created on first use by getSharedFileChooser and reused by saveScreen, saveRecord and
     * loadRecord, which is why each of them resets the filters before showing it.
     */
    private JBFileChooser fileChooser;

    /**
     * Accumulated DatedWarning objects; null until the first warning arrives and emptied by
     * clearWarnings.
     */
    protected ArrayList warningList;

    /**
     * Resource tool and builder shared by the menu bar, the main toolbar and the keyboard panel's
     * toolbar; both must exist before createMainComponent and createMenubar run.
     */
    private UIResourceTool rsTool;
    private UIToolsBuilder toolsBuilder;

    /**
     * Constructor, no parameter.
     */
    public TerminalPanel() {
        // Builds an empty double-buffered panel without calling initialize, so no component, model
        // or action exists until initialize is called.
        super(true);
    }

    /**
     * Constructor, using a Prefencemodel for connection and presentation.
     *
     * @param model zenvizo.ui.PrefsModel : the preference model
     * component.
     *
     */
    public TerminalPanel(PrefsModel model, boolean debug) {
        // Passes the same model object for presentation and connection, so both sets of properties
        // and listeners land on one PrefsModel.
        this(model, model, debug);
    }

    /**
     * Constructor, using two Prefencemodel, one for presentation, one for
     * connection.
     *
     * @param presmodel zenvizo.ui.PrefsModel : the presentation
     * preference model component.
     * @param conmodel zenvizo.ui.PrefsModel : the connection preference
     * model component.
     */
    public TerminalPanel(PrefsModel presmodel, PrefsModel conmodel, boolean debug) {
        super(true);
        // Runs the full setup with inApplet false; initialize itself is the package-level entry
        // that can pass true.
        initialize(presmodel, conmodel, debug, false);
    }

    /**
     * Returns the panel itself as the component to embed in a host window.
     */
    public Component getInstance() {
        return this;
    }

    /**
     * Wires the panel in a fixed order: actions and string tables first, since the builder and
     * menus read them; then the listeners on the given models; then main component, menu bar and
     * status bar; then the copies into presPrefs and connPrefs; then the values pushed to the
     * display; and the keyboard last, because displayKeyboard returns early while keyboardComp is
     * null.
     */
    void initialize(PrefsModel presmodel, PrefsModel conmodel, boolean debug, boolean inApplet) {
        // Remember whether each model was supplied; only a supplied model has its values applied
        // to the display by initValue and initConnectionValue.
        boolean initConnValue = false,
                initValue = false;

        lockedIcon = getImageIcon("lockedIcon");
        unlockedIcon = getImageIcon("unlockedIcon");

        // A supplied model becomes presPrefs itself, not a copy, so later setProperty calls on
        // presPrefs fire the listeners registered below on the same object.
        if (presmodel == null) {
            presmodel = new PrefsModel();
        } else {
            presPrefs = presmodel;
            initValue = true;
        }

        if (conmodel == null) {
            conmodel = new PrefsModel();
        } else {
            connPrefs = conmodel;
            initConnValue = true;
        }

        // The constructor flag wins when true; otherwise the model's debugFlag decides, and a
        // failure reading it leaves debug off.
        _debug_ = debug;
        if (!debug) {
            try {
                _debug_ = presmodel.getBooleanValue("debugFlag", false);
            } catch (Exception ex) {
            }
        }

        // Must come before the UIToolsBuilder is created below, because the builder receives the
        // four maps that initActions fills.
        initActions();

        // Subscribes to each presentation property by name; propertyChange handles these together
        // with the display, printer and HTML events.
        presmodel.addPropertyChangeListener("prnfont", this);
        presmodel.addPropertyChangeListener("prnfontsize", this);
        presmodel.addPropertyChangeListener("prnfontstyle", this);
        presmodel.addPropertyChangeListener("askprn", this);

        presmodel.addPropertyChangeListener("jbfont", this);
        presmodel.addPropertyChangeListener("jbfontsize", this);
        presmodel.addPropertyChangeListener("jbfontstyle", this);

        presmodel.addPropertyChangeListener("lnf", this);
        presmodel.addPropertyChangeListener("bgcolor", this);
        presmodel.addPropertyChangeListener("fgcolor", this);
        presmodel.addPropertyChangeListener("showbar", this);
        presmodel.addPropertyChangeListener("showkbd", this);
        presmodel.addPropertyChangeListener("bindkbd", this);
        presmodel.addPropertyChangeListener("kbdorient", this);

        presmodel.addPropertyChangeListener("pgform", this);
        presmodel.addPropertyChangeListener("prnjob", this);

        presmodel.addPropertyChangeListener("autoRefresh", this);

        // Connection properties whose changes are pushed to the display; most of them also mark
        // the connection factory for rebuilding through setCreateNewMCF.
        conmodel.addPropertyChangeListener("userName", this);
        conmodel.addPropertyChangeListener("password", this);
        conmodel.addPropertyChangeListener("service", this);
        conmodel.addPropertyChangeListener("characterSet", this);
        conmodel.addPropertyChangeListener("startprn", this);

        conmodel.addPropertyChangeListener("as400", this);
        conmodel.addPropertyChangeListener("emul", this);
        conmodel.addPropertyChangeListener("deviceName", this);
        conmodel.addPropertyChangeListener("keyMap", this);
        conmodel.addPropertyChangeListener("screenType", this);
        conmodel.addPropertyChangeListener("connectionURL", this);
        conmodel.addPropertyChangeListener("licenseServer", this);
        conmodel.addPropertyChangeListener("userKeyboardMap", this);

        conmodel.addPropertyChangeListener("acsProcessing", this);
        conmodel.addPropertyChangeListener("videoMode", this);

        conmodel.addPropertyChangeListener("prn3270addr", this);
        conmodel.addPropertyChangeListener("prn3270lu", this);
        conmodel.addPropertyChangeListener("prn3270char", this);

        conmodel.addPropertyChangeListener("debug", this);
        conmodel.addPropertyChangeListener("debugFlag", this);

        // The resource tool and builder must exist before createMainComponent builds the toolbar
        // and createMenubar builds the menus.
        rsTool = new UIDefaultResourceTool(UIConstant.JWTResLoader, null, false);
        toolsBuilder = new UIToolsBuilder(menuItems, actionKeys, commands, itemsGroups);

        setLayout(new BorderLayout());
        // createMainComponent also creates termDisplay, so the setInAnApplet call on the next line
        // depends on this call coming first.
        main = createMainComponent();
        termDisplay.setInAnApplet(inApplet);
        menu = createMenubar();
        status = (TerminalStatusBar) createStatusbar();

        // Starts in the disconnected state: connect and trace enabled; disconnect, save screen and
        // vt input disabled; warning enabled only if warnings exist.
        enableAction(false);

        setBackground(Color.lightGray);

        // Container.add throws NullPointerException for a null component, so each catch lets a
        // missing menu, main component or status bar be skipped while the others are still added.
        try {
            add(menu, BorderLayout.NORTH);
        } catch (NullPointerException e) {
        }

        try {
            add(main, BorderLayout.CENTER);
        } catch (NullPointerException e) {
        }

        try {
            add(status, BorderLayout.SOUTH);
        } catch (NullPointerException e) {
        }

        // Listeners go on the display only after the panel's components exist, since display
        // events drive resize, status and action updates that touch them.
        termDisplay.addPropertyChangeListener(this);
        termDisplay.addScreenListener(this);
        termDisplay.addPrintListener(this);
        termDisplay.addExtraURLListener(this);

        // The panel itself is updated by setLnF like every other registered component.
        addLnFListener(this);
        // Copying the models fires property changes that this panel, the menu bar, the toolbar and
        // the keyboard panel already listen to, so defaults take effect as they are written.
        initPresentationModel(presmodel);
        initConnectionModel(conmodel);

        // Values are pushed into the display only for a model that was passed in.
        if (initValue) {
            initValue();
        }

        if (initConnValue) {
            initConnectionValue();
        }

        // The keyboard is built after initValue, so the showkbd and bindkbd flags set there are
        // already in place; a null emulation falls back inside createKeyboardComponent.
        keyboardComp = createKeyboardComponent(conmodel.getProperty("emul"));
        keyboardPane = new KeyboardPanel();

        presmodel.addPropertyChangeListener(keyboardPane);
        // initValue only set the keyboard flags, because displayKeyboard returned early without a
        // key panel; this step puts the panel where the flags say: east in centerPanel when bound
        // and visible, or into keyboardPane when unbound, whose dialog appears on the next
        // displayKeyboard call.
        if (isKeyboardBound()) {
            if (isKeyboardVisible()) {
                centerPanel.add(keyboardComp, BorderLayout.EAST);
            }
        } else {
            keyboardPane.setKeyboardComponent(keyboardComp);
        }
    }

    /**
     * @return false
     */
    @Override
    public boolean isFocusable() {
        // Keeps the panel itself out of focus traversal, so focus goes to its children.
        return false;
    }

    /**
     * Copies each presentation property from model into presPrefs, storing a fixed default
     * whenever the read or the write throws. When model is presPrefs itself, as after
     * construction, each property is written back over itself, and every write can fire the
     * listeners registered on presPrefs.
     */
    protected void initPresentationModel(PrefsModel model) {

        try {
            presPrefs.setProperty("prnfont", model.getProperty("prnfont"));
        } catch (Exception ex) {
            presPrefs.setProperty("prnfont", "Monospaced");
        }

        try {
            presPrefs.setProperty("prnfontsize", model.getProperty("prnfontsize"));
        } catch (Exception ex) {
            presPrefs.setProperty("prnfontsize", "12");
        }

        try {
            presPrefs.setProperty("prnfontstyle", model.getProperty("prnfontstyle"));
        } catch (Exception ex) {
            presPrefs.setProperty("prnfontstyle", "plain");
        }

        try {
            // Boolean settings are read with a default and stored as the strings 'true' or
            // 'false', the form the listeners compare against.
            presPrefs.setProperty("askprn", Boolean.toString(model.getBooleanValue("askprn", true)));
        } catch (Exception ex) {
            presPrefs.setProperty("askprn", "true");
        }

        try {
            presPrefs.setProperty("jbfont", model.getProperty("jbfont"));
        } catch (Exception ex) {
            presPrefs.setProperty("jbfont", "Monospaced");
        }

        try {
            presPrefs.setProperty("jbfontsize", model.getProperty("jbfontsize"));
        } catch (Exception ex) {
            presPrefs.setProperty("jbfontsize", "12");
        }

        try {
            presPrefs.setProperty("jbfontstyle", model.getProperty("jbfontstyle"));
        } catch (Exception ex) {
            presPrefs.setProperty("jbfontstyle", "plain");
        }

        try {
            presPrefs.setProperty("lnf", model.getProperty("lnf"));
        } catch (Exception ex) {
            presPrefs.setProperty("lnf", "Metal");
        }

        try {
            presPrefs.setProperty("bgcolor", model.getProperty("bgcolor"));
        } catch (Exception ex) {
            // Stores the default color as hex without its alpha byte: an opaque white has getRGB
            // 0xFFFFFFFF, minus 0xFF000000 gives 0xFFFFFF, stored as 'ffffff', which initValue
            // parses back with radix 16.
            presPrefs.setProperty("bgcolor", Integer.toHexString(PropertiesNames.defaultBGColor.getRGB() - 0xff000000));
        }

        try {
            presPrefs.setProperty("fgcolor", model.getProperty("fgcolor"));
        } catch (Exception ex) {
            presPrefs.setProperty("fgcolor", Integer.toHexString(PropertiesNames.defaultFGColor.getRGB() - 0xff000000));
        }

        try {
            presPrefs.setProperty("showbar", Boolean.toString(model.getBooleanValue("showbar", true)));
        } catch (Exception ex) {
            presPrefs.setProperty("showbar", "true");
        }

        try {
            presPrefs.setProperty("showkbd", Boolean.toString(model.getBooleanValue("showkbd", false)));
        } catch (Exception ex) {
            presPrefs.setProperty("showkbd", "false");
        }

        try {
            presPrefs.setProperty("bindkbd", Boolean.toString(model.getBooleanValue("bindkbd", true)));
        } catch (Exception ex) {
            presPrefs.setProperty("bindkbd", "true");
        }

        try {
            presPrefs.setProperty("kbdorient", model.getProperty("kbdorient"));
        } catch (Exception ex) {
            // Stored as the string '1', the value that OptionAction toggles with 0.
            presPrefs.setProperty("kbdorient", new Integer(1).toString());
        }
    }

    /**
     * Copies connection properties from model into connPrefs, then splits the connection URL into
     * conntype, serverName, portNumber and, for acp or http tunnels, channel or tunnel, and may
     * force the emulation and screen type from the protocol. Some properties have no default and
     * are simply left as they were when reading fails.
     */
    void initConnectionModel(PrefsModel model) {

        try {
            connPrefs.setProperty("userName", model.getProperty("userName"));
        } catch (Exception ex) {
            connPrefs.setProperty("userName", "");
        }
        try {
            connPrefs.setProperty("password", model.getProperty("password"));
        } catch (Exception ex) {
            connPrefs.setProperty("password", "");
        }
        try {
            connPrefs.setProperty("service", model.getProperty("service"));
        } catch (Exception ex) {
            connPrefs.setProperty("service", "");
        }
        try {
            connPrefs.setProperty("characterSet", model.getProperty("characterSet"));
        } catch (Exception ex) {
            connPrefs.setProperty("characterSet", "zenvizo.connector.convert.EbcdicIsoFR");
        }
        try {
            connPrefs.setProperty("startprn", Boolean.toString(model.getBooleanValue("startprn", false)));
        } catch (Exception ex) {
            connPrefs.setProperty("startprn", "false");
        }
        try {
            connPrefs.setProperty("as400", Boolean.toString(model.getBooleanValue("as400", false)));
        } catch (Exception ex) {
            connPrefs.setProperty("as400", "false");
        }

        // No default for device name, key map and screen type; screenType may still be filled in
        // below from the protocol.
        try {
            connPrefs.setProperty("deviceName", model.getProperty("deviceName"));
        } catch (Exception ex) {
        }
        try {
            connPrefs.setProperty("keyMap", model.getProperty("keyMap"));
        } catch (Exception ex) {
        }
        try {
            connPrefs.setProperty("screenType", model.getProperty("screenType"));
        } catch (Exception ex) {
        }

        // The URL is read separately so that an absent value skips all the parsing below.
        String url = null;
        try {
            url = model.getProperty("connectionURL");
        } catch (Exception ex) {
        }
        String channel = "",
                tunnel = "";
        // An absent or empty URL leaves conntype, server, port, emulation and the stored URL as
        // they were.
        if ((url != null) && (!url.equals(""))) {
            try {
                URLParser parser = new URLParser(url);
                String proto = parser.getProtocol();
                String host = parser.getHost();
                String sport;
                int prt = parser.getPort();
                // With no explicit port the default for the protocol is used: acp takes
                // defaultAcpPort, http defaultHttpPort, https defaultHttpsPort, and any other or
                // missing protocol defaultPort.
                if (prt == -1) {
                    sport = TerminalDisplay.defaultPort;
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
                // The protocol becomes conntype and may force the emulation: tn3270 replaces a
                // missing, 7107 or 7700 emulation with 3270; tnvip replaces a missing, 3270 or
                // 5250 one with 7107; telnet always sets decVT. A screen type is filled in only
                // when none is set.
                if (proto != null) {
                    String emulType = connPrefs.getProperty("emul");
                    connPrefs.setProperty("conntype", proto);
                    if (proto.equals("tn3270")) {
                        if (emulType == null || emulType.equals("7107") || emulType.equals("7700")) {
                            connPrefs.setProperty("emul", "3270");
                        }
                        if (connPrefs.getProperty("screenType") == null) {
                            connPrefs.setProperty("screenType", "IBM-3278-2-E");
                        }
                    } else if (proto.equals("tnvip")) {
                        if (emulType == null || emulType.equals("3270") || emulType.equals("5250")) {
                            connPrefs.setProperty("emul", "7107");
                        }
                        if (connPrefs.getProperty("screenType") == null) {
                            connPrefs.setProperty("screenType", "DKU7107D");
                        }
                    } else if (proto.equals("telnet")) {
                        connPrefs.setProperty("emul", "decVT");
                        if (connPrefs.getProperty("screenType") == null) {
                            connPrefs.setProperty("screenType", "VT320");
                        }
                    }
                }
                if (host != null) {
                    connPrefs.setProperty("serverName", host);
                }
                if (sport != null) {
                    connPrefs.setProperty("portNumber", sport);
                }
                StringBuffer buff;
                if (proto.equals("http") || proto.equals("https")) {
                    buff = new StringBuffer(url);
                } else {
                    buff = new StringBuffer(proto + "://" + host + ":" + sport);
                }
                String file = parser.getFile();
                // For acp only the last path segment is kept as the channel: a path '/a/b/chan'
                // gives channel 'chan', and the rebuilt URL ends with '/chan'.
                if (proto.equals("acp")) {
                    int idx = file.lastIndexOf('/');
                    if (idx > -1) {
                        channel = file.substring(idx + 1);
                    } else {
                        channel = file;
                    }
                    buff.append("/");
                    if (channel != null) {
                        connPrefs.setProperty("channel", channel);
                        buff.append(channel);
                    }
                } else if ((proto.equals("http") || proto.equals("https")) && file != null) {
                    // For http and https the path is stored as the tunnel, while the URL itself
                    // stays as given.
                    connPrefs.setProperty("tunnel", file);
                }
                // Writing the rebuilt URL can fire connectionURL, which pushes it to the display
                // and marks the connection factory for rebuilding.
                connPrefs.setProperty("connectionURL", new String(buff));
            } catch (MalformedURLException ex) {
            }
        }

        // Keyboard map order: the model's volatile value, then its stored hash map, then the
        // display's default map; the result is kept as a volatile property on connPrefs.
        try {
            HashMap map = (HashMap) model.getVolatileProperty("userKeyboardMap");
            if (map == null) {
                map = model.getHashMapValue("userKeyboardMap");
                if (map == null) {
                    map = TerminalDisplay.DefaultUserKeyboard.defaultKeyboardMap;
                }
            }
            connPrefs.setVolatileProperty("userKeyboardMap", map);
        } catch (Exception ex) {
            connPrefs.setVolatileProperty("userKeyboardMap", TerminalDisplay.DefaultUserKeyboard.defaultKeyboardMap);
        }
        // Only 'ascii', 'vt100' and the empty string are kept; anything else, including a missing
        // value, becomes 'vt100'.
        try {
            String acsProcessing = model.getProperty("acsProcessing");
            if (!"ascii".equals(acsProcessing) && !"vt100".equals(acsProcessing) && !"".equals(acsProcessing)) {
                connPrefs.setProperty("acsProcessing", "vt100");
            } else {
                connPrefs.setProperty("acsProcessing", acsProcessing);
            }
        } catch (Exception ex) {
            connPrefs.setProperty("acsProcessing", "vt100");
        }

        try {
            connPrefs.setProperty("videoMode", Boolean.toString(model.getBooleanValue("videoMode", true)));
        } catch (Exception ex) {
            connPrefs.setProperty("videoMode", "true");
        }

        try {
            connPrefs.setProperty("prn3270addr", model.getProperty("prn3270addr"));
        } catch (Exception ex) {
        }
        try {
            connPrefs.setProperty("prn3270lu", model.getProperty("prn3270lu"));
        } catch (Exception ex) {
        }
        try {
            connPrefs.setProperty("prn3270char", model.getProperty("prn3270char"));
        } catch (Exception ex) {
        }

        // debugFlag always reflects the debug mode resolved in initialize, not the model's own
        // value.
        connPrefs.setProperty("debugFlag", new Boolean(_debug_).toString());
        try {
            connPrefs.setProperty("debug", model.getProperty("debug"));
        } catch (Exception ex) {
        }

    }

    /**
     * Propagates the LnF update.
     *
     * @param lnf LnF class name
     */
    public void setLnF(String lnf) {
        // Applies the look and feel to every registered component through UIFactory.setLnF; the
        // toolbar is then marked rollover again and revalidated.
        for (int i = 0; i < lnfListeners.size(); i++) {
            UIFactory.setLnF((Component) lnfListeners.get(i), lnf);
        }
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        toolBar.revalidate();
    }

    /**
     * Pushes the presentation settings held in presPrefs into the display and the panel. Each step
     * has its own try, so a missing or malformed setting leaves that one feature unchanged while
     * the rest still apply.
     */
    void initValue() {
        String fname = null;
        int st = Font.PLAIN,
                sz = 12;
        TerminalDisplay disp = getTerminalDisplay();

        try {
            setLnF(presPrefs.getProperty("lnf"));
        } catch (Exception ex) {
        }

        try {
            String style = null;
            try {
                style = presPrefs.getProperty("jbfontstyle");
            } catch (Exception ex) {
            }

            if (style == null) {
                style = "plain";
            }
            // Any style other than 'plain' means bold; there is no italic choice here.
            st = style.equals("plain") ? Font.PLAIN : Font.BOLD;

            try {
                sz = Integer.parseInt(presPrefs.getProperty("jbfontsize"));
            } catch (Exception ex) {
                sz = 12;
            }

            disp.setFont(new Font(presPrefs.getProperty("jbfont"), st, sz));
        } catch (Exception ex) {
        }

        try {
            // Toolbar visibility applies at once; the keyboard flags are stored too, even though
            // displayKeyboard does nothing until the key panel is built at the end of initialize.
            toggleToolBar(new Boolean(presPrefs.getProperty("showbar")).booleanValue());
        } catch (Exception ex) {
        }

        try {
            setKeyboardVisible(new Boolean(presPrefs.getProperty("showkbd")).booleanValue());
        } catch (Exception ex) {
        }
        try {
            setKeyboardBound(new Boolean(presPrefs.getProperty("bindkbd")).booleanValue());
        } catch (Exception ex) {
        }
        try {
            try {
                // An orientation that is not a number is ignored and the previous value kept.
                setKeyboardOrientation(Integer.parseInt(presPrefs.getProperty("kbdorient")));
            } catch (NumberFormatException ex) {
            }
        } catch (Exception ex) {
        }

        // Colors are hex RGB with an optional leading '#': '#1E90FF' becomes 0x1E90FF; anything
        // unparsable leaves the display color unchanged.
        try {
            try {
                String sColor = presPrefs.getProperty("fgcolor");
                if (sColor.startsWith("#")) {
                    sColor = sColor.substring(1);
                }
                disp.setForeground(new Color(Integer.parseInt(sColor, 16)));
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
        try {
            try {
                String sColor = presPrefs.getProperty("bgcolor");
                if (sColor.startsWith("#")) {
                    sColor = sColor.substring(1);
                }
                disp.setBackground(new Color(Integer.parseInt(sColor, 16)));
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }

        // Only a false bind value does anything in bindHTMLComponent, and before a split pane
        // exists even that has no effect.
        try {
            bindHTMLComponent(new Boolean(presPrefs.getProperty(HTMLComponent.BIND)).booleanValue());
        } catch (Exception ex) {
        }

        // Page format and printer job are live objects kept as volatile properties, not strings.
        try {
            disp.setPageFormat((PageFormat) presPrefs.getVolatileProperty("pgform"));
        } catch (Exception ex) {
        }
        try {
            disp.setPrinterJob((PrinterJob) presPrefs.getVolatileProperty("prnjob"));
        } catch (Exception ex) {
        }
        // The printer font is built like the display font from prnfont, prnfontstyle and
        // prnfontsize, with Monospaced, plain and 12 as fallbacks.
        try {
            String style = null;
            try {
                fname = presPrefs.getProperty("prnfont");
            } catch (Exception ex) {
                fname = "Monospaced";
            }
            try {
                style = presPrefs.getProperty("prnfontstyle");
            } catch (Exception ex) {
            }
            if (style == null) {
                style = "plain";
            }
            st = style.equals("plain") ? Font.PLAIN : Font.BOLD;
            try {
                sz = Integer.parseInt(presPrefs.getProperty("prnfontsize"));
            } catch (Exception ex) {
                sz = 12;
            }
            disp.setPrinterFont(new Font(fname, st, sz));
        } catch (Exception ex) {
        }

        try {
            disp.setAskPrinter(new Boolean(presPrefs.getProperty("askprn")).booleanValue());
        } catch (Exception ex) {
        }

        try {
            // Auto refresh is switched on here unconditionally, whatever the autoRefresh
            // preference holds.
            disp.setAutoRefresh(true);
        } catch (Exception ex) {
        }

        // Publishes the display's current timeout into presPrefs as a string.
        presPrefs.setProperty("timeOut", "" + disp.getTimeOut());
    }

    /**
     * Pushes the connection settings held in connPrefs into the display, one try per setting so
     * that a failing setter does not stop the rest.
     */
    void initConnectionValue() {
        TerminalDisplay disp = getTerminalDisplay();

        try {
            disp.setCharSet(connPrefs.getProperty("characterSet"));
        } catch (Exception ex) {
        }
        try {
            disp.setConnectionUrl(connPrefs.getProperty("connectionURL"));
        } catch (Exception ex) {
        }
        try {
            disp.setLicenseServer(connPrefs.getProperty("licenseServer"));
        } catch (Exception ex) {
        }
        try {
            disp.setUser(connPrefs.getProperty("userName"));
        } catch (Exception ex) {
        }

        try {
            disp.setService(connPrefs.getProperty("service"));
        } catch (Exception ex) {
        }
        try {
            disp.setPassword(connPrefs.getProperty("password"));
        } catch (Exception ex) {
        }

        try {
            disp.setDeviceName(connPrefs.getProperty("deviceName"));
        } catch (Exception ex) {
        }
        try {
            disp.setRepository(connPrefs.getProperty("repository"));
        } catch (Exception ex) {
        }
        try {
            disp.setFKeyMap(connPrefs.getProperty("keyMap"));
        } catch (Exception ex) {
        }
        try {
            disp.setScreenType(connPrefs.getProperty("screenType"));
        } catch (Exception ex) {
        }
        try {
            // A map found only in the stored properties is placed in the volatile slot as well, so
            // later reads of the volatile property find it directly.
            HashMap map = (HashMap) connPrefs.getVolatileProperty("userKeyboardMap");
            if (map == null) {
                map = connPrefs.getHashMapValue("userKeyboardMap");
                connPrefs.setVolatileProperty("userKeyboardMap", map);
            }
            disp.setUserKeyboardMap(map);
        } catch (Exception ex) {
        }

        try {
            disp.setVideoMode(new Boolean(connPrefs.getProperty("videoMode")).booleanValue());
        } catch (Exception ex) {
        }
        try {
            disp.setAcsProcessing(connPrefs.getProperty("acsProcessing"));
        } catch (Exception ex) {
        }

        try {
            disp.setDebugFlag(new Boolean(connPrefs.getProperty("debugFlag")).booleanValue());
        } catch (Exception ex) {
        }
        try {
            disp.setDebug(connPrefs.getProperty("debug"));
        } catch (Exception ex) {
        }
    }

    /**
     * Initializes actions used + menus and buttons tools.
     */
    protected void initActions() {

        // Each menu entry is a space-separated list of item keys with '-' for separators; text
        // after a '$' is part of the entry read by the builder.
        menuItems = new HashMap<String,String>();
        menuItems.put("fileMenu", "connect$C+T disconnect$C+D connectprefs - savescreen$C+W - doprint$C+P prsetup - exit$A+F4");
        menuItems.put("editMenu", "cut$C+X copy$C+C paste$C+V");
        menuItems.put("toolMenu", "vtinput - warning");
        menuItems.put("optionMenu", "showbar$C+B showkbd$C+K - jbfontname jbfontsize jbfontstyle fontprefs - prefs$C+F openprefs$C+O saveprefs$C+S");
        menuItems.put("helpmMenu", "help - about");

        menuItems.put("jbfontsizeMenu", "s1 s2 s3 s4 s5 - other");
        menuItems.put("jbfontstyleMenu", "plain bold");

        // Not a displayed menu; it only lists the predefined size keys used to fill fontSizeList
        // below.
        menuItems.put("predeffontsize", "s1 s2 s3 s4 s5");
        menuItems.put("debugMenu", "trprefs - loadrecord saverecord - !showgrid !showfldlimit");

        // Font names come back joined by '|'; an empty result means no font name menu is added.
        String fnm = UIFactory.GetAvailableFontList(this, true, "|");
        if (!fnm.equals("")) {
            menuItems.put("jbfontnameMenu", fnm);
        }

        fontSizeList = new ArrayList();

        // Reads the display names s1Name to s5Name so the other-size dialog can offer them; keys
        // whose lookup throws are left out.
        String[] menuItemKeys = UIFactory.tokenize(menuItems.get("predeffontsize"));
        for (int i = 0; i < menuItemKeys.length; i++) {
            try {
                fontSizeList.add(this.getResourceString(menuItemKeys[i] + "Name"));
            } catch (NullPointerException ex) {
            }
        }

        // keybtbar is used both inside the main toolbar description below and by KeyboardPanel for
        // its own toolbar.
        menuItems.put("keybtbar", "showkbd bindkbd");
        menuItems.put("toolbar", "connect disconnect connectprefs userprefs - doprint prsetup - prefs openprefs saveprefs - fontprefs zoomin zoomout - " + menuItems.get("keybtbar") + " vtinput - warning - help");
        menuItems.put("htmltbar", "homeh back next");
        menuItems.put("prn3270Menu", "prn3270param - prn3270start");

        // Keys grouped together for the builder: the five sizes plus other, the two styles, and
        // the font names.
        itemsGroups = new HashMap<String,String>();
        itemsGroups.put("jbfontsizeGroup", "s1 s2 s3 s4 s5 other");
        itemsGroups.put("jbfontstyleGroup", "plain bold");
        if (fnm != null) {
            itemsGroups.put("jbfontnameGroup", fnm);
        }

        // Maps '<key>Action' to 'actionName command'. createMenuItem splits at the first space, so
        // 's1Action' gives action 'option' and command 'jbfontsize', and OptionAction then uses
        // the item's text as the new size.
        actionKeys = new HashMap<String,String>();
        actionKeys.put("prefsAction", "prefs");
        actionKeys.put("connectAction", "connect");
        actionKeys.put("vtinputAction", "vtinput");
        actionKeys.put("warningAction", "warning");
        actionKeys.put("disconnectAction", "disconnect");
        actionKeys.put("savescreenAction", "savescreen");
        actionKeys.put("printAction", "print");
        actionKeys.put("doprintAction", "print doprint");
        actionKeys.put("printoutputAction", "print printoutput");
        actionKeys.put("prsetupAction", "print prsetup");
        actionKeys.put("nextAction", "next");
        actionKeys.put("backAction", "back");
        actionKeys.put("homehAction", "homeh");
        actionKeys.put("exitAction", "exit");
        actionKeys.put("cutAction", "cut-to-clipboard");
        actionKeys.put("copyAction", "copy-to-clipboard");
        actionKeys.put("pasteAction", "paste-from-clipboard");
        actionKeys.put("optionAction", "option");
        actionKeys.put("hidebarAction", "option showbar");
        actionKeys.put("showbarAction", "option showbar");
        actionKeys.put("hidekbdAction", "option showkbd");
        actionKeys.put("showkbdAction", "option showkbd");
        actionKeys.put("s1Action", "option jbfontsize");
        actionKeys.put("s2Action", "option jbfontsize");
        actionKeys.put("s3Action", "option jbfontsize");
        actionKeys.put("s4Action", "option jbfontsize");
        actionKeys.put("s5Action", "option jbfontsize");
        actionKeys.put("otherAction", "option othersize");
        actionKeys.put("bindkbdAction", "option bindkbd");
        actionKeys.put("unbindkbdAction", "option bindkbd");
        actionKeys.put("kbdorientAction", "option kbdorient");
        actionKeys.put("zoominAction", "option zoomin");
        actionKeys.put("zoomoutAction", "option zoomout");
        actionKeys.put("plainAction", "option plain");
        actionKeys.put("boldAction", "option bold");
        // Each font name gets its own entry, e.g. 'Monospaced' maps to 'option name.Monospaced';
        // OptionAction strips the five characters 'name.' to get the font to set.
        if (fnm != null) {
            String[] names = UIFactory.tokenize(fnm, "|");
            for (int i = 0; i < names.length; i++) {
                actionKeys.put(names[i] + "Action", "option name." + names[i]);
            }
        }
        actionKeys.put("prn3270Action", "prn3270");
        actionKeys.put("prn3270paramAction", "prn3270 param");
        actionKeys.put("prn3270startAction", "prn3270 start");
        actionKeys.put("prn3270stopAction", "prn3270 stop");

        actionKeys.put("helpAction", "help");
        actionKeys.put("aboutAction", "about");
        actionKeys.put("traceAction", "trace");
        actionKeys.put("trprefsAction", "trace trprefs");
        actionKeys.put("debugAction", "debug");
        actionKeys.put("showgridAction", "debug showgrid");
        actionKeys.put("showfldlimitAction", "debug showfldlimit");
        actionKeys.put("loadrecordAction", "debug loadrecord");
        actionKeys.put("saverecordAction", "debug saverecord");

        // One Action per action name; every item and tool with that name shares the object, and
        // the action command tells them apart.
        commands = new HashMap<Object,Action>();

        // Connect and disconnect are two ConnectAction instances that differ only in their Name
        // value, which ConnectAction.actionPerformed tests.
        connectAction = actionKeys.get("connectAction");
        Action act = new ConnectAction(connectAction);
        commands.put(connectAction, act);

        vtinputAction = actionKeys.get("vtinputAction");
        act = new VtInputAction(vtinputAction);
        commands.put(vtinputAction, act);

        warningAction = actionKeys.get("warningAction");
        act = new WarningAction(warningAction);
        commands.put(warningAction, act);

        disconnectAction = actionKeys.get("disconnectAction");
        act = new ConnectAction(disconnectAction);
        commands.put(disconnectAction, act);

        // Each preference command gets its own PrefsAction created with that command as its key.
        act = getNewPrefsAction();
        commands.put("prefs", act);

        String k = "fontprefs";
        commands.put(k, getNewPrefsAction(k));

        k = "openprefs";
        commands.put(k, getNewPrefsAction(k));

        k = "saveprefs";
        commands.put(k, getNewPrefsAction(k));

        k = "connectprefs";
        commands.put(k, getNewPrefsAction(k));

        k = "userprefs";
        commands.put(k, getNewPrefsAction(k));

        act = new DebugAction(actionKeys.get("debugAction"));
        commands.put(actionKeys.get("debugAction"), act);

        act = new ExitAction(actionKeys.get("exitAction"));
        commands.put(actionKeys.get("exitAction"), act);

        act = new OptionAction(actionKeys.get("optionAction"));
        commands.put(actionKeys.get("optionAction"), act);

        PrintAction action = new PrintAction(actionKeys.get("printAction"), this);
        commands.put(actionKeys.get("printAction"), action);

        savescreenAction = actionKeys.get("savescreenAction");
        act = new ScreenAction(savescreenAction);
        commands.put(savescreenAction, act);

        AboutAction aboutAction = new AboutAction(actionKeys.get("aboutAction"), this, this);
        commands.put(actionKeys.get("aboutAction"), aboutAction);

        act = new Prn3270Action(actionKeys.get("prn3270Action"));
        commands.put(actionKeys.get("prn3270Action"), act);

        traceAction = actionKeys.get("traceAction");
        act = new TraceAction(traceAction);
        commands.put(traceAction, act);

    }

    /**
     * Shortcut for the general 'prefs' preference action.
     */
    Action getNewPrefsAction() {
        return getNewPrefsAction("prefs");
    }

    Action getNewPrefsAction(String k) {
        // Every preference action starts from the process's working directory.
        File initDir = new File(System.getProperty("user.dir"));
        return new PrefsAction(k, this, initDir);
    }

    HashMap getMenuItems() {
        return menuItems;
    }

    /**
     *  Creates TerminalStatusBar object.
     */
    public JBStatusBar createStatusbar() {
        // Also stores the bar in status; initialize assigns the returned value to the same field
        // again.
        status = new TerminalStatusBar();

        return status;
    }

    /**
     *  Creates JWebTerm panel.
     */
    protected JScrollPane createDisplayComponent() {
        // The display is created only when absent, so the one built by createMainComponent is
        // reused.
        try {
            if (termDisplay == null) {
                termDisplay = createTerminalDisplay();
            }
            termPanel = new JPanel();
            termPanel.setBorder(UIConstant.loweredEtchedBorder);
            GridBagLayout gb = new GridBagLayout();
            GridBagConstraints cons = new GridBagConstraints();
            termPanel.setLayout(gb);
            // No fill with weight 1 in both directions keeps the display at its preferred size,
            // centered, with the spare space around it.
            cons.fill = GridBagConstraints.NONE;
            cons.anchor = GridBagConstraints.CENTER;
            cons.insets = new Insets(0, 0, 0, 0);
            cons.weightx = 1.0;
            cons.weighty = 1.0;
            cons.gridwidth = 1;
            cons.gridx = 0;
            cons.gridy = 0;
            gb.setConstraints(termDisplay, cons);
            termPanel.add(termDisplay);
            JScrollPane jsp = new JScrollPane(termPanel);
            // Scrolling moves 20 pixels per unit in both directions.
            jsp.getVerticalScrollBar().setUnitIncrement(20);
            jsp.getHorizontalScrollBar().setUnitIncrement(20);
            return jsp;

        } catch (Exception e) {
            // Any failure is reported in a warning box and yields null.
            UIFactory.WarningBox(this, getResourceString("warning"), e.getMessage());
            return null;
        }
    }

    /**
     *  Creates HTML Component that display help page.
     */
    protected HTMLComponent getNewHTMLComponent(URL url) {
        try {
            // Returns null when the page cannot be loaded.
            return new HTMLComponent(url, true);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     *  Creates HTML Component that display help page.
     */
    protected HTMLComponent createHTMLComponent(String urlString) {
        // Resolves the string first as a resource on the system class path and only then as a URL;
        // any failure returns null.
        try {
            if (termDisplay == null) {
                termDisplay = createTerminalDisplay();
            }
            HTMLComponent html = null;
            URL url = null;
            try {
                ClassLoader loader = getClass().getClassLoader();
                url = ClassLoader.getSystemResource(urlString);
                if (url == null) {
                    url = new URL(urlString);
                }
                html = getNewHTMLComponent(url);
            } catch (MalformedURLException e) {
            } catch (Exception e) {
            }
            return html;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  Creates Split Panel Component that contains JWebTerm Panel and HTML
     * Component.
     */
    protected JSplitPane createSplitComponent(String url) {
        try {
            // With no URL the resource string 'url' is used; a null HTML component makes the
            // listener call throw, and the method then returns null.
            if (url == null || url.equals("")) {
                url = getResourceString("url");
            }
            htmlComp = createHTMLComponent(url);
            htmlComp.addPropertyChangeListener(this);
            // Top is centerPanel and bottom the HTML page; resize weight 1 gives all extra height
            // to the top.
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, centerPanel, htmlComp);
            split.setResizeWeight(1);
            return split;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  Add HTML Component that display help page.
     */
    protected void addHTMLPane() {
        // Shows the split pane in place of centerPanel; with no split pane nothing changes.
        try {
            if (splitComp != null) {
                main.remove(displayComp);
                displayComp = splitComp;
                main.add(splitComp, BorderLayout.CENTER);
                // Restores the divider saved by removeHTMLPane, or -1 the first time.
                splitComp.setDividerLocation(loc);
                validate();
            }
        } catch (NullPointerException ex) {
        }
    }

    /**
     *  Removes HTML Component that display help page.
     */
    protected void removeHTMLPane() {
        try {
            // Acts only while the split pane is shown; adding centerPanel back to main takes it
            // out of the split pane, since a component has one parent.
            if (displayComp.equals(splitComp)) {
                loc = splitComp.getDividerLocation();
                main.remove(displayComp);
                displayComp = centerPanel;
                main.add(displayComp, BorderLayout.CENTER);
                validate();
            }
        } catch (NullPointerException ex) {
        }
    }

    /**
     *  Binds or Unbinds HTML Component (HTML page or help page).
     *
     * @param bind boolean true to bind HTML page.
     */
    protected void bindHTMLComponent(boolean bind) {
        try {
            // Only unbinding does anything: the HTML component leaves the split pane for its own
            // frame, which stays registered for look-and-feel updates until its window closes; a
            // true argument changes nothing.
            if (!bind && (splitComp != null)) {
                removeHTMLPane();
                splitComp.remove(htmlComp);
                final JFrame HTMLFrame = new JFrame();
                HTMLFrame.addWindowListener(
                        new WindowAdapter() {

                            @Override
                            public void windowClosing(WindowEvent e) {
                                try {
                                    removeLnFListener(HTMLFrame);
                                    HTMLFrame.dispose();
                                } catch (NullPointerException ex) {
                                }
                            }

                        }
                );
                addLnFListener(HTMLFrame);
                HTMLFrame.getContentPane().add(htmlComp);
                HTMLFrame.pack();
                HTMLFrame.setVisible(true);
            }
        } catch (NullPointerException ex) {
        }
    }

    /**
     *  Creates the virtual keyboard container.
     *
     * @param pane : the Keyboard Panel.
     * @param title : the keyboard frame title.
     */
    protected JDialog createKeyboardFrame(String title, KeyboardPanel pane) {
        // The dialog is owned by the frame that contains this panel.
        JFrame frame = UIFactory.GetJFrame(this);
        JDialog palette = new JDialog(frame);

        palette.getContentPane().add(pane);
        palette.addWindowListener(
                new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Closing the window only clears the showkbd preference; the resulting
                        // property change hides the keyboard and updates the menu and tool labels.
                        try {
                            presPrefs.setProperty("showkbd", "false");
                        } catch (NullPointerException ex) {
                        }
                    }

                }
        );

        palette.setTitle(title);
        palette.pack();
        return palette;
    }

    /**
     *  Creates the virtual keyboard component.
     *
     * @param curEmulType : the current terminal emulation.
     */
    protected JComponent createKeyboardComponent(String curEmulType) {
        JComponent panel;
        // Emulation falls back from the argument to connPrefs 'emul', then to the URL: a URL
        // starting with 'tnvip' means 7107, any other URL or no URL means 3270.
        if (curEmulType == null) {
            curEmulType = connPrefs.getProperty("emul");
        }
        if (curEmulType == null) {
            String url = connPrefs.getProperty("connectionURL");
            if (url == null) {
                curEmulType = "3270";
            } else if (url.startsWith("tnvip")) {
                curEmulType = "7107";
            } else {
                curEmulType = "3270";
            }
        }
        // Each family's panel is built once and cached, so switching between emulations of the
        // same family returns the same object and setKeyboardComponent's equality check leaves it
        // in place.
        if (curEmulType.equals("3270") || curEmulType.equals("5250") || curEmulType.equals("decVT")) {
            if (keyboard3270 != null) {
                return keyboard3270;
            }
            panel = new JPanel();
            panel.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), UIConstant.raisedEtchedBorder));
            keyboard3270 = panel;
            addLnFListener(keyboard3270);
            // The 14 passed here matches the 14 children added below: three eight-key PF groups,
            // the PA keys, the paging keys, Enter, Clear with Reset, Read with Print, and the
            // struts between them.
            panel.setLayout(new JBGridLayout(14, 1, 1, 1));
            JPanel pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(2, 4, 2, 2));
            // Each button's action command is its bracketed name, which FunctionKeyBtn passes to
            // the display's processScreen when clicked.
            FunctionKeyBtn fk = new FunctionKeyBtn("[pf1]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf2]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf3]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf4]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf5]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf6]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf7]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf8]");
            pfPanel.add(fk);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));
            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(2, 4, 2, 2));
            fk = new FunctionKeyBtn("[pf9]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf10]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf11]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf12]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf13]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf14]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf15]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf16]");
            pfPanel.add(fk);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));

            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(2, 4, 2, 2));
            fk = new FunctionKeyBtn("[pf17]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf18]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf19]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf20]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf21]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf22]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf23]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf24]");
            pfPanel.add(fk);
            panel.add(pfPanel);

            panel.add(Box.createVerticalStrut(4));

            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 3, 2, 2));
            pfPanel.add(new FunctionKeyBtn("[pa1]"));
            pfPanel.add(new FunctionKeyBtn("[pa2]"));
            pfPanel.add(new FunctionKeyBtn("[pa3]"));
            pfPanel.setAlignmentX(0.5f);
            pfPanel.setAlignmentY(0.5f);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));

            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 2, 2, 2));
            pfPanel.add(new FunctionKeyBtn("[pageup]"));
            pfPanel.add(new FunctionKeyBtn("[pagedn]"));
            pfPanel.setAlignmentX(0.5f);
            pfPanel.setAlignmentY(0.5f);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));

            fk = new FunctionKeyBtn("[enter]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            panel.add(fk);
            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 2, 2, 2));
            pfPanel.add(new FunctionKeyBtn("[clear]"));
            pfPanel.add(new FunctionKeyBtn("[reset]"));
            pfPanel.setAlignmentX(0.5f);
            pfPanel.setAlignmentY(0.5f);
            panel.add(pfPanel);
            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 2, 2, 2));
            pfPanel.add(new FunctionKeyBtn("[read]"));
            pfPanel.add(new FunctionKeyBtn("[print]"));
            pfPanel.setAlignmentX(0.5f);
            pfPanel.setAlignmentY(0.5f);
            panel.add(pfPanel);

            panel.add(Box.createVerticalStrut(4));
            panel.setAlignmentX(0.5f);
            panel.setAlignmentY(0.5f);

        } else if (curEmulType.equals("7107") || curEmulType.equals("7700")) {
            if (keyboard7107 != null) {
                return keyboard7107;
            }
            panel = new JPanel();
            panel.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2, 2), UIConstant.raisedEtchedBorder));
            keyboard7107 = panel;
            addLnFListener(keyboard7107);
            // The 10 passed here matches the 10 children added below: three four-key PF rows,
            // Enter, Clear with Break, Read with Print, and four struts.
            panel.setLayout(new JBGridLayout(10, 1, 1, 1));
            JPanel pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 4, 2, 2));
            FunctionKeyBtn fk = new FunctionKeyBtn("[pf1]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf2]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf3]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf4]");
            pfPanel.add(fk);
            panel.add(pfPanel);
            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 4, 2, 2));
            fk = new FunctionKeyBtn("[pf5]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf6]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf7]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf8]");
            pfPanel.add(fk);
            panel.add(pfPanel);

            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 4, 2, 2));
            fk = new FunctionKeyBtn("[pf9]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf10]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf11]");
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[pf12]");
            pfPanel.add(fk);
            panel.add(pfPanel);

            panel.add(Box.createVerticalStrut(4));

            fk = new FunctionKeyBtn("[enter]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            panel.add(fk);
            panel.add(Box.createVerticalStrut(4));
            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 2, 2, 2));
            fk = new FunctionKeyBtn("[clear]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[break]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            pfPanel.add(fk);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));

            pfPanel = new JPanel();
            pfPanel.setLayout(new JBGridLayout(1, 2, 2, 2));
            fk = new FunctionKeyBtn("[read]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            pfPanel.add(fk);
            fk = new FunctionKeyBtn("[print]");
            fk.setAlignmentX(0.5f);
            fk.setAlignmentY(0.5f);
            pfPanel.add(fk);
            panel.add(pfPanel);
            panel.add(Box.createVerticalStrut(4));

            panel.setAlignmentX(0.5f);
            panel.setAlignmentY(0.5f);

        } else {
            // Any other emulation gets a new empty panel on each call, not a cached one.
            panel = new JPanel();
        }
        return panel;
    }

    /**
     * Creates the splash component (Presentation Pane).
     */
    public JComponent createSplashComponent() {
        // Shown in the center until a connection or a loaded record swaps in the terminal.
        return new PresentationPane("aboutjwt", UIConstant.titlePanelColor.brighter(), UIConstant.titlePanelColor);
    }

    /**
     * Shows the splash or the display component in the center panel.
     *
     * @param b boolean true if we want to display the JWebTerm.
     */
    protected void setDisplayVisible(boolean b) {
        // Without a splash the terminal scroller stays in place permanently and nothing is
        // swapped.
        if (splashComp != null) {
            if (b) {
                centerPanel.remove(splashComp);
                centerPanel.add(termScroller, BorderLayout.CENTER);
            } else {
                centerPanel.remove(termScroller);
                centerPanel.add(splashComp, BorderLayout.CENTER);
            }
            centerPanel.validate();
            centerPanel.repaint();
        }
    }

    /**
     * Creates the terminal display (25 rows, 80 columns).
     */
    public TerminalDisplay createTerminalDisplay() {
        // Creates the display with 25 rows and 80 columns.
        return new TerminalDisplay(25, 80);
    }

    /**
     * Creates the main component (center panel and toolbar).
     */
    public JComponent createMainComponent() {
        // The display must exist before createDisplayComponent, which reuses it, and before
        // initialize calls setInAnApplet.
        termDisplay = createTerminalDisplay();
        centerPanel = new JPanel(true);
        centerPanel.setLayout(new BorderLayout());
        termScroller = createDisplayComponent();

        // The splash is shown first; setDisplayVisible(true) later replaces it with the terminal.
        splashComp = createSplashComponent();
        if (splashComp != null) {
            centerPanel.add(splashComp, BorderLayout.CENTER);
        } else {
            centerPanel.add(termScroller, BorderLayout.CENTER);
        }
        JPanel mainPanel = new JPanel(true);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        // The toolbar reads presPrefs and connPrefs in its constructor, so both models must
        // already be set.
        toolBar = (JBToolBar) createToolbar();
        try {
            addLnFListener(toolBar);
            mainPanel.add(toolBar, BorderLayout.NORTH);
        } catch (NullPointerException ex) {
        }
        // displayComp tracks whichever of centerPanel or the split pane is currently in main.
        displayComp = centerPanel;
        return mainPanel;
    }

    /**
     *  Creates the menubar of the JBApplication.
     */
    public JMenuBar createMenubar() {
        // The menu bar listens to every property of both models to keep labels, selections and the
        // printer menu in step.
        menubar = new TerminalMenuBar(rsTool, toolsBuilder);
        presPrefs.addPropertyChangeListener((TerminalMenuBar) menubar);
        connPrefs.addPropertyChangeListener((TerminalMenuBar) menubar);
        return menubar;
    }

    /**
     *  Creates the toolbar of the JBApplication.
     */
    public JToolBar createToolbar() {
        TerminalToolBar bar = new TerminalToolBar(rsTool, toolsBuilder);
        // The toolbar sees every presentation change but only conntype from the connection model.
        presPrefs.addPropertyChangeListener(bar);
        connPrefs.addPropertyChangeListener("conntype", bar);
        return bar;
    }

    /**
     * Gets a PropertyChangeListener to handle menu items.
     */
    PropertyChangeListener createActionChangeListener(AbstractButton b) {
        return new ActionChangedListener(b);
    }

    /**
     * @return true
     */
    public boolean actionOnClose() {
        return true;
    }

    /**
     * Returns the top level frame associated to this.
     */
    protected Frame getParentFrame() {
        return UIFactory.GetFrame(this);
    }

    /**
     * Gets an action corresponding.
     *
     * @param cmd String : the action key.
     */
    protected Action getAction(String cmd) {
        // Returns null for a key with no registered action.
        return commands.get(cmd);
    }

    void addWarning(ArrayList list) {
        // Null or empty lists change nothing, not even the status text.
        if (list == null || list.size() == 0) {
            return;
        }
        if (warningList == null) {
            warningList = new ArrayList();
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                // Items that are not DatedWarning are skipped one by one.
                warningList.add((DatedWarning) list.get(i));
            } catch (ClassCastException ex) {

            }
        }
        try {
            // The status bar shows the warning message until showWarnings clears it.
            status.setStatus(getStatusString("statusWarning"));
        } catch (NullPointerException ex) {
        }
    }

    ArrayList getWarnings() {
        return warningList;
    }

    void clearWarnings() {
        // Empties the list and disables the warning action; with no warning ever received nothing
        // happens.
        if (warningList != null) {
            warningList.clear();
            getAction(warningAction).setEnabled(false);
        }
    }

    void setHTMLContext(String context) {
        if (context != null) {
            htmlContext = new String(context);
        }
    }

    String getHTMLContext() {
        return htmlContext;
    }

    public void setConnected(boolean b) {
        connected = b;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     *  Gets the status bar (South Panel).
     */
    protected JBStatusBar getStatus() {
        return status;
    }

    /**
     * Makes the tool bar visible or not.
     *
     * @param show boolean true if we have to make the toolbar visible
     */
    protected void toggleToolBar(boolean show) {
        // Needs both the toolbar and main, so before createMainComponent has run the call does
        // nothing.
        if ((toolBar == null) || (main == null)) {
            return;
        }
        if (show) {
            // A vertical toolbar docks on the west side, a horizontal one on the north.
            if (toolBar.getOrientation() == JToolBar.HORIZONTAL) {
                main.add(toolBar, BorderLayout.NORTH);
            } else {
                main.add(toolBar, BorderLayout.WEST);
            }
        } else {
            // A floating toolbar is docked first so its floating window goes away before the bar
            // is removed from main.
            if (toolBar.toolBarIsFloating()) {
                ToolBarUI ui = toolBar.getUI();
                if (ui instanceof BasicToolBarUI) {
                    ((BasicToolBarUI) ui).setFloating(false, new Point());
                }
            }
            main.remove(toolBar);
        }
        validate();
        repaint();
    }

    /**
     * Makes the keyboard visible or not.
     *
     * @param show boolean true if we have to make the keyboard visible.
     */
    protected void displayKeyboard(boolean show) {
        // The start-up copies of the presentation model come before the keyboard is built.
        if (keyboardComp == null) {
            return;
        }
        // Looks for the nearest dialog, then applet, then frame around the panel; that component
        // is packed or used to place the keyboard dialog.
        Component comp = UIFactory.GetDialog(this);
        if (comp == null) {
            comp = UIFactory.GetApplet(this);
        }
        if (comp == null) {
            comp = UIFactory.GetFrame(this);
        }
        // Bound mode edits centerPanel's east side and packs the window; for a dialog or applet
        // the cast to Frame fails, which is swallowed and skips the pack.
        if (isKeyboardBound()) {
            if (show) {
                centerPanel.add(keyboardComp, BorderLayout.EAST);
            } else {
                centerPanel.remove(keyboardComp);
            }
            centerPanel.validate();
            centerPanel.repaint();
            try {
                ((Frame) comp).pack();
            } catch (Exception ex1) {
            }
        } else if (isShowing()) {
            // Unbound mode acts only while the panel is showing; the dialog is made once and
            // reused.
            if ((keyboardFrame == null) && (keyboardPane != null)) {
                keyboardFrame = createKeyboardFrame("Zenvizo Web Terminal Keyboard", keyboardPane);
                addLnFListener(keyboardFrame);
            }
            // Only the first time is the dialog placed: a window at x 100 and 800 wide puts it at
            // x 900, level with the window's top, and setKeyboardFrameLocation then keeps it on
            // screen.
            if (first) {
                first = false;

                // place the keyboard to the right of the parent window
                int x = comp.getLocationOnScreen().x + comp.getSize().width;
                int y = comp.getLocationOnScreen().y;
                setKeyboardFrameLocation(x, y);
            }
            // On show the key panel moves into the dialog and the dialog is resized to fit it.
            if (show) {
                keyboardPane.setKeyboardComponent(keyboardComp);
                keyboardFrame.pack();
            }
            keyboardFrame.setVisible(show);
        }
    }

    /**
     * Replaces the displayed TerminalDisplay.
     *
     * @param disp the new TerminalDisplay.
     */
    protected void setDisplayTool(TerminalDisplay disp) {
        // A null display is ignored; otherwise the old one leaves termPanel and the new one is
        // added with the same centering constraints as in createDisplayComponent.
        if (disp == null) {
            return;
        }
        if (termDisplay != null) {
            termPanel.remove(termDisplay);
        }
        termDisplay = disp;
        GridBagLayout gb = (GridBagLayout) termPanel.getLayout();
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.CENTER;
        cons.insets = new Insets(0, 0, 0, 0);
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.gridwidth = 1;
        cons.gridx = 0;
        cons.gridy = 0;
        gb.setConstraints(termDisplay, cons);
        termPanel.add(termDisplay);
        termPanel.validate();
        termPanel.repaint();
    }

    /**
     * Sets the virtual keyboard frame location.
     *
     * @param x int the x-coordinate of the new location's top-left corner in
     * the parent's coordinate space.
     * @param y int the y-coordinate of the new location's top-left corner in
     * the parent's coordinate space.
     */
    public void setKeyboardFrameLocation(int x, int y) {
        // Shifts the dialog left or up so it fits the screen with a 5 pixel margin: on a 1280 wide
        // screen a 500 wide dialog at x 900 moves to 1280 - 500 - 5 = 775. Before the dialog
        // exists the call does nothing.
        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int w = keyboardFrame.getWidth(),
                    h = keyboardFrame.getHeight();
            if (x + w > screenSize.width) {
                x = screenSize.width - w - 5;
            }
            if (y + h > screenSize.height) {
                y = screenSize.height - h - 5;
            }
            keyboardFrame.setLocation(x, y);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Sets the keyboard component. Replaces the old keyboard Component.
     *
     * @param comp the new active Keyboard Component.
     */
    protected void setKeyboardComponent(Component comp) {
        // Setting the same component again does nothing, which keeps cached key panels from being
        // removed and added back.
        if (keyboardComp != null && keyboardComp.equals(comp)) {
            return;
        }
        Component old = keyboardComp;
        keyboardComp = comp;
        // Bound: the old panel leaves centerPanel and the new one joins only while the keyboard is
        // visible. Unbound: keyboardPane takes the new panel.
        if (isKeyboardBound()) {
            try {
                if (old != null) {
                    centerPanel.remove(old);
                }
                if ((keyboardComp != null) && isKeyboardVisible()) {
                    centerPanel.add(keyboardComp, BorderLayout.EAST);
                }
                validate();
                repaint();
            } catch (NullPointerException ex) {
            }
        } else {
            keyboardPane.setKeyboardComponent(keyboardComp);
        }
    }

    /**
     * Returns the current keyboard component.
     *
     * @return Component
     */
    protected Component getKeyboardComponent() {
        return keyboardComp;
    }

    /**
     * Binds/Unbinds the keyboard panel from the parent container.
     *
     * @param b boolean true if we want to bind the keyboard.
     */
    protected void setKeyboardBound(boolean b) {
        // Acts only on a real change; the flag is updated before displayKeyboard runs so that call
        // uses the new mode.
        if (keyboardBound == b) {
            return;
        }
        boolean keyboardWasBound = keyboardBound;
        keyboardBound = b;
        // A hidden keyboard only needs the flag; the next show uses it.
        if (isKeyboardVisible()) {
            // Leaving bound mode takes the panel out of centerPanel and repacks the window;
            // leaving unbound mode empties the dialog and hides it.
            if (keyboardWasBound) {
                Component k = getKeyboardComponent();
                centerPanel.remove(k);

                Component comp = UIFactory.GetParentComponent(this);
                try {
                    ((Frame) comp).pack();
                } catch (Exception ex1) {
                }
            } else {
                if (keyboardPane != null) {
                    keyboardPane.setKeyboardComponent(null);
                }
                if (keyboardFrame != null) {
                    keyboardFrame.setVisible(false);
                }
            }
            // Shows the keyboard again in its new place.
            displayKeyboard(true);
        }
    }

    /**
     * Test if the keyboard panel, if displayed, is inside the parent container.
     *
     * @return boolean true if the keyboard is bound.
     */
    protected boolean isKeyboardBound() {
        return keyboardBound;
    }

    /**
     * Displays/Hides the keyboard panel.
     *
     * @param b boolean true if we want to display the keyboard.
     */
    protected void setKeyboardVisible(boolean b) {
        // Only a change of value shows or hides the keyboard.
        if (keyboardVisible != b) {
            keyboardVisible = b;
            displayKeyboard(b);
        }
    }

    /**
     * Test if the keyboard panel is visible or not.
     *
     * @return boolean true if the keyboard is visible.
     */
    protected boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /**
     * Sets the keyboard orientation.
     *
     * @param sens int the keyboard orientation.
     */
    protected void setKeyboardOrientation(int sens) {
        // Only stores the value; nothing in this class changes the key layout from it.
        keyboardOrient = sens;
    }

    /**
     * Gets the keyboard orientation.
     *
     * @return int the keyboard orientation.
     */
    protected int getKeyboardOrientation() {
        return keyboardOrient;
    }

    /**
     * Return terminal display component.
     *
     * @return jwt.TerminalDisplay
     */
    public TerminalDisplay getTerminalDisplay() {
        return termDisplay;
    }

    /**
     * Return presentation model.
     *
     * @return zenvizo.ui.PrefsModel
     */
    public PrefsModel getPrefsModel() {
        // Copies the volatile keyboard map into presPrefs's stored hash-map value on every call,
        // so a store after this includes it.
        HashMap map = (HashMap) presPrefs.getVolatileProperty("userKeyboardMap");
        presPrefs.setHashMapValue("userKeyboardMap", map);
        return presPrefs;
    }

    /**
     * Sets the Presentation and Connection Preference Model.
     *
     * @param model zenvizo.ui.PrefsModel
     */
    public void setPrefsModel(final PrefsModel model) {
        // A null model is ignored; otherwise the same model feeds both presPrefs and connPrefs,
        // and every copied value can fire the listeners that apply it at once.
        if (model != null) {
            initPresentationModel(model);
            initConnectionModel(model);
            if (model.getPropertiesFile() != null) {
                getPrefsModel().setPropertiesFile(model.getPropertiesFile());
            }
        }
    }

    /**
     * Adjusts the frame size to the required size.
     */
    protected void resize() {
        // Sizes the nearest parent component, if there is one.
        Component frame = UIFactory.GetParentComponent(this);

        if (frame != null) {
            resize(frame);
        }
    }

    /**
     * Adjusts the frame size to the required size.
     * @param frame the Component whose size will be drive.
     */
    protected void resize(Component frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Width is main's preferred width plus 10; height is 30 plus the preferred heights of
        // menu, main and status. Main at 800 by 600 with a 25 high menu and a 20 high status gives
        // 810 by 675. A size larger than the screen is not applied, but the frame is still
        // validated and repainted.
        int w = main.getPreferredSize().width + 10,
                h = 30;
        try {
            h += menu.getPreferredSize().height;
        } catch (NullPointerException ex) {
        }

        try {
            h += main.getPreferredSize().height;
        } catch (NullPointerException ex) {
        }
        try {
            h += status.getPreferredSize().height;
        } catch (NullPointerException ex) {
        }

        if (w <= screenSize.width && h <= screenSize.height) {
            frame.setSize(w, h);
        }
        frame.validate();
        frame.repaint();
    }

    /**
     *  Implements the <em>PrintListener</em> interface.
     */
    @Override
    public void doPrint(PrintEvent e) {
        // Output may be one string or a list of strings, each sent to the display's print; other
        // types and any failure are ignored.
        try {
            Object o = e.getOutput();
            if (o instanceof String) {
                getTerminalDisplay().print((String) o);
            } else if (o instanceof ArrayList) {
                ArrayList lst = (ArrayList) o;
                for (int i = 0; i < lst.size(); i++) {
                    getTerminalDisplay().print((String) lst.get(i));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     *  Implements the <em>ExtraURLListener</em> interface.
     */
    @Override
    public void processExtraURL(ExtraURLEvent e) {
        try {
            // If the HTML pane is already shown only the page changes; otherwise a new split pane
            // is built from the URL and shown.
            if (displayComp == splitComp) {
                htmlComp.getHTMLPane().setPage(new URL((String) e.getURL()));
            } else {
                splitComp = createSplitComponent((String) e.getURL());
                addHTMLPane();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Implements JBToolAppli interface.
     */
    public String getHelpsetName() {
        // No help set is named.
        return null;
    }

    /**
     * Gets the last message dialog box (show the warnings if there is new
     * messages).
     */
    void getCurrentScreenWarnings() {
        // Pulls warnings held by the connection utility into warningList and enables the warning
        // action only while the list has entries.
        TerminalConnectionUtility tcon = termDisplay.getTerminalConnectionUtility();
        if (tcon != null) {
            ArrayList warnList = tcon.getWarnings();
            if (warnList != null && warnList.size() > 0) {
                addWarning(warnList);
            }
        }
        Action a = getAction(warningAction);
        a.setEnabled(getWarnings() != null && getWarnings().size() > 0);
    }

    /**
     * Implements <em>ScreenListener<em> interface.
     */
    @Override
    public void screenReceived(ScreenEvent e) {
        try {
            // Records that are not TerminalIndexedRecord throw ClassCastException and are ignored
            // by the catch.
            TerminalIndexedRecord record = (TerminalIndexedRecord) e.getObject();
            TerminalMetaData tmd = (TerminalMetaData) record.getMetaData();
            Action a = getAction(vtinputAction);
            // vt input is enabled for every metadata mode except 1.
            if (tmd.getMode() != 1) {
                a.setEnabled(true);
            } else {
                a.setEnabled(false);
            }
            // New warnings are added and the warning action is enabled while any exist.
            ArrayList warnList = e.getWarning();
            if (warnList != null && warnList.size() > 0) {
                addWarning(warnList);
                a = getAction(warningAction);
                a.setEnabled(getWarnings() != null && getWarnings().size() > 0);
            }
        } catch (Exception ex) {
            // Non terminal screen record
        }
    }

    /**
     * Implements <em>ScreenListener<em> interface.
     */
    @Override
    public void screenSending(ScreenEvent e) {
    }

    /**
     * Implements <em>ScreenListener<em> interface.
     */
    @Override
    public void screenSent(ScreenEvent e) {
    }

    /**
     * Implements <em>ScreenListener<em> interface.
     */
    @Override
    public void screenException(ScreenEvent e) {
        // Shows the resource messages eisError and commError, with the exception's message
        // appended to the second when an exception is present.
        Throwable th = e.getThrowable();
        String[] messages = new String[2];
        messages[0] = getResourceString("eisError");
        messages[1] = getResourceString("commError");
        if (th != null) {
            messages[1] += " : " + th.getMessage();
        }
        UIFactory.AlertBox(this, getResourceString("error"), messages);
    }

    /**
     * Gets the shared File Chooser.
     */
    public JBFileChooser getSharedFileChooser() {
        // Made once and registered for look-and-feel updates.
        if (fileChooser == null) {
            fileChooser = UIFactory.getJBFileChooser();
            addLnFListener(fileChooser);
        }
        return fileChooser;
    }

    protected boolean saveScreen() {
        // Only a connected session can be saved; the text written is the display's formatted
        // screen buffer.
        if (!isConnected()) {
            return false;
        }
        JBFileChooser fc = getSharedFileChooser();
        // Filters are reset each time because the same chooser also serves the XML and serialized
        // record dialogs.
        fc.setAcceptAllFileFilterUsed(true);
        fc.resetChoosableFileFilters();
        fc.addChoosableFileFilter(new SimpleFilter("txt", "Text Documents"));
        Component comp = UIFactory.GetParentComponent(this);
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        if (fc.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            String screenText = termDisplay.getGridLayer().getFormatedScreenBuffer();
            try {
                FileUtility.WriteFile(file, screenText);
            } catch (FileExistsException e) {
                return false;
            } catch (IOException io) {
                UIFactory.AlertBox(comp, getResourceString("error"), getResourceString("writingError") + io.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Implements <em>PropertyChangeListener</em> interface.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Dispatches by property name for events from both models, the display, the HTML component
        // and the printers; a ClassCastException from an unexpected value type ends the handling
        // silently.
        String propName = e.getPropertyName();
        TerminalDisplay disp = getTerminalDisplay();
        try {
            // Geometry changes resize the window, except while the display's font size is below 5.
            if (propName.equals("FONT")
                    || propName.equals("LINES")
                    || propName.equals("COLS")
                    || propName.equals("X0")
                    || propName.equals("Y0")) {
                if (disp.getFontSize() >= 5) {
                    resize();
                }
            } else if (propName.equals("connState")) {
                // connState from the display passes onError true, so a lost connection can show
                // the communication alert.
                setupConnectionState(((Boolean) e.getNewValue()).booleanValue(), true);
            } else if (propName.equals("lnf")) {
                setLnF((String) e.getNewValue());
            } else if (propName.equals("jbfont")) {
                // A new font name keeps the current style and size: with style 'bold' and size
                // '14', choosing 'Serif' gives Serif bold 14.
                String style = null;
                try {
                    style = presPrefs.getProperty("jbfontstyle");
                } catch (Exception ex) {
                }
                if (style == null) {
                    style = "plain";
                }
                int st = style.equals("plain") ? Font.PLAIN : Font.BOLD,
                        sz = 12;
                try {
                    sz = Integer.parseInt(presPrefs.getProperty("jbfontsize"));
                } catch (Exception ex) {
                    sz = 12;
                }
                disp.setFont(new Font((String) e.getNewValue(), st, sz));
            } else if (propName.equals("jbfontsize")) {
                // The size arrives as a string and is parsed before being applied.
                disp.setFontSize(Integer.parseInt((String) e.getNewValue()));
            } else if (propName.equals("jbfontstyle")) {
                if (((String) e.getNewValue()).equals("plain")) {
                    disp.setFontStyle(Font.PLAIN);
                } else {
                    disp.setFontStyle(Font.BOLD);
                }
            } else if (propName.equals("characterSet")) {
                disp.setCharSet((String) e.getNewValue());
            } else if (propName.equals("connectionURL")) {
                // Connection parameters go to the display and flag the connection factory for
                // rebuilding on the next connect.
                disp.setConnectionUrl((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("licenseServer")) {
                disp.setLicenseServer((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("userName")) {
                disp.setUser((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("service")) {
                disp.setService((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("password")) {
                disp.setPassword((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("showbar")) {
                // Boolean preferences arrive as strings and are compared case-insensitively with
                // 'true'.
                toggleToolBar("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("showkbd")) {
                setKeyboardVisible("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("bindkbd")) {
                setKeyboardBound("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("kbdorient")) {
                try {
                    setKeyboardOrientation(Integer.parseInt((String) e.getNewValue()));
                } catch (NumberFormatException ex) {
                }
            } else if (propName.equals("emul")) {
                // A new emulation swaps in that family's key panel, building it if needed.
                setKeyboardComponent(createKeyboardComponent((String) e.getNewValue()));
            } else if (propName.equals("deviceName")) {
                disp.setDeviceName((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("repository")) {
                disp.setRepository((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("keyMap")) {
                disp.setFKeyMap((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("screenType")) {
                disp.setScreenType((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("userKeyboardMap")) {
                // Only a map coming from a preference model is applied; the same name from any
                // other source is ignored.
                if (e.getSource() instanceof PrefsModel) {
                    disp.setUserKeyboardMap((HashMap) e.getNewValue());
                }
            } else if (propName.equals("fgcolor")) {
                try {
                    String sColor = ((String) e.getNewValue());
                    if (sColor.startsWith("#")) {
                        sColor = sColor.substring(1);
                    }
                    disp.setForeground(new Color(Integer.parseInt(sColor, 16)));
                } catch (Exception ex) {
                }
            } else if (propName.equals("bgcolor")) {
                try {
                    String sColor = ((String) e.getNewValue());
                    if (sColor.startsWith("#")) {
                        sColor = sColor.substring(1);
                    }
                    disp.setBackground(new Color(Integer.parseInt(sColor, 16)));
                } catch (Exception ex) {
                }
            } else if (propName.equals(HTMLComponent.BIND)) {
                bindHTMLComponent(((Boolean) e.getNewValue()).booleanValue());
            } else if (propName.equals("running")) {
                // For running events only the automatically started printer is checked: stopping
                // with a stored exception shows a warning box, while the menu-started printer's
                // running events pass without effect.
                Printer3270 prn = (Printer3270) e.getSource();
                if (prn == prn3270assoc && !((Boolean) e.getNewValue()).booleanValue()) {
                    Exception ex = prn.getException();
                    if (ex != null) {
                        UIFactory.WarningBox(this, getResourceString("termPanelWarn1"), getResourceString("termPanelWarn2") + "\n" + ex.getMessage());
                    }
                }
            } else if (propName.equals("pgform")) {
                disp.setPageFormat((PageFormat) e.getNewValue());
            } else if (propName.equals("prnjob")) {
                disp.setPrinterJob((PrinterJob) e.getNewValue());
            } else if (propName.equals("prnfont")) {
                // Each of the three printer font properties rebuilds the whole printer font,
                // taking the changed part from the event and the other two from presPrefs.
                String style = null;
                String fname;
                try {
                    fname = (String) e.getNewValue();
                } catch (Exception ex) {
                    fname = "Monospaced";
                }
                try {
                    style = presPrefs.getProperty("prnfontstyle");
                } catch (Exception ex) {
                }
                if (style == null) {
                    style = "plain";
                }
                int st = style.equals("plain") ? Font.PLAIN : Font.BOLD,
                        sz = 12;
                try {
                    sz = Integer.parseInt(presPrefs.getProperty("prnfontsize"));
                } catch (Exception ex) {
                    sz = 12;
                }
                disp.setPrinterFont(new Font(fname, st, sz));
            } else if (propName.equals("prnfontsize")) {
                String style = null;
                String fname;
                try {
                    fname = presPrefs.getProperty("prnfont");
                } catch (Exception ex) {
                    fname = "Monospaced";
                }
                try {
                    style = presPrefs.getProperty("prnfontstyle");
                } catch (Exception ex) {
                }
                if (style == null) {
                    style = "plain";
                }
                int st = style.equals("plain") ? Font.PLAIN : Font.BOLD,
                        sz = 12;
                try {
                    sz = Integer.parseInt((String) e.getNewValue());
                } catch (Exception ex) {
                    sz = 12;
                }
                disp.setPrinterFont(new Font(fname, st, sz));
            } else if (propName.equals("prnfontstyle")) {
                String fname;
                try {
                    fname = presPrefs.getProperty("prnfont");
                } catch (Exception ex) {
                    fname = "Monospaced";
                }
                String style;
                try {
                    style = (String) e.getNewValue();
                } catch (Exception ex) {
                    style = "plain";
                }
                int st = style.equals("plain") ? Font.PLAIN : Font.BOLD,
                        sz = 12;
                try {
                    sz = Integer.parseInt(presPrefs.getProperty("prnfontsize"));
                } catch (Exception ex) {
                    sz = 12;
                }
                disp.setPrinterFont(new Font(fname, st, sz));
            } else if (propName.equals("askprn")) {
                // Flags with no connection impact only update the display; videoMode,
                // acsProcessing and debug also flag the connection factory for rebuilding.
                disp.setAskPrinter("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("debugFlag")) {
                disp.setDebugFlag("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("autoRefresh")) {
                disp.setAutoRefresh("true".equalsIgnoreCase((String) e.getNewValue()));
            } else if (propName.equals("videoMode")) {
                disp.setVideoMode("true".equalsIgnoreCase((String) e.getNewValue()));
                setCreateNewMCF(true);
            } else if (propName.equals("acsProcessing")) {
                disp.setAcsProcessing((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("debug")) {
                disp.setDebug((String) e.getNewValue());
                setCreateNewMCF(true);
            } else if (propName.equals("timeOut")) {
                // An unparsable timeout is ignored and the previous one kept.
                try {
                    disp.setTimeOut(Integer.parseInt((String) e.getNewValue()));
                } catch (Exception ex) {
                }
            }
        } catch (ClassCastException ex) {
        }
    }

    /**
     * Gets resource string from the named key.
     *
     * @param nm key name
     * @return the string for the given key
     */
    public String getResourceString(String nm) {
        // All resource strings and icons come from the shared JWTResLoader.
        return UIConstant.JWTResLoader.getResourceString(nm);
    }

    /**
     * Gets new Image from the named resource.
     *
     * @param key the image file key.
     */
    public ImageIcon getImageIcon(String key) {
        return UIConstant.JWTResLoader.getImageIcon(key);
    }

    protected boolean saveRecord(Object toSave) {
        // Offers XML and serialized formats; the chosen filter or, with all files, the file name
        // decides which is written.
        JBFileChooser fc = getSharedFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.resetChoosableFileFilters();
        fc.addChoosableFileFilter(new SimpleFilter("xml", "XML Documents"));
        fc.addChoosableFileFilter(new SimpleFilter("ser", "Serialized objects"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        Component comp = UIFactory.GetParentComponent(this);
        if (fc.showSaveDialog(comp) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            File f;
            // The extension comes from the selected filter: ".ser" writes the serialized form, any
            // other extension writes XML. With "All files" the name decides, as when loading.
            String ext = fc.getFileFilter() instanceof SimpleFilter ? ((SimpleFilter) fc.getFileFilter()).getExtension()
                    : file.getName().toUpperCase().endsWith(".SER") ? ".ser" : null;
            try {
                f = null;
                if (".ser".equals(ext)) {
                    f = FileUtility.WriteSerialized(file, ext, toSave, true);
                } else {
                    f = FileUtility.WriteToXml(file, ext, toSave, true);
                }
            } catch (FileExistsException e) {
                return false;
            } catch (IOException io) {
                UIFactory.AlertBox(comp, getResourceString("error"), getResourceString("writingError") + io.getMessage());
                return false;
            }
            // Success means the writer returned a file.
            return (f != null);
        }
        return false;
    }

    protected Object loadRecord() {
        JBFileChooser fc = getSharedFileChooser();
        fc.setAcceptAllFileFilterUsed(true);
        fc.resetChoosableFileFilters();
        fc.addChoosableFileFilter(new SimpleFilter("xml", "XML Documents"));
        fc.addChoosableFileFilter(new SimpleFilter("ser", "Serialized objects"));
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        Component comp = UIFactory.GetParentComponent(this);
        if (fc.showOpenDialog(comp) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            Object obj;
            try {
                // A case-insensitive '.SER' suffix selects the serialized reader; every other file
                // is read as XML.
                if (file.getName().toUpperCase().endsWith(".SER")) {
                    obj = FileUtility.ReadSerialized(file);
                } else {
                    obj = FileUtility.ReadFromXml(file);
                }
                // A TerminalIndexedRecord is returned as is; a ScreenQualifier yields its
                // snapshot, else its reply record, else its grid record; anything else gives null.
                if (obj instanceof TerminalIndexedRecord) {
                    return obj;
                } else if (obj instanceof ScreenQualifier) {
                    if (((ScreenQualifier) obj).getSnapShot() != null) {
                        return ((ScreenQualifier) obj).getSnapShot();
                    } else if (((ScreenQualifier) obj).getReplyRecord() != null) {
                        return ((ScreenQualifier) obj).getReplyRecord();
                    } else if (((ScreenQualifier) obj).getGridRecord() != null) {
                        return ((ScreenQualifier) obj).getGridRecord();
                    }
                }
            } catch (IOException io) {
                // Read errors show an alert and fall through to return null.
                UIFactory.AlertBox(comp, getResourceString("error"), getResourceString("readingError") + io.getMessage());
            }
            return null;
        }
        return null;
    }

    /**
     * Creates the splash screen.
     */
    public JBSplashScreen getSplashScreen() {
        AboutPanel about = new AboutPanel(UIConstant.JWTResLoader, "jwt");
        return new JBSplashScreen(about, UIFactory.GetJFrame(this), 18000, false);
    }

    public void showAbout() {
        AboutPanel about = new AboutPanel(UIConstant.JWTResLoader, "jwt");
        // Builds a splash exactly as getSplashScreen does, without keeping a reference to it.
        JBSplashScreen splash = new JBSplashScreen(about, UIFactory.GetJFrame(this), 18000, false);
    }

    protected void showHelp() {
        // Shows a fixed one-line help dialog with a single OK button.
        Object[] message = new Object[2];
        message[0] = new String("Help JWT");
        message[1] = Box.createVerticalStrut(40);

        String[] buttons = {"OK"};
        JOptionPane.showOptionDialog(this, message, "Help...",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null, buttons, buttons[0]);
    }

    public void showVtInputDialog() {
        // Opens the display's special input dialog only while connected.
        if (isConnected()) {
            termDisplay.showSpecialInputDialog();
        }
    }

    public void showWarnings() {
        try {
            // Clears the warning text from the status bar before the list dialog opens.
            status.setStatus("");
        } catch (NullPointerException ex) {
        }

        WarningListDialog dlog = new WarningListDialog(UIFactory.GetJFrame(this), new WarningListPanel(this), "Warnings");
        dlog.setVisible(true);
    }

    /**
     * Prints a hardcopy of the screen.
     */
    public void doPrint() {
        try {
            // Printer errors are ignored.
            termDisplay.hardcopy();
        } catch (PrinterException ex) {
        }
    }

    /**
     * Display preference dialog.
     */
    public void showPrefs(String command) {
        GeneralPreferences tprefs = null;
        // Each listed command opens the preference dialog with its own pane selector; any other
        // command opens the general selector, which differs with debug mode.
        if (command.equals("fontprefs")) {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), 8);
        } else if (command.equals("prsetup")) {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), 1);
        } else if (command.equals("trprefs")) {
            tprefs = new DebugPreferences(connPrefs, UIFactory.GetJFrame(this));
        } else if (command.equals("userprefs")) {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), 512);
        } else if (command.equals("connectprefs")) {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), 16);
        } else if (!_debug_) {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), TerminalPreferences.ALL - 256);
        } else {
            tprefs = new TerminalPreferences(getPrefsModel(), connPrefs, UIFactory.GetJFrame(this), TerminalPreferences.ALL);
        }
        // The dialog is registered for look-and-feel updates only for the duration of the
        // setVisible call.
        addLnFListener(tprefs);
        tprefs.setVisible(true);
        removeLnFListener(tprefs);
        tprefs = null;
    }

    protected void enableAction(boolean b) {
        Action a;
        // b is the connected state; each action has its own try, so one missing action does not
        // stop the others.
        try {
            a = getAction(connectAction);
            a.setEnabled(!b);
        } catch (NullPointerException ex) {
        }
        try {
            a = getAction(traceAction);
            a.setEnabled(!b);
        } catch (NullPointerException ex) {
        }
        try {
            a = getAction(disconnectAction);
            a.setEnabled(b);
        } catch (NullPointerException ex) {
        }
        try {
            a = getAction(savescreenAction);
            a.setEnabled(b);
        } catch (NullPointerException ex) {
        }

        try {
            a = getAction(warningAction);
            a.setEnabled(getWarnings() != null && getWarnings().size() > 0);
        } catch (NullPointerException ex) {
        }
        // vt input needs a connection and conntype telnet; with no conntype it stays disabled.
        try {
            a = getAction(vtinputAction);
            boolean isTelnet = false;
            try {
                isTelnet = connPrefs.getProperty("conntype").equals("telnet");
            } catch (NullPointerException ex) {
            }
            a.setEnabled(b && isTelnet);
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Removes all working resources and disconnects JBWebTerminal, asking if
     * there is an open connection.
     *
     * @return boolean true if the process succeeded and false if it failed.
     */
    public boolean close() {
        // Only a live connection needs confirmation; cancelling keeps everything open and returns
        // false.
        if (isConnected()) {
            if (!confirmClosing(this, getResourceString("labelWarnClosing") + " " + connPrefs.getProperty("serverName"))) {
                return false;
            }
        }

        // Disconnects, then disposes the enclosing frame if there is one.
        disconnection();
        dispose();
        return true;
    }

    /**
     * Disposes all working resources.
     */
    public void dispose() {
        Frame frame;
        try {
            // A NullPointerException when no frame is found is swallowed.
            frame = UIFactory.GetFrame(this);
            frame.dispose();
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Closes the panel, stores the preferences and exits.
     */
    public void exit() {
        // Stores preferences and ends the process only when close succeeds; otherwise the terminal
        // view is shown again.
        if (close()) {
            if (getPrefsModel() != null) {
                getPrefsModel().store();
            }
            System.exit(0);
        }
        setDisplayVisible(true);
    }

    /**
     *  Asks confirmation if there is an open connection to close.
     *
     * @return true if the process succeeded and false if it failed.
     */
    public boolean confirmClosing() {
        return confirmClosing(this, getResourceString("labelWarnClosing") + " " + connPrefs.getProperty("serverName"));
    }

    /**
     *  Asks confirmation if there is an open connection to close.
     *
     * @param comp Component : the dialog parent component.
     * @param mess String : the confirmation message.
     */
    protected boolean confirmClosing(Component comp, String mess) {
        // Buttons are confirm then cancel, with cancel as default; showOptionDialog returns the
        // chosen index, so only the first button gives 0, equal to YES_OPTION, while cancel gives
        // 1 and closing the window -1, both false.
        Object[] message = new Object[2];
        message[0] = UIFactory.CreateLabel(mess);
        message[1] = UIFactory.CreateLabel(getResourceString("labelConfirm1"));

        String[] buttons = {getResourceString("labelConfirm2"), getResourceString("labelCancel")};
        int ret = JOptionPane.showOptionDialog(comp, message, getResourceString("warning"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, buttons, buttons[1]);
        if (ret == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    protected void setCreateNewMCF(boolean b) {
        createNewMCF = b;
    }

    boolean getCreateNewMCF() {
        return createNewMCF;
    }

    /**
     * Creates a connection to the host.
     *
     * @param cl the class loader to use
     * @exception javax.resource.ResourceException
     * @return true if the process succeeded and false if it failed.
     */
    protected boolean performConnection(ClassLoader cl) throws ResourceException {
        // With changed settings the two-argument display connection is used with a null first
        // argument, otherwise the one-argument form; failures propagate as ResourceException.
        if (getCreateNewMCF()) {
            return termDisplay.connection(null, cl);
        }
        return termDisplay.connection(cl);
    }

    /**
     * Creates a connection to a host.
     */
    public void connection() {
        // Connects with a null class loader.
        connection(null);
    }

    /**
     * Creates a connection to a host using the given java context class loader.
     *
     * @param cl the class loader to use
     */
    public void connection(ClassLoader cl) {

        // Does nothing when already connected or without a display.
        if (isConnected()) {
            return;
        }

        if (termDisplay == null) {
            return;
        }

        try {

            // Shows the terminal view and a connecting status first.
            setDisplayVisible(true);
            try {
                status.setStatus(getStatusString("statusConnecting"));
            } catch (NullPointerException e) {
            }

            boolean canConnect = true;
            // acp, http and https need a user name: with none the user preferences dialog opens
            // once, and if the name is still empty no connection is tried.
            String proto = connPrefs.getProperty("conntype");
            if (proto.equals("acp") || proto.equals("http") || proto.equals("https")) {
                String usr = termDisplay.getUser();
                if (usr == null || usr.equals("")) {
                    showPrefs("userprefs");
                    usr = termDisplay.getUser();
                    if (usr == null || usr.equals("")) {
                        canConnect = false;
                    }
                }
            }
            // Success passes onError false, which also lets setupConnectionState start the
            // associated 3270 printer, and clears the rebuild flag.
            if (canConnect && performConnection(cl)) {
                setupConnectionState(true, false);
                setCreateNewMCF(false);
            } else {
                try {
                    status.setStatus(getStatusString("statusNotconnected"));
                } catch (NullPointerException e) {
                }
            }
        } catch (ResourceException e) {
            // A ResourceException leaves the panel disconnected with actions reset, a status
            // message and an alert; message 'refused' with cause 'timeout' gives 'refused', a
            // newline, the statusLinkException text, ' : timeout'.
            if (_debug_) {
                e.printStackTrace();
            }
            setConnected(false);
            enableAction(false);
            Throwable ex = e.getCause();
            String mess = e.getMessage();
            if (mess == null || mess.equals("")) {
                mess = e.toString();
            }
            String causeMess = null;
            if (ex != null) {
                causeMess = ex.getMessage();
            }
            String msg;
            if (causeMess == null || causeMess.equals("")) {
                msg = mess;
            } else {
                msg = mess + "\n" + getResourceString("statusLinkException") + " : " + causeMess;
            }
            try {
                status.setStatus(getStatusString("statusConnException") + " : " + mess);
            } catch (NullPointerException ex1) {
            }

            UIFactory.AlertBox(this, getResourceString("statusConnException"), msg);

        } catch (Exception e) {
            if (_debug_) {
                e.printStackTrace();
            }
            // Any other failure also drops the display's connection utility before resetting the
            // state.
            getTerminalDisplay().setTerminalConnectionUtility(null);
            setConnected(false);
            enableAction(false);
            String mess = e.getMessage();
            if (mess == null || mess.equals("")) {
                mess = e.toString();
            }
            try {
                status.setStatus(getStatusString("statusConnException") + " : " + mess);
            } catch (NullPointerException ex) {
            }

            UIFactory.AlertBox(this, getResourceString("statusConnException"), mess);
        }
        // Revalidates after success and failure alike.
        validate();
        repaint();
    }

    /**
     *  Closes connection to the host.
     */
    public void disconnection() {
        // Does nothing when not connected or without a display.
        if (!isConnected()) {
            return;
        }
        if (termDisplay == null) {
            return;
        }

        // The splash replaces the terminal, errors from the display's disconnection are ignored,
        // and the state is reset with onError false so no alert appears.
        setDisplayVisible(false);

        try {
            termDisplay.disconnection();
        } catch (Exception e) {
        }

        setupConnectionState(false, false);
    }

    String getStatusString(String key) {
        String str = getResourceString(key);
        // Connected and connecting texts get conntype and address appended, e.g. '<text> - tn3270
        // - host:2300'; without a port only the host is shown, and an unparsable URL adds no
        // address.
        if (key.equals("statusConnected") || key.equals("statusConnecting")) {
            StringBuffer buff = new StringBuffer(str).append(" - ").append(connPrefs.getProperty("conntype"));
            String address = "";
            try {
                URLParser parser = new URLParser(termDisplay.getConnectionUrl());
                int prt = parser.getPort();
                if (prt == -1) {
                    address = parser.getHost();
                } else {
                    address = parser.getHost() + ":" + Integer.toString(prt);
                }
            } catch (MalformedURLException ex) {
            }
            if (!address.equals("")) {
                buff.append(" - ").append(address);
            }
            return buff.toString();
        } else {
            return str;
        }
    }

    protected void setupConnectionState(boolean b) {
        // Defaults to onError true, as for display events.
        setupConnectionState(b, true);
    }

    protected void setupConnectionState(boolean b, boolean onError) {
        // Connected: mark connected, enable the connected actions, update status and lock icon,
        // and maybe start the associated printer. Disconnected: remove the HTML pane, stop that
        // printer, reset the status, maybe alert, then mark disconnected.
        if (b) {
            setConnected(true);
            enableAction(true);
            try {
                status.setConnected(true);
                status.setStatus(getStatusString("statusConnected"));

                // The lock icon separates https from every other conntype.
                if (connPrefs.getProperty("conntype").equals("https")) {
                    status.setLockIconComponent(lockedIcon);
                } else {
                    status.setLockIconComponent(unlockedIcon);
                }
            } catch (NullPointerException e) {
            }
            try {
                // For tn3270 with startprn true, a printer is started on device "@" plus the
                // display's device name, at the terminal's own host and port. Only connection()
                // starts it (onError false): the connState event comes before the device name.
                if (!onError && connPrefs.getProperty("conntype").equals("tn3270") && new Boolean(connPrefs.getProperty("startprn")).booleanValue()) {
                    try {
                        String address = "";
                        URLParser parser = new URLParser(termDisplay.getConnectionUrl());
                        int prt = parser.getPort();
                        if (prt == -1) {
                            address = parser.getHost();
                        } else {
                            address = parser.getHost() + ":" + Integer.toString(prt);
                        }
                        prn3270assoc = new Printer3270(address, "@" + termDisplay.getDeviceName(), termDisplay.getCharSet());
                        prn3270assoc.setPrinterFont(new Font("Monospaced", Font.PLAIN, 12));
                        prn3270assoc.addPropertyChangeListener("running", this);
                        try {
                            prn3270assoc.startPrinter();
                        } catch (Exception ex) {
                            UIFactory.WarningBox(this, getResourceString("termPanelWarn3"), getResourceString("termPanelWarn4") + ex.getMessage());
                        }
                    } catch (MalformedURLException ex) {
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            // The HTML pane is removed and the associated printer stopped before the status and
            // flags are reset.
            removeHTMLPane();
            if (prn3270assoc != null) {
                prn3270assoc.stopPrinter();
                prn3270assoc = null;
            }
            try {
                status.setConnected(false);
                status.setStatus(getStatusString("statusDisconnected"));
                status.setLockIconComponent(null);
            } catch (NullPointerException e) {
            }
            if (onError) {
                // The alert appears only when the display holds a CommException; a new thread
                // hands it to the event thread with invokeLater, so it is queued rather than shown
                // inside this call.
                final CommException cex = termDisplay.getCommException();
                if (cex != null) {
                    Thread runner
                            = new Thread() {
                                @Override
                                public void run() {
                                    Runnable runnable
                                            = new Runnable() {
                                                @Override
                                                public void run() {
                                                    UIFactory.AlertBox(TerminalPanel.this, getResourceString("statusConnException"), getResourceString("statusConnExceptionMsg"));
                                                }
                                            };
                                    SwingUtilities.invokeLater(runnable);

                                }

                            };
                    runner.start();

                }
            }
            // Flags and actions are reset last, after the status bar.
            setConnected(false);
            enableAction(false);
        }

    }

    protected Printer3270Panel createPrinter3270Panel() {
        try {
            // Builds the user-driven printer: address from prn3270addr or else the display's host
            // and port, logical unit from prn3270lu or empty, character set from prn3270char or
            // else the display's; a malformed display URL yields null.
            URLParser parser = new URLParser(termDisplay.getConnectionUrl());
            String address;
            if ((address = connPrefs.getProperty("prn3270addr")) == null) {
                int prt = parser.getPort();
                if (prt == -1) {
                    address = parser.getHost();
                } else {
                    address = parser.getHost() + ":" + Integer.toString(prt);
                }
            }

            String lu;
            if ((lu = connPrefs.getProperty("prn3270lu")) == null) {
                lu = "";
            }

            String charset;
            if ((charset = connPrefs.getProperty("prn3270char")) == null) {
                charset = termDisplay.getCharSet();
            }
            prn3270 = new Printer3270(address, lu, charset);
            prn3270.setPrinterFont(new Font("Monospaced", Font.PLAIN, 12));
            Printer3270Panel printerPane = new Printer3270Panel(prn3270, false, false, connPrefs);
            prn3270.setDebug(termDisplay.getDebugFlag());
            // The panel receives this printer's property changes too; propertyChange does nothing
            // with its running events because it is not prn3270assoc.
            prn3270.addPropertyChangeListener(this);

            // The printer menu's start item is relabelled to stop and back as this printer's
            // running state changes.
            final JMenuItem mi = ((TerminalMenuBar) menubar).getMenuItemByCommand(((TerminalMenuBar) menubar).getPrn3270Menu(), "start");
            try {
                prn3270.addPropertyChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getPropertyName().equals("running")) {
                            try {
                                if (((Boolean) e.getNewValue()).booleanValue()) {
                                    mi.setActionCommand("stop");
                                    mi.setText(getResourceString("prn3270stopName"));
                                } else {
                                    mi.setActionCommand("start");
                                    mi.setText(getResourceString("prn3270startName"));
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                });
                return printerPane;
            } catch (NullPointerException ex) {
                return null;
            }
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    protected void openPrn3270Frame() {

        // The frame is built once; later calls only show it again.
        if (prn3270frame == null) {
            prn3270frame = new JFrame();
            ((JFrame) prn3270frame).getContentPane().add(createPrinter3270Panel());
            ((JFrame) prn3270frame).setTitle("Zenvizo 3270 Printer");
            addLnFListener(prn3270frame);
            ((JFrame) prn3270frame).setLocation(15, 15);
            ((JFrame) prn3270frame).pack();

        }
        if (prn3270frame != null) {
            prn3270frame.setVisible(true);
        }
    }

    /**
     * Startup a 3270 Printer
     */
    protected void startPrn3270() throws ResourceException {
        // Only for the 3270 emulation; the first call opens the parameter frame, which creates
        // prn3270, instead of starting anything, and later calls start it and report invalid
        // parameters in an alert.
        if (!connPrefs.getProperty("emul").equals("3270")) {
            return;
        }

        if (prn3270 == null) {
            openPrn3270Frame();
        } else {
            try {
                prn3270.startPrinter();
            } catch (IllegalArgumentException ex) {
                UIFactory.AlertBox(this, "Printer parameter exception", ex.getMessage());
            }
        }

    }

    /**
     * Stop 3270 Printer
     */
    protected void stopPrn3270() {
        // Without a printer the NullPointerException is swallowed.
        try {
            prn3270.stopPrinter();
        } catch (NullPointerException ex) {
        }
    }

    protected void clear() {
        // Sends the clear key to the display only while connected.
        if (!connected) {
            return;
        }
        termDisplay.processScreen("[clear]");
    }

    protected void addLnFListener(Component comp) {
        // Null and already-registered components are not added, so each component appears at most
        // once.
        if (comp != null && lnfListeners.indexOf(comp) == -1) {
            lnfListeners.add(comp);
        }
    }

    protected void removeLnFListener(Component comp) {
        if (comp != null) {
            int i = lnfListeners.indexOf(comp);
            if (i != -1) {
                lnfListeners.remove(i);
            }
        }
    }

    /**
     * The four ComponentListener callbacks do nothing.
     */
    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Status bar with four boxed areas from left to right: status text, cursor position, connected
     * icon and lock icon.
     */
    class TerminalStatusBar
            extends JBStatusBar
            implements PropertyChangeListener {

        protected JTextField commFld;
        protected JComponent lockIconComponent;
        protected JLabel connectedLabel;
        protected JTextField cursorPosFld;

        protected ImageIcon connectedIcon,
                disconnectedIcon;

        TerminalStatusBar() {
            super(true);
        }

        /**
         * @return false
         */
        @Override
        public boolean isFocusable() {
            return false;
        }

        /**
         * Builds the status bar fields and icons.
         */
        protected void initialize() {
            // Loads both connection icons first, since the connected label starts out with the
            // disconnected one.
            connectedIcon = UIConstant.JWTResLoader.getImageIcon("connectedIcon");
            disconnectedIcon = UIConstant.JWTResLoader.getImageIcon("disconnectedIcon");

            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            JPanel p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
            // statusFld and len come from JBStatusBar; createStatusFld makes the field read-only,
            // transparent and borderless.
            statusFld = createStatusFld(len);
            p.add(statusFld);
            p.add(Box.createHorizontalGlue());
            add(p);

            p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
            // Cursor position field 30 columns wide, filled by setCursorPos.
            cursorPosFld = new StatusField(this, 30);
            cursorPosFld.setBorder(new EmptyBorder(2, 2, 2, 2));
            p.add(Box.createHorizontalGlue());
            p.add(cursorPosFld);
            add(p);

            JComponent connectedIconComponent = new JPanel();
            connectedIconComponent.setLayout(new BoxLayout(connectedIconComponent, BoxLayout.X_AXIS));
            connectedIconComponent.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));
            connectedLabel = new JLabel(disconnectedIcon);
            connectedIconComponent.add(connectedLabel);
            add(connectedIconComponent);

            lockIconComponent = new JPanel();
            lockIconComponent.setLayout(new BoxLayout(lockIconComponent, BoxLayout.X_AXIS));
            lockIconComponent.setBorder(new CompoundBorder(UIConstant.loweredEtchedBorder, UIConstant.emptyBorder3));

            // Starts with the empty area, the state used when there is no lock icon.
            setLockIconComponent(null);
            add(lockIconComponent);

        }

        /**
         * Displays a lock if connection is Secured.
         */
        void setLockIconComponent(ImageIcon icn) {
            // Replaces the area's content each time; a null icon leaves a 20 by 20 empty area so
            // the bar keeps its width without a lock.
            lockIconComponent.removeAll();
            if (icn == null) {
                lockIconComponent.add(Box.createRigidArea(new Dimension(20, 20)));
            } else {
                lockIconComponent.add(new JLabel(icn));
            }
            validate();
            repaint();
        }

        void setCursorPos(int cPos) {
            // Shows the position as a plain number.
            cursorPosFld.setText("" + cPos);
        }

        /**
         * Displays the connected or disconnected icon.
         */
        void setConnected(boolean b) {
            // Switches the label between the connected and disconnected icons read in initialize.
            if (b) {
                connectedLabel.setIcon(connectedIcon);
            } else {
                connectedLabel.setIcon(disconnectedIcon);
            }
            validate();
            repaint();
        }

        /**
         * Creates a text to display the status with borders and empty space.
         *
         * @param len : field length.
         */
        protected JTextField createStatusFld(int len) {
            JTextField tf = UIFactory.CreateTextField("", len);
            tf.setEditable(false);
            tf.setOpaque(false);
            tf.setBorder(new EmptyBorder(0, 0, 0, 0));
            tf.setAlignmentX(Component.LEFT_ALIGNMENT);
            return tf;
        }

        /**
         * Updates the cursor position field.
         *
         * @param e java.beans.PropertyChangeEvent
         */
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            // Only cursorPos with an Integer value updates the field; other properties and value
            // types are ignored.
            if (propertyName.equals("cursorPos")) {
                try {
                    setCursorPos(((Integer) e.getNewValue()).intValue());
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Main toolbar built from the 'toolbar' description, keeping its keyboard icons and the user
     * preferences tool in step with the preferences.
     */
    class TerminalToolBar
            extends OldStyleToolBar
            implements PropertyChangeListener {

        TerminalToolBar(UIResourceTool tool, UIToolsBuilder builder) {
            super(tool, builder, true);
            // Tools come from menuItems, so initActions must have run before this bar is built.
            createTools(TerminalPanel.this.menuItems.get("toolbar"));
            try {
                // With no conntype the user preferences tool keeps its default state.
                enableUserPrefsTool(TerminalPanel.this.connPrefs.getProperty("conntype"));
            } catch (NullPointerException ex) {
            }
            // Initial icons show the opposite action: a shown keyboard gets the hide icon, a bound
            // one the unbind icon.
            AbstractButton kbdTool = getTool("showkbd");
            if (kbdTool != null) {
                // The initial icons are read from presPrefs, which holds the keyboard settings.
                boolean b = (new Boolean(TerminalPanel.this.presPrefs.getProperty("showkbd"))).booleanValue();
                if (b) {
                    kbdTool.setIcon(super.getImageIcon("hidekbd24Icon"));
                    kbdTool.setToolTipText(super.getResourceString("hidekbdTip"));
                } else {
                    kbdTool.setIcon(super.getImageIcon("showkbd24Icon"));
                    kbdTool.setToolTipText(super.getResourceString("showkbdTip"));
                }
            }
            kbdTool = getTool("bindkbd");
            if (kbdTool != null) {
                boolean b = (new Boolean(TerminalPanel.this.presPrefs.getProperty("bindkbd"))).booleanValue();
                if (b) {
                    kbdTool.setIcon(super.getImageIcon("unbindkbd24Icon"));
                    kbdTool.setToolTipText(super.getResourceString("unbindkbdTip"));
                } else {
                    kbdTool.setIcon(super.getImageIcon("bindkbd24Icon"));
                    kbdTool.setToolTipText(super.getResourceString("bindkbdTip"));
                }
            }
        }

        /**
         * @return false
         */
        @Override
        public boolean isFocusable() {
            return false;
        }

        void enableUserPrefsTool(String str) {
            try {
                AbstractButton tool = getTool("userprefs");
                // The user preferences tool is enabled only for acp, http and https, the protocols
                // for which connection asks for a user name.
                tool.setEnabled((str.equals("acp") || str.equals("http") || str.equals("https")));
            } catch (NullPointerException ex) {
            }
        }

        /**
         * Updates the tools from a preference change.
         *
         * @param e java.beans.PropertyChangeEvent
         */
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propName = e.getPropertyName();

            try {
                if (propName.equals("showkbd")) {
                    AbstractButton showKbdTool = getTool("showkbd");
                    if (showKbdTool != null) {
                        if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                            showKbdTool.setIcon(super.getImageIcon("hidekbd24Icon"));
                            showKbdTool.setToolTipText(super.getResourceString("hidekbdTip"));
                        } else {
                            showKbdTool.setIcon(super.getImageIcon("showkbd24Icon"));
                            showKbdTool.setToolTipText(super.getResourceString("showkbdTip"));
                        }
                    }
                } else if (propName.equals("bindkbd")) {
                    AbstractButton bindKbdTool = getTool("bindkbd");
                    // The bind tool shows unbind while bound and bind while unbound, matching the
                    // initial icons set in the constructor.
                    if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                        bindKbdTool.setIcon(super.getImageIcon("unbindkbd24Icon"));
                        bindKbdTool.setToolTipText(super.getResourceString("unbindkbdTip"));
                    } else {
                        bindKbdTool.setIcon(super.getImageIcon("bindkbd24Icon"));
                        bindKbdTool.setToolTipText(super.getResourceString("bindkbdTip"));
                    }
                } else if (propName.equals("kbdorient")) {
                    AbstractButton orientKbdTool = getTool("kbdorient");
                    if (orientKbdTool != null) {
                        // Orientation 1 gets the horizontal icon and 0 the vertical one; any other
                        // number leaves the icon unchanged.
                        int n = Integer.parseInt((String) e.getNewValue());
                        if (n == 1) {
                            orientKbdTool.setIcon(super.getImageIcon("keybHoriz24Icon"));
                        } else if (n == 0) {
                            orientKbdTool.setIcon(super.getImageIcon("keybVert24Icon"));
                        }
                    }
                } else if (propName.equals("conntype")) {
                    enableUserPrefsTool((String) e.getNewValue());
                }
            } catch (NullPointerException ex) {
            }
            // The superclass still receives every event after the keyboard and conntype handling
            // above.
            super.propertyChange(e);
        }
    }

    /**
     * Menu bar built from the menu key list, with a debug menu last in debug mode and a 3270
     * printer menu inserted before help when needed.
     */
    class TerminalMenuBar
            extends JBMenuBar {

        private JMenu prn3270Menu = null;

        /**
         * @return false
         */
        @Override
        public boolean isFocusable() {
            return false;
        }

        @Override
        public boolean isManagingFocus() {
            return false;
        }

        TerminalMenuBar(UIResourceTool tool, UIToolsBuilder builder) {
            super(tool, builder);

            // Menus in display order; debug goes last when debug mode is on, which
            // addPrinter3270Menu relies on.
            StringBuffer buff = new StringBuffer("file edit tool option admin helpm");
            if (TerminalPanel.this._debug_) {
                buff.append(" debug");
            }

            createMenus(buff.toString());
            try {
                // Adds the printer menu for the 3270 emulation; addPrinter3270Menu further
                // requires conntype tn3270.
                if (TerminalPanel.this.connPrefs.getProperty("emul").equals("3270")) {
                    addPrinter3270Menu();
                }
            } catch (NullPointerException ex) {
            }
            // Binds F10 to the action key 'none' in the focused-window input map, replacing
            // whatever the look and feel bound there.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F10"), "none");

        }

        /**
         * Creates a menu item of type normal.
         *
         * @param key String : the action key.
         * @param what int menu item type.
         * @param accelerator String : the menu item keboard accelerator.
         */
        public JMenuItem createMenuItem(String key, int what, String accelerator) {
            // Builds the item, then sets the parsed accelerator and records its text on the action
            // under 'keyBinding'; an unparsable accelerator leaves the item without one.
            JMenuItem mi = createMenuItem(key, what);
            if (mi != null && accelerator != null) {
                KeyStroke ks = UIFactory.parseKeyStroke(accelerator);
                if (ks != null) {
                    Action act = mi.getAction();
                    if (act != null) {
                        act.putValue("keyBinding", accelerator);
                    }
                    mi.setAccelerator(ks);
                }
            }
            return mi;
        }

        /**
         * Creates a menu item of type normal.
         *
         * @param key String : the action key.
         * @param what int menu item type.
         */
        public JMenuItem createMenuItem(String key, int what) {
            JMenuItem mi;
            String actionCommand = null;
            // Label order: the resource name, then '<key>MenuText' in menuItems, then the key
            // itself.
            String label = getMenuItemName(key);
            if (label == null) {
                label = TerminalPanel.this.menuItems.get(key + "MenuText");
            }
            if (label == null) {
                label = key;
            }
            // Action name and command come from actionKeys split at the first space; with no entry
            // both are the key.
            String actionkey = null;
            if (TerminalPanel.this.actionKeys != null) {
                actionkey = TerminalPanel.this.actionKeys.get(key + "Action");
            }
            String actionName;
            if (actionkey == null) {
                actionName = key;
            } else {
                int k = actionkey.indexOf(" ");
                if (k < 0) {
                    actionName = actionkey;
                } else {
                    actionName = actionkey.substring(0, k);
                    actionCommand = actionkey.substring(k + 1);
                }
            }
            if (actionCommand == null) {
                actionCommand = actionName;
            }
            ImageIcon icon = getImageIcon(key);
            // Plain items without an icon get UIConstant.blank16Icon when a resource tool exists.
            if (icon == null) {
                if (getResourceTool() != null && what == 0) {
                    icon = UIConstant.blank16Icon;
                }
            }
            Action a = null;
            // An unknown action name leaves a null and the item is built without an action.
            try {
                a = TerminalPanel.this.commands.get(actionName);
                a.putValue(Action.SMALL_ICON, icon);
            } catch (Exception ex) {
            }
            // what selects the item type: 0 plain, 1 radio button, 2 check box; any other value
            // gives null.
            if (what == 0) {
                mi = UIFactory.CreateMenuItem(label, actionCommand, a, icon);
            } else if (what == 1) {
                mi = UIFactory.CreateRadioButtonMenuItem(label, actionCommand, a, icon);
            } else if (what == 2) {
                mi = UIFactory.CreateCheckBoxMenuItem(label, actionCommand, a, icon, false);
            } else {
                mi = null;
            }
            if (mi != null) {
                // Tooltip from the '<key>Tip' resource, else '<key>MenuTooltip'; items are
                // registered by key so getMenuItem can find them.
                String tip = getResourceString(key + "Tip");
                if (tip == null) {
                    tip = TerminalPanel.this.menuItems.get(key + "MenuTooltip");
                }
                if (tip != null) {
                    mi.setToolTipText(tip);
                }
            }
            if (mi != null) {
                getItemsMap().put(key, mi);
            }
            return mi;
        }

        JMenu getPrn3270Menu() {
            return prn3270Menu;
        }

        void addPrinter3270Menu() {
            // Only for tn3270 connections; the menu is created once and reused.
            if (!TerminalPanel.this.connPrefs.getProperty("conntype").equals("tn3270")) {
                return;
            }
            if (prn3270Menu == null) {
                prn3270Menu = createMenuByKey("prn3270");
            }
            if (prn3270Menu != null) {
                // insert the printer menu before the help (and debug) menus
                JMenu dbgMenu = null;
                // With debug on, the last menu is taken as debug and the one before it as help;
                // both are removed, the printer menu appended, and they are put back in order
                // after it.
                int i = getMenuCount() - 1;
                if (TerminalPanel.this._debug_) {
                    dbgMenu = getMenu(i--);
                    remove(dbgMenu);
                }
                JMenu hMenu = getMenu(i);
                remove(hMenu);
                add(prn3270Menu);
                add(hMenu);
                if (dbgMenu != null) {
                    add(dbgMenu);
                }
                validate();
                repaint();
            }
        }

        /**
         * Updates the menu items from a preference change.
         *
         * @param e java.beans.PropertyChangeEvent
         */
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propName = e.getPropertyName();
            // A size with no matching item selects the 'other' item instead.
            if (propName.equals("jbfontsize")) {
                try {
                    JMenu fontSizeMenu = getMenu("jbfontsize");
                    boolean found = selectItem(fontSizeMenu, (String) e.getNewValue());
                    if (!found) {
                        selectItem(fontSizeMenu, super.getResourceString("otherName"));
                    }
                } catch (NullPointerException ex) {
                }
            } else if (propName.equals("jbfontstyle")) {
                try {
                    JMenu fontStyleMenu = getMenu("jbfontstyle");
                    selectItem(fontStyleMenu, super.getResourceString((String) e.getNewValue() + "Name"));
                } catch (NullPointerException ex) {
                }
            } else if (propName.equals("jbfont")) {
                try {
                    JMenu fontNameMenu = getMenu("jbfontname");
                    selectItem(fontNameMenu, (String) e.getNewValue());
                } catch (NullPointerException ex) {
                }
            } else if (propName.equals("showbar")) {
                JMenuItem showToolMenuItem = getMenuItem("showbar");
                if (showToolMenuItem != null) {
                    if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                        showToolMenuItem.setText(super.getResourceString("hidebarName"));
                        showToolMenuItem.setToolTipText(super.getResourceString("hidebarTip"));
                    } else {
                        showToolMenuItem.setText(super.getResourceString("showbarName"));
                        showToolMenuItem.setToolTipText(super.getResourceString("showbarTip"));
                    }
                }
            } else if (propName.equals("showkbd")) {
                JMenuItem showKbdMenuItem = getMenuItem("showkbd");
                if (showKbdMenuItem != null) {
                    if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                        showKbdMenuItem.setText(super.getResourceString("hidekbdName"));
                        showKbdMenuItem.setToolTipText(super.getResourceString("hidekbdTip"));
                    } else {
                        showKbdMenuItem.setText(super.getResourceString("showkbdName"));
                        showKbdMenuItem.setToolTipText(super.getResourceString("showkbdTip"));
                    }
                }
            } else if (propName.equals("emul")) {
                // Emulation 3270, like conntype tn3270 below, tries to add the printer menu; any
                // other value removes it.
                if (((String) e.getNewValue()).equals("3270")) {
                    addPrinter3270Menu();
                } else {
                    if (prn3270Menu != null) {
                        remove(prn3270Menu);
                        validate();
                        repaint();
                    }
                }
            } else if (propName.equals("conntype")) {
                if (((String) e.getNewValue()).equals("tn3270")) {
                    addPrinter3270Menu();
                } else {
                    if (prn3270Menu != null) {
                        remove(prn3270Menu);
                        validate();
                        repaint();
                    }
                }
            } else if (propName.equals("debugFlag")) {
                // Relabels the 'traceoff' item to match debugFlag.
                JMenuItem menuItem = this.getMenuItem("traceoff");
                if (menuItem != null) {
                    if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                        menuItem.setText(super.getResourceString("traceoffName"));
                    } else {
                        menuItem.setText(super.getResourceString("traceonName"));
                    }
                }

            }
        }
    }

    /**
     * Borderless image button for one terminal key.
     */
    class FunctionKeyBtn
            extends JButton
            implements ActionListener {

        FunctionKeyBtn(String text) {
            // Strips the brackets: '[pf1]' gives icon keys 'pf1Icon' and 'pf1_pIcon', while the
            // bracketed text stays the action command.
            String mnemo = text.substring(1, text.length() - 1);
            setIcon(getImageIcon(mnemo + "Icon"));
            setPressedIcon(getImageIcon(mnemo + "_p" + "Icon"));
            setBorderPainted(false);
            setFocusPainted(false);
            setContentAreaFilled(false);
            setActionCommand(text);
            setBorder(new EmptyBorder(0, 0, 0, 0));
            addActionListener(this);
            // A mouse click does not request focus for the button.
            setRequestFocusEnabled(false);
        }

        @Override
        public boolean isFocusPainted() {
            return true;
        }

        @Override
        public boolean isBorderPainted() {
            return false;
        }

        @Override
        public boolean isContentAreaFilled() {
            return false;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Sends the key command to the display, then raises the frame around the panel.
            getTerminalDisplay().processScreen(ae.getActionCommand());
            getParentFrame().toFront();
        }

    }

    /**
     * Content of the unbound keyboard dialog: a small toolbar on top and the key panel in the
     * center.
     */
    class KeyboardPanel
            extends JPanel
            implements PropertyChangeListener {

        Component keyboard = null;
        JButton bindKbdTool = null;
        JButton orientKbdTool = null;
        JButton showKbdTool = null;

        KeyboardPanel() {
            super();
            setLayout(new BorderLayout());
            // The toolbar lists the tools in 'keybtbar'; tools that fail to build are skipped.
            String tbar_desc = menuItems.get("keybtbar"),
                    toolKeys[];
            if (tbar_desc != null) {
                OldStyleToolBar bar = new OldStyleToolBar(rsTool, toolsBuilder, false);
                toolKeys = UIFactory.tokenize(tbar_desc);
                for (int i = 0; i < toolKeys.length; i++) {
                    if (toolKeys[i].equals("-")) {
                        bar.addSeparator();
                    } else {
                        Component comp;
                        try {
                            comp = bar.createToolbarButton(toolKeys[i], false);
                            bar.add(comp);
                        } catch (NullPointerException e) {
                        }
                    }
                }
                // Keeps the tools for icon updates; a tool not in the list stays null.
                showKbdTool = (JButton) bar.getTool("showkbd");
                bindKbdTool = (JButton) bar.getTool("bindkbd");
                orientKbdTool = (JButton) bar.getTool("kbdorient");
                bar.add(Box.createHorizontalGlue());

                add(bar, BorderLayout.NORTH);
            }
        }

        public void setKeyboardComponent(Component comp) {
            // Replaces the current key panel; null just empties the center.
            try {
                if (keyboard != null) {
                    remove(keyboard);
                }
                keyboard = comp;
                if (comp != null) {
                    add(comp, BorderLayout.CENTER);
                }
                validate();
            } catch (NullPointerException ex) {
            }
        }

        public Component getKeyboardComponent() {
            return keyboard;
        }

        public void removeKeyboardComponent() {
            try {
                remove(keyboard);
                validate();
            } catch (NullPointerException ex) {
            }
        }

        /**
         * Updates the keyboard tools from a preference change.
         *
         * @param e java.beans.PropertyChangeEvent
         */
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Same icon rules as the main toolbar; any failure, such as a missing tool, is
            // ignored.
            String propName = e.getPropertyName();

            try {
                if (propName.equals("showkbd")) {
                    if (showKbdTool != null) {
                        if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                            showKbdTool.setIcon(getImageIcon("hidekbd24Icon"));
                            showKbdTool.setToolTipText(getResourceString("hidekbdTip"));
                        } else {
                            showKbdTool.setIcon(getImageIcon("showkbd24Icon"));
                            showKbdTool.setToolTipText(getResourceString("showkbdTip"));
                        }
                    }
                } else if (propName.equals("bindkbd")) {
                    if ("true".equalsIgnoreCase((String) e.getNewValue())) {
                        bindKbdTool.setIcon(getImageIcon("unbindkbd24Icon"));
                        bindKbdTool.setToolTipText(getResourceString("unbindkbdTip"));
                    } else {
                        bindKbdTool.setIcon(getImageIcon("bindkbd24Icon"));
                        bindKbdTool.setToolTipText(getResourceString("bindkbdTip"));
                    }
                } else if (propName.equals("kbdorient")) {
                    int n = Integer.parseInt((String) e.getNewValue());
                    if (n == 1) {
                        orientKbdTool.setIcon(getImageIcon("keybHoriz24Icon"));
                    } else if (n == 0) {
                        orientKbdTool.setIcon(getImageIcon("keybVert24Icon"));
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Implements the option menu actions.<br>
     */
    protected class OptionAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        public OptionAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Every option works by changing presPrefs; the resulting property changes do the
            // actual work in the listeners.
            String command = ae.getActionCommand();
            AbstractButton item = (AbstractButton) ae.getSource();

            // jbfontsize uses the chosen item's text as the new size.
            if (command.equals("jbfontsize")) {
                try {
                    presPrefs.setProperty("jbfontsize", item.getText());
                } catch (Exception ex) {
                }
            } else if (command.equals("plain")) {
                presPrefs.setProperty("jbfontstyle", "plain");
            } else if (command.equals("bold")) {
                presPrefs.setProperty("jbfontstyle", "bold");
            } else if (command.equals("othersize")) {
                try {
                    // Asks for a size through UIFactory.otherSize, offering fontSizeList and the
                    // current size.
                    String str = UIFactory.otherSize(TerminalPanel.this, fontSizeList, presPrefs.getProperty("jbfontsize"));
                    presPrefs.setProperty("jbfontsize", str);
                } catch (Exception ex) {
                }
            } else if (command.equals("showbar")) {
                // Toggles read the stored string: 'true' becomes 'false', anything else becomes
                // 'true'.
                boolean b = (new Boolean(presPrefs.getProperty("showbar"))).booleanValue();
                presPrefs.setProperty("showbar", (new Boolean(!b)).toString());
            } else if (command.equals("showkbd")) {
                boolean b = (new Boolean(presPrefs.getProperty("showkbd"))).booleanValue();
                presPrefs.setProperty("showkbd", (new Boolean(!b)).toString());
            } else if (command.equals("zoomin")) {
                // Zoom steps the size by one: '12' becomes '13', or '11' for zoom out.
                presPrefs.setProperty("jbfontsize", Integer.toString(Integer.parseInt(presPrefs.getProperty("jbfontsize")) + 1));
            } else if (command.equals("zoomout")) {
                presPrefs.setProperty("jbfontsize", Integer.toString(Integer.parseInt(presPrefs.getProperty("jbfontsize")) - 1));
            } else if (command.equals("bindkbd")) {
                boolean b = (new Boolean(presPrefs.getProperty("bindkbd"))).booleanValue();
                presPrefs.setProperty("bindkbd", (new Boolean(!b)).toString());
            } else if (command.equals("kbdorient")) {
                // Orientation toggles: 1 becomes 0, anything else becomes 1.
                if (Integer.parseInt(presPrefs.getProperty("kbdorient")) == 1) {
                    presPrefs.setProperty("kbdorient", Integer.toString(0));
                } else {
                    presPrefs.setProperty("kbdorient", Integer.toString(1));
                }
            } else if (command.startsWith("name.")) {
                try {
                    // 'name.Serif' sets jbfont to 'Serif'.
                    presPrefs.setProperty("jbfont", command.substring(5));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Implements the 3270 printer actions <CODE>param</CODE>,
     * <CODE>start</CODE> and <CODE>stop</CODE>.<br>
     */
    class Prn3270Action
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        Prn3270Action(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            try {
                // && binds tighter than ||: param always opens the frame, start opens it only when
                // no printer exists yet; otherwise the item toggles the printer and relabels
                // itself to match.
                if (command.equals("param") || command.equals("start") && prn3270 == null) {
                    openPrn3270Frame();
                } else {
                    if (!prn3270.isRunning()) {
                        try {
                            startPrn3270();
                            if (prn3270.isRunning()) {
                                ((JMenuItem) ae.getSource()).setText(getResourceString("prn3270stopName"));
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        stopPrn3270();
                        if (!prn3270.isRunning()) {
                            ((JMenuItem) ae.getSource()).setText(getResourceString("prn3270startName"));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implements the trace actions (toggle trace, trace preferences).<br>
     */
    class TraceAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        TraceAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            // trprefs opens the trace preferences; any command starting with 'trace' flips
            // debugFlag against the display's current state, setting a default debug destination
            // when none is set.
            if (command.equals("trprefs")) {
                showPrefs("trprefs");
            } else if (command.startsWith("trace")) {
                try {
                    if (termDisplay.hasDebug()) {
                        connPrefs.setProperty("debugFlag", "false");
                    } else {
                        connPrefs.setProperty("debugFlag", "true");
                        if (connPrefs.getProperty("debug") == null) {
                            connPrefs.setProperty("debug", "file:jwt-traceAction#1023");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Implements the debug actions <CODE>showgrid/showfldlimit/loadrecord/saverecord</CODE>.<br>
     */
    class DebugAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        DebugAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            // showgrid and showfldlimit toggle the grid layer's display flags.
            if (command.equals("showgrid")) {
                try {
                    GridBackground gb = termDisplay.getGridLayer().getGridBackground();
                    boolean b = gb.isShowingGrid();
                    gb.setShowingGrid(!b);
                } catch (Exception ex) {
                }
            } else if (command.equals("showfldlimit")) {
                try {
                    GridBackground gb = termDisplay.getGridLayer().getGridBackground();
                    boolean b = gb.isShowingFldLimit();
                    gb.setShowingFldLimit(!b);
                } catch (Exception ex) {
                }
            } else if (command.equals("loadrecord")) {
                try {
                    // A loaded record that is not a TerminalIndexedRecord throws
                    // ClassCastException and is ignored; null passes the cast.
                    termDisplay.setScreenRecord((TerminalIndexedRecord) loadRecord(), true);
                    setDisplayVisible(true);
                } catch (ClassCastException ex) {
                }
            } else if (command.equals("saverecord")) {
                // Saves the display's current screen record through saveRecord.
                saveRecord(termDisplay.getScreenRecord());
            }
        }
    }

    /**
     * Implements the pre-defined screen actions <CODE>savescreen</CODE>.<br>
     */
    class ScreenAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        ScreenAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();

            // Only savescreen is handled.
            if (command.equals("savescreen")) {
                saveScreen();
            }
        }
    }

    /**
     * Implements the pre-defined connect actions
     * <CODE>connect/disconnect</CODE>.<br>
     */
    class ConnectAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        ConnectAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Tells connect from disconnect by the Name given at construction; disconnect asks for
            // confirmation when connected.
            if (getValue("Name").equals(connectAction)) {
                connection();
            } else {
                if (isConnected()) {
                    if (!confirmClosing(TerminalPanel.this,
                            getResourceString("labelWarnClosing") + " " + connPrefs.getProperty("serverName"))) {
                        return;
                    }
                }
                disconnection();
            }
        }
    }

    /**
     * Implements the communications actions <CODE>vtinput</CODE>.<br>
     */
    protected class VtInputAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        public VtInputAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Acts only for the instance named vtinputAction.
            if (getValue("Name").equals(vtinputAction)) {
                showVtInputDialog();
            }
        }
    }

    /**
     * Implements the communications actions <CODE>warning/clearwarning</CODE>.<br>
     */
    protected class WarningAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        public WarningAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            // warning shows the list; clearwarning empties it.
            if (command.equals("warning")) {
                showWarnings();
            } else if (command.equals("clearwarning")) {
                clearWarnings();
            }
        }
    }

    /**
     * Implements the exit action.<br>
     */
    class ExitAction
            extends AbstractAction {

        /**
         * Constructor.
         *
         * @param name String : command name.
         */
        ExitAction(String name) {
            super(name);
        }

        /**
         * Executes the conmmand associated to the <CODE>ae</CODE> argument.
         *
         * @param ae java.awt.event.ActionEvent
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Delegates to exit.
            exit();
        }
    }

    /**
     * Dialog showing the warnings panel with a button row, 640 by 480, centered on its owner.
     */
    class WarningListDialog
            extends JBPrefs {

        /**
         * Creates the warning list dialog.
         *
         * @param owner the parent frame
         * @param pane the warning list panel
         * @param title the dialog title
         */
        WarningListDialog(JFrame owner, JPanel pane, String title) {
            // container is inherited from JBPrefs.
            super(owner, title, false);
            container = new JPanel();
            container.setLayout(new BorderLayout());
            container.add(pane, BorderLayout.CENTER);
            container.add(createButtonPanel(1), BorderLayout.SOUTH);
            container.setPreferredSize(new Dimension(640, 480));
            getContentPane().add(container);
            pack();
            UIFactory.CenterDialogRelative(owner, this);
        }
    }

}
