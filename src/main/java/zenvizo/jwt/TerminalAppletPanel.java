/*
 * Terminal panel for the applet version of the JWT, tailored to the applet's connection mode
 * (DIRECT, J2EE or ADMIN), which is copied once from the hosting applet at construction. The
 * constructor fixes the mode, builds the admin UI in ADMIN mode, initializes the panel and may
 * connect at once. initActions then picks the menus, toolbar and extra commands for that mode.
 * Each connection attempt runs preConnection, which in ADMIN mode fills the preferences model from
 * the server URL and from per-connection preferences cached in connectionPrefsMap.
 * currentConnection names the active connection and is cleared on disconnection or failed
 * connection. HTML content is shown either in the split pane or in the browser through the applet
 * context.
 */
package zenvizo.jwt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import zenvizo.jwt.administration.AdminUtilities;
import zenvizo.jwt.administration.UserLevelAdminUI;
import zenvizo.ui.AboutPanel;
import zenvizo.ui.JBMenuBar;
import zenvizo.ui.PrefsAction;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.URLParser;

/**
 * The terminal panel of the applet version of the JWT.
 */

public class TerminalAppletPanel extends TerminalPanel
{
  /**
   * Hosting applet, used for the mode, applet parameters, code base, image loading, the browser
   * context and reinitialization on logoff.
   */
  protected TerminalApplet termApplet;

  /**
   * Created only in ADMIN mode and null otherwise, so only code reached in that mode may use it.
   */
  UserLevelAdminUI adminUI;

  private String    url;
  /**
   * Name of the chosen connection; null means preConnection must ask the user for one.
   */
  private String    currentConnection;
  /**
   * Connection name to Properties cache, filled by preConnection and handed to savePreferences.
   */
  private HashMap   connectionPrefsMap;
  private int       connectionMode;
  
  /** 
   * The constructor.
   *
   * @param prefsModel   the preferences
   * @param termApplet   the terminal applet hosting this panel
   * @param _debug_ if true, the debug mode is set
   */
  public TerminalAppletPanel(PrefsModel prefsModel, TerminalApplet termApplet,
                             boolean _debug_)
  {
    this(prefsModel, null, termApplet, _debug_);
  }

  public TerminalAppletPanel(PrefsModel prefsModel, String url,
                             TerminalApplet termApplet, boolean _debug_)
  {
    this.url = url;
    this.termApplet = termApplet;
    // connectionMode must be set before initActions runs, because initActions branches on it.
    connectionMode = termApplet.connectionMode;
    if (connectionMode == TerminalApplet.ADMIN)
    {
      adminUI = new UserLevelAdminUI(termApplet.administration, this);
      currentConnection = termApplet.connectionName;
    }
    connectionPrefsMap = new HashMap();
    initialize(prefsModel, prefsModel, _debug_, true);
    // DIRECT mode never sets currentConnection here, so it connects only on request; ADMIN
    // connects at once when the applet supplied a connection name, and J2EE always does.
    if (currentConnection != null || connectionMode == TerminalApplet.J2EE)
      connection();
  }

