/*
 * Backup record used by two mappings. Gson fills it from the backup service's JSON by the
 * SerializedName keys, and ORMLite caches it in the backups table. The id is not generated, so the
 * server's id is the row key, and a backup listed again maps to the same row. The device has no
 * SerializedName key; it is set through setDevice, and its id is stored in device_id.
 */
package tech.belnetro.backup.generals.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A backup registered with the backup service, as the backup list gives it and as it is cached
 * under its device. The id is the server's.
 */
@DatabaseTable(tableName = "backups")
public class Backup {

    @DatabaseField(columnName = "id", id = true)
    @SerializedName("id")
    private int id;

    @DatabaseField
    @SerializedName("title")
    private String title;

    @DatabaseField
    @SerializedName("desc")
    private String desc;

    /**
     * "/mobile/<name>", the storage path without "/webdav" and ".zip".
     */
    @DatabaseField
    @SerializedName("filePath")
    private String filePath;

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @DatabaseField
    @SerializedName("createDate")
    private String createDate;

    /**
     * Kept as a long, so sizes beyond the int range fit.
     */
    @DatabaseField
    @SerializedName("size")
    private long size;

    @DatabaseField
    @SerializedName("encrypted")
    private boolean encrypted;

    @DatabaseField
    @SerializedName("contactCount")
    private int contactCount;

    @DatabaseField
    @SerializedName("callLogCount")
    private int callLogCount;

    @DatabaseField
    @SerializedName("smsCount")
    private int smsCount;

    /**
     * Both the key and the field are spelled calenderCount, so the JSON key must match that
     * spelling exactly.
     */
    @DatabaseField
    @SerializedName("calenderCount")
    private int calenderCount;

    @DatabaseField
    @SerializedName("settingCount")
    private int settingCount;

    /**
     * Foreign field: only the Device's id is stored, in device_id.
     */
    @DatabaseField(foreign = true, columnName = "device_id")
    private Device device;

    public int getId() {
        return id;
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

    public String getCreateDate() {
        return createDate;
    }

    public long getSize() {
        return size;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public int getContactCount() {
        return contactCount;
    }

    public int getCallLogCount() {
        return callLogCount;
    }

    public int getSmsCount() {
        return smsCount;
    }

    public int getCalenderCount() {
        return calenderCount;
    }

    public int getSettingCount() {
        return settingCount;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
