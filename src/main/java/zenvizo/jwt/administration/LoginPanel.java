package zenvizo.jwt.administration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;
import zenvizo.util.URLParser;

/**
LoginPanel gives a way to authenticate a client on the server, using an authentication connection.

It needs the accessUrls parameter set correctly; only URLs using the acp, http or https protocol are kept.<br>
If more than one valid URL is set for the accessUrls parameter, a combo box is present for the client
to select the proper connection (and protocol).

When the <code>login</code> button is pressed, the <code>login()</code> method is called which fills
<code>appletUser</code> and <code>administration</code>. Then it fires a <b>logged</b> propertyChange notification.
This way, any class can listen for a successful login.

If a classname is given for <code>authImpl</code>, it is instantiated as the JWTAuthentication implementation.
If a classname is given for <code>adminImpl</code>, it is instantiated as a JWTUserAdmin and given to Administration.

*/
public class LoginPanel extends JPanel implements ActionListener, DocumentListener
{
  JTextField nameFld;
  JPasswordField pwdFld;
  JPasswordField newPwdFld;
  JPasswordField verifPwdFld;
  JButton loginBtn;
  Color bgColor;
  String authImpl;
  String adminImpl;
  /**
   * a value object containing basic data for the logged user
   */
  JWTUser appletUser;
  /**
   * the administration object (See {@link zenvizo.jwt.administration.Administration Administration})
   */
  Administration administration;
  String[] accessUrls;
  String[] accessProto;
  static String[] protocols = { "acp", "http","https" }; // accepted URL protocols
  int proto;
  
  /** propertyChange event field on successful authentication when login button clicked */
  final public static String LOGGED = "logged";

  /**
   * constructor (JApplet)
   * @param title label of the panel, usually
   * @param bgColor color to paint the background
   * @param applet the applet calling this method, a source of parameters
   */
  public LoginPanel(String title, Color bgColor, JApplet applet)
  {
    // The code base host is passed on so that every kept access URL is rewritten to point at the
    // server the applet was loaded from.
    this(title, bgColor, applet.getParameter("accessUrls"), applet.getCodeBase().getHost(), applet.getParameter("authImpl"), applet.getParameter("adminImpl"));
  }
  
  /**
   * The steps are : check the URLs of the accessUrls parameter, keep the valid URLs and their protocols,
   * and finally, build the panel.
   * @param title label of the panel, usually
   * @param bgColor color to paint the background
   * @param urlParam accessUrls parameter
   * @param codeBasename the name of the host from which the applet was sent. 
   * @param authImpl optional, name of the class to be instantiated for Authentication 
   * @param adminImpl optional, name of the class to be instantiated for Administration 
   */
  public LoginPanel(String title, Color bgColor, String urlParam, String codeBasename, String authImpl, String adminImpl)
  {
    // A missing accessUrls parameter fails at once. A parameter that yields no acp, http or https
    // URL fails after the loop below.
    if (urlParam == null) throw new RuntimeException("Missing parameter : accessUrls"); //$NON-NLS-1$
	  
    if (bgColor != null) this.bgColor = bgColor;
    else this.bgColor = getBackground();
    this.authImpl = authImpl;
    this.adminImpl = adminImpl;
    
    String[] urls = UIFactory.tokenize(urlParam);
    // now check for valid URLs
    ArrayList au = new ArrayList(); // valid urls
    ArrayList ap = new ArrayList(); // valid protocols
    // j counts the kept URLs. au and ap grow together, so accessUrls[i] and accessProto[i] always
    // describe the same entry.
    int j = 0; // number of valid names
    String protocol;
    URLParser parser;
    for (int i = 0; i < urls.length; i++)
    {
      // Null tokens are skipped. Malformed URLs are dropped silently by the empty catch, as are
      // URLs with any other protocol.
      if (urls[i] == null) continue;
      try
      {
        parser = new URLParser(urls[i]);
        protocol = parser.getProtocol();
        // The protocol is matched case-insensitively but stored lower-cased, so an "HTTP" URL is
        // listed as "http".
        if (protocols[0].equalsIgnoreCase(protocol) || protocols[1].equalsIgnoreCase(protocol) || protocols[2].equalsIgnoreCase(protocol))
        {
          // The host written in the parameter is replaced by codeBasename before the URL is kept.
          parser.setHost(codeBasename);
          au.add(parser.toString());
          ap.add(protocol.toLowerCase()); // Ok
          j++;
        }
      }
      catch (MalformedURLException ex)
      {
      }
    }
    if (j == 0) throw new RuntimeException("Invalid parameter : accessUrls"); //$NON-NLS-1$
    accessUrls = (String[])au.toArray(new String[j]);
    accessProto = (String[])ap.toArray(new String[j]);
    
    setBorder(UIConstant.emptyBorder5);
    setBackground(bgColor);
    GridBagLayout gb = new GridBagLayout();
    setLayout(gb);
    GridBagConstraints cons = new GridBagConstraints();
    // createLoginPanel reads accessProto, so it must run after both arrays are filled.
    JPanel pane = createLoginPanel(title);
    cons.anchor = GridBagConstraints.NORTH;
    cons.fill = GridBagConstraints.NONE;
    cons.insets = new Insets(5, 5, 5, 5);
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.weightx = 1.0;
    cons.weighty = 1.0;
    cons.gridx = 0;
    cons.gridy = 0;
    gb.setConstraints(pane, cons);
    add(pane);
    
    // nameFld exists only after createLoginPanel has run above.
    nameFld.requestFocus();
  }

