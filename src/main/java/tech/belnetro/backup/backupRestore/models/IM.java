/*
 * ORMLite entity for one instant-messaging handle of a contact, with a generated id and a foreign
 * link to its Contact. ContactWriter writes value to Im.DATA and type to Im.TYPE, and skips blank
 * values.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An instant-messaging address of a contact: its type (Im.TYPE) and handle.
 */
@DatabaseTable(tableName = "IM")
public class IM {
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private long id;
	@DatabaseField(foreign = true)
	private Contact contact;
	@DatabaseField
	private long type;
	@DatabaseField
	private String value;

	public IM() {
	}

	public IM(Contact contact, long type, String value) {
		this.contact = contact;
		this.type = type;
		this.value = value;
	}

	public long getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
