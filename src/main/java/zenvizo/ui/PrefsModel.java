package zenvizo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import zenvizo.ui.util.UIFactory;

/**
 * Preference model. Named (String) properties are kept in a Properties object under prefix + key,
 * which is also their key in the properties file that store() writes. Session properties (the
 * command line) are looked up first; volatile (object) properties live apart and are never
 * stored. Every change fires a PropertyChangeEvent (source the model, name the key) and sets the
 * changed flag.
 */
public class PrefsModel implements Cloneable
{
	private Properties stored = new Properties();
	private Properties session;
	private boolean useSession = true;
	private HashMap volatiles = new HashMap();
	private File propFile;
	private String prefix = "";
	private String name;
	private boolean changed;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	/**
	 * An empty model with no file.
	 */
	public PrefsModel()
	{
	}

	/**
	 * A model holding a copy of p.
	 */
	public PrefsModel(Properties p)
	{
		setProperties(p);
	}

	/**
	 * A model read from propFile or, when propFile is null, from the first of defaultFiles that
	 * exists in dir. That file is the one store() writes; when none exists it is the first default
	 * file, created by store().
	 *
	 * @param dir the folder of the default files, null for the working directory
	 */
	public PrefsModel(File propFile, File dir, String[] defaultFiles)
	{
		if (propFile == null && defaultFiles != null && defaultFiles.length > 0)
		{
			propFile = new File(dir, defaultFiles[0]);
			for (int i = 0; i < defaultFiles.length; i++)
			{
				if (new File(dir, defaultFiles[i]).isFile())
				{
					propFile = new File(dir, defaultFiles[i]);
					break;
				}
			}
		}
		this.propFile = propFile;
		if (propFile != null && propFile.isFile())
		{
			try (InputStream in = new FileInputStream(propFile))
			{
				stored.load(in);
			}
			catch (IOException ex)
			{
				System.err.println("Cannot read " + propFile + ": " + ex);
			}
		}
	}

	/**
	 * @return a copy of p (null for null)
	 */
	public static Properties cloneProperties(Properties p)
	{
		if (p == null) return null;
		Properties c = new Properties();
		c.putAll(p);
		return c;
	}

	/**
	 * An independent copy: stored, session and volatile properties, file, prefix, name and flags,
	 * without the listeners.
	 */
	public Object clone()
	{
		try
		{
			PrefsModel m = (PrefsModel) super.clone();
			m.stored = cloneProperties(stored);
			m.session = cloneProperties(session);
			m.volatiles = new HashMap(volatiles);
			m.support = new PropertyChangeSupport(m);
			return m;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError(ex.toString());
		}
	}

	// named properties

	/**
	 * @return the session value of key, else the stored one, else null
	 */
	public String getProperty(String key)
	{
		if (useSession && session != null)
		{
			String v = session.getProperty(key);
			if (v != null) return v;
		}
		return stored.getProperty(prefix + key);
	}

	/**
	 * Stores value under key and fires the event. While the session holds key, a value equal to
	 * the session value or to the stored value is only a copy and changes nothing; any other value
	 * is stored and replaces the session value. The event carries the value getProperty now gives.
	 *
	 * @throws NullPointerException when value is null; the previous value is kept
	 */
	public void setProperty(String key, String value)
	{
		if (key == null || value == null) throw new NullPointerException("null key or value");
		String old = getProperty(key);
		if (!useSession || session == null || !session.containsKey(key))
			stored.setProperty(prefix + key, value);
		else if (!value.equals(session.getProperty(key)) && !value.equals(stored.getProperty(prefix + key)))
		{
			session.remove(key);
			stored.setProperty(prefix + key, value);
		}
		if (!getProperty(key).equals(old))
			changed = true;
		support.firePropertyChange(new PropertyChangeEvent(this, key, null, getProperty(key)));
	}

	/**
	 * @return the keys of the named properties (session ones included while the session is used)
	 */
	public Enumeration propertyNames()
	{
		Set keys = new LinkedHashSet();
		if (useSession && session != null)
			keys.addAll(session.stringPropertyNames());
		for (String k : stored.stringPropertyNames())
			if (k.startsWith(prefix)) keys.add(k.substring(prefix.length()));
		return Collections.enumeration(keys);
	}

