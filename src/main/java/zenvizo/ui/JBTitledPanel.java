package zenvizo.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zenvizo.ui.util.UIConstant;

/**
 * Panel with a title bar above one main component.
 */
public class JBTitledPanel extends JPanel {

	private final JLabel titleLabel;
	private JComponent mainComponent;

	public JBTitledPanel(String title) {
		super(new BorderLayout());
		setBorder(UIConstant.compBorder);
		titleLabel = new JLabel(title, SwingConstants.CENTER);
		titleLabel.setOpaque(true);
		titleLabel.setBackground(UIConstant.titlePanelColor);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(UIConstant.emptyBorder3);
		add(titleLabel, BorderLayout.NORTH);
	}

	/**
	 * Shows c below the title, in place of the previous main component.
	 */
	public void setMainComponent(JComponent c) {
		if (mainComponent != null) remove(mainComponent);
		mainComponent = c;
		if (c != null) add(c, BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * Aligns the title: SwingConstants.LEFT (2), CENTER (the default) or RIGHT.
	 */
	public void setLabelPosition(int pos) {
		titleLabel.setHorizontalAlignment(pos);
	}
}
