/*
 * ORMLite entity for one call log entry, with a getter and setter per column. The id is supplied
 * rather than generated, so it must be set before saving. A second call with the same id maps to
 * the existing row instead of adding a new one.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A call of the phone's call log. The id is the call's row id on the phone; isNew is the call log's "new" flag.
 */
@DatabaseTable(tableName = "CallLog")
public class CallLog {
	@DatabaseField(columnName = "id", id = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String number;
	@DatabaseField
	private long date;
	@DatabaseField
	private long duration;
	@DatabaseField
	private String name;
	@DatabaseField
	private String type;
	/**
	 * Stored as an int, not a boolean; getNew and setNew pass the raw value through.
	 */
	@DatabaseField
	private int isNew;

	public CallLog() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNew() {
		return isNew;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}
}