  protected void initActions()
  {
    super.initActions();
    // The applet menus and toolbars print with "hardcopy", served like the standalone "doprint".
    actionKeys.put("hardcopyAction", "print doprint");
    // menuItems.get("keybtbar") below is read after super.initActions(), so the toolbars append
    // whatever key-button entries the base class registered.
    if (connectionMode == TerminalApplet.DIRECT)
    {
      menuItems.put("fileMenu",
                    "connect$C+T disconnect$C+D connectprefs - hardcopy$C+P prsetup");
      menuItems.put("toolbar",
                    "connect disconnect userprefs - hardcopy prsetup - prefs - fontprefs zoomin zoomout - " +
                    menuItems.get("keybtbar"));
      
      actionKeys.put("connectprefsAction", "prefs connectprefs");
      actionKeys.put("userprefsAction" ,"prefs userprefs");
    }
    else if (connectionMode == TerminalApplet.J2EE)
    {
      menuItems.put("fileMenu",
                    "connect$C+T disconnect$C+D - hardcopy$C+P prsetup");
      menuItems.put("toolbar",
                    "connect disconnect userprefs - hardcopy prsetup - prefs - fontprefs zoomin zoomout - " +
                    menuItems.get("keybtbar"));      
      actionKeys.put("userprefsAction" ,"prefs userprefs");
    }
    else
    {
      // This branch covers every mode other than DIRECT and J2EE, and it alone adds the logoff,
      // password and applet-preference entries.
      menuItems.put("fileMenu",
                    "jwtlogoff password - connect$C+T disconnect$C+D - hardcopy$C+P prsetup");
      menuItems.put("optionMenu",
                    "showbar$C+B showkbd$C+K - jbfontname jbfontsize jbfontstyle fontprefs - prefs$C+F appletwriteprefs$C+S");
      menuItems.put("toolbar",
                    "connect disconnect - hardcopy prsetup - prefs - fontprefs zoomin zoomout - " +
                    menuItems.get("keybtbar") + " | password jwtlogoff");
      
      actionKeys.put("appletprefsAction", "appletprefs");
      actionKeys.put("appletreadprefsAction", "appletprefs read");
      actionKeys.put("appletwriteprefsAction", "appletprefs write");
      actionKeys.put("adminAction", "admin");
      actionKeys.put("jwtlogoffAction", "admin jwtlogoff");
      actionKeys.put("passwordAction", "admin password");

      // Only two command objects are registered, under their names "appletprefs" and "admin"; the
      // actionPerformed methods below branch on "write", "password" and "jwtlogoff", the second
      // words of the keys above.
      Action act = new AppletPrefsAction(actionKeys.get("appletprefsAction"));
      commands.put(act.getValue(Action.NAME), act);
      act = new AdminAction(actionKeys.get("adminAction"));
      commands.put(act.getValue(Action.NAME), act);
    }
  }
  
  Action getNewPrefsAction()
  {
    return new PrefsAction(actionKeys.get("prefsAction"), this, null);
  }

  protected HTMLComponent getNewHTMLComponent(URL url)
  {
    try
    {
      // Returns null when the component cannot be built, so callers must allow a missing HTML
      // component.
      return new HTMLComponent(url, true, termApplet.getAppletContext());
    }
    catch (IOException ex)
    {
      return null;
    }
  }

  protected void bindHTMLComponent(boolean bind)
  {
    try
    {
      // Binding does nothing here; unbinding removes the HTML pane from the split view and asks
      // the browser to show its current page in the HTML context instead. A missing split part or
      // page ends this silently through the caught NullPointerException.
      if (!bind && splitComp != null)
      {
        removeHTMLPane();
        splitComp.remove(htmlComp);
        termApplet.getAppletContext().showDocument(htmlComp.getHTMLPane().getPage(),
                                                   getHTMLContext());
      }
    }
    catch (NullPointerException ex) { }
  }

  protected void resize()
  {
    Component frame;

    // Inside a JFrame the frame is resized to fit; inside an applet it is only revalidated and
    // repainted.
    frame = UIFactory.GetJFrame(this);
    if (frame != null)
    {
      resize(frame);
    }
    else
    {
     frame = UIFactory.GetApplet(this);
     if (frame != null)
     {
       frame.validate();
       frame.repaint();
     }
    }
  }

  protected void resize(Component frame)
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Example: main preferred width 600 gives w 630; with menu 30, main 400 and status 20, h is
    // 50+30+400+20 = 500. A null part is simply skipped.
    int w = main.getPreferredSize().width + 30;
    int h = 50;
    
    try { h += menu.getPreferredSize().height; } catch (NullPointerException ex) { }
    try { h += main.getPreferredSize().height; } catch (NullPointerException ex) { }
    try { h += status.getPreferredSize().height; } catch (NullPointerException ex) { }

