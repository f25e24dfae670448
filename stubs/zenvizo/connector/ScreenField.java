/*
 * Stand-in for the terminal connector's ScreenField (zenvizo.connector, the maker's JCA resource
 * adapter): the description of one host screen field. Not the real adapter.
 */
package zenvizo.connector;

import java.awt.Color;
import java.io.Serializable;

/**
 * One field of a host screen: its position (row * columns + column), length, attribute and access.
 * The attribute's low byte follows the 3270 field attribute (0x20 protected, intensity bits 0x0C:
 * 0x08 highlighted, 0x0C invisible); 0x100 marks a field made by the terminal itself, 0x200 reverse
 * video, and bits 12-14 an extended colour (1 blue, 2 red, 3 pink, 4 green, 5 turquoise, 6 yellow,
 * 7 white; 0 the default colour). Access 2 is an input field; any other access is output only.
 * A bean (no-arg constructor and properties), so that saved screens also load from XML.
 */
public class ScreenField implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int PROTECTED = 0x20;
	public static final int HIGHLIGHT = 0x08;
	public static final int INVISIBLE = 0x0C;
	public static final int REVERSE = 0x200;
	public static final int RED = 0x2000;
	public static final int TURQUOISE = 0x5000;
	/** The access of an input (writable) field. */
	public static final int INPUT = 2;
	private static final Color[] colors = { null, Color.blue, Color.red, Color.pink, Color.green,
			Color.cyan, Color.yellow, Color.white };

	private int position;
	private int attribute;
	private int length;
	private int access;

	public ScreenField() {
	}

	/** A field at position of length cells; it is an input field when the attribute is not protected. */
	public ScreenField(int position, int attribute, int length) {
		this.position = position;
		this.attribute = attribute;
		this.length = length;
		access = (attribute & PROTECTED) != 0 ? 0 : INPUT;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getAttribute() {
		return attribute;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	/** True unless the field is an input field (access 2). */
	public boolean isProtected() {
		return access != INPUT;
	}

	/** Non-display field: its text is not shown. */
	public boolean isInvisible() {
		return (attribute & INVISIBLE) == INVISIBLE;
	}

	public boolean isReverse() {
		return (attribute & REVERSE) != 0;
	}

	/** The field's extended colour, or null for the terminal's default colour. */
	public Color getColor() {
		return colors[(attribute >> 12) & 7];
	}

	@Override
	public String toString() {
		return "ScreenField[pos=" + position + ",len=" + length + ",attr=0x" + Integer.toHexString(attribute)
				+ ",access=" + access + "]";
	}
}
