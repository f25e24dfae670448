package zenvizo.jwt;

import java.util.EventObject;

import javax.resource.cci.Interaction;
import javax.resource.cci.RecordFactory;

/**
  * The role of this class is to encapsulate information about a modification of
  * the connection state.<BR>
  * This class also provides the static constant values
  * CONNECTION and DISCONNECTION.
  *
  */
public class ConnectionStateEvent extends EventObject{

	// The private variables used for this class
	// State ID
	private transient int stateId;
	// Record factory
	private transient RecordFactory rf;
	// Interaction 
	private transient Interaction inter;

// *****     Public static const definition
	// These two consts give the ID of state for connection / disconnection
	public static final int CONNECTION = 0;
	/**
	 * The constructor does not check the state, so any int passes through to getStateId, not only
	 * these two values.
	 */
	public static final int DISCONNECTION = 1;

// *****     Constructor method definition

	/**
	  * The constructor of this class provide Connection state information
	  */
	public ConnectionStateEvent (Object source, int state, Interaction inter, RecordFactory r) {
		// EventObject rejects a null source with IllegalArgumentException. All fields are
		// transient, so a deserialized event reads state 0 (CONNECTION) and null factory and
		// interaction.
		super(source);
		stateId = state;
		this.inter = inter;
		this.rf = r;
	}

// *****     Public methods definition

	/**
	  * Return state ID for this event
	  */
	public int getStateId() {
		return stateId;
	}

	/**
	  * Return the RecordFactory of this event
	  */
	public RecordFactory getRecordFactory() {
		return rf;
	}

	/**
	  * Return the Interaction of this event
	  */
	public Interaction getInteraction() {
		return inter;
	}
}
