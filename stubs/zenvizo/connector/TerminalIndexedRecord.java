/*
 * Stand-in for the terminal connector's TerminalIndexedRecord (zenvizo.connector, the maker's JCA
 * resource adapter): a host screen as a CCI record. Not the real adapter.
 */
package zenvizo.connector;

import java.util.ArrayList;

import javax.resource.cci.IndexedRecord;

/**
 * A screen: one String per field, described by the TerminalMetaData (field i of the metadata
 * describes value i). clone() is deep.
 */
public class TerminalIndexedRecord extends ArrayList implements IndexedRecord {
	private static final long serialVersionUID = 1L;
	private String recordName;
	private String recordShortDescription;
	private TerminalMetaData metaData;

	public TerminalIndexedRecord() {
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String name) {
		recordName = name;
	}

	public String getRecordShortDescription() {
		return recordShortDescription;
	}

	public void setRecordShortDescription(String description) {
		recordShortDescription = description;
	}

	/** The TerminalMetaData of the record (null for an empty record). */
	public Object getMetaData() {
		return metaData;
	}

	/** Sets the TerminalMetaData (an Object property, so that saved screens load from XML). */
	public void setMetaData(Object metaData) {
		this.metaData = (TerminalMetaData) metaData;
	}

	/** A deep copy: values and metadata. */
	@Override
	public Object clone() {
		TerminalIndexedRecord r = (TerminalIndexedRecord) super.clone();
		if (metaData != null) {
			r.metaData = metaData.clone();
		}
		return r;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + recordName + "," + metaData + "," + super.toString() + "]";
	}
}
