package zenvizo.ui.event;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * A screen exchange of a terminal display. The object is the record (or string) concerned; only
 * received screens carry warnings. The id (0 received, 1 sent, 2 exception, 3 sending) is not kept:
 * the ScreenListener method called tells which.
 */
public class ScreenEvent extends EventObject
{
	private final Object object;
	private final Throwable throwable;
	private final Object snapshot;
	private final ArrayList warnings;

	public ScreenEvent(Object source, Object obj, Throwable th, Object snapshot, ArrayList warnings,
			int id)
	{
		super(source);
		this.object = obj;
		this.throwable = th;
		this.snapshot = snapshot;
		this.warnings = warnings;
	}

	public ScreenEvent(Object source, Object obj, Throwable th, Object snapshot, int id)
	{
		this(source, obj, th, snapshot, null, id);
	}

	public Object getObject()
	{
		return object;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}

	/** The screen snapshot sent along with the record, or null. */
	public Object getSnapshot()
	{
		return snapshot;
	}

	/** The warnings of a received screen, or null. */
	public ArrayList getWarning()
	{
		return warnings;
	}
}
