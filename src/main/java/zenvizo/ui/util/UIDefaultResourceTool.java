package zenvizo.ui.util;

import javax.swing.ImageIcon;

/**
 * Resource tool reading a resource loader, then an optional second one for the keys the first
 * lacks.
 */
public class UIDefaultResourceTool implements UIResourceTool {

	private final ResourceLoader loader, fallback;
	private final boolean reportMissing;

	/**
	 * @param fallback loader read when loader has no entry, or null.
	 * @param reportMissing true to print the keys found in neither loader on System.err.
	 */
	public UIDefaultResourceTool(ResourceLoader loader, ResourceLoader fallback, boolean reportMissing) {
		this.loader = loader;
		this.fallback = fallback;
		this.reportMissing = reportMissing;
	}

	@Override
	public String getResourceString(String key) {
		String s = loader.getResourceString(key);
		if (s == null && fallback != null) {
			s = fallback.getResourceString(key);
		}
		return found(s, key);
	}

	@Override
	public ImageIcon getImageIcon(String key) {
		ImageIcon icon = loader.getImageIcon(key);
		if (icon == null && fallback != null) {
			icon = fallback.getImageIcon(key);
		}
		return found(icon, key);
	}

	private <T> T found(T value, String key) {
		if (value == null && reportMissing) {
			System.err.println("Missing resource: " + key);
		}
		return value;
	}
}
