package zenvizo.jwt;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceWarning;

import zenvizo.connector.AbstractConnection;
import zenvizo.connector.AbstractTerminalManagedConnectionFactory;
import zenvizo.connector.DelegateCon;
import zenvizo.connector.ExtraDataWarning;
import zenvizo.connector.Print;
import zenvizo.connector.PrinterIndexedRecord;
import zenvizo.connector.TerminalConnection;
import zenvizo.connector.TerminalIndexedRecord;
import zenvizo.connector.TerminalRecordFactory;
import zenvizo.connector.cci.StateConnectionSpec;
import zenvizo.connector.cci.SynchroInteractionSpec;
import zenvizo.connector.data.ScreenQualifier;

/**
 * TerminalConnectionUtility is a helper class, offering use of a connection to the terminal
 * and the management of that connection.
 *
 */
public class TerminalConnectionUtility {

    protected PrintWriter debugWriter = null;

    protected Interaction inter;
    protected Connection connect;
    protected IndexedRecord inRecord;
    protected TerminalIndexedRecord outRecord;
    protected SynchroInteractionSpec spec;
    protected int defaultTimeOut = 5000, connectionTimeOut = 10000;
    /**
     * Stays -1 until the constructor maps the URL protocol onto one of the constants below.
     */
    protected int connectorType = -1;

    private final static int ACP = 0;
    private final static int TNVIP = 1;
    private final static int TN3270 = 2;
    private final static int TELNET = 3;

    protected RecordFactory rf;
    protected TerminalDisplay disp;
    protected String proto;
    protected ArrayList warnList;


  /**
   * Creates a new TerminalConnectionUtility with the provided Managed Connection Factory and no
   * specific state of connection.
   *
   * @param disp Terminal to be used.
   * @param mcf AbstractTerminalManagedConnectionFactory Used to create a new connection.
   */
    public TerminalConnectionUtility(TerminalDisplay disp,
                                     AbstractTerminalManagedConnectionFactory mcf)
        throws ResourceException {
        this(disp, mcf, null);
    } // End of constructor - TerminalConnectionUtility(2)






