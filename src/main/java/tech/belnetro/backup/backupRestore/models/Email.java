/*
 * ORMLite entity for one email address of a contact, with a generated id and a foreign link to its
 * Contact. ContactWriter writes the long type to Email.TYPE and skips blank addresses.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An email address of a contact: its type (Email.TYPE) and address.
 */
@DatabaseTable(tableName = "Email")
public class Email {
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private long id;
	@DatabaseField(foreign = true)
	private Contact contact;
	@DatabaseField
	private long type;
	@DatabaseField
	private String value;

	public Email() {
	}

	public Email(Contact contact, long type, String value) {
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
