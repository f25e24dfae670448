package zenvizo.util;

import java.util.ArrayList;

/**
 * Command line parser. An option is written -name, -longName or --longName; the words after it
 * that are not options are its arguments.
 */
public class JBGetopt
{
	/** Synopsis of the options every JBApplication accepts, for the first usage line. */
	public static final String lookAndFeelOptions = "[-lnf Metal|System|Motif|Windows|Mac] [-propfile file]";

	/** Usage lines of those options. */
	public static final String[] lookAndFeelUsage = {
		"    -lnf lookAndFeel : Metal, System, Motif, Windows or Mac",
		"    -propfile file   : preferences file read and saved instead of the default one"};

	private String appName;
	private String[] usage;
	private ArrayList<Token> tokens = new ArrayList<Token>();

	private static class Token
	{
		String name, longName, value;
		int nbArgs, maxCount, count;
	}

	/**
	 * @param appName the program name, used in error messages
	 * @param usage the usage lines
	 */
	public JBGetopt(String appName, String[] usage)
	{
		this.appName = appName;
		this.usage = usage;
	}

	/**
	 * Declares an option.
	 *
	 * @param nbArgs how many argument words the option takes; they may be left out, getValue then
	 *        gives null
	 * @param maxCount how many times the option may be given
	 */
	public void addToken(String name, String longName, int nbArgs, int maxCount)
	{
		Token t = new Token();
		t.name = name;
		t.longName = longName;
		t.nbArgs = nbArgs;
		t.maxCount = maxCount;
		tokens.add(t);
	}

	private Token find(String word)
	{
		String w = word.startsWith("--") ? word.substring(2) : word.startsWith("-") ? word.substring(1) : null;
		if (w == null || w.length() == 0) return null;
		for (Token t : tokens)
			if (w.equals(t.name) || w.equals(t.longName))
				return t;
		return null;
	}

	private Token get(String name)
	{
		for (Token t : tokens)
			if (t.name.equals(name)) return t;
		return null;
	}

	/**
	 * Parses the command line.
	 *
	 * @throws IllegalArgumentException for an unknown option, a word that belongs to no option,
	 *         or an option given too often
	 */
	public void parse(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			Token t = find(args[i]);
			if (t == null)
				throw new IllegalArgumentException(appName + ": unknown option or argument " + args[i]);
			if (++t.count > t.maxCount)
				throw new IllegalArgumentException(appName + ": option -" + t.name + " given more than " + t.maxCount + " time(s)");
			t.value = null;
			for (int n = 0; n < t.nbArgs && i + 1 < args.length && find(args[i + 1]) == null; n++)
				t.value = (t.value == null) ? args[++i] : t.value + " " + args[++i];
		}
	}

	/**
	 * @return true when the option (short name) was given
	 */
	public boolean isPresent(String name)
	{
		Token t = get(name);
		return t != null && t.count > 0;
	}

	/**
	 * @return the argument of the option (short name), or null when the option or its argument is
	 *         absent
	 */
	public String getValue(String name)
	{
		Token t = get(name);
		return t == null ? null : t.value;
	}

	/**
	 * @return the usage lines, one per line
	 */
	public String getUsage()
	{
		StringBuilder buff = new StringBuilder();
		for (int i = 0; usage != null && i < usage.length; i++)
			if (usage[i] != null) buff.append(usage[i]).append(System.getProperty("line.separator"));
		return buff.toString();
	}
}
