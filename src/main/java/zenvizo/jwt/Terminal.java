/*
 * Starts the terminal as a standalone desktop application. It builds the usage text, registers the
 * command-line options with JBGetopt and parses them into a session Properties object, turning the
 * -dbg argument into a "file:name#level" value. It then builds a PrefsModel from an optional
 * property file plus jeem.properties, attaches the session properties and fills defaults for
 * connection settings the model does not have. Finally it applies the look and feel and opens a
 * frame holding a TerminalPanel, whose closing is left to an AppCloser. Bad arguments print the
 * usage and exit with status -2.
 */
package zenvizo.jwt;

import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import zenvizo.ui.JBApplication;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.AppCloser;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.JBGetopt;

public class Terminal {


  public static void main(String[] args) {
    try {
        // Set before any other setup so that code running later can see the standalone mode.
        System.setProperty("zenvizo.connector.standalone", "true");


        // Manage arguments
        int i = 0;
        // Exactly ten fixed usage lines are written below, followed by the look-and-feel lines,
        // which fills the array completely.
        String[] usage = new String[10 + JBGetopt.lookAndFeelUsage.length];
        usage[i++] = "Usage : jwt [-u url [[-n user] [-p password] [-s service]]] [-lic licserver] [-d [dbgFile[#level]]] " +
                     JBGetopt.lookAndFeelOptions;
        usage[i++] = "Where :";
        usage[i++] = "    -u url           : connection url (eg : tn3270://host:port)";
        usage[i++] = "    -n user          : user's name for connection (ACP protocol only)";
        usage[i++] = "    -p password      : user's password for connection (ACP protocol only)";
        usage[i++] = "    -s service       : service name (ACP protocol only)";
        usage[i++] = "    -lic licServer   : url to the license server";
        usage[i++] = "                       Argument syntax : rmi://HOST:PORT/zenvizoLicense[#KEY]";
        usage[i++] = "    -dbg debugParams : if present, activate the trace mode";
        usage[i++] = "                       optional argument : trace file name and trace level (dbgFile[#level])";

        //  add look and feel usage
        for (int j = 0; j < JBGetopt.lookAndFeelUsage.length; j++) {
            usage[i++] = JBGetopt.lookAndFeelUsage[j];
        }

        // Instanciate arguments analyser
        JBGetopt getopt = JBApplication.getGetopt("jeem", usage);
        getopt.addToken("u", "url", 1, 1);
        getopt.addToken("n", "user", 1, 1);
        getopt.addToken("p", "password", 1, 1);
        getopt.addToken("s", "service", 1, 1);
        getopt.addToken("lic", "licenseServer", 1, 1);
        getopt.addToken("dbg", "debug", 1, 1);


        // Parse arguments
        boolean debug = false;
        Properties sessionProps = JBApplication.createSessionProperties();
        try {
            // Parsing errors surface as IllegalArgumentException and are handled at the end of
            // this block; only non-empty option values are copied into the session properties.
            JBApplication.parseDefaultArguments(getopt, args, sessionProps);
            debug = getopt.isPresent("dbg");
            String arg;
            arg = getopt.getValue("u");
            if (!UIFactory.isEmptyString(arg)) {
                sessionProps.setProperty("connectionURL", arg);
            }
            arg = getopt.getValue("n");
            if (!UIFactory.isEmptyString(arg)) {
                sessionProps.setProperty("userName", arg);
            }
            arg = getopt.getValue("p");
            if (!UIFactory.isEmptyString(arg)) {
                sessionProps.setProperty("password", arg);
            }
            arg = getopt.getValue("s");
            if (!UIFactory.isEmptyString(arg)) {
                sessionProps.setProperty("service", arg);
            }
            arg = getopt.getValue("lic");
            if (!UIFactory.isEmptyString(arg)) {
                sessionProps.setProperty("licenseServer", arg);
            }

            // Examples: "-dbg trace.log#7" gives "file:trace.log#7", "trace.log" alone gives
            // "file:trace.log#1023", and with no value the name "jwt.tr" and level 1023 are used.
            if (debug) {
                String[] dbgParts = new String[2];
                dbgParts[0] = null;
                dbgParts[1] = null;
                int level = 1023;
                arg = getopt.getValue("dbg");
                if (arg == null) {
                    arg = "jwt.tr#1023";
                }
                // argument syntax is dbgFile[#level]
                dbgParts = UIFactory.tokenize(arg, "#");
                if (dbgParts.length >= 2) {
                    // A level that is not a number keeps the default of 1023 instead of aborting
                    // startup.
                    try {
                        level = Integer.parseInt(dbgParts[1]);
                    } catch (NumberFormatException ex) {
                    }
                }
                StringBuffer debugValue = new StringBuffer("");
                // A name already starting with "file:" is used as is, so the prefix is never
                // doubled.
                if (!dbgParts[0].startsWith("file:"))
                    debugValue.append("file:");
                debugValue.append(dbgParts[0])
                          .append("#")
                          .append(level);
                sessionProps.setProperty("debug", debugValue.toString());
            }

        } catch (IllegalArgumentException ie) {
            // Prints the parser's message and the full usage, then ends the process with status -2
            // before any window is created.
            System.err.println(ie.getMessage());
            System.err.println(getopt.getUsage());
            System.exit(-2);
        }

    File propFile = null;
    String prop = sessionProps.getProperty("propfile");
    // An empty or absent propfile property leaves propFile null, so the model relies on the
    // jeem.properties default.
    if (!UIFactory.isEmptyString(prop)) propFile = new File(prop);
    String[] defaults = {"jeem.properties"};
    PrefsModel prefsModel = new PrefsModel(propFile, null, defaults);
    prefsModel.setPrefix("jeem.");
    prefsModel.setName("JeemPrefs");
    prefsModel.setSessionProperties(sessionProps);
    // Each default is written into sessionProps only when prefsModel returns no value for that
    // key, so a value it already has is kept; the check runs after the session properties are
    // attached to the model.
    if (prefsModel.getProperty("connectionURL") == null)
      sessionProps.setProperty("connectionURL", "tn3270://localhost:3270");
    if (prefsModel.getProperty("userName") == null)
        sessionProps.setProperty("userName", "");
    if (prefsModel.getProperty("password") == null)
        sessionProps.setProperty("password", "");
    if (prefsModel.getProperty("service") == null)
        sessionProps.setProperty("service", "eam_access");
    if (prefsModel.getProperty("licenseServer") == null)
        sessionProps.setProperty("licenseServer", "");
    // Look and feel is applied from the preferences before any Swing component of the terminal is
    // created.
    JBApplication.initLookAndFeel(prefsModel);

    JFrame  frame = new JFrame();
    frame.setName("TERMINAL_FRAME");
    frame.setTitle("Zenvizo Web Terminal");

    TerminalPanel termPanel = new TerminalPanel(prefsModel, debug);

    frame.setContentPane(termPanel);

    // Frame size and position come from the "jeem."-prefixed preferences and are set after the
    // content pane is in place.
    JBApplication.initFrameSize(termPanel.getPrefsModel(), "jeem.", frame);

    // Closing the window does nothing by itself; the AppCloser listener receives the close request
    // together with the terminal panel.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new AppCloser(termPanel));

    frame.setVisible(true);

  } catch (Throwable t) {
    // Any failure during startup is printed with its stack trace, and main then returns without
    // showing a window.
    System.err.println("Error:" + t);
    t.printStackTrace();
  }

  }
}
