/*
 * ORMLite entity for one phone number of a contact, with a generated id and a foreign link to its
 * Contact. ContactWriter writes value to Phone.NUMBER and type to Phone.TYPE, and skips blank
 * numbers.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A phone number of a contact: its type (ContactsContract Phone.TYPE) and number.
 */
@DatabaseTable(tableName = "Phone")
public class Phone {
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private long id;
	@DatabaseField(foreign = true)
	private Contact contact;
	@DatabaseField
	private long type;
	@DatabaseField
	private String value;

	public Phone() {
	}

	public Phone(Contact contact, long type, String value) {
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
