package zenvizo.jwt;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.StringReader;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.RecordFactory;

import zenvizo.connector.PrinterIndexedRecord;
import zenvizo.connector.TerminalManagedConnectionFactory;
import zenvizo.connector.cci.SynchroInteractionSpec;
import zenvizo.ui.JBTextPane;

/**
 * A printer emulator
 */
 
public class Printer3270 implements Runnable {

  private String address;
  private String LUName;
  private String charSet;
  private String screenType = "IBM-3287-1";
  private boolean debug = false;
  /**
   * running is also the receive loop's condition; rcv and printing are raised and lowered by
   * aggregate and doPrint.
   */
  private boolean running = false;
  private boolean rcv = false;
  private boolean printing = false;
  private Interaction printer = null;
  private Connection connection = null;
  private SynchroInteractionSpec spec = null;
  /**
   * One record reused by every receive call; aggregate reads it right after each successful
   * execute.
   */
  private PrinterIndexedRecord out;
  private PropertyChangeSupport change;
  /**
   * Last failure from receiving or printing; cleared on each start.
   */
  private Exception exception = null;
  /**
   * Text of the job being received; null between jobs.
   */
  private StringBuffer printBuffer = null;
  private JBTextPane printTextPane = null;
  /**
   * Last started receive thread, joined by startPrinter before a restart.
   */
  private Thread receiver = null;

  public static final String ADDRESS = "address";
  public static final String LUNAME = "lu";
  public static final String SCREENTYPE = "screen";
  public static final String CHARSET = "charset";
  public static final String RUNNING = "running";
  public static final String RECEIVING = "rcv";
  public static final String PRINTING = "print";
  public static final String DATA = "data";

  public Printer3270(String address, String LUName, String charSet) {
    change = new PropertyChangeSupport(this);
    this.LUName = LUName;
    this.address = address;
    this.charSet = charSet;
  }

  public void setAddress(String addr) {
    String old = address;
    if (addr == null) {
      address = null;
    } else {
      // Stores a copy and fires ADDRESS. PropertyChangeSupport sends nothing when old and new
      // values are equal and non-null, and the other setters behave the same way.
      address = new String(addr);
    }
    firePropertyChange(ADDRESS, old, address);
  }

  public String getAddress() { return address; }

  public void setLUName(String lu) {
    String old = LUName;
    if (lu == null) {
      LUName = null;
    } else {
      LUName = new String(lu);
    }
    firePropertyChange(LUNAME, old, LUName);
  }

  public String getLUName() { return LUName; }

  public void setScreenType(String scr) {
    String old = screenType;
    if (scr == null) {
      screenType = null;
    } else {
      screenType = new String(scr);
    }
    firePropertyChange(SCREENTYPE, old, screenType);
  }

  public String getScreenType() { return screenType; }

  public void setCharSet(String set) {
    String old = charSet;
    if (set == null) {
      charSet = null;
    } else {
      charSet = new String(set);
    }
    firePropertyChange(CHARSET, old, charSet);
  }

  public String getCharSet() { return charSet; }

  public void setPageFormat(PageFormat pf) {
    // Any of these accessors or doPrint creates the pane on first use, so a format or font set
    // before a job is the one the job prints with.
    if (printTextPane == null) printTextPane = new JBTextPane();
    printTextPane.setPageFormat(pf);
  }

  public PageFormat getPageFormat() {
    if (printTextPane == null) printTextPane = new JBTextPane();
    return printTextPane.getPageFormat();
  }

  public void setPrinterFont(Font font) {
    if (printTextPane == null) printTextPane = new JBTextPane();
    printTextPane.setFont(font);
  }

  public Font getPrinterFont() {
    if (printTextPane == null) printTextPane = new JBTextPane();
    return printTextPane.getFont();
  }

  public void setDebug(boolean dbg) { debug = dbg; }
  public boolean getDebug() { return debug; }

  public void setException(Exception ex) { exception = ex; }
  public Exception getException() { return exception; }

  /**
   * The receive loop checks this before each receive, so clearing it ends the thread once the
   * current receive returns.
   */
  public void setRunning(boolean run) {
    boolean old = running;
    running = run;
    firePropertyChange(RUNNING, old, running);
  }

  public boolean isRunning() { return running; }

  /**
   * Called from the receive thread, so listeners of RECEIVING and PRINTING run on that thread.
   */
  private void setReceiving(boolean rcv) {
    boolean old = this.rcv;
    this.rcv = rcv;
    firePropertyChange(RECEIVING, old, rcv);
  }

  public boolean isReceiving() { return rcv; }

  private void setPrinting(boolean printing) {
    boolean old = this.printing;
    this.printing = printing;
    firePropertyChange(PRINTING, old, printing);
  }

  public boolean isPrinting() { return printing; }

  public void addPropertyChangeListener(String prop, PropertyChangeListener x) {
    change.addPropertyChangeListener(prop, x);
  }

  public void removePropertyChangeListener(String prop, PropertyChangeListener x) {
    change.removePropertyChangeListener(prop, x);
  }

