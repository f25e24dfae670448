/*
 * Wraps an object under administration with delete, create and modif flags. getName and toString
 * take the name from a JWTUser or JWTConnection and otherwise use String.valueOf.
 */
package zenvizo.jwt.administration;

import zenvizo.server.system.jwt.JWTConnection;
import zenvizo.server.system.jwt.JWTUser;

// holds an object under administration (JWTUser, JWTConnection or other) with its change flags
class WorkObject
{
  Object obj;
  boolean delete;
  boolean create;
  boolean modif;

  WorkObject()
  {
    this(null);
  }

  WorkObject(Object obj)
  {
    this.obj = obj;
  }

  String getName() 
  {
    if (obj instanceof JWTUser)
      return ((JWTUser)obj).getName();
    else if (obj instanceof JWTConnection)
      return ((JWTConnection)obj).getName();
    else
      return String.valueOf(obj);
  }

  /**
   * Returns a new wrapper with all flags false; for any object other than a user or connection,
   * the copy wraps null.
   */
  public Object clone()
  {
    Object o = null;
    if (obj instanceof JWTUser)
    {
      JWTUser user = (JWTUser)obj;
      o = user.clone();
    }
    else if (obj instanceof JWTConnection)
    {
      JWTConnection cn = (JWTConnection)obj;
      o = cn.clone();
    }
    return new WorkObject(o);
  }

  public String toString()
  {
    return getName();
  }
}
