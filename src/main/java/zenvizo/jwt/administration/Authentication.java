package zenvizo.jwt.administration;

import zenvizo.server.system.jwt.JWTUser;
import zenvizo.server.system.jwt.JWTUserManagement;
import zenvizo.server.system.jwt.JWTUserManagementHome;
import zenvizo.server.system.jwt.JWTUserManagementHomeAcpStub;
import zenvizo.transaction.TxContext;

public class Authentication implements JWTAuthentication {
    
    String     					rmiHost;
    int                                                     rmiPort = 1099;
    JWTUserManagement           ejb;
    
    JWTUser                     jwtUser;
    String url;
    public Authentication( String url ) {
        this.url = url;
    }

    public Authentication( String rmiHost, int rmiPort ) {
        this.rmiHost = rmiHost;
        this.rmiPort = rmiPort;
        // the lookup string of login is built on this URL
        this.url = "rmi://" + rmiHost + ":" + rmiPort;
    }
    
  public JWTUser login( String name, String pwd ) throws Exception {
	    
    // Null or empty credentials return null without contacting the server.
    if ( name == null || name.equals( "" ) || pwd == null || pwd.equals( "" ))
        return( null );
    jwtUser = null;

	// A bean left over from an earlier call is removed before a new one is created.
	if ( ejb != null )
		ejb.remove();
	ejb = null;

    TxContext ctx = new TxContext();
    ctx.setUser( "anonymous" ); 
    ctx.setPassword( "" );
    
    StringBuffer buff = new StringBuffer( url ) ;
    if ( url.startsWith( "http" ) ) {
    	if ( url.endsWith( "#" ) )
    		buff.append( "jwt/JWTUsers" );
    	else
	    	buff.append( "#jwt/JWTUsers" );
    }
    else {
        if ( url.endsWith( "/" ) )
          buff.append( "jwt/JWTUsers" ) ;
        else
          buff.append( "/jwt/JWTUsers" ) ;
    }

	JWTUserManagementHome home = new JWTUserManagementHomeAcpStub( new String( buff ));
	ejb = home.create();
	try {
	jwtUser = ejb.getUser( name, pwd );
	}
	finally {
	// the session bean is removed even when getUser fails
	if ( ejb != null )
	  ejb.remove();  
	ejb = null;
	}
	return ( jwtUser );
	}
}