  JPanel createLoginPanel(String title)
  {
    JPanel p1 = new JPanel();
    p1.setBorder(UIConstant.emptyBorder5);
    p1.setBackground(bgColor);
    GridBagLayout gb = new GridBagLayout();
    p1.setLayout(gb);
    GridBagConstraints cons = new GridBagConstraints();
    int y=0;
    cons.insets = new Insets(2, 2, 2, 2);
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.weightx = 0.0;
    cons.weighty = 0.0;
    JLabel lab;
    // The protocol combo appears only when two or more URLs were kept. With a single URL, proto
    // stays 0 and that URL is always used.
    if (accessProto.length > 1)
    {
      lab = UIFactory.CreateLabel(UIConstant.JWTResLoader.getResourceString("labelCommProto")); //$NON-NLS-1$
      lab.setHorizontalAlignment(JLabel.RIGHT);
      lab.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
      cons.anchor = GridBagConstraints.SOUTHEAST;
      cons.fill = GridBagConstraints.NONE;
      cons.gridx = 0;
      cons.gridy = y;
      gb.setConstraints(lab, cons);
      p1.add(lab);

      // The combo lists accessProto in order, so its selected index is directly an index into
      // accessUrls.
      JComboBox combo = UIFactory.CreateComboBox(accessProto);
      combo.setAlignmentX(JLabel.LEFT_ALIGNMENT);
      combo.setActionCommand("commProto"); //$NON-NLS-1$
      combo.addActionListener(this);
      cons.anchor = GridBagConstraints.SOUTHWEST;
      cons.fill = GridBagConstraints.NONE;
      cons.gridx = 1;
      cons.gridy = y++;
      gb.setConstraints(combo, cons);
      p1.add(combo);
    }
    // proto starts at the first entry, which matches the combo's initial selection.
    proto = 0;

    lab = UIFactory.CreateLabel(UIConstant.JWTResLoader.getResourceString("labelName")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.RIGHT);
    lab.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
    cons.anchor = GridBagConstraints.SOUTHEAST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridx = 0;
    cons.gridy = y;
    gb.setConstraints(lab, cons);
    p1.add(lab);

    nameFld = UIFactory.CreateTextField("", 25); //$NON-NLS-1$
    nameFld.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    // Only the name and password fields drive the login button. The new-password fields never
    // enable or disable it.
    nameFld.getDocument().addDocumentListener(this);
    cons.anchor = GridBagConstraints.SOUTHWEST;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.gridx = 1;
    cons.gridy = y++;
    gb.setConstraints(nameFld, cons);
    p1.add(nameFld);

    lab = UIFactory.CreateLabel(UIConstant.JWTResLoader.getResourceString("labelPwd")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.RIGHT);
    lab.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
    cons.anchor = GridBagConstraints.SOUTHEAST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridx = 0;
    cons.gridy = y;
    gb.setConstraints(lab, cons);
    p1.add(lab);

    pwdFld = UIFactory.CreatePasswordField("", 25); //$NON-NLS-1$
    pwdFld.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    pwdFld.getDocument().addDocumentListener(this);
    cons.anchor = GridBagConstraints.SOUTHWEST;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.gridx = 1;
    cons.gridy = y++;
    gb.setConstraints(pwdFld, cons);
    p1.add(pwdFld);

    Component box = Box.createVerticalStrut(15);
    cons.gridwidth = 2;
    cons.anchor = GridBagConstraints.SOUTHEAST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridx = 0;
    cons.gridy = y++;
    gb.setConstraints(box, cons);
    p1.add(box);

    lab = UIFactory.CreateLabel(UIConstant.JWTResLoader.getResourceString("adminLabel24")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.RIGHT);
    lab.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
    cons.gridwidth = 1;
    cons.anchor = GridBagConstraints.SOUTHEAST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridx = 0;
    cons.gridy = y;
    gb.setConstraints(lab, cons);
    p1.add(lab);

    newPwdFld = UIFactory.CreatePasswordField("", 15); //$NON-NLS-1$
    newPwdFld.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    cons.anchor = GridBagConstraints.SOUTHWEST;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.gridx = 1;
    cons.gridy = y++;
    gb.setConstraints(newPwdFld, cons);
    p1.add(newPwdFld);

    lab = UIFactory.CreateLabel(UIConstant.JWTResLoader.getResourceString("adminLabel25")); //$NON-NLS-1$
    lab.setHorizontalAlignment(JLabel.RIGHT);
    lab.setAlignmentX(JPanel.RIGHT_ALIGNMENT);
    cons.anchor = GridBagConstraints.SOUTHEAST;
    cons.fill = GridBagConstraints.NONE;
    cons.gridx = 0;
    cons.gridy = y;
    gb.setConstraints(lab, cons);
    p1.add(lab);

    verifPwdFld = UIFactory.CreatePasswordField("", 15); //$NON-NLS-1$
    verifPwdFld.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    cons.anchor = GridBagConstraints.SOUTHWEST;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.gridx = 1;
    cons.gridy = y++;
    gb.setConstraints(verifPwdFld, cons);
    p1.add(verifPwdFld);
    
    JPanel p2 = new JPanel();
    p2.setBackground(bgColor);
    p2.setLayout(new FlowLayout());
    
    loginBtn = UIFactory.CreateButton(UIConstant.JWTResLoader.getResourceString("labelLogin")); //$NON-NLS-1$
    loginBtn.addActionListener(this);
    loginBtn.setActionCommand("login"); //$NON-NLS-1$
    loginBtn.setAlignmentY(0.5f);
    loginBtn.setAlignmentX(0.5f);
    // The button stays disabled until update() sees both name and password non-empty.
    loginBtn.setEnabled(false);
    p2.add(loginBtn);

    JPanel pane = new JPanel();
    pane.setBorder(new TitledBorder(title));
    pane.setBackground(bgColor);
    pane.setLayout(new BorderLayout());
    pane.add(p1,BorderLayout.CENTER);
    pane.add(p2,BorderLayout.SOUTH);
    
    return pane;
  }

