package zenvizo.printer;

import java.util.EventObject;

/**
 * Print output sent by a terminal display to its print listeners.
 */
public class PrintEvent extends EventObject {

	private final Object output;

	/**
	 * @param output the text to print: a String (lines joined with "\n") or an ArrayList of Strings.
	 */
	public PrintEvent(Object source, Object output) {
		super(source);
		this.output = output;
	}

	public Object getOutput() {
		return output;
	}
}
