/*
 * Shows a host terminal screen in a Swing panel and drives the session behind it. connection()
 * builds or reuses a connector managed connection factory chosen by the URL protocol, wraps it in
 * the TerminalConnectionUtility held in tcon, and renders the first screen. processScreen sends
 * the edited fields with a transmit key and processString sends raw text; both render the reply
 * through setScreenRecord, which turns each record field into a GridTextField on the grid layer. A
 * background Refresh thread polls for screen changes made by the host, and for http and https a
 * second one keeps the session alive. Each send stops both threads and restarts them unless it
 * ended in disconnection, and sends, disconnection and polling all synchronize on this panel.
 */
package zenvizo.jwt;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TooManyListenersException;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.spi.CommException;
import javax.resource.spi.ManagedConnectionFactory;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

import zenvizo.connector.AbstractTerminalManagedConnectionFactory;
import zenvizo.connector.DelegateCon;
import zenvizo.connector.KeysRecord;
import zenvizo.connector.ScreenField;
import zenvizo.connector.TerminalGatewayManagedConnectionFactory;
import zenvizo.connector.TerminalIndexedRecord;
import zenvizo.connector.TerminalManagedConnectionFactory;
import zenvizo.connector.TerminalMetaData;
import zenvizo.connector.cci.TerminalRecordUtility;
import zenvizo.printer.PrintEvent;
import zenvizo.printer.PrintListener;
import zenvizo.ui.JBPrefs;
import zenvizo.ui.event.ScreenEvent;
import zenvizo.ui.event.ScreenListener;
import zenvizo.ui.grid.GridBackground;
import zenvizo.ui.grid.GridLayer;
import zenvizo.ui.grid.GridTextField;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.StringUtility;
import zenvizo.util.URLParser;
import zenvizo.util.Utility;

/**
 * A double-buffered panel that holds one GridLayer in its centre and registers itself as that
 * layer's key listener, so key presses on the grid arrive in keyPressed and are turned into
 * transmit keys. The tcon field is the connection state: while it is null, refreshScreen,
 * processString and processScreen return false at once, and setScreenRecord ignores records unless
 * they come from a file.
 */
public class TerminalDisplay extends JPanel implements KeyListener
{
    //
    //	Attributes
    //
    private transient GridLayer gridLayer = null;
    /**
     * Held here rather than in the superclass because getFont is overridden to return it; setFont
     * fires "FONT" so the grid layer, registered in initialize as this panel's property change
     * listener, receives each new font.
     */
    private Font font;
    /**
     * Taken from each received record's metadata in setScreenRecord; setLines fires "LINES" so the
     * grid layer hears about the new size.
     */
    private int lines;
    /**
     * Kept in step with lines the same way; setCols fires "COLS".
     */
    private int cols;
    private boolean AS400Mapping = false;
    /**
     * Besides being stored, the text before its first ':' becomes proto, both in setConnectionUrl
     * and again in prepareConnection.
     */
    private String connectionUrl = "";
    /**
     * A null value means no licence server; prepareConnection hands it to the factory only when it
     * is non-null.
     */
    private String licenceServer;
    private String reposName = "";
    private String devName = "";
    private String fkMap = "";
    private String scType = "";
    private String service = "";
    private String user = "";
    private String pwd = "";
    private String acsProcess = "";
    /**
     * Protocol prefix of the connection URL; it picks the factory class in prepareConnection,
     * switches setScreenRecord to telnet handling, and limits the keep-alive thread to http and
     * https.
     */
    private String proto;
    /**
     * Only half of the debug switch: hasDebug also needs a non-zero level parsed from dbgString,
     * so setting this flag alone turns nothing on when the level parses as 0 or fails to parse.
     */
    private boolean _debug_ = false;
    /**
     * Parsed on every hasDebug call by getDbgLevel; the level comes from the anchor after '#', or
     * from the file part itself when that part starts with '#'.
     */
    private String dbgString = "file:jwtDBG#255";
    private boolean videoMode = false;
    /**
     * Writer set from outside or, outside an applet, from the connection utility when connecting;
     * getDebugWriter falls back to stdErrWriter while this is null.
     */
    private transient PrintWriter debugWriter = null;
    /**
     * Created lazily by getDebugWriter as an auto-flushing wrapper over System.err, and reused
     * afterwards.
     */
    private transient PrintWriter stdErrWriter = null;
    private int dbgLevel = 255;
    private String charSet = "";
    /**
     * Linear cursor offset inside the screen, compared with field positions and with lines*cols;
     * set from each record's metadata, a value of -1 is turned into 0, and applySpecialInput uses
     * it as its insertion point.
     */
    private int initialCursorPos;
    /**
     * Passed to tcon.execute for each send; its setter ignores zero and negative values, as do the
     * other timeout setters below.
     */
    private int timeOut = 5000;
    /**
     * Passed to tcon.first when the connection has no first screen yet.
     */
    private int connectionTimeOut = 10000;
    private int destroyTimeOut = 10000;
    private int cleanupTimeOut = 10000;
    /**
     * Number of polls the plain refresh thread makes without a new screen before it ends; each new
     * screen resets its count.
     */
    private int maxRefreshLoop = 12;
    /**
     * A single slot: adding a listener replaces the previous one.
     */
    private transient ConnectionStateListener csListener = null;
    /**
     * The three listener lists are created on first add; until then, firing events hits a null
     * list and the NullPointerException is swallowed, so firing is a no-op.
     */
    private transient ArrayList prnListeners = null;
    private transient ArrayList urlListeners = null;
    private transient ArrayList scrListeners = null;
    // loadable resources
    private transient ReplyStringTool replyTool;
    /**
     * Mirrors the special input dialog's visibility through the component listener installed in
     * SpecialInputDialog.init.
     */
    private transient boolean replyPanelShowing;
    private transient SpecialInputDialog specialInputDlog;
    /**
     * Last record passed to setScreenRecord, stored before rendering so getScreenRecord returns it
     * even if building the fields fails.
     */
    private transient TerminalIndexedRecord screenRecord = null;
    private transient boolean inAnApplet;
    private transient JEditorPane htmlPane;
    /**
     * Non-null exactly between a successful connection and disconnection or a failed connection
     * attempt; most public operations test it first.
     */
    protected transient TerminalConnectionUtility tcon = null;
    // nested retries after an IllegalStateException of the connection, at most MAX_RETRIES
    private transient int retries = 0;
    private static final int MAX_RETRIES = 3;
    /**
     * Rendered fields in record-field order, rebuilt for each screen; processScreen walks it by
     * index and reads record field i for entry i.
     */
    transient ArrayList gtfList = null;
    // automatic refreshed
    private transient Refresh refreshThread = null;
    private transient Refresh keepAliveThread = null;
    /**
     * Static, so setAutoRefresh on one panel switches automatic refresh on or off for every panel
     * in the JVM; startRefresh checks it before starting a thread.
     */
    private static transient boolean doRefresh = true;
    /**
     * Messages for the two IllegalArgumentExceptions thrown by the sizing constructor, for lines
     * and columns in that order.
     */
    private static transient String[] errmess = { "Can't build display screen : bad number of lines",
            "Can't build display screen : bad number of columns" };
    /**
     * Last communication failure seen by refresh, send or polling; cleared at the start of each
     * connection attempt so callers can tell whether a disconnection came from a CommException.
     */
    private transient CommException commException;
    private transient ManagedConnectionFactory managedConnectionFactory;
    /**
     * Maps key strings built by keyPressed, such as "_" plus a key code with modifier codes in
     * front, to transmit keys passed to processScreen.
     */
    public HashMap userKeyboardMap;
    private String keyMapHash;
    public static String defaultPort = "23";
    public static String defaultAcpPort = "2502";
    public static String defaultHttpPort = "80";
    public static String defaultHttpsPort = "443";
    // JWT protocol
    public static final transient String protocolTn3270 = "tn3270";
    public static final transient String protocolTnVip = "tnvip";
    public static final transient String protocolTelnet = "telnet";
    public static final transient String protocolAcp = "acp";
    public static final transient String protocolHttp = "http";
    public static final transient String protocolHttps = "https";
    //
    // Constructors
    //
    public TerminalDisplay(int lines, int cols) throws IllegalArgumentException
    {
        // JPanel(true) requests double buffering.
        super(true);
        // Both sizes must be at least 1; zero or negative lines or columns are rejected before any
        // component is built.
        if (lines <= 0)
            throw new IllegalArgumentException(errmess[0]);
        if (cols <= 0)
            throw new IllegalArgumentException(errmess[1]);
        initialize(lines, cols);
    }

    public TerminalDisplay() throws IllegalArgumentException
    {
        super(true);
        // The no-argument form uses a 25 by 80 grid, the same fallback setScreenRecord uses when
        // the record metadata cannot be read.
        initialize(25, 80);
    }

