package zenvizo.jwt.administration;

import java.util.ArrayList;

import zenvizo.server.system.jwt.JWTUser;

public interface JWTUserAdmin {
    /** Changes an user's password.
    *@param jwtUser the user object reference
    *@returns the updated user object 
    */
    JWTUser changePassword( JWTUser jwtUser )throws Exception;  
    /** Sets default user preferences.
    */
    JWTUser setDefaultUserPref( JWTUser jwtUser )throws Exception;
    
    /** Returns an JWTUser list.
    *@returns a JWTUser list
    */
    JWTUser[] listUsers() throws Exception;
    
    /** Creates an user
    *@param jwtUser the user object reference
    */
    void createUser( JWTUser jwtUser )throws Exception;
    
    /** Deletes the given user.
    *@param jwtUser the user object reference
    */
    void deleteUser( JWTUser jwtUser ) throws Exception;

    /** Updates an user.
    *@param jwtUser the user object reference
    *@returns the updated user object 
    */
    JWTUser updateUser( JWTUser jwtUser ) throws Exception;

    /** Lists preferences.
    *@param connection name of the connection, "-" for default preferences
    *@param user name of the preference list owner, "-" for default preferences
    *@return the list of preferences
    */
    ArrayList getPreferences( String connection, String user ) throws Exception;
    
    /** Updates the preference list.
    *@param connection   name of the connection, "-" for default preferences
    *@param user  name of the preference list owner, "-" for default preferences
    *@param preferenceList   the list of preferences
    */
    void setPreferences( String connection, String user, ArrayList preferenceList ) throws Exception;
}