	/**
	 * @return a copy of the named properties, as getProperty sees them
	 */
	public Properties getProperties()
	{
		Properties p = new Properties();
		for (Enumeration en = propertyNames(); en.hasMoreElements();)
		{
			String k = (String) en.nextElement();
			p.setProperty(k, getProperty(k));
		}
		return p;
	}

	/**
	 * Replaces the stored named properties by a copy of p; no event is fired and the changed
	 * flag is left as it is.
	 */
	public void setProperties(Properties p)
	{
		for (String k : stored.stringPropertyNames())
			if (k.startsWith(prefix)) stored.remove(k);
		if (p != null)
			for (String k : p.stringPropertyNames())
				stored.setProperty(prefix + k, p.getProperty(k));
	}

	// typed values

	/**
	 * @return defaultValue when key is absent, else true when the text is "true" in any case
	 */
	public boolean getBooleanValue(String key, boolean defaultValue)
	{
		String v = getProperty(key);
		return v == null ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
	}

	/**
	 * @return the value as an Integer, null when absent or not a number
	 */
	public Integer getIntegerValue(String key)
	{
		try
		{
			return Integer.valueOf(getProperty(key).trim());
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * @return the map stored as text by setHashMapValue, null when absent
	 */
	public HashMap getHashMapValue(String key)
	{
		String v = getProperty(key);
		if (v == null) return null;
		HashMap map = new HashMap();
		try
		{
			for (String e : UIFactory.tokenize(v, "&"))
			{
				int i = e.indexOf('=');
				if (i > 0)
					map.put(URLDecoder.decode(e.substring(0, i), "UTF-8"), URLDecoder.decode(e.substring(i + 1), "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException ex)
		{
		}
		return map;
	}

	/**
	 * Stores map as text (key=value pairs, URL-encoded, joined by '&'), so that store() saves it.
	 * A null map changes nothing. No event is fired: the text is only the stored form of a
	 * volatile value.
	 */
	public void setHashMapValue(String key, HashMap map)
	{
		if (map == null) return;
		StringBuilder buff = new StringBuilder();
		try
		{
			for (Iterator it = map.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				if (buff.length() > 0) buff.append('&');
				buff.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException ex)
		{
		}
		stored.setProperty(prefix + key, buff.toString());
	}

	// volatile properties

	/**
	 * @return the object set under key, null when absent
	 */
	public Object getVolatileProperty(String key)
	{
		return volatiles.get(key);
	}

	/**
	 * Sets an object property (a null value removes it). It is never stored.
	 */
	public void setVolatileProperty(String key, Object value)
	{
		if (value == null)
			volatiles.remove(key);
		else
			volatiles.put(key, value);
		changed = true;
		support.firePropertyChange(new PropertyChangeEvent(this, key, null, value));
	}

	public Enumeration volatileKeys()
	{
		return Collections.enumeration(volatiles.keySet());
	}

	// flags, session, file

	public void setChanged(boolean b)
	{
		changed = b;
	}

	/**
	 * @return true when a property changed since the last setChanged(false)
	 */
	public boolean getChanged()
	{
		return changed;
	}

	/**
	 * The session properties (kept by reference) take precedence over the stored ones.
	 */
	public void setSessionProperties(Properties session)
	{
		this.session = session;
	}

	/**
	 * @param b false to read and write the stored properties only
	 */
	public void setUseSession(boolean b)
	{
		useSession = b;
	}

	/**
	 * @param prefix the prefix of the keys in the properties file, for example "jeem."
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * @param name the model name, written as the header of the properties file
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public File getPropertiesFile()
	{
		return propFile;
	}

	public void setPropertiesFile(File f)
	{
		propFile = f;
	}

	/**
	 * Writes the stored properties to the properties file; nothing happens without a file. A
	 * failure is reported on stderr.
	 */
	public void store()
	{
		if (propFile == null) return;
		try (OutputStream out = new FileOutputStream(propFile))
		{
			stored.store(out, name);
		}
		catch (IOException ex)
		{
			System.err.println("Cannot write " + propFile + ": " + ex);
		}
	}

	// listeners

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		support.addPropertyChangeListener(l);
	}

	public void addPropertyChangeListener(String key, PropertyChangeListener l)
	{
		support.addPropertyChangeListener(key, l);
	}
}
