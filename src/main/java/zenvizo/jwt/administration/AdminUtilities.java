/*
 * Static helpers for the administration screens: they turn server error codes into localized alert
 * text, test user privilege bits, and convert a PrefsModel's properties to and from a list of
 * key/value pairs.
 */
package zenvizo.jwt.administration;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.ui.PrefsModel;
import zenvizo.ui.util.UIConstant;
import zenvizo.ui.util.UIFactory;

public class AdminUtilities
{
    static int NEW = 0;
    static int MODIF = 1;
    static int DUPLICATE = 2;

    /**
     * For a message such as "ERR12 bad name", the first word is looked up as a resource key and,
     * if found, replaces the whole message. ERR999, messages with no space, unknown keys and null
     * are shown unchanged.
     */
    static public void Alert(Component component, String mess)
    {
        if( mess!=null && mess.startsWith("ERR") )
        {
            String resText = null;
            int spaceIndex = mess.indexOf(' ');
            if (spaceIndex>-1)
            {
                String key = mess.substring(0,spaceIndex);
                if (!key.equals("ERR999"))
                    resText = UIConstant.JWTResLoader.getResourceString(key);
            }
            if (resText!=null) mess = resText;
        }
        UIFactory.AlertBox(component, UIConstant.JWTResLoader.getResourceString("error"), mess);
    }

    /**
     * For example, privilege 3 makes a user both administrator and advanced user, while 1 makes
     * them an advanced user only.
     */
    static public boolean isAdministrator(JWTUser ju)
    {
        if(ju==null) return false;
        // privilege bit 2: administrator
        return (ju.getPrivilege() & 2)==2;
    }

    static public boolean isAdvancedUser(JWTUser ju)
    {
        if(ju==null) return false;
        // privilege bit 1: advanced user
        return isAdministrator(ju) ||
            (ju.getPrivilege() & 1)==1;
    }

    /**
     * return preference properties of pModel in an ArrayList of Object array[2]
     * containing key and value.
     *
     */
    static public ArrayList getListFromHash(PrefsModel pModel)
    {
        // Returns null when the model or its properties are null. Keys whose value is null are
        // left out, and each entry is a two-element Object array.
        if (pModel==null) return null;
        Properties prop = pModel.getProperties();
        if (prop==null) return null;
        ArrayList lst = new ArrayList();
        Enumeration enumer = pModel.propertyNames();
        String key;
        while (enumer.hasMoreElements())
        {
            key = (String)enumer.nextElement();
            try
            {
                Object[] entry = new Object[2];
                entry[0] = key;
                if (pModel.getProperty(key)!=null)
                {
                    entry[1] = pModel.getProperty(key);
                    lst.add(entry);
                }
            }
            catch (Exception ex)
            {
                // no value
            }
        }
        return lst;
    }

    static public Properties getHashFromList(ArrayList lst)
    {
        if (lst==null) return null;
        String[] pair;
        // Each element is cast to String[] and its first two items are stored. An element of
        // another type, a shorter array, or a null key or value throws and is skipped.
        Properties prop = new java.util.Properties();
        for (int index=0; index<lst.size(); index++)
        {
            try
            {
                pair = (String[])lst.get(index);
                prop.setProperty(pair[0],pair[1]);
            }
            catch (Exception ex)
            {
                // no value
            }
        }
        return prop;
    }

}
