package zenvizo.ui;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.Reader;

import javax.swing.JTextPane;

/**
 * Text pane that reads its text from a Reader and prints it, in its own font and page format, on
 * the default printer without a dialog.
 */
public class JBTextPane extends JTextPane {

	private PageFormat pageFormat;

	/** The page format to print with; null uses the printer's default page. */
	public void setPageFormat(PageFormat pf) {
		pageFormat = pf;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	/**
	 * Replaces the text with everything r gives; a read error keeps what was read before it.
	 */
	public void readData(Reader r) {
		StringBuilder b = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = r.read(buf)) != -1;) b.append(buf, 0, n);
		} catch (IOException ex) {
		} finally {
			try {
				r.close();
			} catch (IOException ex) {
			}
		}
		setText(b.toString());
	}

	/**
	 * Prints the text, as many pages as it needs.
	 * @return true
	 */
	@Override
	public boolean print() throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new TextPrintable(getText(), getFont()), (pageFormat != null) ? pageFormat : job.defaultPage());
		job.print();
		return true;
	}
}
