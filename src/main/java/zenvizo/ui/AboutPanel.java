/*
 * Builds an about panel in one of two ways: from resource keys read under a prefix, with an
 * optional icon on the west and a centre column of bold name, version, a gap and the text; or from
 * one image centred on a given background colour.
 */
package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import zenvizo.ui.util.ResourceLoader;
import zenvizo.ui.util.UIConstant;

/**
 * About content: an application's icon, name, version and text, or a single image.
 */
public class AboutPanel extends JPanel {

	/**
	 * Reads "&lt;prefix&gt;Icon", "&lt;prefix&gt;Name", "&lt;prefix&gt;Version" and
	 * "&lt;prefix&gt;Text" (lines separated by \n) from loader.
	 */
	public AboutPanel(ResourceLoader loader, String prefix) {
		super(new BorderLayout(15, 0));
		setBorder(UIConstant.emptyBorder5);
		// A missing icon adds nothing, so the centre column takes the whole width.
		ImageIcon icon = loader.getImageIcon(prefix + "Icon");
		if (icon != null) {
			add(new JLabel(icon), BorderLayout.WEST);
		}
		JPanel texts = new JPanel();
		texts.setOpaque(false);
		texts.setLayout(new BoxLayout(texts, BoxLayout.Y_AXIS));
		JLabel name = new JLabel(loader.getResourceString(prefix + "Name"));
		name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
		texts.add(name);
		texts.add(new JLabel(loader.getResourceString(prefix + "Version")));
		texts.add(Box.createVerticalStrut(10));
		JTextArea text = new JTextArea(loader.getResourceString(prefix + "Text"));
		text.setEditable(false);
		text.setFocusable(false);
		text.setOpaque(false);
		// Gives the text area the same left alignment as the labels, so BoxLayout lines up the
		// left edges of all three instead of offsetting the text.
		text.setAlignmentX(LEFT_ALIGNMENT);
		texts.add(text);
		add(texts, BorderLayout.CENTER);
	}

	/**
	 * Shows image alone, centred on background.
	 */
	public AboutPanel(ImageIcon image, Color background) {
		super(new BorderLayout());
		setBackground(background);
		add(new JLabel(image), BorderLayout.CENTER);
	}
}
