/*
 * Builds a titled preferences group for terminal emulation: a videoMode check box and an
 * acsProcessing combo. Each control takes its start value from the PrefsModel and sends changes
 * back through a TerminalPrefsAdapter keyed by the same name.
 */
package zenvizo.jwt;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import zenvizo.ui.DoubleArrayCombo;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.layout.JBGridLayout;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/** 
  * This panel contains the controls that set the preferences for a
  * Terminal Emulation.
  * 
  */
public class EmulationPrefsPanel extends JPanel {
	protected PrefsModel prefsModel;
    /**
     * This panel contains the controls that set the preferences for a
     * Terminal Emulation.
     */
    public EmulationPrefsPanel(PrefsModel model) {
		this.prefsModel = model;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		JPanel p = new JPanel();		
		p.setLayout(new JBGridLayout(2, 2, 7, 3));	
		Border b = new TitledBorder(UIConstant.compBorder, 
									getResourceString("title17"));
		p.setBorder(b);
		// A 10-pixel strut goes in before the check box and takes a grid cell of its own.
		p.add(Box.createHorizontalStrut(10));
		JCheckBox cb = UIFactory.CreateCheckBox(getResourceString("label21"));
		cb.addActionListener(new TerminalPrefsAdapter("videoMode", prefsModel));
		// Passes false as the fallback for a missing videoMode value.
		cb.setSelected(prefsModel.getBooleanValue("videoMode", false));
		p.add(cb);

		JLabel lab = UIFactory.CreateLabel(getResourceString("label22"));
		lab.setHorizontalAlignment(JLabel.RIGHT);
		p.add(lab);
		// Each label comes from resources, with a padded English fallback when the lookup returns
		// null; acsVal lists, in the same order, the values passed alongside the labels.
		String [] acs = new String[3];
		String str = getResourceString("acsNone");
		acs[0] = (str!=null)? str : "  None  ";
		str = getResourceString("acsAscii");
		acs[1] = (str!=null)? str : "  Ascii  ";
		str = getResourceString("acsGraphics");
		acs[2] = (str!=null)? str : "  Graphic  ";
		String [] acsVal = {"", "ascii", "vt100"};
		try {
			// If reading the property throws, the combo starts from "vt100"; any returned value,
			// null included, is passed as it is.
			str = prefsModel.getProperty("acsProcessing");
		} 
		catch(Exception ex) {
			str = "vt100";
		}
		JComboBox combo = new DoubleArrayCombo(acs, acsVal, str); 
		combo.setAlignmentX(Component.LEFT_ALIGNMENT);
		combo.setActionCommand("acsProcessing");
		combo.addActionListener(
					new TerminalPrefsAdapter("acsProcessing", prefsModel));
		p.add(combo);
		this.add(p);
		
    }
	/**
	 * Every key gets the prefix "Preferences.", so "label21" is looked up as "Preferences.label21"
	 * in the UI resource loader.
	 */
	protected String getResourceString(String key) {
		return UIConstant.UIResLoader.getResourceString("Preferences." +key);
	}
	protected ImageIcon getImageIcon(String key) {
		return UIConstant.UIResLoader.getImageIcon("Preferences." +key);
	}
}
