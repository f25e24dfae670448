package zenvizo.jwt;

import java.util.EventListener;

import javax.resource.ResourceException;

/**
  * Interface of ConnectionStateListener used for ZenviZo connection/disconnection to database
  *
  */
public interface ConnectionStateListener extends EventListener {

// *****     Abstract methods definition

	/**
	  * Called when a connection/disconnection is done
	  */
	public void connectionStateChanged (ConnectionStateEvent evt) throws ResourceException;
}
