package zenvizo.ui;

import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import zenvizo.ui.util.UIFactory;

/**
 * Printer settings: the printer font, whether to ask for the printer on each print (askprn), and
 * the choice of printer and page, kept as the volatile "prnjob" and "pgform".
 */
public class PrinterPreferencesPanel extends FontPreferencesPanel {

	public PrinterPreferencesPanel(final PrefsModel model) {
		super(model, 2);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JCheckBox ask = UIFactory.CreateCheckBox(GeneralPreferences.prefsString("askPrinter"));
		ask.setSelected(model.getBooleanValue("askprn", true));
		ask.addActionListener(e -> model.setProperty("askprn", Boolean.toString(ask.isSelected())));
		p.add(ask);
		JButton setup = UIFactory.CreateButton(GeneralPreferences.prefsString("printerSetup"));
		setup.addActionListener(e -> choosePrinter(model));
		p.add(setup);
		add(p);
	}

	/**
	 * Asks for the printer, then the page format, and sets them on model as the volatile "prnjob"
	 * (a PrinterJob) and "pgform" (a PageFormat). Nothing changes when the printer dialog is
	 * cancelled.
	 */
	static void choosePrinter(PrefsModel model) {
		PrinterJob job = (PrinterJob) model.getVolatileProperty("prnjob");
		if (job == null) {
			job = PrinterJob.getPrinterJob();
		}
		if (!job.printDialog()) {
			return;
		}
		PageFormat pf = (PageFormat) model.getVolatileProperty("pgform");
		pf = job.pageDialog(pf != null ? pf : job.defaultPage());
		model.setVolatileProperty("prnjob", job);
		model.setVolatileProperty("pgform", pf);
	}
}