  public void addPropertyChangeListener(PropertyChangeListener x) {
    change.addPropertyChangeListener(x);
  }

  public void removePropertyChangeListener(PropertyChangeListener x) {
    change.removePropertyChangeListener(x);
  }
 
  protected void firePropertyChange(String key, Object old, Object value) {
    change.firePropertyChange(key, old, value);
  }
 
  protected void firePropertyChange(String key, boolean old, boolean value) {
    change.firePropertyChange(key, old, value);
  }

  /**
   * Each record element becomes one line, so elements "A" and "B" add "A\nB\n". The first record
   * of a job raises the receiving flag, and the end-of-job record lowers it and prints the whole
   * buffer.
   */
  protected void aggregate(PrinterIndexedRecord record) {

    if (printBuffer == null) printBuffer = new StringBuffer();
    if (!isReceiving()) setReceiving(true);

    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < record.size(); i++) {
      buff.append(((String)record.get(i)) + "\n");
    }
    printBuffer.append(buff);

    if (record.isEndOfJob()) {
      setReceiving(false);
      doPrint();
    }
  }

  /**
   * Loads the buffered text into the pane and prints it. A PrinterException is kept in exception
   * instead of ending the receive loop, and the buffer is dropped either way so the next job
   * starts empty. This runs on the receive thread, so no records are received while printing.
   */
  protected void doPrint() {
    if (printTextPane == null) printTextPane = new JBTextPane();
    setPrinting(true);
    printTextPane.readData( new StringReader( new String(printBuffer)) );
    try {
      printTextPane.print();
    } catch (PrinterException ex) {
      exception = ex;
    } finally {
      printBuffer = null;
      setPrinting(false);
    }
  }

  public void startPrinter() throws ResourceException, IllegalArgumentException {

    // Does nothing if already running. An empty or null address is rejected before any connection
    // is touched.
    if (isRunning()) return;

    if ( getAddress() == null || getAddress().equals("")) {
      throw new IllegalArgumentException("The server address must be not null and not empty");
    }

    // Closes what an earlier session left behind; close failures are ignored so the restart goes
    // on.
    if (printer != null) {
      try {
        printer.close();
        printer = null;
      } catch (ResourceException ex) {
      } catch (NullPointerException ex) {
      }
    }

    if (connection != null) {
      try {
        connection.close();
        connection = null;
      } catch (ResourceException ex) {
      } catch (NullPointerException ex) {
      }
    }

    // A stopped receive thread can still be in its receive or printing a job. It ends before the
    // new one starts, so it neither runs beside it nor stops it or closes its connection.
    if (receiver != null) {
      try { receiver.join(); } catch (InterruptedException ex) { }
    }

    TerminalManagedConnectionFactory mcf = new TerminalManagedConnectionFactory();
    mcf.setConnectionURL("tn3270://" + getAddress());
    mcf.setCharacterSet( getCharSet() );
    if (debug) mcf.setDebug("file:Prt" + getLUName() + "#255");
    mcf.setDeviceName( getLUName() );
    mcf.setScreenType( getScreenType() );

    ConnectionFactory cf = (ConnectionFactory)mcf.createConnectionFactory();
    connection = cf.getConnection();
    RecordFactory rf = cf.getRecordFactory();
    // The record factory's indexed record is cast to PrinterIndexedRecord, the type aggregate
    // needs for isEndOfJob.
    out = (PrinterIndexedRecord)rf.createIndexedRecord("");

    printer = connection.createInteraction();
    spec = new SynchroInteractionSpec();
    exception = null;
    // running is set before the thread starts, so the loop condition holds on its first check.
    setRunning(true);
    Thread th = new Thread(this);
    receiver = th;
    th.start();
  }

	public void stopPrinter() {
    // Does not wait and closes nothing; the thread finishes its current receive and then closes
    // the interaction and connection itself.
    setRunning(false);
  }

  // Receives printer data until stopped; each record is added to the
  // print buffer, which is printed when the job ends.

  public void run() {
    boolean ret;
    while (isRunning()) {
      try {
        spec.setFunctionName("printer");
        spec.setInteractionVerb(SynchroInteractionSpec.SYNC_RECEIVE);
        spec.setExecutionTimeout(2000);
        spec.setSynchroConstraint(null);
        // The spec is filled again on every pass, and each receive waits at most the execution
        // timeout. A false result means no record arrived, so the loop simply checks running
        // again.
        ret = printer.execute(spec, null, out);

        if (ret) aggregate(out);

      } catch (javax.resource.spi.IllegalStateException e) {
        // Any failure ends the loop and is kept in exception. An IllegalStateException also drops
        // the spec; startPrinter builds a new one.
        exception = e;
        spec = null;
        setRunning(false);
      } catch (Exception e) {
        exception = e;
        setRunning(false);
      }
    }

    // Closes the interaction, then the connection. A failure closing the first skips the second,
    // and fields that are already null end the block through the NullPointerException catch.
    try {
      printer.close();
      connection.close();
      printer = null;
      connection = null;
    } catch (ResourceException ex) {
    } catch (NullPointerException ex) {
    }
  }

}
