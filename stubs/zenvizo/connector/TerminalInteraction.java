/*
 * Stand-in for the terminal connector's CCI interaction (zenvizo.connector, the maker's JCA resource
 * adapter). Not the real adapter.
 */
package zenvizo.connector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

import zenvizo.connector.cci.SynchroInteractionSpec;

/**
 * Executes SynchroInteractionSpecs on a TerminalConnection. Function null is the screen exchange
 * (SYNC_SEND / SYNC_SEND_RECEIVE send the input record, SYNC_RECEIVE ignores it and returns false
 * when no new screen arrived); "extractFields" gives the current screen at once; "printer" receives
 * print data; "register-thread" does nothing; "force-error" closes the broken session; there is no
 * screen-qualifier repository, so "extractSQ" and "addScreenQualifier" are not supported.
 */
class TerminalInteraction implements Interaction {
	private final TerminalConnection con;
	private ResourceWarning warnings;
	private boolean closed;

	TerminalInteraction(TerminalConnection con) {
		this.con = con;
	}

	public Connection getConnection() {
		return con;
	}

	public void close() {
		closed = true;
	}

	public Record execute(InteractionSpec spec, Record in) throws ResourceException {
		TerminalIndexedRecord out = con.isPrinter() ? new PrinterIndexedRecord() : new TerminalIndexedRecord();
		return execute(spec, in, out) ? out : null;
	}

	public boolean execute(InteractionSpec ispec, Record in, Record out) throws ResourceException {
		if (closed) {
			throw new ResourceException("The interaction is closed", "-500");
		}
		if (!(ispec instanceof SynchroInteractionSpec)) {
			throw new NotSupportedException("A SynchroInteractionSpec is expected");
		}
		SynchroInteractionSpec spec = (SynchroInteractionSpec) ispec;
		spec.setReceived(false, null);
		String function = spec.getFunctionName();
		con.trace("execute " + function + " verb " + spec.getInteractionVerb() + " timeout "
				+ spec.getExecutionTimeout() + " in " + in);
		if (function == null) {
			return exchange(spec, in, (TerminalIndexedRecord) out);
		} else if (function.equals("register-thread")) {
			return true;
		} else if (function.equals("force-error")) {
			con.close();
			return true;
		} else if (function.equals("extractFields")) {
			fill((TerminalIndexedRecord) out, con.getScreen());
			return true;
		} else if (function.equals("printer")) {
			PrinterIndexedRecord p = (PrinterIndexedRecord) con.exchange("receive", spec.getExecutionTimeout(), null)[1];
			if (p == null) {
				return false;
			}
			PrinterIndexedRecord o = (PrinterIndexedRecord) out;
			o.clear();
			o.addAll(p);
			o.setEndOfJob(p.isEndOfJob());
			return true;
		}
		throw new NotSupportedException(function + ": not supported (no screen-qualifier repository)");
	}

	private boolean exchange(SynchroInteractionSpec spec, Record in, TerminalIndexedRecord out)
			throws ResourceException {
		Object[] answer = spec.getInteractionVerb() == SynchroInteractionSpec.SYNC_RECEIVE
				? con.exchange("receive", spec.getExecutionTimeout(), null)
				: con.exchange("send", spec.getExecutionTimeout(), in);
		TerminalIndexedRecord screen = (TerminalIndexedRecord) answer[0];
		if (screen != null) {
			con.setScreen(screen);
			fill(out, screen);
		}
		ResourceWarning w = (ResourceWarning) answer[2];
		if (warnings == null) {
			warnings = w;
		} else {
			ResourceWarning last = warnings;
			while (last.getLinkedWarning() != null) {
				last = last.getLinkedWarning();
			}
			last.setLinkedWarning(w);
		}
		spec.setReceived(screen != null, answer[1] == null ? null : new Print((PrinterIndexedRecord) answer[1]));
		con.trace("received " + screen + " print " + answer[1] + " warnings " + w);
		return screen != null;
	}

	/** Copies screen (values and a copy of its metadata) into out; out stays empty when screen is null. */
	private static void fill(TerminalIndexedRecord out, TerminalIndexedRecord screen) {
		if (out == null) {
			return;
		}
		out.clear();
		out.setMetaData(null);
		if (screen != null) {
			out.addAll(screen);
			out.setMetaData(((TerminalMetaData) screen.getMetaData()).clone());
		}
	}

	public ResourceWarning getWarnings() {
		return warnings;
	}

	public void clearWarnings() {
		warnings = null;
	}
}
