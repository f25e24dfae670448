package zenvizo.jwt.administration;

import java.awt.Component;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.CreateException;

import zenvizo.printer.PrintServerConf;
import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTConnectionManagement;
import zenvizo.server.system.jwt.JWTConnectionManagementHome;
import zenvizo.server.system.jwt.JWTConnectionManagementHomeAcpStub;
import zenvizo.server.system.jwt.JWTPrefManagement;
import zenvizo.server.system.jwt.JWTPrefManagementHome;
import zenvizo.server.system.jwt.JWTPrefManagementHomeAcpStub;
import zenvizo.server.system.jwt.JWTUser;
import zenvizo.server.system.jwt.JWTUserManagement;
import zenvizo.server.system.jwt.JWTUserManagementHome;
import zenvizo.server.system.jwt.JWTUserManagementHomeAcpStub;
import zenvizo.server.system.jwt.WrongArgumentException;
import zenvizo.server.system.printer.PrinterManagement;
import zenvizo.server.system.printer.PrinterManagementHome;
import zenvizo.server.system.printer.PrinterManagementHomeAcpStub;
import zenvizo.transaction.TxContext;

/**
 * class to abstract all users administration
 */
public class Administration
    implements JWTUserAdmin
{
    /**
     * Code base URL that every bean address is built from.
     */
    String url;
    String rmiHost;
    int    rmiPort = 1099;
    JWTUser appletUser;
    /**
     * When set, user and preference calls are delegated to it. Connection and printer calls always
     * use the beans.
     */
    JWTUserAdmin userAdmin;
    Component component;
    private final static String beanUser = "anonymous";
    private final static String beanPwd  = "";

    /**
     * Each bean is created on first use and cached for later calls.
     */
    JWTConnectionManagement ejbCnx;
    JWTUserManagement ejbUser;
    JWTPrefManagement ejbPrefs;
    PrinterManagement ejbPrn;

    /**
     * Constructor
     *
     * @param url the URL of this applet's code base
     * @param appletUser current user
     */
    public Administration(String url, JWTUser appletUser)
    {
        this(url,appletUser,null);
    }

    /**
     * Constructor
     *
     * @param   url  URL of the JWT code base
     */
    public Administration(String url, JWTUser appletUser, JWTUserAdmin userAdmin)
    {
        this.appletUser = appletUser;
        this.url = url;
        this.userAdmin = userAdmin;
    }

    /**
     * Releases the cached connection, user, preference and printer beans. A failed removal is
     * ignored, so the next bean is still removed.
     */
    public void end()
    {
        if (ejbCnx  !=null) try
        {
            ejbCnx.remove();
        }
        catch(Exception ex) {}
        if (ejbUser !=null) try
        {
            ejbUser.remove();
        }
        catch(Exception ex) {}
        if (ejbPrefs!=null) try
        {
            ejbPrefs.remove();
        }
        catch(Exception ex) {}
        if (ejbPrn!=null) try
        {
            ejbPrn.remove();
        }
        catch(Exception ex) {}
    }

    /*************************************************************************
     * Deletes a connection from the database table
     *
     * @param   name      connection name
     *************************************************************************/
    void deleteConnection(String name)
        throws WrongArgumentException,IllegalAccessException,
               java.rmi.RemoteException, CreateException
    {
        // If creation throws, ejbCnx stays null and the next call tries again.
        if (ejbCnx==null) ejbCnx = createEjbCnx();
        ejbCnx.deleteConnection(appletUser, name);
    }

    /*************************************************************************
     * Creates a new connection in the database table
     *
     * @param   connect connexion proper
     *************************************************************************/
    void createConnection(JWTConnection connect)
        throws WrongArgumentException,IllegalAccessException,
               java.rmi.RemoteException, CreateException
    {
        if (ejbCnx==null) ejbCnx = createEjbCnx();
        ejbCnx.createConnection(appletUser, connect);
    }

    /*************************************************************************
     * Saves the changed connection in the database table
     *
     * @param   connect connexion proper
     *************************************************************************/
    void modifConnection(JWTConnection connect)
        throws WrongArgumentException,IllegalAccessException,
               java.rmi.RemoteException, CreateException
    {
        if (ejbCnx==null) ejbCnx = createEjbCnx();
        ejbCnx.updateConnection(appletUser, connect);
    }

    /**********************************************************************
     * Get all connections
     *
     * @return ArrayList of JWTConnection
     **********************************************************************/
    ArrayList listConnection()
         throws IllegalAccessException,
                java.rmi.RemoteException, CreateException
    {
        if (ejbCnx==null) ejbCnx = createEjbCnx();
        return ejbCnx.listConnection(appletUser);
    }

    /**********************************************************************
     * Get a connection by its name
     *
     * @param   name  connection name
     * @return  the connection
     **********************************************************************/
    JWTConnection getConnection(String name)
         throws WrongArgumentException,IllegalAccessException,
               java.rmi.RemoteException, CreateException
    {
        if (ejbCnx==null) ejbCnx = createEjbCnx();
        return ejbCnx.getConnection(appletUser, name);
    }

    /**
     * creates JWTConnection EJB using url
     */
    private JWTConnectionManagement createEjbCnx()
        throws java.rmi.RemoteException, CreateException
    {
        TxContext ctx = new TxContext();
        ctx.setUser(beanUser);
        ctx.setPassword(beanPwd);
        // An http base is joined with '#', any other base with '/', and the separator is not
        // doubled. For example, an http base ending in "app" gives "app#jwt/JWTConnection", while
        // a base already ending in '#' only gets "jwt/JWTConnection". A plain "base" or "base/"
        // both give "base/jwt/JWTConnection".
        StringBuffer buff = new StringBuffer(url);
        if (url.startsWith("http"))
        {
            if (url.endsWith("#"))         buff.append("jwt/JWTConnection");
            else                           buff.append("#jwt/JWTConnection");
        }
        else if (url.endsWith("/"))  buff.append("jwt/JWTConnection");
        else                         buff.append("/jwt/JWTConnection");
        JWTConnectionManagementHome home =
                 new JWTConnectionManagementHomeAcpStub(new String(buff));
        return home.create();
    }

    //
    // User section
    //
    /**
     * Updates current user password and loads it under local JWTUser object.
     *
     * @param pwd new user's password.
     * @return newly created(clone) JWTUser instance.
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public JWTUser changePassword(String pwd)
        throws Exception
    {
        // A null password changes nothing and returns null. A clone is sent, so appletUser is
        // replaced only when the server returns a user. On an exception or a null result it stays
        // unchanged.
        if(pwd!=null)
        {
            JWTUser ju = (JWTUser)appletUser.clone();
            ju.setPassword(pwd);
            ju = changePassword(ju);
            if (ju!=null)
            {
                appletUser = ju;
                return ju;
            }
        }
        return null;
    }

    /**
     * Updates current user specifield by ju.
     *
     * @param ju new user instance defines new password, name and level.
     * @return the user returned by the administration.
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public JWTUser changePassword(JWTUser ju)
        throws Exception
    {
        // A delegate receives ju even when it is null; only the local path checks for null.
        if (userAdmin!=null) return userAdmin.changePassword(ju);
        else
        {
            if(ju==null) return null;
            if (ejbUser==null) ejbUser = createEjbUser();
            // appletUser is sent alongside the target user on every bean call.
            return ejbUser.changeUserPassword(appletUser, ju);
        }
    }

    /**
     * deletes user specifield by ju.
     *
     * @param ju user instance
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public void deleteUser(JWTUser ju)
        throws Exception
    {
        if (userAdmin!=null) userAdmin.deleteUser(ju);
        else
        {
            if(ju==null) return ;
            if (ejbUser==null) ejbUser = createEjbUser();
            ejbUser.deleteUser(appletUser, ju);
        }
    }

    /**
     * creates ju User.
     *
     * @param ju user instance
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public void createUser(JWTUser ju)
        throws Exception
    {
        if (userAdmin!=null) userAdmin.createUser(ju);
        else
        {
            if(ju==null) return ;
            if (ejbUser==null) ejbUser = createEjbUser();
            ejbUser.createUser(appletUser, ju);
        }
    }

    /**
     * Updates ju user 's informations
     *
     * @param ju user instance specifield by this method
     * @return the updated user.
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public JWTUser updateUser(JWTUser ju)
        throws Exception
    {
        if (userAdmin!=null) return userAdmin.updateUser(ju);
        else
        {
            if(ju==null) return null;
            if (ejbUser==null) ejbUser = createEjbUser();
            return ejbUser.updateUser(appletUser, ju);
        }
    }

    /**
     * Lists user admisitered by current applet
     *
     * @return the listed users.
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public JWTUser[] listUsers()
        throws Exception
    {
        // There is no argument to check; the call always goes to the delegate or to the bean.
        if (userAdmin!=null) return userAdmin.listUsers();
        else
        {
            if (ejbUser==null) ejbUser = createEjbUser();
            return ejbUser.listUsers(appletUser);
        }
    }

    /**
     * Sets the system's default preferences
     *
     * @param ju JWTUser instance containing defaults.
     * @return the user returned by the administration.
     * @exception Hetrogeneous exceptions, cause unimportant.
     */
    public JWTUser setDefaultUserPref(JWTUser ju)
        throws Exception
    {
        if (userAdmin!=null) return userAdmin.setDefaultUserPref(ju);
        else
        {
            if(ju==null) return null;
            if (ejbUser==null) ejbUser = createEjbUser();
            return ejbUser.changeDefaultPreferences(appletUser, ju);
        }
    }

    /**
     * creates JWTUsers EJB using url
     */
    private JWTUserManagement createEjbUser()
        throws Exception
    {
        TxContext ctx = new TxContext();
        ctx.setUser(beanUser);
        ctx.setPassword(beanPwd);
        // Same joining rule as createEjbCnx, with the suffix jwt/JWTUsers.
        StringBuffer buff = new StringBuffer(url);
        if (url.startsWith("http"))
        {
            if (url.endsWith("#"))         buff.append("jwt/JWTUsers");
            else                           buff.append("#jwt/JWTUsers");
        }
        else if (url.endsWith("/"))  buff.append("jwt/JWTUsers");
        else                         buff.append("/jwt/JWTUsers");
        JWTUserManagementHome home =
                 new JWTUserManagementHomeAcpStub(new String(buff));
        return home.create();
    }

    /**
     * Gets system's default preferences for the new user
     *
     * @return ArrayList containing default Preferences.
     */
    ArrayList getDefaultUserPref()
    {
        // Read from the local user object; no server call is made.
        return appletUser.getDefaultUserPref();
    }


    public PrintServerConf getPrintServerConf()
         throws IllegalAccessException,
                java.rmi.RemoteException,
                CreateException,
                IOException

    {
        if (ejbPrn==null) ejbPrn = createEjbPrn();
        return ejbPrn.getPrintServerConf();
    }

    public void setPrintServerConf(PrintServerConf psconf)
         throws IllegalAccessException,
                java.rmi.RemoteException,
                CreateException,
                IOException
    {
        if(ejbPrn==null) ejbPrn = createEjbPrn();
        ejbPrn.setPrintServerConf(psconf);
    }

    private PrinterManagement createEjbPrn()
        throws java.rmi.RemoteException, CreateException
    {
        TxContext ctx = new TxContext();
        ctx.setUser(beanUser);
        ctx.setPassword(beanPwd);
        // Same joining rule as createEjbCnx, with the suffix mgmt/PrintServerConfig.
        StringBuffer buff = new StringBuffer(url);
        if (url.startsWith("http"))
        {
            if (url.endsWith("#"))         buff.append("mgmt/PrintServerConfig");
            else                           buff.append("#mgmt/PrintServerConfig");
        }
        else if (url.endsWith("/"))  buff.append("mgmt/PrintServerConfig");
        else                         buff.append("/mgmt/PrintServerConfig");
        PrinterManagementHome home =
                 new PrinterManagementHomeAcpStub(new String(buff));
        return home.create();
    }

    //
    // Preferences section
    //
    /**
     * Reads the stored preferences of a user for a connection.
     *
     * @param user user name.
     * @param cnx Connection name (key to storage DB).
     * @return the stored preferences, or null if the preference EJB
     * cannot be created.
     * @throws Hetrogeneous javax exceptions.
     */
    public ArrayList getPreferences(String user, String cnx)
        throws Exception
    {
        // Only a failure to create the bean is turned into null; a failure of read itself
        // propagates.
        if (userAdmin!=null) return userAdmin.getPreferences(user, cnx);
        else
        {
            try
            {
                if (ejbPrefs==null) ejbPrefs = createEjbPrefs();
            }
            catch(Exception ex) {return null;}
            return ejbPrefs.read(user, cnx);
        }
    }

    /**
     * Writes preferences to ejbPref manager.
     * Does nothing if the preference EJB cannot be created.
     *
     * @param user user name.
     * @param cnx Connection name (key to storage DB).
     * @param pref preferences to be persisted in DB.
     * @throws Hetrogeneous javax exceptions.
     */
    public void setPreferences(String user, String cnx, ArrayList pref)
        throws Exception
    {
        if (userAdmin!=null)
        {
            userAdmin.setPreferences(user, cnx, pref);
        }
        else
        {
            try
            {
                // A creation failure is printed and the write is dropped without telling the
                // caller. Failures of write itself still propagate.
                if (ejbPrefs==null) ejbPrefs = createEjbPrefs();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return ;
            }
            ejbPrefs.write(user, cnx, pref);
        }
    }

    /**
     * creates JWTPref EJB using url
     */
    private JWTPrefManagement createEjbPrefs()
        throws java.rmi.RemoteException, CreateException
    {
        TxContext ctx = new TxContext();
        ctx.setUser(beanUser);
        ctx.setPassword(beanPwd);
        // Same joining rule as createEjbCnx, with the suffix jwt/JWTPref.
        StringBuffer buff = new StringBuffer(url);
        if (url.startsWith("http"))
        {
            if (url.endsWith("#"))         buff.append("jwt/JWTPref");
            else                           buff.append("#jwt/JWTPref");
        }
        else if (url.endsWith("/"))  buff.append("jwt/JWTPref");
        else                         buff.append("/jwt/JWTPref");
        JWTPrefManagementHome home =
                 new JWTPrefManagementHomeAcpStub(new String(buff));
        return home.create();
    }
}
