/*
 * Builds the control panel for a 3270 printer session and keeps three things in step: the
 * on-screen fields, a PrefsModel of printer settings and the Printer3270 that does the work. The
 * panel listens to both the model and the printer. Edit listeners on the address, LU and
 * character-set controls are bound to matching model keys, and model events for those keys are
 * applied to the fields and the printer. The printer's running, receive and print events update
 * the Start/Stop button and the status line. standAlone decides whether parameters are read-only
 * and whether closing ends the JVM, and inAnApplet drops the Quit/Hide button.
 */
package zenvizo.jwt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import zenvizo.ui.CharSetCombo;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public final class Printer3270Panel extends JPanel 
                                    implements PropertyChangeListener {
    private static transient boolean _debug_ = false;

    /**
     * When true, the parameter fields are read-only, look-and-feel events are applied, and exit
     * ends the JVM.
     */
    private boolean standAlone = true;
    private Printer3270 prn3270 = null;
    JTextField addrFld;
    JTextField luFld;
    JTextField charSetFld;
    JTextField statFld;
    ViewField viewFld;
    JPanel prnPanel;
    JPanel viewPanel;
    JButton viewBtn;
    CharSetCombo csCombo;
    JButton btnStart;
    PrefsModel spModel;

    public Printer3270Panel(String addr, String lu, String charset, boolean standAlone,
                            boolean inAnApplet) {
            this(addr, lu, charset, standAlone, inAnApplet, null);
    }

    public Printer3270Panel(String addr, String lu, String charset, boolean standAlone,
                            boolean inAnApplet, PrefsModel model) {
         // Creates the printer from the raw address, LU and charset before the main constructor
         // wires it up.
         this (new Printer3270(addr, lu, charset), standAlone, inAnApplet, model);
    }

    public Printer3270Panel(Printer3270 prn3270, boolean standAlone,
                            boolean inAnApplet, PrefsModel model) {
        this.standAlone = standAlone;
        this.prn3270 = prn3270;

        if (model != null)
            spModel = model;
        else {
            // model is null in this branch, so each model.getProperty call throws and its catch
            // stores the default: Monospaced, 12, plain and askprn true. Address, LU and charset
            // are copied from the printer, falling back to empty strings or the Ascii converter if
            // a getter throws.
            spModel = new PrefsModel();
            try { spModel.setProperty("prnfont", model.getProperty("prnfont")); }
            catch(Exception ex) { spModel.setProperty("prnfont", "Monospaced"); }
            try { spModel.setProperty("prnfontsize", model.getProperty("prnfontsize")); }
            catch(Exception ex) { spModel.setProperty("prnfontsize", "12"); }
            try { spModel.setProperty("prnfontstyle", model.getProperty("prnfontstyle")); }
            catch(Exception ex) { spModel.setProperty("prnfontstyle", "plain"); }
            try { spModel.setProperty("prn3270addr", prn3270.getAddress()); }
            catch(Exception ex) { spModel.setProperty("prn3270addr", ""); }
            try { spModel.setProperty("prn3270lu", prn3270.getLUName()); }
            catch(Exception ex) { spModel.setProperty("prn3270lu", ""); }
            try { spModel.setProperty("prn3270char", prn3270.getCharSet()); }
            catch(Exception ex) { spModel.setProperty("prn3270char", "zenvizo.connector.convert.Ascii"); }
            try { spModel.setProperty("askprn", model.getProperty("askprn")); }
            catch(Exception ex) { spModel.setProperty("askprn", "true"); }
        }
        // The panels are built before the listeners are registered, so later events find addrFld,
        // statFld and btnStart already in place.
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        prnPanel = createPrinterPanel(standAlone);
        add(prnPanel);
        add(createButtonPanel(standAlone, inAnApplet));
        spModel.addPropertyChangeListener(this);
        prn3270.addPropertyChangeListener(this);
    }

    private void showPrefs() {
        int what;
        if (standAlone)
            what = 33;
        else
            what = 1;

        // spModel is passed twice, and the dialog is placed over the enclosing JFrame. Because
        // this panel listens to spModel, any change stored there comes back through
        // propertyChange.
        new TerminalPreferences(spModel, spModel, UIFactory.GetJFrame(this), what).setVisible(true);
    }

    protected boolean close() {
        // Confirmation is asked only while the printer runs. A refusal leaves everything untouched
        // and returns false.
        if (prn3270.isRunning() &&
            !confirmClosing(this, getResourceString("labelWarnClosingPrn"))) {
            return false;
        }
        // Stop failures are ignored so that a confirmed close still goes on to dispose the frame.
        try { prn3270.stopPrinter(); }
        catch (Exception ex) {}
        try {
            // A NullPointerException while finding or disposing the frame is ignored, and close
            // still reports success.
            Frame frame = UIFactory.GetFrame(this);
            frame.dispose();
        }
        catch(java.lang.NullPointerException ex) {}

        return true;
     }

    public void exit() {
        // Only a stand-alone panel ends the JVM. Otherwise a confirmed close just disposes the
        // window, which is what the Hide button relies on.
        if (close() && standAlone) System.exit(0);
    }

    protected boolean confirmClosing(Component comp, String mess){
        Object[] message = new Object[2]; //Build up the message to display.
        message[0] = UIFactory.CreateLabel(mess);
        message[1] = UIFactory.CreateLabel(getResourceString("labelConfirm1"));

        String[] buttons = new String[2]; //And the confirm button text.
        buttons[0] = getResourceString("labelConfirm2");
        buttons[1] = getResourceString("labelCancel");

        //Ask the user whether to quit.
        int ret = JOptionPane.showOptionDialog(comp, message, getResourceString("warning"),
                                                JOptionPane.DEFAULT_OPTION,
                                                JOptionPane.WARNING_MESSAGE,
                                                null, buttons, buttons[1]);

        if (ret == 0) return true;
        else return false;
    }

    // Printer frame
    private JPanel createPrinterPanel(boolean standAlone) {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));

        JPanel paramPanel = new JPanel();
        paramPanel.setBorder(new TitledBorder(UIConstant.compBorder,
                                                  getResourceString("titleParams")));
        // The grid holds three rows of label and value: address, LU and character set.
        paramPanel.setLayout(new JBGridLayout(3, 2, 7, 3));

        paramPanel.add(createLabel("labelAddress"));
        // Address and LU are editable only when not stand-alone. In that case text changes are
        // reported to a listener bound to the model key prn3270addr or prn3270lu.
        addrFld = createField(paramPanel.getBackground(), prn3270.getAddress(), !standAlone, 30);
        if (!standAlone)
            addrFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("prn3270addr", spModel));
        paramPanel.add(addrFld);

        paramPanel.add(createLabel("labelLU"));
        luFld = createField(paramPanel.getBackground(), prn3270.getLUName(), !standAlone, 30);
        if (!standAlone)
            luFld.getDocument().addDocumentListener(new TerminalPrefsAdapter("prn3270lu", spModel));
        paramPanel.add(luFld);

        paramPanel.add(createLabel("labelCharSet"));
        // Stand-alone shows the charset as read-only text. Otherwise a CharSetCombo preselected
        // with the printer's charset is bound to prn3270char.
        if (standAlone) {
            charSetFld = createField(paramPanel.getBackground(), prn3270.getCharSet(), false);
            paramPanel.add(charSetFld);
        }
        else {
            csCombo = new CharSetCombo(prn3270.getCharSet());
            csCombo.addActionListener(new TerminalPrefsAdapter("prn3270char", spModel));
            csCombo.setAlignmentX(LEFT_ALIGNMENT);
            paramPanel.add(csCombo);
        }

        JPanel statPanel = new JPanel();
        statPanel.setBorder(new TitledBorder(UIConstant.compBorder,
                                                  getResourceString("titlePrnStat")));
        statPanel.setLayout(new JBGridLayout(1, 1, 7, 3));
        // The field starts in the stopped state, and propertyChange rewrites it as the printer
        // reports events.
        statFld = createField(statPanel.getBackground(), getResourceString("labelPrnStopped"), false, 35);
        statPanel.add(statFld);

        pane.add(paramPanel);
        pane.add(statPanel);
        return pane;
    }

    // Bottom button for printer frame
    private JPanel createButtonPanel(boolean standAlone, boolean inAnApplet) {
        JPanel btnPanel = new JPanel();
        btnPanel.setBorder(new EmptyBorder(5,5,5,5));
        btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.X_AXIS));
        // Leading glue with no trailing glue pushes the buttons to the right edge.
        btnPanel.add(Box.createHorizontalGlue());

        JButton btn = UIFactory.CreateButton(getResourceString("labelPrnSetup"));
        btn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) { showPrefs (); }
        });
        btn.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnPanel.add(btn);
        btnPanel.add(Box.createHorizontalStrut(45));

        btnStart = UIFactory.CreateButton(getResourceString("labelPrnStart"));
        // The action command, not the label, decides between start and stop. propertyChange
        // switches it to "stop" when the printer reports running and back to "start" when it
        // stops.
        btnStart.setActionCommand("start");
        btnStart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // No exception from startPrinter or stopPrinter leaves this listener.
                    // ResourceException and IllegalArgumentException become alert boxes, and
                    // NullPointerException is dropped without notice.
                    try {
                        if (evt.getActionCommand().equals("start"))
                            getPrinter3270().startPrinter();
                        else
                            getPrinter3270().stopPrinter();
                     }
                     catch (javax.resource.ResourceException e) {
                        // A null linked exception makes ex.toString() throw, so the shorter
                        // message is used instead.
                        java.lang.Exception ex = e.getLinkedException();
                        String mess;
                        try {
                            mess = e.toString() + " : " + e.getMessage() +
                                   "\nLinked : " + ex.toString() + " : " + ex.getMessage();
                        }
                        catch (NullPointerException x) {
                            mess = e.toString() + " : " + e.getMessage();
                        }
                        UIFactory.AlertBox(Printer3270Panel.this, "Printer connection exception",
                                           mess);
                    }
                    catch (NullPointerException ex) { }
                    catch (java.lang.IllegalArgumentException ex) {
                        UIFactory.AlertBox(Printer3270Panel.this, "Printer parameter exception",
                                           ex.getMessage());
                    }
                }
        });
        btnStart.setAlignmentX(Component.LEFT_ALIGNMENT);
        btnPanel.add(btnStart);

        btnPanel.add(Box.createHorizontalStrut(15));

         // An applet gets no Quit or Hide button. Both labels lead to exit, which ends the JVM
         // only for a stand-alone panel.
         if (!inAnApplet) {
            if (standAlone)
                btn = UIFactory.CreateButton(getResourceString("labelPrnQuit"));
            else
                btn = UIFactory.CreateButton(getResourceString("labelPrnHide"));
            btn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) { exit (); }
            });
            btn.setAlignmentX(Component.LEFT_ALIGNMENT);
            btnPanel.add(btn);
        }

        return btnPanel;
    }

    // Viewfield frame
    protected JPanel createViewPanel() {
        JPanel pane = new JPanel();

        viewFld = new ViewField();
        viewFld.setEditable(false);

        String fname = spModel.getProperty("prnfont");
        String style;
        int st;
        int sz;

        try { style = spModel.getProperty("prnfontstyle"); }
        catch(Exception ex) { style = "plain"; }
        // The font name is used as stored. Style is PLAIN only for the exact string "plain", and
        // any other value gives BOLD. A size that fails to parse, such as "abc", falls back to 12.
        st = style.equals("plain") ? Font.PLAIN : Font.BOLD;

        try { sz = Integer.parseInt(spModel.getProperty("prnfontsize")); }
        catch(Exception ex) { sz = 12; }

        viewFld.setFont(new java.awt.Font(fname, st, sz));

        // From here on the field mirrors each "data" event from the printer.
        prn3270.addPropertyChangeListener(viewFld);

        pane.add(viewFld);
        return pane;
    }

    /**
     * Shows the printer's buffered text. The new value of a "data" event must be a StringBuffer,
     * or the cast fails.
     */
    class ViewField extends JTextField implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("data")) {
                setText(new String((StringBuffer)e.getNewValue()));
            }
        }
    }


    // component factories

    protected JTextField createField(Color background, String text, boolean edit) {
        return createField(background, text, edit, 20);
    }

    protected JTextField createField(Color background, String text, boolean edit, int len) {
        JTextField field = UIFactory.CreateTextField(text, len);
        field.setAlignmentX(LEFT_ALIGNMENT);
        // Read-only fields take the panel background, the dialog font and no border, so they read
        // as labels.
        if (!edit) {
            field.setBackground(background);
            field.setFont(UIConstant.regularDlogFont);
            field.setBorder(null);
        }
        field.setEditable(edit);
        return field;
    }

    protected JLabel createLabel(String key) {
        JLabel label = UIFactory.CreateLabel(getResourceString(key));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        return label;
    }

    public Printer3270 getPrinter3270() {
        return prn3270;
    }

    protected String getResourceString(String key) {
         return UIConstant.JWTResLoader.getResourceString(key);
    }

    static final boolean GetDebug() {
        return _debug_;
    }

    /**
     * Dispatch is by property name alone, whichever source fired the event. The whole body after
     * the look-and-feel check sits in a try that swallows NullPointerException, so an event with a
     * null new value is simply ignored.
     */
    public void propertyChange(PropertyChangeEvent e){
        String propName = e.getPropertyName();

       // Only a stand-alone panel applies look-and-feel changes itself.
       if (standAlone && propName.equals("lnf"))
            UIFactory.setLnF(this, (String)e.getNewValue());

        try {
            // running
            if (propName.equals("running")) {
                // True means started: the button then offers Stop and the status shows ready.
                if (((Boolean)e.getNewValue()).booleanValue()) {
                    btnStart.setActionCommand("stop");
                    btnStart.setText(getResourceString("labelPrnStop"));
                    statFld.setText(getResourceString("labelPrnReady"));
                }
                else {
                    btnStart.setActionCommand("start");
                    btnStart.setText(getResourceString("labelPrnStart"));
                    statFld.setText(getResourceString("labelPrnStopped"));

                   // any exception while the printer was started ?
                    java.lang.Exception ex = getPrinter3270().getException();
                    // An exception the printer kept from its run is shown once and then cleared,
                    // so the next event does not repeat it.
                    if (ex != null) {
                        UIFactory.WarningBox(this,
                                             getResourceString("prn3270Warn1"),
                                             getResourceString("prn3270Warn1") +
                                             "\n" + ex.getMessage());
                        getPrinter3270().setException(null);
                    }

                }
            }
            // data received
            else if (propName.equals("rcv")) {
                // rcv is true while data arrives and false when reception ends. The print branch
                // below follows the same pattern for output.
                if (((Boolean)e.getNewValue()).booleanValue())
                    statFld.setText(getResourceString("labelPrnRcving"));
                else
                    statFld.setText(getResourceString("labelPrnRcvd"));
            }
            // printing
            else if (propName.equals("print")) {
                if (((Boolean)e.getNewValue()).booleanValue())
                    statFld.setText(getResourceString("labelPrnPrinting"));
                else
                    statFld.setText(getResourceString("labelPrnPrintEnd"));

                // Print events also show and clear any stored printer exception, as the stopped
                // case does.
                java.lang.Exception ex = getPrinter3270().getException();
                if (ex != null) {
                    UIFactory.WarningBox(this,
                                         getResourceString("prn3270Warn1"),
                                         getResourceString("prn3270Warn1") +
                                         "\n" + ex.getMessage());
                    getPrinter3270().setException(null);
                }
            }

            // prefs changed
            else if (propName.equals("prn3270addr")) {
                // Updates both the field and the printer. In editable mode this event is usually
                // caused by that same field's edit, whose document can't be changed while it
                // notifies: the text is set only when it differs.
                String value = (String)e.getNewValue();
                if (!addrFld.getText().equals(value))
                    addrFld.setText(value);
                prn3270.setAddress(value);
            }

            else if (propName.equals("prn3270lu")) {
                String value = (String)e.getNewValue();
                if (!luFld.getText().equals(value))
                    luFld.setText(value);
                prn3270.setLUName(value);
            }

            else if (propName.equals("prn3270char")) {
                String value = (String)e.getNewValue();
                if (standAlone) {
                    if (!charSetFld.getText().equals(value))
                        charSetFld.setText(value);
                }
                else {
                    // Reads resource keys characterSettn32700, characterSettn32701 and so on until
                    // one is missing. Each entry must hold at least two whitespace-separated tokens.
                    // An entry with fewer tokens throws and stops the scan. The second token is
                    // compared with value, and the last match wins. For example, a match on
                    // characterSettn32702 selects combo index 2, so the combo items must be in the
                    // same order as these keys.
                    int i = 0;
                    int sel = -1;
                    String res;
                    String item;

                    boolean end = false;
                    do {
                        try {
                            res = "characterSettn3270" + Integer.toString(i);
                            item = UIConstant.JWTResLoader.getResourceString(res);
                            if (item == null)
                                end = true;
                            else {
                                StringTokenizer tok = new StringTokenizer(item);
                                String[] charSets = new String[2];
                                charSets[0] = " " + tok.nextToken();
                                charSets[1] = tok.nextToken();
                                if (value != null && value.equals(charSets[1])) {
                                    sel = i;
                                }
                                i++;
                            }
                        }
                        catch(Exception ex) { end = true; }
                    }
                    while(!end);

                    // With no match, the combo keeps its current selection.
                    if (sel != -1)
                        csCombo.setSelectedIndex(sel);
                }
                // The printer receives the new charset in both modes, even when no combo entry
                // matched.
                prn3270.setCharSet(value);
            }

            else if (propName.equals("prnfont")) {
                // Changing the face keeps the current style and size. With no printer font yet, it
                // uses PLAIN 12.
                Font fnt = prn3270.getPrinterFont();
                if (fnt != null)
                    prn3270.setPrinterFont(new Font((String)e.getNewValue(),
                                                      fnt.getStyle(),
                                                      fnt.getSize()));
                else
                    prn3270.setPrinterFont(new Font((String)e.getNewValue(),
                                                      Font.PLAIN,
                                                      12));

            }
            else if (propName.equals("prnfontstyle")) {
                // Any style other than "plain", such as "italic", gives BOLD. With no current
                // font, the face is Monospaced at size 12.
                int st = "plain".equals((String)(e.getNewValue())) ? Font.PLAIN : Font.BOLD;
                Font fnt =prn3270.getPrinterFont();
                if (fnt != null)
                    prn3270.setPrinterFont(new Font(fnt.getName(),
                                                      st,
                                                      fnt.getSize()));
                else
                    prn3270.setPrinterFont(new Font("Monospaced",
                                                      st,
                                                      12));
            }
            else if (propName.equals("prnfontsize")) {
                // The size string must parse as an int. For example "14" on a Monospaced BOLD 12
                // font gives Monospaced BOLD 14, and with no font it gives Monospaced PLAIN 14.
                int sz = Integer.parseInt((String)(e.getNewValue()));
                Font fnt = prn3270.getPrinterFont();
                if (fnt != null)
                    prn3270.setPrinterFont(new Font(fnt.getName(),
                                                      fnt.getStyle(),
                                                      sz));
                else
                    prn3270.setPrinterFont(new Font("Monospaced",
                                                      Font.PLAIN,
                                                      sz));
            }
        }
        catch(NullPointerException ex) {}
    }
}