  /**
   * @return the login button
   */
  public JButton getLoginBtn()
  {
    return loginBtn;
  }
  
  /**
   * After a successful login, the appletUser field is filled in.
   * @return the JWTUser object (if previously logged in)
   */
  public JWTUser getAppletUser()
  {
    return appletUser;
  }
  
  /**
   * After a successful login, the administration field is filled in.
   * @return the Administration object (if previously logged in)
   */
  public Administration getAdministration()
  {
    return administration;
  }
  
  /**
   * @return the access URL of the selected protocol
   */
  public String getAccessUrl()
  {
    return accessUrls[proto];
  }
  
  /**
   * The password change is tried only after a successful authentication, and only when a new
   * password was typed. A mismatch with the verification field or a failed change shows a warning,
   * but the method still returns true.
   */
  boolean login()
  {
    boolean b = login(proto, nameFld.getText(), new String(pwdFld.getPassword()));
    if (b)
    {
      // the user is authenticated
      // notify this change to interested listeners
      firePropertyChange(LOGGED, false, true);
      // check for a new password
      String newPwd = new String(newPwdFld.getPassword());
      if (newPwd != null && !newPwd.equals("")) //$NON-NLS-1$
      {
        String verifPwd = new String(verifPwdFld.getPassword());
        if (!newPwd.equals(verifPwd))
        {
          String str = UIConstant.JWTResLoader.getResourceString("adminLabel27") + ". " + UIConstant.JWTResLoader.getResourceString("adminLabel34"); //$NON-NLS-1$
          UIFactory.WarningBox(this, UIConstant.JWTResLoader.getResourceString("warning"), str); //$NON-NLS-1$
        }
        else
        {
          try
          {
            administration.changePassword(newPwd);
            UIFactory.WarningBox(this, UIConstant.JWTResLoader.getResourceString("warning"), UIConstant.JWTResLoader.getResourceString("adminLabel35")); //$NON-NLS-1$
          }
          catch (Exception ex)
          {
            String str = ex.getMessage() + ". " + UIConstant.JWTResLoader.getResourceString("adminLabel34"); //$NON-NLS-1$ //$NON-NLS-2$
            UIFactory.WarningBox(this, UIConstant.JWTResLoader.getResourceString("warning"), str); //$NON-NLS-1$
          }
        }
      }
    }
    return b;
  }
  
