/*
 * Stand-in for the terminal connector's SynchroInteractionSpec (zenvizo.connector.cci, the maker's
 * JCA resource adapter). Not the real adapter.
 */
package zenvizo.connector.cci;

import javax.resource.cci.InteractionSpec;

/**
 * What an execute does (verb, function name, timeout in ms) and, written back by
 * each execute, what it received: a new screen (application data) and/or a Print (associated data).
 * The function name null is the screen exchange; the default verb is SYNC_SEND_RECEIVE.
 */
public class SynchroInteractionSpec implements InteractionSpec {
	private static final long serialVersionUID = 1L;
	private int interactionVerb = SYNC_SEND_RECEIVE;
	private String functionName;
	private int executionTimeout;
	private boolean applicationData;
	private Object associatedData;

	public SynchroInteractionSpec() {
	}

	public int getInteractionVerb() {
		return interactionVerb;
	}

	public void setInteractionVerb(int verb) {
		interactionVerb = verb;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String name) {
		functionName = name;
	}

	public int getExecutionTimeout() {
		return executionTimeout;
	}

	public void setExecutionTimeout(int ms) {
		executionTimeout = ms;
	}

	/** The screen recognition constraint ("tryRecognize"): ignored, the stand-in has no recognition. */
	public void setSynchroConstraint(String constraint) {
	}

	/** Written by the interaction at the end of each execute. */
	public void setReceived(boolean applicationData, Object associatedData) {
		this.applicationData = applicationData;
		this.associatedData = associatedData;
	}

	public boolean applicationDataReceived() {
		return applicationData;
	}

	public boolean associatedDataReceived() {
		return associatedData != null;
	}

	public Object getAssociatedData() {
		return associatedData;
	}
}
