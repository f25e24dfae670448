package zenvizo.ui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.Timer;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Borderless window showing a component, centred on its owner (or the screen). The constructor
 * shows it; it closes after its delay or on a mouse click.
 */
public class JBSplashScreen extends JWindow {

	private final Timer timer;

	/**
	 * @param millis delay in milliseconds before the window closes by itself.
	 * @param onTop true to keep the window above all other windows.
	 */
	public JBSplashScreen(JComponent content, Frame owner, int millis, boolean onTop) {
		super(owner);
		((JComponent) getContentPane()).setBorder(UIConstant.raisedBorder);
		getContentPane().add(content);
		// The visible glass pane receives every click, whatever the content holds.
		Component glass = getGlassPane();
		glass.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				close();
			}
		});
		glass.setVisible(true);
		timer = new Timer(millis, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		timer.setRepeats(false);
		pack();
		UIFactory.CenterDialogRelative(owner, this);
		setAlwaysOnTop(onTop);
		setVisible(true);
		timer.start();
	}

	/**
	 * Closes the window now.
	 */
	public void close() {
		timer.stop();
		dispose();
	}
}
