/*
 * Shows a labelled, wrapping text area in which the user composes a reply string, and keeps that
 * string in step with the text both ways. Each key press is turned into a code string that is
 * looked up in a keyboard map (the user's map, or the default one from TerminalDisplay), and a
 * match inserts its replacement text. Every insert or removal in the document copies the whole
 * text into replyString and fires a REPLY_STRING property change. A REPLY_STRING change received
 * from elsewhere goes the other way and replaces the text area's contents.
 */
package zenvizo.jwt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class ReplyStringTool extends JPanel
             implements KeyListener, DocumentListener, PropertyChangeListener {

    /**
     * Property name used both when firing changes of replyString and when filtering incoming
     * property changes.
     */
    public static final String REPLY_STRING = "_replyString_";


    String name    = "";
    JTextArea text;

    String replyString;
    HashMap userKeyboardMap;

    public ReplyStringTool() {
        this(null);
    }


    public ReplyStringTool(String rep) {

        setBorder(new CompoundBorder(UIConstant.emptyBorder5, UIConstant.compBorder));
        setLayout(new BorderLayout(5, 5));

        JPanel pane = new JPanel();
        pane.setBorder(UIConstant.emptyBorder5);
        pane.setLayout(new BorderLayout(5, 5));

        String labelText = UIConstant.JWTResLoader.getResourceString("labelVtInput");
        JLabel lab = UIFactory.CreateLabel(labelText);
        pane.add(lab, BorderLayout.NORTH);
        if (rep != null) {
            // The initial string is stored and shown without firing an event; the document
            // listener is only added further down, so this text produces no update either.
            replyString = new String(rep);
            text = new JTextArea(replyString);
        } else {
            text = new JTextArea();
        }
        text.setLineWrap(true);
        text.setRows(4);
        text.setFont(UIConstant.mediumMSFont);
        pane.add(new JScrollPane(text), BorderLayout.CENTER);

        text.addKeyListener(this);
        text.getDocument().addDocumentListener(this);

        add(pane, BorderLayout.CENTER);
    }


    /**
     * Records the name only in the name field; the superclass setName is not called.
     */
    @Override
    public void setName(String newName) {
        name = newName;
    }

    public void setUserKeyboardMap(HashMap map) {
        userKeyboardMap = map;
    }

    public JTextArea getTextArea() {
        return(text);
    }

    public String getString() {
        return(replyString);
    }

    public void setString(String value) {
        setString(value, true);
    }

    public void setString(String value, boolean fireEvent) {
        String old = replyString;
        if (value == null) replyString = null;
        else replyString = new String(value);
        // Component.firePropertyChange sends nothing when old and new are equal and non-null, so
        // re-setting the same text is silent.
        if (fireEvent) {
            firePropertyChange(REPLY_STRING, old, replyString);
        }
    }


    // KeyListener interface
    public void keyPressed(KeyEvent e) {
        int kCode = e.getKeyCode();
        int modif = e.getModifiers();

        // The lookup key is "_" plus each held modifier's key code, then the pressed key's own
        // code unless it is itself a modifier; for example Ctrl+F1 gives "_17_112", and Shift
        // alone gives "_16".
        StringBuffer buff;
        buff = new StringBuffer();
        if (e.isControlDown()) buff.append("_" + KeyEvent.VK_CONTROL);
        if (e.isAltDown())     buff.append("_" + KeyEvent.VK_ALT);
        if (e.isShiftDown())   buff.append("_" + KeyEvent.VK_SHIFT);
        if (kCode != KeyEvent.VK_CONTROL &&
            kCode != KeyEvent.VK_ALT     &&
            kCode != KeyEvent.VK_SHIFT)  buff.append("_" + kCode);
        String txt = new String(buff);
        HashMap map = userKeyboardMap;
        if (map == null) {
            map = TerminalDisplay.DefaultUserKeyboard.defaultKeyboardMap;
        }
        // A mapped key inserts its replacement over the selection and is consumed, so the raw
        // keystroke never reaches the text area.
        String replacement = (String)map.get(txt);
        if (replacement != null) {
            text.replaceSelection(replacement);
            e.consume();
        } else if (modif == 0 || modif == KeyEvent.SHIFT_MASK) {
            return;
        } else {
            if (kCode != KeyEvent.VK_CONTROL &&
                kCode != KeyEvent.VK_ALT  &&
                kCode != KeyEvent.VK_SHIFT) {
                // Any other unmapped combination is consumed; only Ctrl with a non-modifier key
                // leaves a visible marker such as "[ctrl-A]", while Alt combinations insert
                // nothing.
                if (e.isControlDown()) {
                    buff = new StringBuffer("[ctrl-");
                    buff.append(KeyEvent.getKeyText(kCode));
                    buff.append("]");
                    text.replaceSelection(new String(buff));
                }
            }
            e.consume();
            return;
        }
    }
    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }

    // DocumentListener interface
    public void changedUpdate(DocumentEvent e) { }
    public void insertUpdate(DocumentEvent e)   { update(e); }
    public void removeUpdate(DocumentEvent e)   { update(e); }

    /**
     * Reads the entire document rather than the changed range, so replyString always equals the
     * full text after each edit; a failure while reading leaves replyString unchanged.
     */
    void update(DocumentEvent e) {
        try {
            Document doc = e.getDocument();
            String   val = doc.getText(0, doc.getLength());
            setString(val);
        } catch (Exception ex) {
            // ignore it...
        }
    }

    // PropertyChangeListener interface
    public void propertyChange(PropertyChangeEvent e) {
        String propName = e.getPropertyName();
        if (propName.equals(REPLY_STRING)) {
            String newValue = (String) e.getNewValue();
            // A null new value is ignored, so the text area keeps its current contents.
            if (newValue != null) {
                text.setText(newValue);
            }
        }
    }



    public static void main(String[] args) { // for test only
        try {
            UIFactory.SetDefaultLookAndFeel();

            ReplyStringTool tool  = new ReplyStringTool();

            JFrame frame = new JFrame();
            frame.setTitle("ReplyStringTool");
            frame.getContentPane().add(tool);

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The frame takes half the screen in each direction and is centred; on a 1920x1080
            // screen that is 960x540 placed at (480, 270).
            int w = screenSize.width  / 2;
            int h = screenSize.height / 2;
            frame.pack();
            frame.setSize(w, h);
            frame.setLocation((screenSize.width  - w) / 2,
                            (screenSize.height - h) / 2);
            frame.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
