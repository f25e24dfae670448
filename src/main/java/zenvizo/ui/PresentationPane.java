package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zenvizo.ui.util.UIConstant;

/**
 * Title pane: the "&lt;key&gt;Icon" image above the "&lt;key&gt;Text" text (JWT bundle), centred on a
 * vertical gradient.
 */
public class PresentationPane extends JPanel {

	private final Color from, to;

	/**
	 * @param from colour at the top.
	 * @param to colour at the bottom.
	 */
	public PresentationPane(String key, Color from, Color to) {
		super(new BorderLayout());
		this.from = from;
		this.to = to;
		JLabel label = new JLabel(UIConstant.JWTResLoader.getResourceString(key + "Text"),
				UIConstant.JWTResLoader.getImageIcon(key + "Icon"), SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setForeground(Color.white);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 20f));
		add(label, BorderLayout.CENTER);
		// About the size of an 80x24 terminal, so the window keeps its size on connection.
		Dimension d = label.getPreferredSize();
		setPreferredSize(new Dimension(Math.max(d.width + 40, 640), Math.max(d.height + 40, 400)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, from, 0, getHeight(), to));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}
}
