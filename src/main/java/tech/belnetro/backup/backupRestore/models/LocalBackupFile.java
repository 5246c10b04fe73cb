/*
 * Maps one ORMLite row in "LocalBackupFiles" describing a backup archive on the device. A row
 * holds its title, description, path, byte size, creation text, two hash strings and upload and
 * report flags, and for each data kind a has-backup flag next to an item count. Columns take the
 * field names, and ORMLite accesses fields directly, so accessor names such as
 * isUploadInSyncaServer play no part in the schema. The flags and counts are set independently,
 * and nothing here keeps a count at zero when its flag is false.
 */
package tech.belnetro.backup.backupRestore.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocalBackupFiles")
public class LocalBackupFile {
	/**
	 * An empty annotation means default settings: the column takes the field name, and a primitive
	 * field like this one always stores a value, false by default.
	 */
	@DatabaseField()
	private boolean hasSettingBackup;
	@DatabaseField()
	private int settingCount;
	@DatabaseField()
	private String title;
	@DatabaseField()
	private String desc;
	@DatabaseField()
	private String filePath;
	/**
	 * The byte length is a long so that archives above the int limit of about 2 GB still fit.
	 */
	@DatabaseField()
	private long size;
	/**
	 * Creation time is text, so sorting rows by this column orders them as strings, not as dates.
	 */
	@DatabaseField()
	private String createDate;
	/**
	 * hash and zipHash are separate text columns; nothing in this class computes or checks either
	 * value.
	 */
	@DatabaseField()
	private String hash;
	@DatabaseField()
	private String zipHash;
	@DatabaseField()
	private boolean isUploadInSyncaServer;
	@DatabaseField()
	private boolean isBackupInfoSendToCopioServer;
	@DatabaseField()
	private int contactCount;
	@DatabaseField()
	private int smsCount;
	@DatabaseField()
	private int callLogCount;
	@DatabaseField()
	private boolean hasSmsBackup;
	@DatabaseField()
	private boolean hasContactBackup;
	@DatabaseField()
	private boolean hasCalllogBackup;
	@DatabaseField()
	private boolean hasCalenderBackup;
	@DatabaseField()
	private int calenderCount;
	

	/**
	 * Generated primary key that identifies the row even though it is declared last. It is public
	 * and also has setId, and ORMLite updates and deletes target whatever value it holds at the
	 * time of the call.
	 */
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
	public int id;



	public boolean isHasSettingBackup() {
		return hasSettingBackup;
	}

	public void setHasSettingBackup(boolean hasSettingBackup) {
		this.hasSettingBackup = hasSettingBackup;
	}

	public int getSettingCount() {
		return settingCount;
	}

	public void setSettingCount(int settingCount) {
		this.settingCount = settingCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public boolean isUploadInSyncaServer() {
		return isUploadInSyncaServer;
	}

	public void setUploadInSyncaServer(boolean isUploadInSyncaServer) {
		this.isUploadInSyncaServer = isUploadInSyncaServer;
	}

	public boolean isBackupInfoSendToCopioServer() {
		return isBackupInfoSendToCopioServer;
	}

	public void setBackupInfoSendToCopioServer(boolean isBackupInfoSendToCopioServer) {
		this.isBackupInfoSendToCopioServer = isBackupInfoSendToCopioServer;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public int getCallLogCount() {
		return callLogCount;
	}

	public void setCallLogCount(int callLogCount) {
		this.callLogCount = callLogCount;
	}

	public String getZipHash() {
		return zipHash;
	}

	public void setZipHash(String zipHash) {
		this.zipHash = zipHash;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isHasSmsBackup() {
		return hasSmsBackup;
	}

	public void setHasSmsBackup(boolean hasSmsBackup) {
		this.hasSmsBackup = hasSmsBackup;
	}

	public boolean isHasContactBackup() {
		return hasContactBackup;
	}

	public void setHasContactBackup(boolean hasContactBackup) {
		this.hasContactBackup = hasContactBackup;
	}

	public boolean isHasCalllogBackup() {
		return hasCalllogBackup;
	}

	public void setHasCalllogBackup(boolean hasCalllogBackup) {
		this.hasCalllogBackup = hasCalllogBackup;
	}

	public boolean isHasCalenderBackup() {
		return hasCalenderBackup;
	}

	public void setHasCalenderBackup(boolean hasCalenderBackup) {
		this.hasCalenderBackup = hasCalenderBackup;
	}

	public int getCalenderCount() {
		return calenderCount;
	}

	public void setCalenderCount(int calenderCount) {
		this.calenderCount = calenderCount;
	}


}
