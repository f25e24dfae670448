package zenvizo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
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
	 * Prints the text, one text line per printed line, as many pages as it needs.
	 * @return true
	 */
	@Override
	public boolean print() throws PrinterException {
		final String[] lines = getText().split("\r?\n");
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = (pageFormat != null) ? pageFormat : job.defaultPage();
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat format, int page) {
				g.setFont(getFont());
				g.setColor(Color.black);
				FontMetrics fm = g.getFontMetrics();
				int perPage = Math.max(1, (int) (format.getImageableHeight() / fm.getHeight()));
				int first = page * perPage;
				if (first >= lines.length) return NO_SUCH_PAGE;
				int x = (int) format.getImageableX();
				int y = (int) format.getImageableY() + fm.getAscent();
				for (int i = first; i < lines.length && i < first + perPage; i++, y += fm.getHeight()) {
					if (!lines[i].isEmpty()) g.drawString(lines[i], x, y);
				}
				return PAGE_EXISTS;
			}
		}, pf);
		job.print();
		return true;
	}
}
