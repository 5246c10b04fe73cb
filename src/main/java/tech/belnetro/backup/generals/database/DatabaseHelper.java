/*
 * Opens the app's SQLite database through ORMLite. On first use it copies a prebuilt
 * AppDatabase.db from the assets instead of creating tables, which is why onCreate and onUpgrade
 * are empty. The constructor checks whether the file opens, copies it if it does not, then creates
 * four DAOs eagerly. The getters create the remaining DAOs on first request and cache every DAO in
 * a field. Callers create a helper, take a DAO, and close the helper when they are done.
 */
package tech.belnetro.backup.generals.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.generals.models.Backup;
import tech.belnetro.backup.generals.models.BackupFile;
import tech.belnetro.backup.generals.models.Device;
import tech.belnetro.backup.generals.models.Question;
import tech.belnetro.backup.notification.NotificationItem;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    Context context;

    public DatabaseHelper(Context context) throws IOException, SQLException {
        // The database is version 1 with no cursor factory. Because onUpgrade is empty, raising
        // this number would not change the schema.
        super(context, "AppDatabase.db", null, 1);
        this.context = context;

        // The copy must run before initDaos and before any query, so the tables already exist when
        // ORMLite first uses the file; onCreate adds none.
        if (!databaseExists()) {
            copyDatabaseFromAssets(); // -- copy database file from assets
        }
        initDaos();
    }

    /**
     * backupDao and messageDao are not set here; their getters create them lazily.
     */
    private void initDaos() throws SQLException {
        questionDao = getDao(Question.class);
        backupFileDao = getDao(BackupFile.class);
        deviceDao = getDao(Device.class);
        localBackupFileDao = getDao(LocalBackupFile.class);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }


    /**
     * The databases directory is created if it is missing, because FileOutputStream fails when the
     * parent does not exist. The target file is then overwritten with the asset bytes.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = context.getAssets().open("AppDatabase.db");
        String outFileName = context.getDatabasePath("AppDatabase.db").getPath();

        File f = context.getDatabasePath("AppDatabase.db").getParentFile();
        if (!f.exists()) {
            f.mkdirs();
        }

        OutputStream outputStream = new FileOutputStream(outFileName);

        copyStream(inputStream, outputStream);

        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Copies in chunks of 1024 bytes until read returns -1 at the end of the stream, writing only
     * len bytes each time. For example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
     * This method closes neither stream; the caller does.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffers = new byte[1024];
        while (true) {
            int len = inputStream.read(buffers);
            if (len == -1) {
                break;
            }
            outputStream.write(buffers, 0, len);
        }
    }


    /**
     * The database counts as present only if the file opens read-write. For a missing file,
     * openDatabase throws, the method returns false, and the constructor copies the asset.
     */
    private boolean databaseExists() {
        final String path = context.getDatabasePath("AppDatabase.db").getPath();
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            if (null != db) {
                db.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * The first four DAOs are filled by initDaos in the constructor; the last two are filled on
     * the first call to their getters.
     */
    private Dao<Question, Integer> questionDao;
    private Dao<BackupFile, Integer> backupFileDao;
    private Dao<Device, String> deviceDao;
    private Dao<LocalBackupFile, Integer> localBackupFileDao;
    private Dao<Backup, Integer> backupDao;
    private Dao<NotificationItem, String> messageDao;

    /**
     * Each getter returns the cached DAO and calls getDao only while the field is still null.
     */
    public Dao<LocalBackupFile, Integer> getLocalBackupFileDao() throws SQLException {
        if (localBackupFileDao == null)
            localBackupFileDao = getDao(LocalBackupFile.class);

        return localBackupFileDao;
    }

    public Dao<Device, String> getDeviceDao() throws SQLException {
        if (deviceDao == null)
            deviceDao = getDao(Device.class);

        return deviceDao;
    }


    public Dao<Backup, Integer> getBackupDao() throws SQLException {
        if (backupDao == null)
            backupDao = getDao(Backup.class);

        return backupDao;
    }

    public Dao<NotificationItem, String> getMessageDao() throws SQLException {
        if (messageDao == null)
            messageDao = getDao(NotificationItem.class);

        return messageDao;
    }
}
