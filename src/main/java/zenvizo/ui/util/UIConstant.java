package zenvizo.ui.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Shared colours, borders, fonts, icons and the two resource loaders.
 */
public class UIConstant
{
	/** The application bundle (texts and icons of the terminal and administration). */
	public static final ResourceLoader JWTResLoader = new ResourceLoader("zenvizo.ui.util.JWTResources");
	/** The UI library's own bundle ("Preferences." and "UIFactory." keys). */
	public static final ResourceLoader UIResLoader = new ResourceLoader("zenvizo.ui.util.UIResources");

	public static final Color zenvizoDarkGreen = new Color(0, 102, 51);
	public static final Color zenvizoLiteGreen = new Color(204, 230, 204);
	public static final Color titlePanelColor = new Color(51, 102, 153);

	public static final Border emptyBorder5 = new EmptyBorder(5, 5, 5, 5);
	public static final Border emptyBorder3 = new EmptyBorder(3, 3, 3, 3);
	public static final Border raisedBorder = new BevelBorder(BevelBorder.RAISED);
	/** Base border of the titled group borders. */
	public static final Border compBorder = new EtchedBorder(EtchedBorder.LOWERED);
	/** Border of the read-only text zones. */
	public static final Border lborder = new BevelBorder(BevelBorder.LOWERED);
	public static final Border loweredEtchedBorder = new EtchedBorder(EtchedBorder.LOWERED);
	public static final Border raisedEtchedBorder = new EtchedBorder(EtchedBorder.RAISED);

	public static final Font mediumMSFont = new Font("Monospaced", Font.PLAIN, 12);
	public static final Font regularDlogFont = new Font("Dialog", Font.PLAIN, 12);

	/** 16x16 transparent placeholder for menu items without an icon. */
	public static final ImageIcon blank16Icon = drawIcon(0);
	public static final ImageIcon rightArrowIcon = drawIcon(1);
	public static final ImageIcon delRowIcon = drawIcon(2);

	/**
	 * Draws a 16x16 icon: 0 blank, 1 right arrow, 2 delete-row cross.
	 */
	private static ImageIcon drawIcon(int kind)
	{
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (kind == 1)
		{
			g.setColor(Color.darkGray);
			g.fillPolygon(new int[] {5, 12, 5}, new int[] {3, 8, 13}, 3);
		}
		else if (kind == 2)
		{
			g.setColor(new Color(180, 0, 0));
			g.setStroke(new BasicStroke(2f));
			g.drawLine(4, 4, 12, 12);
			g.drawLine(12, 4, 4, 12);
		}
		g.dispose();
		return new ImageIcon(img);
	}
}
