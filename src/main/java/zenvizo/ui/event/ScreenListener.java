package zenvizo.ui.event;

import java.util.EventListener;

/**
 * Listener of the screens a terminal display receives from and sends to its host.
 */
public interface ScreenListener extends EventListener
{
	/** A new screen was received (id 0). */
	void screenReceived(ScreenEvent e);

	/** A screen or string was sent (id 1). */
	void screenSent(ScreenEvent e);

	/** An exchange with the host failed (id 2). */
	void screenException(ScreenEvent e);

	/** A screen or string is about to be sent (id 3). */
	void screenSending(ScreenEvent e);
}
