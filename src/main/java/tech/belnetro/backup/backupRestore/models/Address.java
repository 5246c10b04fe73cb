/*
 * Maps one postal address of a contact to the Address table. Each row gets a generated id and a
 * foreign link to its Contact, which that Contact's eager address collection uses to load it back.
 * ContactWriter reads the getters when restoring.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A postal address of a contact, as StructuredPostal gives it.
 */
@DatabaseTable(tableName = "Address")
public class Address {
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	private long id;
	/**
	 * ORMLite stores the Contact's id in this column.
	 */
	@DatabaseField(foreign = true)
	private Contact contact;
	/**
	 * Kept as a string; ContactWriter parses it as an int and falls back to TYPE_OTHER when it is
	 * null or not numeric.
	 */
	@DatabaseField
	private String type;
	@DatabaseField
	private String street;
	@DatabaseField
	private String city;
	@DatabaseField
	private String region;
	@DatabaseField
	private String postcode;
	@DatabaseField
	private String country;

	public Address() {
	}

	public Address(Contact contact, String type, String street, String city, String region, String postcode, String country) {
		this.contact = contact;
		this.type = type;
		this.street = street;
		this.city = city;
		this.region = region;
		this.postcode = postcode;
		this.country = country;
	}

	public String getType() {
		return type;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getCountry() {
		return country;
	}
}