  /**
   * the login is performed through authentication
   * @param protocol protocol index in the accessProto array
   * @param usrName name of the user
   * @param usrPwd password of the user
   * @return true if ok */
  public boolean login(int protocol, String usrName, String usrPwd)
  {
    // Any exception raised here, including a missing or wrongly typed authImpl class, is alerted
    // and makes the method return false.
    boolean b = false;
    try
    {
      JWTAuthentication auth;
      // With authImpl set, the class is built through its no-argument constructor, so the protocol
      // index is not used for authentication. It still selects the URL given to Administration.
      if (authImpl != null && !authImpl.equals("")) //$NON-NLS-1$
      {
        Class cl = Class.forName(authImpl);
        auth = (JWTAuthentication)cl.newInstance();
      }
      else
        auth = new Authentication(accessUrls[protocol]);
      // appletUser is overwritten on every attempt. A null result means a rejected login: the
      // method returns false with no alert.
      appletUser = auth.login(usrName, usrPwd);

      if (appletUser != null)
      {
        b = true;
        
        JWTUserAdmin userAdmin = null;
        // If the adminImpl class cannot be found or instantiated, the error is ignored and the
        // default Administration constructor is used. A ClassCastException is not caught here; it
        // reaches the outer handler and fails the login.
        if (adminImpl != null && !adminImpl.equals("")) //$NON-NLS-1$
        {
          try
          {
            Class cl = Class.forName(adminImpl);
            userAdmin = (JWTUserAdmin)cl.newInstance();
          }
          catch (ClassNotFoundException ex) {}
          catch (InstantiationException ex) {}
          catch (IllegalAccessException ex) {}
        }
        if (userAdmin == null)
          administration = new Administration(accessUrls[protocol], appletUser);
        else
          administration = new Administration(accessUrls[protocol], appletUser, userAdmin);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AdminUtilities.Alert(this, ex.getMessage());
      b = false;
    }
    return b;
  }

  /**
   * Attribute changes do not alter the text, so they cannot affect the button state.
   */
  public void changedUpdate(DocumentEvent e){}
  
  public void insertUpdate(DocumentEvent e){update(e);}
  
  public void removeUpdate(DocumentEvent e){update(e);}

  // the login button is enabled only when both name and password are filled in
  void update(DocumentEvent e)
  {
    try
    {
      Document doc = nameFld.getDocument();
      String str = doc.getText(0, doc.getLength());
      boolean b = !"".equals(str); //$NON-NLS-1$
      doc = pwdFld.getDocument();
      str = doc.getText(0, doc.getLength());
      b &= !"".equals(str); //$NON-NLS-1$
      loginBtn.setEnabled(b);
    }
    catch (BadLocationException ex){}
    catch (Exception ex){}
  }

  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().equals("login")) //$NON-NLS-1$
    {
      // The previous cursor is restored once login() returns.
      Cursor curs = getCursor();
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      login();
      setCursor(curs);
    }
    else if (evt.getActionCommand().equals("commProto"))  // Can be acp, http or https //$NON-NLS-1$
    {
      // The selected index is used directly as the index into accessUrls.
      proto = ((JComboBox)evt.getSource()).getSelectedIndex();
    }
  }

}
