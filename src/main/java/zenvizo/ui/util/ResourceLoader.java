package zenvizo.ui.util;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Reads texts and images from a ResourceBundle. A missing bundle, key or image gives null.
 */
public class ResourceLoader
{
	private ResourceBundle bundle;

	/**
	 * @param baseName the bundle base name, for example "zenvizo.ui.util.UIResources"
	 */
	public ResourceLoader(String baseName)
	{
		try
		{
			bundle = ResourceBundle.getBundle(baseName);
		}
		catch (MissingResourceException ex)
		{
			System.err.println("Missing resource bundle: " + baseName);
		}
	}

	/**
	 * @return the text of key, or null when the key is missing
	 */
	public String getResourceString(String key)
	{
		if (bundle == null || key == null) return null;
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException ex)
		{
			return null;
		}
	}

	/**
	 * The value of key is an image path relative to the folder zenvizo/ui/util/.
	 *
	 * @return the image, or null when the key or the image file is missing
	 */
	public ImageIcon getImageIcon(String key)
	{
		String path = getResourceString(key);
		if (path == null) return null;
		URL url = UIConstant.class.getResource(path.trim());
		return url == null ? null : new ImageIcon(url);
	}
}