  /**
   * Creates a new TerminalConnectionUtility with the provided terminal and the default state of
   * connection desired.
   *
   * @param scs Desired default state for the new connection.
   * @param disp Terminal to be used.
   * @throws ResourceException If an unrecoverable error occurs during the connection to the
   *        terminal.
   */
    public TerminalConnectionUtility(TerminalDisplay disp,
                                     AbstractTerminalManagedConnectionFactory mcf,
                                     StateConnectionSpec scs)
        throws ResourceException {
        try {
            Method mt = null;
            Object cxf;
            ConnectionFactory cf;

            Class[] paramsType = {Class.forName("java.lang.String")};

            if (disp == null) {
                ResourceException rex = new ResourceException("TerminalDisplay bean is null", "-500");
                throw rex;
            }

            if (mcf == null) {
                ResourceException rex = new ResourceException("The screen managed connection is null", "-500");
                throw rex;
            }

            this.disp = disp;
            String url = disp.getConnectionUrl();
            if (url == null) {
                ResourceException rex = new ResourceException("Connection URL is null", "-500");
                throw rex;
            }

            try {
                // A URL without ':' gives -1 here, so substring throws and the catch turns it into
                // an "Illegal URL" error. A leading ':' gives an empty protocol, which is rejected
                // below as unsupported.
                int i = url.indexOf(':');
                proto = url.substring(0, i);
            }
            catch (IndexOutOfBoundsException ex) {
                ResourceException rex = new ResourceException(url + ":Illegal URL", "-500");
                rex.setLinkedException(ex);
                throw rex;
            }

            // http and https are handled exactly like acp. execute() repeats this same string test
            // instead of reading connectorType.
            if (proto.equals("acp") || proto.equals("http") || proto.equals("https")) {
                connectorType = ACP;
            }
            else if (proto.equals("tn3270")) {
                connectorType = TN3270;
            }
            else if (proto.equals("tnvip")) {
                connectorType = TNVIP;
            }
            else if (proto.equals("telnet")) {
                connectorType = TELNET;
            }
            else {
                ResourceException rex = new ResourceException(proto + ": unsupported protocol", "-500");
                throw rex;

            }

            cxf = mcf.createConnectionFactory();
            // TELNET always runs in video mode; TNVIP does only when the display asks for it, and
            // every other protocol gets FALSE.
            if (((connectorType == TNVIP) && (disp.getVideoMode())) || (connectorType == TELNET)) {
                mcf.putSpecificProperty("videoMode", Boolean.TRUE);
            }
            else {
                mcf.putSpecificProperty("videoMode", Boolean.FALSE);

            }
            // These properties are written after the factory is created and before getConnection,
            // so the connection requested below is obtained with them already in place.
            mcf.putSpecificProperty("waitConnection", new Integer(disp.getConnectionTimeOut()));
            mcf.putSpecificProperty("cleanupTimeout", new Integer(disp.getCleanupTimeOut()));
            mcf.putSpecificProperty("destroyTimeout", new Integer(disp.getDestroyTimeOut()));

            cf = (ConnectionFactory) cxf;
            if (scs != null) {
                connect = cf.getConnection(scs);
            }
            else {
                connect = cf.getConnection();
            }

            if (disp.hasDebug()) {
                if (disp.isInAnApplet()) {
                    setDebugWriter(disp.getDebugWriter());
                }
                else {
                    setDebugWriter(DelegateCon.getDebugWriter((AbstractConnection) connect));
                    // With no writer from the connection, debugging is turned off. Later debug
                    // output in execute() is guarded by getDebugFlag(), so it never prints to a
                    // null writer.
                    if (getDebugWriter() == null) {
                        disp.setDebugFlag(false);
                    }
                }
            }

            inter = connect.createInteraction();
            spec = new SynchroInteractionSpec();
            // Registering the thread is best effort: any failure is swallowed, and construction
            // goes on.
            try {
                spec.setInteractionVerb(spec.SYNC_SEND);
                spec.setFunctionName("register-thread");
                inter.execute(spec, null);
                spec.setFunctionName(null);
            }
            catch (Exception ex) {
                // ignore error
            }

            rf = cf.getRecordFactory();
            inRecord = rf.createIndexedRecord("");
            inRecord.setRecordName("in");

            if (connectorType != ACP) {
                // Screen qualifiers are tried first. If that throws, plain fields are extracted
                // instead, and a failure of that fallback reaches the caller.
                try {
                    outRecord = (TerminalIndexedRecord)rf.createIndexedRecord("");
                    spec.setFunctionName("extractSQ");
                    spec.setInteractionVerb(spec.SYNC_RECEIVE);
                    spec.setExecutionTimeout(disp.getConnectionTimeOut());
                    inter.execute(spec, null, outRecord);
                    spec.setFunctionName(null);
                }
                catch (Exception ex) {
                    outRecord = (TerminalIndexedRecord)rf.createIndexedRecord("");
                    spec.setFunctionName("extractFields");
                    spec.setInteractionVerb(spec.SYNC_RECEIVE);
                    spec.setExecutionTimeout(disp.getConnectionTimeOut());
                    inter.execute(spec, null, outRecord);
                    spec.setFunctionName(null);
                }
            }
            else {
                // Not calling extractData, we call it in the execute method to have the first snap
                outRecord = (TerminalIndexedRecord)rf.createIndexedRecord("");
            }
        }
        catch (ClassNotFoundException ex) {
            ResourceException rex = new ResourceException("ClassNotFoundException", "-500");
            rex.setLinkedException(ex);
            throw rex;

        }
        catch (ResourceException | RuntimeException ex) {
            // A failure once the connection is open closes it, so no host session is left behind.
            if (connect != null) {
                try {
                    connect.close();
                }
                catch (ResourceException cex) {
                }
            }
            throw ex;
        }

    } // End of constructor - TerminalConnectionUtility(3)






