/*
 * Lets a window hand out the Printer3270Panel it holds.
 */
package zenvizo.jwt;

interface PrinterFrame {

    public Printer3270Panel getPrinterPanel() ;
}