    private void initialize(int l, int c)
    {
        try
        {
            // This sets a JVM-wide system property; a SecurityException or any other failure is
            // swallowed so that building the panel still succeeds.
            System.setProperty("zenvizo.connector.standalone", "true");
        } catch (Exception ex)
        {
        } // No exception must bring to die HERE
        // The panel starts with the shared static default map; setUserKeyboardMap can replace it
        // later.
        setUserKeyboardMap(DefaultUserKeyboard.defaultKeyboardMap);
        setLayout(new BorderLayout());
        // Built through the overridable factory method, so a subclass can supply its own
        // GridLayer.
        gridLayer = createGridLayer(l, c);
        // The background is told to draw no text, border or grid lines, leaving only the field
        // components visible.
        GridBackground gb = gridLayer.getGridBackground();
        gb.setShowingText(false);
        gb.setShowingBorder(false);
        gb.setShowingGrid(false);
        gridLayer.setX0(0);
        gridLayer.setY0(0);
        gridLayer.setAlignmentX((float) 0.5);
        gridLayer.setAlignmentY((float) 0.5);
        add(gridLayer, BorderLayout.CENTER);
        // Key events reach this panel through the grid layer, which is the component that receives
        // focus.
        gridLayer.addKeyListener(this);
        // From here on, every property change this panel fires, such as "FONT", "LINES", "COLS"
        // and "userKeyboardMap", is also delivered to the grid layer.
        addPropertyChangeListener(gridLayer);
        // The old font is null at this point, so this first call always differs from the previous
        // value and reaches the grid layer.
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Delegated to the grid layer, which now exists; calling this before createGridLayer would
        // go through the NullPointerException handler and do nothing.
        setPrinterFont(new Font("Monospaced", Font.PLAIN, 12));
        setRequestFocusEnabled(true);
        // Lets key and mouse events be dispatched to this panel even when no listener of those
        // kinds is registered on it.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Package-private hook called once from initialize; overriding it changes the grid used for
     * every screen.
     */
    GridLayer createGridLayer(int l, int c)
    {
        return new GridLayer(l, c);
    }

    //
    //	Screen properties
    //
    public TerminalIndexedRecord getScreenRecord()
    {
        return screenRecord;
    }

    /**
     * The three shorter overloads all funnel into the four-argument form, with no snapshot and
     * fromFile false unless given.
     */
    void setScreenRecord(TerminalIndexedRecord record)
    {
        setScreenRecord(record, null, false);
    }

    void setScreenRecord(TerminalIndexedRecord record, TerminalIndexedRecord snapshot)
    {
        setScreenRecord(record, snapshot, false);
    }

    public void setScreenRecord(TerminalIndexedRecord record, boolean fromFile)
    {
        setScreenRecord(record, null, fromFile);
    }

    /**
     * Renders one screen: reads size, mode and cursor from the record metadata, builds one
     * GridTextField per record field, picks the field holding the cursor, installs them on the
     * grid, sets focus and, for live screens, fires a "received" screen event carrying the
     * connection's warnings. fromFile allows rendering without a connection and suppresses the
     * event and the telnet reply dialog.
     */
    void setScreenRecord(TerminalIndexedRecord record, TerminalIndexedRecord snapshot,
                         boolean fromFile)
    {
        // Without a connection only file-loaded records are shown; a null record is ignored in
        // every case and the current screen stays.
        if (tcon == null && !fromFile)
            return;
        if (record == null)
            return;
        boolean specialFlag = false;
        screenRecord = record;
        if (getDebugFlag())
        {
            getDebugWriter().println(
                    "<jwt-TERMINALDISPLAY> setScreenRecord:BEGIN </jwt-TERMINALDISPLAY>");
            getDebugWriter().println(
                    "<jwt-TERMINALDISPLAY> record:------------------------------");
            getDebugWriter().println(record);
            getDebugWriter().println("-----------------------------------</jwt-TERMINALDISPLAY>");
        }
        // Metadata is needed for size, mode, cursor and per-field positions; the try below falls
        // back when its getters fail.
        TerminalMetaData tmd = (TerminalMetaData) record.getMetaData();
        int l, c;
        // Any exception from the metadata gives a 25 by 80 screen in mode 0 with the cursor at
        // offset 0.
        try
        {
            l = tmd.getLines();
            c = tmd.getColumns();
            gridLayer.setMode(tmd.getMode());
            initialCursorPos = tmd.getCursorPosition();
        } catch (Exception ex)
        {
            l = 25;
            c = 80;
            gridLayer.setMode(0);
            initialCursorPos = 0;
        }
        // Set TerminalDisplay's grid parameters
        setLines(l);
        setCols(c);
        int n = record.size();
        // Build list of GridTextFields
        gtfList = new ArrayList(n);
        // Collects the same fields in the order they are handed to the grid layer.
        ArrayList v = new ArrayList();
        int screenlen = gridLayer.getLines() * gridLayer.getCols();
        GridTextField focusedGtf = null;
        // A cursor position of -1 is treated as the top-left cell.
        if (initialCursorPos == -1)
            initialCursorPos = 0;
        if (getDebugFlag())
        {
            getDebugWriter().println("<jwt-TERMINALDISPLAY> setScreenRecord");
            getDebugWriter().println("lines:" + l);
            getDebugWriter().println(" cols:" + c);
            getDebugWriter().println(" size:" + n);
            getDebugWriter().println(" initialCursorPos:" + initialCursorPos);
            getDebugWriter().println(" </jwt-TERMINALDISPLAY>");
        }
        int i = 0;
        ScreenField sfld;
        // One pass per record field; the value is read with record.get(i) and its layout with
        // tmd.getField(i).
        for (i = 0; i < n; i++)
        {
            GridTextField gtf = null;
            String val = (String) record.get(i);
            try
            {
                sfld = (ScreenField) tmd.getField(i);
                // Returns null when the GridTextField constructor rejects its arguments; such a
                // field is left out of both lists.
                gtf = createGridTextField(val, sfld);
                if (getDebugFlag())
                {
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> setScreenRecord i:" + i + " pos:"
                                    + tmd.getPosition(i) + " len " + sfld.getLength() + " protected "
                                    + sfld.isProtected() + " </jwt-TERMINALDISPLAY>");
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> setScreenRecord record text [" + val
                                    + "] </jwt-TERMINALDISPLAY>");
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> setScreenRecord    gtf text [" + gtf.getText()
                                    + "] </jwt-TERMINALDISPLAY>");
                }
                // gtfList.add(i, gtf) keeps list index equal to field index; if i is past the end
                // of the list it throws IndexOutOfBoundsException, which the empty catch below
                // absorbs, leaving that field out.
                if (gtf != null)
                {
                    gtfList.add(i, gtf);
                    v.add(gtf);
                    // Check if focused field
                    if (focusedGtf == null)
                    {
                        int p1 = tmd.getPosition(i);
                        int p2 = p1 + tmd.getLength(i);
                        if (p1 <= initialCursorPos && initialCursorPos < p2)
                            focusedGtf = gtf;
                    }
                }
            } catch (IndexOutOfBoundsException ex)
            {
            }
        }
        // Telnet screens take input through the reply dialog instead, so the extra input field is
        // only built for the other protocols.
        if (!protocolTelnet.equals(proto))
        { // not telnet
            // Outside mode 1, add a writable GTF at cursor position
            // Check this mechanism : is it useful ?
            if (n > 0 && (tmd.getMode() != 1)
                    && (initialCursorPos < l * c - 1))
            {
                String val = (String) record.get(0);
                // pos is the larger of the cursor offset and the first field's text length; with
                // 12 characters of text and the cursor at 40, pos is 40 and the first field is
                // stretched to length 40.
                int pos = initialCursorPos < val.length() ? val.length() : initialCursorPos;
                ((GridTextField) v.get(0)).forceLen(pos);
                ((GridTextField) gtfList.get(0)).forceLen(pos);
                // The input field runs to the end of the screen unless the record has exactly two
                // fields and the second starts after pos; on a 24 by 80 screen with the second
                // field at 1760 and pos 40, it spans 40 to 1759, length 1720.
                int len = l * c;
                if (record.size() == 2)
                {
                    int sPos = ((GridTextField) v.get(1)).getPos();
                    if (sPos > pos)
                        len = sPos;
                }
                // Marked INPUT so the new field is writable and is sent back by processScreen.
                sfld = new ScreenField(pos, 256, len - pos);
                sfld.setAccess(ScreenField.INPUT);
                GridTextField gtf = createGridTextField(null, sfld);
                // After the loop i equals n, so the input field is appended as the last entry of
                // gtfList.
                gtfList.add(i, gtf);
                v.add(gtf);
                // The new input field takes focus, replacing any field found in the loop.
                focusedGtf = gtf;
            }
            // Close replyTool if showing
            if (replyPanelShowing)
                hideSpecialInputDialog();
        } else if (!fromFile)
        { // telnet case
            // Display replyTool if not visible
            if (replyTool != null)
            {
                replyTool.setString("", false);
                replyTool.getTextArea().setText("");
            }
            if (!replyPanelShowing)
                showSpecialInputDialog();
            specialFlag = true;
        }
        // Replaces all grid components at once with the fields built above.
        gridLayer.setGridComponents(v);
        // Request focus and apply to screen
        if (focusedGtf != null)
        {
            getGridLayer().adjustSelection(focusedGtf);
            focusedGtf.requestFocus();
            focusedGtf.setCursorPos(initialCursorPos - focusedGtf.getPos());
        } else
        { // Just give focus to grid
            // With no field under the cursor, focus goes to the grid so key presses still reach
            // keyPressed.
            gridLayer.requestFocus();
        }
        // Some specifics for fireScreenEvent
        if (!fromFile)
        {
            ArrayList warnList = new ArrayList();
            if (tcon != null)
                warnList = tcon.getWarnings();
            fireScreenEvent(record, snapshot, warnList, 0);
        }
        // If replyTool is open, give it focus
        if (specialFlag)
        {
            specialInputDlog.replyTool.getTextArea().requestFocus();
            specialInputDlog.toFront();
        }
    }

