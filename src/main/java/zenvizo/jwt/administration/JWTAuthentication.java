/*
 * Login contract that returns the JWTUser matching a name and password.
 */
package zenvizo.jwt.administration;

import zenvizo.server.system.jwt.JWTUser;

public interface JWTAuthentication {
     public JWTUser login( String name, String pwd ) throws Exception ; 
}