  /**
   * Add a warning at the end of the warnings list.
   */
    void addWarning(ResourceWarning warn) {
        if (warn == null) {
            return;
        }

        if (warnList == null) {
            warnList = new ArrayList();
        }
        // Each warning is stored with the connection URL it came from. The list is created on the
        // first warning, so getWarnings() returns null until then.
        warnList.add(new DatedWarning(disp.getConnectionUrl(), warn));
    }






  /**
   * Get the current warnings.
   */
    ArrayList getWarnings() {
        return warnList;
    }






  /**
   * Clear all warnings.
   */
    void clearWarnings() {
        if (warnList != null) {
            warnList.clear();
        }
    }






    /**
     * Sends "force-error" with the reason as the only element of inRecord, replacing whatever the
     * send record held. Every failure is ignored, including use before the connection exists.
     */
    void forceError(String reason) {
        try {
            spec.setInteractionVerb(spec.SYNC_SEND);
            // The synchro constraint left by a receive in execute() is cleared so this send goes
            // out without it.
            spec.setSynchroConstraint(null);
            spec.setFunctionName("force-error");
            inRecord.clear();
            inRecord.add(reason);
            try {
                inter.execute(spec, inRecord);
                if (inter.getWarnings() != null) {
                    inter.clearWarnings();
                }
            }
            catch (ResourceException ex) {
                // ignore
            }
        }
        catch (NullPointerException exx) {
            // ignore
        }
    } //  End of method - forceError






  /**
   * Get a StateConnectionSpec from the current Information set at the terminal bean level.
   * If no user name is specified an 'anonymous' user is automatically set, and the password is then ignored.
   *
   * @return the StateConnectionSpec.
   */
    StateConnectionSpec getStateConnectionSpec() {
        String passwd;
        String user = disp.getUser();

        // A null password becomes "". An absent or empty user becomes "anonymous", and its
        // password is then always "".
        passwd = (disp.getPassword() == null) ? "" : disp.getPassword();
        if (user == null || user.equals("")) {
            user = "anonymous";
            passwd = "";
        }

        StateConnectionSpec scs = new StateConnectionSpec();
        scs.setUserName(user);
        scs.setPassword(passwd);

        return scs;
    } //  End of method - getStateConnectionSpec






  /**
   * Executes the first call to the terminal, checking it is not already done.
   *
   * @param to The connection timeout for the first.
   * @return True if the execute concluded normally.
   * @throws ResourceException If an unrecoverable error occurs during the execute.
   */
    boolean first(int to) throws ResourceException {
        boolean b;

        // The first try uses a timeout of -1; the caller's timeout is only used for the second
        // attempt.
        b = execute(spec.SYNC_RECEIVE, -1);
        if (!b) {
            if (connectorType != ACP) {
                // Before waiting again, terminal protocols extract the current fields. Any field
                // already present counts as success, and no further wait is made.
                outRecord = (TerminalIndexedRecord)rf.createIndexedRecord("");
                spec.setFunctionName("extractFields");
                spec.setInteractionVerb(spec.SYNC_RECEIVE);
                inter.execute(spec, null, outRecord);
                spec.setFunctionName(null);
                if (outRecord.size() > 0) {
                    return true;
                }
            }
            b = execute(spec.SYNC_RECEIVE, to);
            if (b) {
                // The device name is copied to the display only for tn3270, and only after a
                // successful wait.
                if (proto.equals("tn3270")) {
                    disp.setDeviceName(DelegateCon.getDeviceName((TerminalConnection) connect));
                }
            }

            return b;
        }
        else {
            if (disp.hasDebug()) {
                TerminalIndexedRecord rec = getCurrentRecord();
                getDebugWriter().println("<jwt-TerminalConnectionUtility@first> FIRST:new record " +
                                         "</jwt-TerminalConnectionUtility@first>");
                getDebugWriter().println("<jwt-TerminalConnectionUtility@first> rec size:" + rec.size() + " </jwt-TerminalConnectionUtility@first>");
            }
            return true;
        }

    } // End of method - first






