/*
 * Opens an ORMLite-managed SQLite backup file using the table config in R.raw.ormlite_config. The
 * file holds contacts with their addresses, emails, IMs, phones and websites, plus SMS, call logs,
 * calendar entries and settings. Both constructors build all ten DAOs at once through initDaos,
 * and each getter also creates its DAO on demand while the field is still null. close() releases
 * the connection and clears every DAO field, so the next getter call fetches a new DAO from
 * getDao. Tables are made in onCreate only when SQLite creates the file, and the schema version is
 * fixed at 1.
 */
package tech.belnetro.backup.backupRestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import tech.belnetro.backup.R;
import tech.belnetro.backup.backupRestore.models.Address;
import tech.belnetro.backup.backupRestore.models.Calender;
import tech.belnetro.backup.backupRestore.models.CallLog;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.Email;
import tech.belnetro.backup.backupRestore.models.IM;
import tech.belnetro.backup.backupRestore.models.Phone;
import tech.belnetro.backup.backupRestore.models.Setting;
import tech.belnetro.backup.backupRestore.models.Sms;
import tech.belnetro.backup.backupRestore.models.Website;

public class BackupDatabase extends OrmLiteSqliteOpenHelper {
    private String databaseName;

    /**
     * Contact, Sms, CallLog, Calender and Setting are keyed by Integer ids, while the contact
     * detail tables Address, Email, IM, Phone and Website use Long ids.
     */
    private Dao<Contact, Integer> contactDao;
    private Dao<Address, Long> addressDao;
    private Dao<Email, Long> emailDao;
    private Dao<IM, Long> imDao;
    private Dao<Phone, Long> phoneDao;
    private Dao<Website, Long> websiteDao;

    private Dao<Sms, Integer> smsDao;

    private Dao<CallLog, Integer> callLogDao;

    private Dao<Calender, Integer> calenderDao;

    private Dao<Setting, Integer> settingDao;

    public BackupDatabase(Context c, String databaseName) {
        super(c, databaseName, null, 1,R.raw.ormlite_config);
        this.databaseName = databaseName;
        // A failure in initDaos is only printed and can leave some DAO fields null; the lazy
        // getters then try getDao again.
        try {
            initDaos();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This constructor opens the file named by filePath, while getDatabaseName reports
     * databaseName. The two can differ.
     */
    public BackupDatabase(Context c, String databaseName, String filePath) {
        super(c, filePath, null, 1,R.raw.ormlite_config);
        this.databaseName = databaseName;
        try {
            initDaos();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // The tables are created in this order; an exception stops the sequence at that table and
        // is printed, not rethrown.
        try {
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Sms.class);
            TableUtils.createTable(connectionSource, Address.class);
            TableUtils.createTable(connectionSource, Phone.class);
            TableUtils.createTable(connectionSource, Email.class);
            TableUtils.createTable(connectionSource, IM.class);
            TableUtils.createTable(connectionSource, Website.class);
            TableUtils.createTable(connectionSource, CallLog.class);
            TableUtils.createTable(connectionSource, Calender.class);
            TableUtils.createTable(connectionSource, Setting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Both constructors pass version 1, so the helper has no newer schema to move to, and this
     * method leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Each getter follows the same pattern: it returns the field if set, otherwise it asks getDao
     * and keeps the result. This covers both a failed initDaos and use after close().
     */
    public Dao<Contact, Integer> getContactDao() throws SQLException {
        if (contactDao == null) {
            contactDao = getDao(Contact.class);
        }
        return contactDao;
    }

    public Dao<Address, Long> getAddressDao() throws SQLException {
        if (addressDao == null) {
            addressDao = getDao(Address.class);
        }
        return addressDao;
    }

    public Dao<Email, Long> getEmailDao() throws SQLException {
        if (emailDao == null) {
            emailDao = getDao(Email.class);
        }
        return emailDao;
    }

    public Dao<IM, Long> getImDao() throws SQLException {
        if (imDao == null) {
            imDao = getDao(IM.class);
        }
        return imDao;
    }

    public Dao<Phone, Long> getPhoneDao() throws SQLException {
        if (phoneDao == null) {
            phoneDao = getDao(Phone.class);
        }
        return phoneDao;
    }

    public Dao<Website, Long> getWebsiteDao() throws SQLException {
        if (websiteDao == null) {
            websiteDao = getDao(Website.class);
        }
        return websiteDao;
    }

    public Dao<Sms, Integer> getSmsDao() throws SQLException {
        if (smsDao == null) {
            smsDao = getDao(Sms.class);
        }
        return smsDao;
    }

    public Dao<CallLog, Integer> getCallLogDao() throws SQLException {
        if (callLogDao == null) {
            callLogDao = getDao(CallLog.class);
        }
        return callLogDao;
    }

    public Dao<Calender, Integer> getCalenderDao() throws SQLException {
        if (calenderDao == null) {
            calenderDao = getDao(Calender.class);
        }
        return calenderDao;
    }

    public Dao<Setting, Integer> getSettingDao() throws SQLException {
        if (settingDao == null) {
            settingDao = getDao(Setting.class);
        }
        return settingDao;
    }

    /**
     * Reports the name passed to the constructor rather than the opened file; prepareDatabase, for
     * example, passes the create date plus ".db".
     */
    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Called from both constructors; a getDao failure stops the remaining assignments, so the
     * fields after the failing one stay null.
     */
    private void initDaos() throws SQLException {
        contactDao = getDao(Contact.class);
        addressDao = getDao(Address.class);
        emailDao = getDao(Email.class);
        imDao = getDao(IM.class);
        phoneDao = getDao(Phone.class);
        websiteDao = getDao(Website.class);
        smsDao = getDao(Sms.class);
        callLogDao = getDao(CallLog.class);
        calenderDao = getDao(Calender.class);
        settingDao = getDao(Setting.class);
    }

    @Override
    public void close() {
        // super.close() runs first so the connection is released before the DAO references are
        // dropped; the nulled fields make the getters call getDao again on the next request.
        super.close();
        contactDao = null;
        addressDao = null;
        emailDao = null;
        imDao = null;
        phoneDao = null;
        websiteDao = null;
        smsDao = null;
        callLogDao = null;
        calenderDao = null;
        settingDao = null;
    }
}
