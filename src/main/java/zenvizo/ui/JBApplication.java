package zenvizo.ui;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Properties;

import zenvizo.ui.util.UIFactory;
import zenvizo.util.JBGetopt;

/**
 * Start-up helpers of a standalone application: command line, look and feel, frame size.
 */
public class JBApplication
{
	private static final String[] lnfNames = {"Metal", "System", "Motif", "Windows", "Mac"};

	/**
	 * @return a parser holding the usage lines and the options "lnf" and "propfile"
	 */
	public static JBGetopt getGetopt(String appName, String[] usage)
	{
		JBGetopt g = new JBGetopt(appName, usage);
		g.addToken("lnf", "lookAndFeel", 1, 1);
		g.addToken("propfile", "propfile", 1, 1);
		return g;
	}

	public static Properties createSessionProperties()
	{
		return new Properties();
	}

	/**
	 * Parses args and puts the "lnf" and "propfile" values into session.
	 *
	 * @throws IllegalArgumentException for bad arguments
	 */
	public static void parseDefaultArguments(JBGetopt g, String[] args, Properties session)
	{
		g.parse(args);
		if (g.isPresent("lnf"))
		{
			String lnf = g.getValue("lnf");
			if (!Arrays.asList(lnfNames).contains(lnf))
				throw new IllegalArgumentException("-lnf needs one of " + Arrays.toString(lnfNames));
			session.setProperty("lnf", lnf);
		}
		if (g.isPresent("propfile"))
		{
			String f = g.getValue("propfile");
			if (UIFactory.isEmptyString(f))
				throw new IllegalArgumentException("-propfile needs a file name");
			session.setProperty("propfile", f);
		}
	}

	/**
	 * Applies the look and feel of the model ("lnf"; Metal when absent).
	 */
	public static void initLookAndFeel(PrefsModel model)
	{
		UIFactory.setLnF(null, model.getProperty("lnf"));
	}

	/**
	 * Places and sizes frame from the model value prefix + "bounds" ("x,y,width,height"), or packs
	 * and centres it. Later moves and resizes are written back to the model, so that storing the
	 * model on exit keeps them.
	 */
	public static void initFrameSize(final PrefsModel model, String prefix, final Frame frame)
	{
		final String key = prefix + "bounds";
		Rectangle r = null;
		try
		{
			String[] t = UIFactory.tokenize(model.getProperty(key), ",");
			r = new Rectangle(Integer.parseInt(t[0].trim()), Integer.parseInt(t[1].trim()),
					Integer.parseInt(t[2].trim()), Integer.parseInt(t[3].trim()));
		}
		catch (Exception ex)
		{
		}
		if (r != null && r.width > 50 && r.height > 50
				&& frame.getGraphicsConfiguration().getBounds().intersects(r))
			frame.setBounds(r);
		else
		{
			frame.pack();
			frame.setLocationRelativeTo(null);
		}
		frame.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				save();
			}

			public void componentMoved(ComponentEvent e)
			{
				save();
			}

			void save()
			{
				if (frame.isShowing() && frame.getExtendedState() == Frame.NORMAL)
				{
					Rectangle b = frame.getBounds();
					model.setProperty(key, b.x + "," + b.y + "," + b.width + "," + b.height);
				}
			}
		});
	}
}
