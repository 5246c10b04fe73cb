/*
 * ORMLite entity for one text message, with a getter and setter per column. The id is supplied
 * rather than generated, so it must be set before saving. Two messages with equal ids map to one
 * row. Date, type, read and seen are kept as strings, while threadId is an int.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A text message. The id is the message's row id on the phone.
 */
@DatabaseTable(tableName = "Sms")
public class Sms {
	@DatabaseField(columnName = "id", id = true, canBeNull = false)
	private int id;
	@DatabaseField
	private int threadId;
	@DatabaseField
	private String address;
	@DatabaseField
	private String person;
	/**
	 * Stored as text, so database ordering on this column is textual: "999" sorts after "1000".
	 */
	@DatabaseField
	private String date;
	@DatabaseField
	private String body;
	@DatabaseField
	private String type;
	@DatabaseField
	private String read;
	@DatabaseField
	private String seen;
	@DatabaseField
	private String name;

	public Sms() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getSeen() {
		return seen;
	}

	public void setSeen(String seen) {
		this.seen = seen;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
