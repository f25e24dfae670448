/*
 * Stand-in for the terminal connector's TerminalMetaData (zenvizo.connector, the maker's JCA
 * resource adapter): the screen description carried by a TerminalIndexedRecord. Not the real adapter.
 */
package zenvizo.connector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * Screen size, mode (1 formatted, other values character mode), cursor position
 * (row * columns + column) and one ScreenField per record value, with the modified flags of the
 * fields and the transmit key of a record being sent. A bean, so that saved screens load from XML.
 */
public class TerminalMetaData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private int lines;
	private int columns;
	private int mode;
	private int cursorPosition = -1;
	private ArrayList<ScreenField> fields = new ArrayList<ScreenField>();
	private BitSet modify = new BitSet();
	private String keyBack, keyNext, keyEraseField, keyEraseScreen, keyTransmit;

	public TerminalMetaData() {
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The cursor offset, -1 when unknown. */
	public int getCursorPosition() {
		return cursorPosition;
	}

	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	public ArrayList<ScreenField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<ScreenField> fields) {
		this.fields = fields;
	}

	/** The ScreenField of record value i. */
	public Object getField(int i) {
		return fields.get(i);
	}

	public int getPosition(int i) {
		return fields.get(i).getPosition();
	}

	public int getLength(int i) {
		return fields.get(i).getLength();
	}

	public void addField(ScreenField field) {
		fields.add(field);
	}

	/** Marks field i as modified by the user (3270 modified data tag). */
	public void setModify(int i, boolean modified) {
		modify.set(i, modified);
	}

	public boolean isModify(int i) {
		return modify.get(i);
	}

	public String getKeyBack() {
		return keyBack;
	}

	public void setKeyBack(String keyBack) {
		this.keyBack = keyBack;
	}

	public String getKeyNext() {
		return keyNext;
	}

	public void setKeyNext(String keyNext) {
		this.keyNext = keyNext;
	}

	public String getKeyEraseField() {
		return keyEraseField;
	}

	public void setKeyEraseField(String keyEraseField) {
		this.keyEraseField = keyEraseField;
	}

	public String getKeyEraseScreen() {
		return keyEraseScreen;
	}

	public void setKeyEraseScreen(String keyEraseScreen) {
		this.keyEraseScreen = keyEraseScreen;
	}

	/** The key that sends the record, such as "[enter]" or "[pf3]". */
	public String getKeyTransmit() {
		return keyTransmit;
	}

	public void setKeyTransmit(String keyTransmit) {
		this.keyTransmit = keyTransmit;
	}

	/** A deep copy (fields and flags included). */
	@Override
	public TerminalMetaData clone() {
		try {
			TerminalMetaData tmd = (TerminalMetaData) super.clone();
			tmd.fields = new ArrayList<ScreenField>();
			for (ScreenField f : fields) {
				ScreenField c = new ScreenField(f.getPosition(), f.getAttribute(), f.getLength());
				c.setAccess(f.getAccess());
				tmd.fields.add(c);
			}
			tmd.modify = (BitSet) modify.clone();
			return tmd;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	@Override
	public String toString() {
		return "TerminalMetaData[" + lines + "x" + columns + ",mode=" + mode + ",cursor=" + cursorPosition
				+ ",fields=" + fields + "]";
	}
}
