package zenvizo.printer;

import java.util.EventListener;

/**
 * Receives the print output of a terminal display.
 */
public interface PrintListener extends EventListener {

	void doPrint(PrintEvent e);
}