    boolean execute(int sens) throws ResourceException {
        return execute(sens, defaultTimeOut);
    }






  /**
   * Execute a call to the terminal.
   *
   * @param sens SYNC_SEND, SYNC_RECEIVE or SYNC_SEND_RECEIVE
   * @param timeOut The specified connection timeout.
   * @return True if the execute concluded normally.
   * @throws ResourceException If an unrecoverable error occurs during the execute.
   */
    boolean execute(int sens, int timeOut) throws ResourceException {
        boolean b;
        String s = null;

        // outRecord is cloned, so the current screen stays in place unless this call really
        // receives application data. This requires outRecord to be non-null.
        TerminalIndexedRecord record = (TerminalIndexedRecord) outRecord.clone();
        if ( (sens != spec.SYNC_RECEIVE) && (sens != spec.SYNC_SEND) &&
            (sens != spec.SYNC_SEND_RECEIVE)) {
            throw new IllegalArgumentException(Integer.toString(sens) +
                                               ": not a valid flag (" +
                                               Integer.toString(spec.SYNC_RECEIVE) +
                                               ", " +
                                               Integer.toString(spec.SYNC_SEND) +
                                               ", " +
                                               Integer.toString(spec.SYNC_SEND_RECEIVE) +
                                               ")");
        }

        record.clear();
        DelegateCon.setMetaData(record, null);
        spec.setExecutionTimeout(timeOut);
        spec.setInteractionVerb(sens);
        // Receive verbs on terminal protocols ask for "tryRecognize". The constraint stays on spec
        // after this call; only forceError sets it back to null.
        if ( (sens != spec.SYNC_SEND) && (!proto.equals("acp")) &&
            (!proto.equals("http")) && (!proto.equals("https"))) {
            spec.setSynchroConstraint("tryRecognize");
        }
        // The warning list is emptied first, so afterwards it holds only warnings from this call.
        clearWarnings();
        b = false;
        b = inter.execute(spec, inRecord, record);

        if (disp.getDebugFlag()) {
            getDebugWriter().println("<jwt-TerminalConnectionUtility@execute> execute returned " +
                                     b + ", spec.applicationDataReceived " +
                                     spec.applicationDataReceived() +
                                     ", spec.associatedDataReceived " +
                                     spec.associatedDataReceived() +
                                     " </jwt-TerminalConnectionUtility@execute>");
        }

        // outRecord is replaced only when the call succeeded and application data came back;
        // otherwise the previous screen is kept.
        if (b && spec.applicationDataReceived()) {

            outRecord = record;

            try {

                if (disp.getDebugFlag()) {
                    if (outRecord != null) {
                        getDebugWriter().println("<jwt-TerminalConnectionUtility@execute> execute:" + outRecord.toString() + " </jwt-TerminalConnectionUtility@execute>");
                        getDebugWriter().println("<jwt-TerminalConnectionUtility@execute> execute:outRecord.size:" +
                                                 outRecord.size() + " </jwt-TerminalConnectionUtility@execute>");
                    }
                    else {
                        getDebugWriter().println("<jwt-TerminalConnectionUtility@execute> execute:outRecord:null" +
                                                 " </jwt-TerminalConnectionUtility@execute>");
                    }
                }
            }
            catch (Exception ex) {
            }

        } // end application data received

        if (spec.associatedDataReceived()) {
            try {
                PrinterIndexedRecord pr = ( (Print)spec.
                    getAssociatedData()).getPrintRecord();
                if (pr.size() > 0) {
                    // Every print line is followed by a newline, e.g. ["A", "B"] fires "A\nB\n".
                    // An empty print record fires no event.
                    StringBuffer buff = new StringBuffer();
                    for (int i = 0; i < pr.size(); i++) {
                        buff.append( ( (String) pr.get(i)) + "\n");
                    }
                    disp.firePrintEvent(new String(buff));
                }
            }
            catch (NullPointerException ex) {
                // OK
            }
            catch (ClassCastException ex) {
                //OK
            }
        } // end associated data received

        ResourceWarning warnings = inter.getWarnings();

        // The whole linked chain is walked and then cleared even when the call failed, but
        // warnings are only recorded or turned into URL events when it succeeded.
        if (warnings != null) {
            ResourceWarning cur = warnings;
            do {
                if (b) {
                    // An ExtraDataWarning is turned into an extra-URL event instead of being added
                    // to the warning list.
                    if (cur instanceof ExtraDataWarning) {
                        String url = ( (ExtraDataWarning) cur).getURL();
                        if (url != null) {
                            disp.fireExtraURLEvent(url);
                        }
                    }
                    else {
                        addWarning(cur);
                    }
                }
                cur = cur.getLinkedWarning();
            }
            while (cur != null);
            inter.clearWarnings();
        } // end warning not null
        return b;

    } // End of method - execute






