/*
 * ORMLite entity for a backed-up address-book contact. Name parts, organization, account and note
 * are plain columns. Phone, Email, Address, IM and Website rows are five eager foreign collections
 * that point back at the contact. Each collection is paired with a plain List that callers use: a
 * contact built in code has its lists set directly, while one loaded by the ORM fills its list
 * from the collection on the first get. ContactWriter reads only the List getters, so both kinds
 * are restored the same way.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone's address book. The id is the contact's row id on the phone. Its phones,
 * emails, addresses, IMs and websites are rows of their own tables; a contact read back from the
 * database gets its lists from them.
 */
@DatabaseTable(tableName = "Contact")
public class Contact {
	/**
	 * The id is supplied, not generated, and it is what the child rows' foreign column stores, so
	 * it must be set before the children are saved.
	 */
	@DatabaseField(columnName = "id", id = true, canBeNull = false)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String givenName;
	@DatabaseField
	private String middleName;
	@DatabaseField
	private String familyName;
	@DatabaseField
	private String phoneticGivenName;
	@DatabaseField
	private String phoneticMiddleName;
	@DatabaseField
	private String suffixName;
	/**
	 * No columnName is given, so the column takes the field's spelling nickeName; renaming the
	 * field would change the column.
	 */
	@DatabaseField
	private String nickeName;
	@DatabaseField
	private String companyName;
	@DatabaseField
	private String jobTitle;
	@DatabaseField
	private String accountName;
	@DatabaseField
	private String accountType;
	@DatabaseField
	private String note;
	/**
	 * Eager loading fills all phone rows when the contact is queried. On a contact the ORM did not
	 * load, this stays null, which the list getter checks.
	 */
	@ForeignCollectionField(eager = true)
	private ForeignCollection<Phone> phones;
	@ForeignCollectionField(eager = true)
	private ForeignCollection<Email> emails;
	@ForeignCollectionField(eager = true)
	private ForeignCollection<Address> addresses;
	@ForeignCollectionField(eager = true)
	private ForeignCollection<IM> ims;
	@ForeignCollectionField(eager = true)
	private ForeignCollection<Website> websites;
	/**
	 * These lists carry no annotation, so the ORM neither stores nor fills them; they are the
	 * in-memory view that callers read and set.
	 */
	private List<Phone> phoneArrayList;
	private List<Email> emailArrayList;
	private List<Address> addressArrayList;
	private List<IM> imArrayList;
	private List<Website> websiteArrayList;

	public Contact() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getPhoneticGivenName() {
		return phoneticGivenName;
	}

	public void setPhoneticGivenName(String phoneticGivenName) {
		this.phoneticGivenName = phoneticGivenName;
	}

	public String getPhoneticMiddleName() {
		return phoneticMiddleName;
	}

	public void setPhoneticMiddleName(String phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
	}

	public String getSuffixName() {
		return suffixName;
	}

	public void setSuffixName(String suffixName) {
		this.suffixName = suffixName;
	}

	public String getNickeName() {
		return nickeName;
	}

	public void setNickeName(String nickeName) {
		this.nickeName = nickeName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Returns the set list if there is one. Otherwise, once the ORM has filled phones, it copies
	 * them on the first call and keeps the copy. With neither, it returns null, which
	 * ContactWriter skips. Because the copy is cached, later changes to the collection do not show
	 * in it.
	 */
	public List<Phone> getPhoneArrayList() {
		// A contact read back from the database copies its rows once.
		if (phoneArrayList == null && phones != null) {
			phoneArrayList = new ArrayList<>(phones);
		}
		return phoneArrayList;
	}

	/**
	 * Setting null lets the next get copy the collection again.
	 */
	public void setPhoneArrayList(List<Phone> phoneArrayList) {
		this.phoneArrayList = phoneArrayList;
	}

	/**
	 * Same cached copy as getPhoneArrayList, taken from emails.
	 */
	public List<Email> getEmailArrayList() {
		// A contact read back from the database copies its rows once.
		if (emailArrayList == null && emails != null) {
			emailArrayList = new ArrayList<>(emails);
		}
		return emailArrayList;
	}

	public void setEmailArrayList(List<Email> emailArrayList) {
		this.emailArrayList = emailArrayList;
	}

	/**
	 * Same cached copy as getPhoneArrayList, taken from addresses.
	 */
	public List<Address> getAddressArrayList() {
		// A contact read back from the database copies its rows once.
		if (addressArrayList == null && addresses != null) {
			addressArrayList = new ArrayList<>(addresses);
		}
		return addressArrayList;
	}

	public void setAddressArrayList(List<Address> addressArrayList) {
		this.addressArrayList = addressArrayList;
	}

	/**
	 * Same cached copy as getPhoneArrayList, taken from ims.
	 */
	public List<IM> getImArrayList() {
		// A contact read back from the database copies its rows once.
		if (imArrayList == null && ims != null) {
			imArrayList = new ArrayList<>(ims);
		}
		return imArrayList;
	}

	public void setImArrayList(List<IM> imArrayList) {
		this.imArrayList = imArrayList;
	}

	/**
	 * Same cached copy as getPhoneArrayList, taken from websites.
	 */
	public List<Website> getWebsiteArrayList() {
		// A contact read back from the database copies its rows once.
		if (websiteArrayList == null && websites != null) {
			websiteArrayList = new ArrayList<>(websites);
		}
		return websiteArrayList;
	}

	public void setWebsiteArrayList(List<Website> websiteArrayList) {
		this.websiteArrayList = websiteArrayList;
	}
}
