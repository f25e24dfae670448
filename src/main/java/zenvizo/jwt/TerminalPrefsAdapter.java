/*
 * Routes Swing events from a preferences control into a single PrefsModel key, with one adapter
 * built per key and actionPerformed choosing what to do by comparing that key against known names.
 * Combo boxes, radio buttons and check boxes send action events, and text fields send document
 * events whose full text is stored. Check-box keys toggle the stored boolean instead of reading
 * the box, and conntype, screenType and as400 also set related keys such as emul, screenType and
 * keyMap. Most branches swallow exceptions, so an unexpected event source or item type leaves the
 * model unchanged.
 */
package zenvizo.jwt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenvizo.ui.PrefsModel;

public class TerminalPrefsAdapter implements ActionListener, DocumentListener
{
    /**
     * Chooses the actionPerformed branch and is also the property written by document updates; a
     * key that matches no branch makes action events do nothing.
     */
    String key;
    PrefsModel model;

    public TerminalPrefsAdapter(String key, PrefsModel model)
    {
        this.key = key;
        this.model = model;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (key.equals("lnf"))
        {
            try
            {
                model.setProperty(key,e.getActionCommand());
            }
            catch (Exception ex) { }
        }
        else if (key.equals("jbfontsize"))
        {
            try
            {
                // The selected item itself is stored, so this combo must hold plain strings; any
                // other item type fails the cast and is ignored.
                model.setProperty(key,(String) ((JComboBox) e.getSource()).getSelectedItem());
            }
            catch (Exception ex) { }
        }
        else if (key.equals("characterSet"))
        {
            try
            {
                // Items here are string arrays, and element [1] is the stored value; element [0]
                // is not read.
                model.setProperty(key,((String[])
                                                ((JComboBox) e.getSource()).getSelectedItem())[1]);
            }
            catch (Exception ex) { }
        }
        else if (key.equals("prn3270char"))
		{
			try
			{
				model.setProperty(key,((String[]) 
				                        ((JComboBox) e.getSource()).getSelectedItem())[1]);
			}
			catch (Exception ex) { }
		}
        else if (key.equals("showbar"))
        {
            // Absent counts as false, so the first click on a missing showbar stores "true".
            boolean b = model.getBooleanValue("showbar",false);
            model.setProperty("showbar",Boolean.toString(!b));
        }
        else if (key.equals("showkbd"))
        {
            boolean b = model.getBooleanValue("showkbd",false);
            model.setProperty("showkbd",Boolean.toString(!b));
        }
        else if (key.equals("emul"))
        {
            try
            {
                model.setProperty(key,e.getActionCommand());

            }
            catch (Exception ex) { }
        }
        else if (key.equals("conntype"))
        {
            try
            {
                // Element [1] of the selected item becomes conntype, and related keys are then
                // adjusted to match the chosen protocol.
                String type = (String) 
		                        ((Object[]) 
		                                          ((JComboBox) e.getSource()).getSelectedItem())[1];

                model.setProperty(key,type);
                String t = model.getProperty("emul");

                if (type.equals("tn3270"))
                {
                    // emul is replaced only when it is missing or set for the other family: 7107
                    // becomes 3270 under tn3270, and a value such as 5250 is kept.
                    if (t == null || t.equals("7107") || t.equals("7700"))
                        model.setProperty("emul","3270");
                    model.setProperty("screenType","IBM-3278-2-E");
                    // The AS/400 key map is set only when the as400 flag is already true;
                    // switching to tn3270 otherwise leaves keyMap as it was.
                    if (model.getBooleanValue("as400",false))
                        model.setProperty("keyMap",new String("zenvizo/connector/convert/keys.as400.ser"));
                }
                else if (type.equals("tnvip"))
                {
                    // Under tnvip, a missing emul or 3270/5250 becomes 7107; for example conntype
                    // tnvip with emul 5250 stores emul 7107 and screenType DKU7107D.
                    if (t == null || t.equals("3270") || t.equals("5250"))
                        model.setProperty("emul","7107");
                    model.setProperty("screenType","DKU7107D");
                }
                else if (type.equals("telnet"))
                {
                    // telnet sets only the screen type; emul is left as it was.
                    model.setProperty("screenType","VT320");
                }
            }
            catch (Exception ex) { }
        }
        else if (key.equals("screenType"))
        {
            try
            {
                String type = (String) ((JComboBox) e.getSource()).getSelectedItem();

                model.setProperty(key,type);
                // The screen type's prefix picks emul: IBM-3278-2-E gives 3270, DKU7107D gives
                // 7107, and any other prefix leaves emul unchanged.
                if (type.startsWith("IBM"))
                    model.setProperty("emul","3270");
                else if (type.startsWith("DKU") || type.startsWith("VIP"))
                    model.setProperty("emul","7107");
            }
            catch (Exception ex) { }
        }
        else if (key.equals("jbfontstyle"))
		{
			try
			{
				model.setProperty(key,e.getActionCommand());
			}
			catch (Exception ex) { }
		}
        else if (key.equals("as400"))
        {
            // Toggles the stored flag, with absent counting as false. Under tn3270 the key map
            // follows it: the AS/400 map when true, an empty string when false. For other
            // protocols keyMap is left unchanged.
            boolean b = !model.getBooleanValue("as400",false);
            String proto = null;
            try { proto = model.getProperty("conntype"); } catch (Exception ex) { }
            if (b)
            {
                model.setProperty("as400","true");
                if (proto != null && proto.equals("tn3270"))
                    model.setProperty("keyMap",new String("zenvizo/connector/convert/keys.as400.ser"));
            }
            else
            {
                model.setProperty("as400","false");
                if (proto != null && proto.equals("tn3270"))
                    model.setProperty("keyMap",new String(""));
            }
        }
        else if (key.equals("startprn"))
        {
            boolean b = model.getBooleanValue("startprn",false);
            model.setProperty("startprn",Boolean.toString(!b));
        }
        else if (key.equals("prnfont"))
		{
			try
			{
				model.setProperty(key,(String) ((JComboBox) e.getSource()).getSelectedItem());
			}
			catch (Exception ex) { }
		}
		else if (key.equals("prnfontsize"))
		{
			try
			{
				model.setProperty(key,(String) ((JComboBox) e.getSource()).getSelectedItem());
			}
			catch (Exception ex) { }
		}
		else if (key.equals("prnfontstyle"))
		{
			try
			{
				model.setProperty(key,e.getActionCommand());
			}
			catch (Exception ex) { }
		}
        else if (key.equals("jbfont"))
		{
			try
			{
				model.setProperty(key,(String) ((JComboBox) e.getSource()).getSelectedItem());
			}
			catch (Exception ex) { }
		}
        else if (key.equals("acsProcessing"))
        {
            try
            {
                model.setProperty(key,((String[]) 
                                        ((JComboBox) e.getSource()).getSelectedItem())[1]);
            }
            catch (Exception ex) { }
        }
        else if (key.equals("askprn"))
        {
            boolean b = model.getBooleanValue("askprn",false);
            model.setProperty("askprn",Boolean.toString(!b));
        }
        else if (key.equals("videoMode"))
        {
            boolean b = model.getBooleanValue("videoMode",false);
            model.setProperty("videoMode",Boolean.toString(!b));
        }
        else if (key.equals("uppercase"))
        {
            // uppercase, trim and fwdprint count as true when absent, so the first click on a
            // missing key stores "false".
            boolean b = model.getBooleanValue("uppercase",true);
            model.setProperty("uppercase",Boolean.toString(!b));
        }
        else if (key.equals("trim"))
        {
            boolean b = model.getBooleanValue("trim",true);
            model.setProperty("trim",Boolean.toString(!b));
        }
        else if (key.equals("fwdprint"))
        {
            boolean b = model.getBooleanValue("fwdprint",true);
            model.setProperty("fwdprint",Boolean.toString(!b));
        }
	}

	/**
	 * Attribute changes do not alter the text, so nothing is stored for them.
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
		Document doc = e.getDocument();

		try
		{
			// Every insert or removal stores the document's whole current text under the key; a
			// failed read or write is swallowed and leaves the previous value.
			model.setProperty(key, doc.getText(0,doc.getLength()));
		}
		catch (BadLocationException ex) { }
		catch (Exception ex) { }
	}
}
