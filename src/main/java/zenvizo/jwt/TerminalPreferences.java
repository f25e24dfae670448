/*
 * Builds a tabbed preferences dialog that edits clones of two preference models, one for general
 * and presentation settings and one for connection settings, and writes them back only when
 * applyChange runs. The constructor clones both models first, then adds a tab for each bit set in
 * its mask, and each tab's fields write through listeners into one of the clones. Changes in
 * either clone, or a swapped connection pane, arrive at propertyChange, which enables the Apply
 * button. applyChange copies the clones back into the originals, applies a new look and feel to
 * the registered components, and rebuilds connectionURL from the connection fields.
 */
package zenvizo.jwt;

import java.awt.Component;
import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import zenvizo.ui.CharSetCombo;
import zenvizo.ui.DebugPreferencesPanel;
import zenvizo.ui.GeneralPreferences;
import zenvizo.ui.LicencePrefsPanel;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class TerminalPreferences extends GeneralPreferences
{
    /**
     * Components that receive UIFactory.setLnF when lnf changes on apply; created lazily by
     * addLnFListener, so it stays null until the first registration and holds each component at
     * most once.
     */
    private ArrayList lnfListeners;

    /**
     * The bits sum to 479. They leave out 32 (3270 printer connection tab) and 512 (user tab), so
     * passing ALL never adds those two tabs.
     */
    public static int ALL = 
                  1 | // Printer
                  2 | // Presentation
                  4 | // Licensing
                  8 | // Fonts
                 16 | // Connection
                 64 | // Emulation (Parameters)
                128 | // Keyboard Map
                256 | // Debug Settings
               0;

    /**
     * Working copy of the connection preferences; every connection-related panel edits this clone,
     * not the caller's model.
     */
    PrefsModel localConnPrefs;
    /**
     * The caller's connection model, which receives the edited keys and the rebuilt connectionURL
     * in applyChange.
     */
    PrefsModel initLocalConnPrefs;

    ////////////////
    // constructa //
    ////////////////

    public TerminalPreferences (PrefsModel model, PrefsModel connPrefs, JFrame f, int what)
    {
		super(f, "Preferences", false);
        // The models must be cloned before the container and tabs are built, because every panel
        // factory reads prefsModel or localConnPrefs while it builds.
        initModel(model, connPrefs);
        container = createContainer();
        initTabbedPane(what);
        getContentPane().add(container);
        pack();
        centerDialog();
    }

    protected void initModel(PrefsModel model, PrefsModel connPrefs)
    {
        spModel = model;
        // Edits go to this clone, and spModel keeps the values to compare against and to copy into
        // when Apply is pressed.
        prefsModel = (PrefsModel) spModel.clone();
        prefsModel.setUseSession(false);
        // Clearing the flag means only edits made after the dialog opens make applyChange copy
        // anything back.
        prefsModel.setChanged(false);
        // Registering the dialog routes every property write in the clone to propertyChange, which
        // turns on the Apply button.
        prefsModel.addPropertyChangeListener(this);

        initLocalConnPrefs = connPrefs;
        // The clone's change flag and listener mirror those of prefsModel, so connection edits
        // also enable Apply.
        localConnPrefs = (PrefsModel) connPrefs.clone();
        localConnPrefs.setChanged(false);
        localConnPrefs.addPropertyChangeListener(this);
    }

    protected void initTabbedPane(int what)
    {
        JTabbedPane tabs = getTabbedPane();
        // Without a tabbed pane from the superclass no tabs are added and the mask is ignored.
        if (tabs == null) return;

        // Tabs appear in the order of these tests, not in bit order: for what = 24 (16|8) the
        // connection tab comes before the font tab.
        if ((what & 16) != 0)
            tabs.addTab(getResourceString("title7"), null, createConnectionPanel());

        if ((what & 8) != 0)
            tabs.addTab(getResourceString("title1"), null, createFontPanel(1));

        if ((what & 32) != 0)
            tabs.addTab(getResourceString("title9"), null, createPrinter3270ConnectionPanel());

        if ((what & 1) != 0)
            tabs.addTab(getResourceString("title2"), null, createPrinterPanel());

        if ((what & 64) != 0)
            tabs.addTab(getResourceString("title8"), null, createEmulationPanel());

        if ((what & 2) != 0)
            tabs.addTab(getResourceString("title10"), null, createPresentationPanel());

        if ((what & 4) != 0)
            tabs.addTab(getResourceString("title31"), null, createLicenseServerPanel());

        if ((what & 512) != 0)
            tabs.addTab(getResourceString("title33"), null, createUserPanel());

        if ((what & 128) != 0)
            tabs.addTab(getResourceString("title36"), null, createKeyboardMapPanel());

        if ((what & 256) != 0)
            tabs.addTab(getResourceString("title12"), null, createDebugPanel());	
    }

    ////////////////////
    // public methods //
    ////////////////////

    public JPanel createDebugPanel()
	{
		return new DebugPreferencesPanel(prefsModel);
	}

    public JComponent createLicenseServerPanel()
	{
		return new LicencePrefsPanel(localConnPrefs);
	}

    public JPanel createUserPanel()
    {
        JPanel p = new JPanel();
        p.setLayout(new JBGridLayout(2,2,15,7));
        p.setBorder( new TitledBorder(UIConstant.compBorder,
                                                                       getResourceString("title34")) );

        // User Name
        JLabel lab = UIFactory.CreateLabel(getResourceString("label46"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(lab);
        // Any exception while reading userName, such as a missing model entry, falls back to an
        // empty field, so the panel is always built.
        JTextField tf = null;
        try
        {
            tf = UIFactory.CreateTextField(localConnPrefs.getProperty("userName"),15);
        }
        catch (Exception ex)
        {
            tf = UIFactory.CreateTextField("",15);
        }
        // The listener is attached after the field gets its initial text, so filling in the stored
        // value does not write back or mark the clone changed.
        tf.getDocument().addDocumentListener(new FieldAdapter(localConnPrefs,"userName"));
        tf.setAlignmentX(0.0f);
        p.add(tf);

        // Password
        lab = UIFactory.CreateLabel(getResourceString("label47"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(lab);
        try
        {
            // A password field can be held in tf because it is a kind of text field; its text
            // reaches the model the same way as the user name.
            tf = UIFactory.CreatePasswordField(localConnPrefs.getProperty("password"),15);
        }
        catch (Exception ex)
        {
            tf = UIFactory.CreatePasswordField("",15);
        }
        tf.getDocument().addDocumentListener(new FieldAdapter(localConnPrefs,"password"));
        tf.setAlignmentX(0.0f);
        p.add(tf);

        return p;
    }

    public JPanel createPresentationPanel()
    {
        // The installed look and feel's ID decides which radio button starts selected; if it
        // matches none of the five commands, no button is selected.
        String curLnF = UIManager.getLookAndFeel().getID();
        // One adapter serves all five buttons, and each button's action command is the value
        // stored under lnf.
        TerminalPrefsAdapter lnfAdapter = new TerminalPrefsAdapter("lnf", prefsModel);
        JPanel galPanel = new JPanel();
        galPanel.setLayout(new BoxLayout(galPanel,BoxLayout.Y_AXIS));
        
        JRadioButton rb;

        JPanel p = new JPanel();
        p.setLayout(new JBGridLayout(2,3,7,3));
        p.setBorder( new TitledBorder(UIConstant.compBorder,
                                                                       getResourceString("title15")) );
        ButtonGroup grp = new ButtonGroup();

        rb = UIFactory.CreateRadioButton(getResourceString("label14"));
        p.add(rb);
        grp.add(rb);
        rb.setAlignmentX(0.0f);
        rb.setAlignmentY(0.5f);
        rb.setActionCommand("Metal");
        if (curLnF.equals("Metal")) rb.setSelected(true);
        rb.addActionListener(lnfAdapter);

        rb = UIFactory.CreateRadioButton(getResourceString("label15"));
        p.add(rb);
        grp.add(rb);
        rb.setAlignmentX(0.0f);
        rb.setAlignmentY(0.5f);
        rb.setActionCommand("System");
        if (curLnF.equals("System")) rb.setSelected(true);
        rb.addActionListener(lnfAdapter);

        p.add(Box.createHorizontalStrut(10));
        rb = UIFactory.CreateRadioButton(getResourceString("label16"));
        p.add(rb);
        grp.add(rb);
        rb.setAlignmentX(0.0f);
        rb.setAlignmentY(0.5f);
        rb.setActionCommand("Motif");
        if (curLnF.equals("Motif")) rb.setSelected(true);
        rb.addActionListener(lnfAdapter);

        rb = UIFactory.CreateRadioButton(getResourceString("label17"));
        p.add(rb);
        grp.add(rb);
        rb.setAlignmentX(0.0f);
        rb.setAlignmentY(0.5f);
        rb.setActionCommand("Windows");
        if (curLnF.equals("Windows")) rb.setSelected(true);
        rb.addActionListener(lnfAdapter);

        rb = UIFactory.CreateRadioButton(getResourceString("label18"));
        p.add(rb);
        grp.add(rb);
        rb.setAlignmentX(0.0f);
        rb.setAlignmentY(0.5f);
        rb.setActionCommand("Mac");
        if (curLnF.equals("Mac")) rb.setSelected(true);
        rb.addActionListener(lnfAdapter);

        galPanel.add(p);
 
        p = new JPanel();
        p.setLayout(new JBGridLayout(2,1,7,3));
        p.setBorder( new TitledBorder(UIConstant.compBorder,
                                                                       getResourceString("title16")) );
        JCheckBox cb;

        cb = UIFactory.CreateCheckBox(getResourceString("label19"));
        // The adapter flips the stored flag on each click instead of reading the box, so the box
        // is first set from the model to start in step with it.
        cb.addActionListener(new TerminalPrefsAdapter("showbar", prefsModel));
        boolean b = prefsModel.getBooleanValue("showbar", true);
        cb.setSelected(b);
        p.add(cb);

        cb = UIFactory.CreateCheckBox(getResourceString("label20"));
        cb.addActionListener(new TerminalPrefsAdapter("showkbd", prefsModel));
        b = prefsModel.getBooleanValue("showkbd", true);
        cb.setSelected(b);
        p.add(cb);

        galPanel.add(p);

        return galPanel;
    }

    public JPanel createEmulationPanel()
    {
        return new EmulationPrefsPanel(localConnPrefs);
    }

    protected JComponent createPrinter3270ConnectionPanel()
	{
	    JPanel p = new JPanel();
    	p.setLayout(new JBGridLayout(3,2,7,3));
	    p.setBorder( new TitledBorder(UIConstant.compBorder,
                                                                       getResourceString("title18")) );

        JLabel lab = UIFactory.CreateLabel(getResourceString("label23"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(lab);
        String str;
        try
        {
            // A missing entry that raises NullPointerException gives an empty field instead of
            // stopping the panel build.
            str = localConnPrefs.getProperty("prn3270addr");
        }
        catch (NullPointerException e)
        {
            str = "";
        }
        JTextField tf = UIFactory.CreateTextField(str,25);
        tf.setAlignmentX(0.0f);
        // Each keystroke or deletion writes the field's whole text to prn3270addr in the
        // connection clone.
        tf.getDocument().addDocumentListener(new TerminalPrefsAdapter("prn3270addr",localConnPrefs));
        p.add(tf);

        lab = UIFactory.CreateLabel(getResourceString("label24"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(lab);
        try
        {
            str = localConnPrefs.getProperty("prn3270lu");
        }
        catch (NullPointerException e)
        {
            str = "";
        }
        tf = UIFactory.CreateTextField(str,25);
        tf.setAlignmentX(0.0f);
        tf.getDocument().addDocumentListener(new TerminalPrefsAdapter("prn3270lu",localConnPrefs));
        p.add(tf);

        lab = UIFactory.CreateLabel(getResourceString("label25"));
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(lab);
        try
        {
            str = localConnPrefs.getProperty("prn3270char");
        }
        catch (NullPointerException e)
        {
            str = "";
        }
        // The adapter stores element [1] of the selected item as prn3270char, so the combo's items
        // are expected to be string arrays.
        JComboBox combo = new CharSetCombo(str);
        combo.addActionListener(new TerminalPrefsAdapter("prn3270char",localConnPrefs));
        combo.setAlignmentX(0.0f);
        p.add(combo);

        return p;
    }

    public JComponent createConnectionPanel()
    {
        ConnectionPrefsPanel p = new ConnectionPrefsPanel(localConnPrefs,true,false);
        // The initial pane is registered so a look-and-feel change reaches it; later panes are
        // registered through the connectionPanel event.
        addLnFListener(p.getCurPane());
        // The panel fires connectionPanel with the new pane as its value when it swaps panes, and
        // propertyChange re-registers that pane and repacks the dialog.
        p.addPropertyChangeListener("connectionPanel",this);
        return p;
    }

    public JComponent createKeyboardMapPanel()
    {
        return new KeyboardMapPanel(localConnPrefs);
    }

    /**
     * Always returns true. A clone that was not changed since the last apply is skipped entirely,
     * and each clone's change flag is cleared after its copy.
     */
    public boolean applyChange()
    {
        // The keys edited in the connection clone, found before the presentation clone is copied
        // back into what may be the same model, so only they are copied back from it.
        ArrayList connEdits = new ArrayList();
        for (Enumeration en = localConnPrefs.propertyNames(); en.hasMoreElements();)
        {
            String k = (String) en.nextElement();
            if (!localConnPrefs.getProperty(k).equals(initLocalConnPrefs.getProperty(k))) connEdits.add(k);
        }
        // Presentation edits are copied back first; the connection comparison above had to run
        // before this, because the copy can overwrite values in the connection original.
        if (prefsModel.getChanged())
        {
            try
            {
                // A missing old lnf value, or no registered components, throws
                // NullPointerException, which is swallowed, so the property copy below still runs.
                String lnfOld = spModel.getProperty("lnf");
                String lnfNew = prefsModel.getProperty("lnf");
                if (!lnfOld.equals(lnfNew))
                {
                    // The new look and feel is applied only when the lnf value actually differs,
                    // and only to components registered through addLnFListener.
                    for (int i=0;i<lnfListeners.size();i++)
                        UIFactory.setLnF((Component) lnfListeners.get(i),lnfNew);
                }
            }
            catch (NullPointerException ex) { }

            Enumeration en = prefsModel.propertyNames();
            while (en.hasMoreElements())
            {
                String k = (String) en.nextElement();
                // connectionURL and userKeyboardMap are never copied from the presentation clone,
                // so values set in the originals by other code are kept.
                if ("connectionURL".equals(k) || "userKeyboardMap".equals(k)) continue;
                spModel.setProperty(k,prefsModel.getProperty(k));
            }
            // Volatile properties are all copied without a filter and without comparison.
            en = prefsModel.volatileKeys();
            while (en.hasMoreElements())
            {
                String k = (String) en.nextElement();
                spModel.setVolatileProperty(k,prefsModel.getVolatileProperty(k));
            }
    
            prefsModel.setChanged(false);
        }

        if (localConnPrefs.getChanged())
        {
            Enumeration en = localConnPrefs.propertyNames();
            while (en.hasMoreElements())
            {
                String k = (String) en.nextElement();
                // A key is copied only if its value differed from the original when apply began,
                // and never connectionURL or userKeyboardMap, which are rebuilt or kept
                // separately.
                if ("connectionURL".equals(k) || "userKeyboardMap".equals(k) || !connEdits.contains(k)) continue;
                initLocalConnPrefs.setProperty(k,localConnPrefs.getProperty(k));
            }
            en = localConnPrefs.volatileKeys();
            while (en.hasMoreElements())
            {
                String k = (String) en.nextElement();
                initLocalConnPrefs.setVolatileProperty(k,localConnPrefs.getVolatileProperty(k));
            }

            // construct the connection URL
            String protocol = localConnPrefs.getProperty("conntype");
        
            // The URL is rebuilt only when both conntype and serverName are non-empty; otherwise
            // the stored connectionURL is left as it was.
            if (protocol != null && !protocol.equals(""))
            {
                String hst = localConnPrefs.getProperty("serverName");
                String prt = localConnPrefs.getProperty("portNumber");

                if (hst != null && !hst.equals(""))
                {
                    StringBuffer url = new StringBuffer(protocol + "://" + hst);
                    if (prt != null && !prt.equals(""))
                        url.append(":" + prt);

                    // Only acp, http and https get a path after the host; any other protocol ends
                    // at the port.
                    if (protocol.equals("acp") ||
                        protocol.equals("http") ||
                        protocol.equals("https"))
                    {
                        if (!protocol.equals("acp"))
                        {
                            String tunnel = localConnPrefs.getProperty("tunnel");
        
                            try
                            {
                                if (tunnel.startsWith("/"))
                                    url.append(tunnel);
                                else
                                    url.append("/" + tunnel);
                            }
                            catch (NullPointerException ex) { }
                        }
                        else //acp
                        {
                            url.append("/");
                            String chan = localConnPrefs.getProperty("channel");
                            if (chan != null && !chan.equals(""))
                                url.append(chan);
                        }
                    }

                    // The URL goes into the original connection model only, not into the clone.
                    initLocalConnPrefs.setProperty("connectionURL",new String(url));
                }
            }

            localConnPrefs.setChanged(false);
        }

        return true;
    }

    /////////////////////////////////////

	public void propertyChange(PropertyChangeEvent e)
	{
        // The superclass handles the event first; the code below adds the connection pane swap and
        // the Apply button state.
        super.propertyChange(e);

        String propName = e.getPropertyName();

        try
        {
            if (propName.equals("connectionPanel"))
            {
                // A swapped connection pane comes as the event's new value; removing it first and
                // then adding it leaves exactly one entry for it in the look-and-feel list.
                JPanel p = (JPanel) e.getNewValue();
                if (p != null)
                {
                    removeLnFListener(p);
                    addLnFListener(p);
                }

                // The dialog is repacked so it resizes to fit the new pane; any exception here,
                // including a null property name, is swallowed so Apply still gets enabled.
                Dialog dlog = UIFactory.GetDialog(this);
                dlog.pack();
            }
        }
        catch (Exception ex) { }

		/* Enable Apply Button */
		try { apply.setEnabled(true); } catch (NullPointerException ex) { }

		// Validation and repaint run on every property change, whether or not the Apply button
		// exists yet.
		validate();
		repaint();
	}

    protected void addLnFListener(Component comp)
    {
        // The list is created on first use, so removeLnFListener must handle a null list.
        if (lnfListeners == null)
            lnfListeners = new ArrayList();

        // The list holds no nulls and no duplicates as judged by indexOf, which uses equals.
        if (comp != null &&
            (comp instanceof Component) &&
            lnfListeners.indexOf(comp) == -1)
        {
            lnfListeners.add(comp);
        }
    }

    protected void removeLnFListener(Component comp)
    {
        if (lnfListeners != null && comp != null)
        {
            // Only the first matching entry is removed; since addLnFListener stops duplicates,
            // that is the only one.
            int i = lnfListeners.indexOf(comp);
            if (i != -1)
                lnfListeners.remove(i);
        }
    }

    /**
     * Document listener that writes a text field's full contents under a fixed key; used for the
     * user name and password fields.
     */
    class FieldAdapter implements DocumentListener
	{
		String key;
		PrefsModel model;

		FieldAdapter(PrefsModel model, String key)
		{
			this.model = model;
			this.key = key;
		}

		/**
		 * Attribute-only changes do not alter the text, so nothing is written for them.
		 */
		public void changedUpdate(DocumentEvent e) { }

		public void insertUpdate(DocumentEvent e)
		{
			update(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			update(e);
		}

		void update(DocumentEvent e)
		{
			try
			{
			    Document doc = e.getDocument();
    			// The whole text is written on every insert or removal, so the model always holds
    			// the field's current value; failures leave the model unchanged.
    			model.setProperty(key, doc.getText(0,doc.getLength()));
		    }
            catch (Exception ex) { }
		}
	}
}