  /**
   * Refresh a call to the terminal.
   *
   * @return True if the execute concluded normally.
   * @throws ResourceException If an unrecoverable error occurs during the execute.
   */
    boolean refresh() throws ResourceException {
        if (connectorType == ACP) {
            // ACP refreshes with a timeout of 0; other protocols use 1000.
            return execute(spec.SYNC_RECEIVE, 0);
        }
        else {
            return execute(spec.SYNC_RECEIVE, 1000);
        }

    } // End of method - refresh






  /**
   * Close the interaction and the connection, and clear the warnings.
   *
   */
    void disconnection() throws ResourceException {

        try {
            // The warnings are read after close. A NullPointerException from an object that was
            // never set up is ignored.
            inter.close();
            connect.close();
            ResourceWarning warnings = inter.getWarnings();
            if (warnings != null) {
                inter.clearWarnings();
            }
            clearWarnings();
        }
        catch (NullPointerException ex) {
            // ignore
        }

    } // End of method - disconnection






  /**
   * Set the default timeout for the execute call.
   *
   * @param to The defaut execute timeout.
   */
    void setDefaultTimeOut(int to) {
        // Zero or negative values are ignored, so the previous value (5000 at start) is kept.
        if (to > 0) {
            defaultTimeOut = to;
        }
    }






    TerminalIndexedRecord getSnapshot1() {
        return null;
    }






