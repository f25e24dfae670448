/*
 * Stand-in for the terminal connector's Protocol (zenvizo.connector.io, the maker's JCA resource
 * adapter): the terminal type names offered in the connection preferences. Not the real adapter.
 */
package zenvizo.connector.io;

/**
 * Screen type names: IBM 3270 models (the model number gives the screen size: 2 24x80, 3 32x80,
 * 4 43x80, 5 27x132), Bull VIP devices and VT terminals.
 */
public class Protocol {
	public static String[] ibmNames = { "IBM-3278-2", "IBM-3278-2-E", "IBM-3278-3", "IBM-3278-3-E",
			"IBM-3278-4", "IBM-3278-4-E", "IBM-3278-5", "IBM-3278-5-E" };
	public static String[] vipNames = { "DKU7107D", "DKU7102", "VIP7700" };
	public static String[] telnetNames = { "VT100", "VT220", "VT320" };
}
