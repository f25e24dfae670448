package zenvizo.ui.util;

import java.awt.Color;

/**
 * Default values of the terminal preferences.
 */
public class PropertiesNames
{
	/** Default screen background ("bgcolor"). */
	public static final Color defaultBGColor = Color.black;
	/** Default screen foreground ("fgcolor"). */
	public static final Color defaultFGColor = Color.green;
}
