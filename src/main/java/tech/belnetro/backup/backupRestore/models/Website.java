/*
 * ORMLite entity for one website of a contact, with a generated id and a foreign link to its
 * Contact. ContactWriter restores only non-blank URLs and sets no type.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A website of a contact.
 */
@DatabaseTable(tableName = "Website")
public class Website {
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private long id;
	@DatabaseField(foreign = true)
	private Contact contact;
	@DatabaseField
	private String url;

	public Website() {
	}

	public Website(Contact contact, String url) {
		this.contact = contact;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
