package zenvizo.ui;

import java.util.ArrayList;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Combo box of character-set converters. The items come from the JWT resources
 * "characterSettn3270" + i (or "characterSettelnet" + i for the telnet list), i = 0, 1, ... up to
 * the first missing key; each value is "label converterClassName". Items are {" " + label, class}.
 */
public class CharSetCombo extends DoubleArrayCombo {

	/** List type of the telnet character sets. */
	private static final int TELNET = 1;

	/**
	 * The tn3270 list, with the item of class selectedCharsetClass selected.
	 */
	public CharSetCombo(String selectedCharsetClass) {
		this(selectedCharsetClass, 0);
	}

	/**
	 * @param type 1 for the telnet list, anything else for the tn3270 list
	 */
	public CharSetCombo(String selectedCharsetClass, int type) {
		this(load(type == TELNET ? "characterSettelnet" : "characterSettn3270"), selectedCharsetClass);
	}

	private CharSetCombo(String[][] list, String selectedCharsetClass) {
		super(list[0], list[1], selectedCharsetClass);
	}

	/** Reads prefix + i entries; returns {labels, classes}. */
	private static String[][] load(String prefix) {
		ArrayList labels = new ArrayList();
		ArrayList classes = new ArrayList();
		for (int i = 0;; i++) {
			String item = UIConstant.JWTResLoader.getResourceString(prefix + i);
			if (item == null) break;
			String[] t = UIFactory.tokenize(item);
			if (t.length < 2) break;
			labels.add(" " + t[0]);
			classes.add(t[1]);
		}
		return new String[][] { (String[]) labels.toArray(new String[0]), (String[]) classes.toArray(new String[0]) };
	}
}