    // A frame too large for the screen keeps its current size.
    if (w <= screenSize.width && h <= screenSize.height)
      frame.setSize(w, h);

    frame.validate();
    frame.repaint();
  }

  public void propertyChange(PropertyChangeEvent e)
  {
    super.propertyChange(e);

    String propName = e.getPropertyName();

    if (propName.equals("connState"))
    {
      // A connected state (true) disables the admin menu, so admin actions are reachable only
      // while disconnected.
      boolean b = !((Boolean) e.getNewValue()).booleanValue();
      JMenu menu = ((JBMenuBar) menubar).getMenu("admin");

      if (menu != null)
        menu.setEnabled(b);
    }
  }

  public JComponent createSplashComponent()
  {
    String str = termApplet.getParameter("appletBgImg");

    if (str != null)
    {
      URL url = null;

      if (str.startsWith("/"))
      {
        int port = termApplet.getCodeBase().getPort();

        // A port of -1 means the code base URL gives no explicit port, so none is written.
        if (port != -1)
          str = new String("http://" + termApplet.getCodeBase().getHost() +
                           ":" + port + str);
        else
          str = new String("http://" + termApplet.getCodeBase().getHost() + str);
      }
      else if (!str.startsWith("http"))
        str = new String(termApplet.getCodeBase().toString() + str);

      try
      {
        url = new URL(str);
      }
      catch (MalformedURLException ex) { }
      
      if (url != null)
      {    
        try
        {
          ImageIcon img = new ImageIcon(termApplet.getImage(url));
          
          if (img == null)
            return null;
          return new AboutPanel(img, termApplet.bgColor);
        }
        catch (Exception ex)
        { }
      }
      // A background parameter that leads to a malformed URL or a failed panel gives no splash at
      // all; only a missing parameter falls back to the default about panel.
      return null;
    }
    return new AboutPanel(UIConstant.JWTResLoader, "jwt");
  }

  public void processExtraURL(ExtraURLEvent e)
  {
    try
    {
      // When the split view is showing, the URL loads in the embedded pane; otherwise the browser
      // opens it, unless the HTML component already shows the same page. Any failure, including a
      // non-String URL, is ignored.
      if (displayComp == splitComp)
        htmlComp.getHTMLPane().setPage(new URL((String) e.getURL()));
      else
      {
        String urlStr = (String) e.getURL();

        if (htmlComp == null || !urlStr.equals(htmlComp.getHTMLPane().getPage().toString()))
          termApplet.getAppletContext().showDocument(new URL(urlStr),
                                                     getHTMLContext());
      }
    }
    catch (Exception ex) { }
  }

  public void showPrefs(String command)
  {
    // Font, print and trprefs dialogs are allowed in every mode. Mode 0 allows nothing else, and
    // mode 2 adds only userprefs and connectprefs.
    if (command.equals("fontprefs") || command.equals("prsetup") || 
        command.equals("trprefs"))
      super.showPrefs(command);
    else if (connectionMode != TerminalApplet.J2EE)
    {
      // Non-J2EE modes also allow userprefs and connectprefs; in ADMIN mode any other command
      // opens the full preferences dialog.
      if (command.equals("userprefs") || command.equals("connectprefs"))
        super.showPrefs(command);
      else if (connectionMode == TerminalApplet.ADMIN)
      {
        // Outside debug mode the value passed to the dialog is lowered by a further 256.
        int what = TerminalPreferences.ALL - 16 - 4;
        if (!_debug_)
          what -= 256;
        TerminalPreferences tprefs = new TerminalPreferences(getPrefsModel(),
                                           connPrefs, UIFactory.GetJFrame(this), what);

        // The dialog listens for look-and-feel changes only while it is shown; setVisible is
        // expected to block until it closes.
        addLnFListener(tprefs);
        tprefs.setVisible(true);
        removeLnFListener(tprefs);
        tprefs = null; 
      }
    }
  }

  public boolean close()
  {
    // Closing always succeeds after disconnecting; exit relies on this.
    disconnection();
    return true;
  }

  public void exit()
  {
    close();
  }

  public boolean preConnection()
  {
    if (connectionMode == TerminalApplet.ADMIN)
    {
      // With no name yet, the user picks one; a null choice cancels the connection.
      if (currentConnection == null)
        currentConnection = adminUI.chooseConnection(connectionPrefsMap);
      if (currentConnection == null)
        return false;
      final PrefsModel prefsModel = getPrefsModel();
      URLParser parser = null;
      try { parser = new URLParser(url); } 
      catch (MalformedURLException ex) { return false; }
      prefsModel.setProperty("conntype",parser.getProtocol());
      prefsModel.setProperty("serverName",parser.getHost());
      prefsModel.setProperty("portNumber", 
                             parser.getPort() + "");
      prefsModel.setProperty("connectionURL", url);
      // The server URL and the chosen name drive the connection, and the user name and password
      // are fixed to "http".
      prefsModel.setProperty("userName", "http");
      prefsModel.setProperty("password", "http");
      prefsModel.setProperty("service", currentConnection);
      Properties prop = (Properties) connectionPrefsMap.get(currentConnection);
      if (prop == null)
      {
        // First use of a name fetches its stored preferences and caches a clone; if none exist,
        // the default user preferences are used without caching, so they are fetched again next
        // time.
        prop = AdminUtilities.getHashFromList(adminUI.getPreferences(currentConnection));
        if (prop != null)
          connectionPrefsMap.put(currentConnection, PrefsModel.cloneProperties(prop));
        else
          prop = AdminUtilities.getHashFromList(adminUI.getDefaultUserPref());
      }
      if (prop != null)
        initPresentationModel(new PrefsModel(prop));
    }
    return true;
  }

  String getStatusString(String key)
  {
    if (key.equals("statusConnected"))
    {
      String str = getResourceString(key);
      
      // Example: a connection named "sales" shows the connected text followed by " - sales".
      if (currentConnection != null)
        return str + " - " + currentConnection;
      return str;
    }
    return super.getStatusString(key);
  }

  public void disconnection()
  {
    // Cleared before the base disconnection so the next ADMIN connection asks for a connection
    // again.
    currentConnection = null;
    super.disconnection();
  }

  public void connection(ClassLoader cl)
  {
    if (isConnected())
      return;
    if (getTerminalDisplay() == null)
      return;
    // When preConnection returns false, the base connection is skipped and the name is cleared
    // below.
    if (preConnection())
      super.connection(cl);
    if (!isConnected())
      currentConnection = null;
  }

  public void jwtLogoff()
  {
    // Closes the session and reinitializes the applet. Confirmation is asked only while connected.
    if (!isConnected() || confirmClosing())
      { disconnection(); termApplet.init(); }
  }

  class AdminAction extends AbstractAction
  {
    AdminAction(String name)
    {
      super(name);
    }

    public void actionPerformed(ActionEvent ae)
    {
      String cmd = ae.getActionCommand();

      // Commands other than "password" and "jwtlogoff" are ignored.
      if (cmd.equals("password"))
        adminUI.showPasswordDlog();
      else if (cmd.equals("jwtlogoff"))
        jwtLogoff();
    }
  }

  class AppletPrefsAction extends AbstractAction
  {
    AppletPrefsAction(String name)
    {
      super(name);
    }

    public void actionPerformed(ActionEvent ae)
    {
      String cmd = ae.getActionCommand();

      if (cmd.equals("write"))
      {
        // Saving needs a logged-in applet user; otherwise the write request does nothing.
        if (adminUI.getAppletUser() == null)
          return;
        try
        {
          // Stores the current preferences under the active connection name and passes the cache
          // along; errors are only printed, not shown to the user.
          adminUI.savePreferences(currentConnection, getPrefsModel(), 
                                  connectionPrefsMap);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
     }
  }
}
