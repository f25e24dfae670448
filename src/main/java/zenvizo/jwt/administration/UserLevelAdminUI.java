package zenvizo.jwt.administration;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

/**
This class is used by users.

It contains methods that will be used to alter the UI for user level administration,
meaning password changing, preferences setting and loading, connection selection.
*/

public class UserLevelAdminUI
{
  Administration admin;
  Component component;
  // resolved lazily from component
  Frame parentFrame;
 
  /**
   * This class needs to be built around an {@link zenvizo.jwt.administration.Administration Administration} instance and a JComponent ancestor
   * (to be able to show dialogs)
   */
  public UserLevelAdminUI(Administration admin, Component component)
  {
    this.admin = admin;
    this.component = component;
  }
  
  /**
   * Change a user password through the {@link zenvizo.jwt.administration.Administration Administration} instance.
   */
  public void showPasswordDlog()
  {
    ChangePasswordDlog dlog = new ChangePasswordDlog(getParentFrame(), getResourceString("adminTitle7"), getAppletUser()); //$NON-NLS-1$
    dlog.setVisible(true);
    // The password changes only if the dialog was validated. A server failure is printed and
    // alerted.
    if (dlog.isValidated())
    {
      try
      {
        admin.changePassword(dlog.getNewPassword());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        alert(ex.getMessage());
      }
    }
    dlog = null;
  }
  
  /**
   * when a user has at least two connections allowed, it may choose one of them
  @param connectionPrefsMap a map with already loaded preferences
  @return the selected connection name, or null if the dialog was not validated */
  public String chooseConnection(HashMap connectionPrefsMap)
  {
    ConnectionDlog dlog = new ConnectionDlog(getParentFrame(), getResourceString("adminTitle6") + getAppletUser().getName(), this, connectionPrefsMap); //$NON-NLS-1$
    dlog.setVisible(true);
    if (!dlog.isValidated())
    {
      return null;
    }
    return dlog.getSelectedConnection();
  }

  /**
   * Save the preferences of a user, on a connection basis.
   * @param cnx the connection name
   * @param model the model prefs
   * @param connectionPrefsMap a map containing the user preferences.
   */
  public void savePreferences(String cnx, PrefsModel model, HashMap connectionPrefsMap)
  {
    SavePrefsDlog dlog = new SavePrefsDlog(getParentFrame(), getResourceString("adminTitle8"), cnx, getAppletUser()); //$NON-NLS-1$
    dlog.setVisible(true);
    if (dlog.isValidated())
    {
      // A null list aborts the whole save: nothing is stored, not even the default.
      ArrayList lst = AdminUtilities.getListFromHash(model);
      if (lst == null) return;
      ArrayList cnxLst = dlog.getSaveList(); //  of String
      String tmp;
      for(int i = 0; i < cnxLst.size(); i++)
      {
        tmp = (String)cnxLst.get(i);
        // A failed setPreferences only alerts and the loop carries on, so the map entry is updated
        // even when the server call failed.
        setPreferences(tmp, lst);
        // Each selected connection gets its own cloneProperties result of the model's current
        // properties.
        connectionPrefsMap.put(tmp, PrefsModel.cloneProperties(model.getProperties())); // maintain hashmap
      }
      if (dlog.isSavingDefault())
        setDefaultUserPref(lst);
    }
  }

  /**
   * store preferences of the logged user on a specific connection
   @param cnx the connection name
   @param prefs the preferences
   @see AdminUtilities#getListFromHash(PrefsModel)
   */
  public void setPreferences(String cnx, ArrayList prefs)
  {
    try
    {
      admin.setPreferences(getAppletUser().getName(), cnx, prefs);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      alert(ex.getMessage());
    }
  }

  /**
   * get preferences of the logged user, for a specific connection
   * @param cnx the connection name
   * @return the preferences, or null on failure
   * @see #getPreferences(String, String)
   * @see #setPreferences(String, ArrayList)
   */
  public ArrayList getPreferences(String cnx)
  {
    return getPreferences(getAppletUser().getName(), cnx);
  }

  /**
   * get preferences of a user, on a specific connection
  @param userName the name of the user
  @param cnx the connection name
  @return the preferences, or null on failure
  @see #getPreferences(String)
  */
  public ArrayList getPreferences(String userName, String cnx)
  {
    try
    {
      return admin.getPreferences(userName, cnx);
    }
    catch (Exception ex)
    {
      // Failures give null with no alert.
      return null;
    }
  }

  /**
   * @return the default user preferences, as given by the administration */
  public ArrayList getDefaultUserPref()
  {
    return admin.getDefaultUserPref();
  }
  
  // stores lst as the default preferences of the logged user
  public void setDefaultUserPref(ArrayList lst)
  {
    try
    {
      // The local user is updated before the server call, so it keeps the new default even if that
      // call fails.
      getAppletUser().setDefaultUserPref(lst);
      JWTUser ju = admin.setDefaultUserPref(getAppletUser());
      // A null reply leaves the local date unchanged.
      if (ju != null) // keep the date returned by the server
        getAppletUser().setDate(ju.getDate());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      alert(ex.getMessage());
    }
  }
  
  Frame getParentFrame()
  {
    // The frame is looked up on first use and cached.
    if (parentFrame == null) parentFrame = UIFactory.GetFrame(component);
    return parentFrame;
  }
  
  void alert(String mess)
  {
    AdminUtilities.Alert(component, mess);
  }
  
  /**
   * @return the logged user
   */
  public JWTUser getAppletUser()
  {
    // This reads the field of the Administration instance directly.
    return admin.appletUser;
  }

  protected String getResourceString(String nm)
  {
    return UIConstant.JWTResLoader.getResourceString(nm);
  }

}
