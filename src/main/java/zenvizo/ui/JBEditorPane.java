package zenvizo.ui;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Read-only HTML pane that follows its links and keeps a history, with home, back and next
 * actions. Each page shown fires a "location" property change whose new value is its URL.
 */
public class JBEditorPane extends JEditorPane implements HyperlinkListener {

	private final URL home;
	private final AppletContext context;
	private final List<URL> history = new ArrayList<URL>();
	/**
	 * Index in history of the page shown.
	 */
	private int current = -1;
	private final Action homeAction, backAction, nextAction;

	/**
	 * @param url the home page.
	 * @param context the applet context whose status line shows the link under the mouse, or null.
	 */
	public JBEditorPane(URL url, AppletContext context) throws IOException {
		this.home = url;
		this.context = context;
		setEditable(false);
		addHyperlinkListener(this);
		homeAction = new AbstractAction("home") {
			@Override
			public void actionPerformed(ActionEvent e) {
				go(home);
			}
		};
		backAction = new AbstractAction("back") {
			@Override
			public void actionPerformed(ActionEvent e) {
				show(current - 1);
			}
		};
		nextAction = new AbstractAction("next") {
			@Override
			public void actionPerformed(ActionEvent e) {
				show(current + 1);
			}
		};
		setURL(url);
	}

	public Action getHomeAction() {
		return homeAction;
	}

	public Action getBackAction() {
		return backAction;
	}

	public Action getNextAction() {
		return nextAction;
	}

	/**
	 * Shows u as a new page of the history.
	 */
	public void setURL(URL u) throws IOException {
		setPage(u);
	}

	/**
	 * Shows page and adds it to the history after the page shown, dropping the pages that followed.
	 */
	@Override
	public void setPage(URL page) throws IOException {
		super.setPage(page);
		while (history.size() > current + 1) {
			history.remove(history.size() - 1);
		}
		history.add(page);
		current++;
		changed();
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED && context != null) {
			context.showStatus(String.valueOf(e.getURL()));
		} else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (e instanceof HTMLFrameHyperlinkEvent) {
				((HTMLDocument) getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) e);
			} else {
				go(e.getURL());
			}
		}
	}

	private void go(URL u) {
		try {
			setURL(u);
		} catch (IOException ex) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
		}
	}

	/**
	 * Shows the history page at index without changing the history.
	 */
	private void show(int index) {
		if (index < 0 || index >= history.size()) {
			return;
		}
		try {
			super.setPage(history.get(index));
			current = index;
			changed();
		} catch (IOException ex) {
			UIManager.getLookAndFeel().provideErrorFeedback(this);
		}
	}

	/**
	 * Updates back and next, then tells the listeners the new location.
	 */
	private void changed() {
		backAction.setEnabled(current > 0);
		nextAction.setEnabled(current < history.size() - 1);
		// A null old value always fires, and URL.equals would resolve host names.
		firePropertyChange("location", null, history.get(current));
	}
}
