/*
 * Wraps a Printer3270Panel in a top-level window and offers a command-line entry point that builds
 * that window. The constructor stores the panel in a static field, so getPrinterPanel and the
 * window-closing handler act on the most recently created panel. Closing the window does nothing
 * by itself: it routes to the panel's exit, which may ask for confirmation, stop the printer,
 * dispose the frame and, for a stand-alone panel, end the JVM. main checks the Java version,
 * parses flags, shows the frame and can start the printer at once.
 */
package zenvizo.jwt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIFactory;

public final class Printer3270Frame extends JFrame {
    private static transient boolean _debug_ = false;
    static Printer3270Panel printerPane;

    public Printer3270Frame(String addr, String lu, String charset, boolean standAlone,
                            boolean inAnApplet) {
            // A null PrefsModel makes the panel build its own default settings.
            this(addr, lu, charset, standAlone, inAnApplet, null);
    }

    public Printer3270Frame(String addr, String lu, String charset, boolean standAlone,
                            boolean inAnApplet, PrefsModel model) {
        printerPane = new Printer3270Panel(addr, lu, charset, standAlone, inAnApplet, model);
        setTitle("Zenvizo 3270 Printer");
        setContentPane(printerPane);
        // The default close is disabled so that the panel's exit can refuse to close while the
        // printer runs.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e){
                printerPane.exit();
            }
        });
    }

    Printer3270Panel getPrinterPanel() {
        return printerPane;
    }

    // run from command line for a minimal printer window that is not an applet
    public static void main(String[] args)
   {
       try {
            // The comparison is lexicographic on strings. For example "1.2.2" sorts before "1.3"
            // and exits with status -1.
            String vers = System.getProperty("java.version");
            if (vers.compareTo("1.3") < 0) {
                System.err.println("!!!WARNING: This program needs to be run with a 1.3 or higher version Virtual Machine !!!");
                System.exit(-1);
            }

            String charset="zenvizo.connector.convert.EbcdicAscii";
            String lu = null;
            String addr = null;
            boolean bDbg = false;
            boolean bAddr = false;
            boolean bCharSet = false;
            boolean bLU = false;
            boolean bAuto = false;

                // parse command line
            for (int i=0 ; i<args.length ; i++) {
                    // This uses the same flag scheme as the applet's main, plus -d, which sets the
                    // debug flag. A value with no armed flag prints the syntax and exits with -2.
                    if (args[i].equals("-a")) {
                        bDbg=false; bAddr=true; bCharSet=false; bLU=false;
                    }
                    else if (args[i].equals("-d")) {
                        _debug_ = true; bDbg=true; bAddr=false; bCharSet=false; bLU=false;
                    }
                    else if (args[i].equals("-c")) {
                        bDbg=false; bAddr=false; bCharSet=true; bLU=false;
                    }
                    else if (args[i].equals("-s")) {
                        bAuto=true ; bDbg=true; bAddr=false; bCharSet=false; bLU=false;
                    }
                    else if (args[i].equals("-l")) {
                        bDbg=false; bAddr=false; bCharSet=false; bLU=true;
                    }
                    else if (bAddr) {
                        addr = args[i];
                        bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                    }
                    else if (bCharSet) {
                        charset = args[i];
                        bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                    }
                    else if (bLU) {
                        lu = args[i];
                        bDbg=false; bAddr=false; bCharSet=false; bLU=false;
                    }
                    else {
                        System.err.println("args[" + i + "]:" + args[i] + " Unknown option");
                        System.err.println("Syntax : Printer3270Frame -a address -l LU_name [-c char_set] [-d]");
                        System.exit(-2);
                    }
            }

            Printer3270Frame f = new Printer3270Frame(addr, lu, charset, true, false);
            f.setLocation(15,15);
            f.pack();
            f.setVisible(true);

            if (bAuto) {
                String mess ;
                try {
                    f.getPrinterPanel().getPrinter3270().startPrinter();
                }

                catch (javax.resource.ResourceException e) {
                    // A null linked exception makes ex.toString() throw, and the catch then builds
                    // the shorter message.
                    java.lang.Exception ex = e.getLinkedException();
                    try {
                        mess = e.toString() + " : " + e.getMessage() +
                               "\nLinked : " + ex.toString() + " : " + ex.getMessage();
                    }
                    catch (NullPointerException x) {
                        mess = e.toString() + " : " + e.getMessage();
                    }
                    UIFactory.AlertBox(f, "Printer connection exception", mess);
                }
                catch (NullPointerException ex) {
                    UIFactory.AlertBox(f, "Printer parameter exception", ex.toString());
                }
                catch (java.lang.IllegalArgumentException ex) {
                    UIFactory.AlertBox(f, "Printer parameter exception", ex.getMessage());
                }

            }
        }
        catch(java.lang.IllegalArgumentException ex) {
            // Only an IllegalArgumentException thrown outside the auto-start block reaches this
            // point, because the inner catch already handles those from startPrinter.
            System.err.println("Illegal Argument Exception:" + ex.getMessage());
            System.exit(-1);
        }
        catch(Throwable t){
            // Any other failure, errors included, prints a stack trace and exits with -2.
            System.err.println("Unexpected exception:" + t);
            t.printStackTrace();
            System.exit(-2);
        }
    }
}
