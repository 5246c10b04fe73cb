/*
 * Maps one backup record to the ORMLite table named "bakupFile": a database-generated integer key
 * plus three text columns for the backup file path, the backup config file path and a parent
 * folder name on the server. The accessors do no checks, so any of the strings may be null.
 */
package tech.belnetro.backup.generals.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bakupFile")
public class BackupFile {

    /**
     * ORMLite assigns the id when the row is created, so a new object holds 0 until it is
     * inserted.
     */
    @DatabaseField(columnName = "id", generatedId = true, canBeNull = false)
    private int id;

    @DatabaseField
    private String backupFilePath, backupConfigFilePath, parentFolderNameInServer ;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }



    public void setBackupFilePath(String backupFilePath) {
        this.backupFilePath = backupFilePath;
    }

    public void setBackupConfigFilePath(String backupConfigFilePath) {
        this.backupConfigFilePath = backupConfigFilePath;
    }

    public void setParentFolderNameInServer(String parentFolderNameInServer) {
        this.parentFolderNameInServer = parentFolderNameInServer;
    }



    public String getBackupFilePath() {
        return backupFilePath;
    }

    public String getBackupConfigFilePath() {
        return backupConfigFilePath;
    }

    public String getParentFolderNameInServer() {
        return parentFolderNameInServer;
    }




}