  /**
   * Get the screen.
   *
   * @return The extracted screen record; null on failure.
   */
    public TerminalIndexedRecord getSnapshot() {
        TerminalIndexedRecord record = DelegateCon.createTerminalIndexedRecord();
        // A separate spec and record are used, so the shared spec settings and outRecord are not
        // disturbed. Returns null when execute returns false or throws.
        SynchroInteractionSpec spec = new SynchroInteractionSpec();
        spec.setInteractionVerb(spec.SYNC_RECEIVE);
        spec.setFunctionName("extractFields");
        TerminalIndexedRecord rec = null;
        try {
            boolean b = inter.execute(spec, null, record);
            if (b) {
                rec = record;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        spec = null;
        return rec;
    }






  /**
   * Get the current record buffer.
   *
   * @return The current record.
   */
    TerminalIndexedRecord getCurrentRecord() {
        return outRecord;
    }






  /**
   * Set the send record.
   *
   * @param in The record set.
   */
    void setSendRecord(IndexedRecord in) {
        this.inRecord = in;

    }






  /**
   * Get the current debug writer.
   *
   * @return the debug writer.
   */
    PrintWriter getDebugWriter() {
        return debugWriter;
    }






  /**
   * Set the print writer.
   *
   * @param write A PrintWriter.
   */
    void setDebugWriter(PrintWriter write) {
        this.debugWriter = write;
    }






  /**
   * Get the interaction of the current connection.
   *
   * @return the interaction of the current connection.
   */
    Interaction getInteraction() {
        return inter;
    }






  /**
   * Get the RecordFactory registered to the current connection.
   *
   * @return The RecordFactory of the connection.
   */
    public RecordFactory getRecordFactory() {
        return rf;
    }






  /**
   * Get a SQ present on the server.
   *
   * @param where The position of the SQ in the SQ list (starting from 0).
   * @param name The name of the specifed SQ
   * @return The ScreenQualifier; null if not found or error.
   */
    public ScreenQualifier getScreenQualifier(int where, String name) {
        TerminalIndexedRecord outRecord = null;
        boolean b;
        try {
            outRecord = (TerminalIndexedRecord) rf.createIndexedRecord("");
            // This call works on a local record that hides the field, so the current screen in
            // outRecord is left unchanged.
            spec.setFunctionName("extractSQ");
            spec.setInteractionVerb(spec.SYNC_RECEIVE);
            spec.setExecutionTimeout(disp.getConnectionTimeOut());
            AbstractTerminalManagedConnectionFactory mcf = (AbstractTerminalManagedConnectionFactory) disp.getManagedConnectionFactory();
            Integer c = null;
            try {
                // A missing forcedCycle property shows up as IllegalArgumentException and leaves c
                // null, so no old cycle is restored afterwards.
                c = (Integer) mcf.getSpecificProperty("forcedCycle");
            }
            catch (IllegalArgumentException x) {
                c = null;
            }
            // The cycle is forced to the requested index for the duration of this extraction, both
            // on the factory and on the record factory.
            mcf.putSpecificProperty("forcedCycle", new Integer(where));
            DelegateCon.setCycle((TerminalRecordFactory)rf,where);

            Boolean s = Boolean.FALSE;
            try {
                s = (Boolean) mcf.getSpecificProperty("stepByStep");
            }
            catch (IllegalArgumentException x) {
            }

            // Step-by-step mode is switched on only if it was off, and switched back off below
            // only in that same case.
            if (!s.booleanValue()) {
                mcf.putSpecificProperty("stepByStep",Boolean.TRUE);
            }

            b = false;
            try {
                b = inter.execute(spec, null, outRecord);
            } catch (ResourceException rex) {
                b = false;
            }
            if (b) {
                // On success the name read from the server replaces the caller's name for the
                // lookup below.
                name = outRecord.getRecordName();
            }

            if (c != null) {
               mcf.putSpecificProperty("forcedCycle",c);
               DelegateCon.setCycle((TerminalRecordFactory)rf,c);
            }
            if (!s.booleanValue()) {
               mcf.putSpecificProperty("stepByStep",Boolean.FALSE);
            }

            spec.setFunctionName(null);
        }
        catch (Exception ex) {
        }

        try {
        ScreenQualifier sq = DelegateCon.getScreenQualifier((TerminalConnection)connect,where,name);
        return sq;
        } catch (Exception ex) { return null; }
    }






  /**
   * Add a ScreenQualifier on the server.
   * @param fileName The ScreenQualifier file name.
   * @return true if successfull, false otherwise.
   */
    public boolean addScreenQualifier(String fileName) {
        TerminalIndexedRecord record = DelegateCon.createTerminalIndexedRecord();
        // The file name travels to the server as the record name; any exception counts as failure.
        record.setRecordName(fileName);
        SynchroInteractionSpec spec = new SynchroInteractionSpec();
        spec.setFunctionName("addScreenQualifier");

        boolean b = false;
        try {
            b = inter.execute(spec, record, null);
        }
        catch (Exception ex) {
            b = false;
        }
        spec = null;
        return b;
    }

} // End of class - TerminalConnectionUtility
