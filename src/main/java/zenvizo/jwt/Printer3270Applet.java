/*
 * Hosts the printer user interface either inside an applet or as a small command-line window. init
 * builds one Printer3270Frame from applet parameters and shows that frame's content pane inside
 * the applet. Both init and main can pass the frame to autoStart, which starts the printer and
 * turns each failure into an alert box.
 */
package zenvizo.jwt;

import javax.swing.JApplet;

import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public final class Printer3270Applet extends JApplet {

    /**
     * Static, so a later init call on any instance reuses the same frame and printer instead of
     * building new ones.
     */
    static Printer3270Frame prnFrame = null;

    public void init() {

        if (prnFrame == null) {
            String cset = getParameter("charset");
            String lu = getParameter("lu");
            String addr = getParameter("addr");
            String auto = getParameter("autostart");            

            prnFrame = new Printer3270Frame(addr, lu, cset, true, true);

            // Only the presence of autostart is checked, so even the value "false" starts the
            // printer.
            if (auto != null) {
                autoStart(prnFrame);
            }
        }

        prnFrame.getContentPane().setBackground(UIConstant.zenvizoLiteGreen);
        // The applet takes over the frame's content pane, so the panel's controls appear in the
        // page while the frame itself is not made visible here.
        setContentPane(prnFrame.getContentPane());
    }

    private static void autoStart(Printer3270Frame frame) {
        String mess ;
        try {
            frame.getPrinterPanel().getPrinter3270().startPrinter();
        }
        catch (javax.resource.ResourceException e) {
            // getLinkedException may return null. Then ex.toString() throws, and the catch builds
            // a message without the linked part.
            java.lang.Exception ex = e.getLinkedException();
            try {
                mess = e.toString() + " : " + e.getMessage() +
                       "\nLinked : " + ex.toString() + " : " + ex.getMessage();
            }
            catch (NullPointerException x) {
                mess = e.toString() + " : " + e.getMessage();
            }

            UIFactory.AlertBox(frame, "Printer connection exception", mess);
        }
        catch (NullPointerException ex) {
            UIFactory.AlertBox(frame, "Printer parameter exception", ex.toString());
        }
        catch (java.lang.IllegalArgumentException ex) {
            UIFactory.AlertBox(frame, "Printer parameter exception", ex.getMessage());
        }

    }

    // run from command line for a minimal printer window that is not an applet
    public static void main(String[] args)
    {
        String cset="zenvizo.connector.convert.EbcdicAscii";
        String lu = null;
        String addr = null;
        boolean bDbg = false;
        boolean bAddr = false;
        boolean bCharSet = false;
        boolean bLU = false;
        boolean bAuto = false;

            // parse command line
        for (int i=0 ; i<args.length ; i++) {
                // Each flag only arms the next argument as its value, which is then consumed and
                // the state reset. For example "-a host -l LU1 -s" sets addr and lu and enables
                // auto start. A bare value with no armed flag ends the program with status -2.
                if (args[i].equals("-a")) {
                    bDbg=false; bAddr=true; bCharSet=false; bLU=false;
                }
                else if (args[i].equals("-c")) {
                    bDbg=false; bAddr=false; bCharSet=true; bLU=false;
                }
                else if (args[i].equals("-l")) {
                    bDbg=false; bAddr=false; bCharSet=false; bLU=true;
                }
                else if (args[i].equals("-s")) {
                    bAuto=true ; bDbg=true; bAddr=false; bCharSet=false; bLU=false;
                }
                else if (bAddr) {
                    addr = args[i];
                    bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                }
                else if (bCharSet) {
                    cset = args[i];
                    bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                }
                else if (bLU) {
                    lu = args[i];
                    bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                }
                else {
                    System.err.println("args[" + i + "]:" + args[i] + " Unknown option");
                    System.err.println("Syntax : Printer3270Applet -a address -l LU_name [-c char_set] [-s] [-d]");
                    System.exit(-2);
                }
        }

        // standAlone true with inAnApplet false gives a Quit button whose exit ends the JVM.
        Printer3270Frame frame = new Printer3270Frame(addr, lu, cset, true, false);
        frame.pack();
        frame.setVisible(true);

        if (bAuto) autoStart(frame);
    }


}