    // Construct a GridTextField with a ScreenField
    protected GridTextField createGridTextField(String val, ScreenField sfld)
    {
        try
        {
            return new GridTextField(gridLayer, val, sfld);
        } catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    // Construct a GridTextField without a ScreenField.
    protected GridTextField createGridTextField(GridLayer gridLayer, int pos, int len,
            boolean protect)
    {
        try
        {
            return new GridTextField(gridLayer, pos, len, protect);
        } catch (IllegalArgumentException ex)
        {
            return null;
        }
    }

    /**
     * Lets subclasses install a connection utility directly; connection() returns true at once
     * while tcon is non-null.
     */
    protected void setTerminalConnectionUtility(TerminalConnectionUtility tc)
    {
        tcon = tc;
    }

    protected TerminalConnectionUtility getTerminalConnectionUtility()
    {
        return tcon;
    }

    //
    // Listeners
    // Connection State
    //
    public void addConnectionStateListener(ConnectionStateListener listener)
            throws TooManyListenersException
    {
        csListener = listener;
    }

    /**
     * Clears the slot only when the given listener equals the held one; a null argument ends in a
     * swallowed NullPointerException and nothing changes.
     */
    public void removeConnectionStateListener(ConnectionStateListener listener)
    {
        try
        {
            if (listener.equals(csListener)) csListener = null;
        } catch (NullPointerException ex)
        {
        }
    }

    /**
     * A ResourceException thrown by the listener propagates to connection or disconnection, which
     * treat it as a failure of that operation.
     */
    private void fireConnectionStateChanged(int stateId, Interaction inter, RecordFactory rf)
            throws ResourceException
    {
        if (csListener != null)
            csListener.connectionStateChanged(new ConnectionStateEvent(this, stateId, inter, rf));
    }

    synchronized public void addScreenListener(ScreenListener listener)
    {
        if (scrListeners == null)
            scrListeners = new ArrayList();
        scrListeners.add(listener);
    }

    /**
     * Removing before any listener was added hits a null list; the NullPointerException is
     * swallowed.
     */
    synchronized public void removeScreenListener(ScreenListener listener)
    {
        try
        {
            scrListeners.remove(listener);
        } catch (NullPointerException ex)
        {
        }
    }

    protected void fireScreenEvent(Object obj, int id)
    {
        fireScreenEvent(obj, null, null, null, id);
    }

    protected void fireScreenEvent(Object obj, Throwable th, int id)
    {
        fireScreenEvent(obj, th, null, null, id);
    }

    protected void fireScreenEvent(Object obj, TerminalIndexedRecord snapshot, ArrayList warnList,
            int id)
    {
        fireScreenEvent(obj, null, snapshot, warnList, id);
    }

    // id: 0 received, 1 sent, 2 exception, 3 sending
    protected void fireScreenEvent(Object obj, Throwable th, TerminalIndexedRecord snapshot,
            ArrayList warnList, int id)
    {
        try
        {
            ScreenEvent evt = null;
            ScreenListener l = null;
            switch (id)
            {
                case 0:
                    // Only the "received" event carries the warning list; the other three events
                    // are built without it.
                    evt = new ScreenEvent(this, obj, null, snapshot, warnList, 0);
                    for (int i = 0; i < scrListeners.size(); i++)
                    {
                        l = (ScreenListener) scrListeners.get(i);
                        l.screenReceived(evt);
                    }
                    return;
                case 1:
                    evt = new ScreenEvent(this, obj, null, snapshot, 1);
                    for (int i = 0; i < scrListeners.size(); i++)
                    {
                        l = (ScreenListener) scrListeners.get(i);
                        l.screenSent(evt);
                    }
                    return;
                case 2:
                    evt = new ScreenEvent(this, obj, th, snapshot, 2);
                    for (int i = 0; i < scrListeners.size(); i++)
                    {
                        l = (ScreenListener) scrListeners.get(i);
                        l.screenException(evt);
                    }
                    return;
                case 3:
                    evt = new ScreenEvent(this, obj, null, snapshot, 3);
                    for (int i = 0; i < scrListeners.size(); i++)
                    {
                        l = (ScreenListener) scrListeners.get(i);
                        l.screenSending(evt);
                    }
                    return;
            }
        } catch (NullPointerException ex)
        {
        }
    }

    /**
     * Unlike the screen listener methods, these print listener methods are not synchronized.
     */
    public void addPrintListener(PrintListener listener)
    {
        if (prnListeners == null)
            prnListeners = new ArrayList();
        prnListeners.add(listener);
    }

    public void removePrintListener(PrintListener listener)
    {
        try
        {
            prnListeners.remove(listener);
        } catch (NullPointerException ex)
        {
        }
    }

    /**
     * Each listener receives its own PrintEvent around the same output; with no listener added the
     * NullPointerException is swallowed and nothing happens.
     */
    protected void firePrintEvent(Object output)
    {
        try
        {
            for (int i = 0; i < prnListeners.size(); i++)
            {
                ((PrintListener) prnListeners.get(i)).doPrint(new PrintEvent(this, output));
            }
        } catch (NullPointerException ex)
        {
        }
    }

    public void addExtraURLListener(ExtraURLListener listener)
    {
        if (urlListeners == null)
            urlListeners = new ArrayList();
        urlListeners.add(listener);
    }

    public void removeExtraURLListener(ExtraURLListener listener)
    {
        try
        {
            urlListeners.remove(listener);
        } catch (NullPointerException ex)
        {
        }
    }

    /**
     * Same pattern as firePrintEvent: one ExtraURLEvent per listener, and no listeners means a
     * swallowed NullPointerException.
     */
    protected void fireExtraURLEvent(Object output)
    {
        try
        {
            for (int i = 0; i < urlListeners.size(); i++)
            {
                ((ExtraURLListener) urlListeners.get(i))
                        .processExtraURL(new ExtraURLEvent(this, output));
            }
        } catch (NullPointerException ex)
        {
        }
    }

    //
    //	Mutators and Accessors
    //
    public ArrayList getGTFList()
    {
        // Returns the field list itself, which setScreenRecord replaces with a new list for every
        // screen.
        return gtfList;
    }

    /**
     * A null font is ignored; otherwise "FONT" is fired with the previous font, which also informs
     * the grid layer.
     */
    public void setFont(Font font)
    {
        if (font != null)
        {
            Font old = getFont();
            this.font = font;
            firePropertyChange("FONT", old, font);
        }
    }

    public Font getFont()
    {
        return font;
    }

    /**
     * Sizes below 4 are ignored; name and style are kept, so Monospaced plain 12 with size 14
     * becomes Monospaced plain 14.
     */
    public void setFontSize(int size)
    {
        if (size >= 4)
        {
            Font f = getFont();
            setFont(new Font(f.getName(), f.getStyle(), size));
        }
    }

    /**
     * Returns 0 when there is no font or reading it throws.
     */
    public int getFontSize()
    {
        try
        {
            return getFont().getSize();
        } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Keeps the current name and size and changes only the style, going through setFont so the
     * change is fired.
     */
    public void setFontStyle(int style)
    {
        Font f = getFont();
        setFont(new Font(f.getName(), style, f.getSize()));
    }

    public int getFontStyle()
    {
        try
        {
            return getFont().getStyle();
        } catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Component.firePropertyChange with int values fires nothing when old and new are equal, so
     * repeating a screen size causes no event.
     */
    public void setLines(int lines)
    {
        int old = getLines();
        this.lines = lines;
        firePropertyChange("LINES", old, lines);
    }

    public int getLines()
    {
        return lines;
    }

    public void setCols(int cols)
    {
        int old = getCols();
        this.cols = cols;
        firePropertyChange("COLS", old, cols);
    }

    public int getCols()
    {
        return cols;
    }

    /**
     * A null argument is stored as null; the other string setters below follow the same pattern.
     */
    public void setLicenseServer(String url)
    {
        if (url == null)
            licenceServer = null;
        else
            licenceServer = new String(url);
    }

    public String getLicenseServer()
    {
        return licenceServer;
    }

    /**
     * The text before the first ':' becomes proto, so a URL starting "tn3270:" gives proto
     * "tn3270"; with no ':' or a null URL the exception is swallowed and proto keeps its previous
     * value.
     */
    public void setConnectionUrl(String url)
    {
        if (url == null)
            connectionUrl = null;
        else
            connectionUrl = new String(url);
        try
        {
            int i = url.indexOf(':');
            proto = url.substring(0, i);
        } catch (IndexOutOfBoundsException | NullPointerException ex)
        {
        }
    }

    public String getConnectionUrl()
    {
        return connectionUrl;
    }

    public void setDeviceName(String dev)
    {
        if (dev == null)
            devName = null;
        else
            devName = new String(dev);
    }

    public String getDeviceName()
    {
        return devName;
    }

    public void setRepository(String rep)
    {
        if (rep == null)
            reposName = null;
        else
            reposName = new String(rep);
    }

    public String getRepository()
    {
        return reposName;
    }

    public void setFKeyMap(String map)
    {
        if (map == null)
            fkMap = null;
        else
            fkMap = new String(map);
    }

    public String getFKeyMap()
    {
        return fkMap;
    }

    public void setScreenType(String type)
    {
        if (type == null)
            scType = null;
        else
            scType = new String(type);
    }

    public String getScreenType()
    {
        return scType;
    }

    /**
     * True only when the function key map is exactly this resource path; prepareConnection then
     * sets the same path as key map on tn3270 factories.
     */
    public boolean getAS400Mapping()
    {
        return "zenvizo/connector/convert/keys.as400.ser".equals(getFKeyMap());
    }

    public void setUser(String user)
    {
        if (user == null)
            this.user = null;
        else
            this.user = new String(user);
    }

    public String getUser()
    {
        return user;
    }

    public void setPassword(String password)
    {
        if (password == null)
            pwd = null;
        else
            pwd = new String(password);
    }

    public String getPassword()
    {
        return pwd;
    }

    public void setService(String serv)
    {
        if (serv == null)
            service = null;
        else
            service = new String(serv);
    }

    public String getService()
    {
        return service;
    }

    /**
     * A null map is ignored; the reply tool takes the map only when it is first created, so later
     * changes here do not reach it.
     */
    public void setUserKeyboardMap(HashMap usrMap)
    {
        if (usrMap != null)
        {
            HashMap old = userKeyboardMap;
            userKeyboardMap = usrMap;
            firePropertyChange("userKeyboardMap", old, userKeyboardMap);
        }
    }

    public HashMap getUserKeyboardMap()
    {
        return userKeyboardMap;
    }

    /**
     * Writes the static flag, so the setting applies to all panels; a thread already running is
     * not stopped by this call.
     */
    public void setAutoRefresh(boolean b)
    {
        doRefresh = b;
    }

    public boolean getAutoRefresh()
    {
        return doRefresh;
    }

    public void setAcsProcessing(String proc)
    {
        if (proc == null)
            acsProcess = null;
        else
            acsProcess = new String(proc);
    }

    public String getAcsProcessing()
    {
        return acsProcess;
    }

    public void setVideoMode(boolean b)
    {
        videoMode = b;
    }

    public boolean getVideoMode()
    {
        return videoMode;
    }

    public void setDebug(String str)
    {
        dbgString = str;
    }

    public String getDebug()
    {
        return dbgString;
    }

    public void setDebugFlag(boolean b)
    {
        _debug_ = b;
    }

    /**
     * Both conditions are checked on every call, and the level is parsed afresh from the debug
     * string each time.
     */
    public boolean hasDebug()
    {
        return _debug_ && (getDbgLevel() != 0);
    }

    public boolean getDebugFlag()
    {
        return hasDebug();
    }

    /**
     * Any parse failure, including a missing anchor or a non-numeric one, gives level 0 and so
     * disables debug output; a file part of "#7" gives level 7.
     */
    private int getDbgLevel()
    {
        int level = 0;
        try
        {
            URLParser parser = new URLParser(getDebug());
            String fileName = parser.getFile();
            String anchor = null;
            if (fileName.startsWith("#"))
                anchor = fileName.substring(1);
            else
                anchor = parser.getAnchor();
            level = Integer.parseInt(anchor);
        } catch (Exception ex)
        {
        }
        return level;
    }

    // Store internally a debugWriter. This may be used
    // in an Application to specify the debugWriter beforehand.
    void setDebugWriter(PrintWriter writer)
    {
        debugWriter = writer;
    }

    // Retrieve the internal debugWriter. If none has been specified
    // we supply System.err. This is the purpose here to have 
    // absolutely SURE that we've got a PrintWriter for dbg purpose.
    PrintWriter getDebugWriter()
    {
        if (debugWriter != null)
            return debugWriter;
        if (stdErrWriter == null)
            stdErrWriter = new PrintWriter(System.err, true);
        return stdErrWriter;
    }

    void setInAnApplet(boolean b)
    {
        inAnApplet = b;
    }

    boolean isInAnApplet()
    {
        return inAnApplet;
    }

    // Hardcopy / Hardcopy print / Hardcopy format
    public void hardcopy() throws PrinterException
    {
        try
        {
            getGridLayer().hardcopy();
        } catch (NullPointerException ex)
        {
        }
    }

    public void print(String str) throws PrinterException
    {
        try
        {
            getGridLayer().print(str);
        } catch (NullPointerException ex)
        {
        }
    }

    public void setPageFormat(PageFormat pf)
    {
        try
        {
            getGridLayer().setPageFormat(pf);
        } catch (NullPointerException ex)
        {
        }
    }

    public PageFormat getPageFormat()
    {
        try
        {
            return getGridLayer().getPageFormat();
        } catch (NullPointerException ex)
        {
            return null;
        }
    }

    // Printer job
    public void setPrinterJob(PrinterJob prnJob)
    {
        try
        {
            getGridLayer().setPrinterJob(prnJob);
        } catch (NullPointerException ex)
        {
        }
    }

    public PrinterJob getPrinterJob()
    {
        try
        {
            return getGridLayer().getPrinterJob();
        } catch (NullPointerException ex)
        {
            return null;
        }
    }

    // Ask printer dialog
    public void setAskPrinter(boolean b)
    {
        try
        {
            getGridLayer().setAskPrinter(b);
        } catch (NullPointerException ex)
        {
        }
    }

    public boolean getAskPrinter()
    {
        try
        {
            return getGridLayer().getAskPrinter();
        } catch (NullPointerException ex)
        {
            return false;
        }
    }

    public void setPrinterFont(Font font)
    {
        try
        {
            getGridLayer().setPrinterFont(font);
        } catch (NullPointerException ex)
        {
        }
    }

    public Font getPrinterFont()
    {
        try
        {
            return getGridLayer().getPrinterFont();
        } catch (NullPointerException ex)
        {
            return null;
        }
    }

    /**
     * Zero or negative values are ignored and the previous timeout stays.
     */
    public void setTimeOut(int timeOut)
    {
        if (timeOut > 0)
            this.timeOut = timeOut;
    }

    public int getTimeOut()
    {
        return timeOut;
    }

    public void setConnectionTimeOut(int timeOut)
    {
        if (timeOut > 0)
            connectionTimeOut = timeOut;
    }

    public int getConnectionTimeOut()
    {
        return connectionTimeOut;
    }

    public void setCleanupTimeOut(int timeOut)
    {
        if (timeOut > 0)
            cleanupTimeOut = timeOut;
    }

    public int getCleanupTimeOut()
    {
        return cleanupTimeOut;
    }

    public void setDestroyTimeOut(int timeOut)
    {
        if (timeOut > 0)
            destroyTimeOut = timeOut;
    }

    public int getDestroyTimeOut()
    {
        return destroyTimeOut;
    }

    public void setCharSet(String charSet)
    {
        if (charSet == null)
            this.charSet = null;
        else
            this.charSet = new String(charSet);
    }

    public String getCharSet()
    {
        return charSet;
    }

    /**
     * Non-positive counts are ignored; the new value only affects refresh threads started
     * afterwards, since Refresh reads it in its constructor.
     */
    public void setMaxRefreshLoop(int to)
    {
        if (to > 0)
            maxRefreshLoop = to;
    }

    public int getMaxRefreshLoop()
    {
        return maxRefreshLoop;
    }

    // Sizes are delegated to the grid layer
    public Dimension getPreferredSize()
    {
        try
        {
            return getGridLayer().getPreferredSize();
        } catch (NullPointerException ex)
        {
            return super.getPreferredSize();
        }
    }

    public Dimension getMinimumSize()
    {
        try
        {
            return getGridLayer().getMinimumSize();
        } catch (NullPointerException ex)
        {
            return super.getMinimumSize();
        }
    }

    public Dimension getMaximumSize()
    {
        try
        {
            return getGridLayer().getMaximumSize();
        } catch (NullPointerException ex)
        {
            return super.getMaximumSize();
        }
    }

    //
    // REPLY STRING TOOL
    //
    public ReplyStringTool getReplyStringTool()
    {
        if (replyTool == null)
        {
            replyTool = new ReplyStringTool();
            replyTool.setUserKeyboardMap(getUserKeyboardMap());
        }
        return replyTool;
    }

    public JDialog getSpecialInputDialog()
    {
        return specialInputDlog;
    }

    /**
     * The dialog is created once, owned by an enclosing dialog when UIFactory finds one and by a
     * frame otherwise; later calls show it, or bring it to front when it is already visible.
     */
    public void showSpecialInputDialog()
    {
        if (specialInputDlog == null)
        {
            Dialog dlog = UIFactory.GetDialog(this); // Dialog loadable resource
            if (dlog != null)
                specialInputDlog = new SpecialInputDialog(dlog, "Special Input");
            else
                specialInputDlog = new SpecialInputDialog(UIFactory.GetJFrame(this),
                        "Special Input");
        }
        if (!replyPanelShowing)
            specialInputDlog.setVisible(true);
        else
            specialInputDlog.toFront();
    }

    /**
     * Hides only when the dialog exists and is marked as showing; replyPanelShowing itself is
     * reset by the dialog's componentHidden handler.
     */
    public void hideSpecialInputDialog()
    {
        if (specialInputDlog != null && replyPanelShowing)
            specialInputDlog.setVisible(false);
    }

    //                                                               
    // Connection methods
    //
    protected ManagedConnectionFactory getManagedConnectionFactory()
    {
        return managedConnectionFactory;
    }

    void setManagedConnectionFactory(ManagedConnectionFactory mcf)
    {
        managedConnectionFactory = mcf;
    }

    public GridLayer getGridLayer()
    {
        return gridLayer;
    }

    /**
     * Hook for subclasses to supply their own connection utility; connection() calls it once per
     * successful attempt.
     */
    protected TerminalConnectionUtility createConnectionUtility(TerminalDisplay disp,
            AbstractTerminalManagedConnectionFactory mcf) throws ResourceException
    {
        return new TerminalConnectionUtility(disp, mcf);
    }

    /**
     * Builds and configures a managed connection factory from this panel's settings. The protocol
     * from the URL picks the factory class, loaded and instantiated by name; several setters are
     * called through reflection with a single String argument. Every reflection failure is
     * rethrown as a ResourceException with code "-500" and the original as cause.
     */
    protected AbstractTerminalManagedConnectionFactory prepareConnection(ClassLoader classLoader)
            throws ResourceException
    {
        AbstractTerminalManagedConnectionFactory mcf = null;
        ResourceException rex;
        try
        {
            String[] params;
            Method mt = null;
            Class[] paramsType =
            { Class.forName("java.lang.String") };
            String url = getConnectionUrl();
            // A null URL fails at once with code "-500".
            if (url == null)
            {
                rex = new ResourceException("Connection URL is null", "-500");
                throw rex;
            }
            try
            {
                // proto is recomputed here; a URL without ':' makes substring throw and becomes an
                // "Illegal URL" ResourceException.
                int i = url.indexOf(':');
                proto = url.substring(0, i);
            } catch (IndexOutOfBoundsException ex)
            {
                rex = new ResourceException(url + ":Illegal URL", "-500");
                rex.initCause(ex);
                throw rex;
            }
            Class cl;
            // acp, http and https all use the gateway factory, configured with service, user name,
            // password and full content.
            if (proto.equals(TerminalDisplay.protocolAcp)
                    || proto.equals(TerminalDisplay.protocolHttp)
                    || proto.equals(TerminalDisplay.protocolHttps))
            {
                cl = Class.forName("zenvizo.connector.TerminalGatewayManagedConnectionFactory");
                mcf = (AbstractTerminalManagedConnectionFactory) cl.newInstance();
                // The service setter is looked up on the loaded class and called reflectively with
                // the one-element array as its argument list.
                mt = cl.getMethod("setService", paramsType);
                String[] service = new String[1];
                service[0] = getService();
                String user = getUser();
                // A null password is sent as an empty string.
                String passwd = (getPassword() == null) ? "" : getPassword();
                // No user: target the eam_access service anonymously, without password
                if (user == null || user.equals(""))
                {
                    service[0] = "eam_access";
                    user = "anonymous";
                    passwd = "";
                }
                mt.invoke(mcf, (Object[]) service);
                mcf.setUserName(user);
                mcf.setPassword(passwd);
                ((TerminalGatewayManagedConnectionFactory) mcf).setFullContent(Boolean.TRUE);
            } else if (proto.equals(TerminalDisplay.protocolTn3270))
            {
                // For tn3270, device name and character set are set only when non-empty, and the
                // key map only when getAS400Mapping is true.
                params = new String[1];
                cl = Class.forName("zenvizo.connector.TerminalManagedConnectionFactory");
                mcf = (AbstractTerminalManagedConnectionFactory) cl.newInstance();
                if ((params[0] = getDeviceName()) != null && !params[0].equals(""))
                {
                    mt = cl.getMethod("setDeviceName", paramsType);
                    mt.invoke(mcf, (Object[]) params);
                }
                // Provide a default 
                if (getScreenType() != null && !getScreenType().equals(""))
                    mcf.setScreenType(getScreenType());
                else
                    mcf.setScreenType("IBM-3278-2-E");
                if ((params[0] = getCharSet()) != null && !params[0].equals(""))
                {
                    mt = cl.getMethod("setCharacterSet", paramsType);
                    mt.invoke(mcf, (Object[]) params);
                }
                if (getAS400Mapping())
                {
                    mt = cl.getMethod("setKeyMap", paramsType);
                    params[0] = "zenvizo/connector/convert/keys.as400.ser";
                    mt.invoke(mcf, (Object[]) params);
                }
            } else if (proto.equals(TerminalDisplay.protocolTnVip))
            {
                // tnvip uses the same factory class as tn3270 but takes any non-empty function key
                // map and sets no character set.
                params = new String[1];
                cl = Class.forName("zenvizo.connector.TerminalManagedConnectionFactory");
                mcf = (AbstractTerminalManagedConnectionFactory) cl.newInstance();
                if ((params[0] = getDeviceName()) != null && !params[0].equals(""))
                {
                    mt = cl.getMethod("setDeviceName", paramsType);
                    mt.invoke(mcf, (Object[]) params);
                }
                // Provide a default 
                if (getScreenType() != null && !getScreenType().equals(""))
                    mcf.setScreenType(getScreenType());
                else
                    mcf.setScreenType("DKU7107D");
                if ((params[0] = getFKeyMap()) != null && !params[0].equals(""))
                {
                    mt = cl.getMethod("setKeyMap", paramsType);
                    mt.invoke(mcf, (Object[]) params);
                }
            } else if (proto.equals(TerminalDisplay.protocolTelnet))
            {
                // Telnet sets only a screen type, with its own default, and an optional character
                // set.
                cl = Class.forName("zenvizo.connector.TerminalManagedConnectionFactory");
                mcf = (AbstractTerminalManagedConnectionFactory) cl.newInstance();
                // Provide a default 
                if (getScreenType() != null && !getScreenType().equals(""))
                    mcf.setScreenType(getScreenType());
                else
                    mcf.setScreenType("VT320");
                params = new String[1];
                if ((params[0] = getCharSet()) != null && !params[0].equals(""))
                {
                    mt = cl.getMethod("setCharacterSet", paramsType);
                    mt.invoke(mcf, (Object[]) params);
                }
            } else
            {
                // Any other prefix, including an empty one from a URL starting with ':', is
                // rejected as unsupported.
                rex = new ResourceException(proto + ": unsupported protocol", "-500");
                throw rex;
            }
            // Debug if required
            if (hasDebug())
                mcf.setDebug(new String(getDebug()));
            // Special property classLoader
            if (classLoader != null)
                mcf.putSpecificProperty("classLoader", classLoader);
            // Repository specification if any
            String[] params2 =
            { getRepository() };
            if (params2[0] != null && !params2[0].equals(""))
            {
                mt = cl.getMethod("setRepository", paramsType);
                mt.invoke(mcf, (Object[]) params2);
            }
            // License server if any         
            String licSrvUrl = getLicenseServer();
            // Only a non-null licence server is passed on; null leaves the factory's own setting.
            if (licSrvUrl != null)
                mcf.setLicenseServer(licSrvUrl);
            // Specific property persistence
            mcf.putSpecificProperty("persistence", new Integer(0));
            mcf.setConnectionURL(url);
            // Factories that are not TerminalManagedConnectionFactory instances make this cast
            // throw; the exception is swallowed and the setting is skipped.
            try
            {
                ((TerminalManagedConnectionFactory) mcf).setAcsProcessing(getAcsProcessing());
            } catch (ClassCastException ex)
            {
            }
            return mcf;
        } catch (ClassNotFoundException ex)
        {
            rex = new ResourceException("ClassNotFoundException", "-500");
            rex.initCause(ex);
            throw rex;
        } catch (NoSuchMethodException ex)
        {
            rex = new ResourceException("NoSuchMethodException", "-500");
            rex.initCause(ex);
            throw rex;
        } catch (IllegalAccessException ex)
        {
            rex = new ResourceException("IllegalAccessException", "-500");
            rex.initCause(ex);
            throw rex;
        } catch (InstantiationException ex)
        {
            rex = new ResourceException("InstantiationException", "-500");
            rex.initCause(ex);
            throw rex;
        } catch (InvocationTargetException ex)
        {
            rex = new ResourceException("InvocationTargetException", "-500");
            rex.initCause(ex);
            throw rex;
        }
    }

    /**
     * Uses the stored factory; when it is null, connection builds one from this panel's settings.
     */
    public boolean connection(ClassLoader cl) throws ResourceException
    {
        return connection(getManagedConnectionFactory(), cl);
    }

    // Connection method
    public boolean connection(ManagedConnectionFactory managed, ClassLoader cl)
            throws ResourceException
    {
        Throwable lex;
        ResourceException rex;
        String dbg = null;
        boolean b;
        if (tcon != null)
            return true;
        // Cleared first so a CommException seen later belongs to this session.
        setCommException(null);
        try
        {
            gridLayer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            AbstractTerminalManagedConnectionFactory mcf = (AbstractTerminalManagedConnectionFactory) managed;
            // A null factory means one is built from the URL and the other settings.
            if (mcf == null)
                mcf = prepareConnection(cl);
            setManagedConnectionFactory(mcf);
            // Stops any leftover polling threads before tcon is replaced.
            stopRefresh();
            stopKeepAlive();
            tcon = createConnectionUtility(this, mcf);
            // Outside an applet, debug output follows the connection utility's writer from here
            // on.
            if (!isInAnApplet())
                setDebugWriter(tcon.getDebugWriter());
            if (getDebugFlag())
                getDebugWriter().println(
                        "<jwt-TERMINALDISPLAY> connection URL [" + getConnectionUrl() + "] User ["
                                + getUser() + "] Password [****] debug ["
                                + getDebug() + "] </jwt-TERMINALDISPLAY>");
            try
            {
                // The connection-state listener can fail the connection by throwing; the utility
                // is marked with the error and the exception reaches the ResourceException handler
                // below, which disconnects and clears tcon.
                fireConnectionStateChanged(ConnectionStateEvent.CONNECTION,
                        tcon.getInteraction(), tcon.getRecordFactory());
            } catch (ResourceException ex)
            {
                if (getDebugFlag())
                    ex.printStackTrace();
                tcon.forceError(ex.getMessage());
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                throw ex;
            }
            // Fire 'connection' event changed
            firePropertyChange("connState", Boolean.FALSE, Boolean.TRUE);
            IndexedRecord rec = tcon.getCurrentRecord();
            // The utility may already hold a non-empty first screen; otherwise first() waits up to
            // the connection timeout for one.
            if (rec != null && rec.size() != 0)
            { // First screen already retrieved
                b = true;
            } else
            {
                b = tcon.first(getConnectionTimeOut());
                rec = tcon.getCurrentRecord();
            }
            if (b)
            {
                TerminalIndexedRecord snapshot = getSnapshot();
                if (getDebugFlag())
                {
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> connection:got new record </jwt-TERMINALDISPLAY>");
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> rec size:" + rec.size()
                                    + " </jwt-TERMINALDISPLAY>");
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> snapshot:" + snapshot
                                    + " </jwt-TERMINALDISPLAY>");
                }
                // The grid is emptied before the new fields are installed by setScreenRecord.
                gridLayer.setGridComponents(null);
                setScreenRecord((TerminalIndexedRecord) rec, snapshot);
            }
            startRefresh();
            startKeepAlive();
        } catch (ClassCastException ex)
        {
            rex = new ResourceException("ClassCastException", "-500");
            rex.initCause(ex);
            if (getDebugFlag())
                getDebugWriter().println(
                        "<jwt-TERMINALDISPLAY> connection:ClassCastException " + ex.getMessage()
                                + "</jwt-TERMINALDISPLAY>");
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            // On failure the panel goes back to unconnected, with no tcon and no factory, and
            // "connState" changes from true to false before the exception is rethrown. A tcon
            // already made is disconnected first, so its host session is not left open.
            closeFailedConnection();
            tcon = null;
            setManagedConnectionFactory(null);
            firePropertyChange("connState", Boolean.TRUE, Boolean.FALSE);
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            throw rex;
        } catch (ResourceException rex2)
        {
            rex = rex2;
            lex = rex.getCause();
            if (getDebugFlag() && getDebugWriter() != null)
            {
                getDebugWriter().print(
                        "<jwt-TERMINALDISPLAY> connection:ResourceException "
                                + rex.getErrorCode() + ":" + rex.getMessage());
                if (lex != null)
                    getDebugWriter().print(" LinkedException:" + lex.getMessage());
                getDebugWriter().println("</jwt-TERMINALDISPLAY>");
            }
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            closeFailedConnection();
            tcon = null;
            setManagedConnectionFactory(null);
            firePropertyChange("connState", Boolean.TRUE, Boolean.FALSE);
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            throw rex;
        }
        gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return true;
    }

    /**
     * Best-effort disconnect used while a connection attempt fails; its own ResourceException is
     * discarded so the original error is the one rethrown.
     */
    private void closeFailedConnection()
    {
        try
        {
            if (tcon != null)
                tcon.disconnection();
        } catch (ResourceException ex)
        {
        }
    }

    /**
     * Ends the session: polling stops, the listener is told and may abort by throwing, the utility
     * disconnects, "connState" goes from true to false, tcon is cleared, and the rendered fields
     * are greyed. A ResourceException clears tcon and the factory and is rethrown; any other
     * exception is swallowed.
     */
    public void disconnection() throws ResourceException
    {
        if (tcon == null)
            return;
        if (getDebugFlag())
            getDebugWriter().println("<jwt-TERMINALDISPLAY> disconnection </jwt-TERMINALDISPLAY>");
        try
        {
            // The panel monitor is shared with sends and polling, so disconnection waits for an
            // operation in progress to finish.
            synchronized (this)
            {
                stopRefresh();
                stopKeepAlive();
                try
                {
                    fireConnectionStateChanged(ConnectionStateEvent.DISCONNECTION,
                            tcon.getInteraction(), tcon.getRecordFactory());
                } catch (ResourceException ex)
                {
                    if (getDebugFlag())
                        ex.printStackTrace();
                    tcon.forceError(ex.getMessage());
                    gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    throw ex;
                }
                tcon.disconnection();
                // Fire 'connection' event changed
                firePropertyChange("connState", Boolean.TRUE, Boolean.FALSE);
                tcon = null;
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // Grey all rendered fields
                ArrayList list = gridLayer.getGridComponents();
                if (list != null)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        GridTextField gtf = (GridTextField) list.get(i);
                        // Fields without a screen field throw here and are left as they are.
                        try
                        {
                            if (!gtf.getScreenField().isInvisible())
                            {
                                if (!gtf.getScreenField().isReverse())
                                {
                                    gtf.setForeground(gridLayer.getForeground().darker());
                                    gtf.setBackground(gridLayer.getBackground());
                                } else
                                {
                                    gtf.setForeground(gridLayer.getBackground());
                                    gtf.setBackground(gridLayer.getForeground().darker());
                                }
                            }
                        } catch (Exception exx)
                        {
                            // No screen field
                        }
                    }
                }
            }
        } catch (ResourceException rex)
        {
            Throwable lex = rex.getCause();
            if (getDebugFlag())
            {
                getDebugWriter().print(
                        "<jwt-TERMINALDISPLAY> disconnection:ResourceException "
                                + rex.getErrorCode() + ":" + rex.getMessage());
                if (lex != null)
                    getDebugWriter().print(" LinkedException:" + lex.getMessage());
                getDebugWriter().println("</jwt-TERMINALDISPLAY>");
            }
            tcon = null;
            setManagedConnectionFactory(null);
            throw rex;
        } catch (Exception ex)
        {
        }
        // Reached after a normal disconnection or a swallowed non-resource exception.
        if (replyPanelShowing)
            hideSpecialInputDialog();
    }

    public void setCommException(CommException cex)
    {
        commException = cex;
    }

    public CommException getCommException()
    {
        return commException;
    }

    /**
     * Refresh screen
     */
    public boolean refreshScreen()
    {
        if (tcon == null)
            return false;
        if (getDebugFlag())
            getDebugWriter().println(
                    "<jwt-TERMINALDISPLAY> refreshScreen </jwt-TERMINALDISPLAY>");
        try
        {
            stopRefresh();
            stopKeepAlive();
            // True means the connection has a new screen; false leaves the displayed screen as it
            // is.
            boolean b = tcon.refresh();
            if (b)
            { // Set screen iff refresh ok
                TerminalIndexedRecord snapshot = getSnapshot();
                if (getDebugFlag())
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> refreshScreen:got new record </jwt-TERMINALDISPLAY>");
                gridLayer.setGridComponents(null);
                setScreenRecord(tcon.getCurrentRecord(), snapshot);
            }
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return b;
        } catch (javax.resource.spi.IllegalStateException stex)
        {
            if (getDebugFlag())
            {
                Throwable lex = stex.getCause();
                getDebugWriter().print(
                        "<jwt-TERMINALDISPLAY> refreshScreen:IllegalStateException "
                                + stex.getErrorCode() + ":" + stex.getMessage());
                if (lex != null)
                    getDebugWriter().print(" LinkedException:" + lex.getMessage());
                getDebugWriter().println("</jwt-TERMINALDISPLAY>");
            }
            // The refresh is retried while it ends in IllegalStateException, up to MAX_RETRIES
            // times in a row; then it gives up and reports no new screen.
            if (retries < MAX_RETRIES)
            {
                retries++;
                try
                {
                    return refreshScreen(); // retry...
                } finally
                {
                    retries--;
                }
            }
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return false;
        } catch (CommException cex)
        {
            if (getDebugFlag())
            {
                Throwable lex = cex.getCause();
                getDebugWriter().print(
                        "<jwt-TERMINALDISPLAY> refreshScreen:CommException " + cex.getErrorCode()
                                + ":" + cex.getMessage());
                if (lex != null)
                    getDebugWriter().print(" LinkedException:" + lex.getMessage());
                getDebugWriter().println("</jwt-TERMINALDISPLAY>");
            }
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            try
            {
                setCommException(cex);
                disconnection();
            } catch (ResourceException ex)
            {
            }
            return false;
        } catch (ResourceException rex)
        {
            if (getDebugFlag())
            {
                Throwable lex = rex.getCause();
                getDebugWriter().print(
                        "<jwt-TERMINALDISPLAY> refreshScreen:ResourceException "
                                + rex.getErrorCode() + ":" + rex.getMessage());
                if (lex != null)
                    getDebugWriter().print(" LinkedException:" + lex.getMessage());
                getDebugWriter().println("</jwt-TERMINALDISPLAY>");
            }
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            fireScreenEvent(null, rex, 2);
            try
            {
                disconnection();
            } catch (ResourceException ex)
            {
            }
            return false;
        } catch (Exception ex)
        {
            if (getDebugFlag())
                getDebugWriter().println(
                        "<jwt-TERMINALDISPLAY> refreshScreen:Exception " + ex.getMessage()
                                + "</jwt-TERMINALDISPLAY>");
            gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            fireScreenEvent(null, ex, 2);
            try
            {
                disconnection();
            } catch (ResourceException e)
            {
            }
            return false;
        }
    }

    /**
     * Process transmit string
     */
    public final boolean processString(String transmittedString)
    {
        if (tcon == null)
            return false;
        if (getDebugFlag())
            getDebugWriter().println(
                    "<jwt-TERMINALDISPLAY> processString: {" + transmittedString
                            + "} </jwt-TERMINALDISPLAY>");
        if (transmittedString == null || transmittedString.equals(""))
            return false;
        boolean b = false;
        IndexedRecord record = null;
        stopRefresh();
        stopKeepAlive();
        gridLayer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Sends run under the panel monitor, the same one polling holds around tcon.refresh, so a
        // refresh cannot interleave with the send.
        synchronized (this)
        {
            try
            {
                long t1 = 0l, t2 = 0l, t3 = 0l;
                // The whole string goes as the single entry of a keys record.
                KeysRecord kr = new KeysRecord();
                kr.add(transmittedString);
                tcon.setSendRecord(kr);
                fireScreenEvent(transmittedString, 3);
                if (getDebugFlag())
                    t1 = System.currentTimeMillis();
                // SYNC_SEND_RECEIVE makes execute send and wait, up to the timeout, for the reply.
                b = tcon.execute(InteractionSpec.SYNC_SEND_RECEIVE, getTimeOut());
                if (getDebugFlag())
                    t2 = System.currentTimeMillis();
                fireScreenEvent(transmittedString, 1);
                if (b)
                {
                    record = tcon.getCurrentRecord();
                    TerminalIndexedRecord snapshot = getSnapshot();
                    gridLayer.setGridComponents(null);
                    if (getDebugFlag())
                        getDebugWriter().println(
                                "<jwt-TERMINALDISPLAY> processString:got new record </jwt-TERMINALDISPLAY>");
                    setScreenRecord((TerminalIndexedRecord) record, snapshot);
                    if (getDebugFlag())
                    {
                        t3 = System.currentTimeMillis();
                        Utility.PrintErrln("TerminalDisplay:times:");
                        Utility.PrintErrln("\texecute:" + (t2 - t1));
                        Utility.PrintErrln("\tsetRecord:" + (t3 - t2));
                        Utility.PrintErrln("\ttotal:" + (t3 - t1));
                    }
                }
            } catch (javax.resource.spi.IllegalStateException stex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = stex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processString:IllegalStateException "
                                    + stex.getErrorCode() + ":" + stex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                }
                // The screen is re-read before the identical string is sent again. Retries
                // stop as in processScreen.
                refreshScreen();
                if (retries < MAX_RETRIES)
                {
                    retries++;
                    try
                    {
                        return processString(transmittedString); // retry...
                    } finally
                    {
                        retries--;
                    }
                }
            } catch (CommException cex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = cex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processString:CommException "
                                    + cex.getErrorCode() + ":" + cex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                }
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                try
                {
                    setCommException(cex);
                    disconnection();
                } catch (ResourceException ex2)
                {
                }
                return false;
            } catch (ResourceException rex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = rex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processString:ResourceException "
                                    + rex.getErrorCode() + ":" + rex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                }
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                fireScreenEvent(record, rex, 2);
                try
                {
                    disconnection();
                } catch (ResourceException ex)
                {
                }
                return false;
            } catch (Exception ex)
            {
                if (getDebugFlag())
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> processString:Exception " + ex.getMessage()
                                    + "</jwt-TERMINALDISPLAY>");
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                fireScreenEvent(record, ex, 2);
                try
                {
                    disconnection();
                } catch (ResourceException rex)
                {
                }
                return false;
            }
        }
        startRefresh();
        startKeepAlive();
        gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return b;
    }

    /**
     * Process transmit key + screen
     */
    public final boolean processScreen(String transmitKey)
    {
        if (tcon == null)
            return false;
        if (transmitKey.equals("[read]"))
            return refreshScreen();
        if (getDebugFlag())
            getDebugWriter().println(
                    "<jwt-TERMINALDISPLAY> processScreen:key {" + transmitKey
                            + "} </jwt-TERMINALDISPLAY>");
        boolean b = false;
        stopRefresh();
        stopKeepAlive();
        gridLayer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        synchronized (this)
        {
            TerminalIndexedRecord record;
            // Get sendble update screen record
            record = (TerminalIndexedRecord) tcon.getCurrentRecord().clone();
            TerminalMetaData tmd = (TerminalMetaData) record.getMetaData();
            int n = gtfList.size();
            GridTextField gtf;
            String recordTxt, gtxt;
            // Loop thru grid fields
            if (tmd.getMode() == 1)
            { // Mode 1: update the record fields in place
                for (int i = 0; i < n; i++)
                {
                    try
                    {
                        gtf = (GridTextField) gtfList.get(i);
                        if (gtf.isSelected())
                        {
                            int cursorPos = gtf.getPos() + gtf.getCursorPos();
                            tmd.setCursorPosition(cursorPos);
                        }
                        if (gtf.isWritable())
                        {
                            gtxt = StringUtility.trimRight(gtf.getText());
                            recordTxt = (String) record.get(i);
                            if (recordTxt != null && gtxt != null && !gtxt.equals(recordTxt))
                            {
                                record.set(i, gtxt);
                                ((TerminalMetaData) record.getMetaData()).setModify(i, true);
                            }
                        } else
                        {
                            record.set(i, ""); // Non sendable field
                        }
                    } catch (IndexOutOfBoundsException ex)
                    {
                    }
                }
            } else
            { // Other modes: rebuild the record from the writable fields only
                TerminalMetaData tmdNew = new TerminalMetaData();
                tmdNew.setLines(tmd.getLines());
                tmdNew.setColumns(tmd.getColumns());
                if (tmd.getKeyBack() != null)
                    tmdNew.setKeyBack(tmd.getKeyBack());
                if (tmd.getKeyNext() != null)
                    tmdNew.setKeyNext(tmd.getKeyNext());
                if (tmd.getKeyEraseField() != null)
                    tmdNew.setKeyEraseField(tmd.getKeyEraseField());
                if (tmd.getKeyEraseScreen() != null)
                    tmdNew.setKeyEraseScreen(tmd.getKeyEraseScreen());
                record.clear();
                for (int i = 0; i < n; i++)
                {
                    try
                    {
                        gtf = (GridTextField) gtfList.get(i);
                        if (gtf.isWritable())
                        {
                            ScreenField sfld = gtf.getScreenField();
                            // Build a 'fake' ScreenField when the field has none
                            if (sfld == null)
                            {
                                // A field without its own screen field is described by its grid
                                // position and length and marked INPUT.
                                sfld = new ScreenField(gtf.getPos(), 256,
                                        gtf.getLen());
                                sfld.setAccess(ScreenField.INPUT);
                            }
                            tmdNew.addField(sfld);
                            record.add(StringUtility.trimRight(gtf.getText()));
                        }
                    } catch (IndexOutOfBoundsException ex)
                    {
                    }
                }
                // Reset metadata
                DelegateCon.setMetaData(record, tmdNew);
            }
            // Send record
            try
            {
                // The key is set on the metadata the outgoing record carries, after the
                // mode-specific step above.
                TerminalRecordUtility.getMetaData(record).setKeyTransmit(transmitKey);
                tcon.setSendRecord(record);
                long t1 = 0l, t2 = 0l, t3 = 0l;
                fireScreenEvent(record, 3); // Before execute
                if (getDebugFlag())
                    t1 = System.currentTimeMillis();
                b = tcon.execute(InteractionSpec.SYNC_SEND_RECEIVE, getTimeOut());
                if (getDebugFlag())
                    t2 = System.currentTimeMillis();
                fireScreenEvent(record, 1); // After execute, but
                // EXCEPTION is fired
                // later
                if (b)
                {
                    // From here on record is the reply, so a later exception event refers to the
                    // new screen.
                    record = tcon.getCurrentRecord();
                    TerminalIndexedRecord snapshot = getSnapshot();
                    gridLayer.setGridComponents(null);
                    if (getDebugFlag())
                        getDebugWriter().println(
                                "<jwt-TERMINALDISPLAY> processScreen:got new record </jwt-TERMINALDISPLAY>");
                    setScreenRecord(record, snapshot);
                    if (getDebugFlag())
                    {
                        t3 = System.currentTimeMillis();
                        Utility.PrintErrln("TerminalDisplay:times:");
                        Utility.PrintErrln("\texecute:" + (t2 - t1));
                        Utility.PrintErrln("\tsetRecord:" + (t3 - t2));
                        Utility.PrintErrln("\ttotal:" + (t3 - t1));
                    }
                }
            } catch (javax.resource.spi.IllegalStateException stex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = stex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processScreen:IllegalStateException "
                                    + stex.getErrorCode() + ":" + stex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                    stex.printStackTrace(getDebugWriter());
                    if (lex != null)
                        lex.printStackTrace(getDebugWriter());
                }
                // The retry calls itself again, up to MAX_RETRIES times in a row; then the send
                // ends unsent and the threads restart below.
                refreshScreen();
                if (retries < MAX_RETRIES)
                {
                    retries++;
                    try
                    {
                        return processScreen(transmitKey); // retry...
                    } finally
                    {
                        retries--;
                    }
                }
            } catch (CommException cex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = cex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processScreen:CommException "
                                    + cex.getErrorCode() + ":" + cex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                    cex.printStackTrace(getDebugWriter());
                    if (lex != null)
                        lex.printStackTrace(getDebugWriter());
                }
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                try
                {
                    setCommException(cex);
                    disconnection();
                } catch (ResourceException rex)
                {
                }
                return false;
            } catch (ResourceException rex)
            {
                if (getDebugFlag())
                {
                    Throwable lex = rex.getCause();
                    getDebugWriter().print(
                            "<jwt-TERMINALDISPLAY> processScreen:ResourceException "
                                    + rex.getErrorCode() + ":" + rex.getMessage());
                    if (lex != null)
                        getDebugWriter().print(" LinkedException:" + lex.getMessage());
                    getDebugWriter().println("</jwt-TERMINALDISPLAY>");
                    rex.printStackTrace(getDebugWriter());
                    if (lex != null)
                        lex.printStackTrace(getDebugWriter());
                }
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                fireScreenEvent(record, rex, 2);
                try
                {
                    disconnection();
                } catch (ResourceException ex)
                {
                }
                return false;
            } catch (Exception ex)
            {
                if (getDebugFlag())
                {
                    getDebugWriter().println(
                            "<jwt-TERMINALDISPLAY> processScreen:Exception " + ex.getMessage()
                                    + "</jwt-TERMINALDISPLAY>");
                    ex.printStackTrace(getDebugWriter());
                }
                gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                fireScreenEvent(record, ex, 2);
                try
                {
                    disconnection();
                } catch (ResourceException rex)
                {
                }
                return false;
            }
        }
        // Threads restart after a send that completed or ran out of retries. Every other failure
        // path returns early after disconnection, with the threads left stopped.
        startRefresh();
        startKeepAlive();
        gridLayer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return b;
    }

    // May be overridden to supply a screen snapshot
    protected TerminalIndexedRecord getSnapshot()
    {
        return null;
    }

    //                    
    // KeyBoard handling
    //     
    public void keyPressed(KeyEvent e)
    {
        // Threads stop on every key press, and only processScreen restarts them, so after a key
        // with no mapping they stay stopped until the next send.
        stopRefresh();
        stopKeepAlive();
        int kCode = e.getKeyCode();
        StringBuffer buff = new StringBuffer();
        if (e.isControlDown())
            buff.append("_17");
        if (e.isAltDown())
            buff.append("_18");
        if (e.isShiftDown())
            buff.append("_16");
        // A modifier pressed on its own adds no key code, so shift alone gives just the shift
        // marker.
        if (kCode != KeyEvent.VK_CONTROL && kCode != KeyEvent.VK_ALT
                && kCode != KeyEvent.VK_SHIFT)
            buff.append("_" + kCode);
        String txt = new String(buff);
        HashMap map = getUserKeyboardMap(); // user's map
        // A null map falls back to the shared default map.
        if (map == null)
            map = DefaultUserKeyboard.defaultKeyboardMap; // default keyboard
        // map
        try
        {
            String key = (String) map.get(txt);
            // The mapped key is sent from the AWT event thread, so the interface waits until
            // processScreen returns.
            if (key != null && !key.equals(""))
            {
                // Process event
                processScreen(key);
            }
        } catch (NullPointerException ex)
        {
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    // AutoRefresh thread stuff
    void startRefresh()
    {
        if (doRefresh && refreshThread == null)
        {
            refreshThread = new Refresh(this);
            refreshThread.name = "refreshThread";
            refreshThread.start();
        }
    }

    /**
     * Only raises the stop flag and drops the reference; the old thread ends at its next loop
     * check, so a new one can start before it has finished.
     */
    protected void stopRefresh()
    {
        if (refreshThread != null)
        {
            refreshThread.stopRefresh();
            refreshThread = null;
        }
    }

    /**
     * Keep-alive runs only for http and https and only once at a time: Integer.MAX_VALUE loops,
     * 3000 between polls, after an initial wait of 6000 on this panel's monitor.
     */
    void startKeepAlive()
    {
        if ((TerminalDisplay.protocolHttp.equals(proto) || TerminalDisplay.protocolHttps
                .equals(proto)) && keepAliveThread == null)
        {
            // KeepAlive is just a Refresh thread that has an "almost" indefinite
            // number of loops. Means are taken to make sure that thread does not get stuck
            // and dies just because it's losing the race against threads with greater priority
            keepAliveThread = this.new Refresh(this, Integer.MAX_VALUE, 3000, 6000);
            keepAliveThread.name = "keepAliveThread";
            keepAliveThread.start();
        }
    }

    void stopKeepAlive()
    {
        if (keepAliveThread != null)
        {
            keepAliveThread.stopRefresh();
            synchronized (this)
            {
                // Wakes the keep-alive thread from its initial wait on this panel, so it sees the
                // stop flag without waiting out the delay.
                notifyAll();
            }
            keepAliveThread = null;
        }
    }

    /**
     * Text from the first "[" on is dropped, so "abc[enter]" applies "abc". In a field at 160
     * holding "xxxxxxxxxx" with the cursor at 163, the offset is 3 and the text becomes
     * "xxxabcxxxx". An offset beyond the text makes replace throw, which is swallowed.
     */
    void applySpecialInput(String str)
    { // Replace data at cursor position
        if (str.length() > 0)
        {
            int idx = str.indexOf("[");
            if (idx >= 0)
                str = str.substring(0, idx);
            if (str.length() > 0)
            {
                GridTextField gtf = getGridLayer()
                        .getFieldAtPos(initialCursorPos);
                if (gtf != null)
                {
                    int p = initialCursorPos - gtf.getPos();
                    StringBuffer buff = new StringBuffer(gtf.getText());
                    try
                    { // AIOOBE
                        buff.replace(p, p + str.length(), str);
                        gtf.setText(new String(buff));
                        gtf.repaint();
                    } catch (Exception ex)
                    {
                    }
                }
            }
        }
    }

    //
    // Inner classes
    //
    // Refresh / keep alive thread
    private class Refresh extends Thread
    {
        private boolean pleaseStop = false;
        private TerminalIndexedRecord cRecord;
        private Object lock;
        String name;
        int maxLoop;
        int loopDelay;
        int startLoopDelay;

        /**
         * Plain refresh: the panel's max loop count, 1000 between polls and no initial wait,
         * marked by -1.
         */
        public Refresh(Object lock)
        {
            this(lock, getMaxRefreshLoop(), 1000, -1);
        }

        public Refresh(Object lock, int maxLoop, int loopDelay, int startLoopdelay)
        {
            this.lock = lock;
            this.maxLoop = maxLoop;
            this.loopDelay = loopDelay;
            startLoopDelay = startLoopdelay;
        }

        /**
         * With 12 as the loop count and 1000 as delay, the thread ends after 12 passes in a row
         * that bring no new screen; a disconnected panel makes it end at once.
         */
        public void run()
        {
            if (tcon == null)
                return;
            boolean b;
            int i = 0;
            // An interrupted or failed initial wait stops the thread before the first poll.
            if (startLoopDelay != -1)
            {
                try
                {
                    synchronized (lock)
                    {
                        lock.wait(startLoopDelay);
                    }
                } catch (Exception ex)
                {
                    pleaseStop = true;
                }
            }
            while (!pleaseStop && i < maxLoop)
            {
                i++;
                // Holding the panel monitor keeps a poll from running between a send and its
                // reply.
                synchronized (lock)
                {
                    try
                    {
                        yield(); // Priorité basse...
                        b = tcon.refresh();
                        // The stop flag is checked again after refresh, so a screen read after a
                        // stop request is not shown.
                        if (!pleaseStop && b)
                        {
                            IndexedRecord rec = tcon.getCurrentRecord();
                            TerminalIndexedRecord snapshot = getSnapshot();
                            if (getDebugFlag())
                            {
                                getDebugWriter().println(
                                        "<jwt-TERMINALDISPLAY@REFRESH> Refresh:run:got new record </jwt-TERMINALDISPLAY@REFRESH>");
                                getDebugWriter().println(
                                        "<jwt-TERMINALDISPLAY@REFRESH> record [" + rec
                                                + "]</jwt-TERMINALDISPLAY@REFRESH>");
                                getDebugWriter().println(
                                        "<jwt-TERMINALDISPLAY@REFRESH> snapshot [" + snapshot
                                                + "]</jwt-TERMINALDISPLAY@REFRESH>");
                            }
                            setScreenRecord((TerminalIndexedRecord) rec, snapshot);
                            i = 0; // Successfull refresh
                        }
                    } catch (javax.resource.spi.IllegalStateException stex)
                    {
                        // Ignore it
                    } catch (CommException cex)
                    {
                        try
                        {
                            setCommException(cex);
                            disconnection();
                        } catch (ResourceException rex)
                        {
                        }
                        pleaseStop = true;
                    } catch (ResourceException rex)
                    {
                        pleaseStop = true;
                    } catch (NullPointerException ex)
                    {
                        pleaseStop = true;
                    } catch (Exception ex)
                    {
                        pleaseStop = true;
                    }
                }
                // Sleeping outside the monitor lets sends and disconnection take the lock between
                // polls.
                try
                {
                    sleep(loopDelay);
                } catch (InterruptedException ex)
                {
                    pleaseStop = true;
                }
                yield();
            }
        }

        public void stopRefresh()
        {
            pleaseStop = true;
        }
    }

    //
    //  SpecialInputDialog
    //
    class SpecialInputDialog extends JBPrefs
    {
        ReplyStringTool replyTool;

        SpecialInputDialog(JFrame parent, String title)
        {
            super(parent, title, false);
            init();
            UIFactory.CenterDialogRelative(parent, this);
        }

        SpecialInputDialog(Dialog parent, String title)
        {
            super(parent, title, false);
            init();
            UIFactory.CenterDialogRelative(parent, this);
        }

        void init()
        {
            this.setModal(false);
            labelOK = UIConstant.JWTResLoader.getResourceString("labelTransmit");
            labelCancel = UIConstant.JWTResLoader.getResourceString("labelClose");
            // These handlers are the only places that change replyPanelShowing, so the flag
            // follows the dialog's actual visibility.
            addComponentListener(new ComponentAdapter()
            {
                public void componentHidden(ComponentEvent e)
                {
                    replyPanelShowing = false;
                }

                public void componentShown(ComponentEvent e)
                {
                    replyPanelShowing = true;
                }
            });
            // Uses the panel's single reply tool, so clearing it in setScreenRecord also clears
            // what this dialog shows.
            replyTool = getReplyStringTool();
            container = new JPanel();
            container.setLayout(new BorderLayout());
            container.add(replyTool, BorderLayout.CENTER);
            container.add(createButtonPanel(7), BorderLayout.SOUTH);
            container.setPreferredSize(new Dimension(480, 180));
            getContentPane().add(container);
            apply.setEnabled(true);
            pack();
        }

        /**
         * Transmit sends the reply tool's string through processString; the dialog stays open
         * afterwards.
         */
        public void OKPressed()
        {
            processString(replyTool.getString());
        }

        /**
         * Apply changes only the local field text; nothing is sent until a transmit key is used.
         */
        public void ApplyPressed()
        { // Apply to input datafield
            applySpecialInput(replyTool.getString());
        }
    }

    //                       
    // Default user keyboard map                           
    //
    public static class DefaultUserKeyboard
    {
        public static HashMap defaultKeyboardMap = new HashMap();
        static
        {
            // Attention, il y a derriere les entréés une multiple syntaxe
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F1), "[pf1]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F2), "[pf2]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F3), "[pf3]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F4), "[pf4]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F5), "[pf5]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F6), "[pf6]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F7), "[pf7]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F8), "[pf8]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F9), "[pf9]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F10), "[pf10]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F11), "[pf11]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_F12), "[pf12]");
            // Shift with F1 to F12 sends pf13 to pf24, the shift code coming first in the key as
            // in keyPressed.
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F1), "[pf13]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F2), "[pf14]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F3), "[pf15]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F4), "[pf16]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F5), "[pf17]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F6), "[pf18]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F7), "[pf19]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F8), "[pf20]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F9), "[pf21]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F10), "[pf22]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F11), "[pf23]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_SHIFT) + "_"
                    + Integer.toString(KeyEvent.VK_F12), "[pf24]");
            // Paging, enter, clear and pause keys map to their named transmit keys.
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_PAGE_UP), "[pageup]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_PAGE_DOWN), "[pagedn]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ENTER), "[enter]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_CLEAR), "[clear]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_PAUSE), "[attn]");
            // Alt with F1 to F3 sends pa1 to pa3.
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_F1), "[pa1]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_F2), "[pa2]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_F3), "[pa3]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_R), "[reset]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_B), "[break]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_P), "[print]");
            // Alt with L maps to "[read]", which processScreen answers with a refresh instead of a
            // send.
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ALT) + "_"
                    + Integer.toString(KeyEvent.VK_L), "[read]");
            // Cursor, navigation, escape, help and insert keys are also sent to the host as named
            // transmit keys.
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_UP), "[up]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_DOWN), "[down]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_RIGHT), "[right]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_LEFT), "[left]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_HOME), "[home]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_TAB), "[tab]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_ESCAPE), "[esc]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_HELP), "[help]");
            defaultKeyboardMap.put("_" + Integer.toString(KeyEvent.VK_INSERT), "[insert]");
        }
    }
}
