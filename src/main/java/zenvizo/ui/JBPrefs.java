package zenvizo.ui;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
 * Base of the OK / Cancel / Apply dialogs. The dialog is modal (a subclass may call
 * setModal(false)). Subclasses build container, add createButtonPanel(flags) to it and add it to
 * the content pane themselves. OK and Apply call applyChange(); OK then closes the dialog
 * validated, Cancel and the window's close box close it not validated.
 */
public class JBPrefs extends JDialog
{
	/** The dialog content, built and added by the subclass. */
	protected JPanel container;
	/** Created by createButtonPanel with flag 1, else null. */
	protected JButton ok;
	/** Created by createButtonPanel with flag 4, disabled at first, else null. */
	protected JButton apply;
	/** Texts of the OK and Cancel buttons, read by createButtonPanel. */
	protected String labelOK = UIConstant.UIResLoader.getResourceString("UIFactory.labelOK");
	protected String labelCancel = UIConstant.UIResLoader.getResourceString("UIFactory.labelCancel");

	private JButton cancel;
	private boolean validated;
	private boolean onScreen;

	/**
	 * @param owner the owner frame, may be null
	 * @param onScreen true to have centerDialog centre on the screen rather than on the owner
	 */
	public JBPrefs(Frame owner, String title, boolean onScreen)
	{
		super(owner, title, true);
		init(onScreen);
	}

	/**
	 * @param onScreen true to have centerDialog centre on the screen rather than on the owner
	 */
	public JBPrefs(Dialog owner, String title, boolean onScreen)
	{
		super(owner, title, true);
		init(onScreen);
	}

	private void init(boolean onScreen)
	{
		this.onScreen = onScreen;
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				validated = false;
			}
		});
	}

	/**
	 * @param flags sum of 1 (OK), 2 (Cancel) and 4 (Apply)
	 * @return the button row
	 */
	protected Component createButtonPanel(int flags)
	{
		JPanel grid = new JPanel(new GridLayout(1, 0, 5, 5));
		if ((flags & 1) != 0)
		{
			ok = UIFactory.CreateButton(labelOK);
			ok.addActionListener(e -> OKPressed());
			grid.add(ok);
		}
		if ((flags & 2) != 0)
		{
			cancel = UIFactory.CreateButton(labelCancel);
			cancel.addActionListener(e -> {
				validated = false;
				close();
			});
			grid.add(cancel);
		}
		if ((flags & 4) != 0)
		{
			apply = UIFactory.CreateButton(UIConstant.UIResLoader.getResourceString("UIFactory.labelApply"));
			apply.setEnabled(false);
			apply.addActionListener(e -> ApplyPressed());
			grid.add(apply);
		}
		JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pane.add(grid);
		return pane;
	}

	/**
	 * Relabels a button of the button panel.
	 *
	 * @param which 1 OK, 2 Cancel, 4 Apply
	 */
	public void setButtonText(int which, String text)
	{
		JButton b = which == 1 ? ok : which == 2 ? cancel : which == 4 ? apply : null;
		if (b != null) b.setText(text);
	}

	/**
	 * @return true when the dialog was closed with OK and applyChange() succeeded
	 */
	public boolean isValidated()
	{
		return validated;
	}

	/**
	 * Centres the dialog on its owner, or on the screen; call it after pack().
	 */
	public void centerDialog()
	{
		UIFactory.CenterDialogRelative(onScreen ? null : getOwner(), this);
	}

	/**
	 * Applies the edits. Subclasses override it.
	 *
	 * @return false to keep the dialog open
	 */
	public boolean applyChange()
	{
		return true;
	}

	/**
	 * Closes the dialog validated if applyChange() returns true.
	 */
	public void OKPressed()
	{
		if (applyChange())
		{
			validated = true;
			close();
		}
	}

	/**
	 * Applies the edits and disables Apply until the next change.
	 */
	public void ApplyPressed()
	{
		if (applyChange() && apply != null)
			apply.setEnabled(false);
	}

	private void close()
	{
		// A disposed non-modal dialog would never report itself hidden.
		setVisible(false);
		if (isModal())
			dispose();
	}
}
