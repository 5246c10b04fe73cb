/*
 * Backs up contacts, SMS, call logs, calendars and settings into one ORMLite database in a fixed
 * order, and fills a LocalBackupFile with counts and file metadata. startBackup starts the first
 * selected category. Each start method sends a heading to the listener and runs a provider reader
 * on a new thread, which calls the matching add method once per item. Add methods write through a
 * cached Dao, send progress when the whole percent changes and, at the last item, call their
 * finish method. Finish methods record metadata, then start the next selected category or report
 * completion with a summary. Flags, counters, lists and Daos are instance fields shared across
 * these threads.
 */
package tech.belnetro.backup.backupRestore;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.R;
import tech.belnetro.backup.backupRestore.models.Address;
import tech.belnetro.backup.backupRestore.models.Calender;
import tech.belnetro.backup.backupRestore.models.CallLog;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.Email;
import tech.belnetro.backup.backupRestore.models.IM;
import tech.belnetro.backup.backupRestore.models.LocalBackupFile;
import tech.belnetro.backup.backupRestore.models.Phone;
import tech.belnetro.backup.backupRestore.models.Setting;
import tech.belnetro.backup.backupRestore.models.Sms;
import tech.belnetro.backup.backupRestore.models.Website;
import tech.belnetro.backup.backupRestore.providers.CalendarBackup;
import tech.belnetro.backup.backupRestore.providers.CallLogBackup;
import tech.belnetro.backup.backupRestore.providers.ContactBackup;
import tech.belnetro.backup.backupRestore.providers.SettingsBackup;
import tech.belnetro.backup.backupRestore.providers.SmsBackupReader;
import tech.belnetro.backup.backupRestore.util.FileHasher;
import tech.belnetro.backup.generals.database.BackupPreferences;

public class BackupCreator {
    Context context;
    BackupDatabase databaseHelper;
    /**
     * Kept so getDatabaseHelper can build a new BackupDatabase with the same name once the shared
     * helper is closed.
     */
    String databaseName;
    /**
     * Result handed to onComplete; a count of -1 marks a category not backed up, and each finish
     * method replaces it with the real count.
     */
    LocalBackupFile backupFile;
    BackupListener listener;
    /**
     * Passed to every reader except SettingsBackup, whose backupSettings takes no argument.
     */
    boolean fullBackup;
    boolean backupSms;
    /**
     * Checked by the add and finish methods and by most start methods; while true they skip their
     * work.
     */
    private boolean cancelled;
    /**
     * Readers are created lazily inside their background thread and kept in these fields for reuse
     * on later starts.
     */
    SmsBackupReader smsTask;
    CallLogBackup callLogTask;
    boolean backupCallLogs;
    /**
     * One-based: compared with size before being incremented, so with size 3 the third call sees 3
     * == 3 and finishes the step.
     */
    int processedCallLogs = 1;
    /**
     * A computed percent is never negative, so the -1 sentinel makes the first item always send
     * progress.
     */
    int lastCallLogPercent = -1;
    boolean backupCalenders;
    CalendarBackup calenderTask;
    int processedCalenders = 1;
    int lastCalenderPercent = -1;
    boolean backupSettings;
    SettingsBackup settingTask;
    int processedSettings = 1;
    int lastSettingPercent = -1;
    ContactBackup contactTask;
    /**
     * Zero-based, unlike the other counters: addContact increments it before comparing with size.
     */
    int processedContacts = 0;
    int processedSms = 1;
    int lastSmsPercent = -1;
    boolean backupContacts;
    //contact list related vars
    List<Contact> contacts;
    Dao<CallLog, Integer> callLogDao;
    Dao<Setting, Integer> settingDao;
    Dao<Contact, Integer> contactDao;
    Dao<Address, Long> addressDao;
    Dao<Email, Long> emailDao;
    Dao<IM, Long> imDao;
    Dao<Phone, Long> phoneDao;
    Dao<Website, Long> websiteDao;
    /**
     * Starts at 0, so the first contact sends no progress while its percent is 0 (1 of 300 gives
     * 1*100/300 = 0); finishContacts resets it to -1.
     */
    int lastContactPercent;
    Dao<Calender, Integer> calenderDao;
    /**
     * These lists collect every item written in the run; their sizes become the counts stored in
     * backupFile.
     */
    List<Calender> calenders;
    List<CallLog> callLogs;
    //sms list related vars
    List<Sms> smsList;
    Dao<Sms, Integer> smsDao;

    /**
     * The backup is the helper's own database file: its path and title come from the helper's
     * database name, and every category count starts at -1.
     */
    public BackupCreator(Context c, BackupDatabase dbHelper, BackupListener l, boolean fullBack) {
        context = c;
        databaseHelper = dbHelper;
        databaseName = databaseHelper.getDatabaseName();
        backupFile = new LocalBackupFile();
        backupFile.setFilePath(c.getDatabasePath(dbHelper.getDatabaseName()).getPath());
        backupFile.setCallLogCount(-1);
        backupFile.setContactCount(-1);
        backupFile.setSmsCount(-1);
        backupFile.setCalenderCount(-1);
        backupFile.setSettingCount(-1);
        backupFile.setTitle(dbHelper.getDatabaseName());
        listener = l;
        fullBackup = fullBack;
    }

    /**
     * Stores all five flags for the chain but starts only the first selected category, setting its
     * count to 0; the finish methods start the rest. With every flag false nothing starts and the
     * listener hears nothing.
     */
    public void startBackup(boolean contacts, boolean sms, boolean calllogs, boolean calenders, boolean settings) {
        backupSms = sms;
        backupContacts = contacts;
        backupCallLogs = calllogs;
        backupCalenders = calenders;
        backupSettings = settings;

        if (contacts) {
            backupFile.setContactCount(0);

            startContactBackup();
        } else if (sms) {
            backupFile.setSmsCount(0);
            startSmsBackup();
        } else if (calllogs) {
            backupFile.setCallLogCount(0);
            startCallLogBackup();
        } else if (calenders) {
            backupFile.setCalenderCount(0);
            startCalenderBackup();
        } else if (settings) {
            backupFile.setSettingCount(0);
            startSettingBackup();
        }
    }

    private void startContactBackup() {
        if (listener != null) {
            listener.onProgress(context.getString(R.string.contactBackup),
                    0, 0);
        }
        // Reading runs off the caller's thread; ContactBackup gets this creator and calls
        // addContact per contact, so writing and finishing happen on that reader thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (contactTask == null) {
                    contactTask = new ContactBackup(context, BackupCreator.this);
                }
                contactTask.loadContacts(fullBackup);
            }
        }).start();

    }

    /**
     * Runs on the reader thread once the last contact is handled. Resets the percent sentinel,
     * records the count, then starts the next selected category; only when contacts are the sole
     * selection does it hash the database and fill date and size before onComplete.
     */
    private void finishContacts(List<Contact> contacts) {
        lastContactPercent = -1;
        if (!cancelled) {
            backupFile.setContactCount(contacts.size());
            backupFile.setHasContactBackup(true);
            try {
                if (backupSms) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.smsBackup), 0, 0);
                    }
                    startSmsBackup();
                } else if (backupCallLogs) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.calllogBackup), 0, 0);
                    }
                    startCallLogBackup();
                } else if (backupCalenders) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.calenderBackup), 0, 0);
                    }
                    startCalenderBackup();
                } else if (backupSettings) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.settingBackup), 0, 0);
                    }
                    startSettingBackup();
                } else {
                    // The create date is the database name up to its first dot, so a name such as
                    // "abc.db" gives "abc".
                    backupFile.setCreateDate(databaseHelper.getDatabaseName().split("\\.")[0]);
                    backupFile.setHash(FileHasher.computeSha1(context.getDatabasePath(databaseHelper.getDatabaseName())));
                    backupFile.setSize(context.getDatabasePath(databaseHelper.getDatabaseName()).length());

                    if (listener != null) {
                        listener.onComplete(backupFile, buildSummary());
                    }
                }
            } catch (Exception e) {
                // Failures from hashing or from starting the next step go to onError instead of
                // completion.
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    /**
     * Resets the SMS percent sentinel and loads messages on a new thread; SmsBackupReader feeds
     * each one to addSms.
     */
    private void startSmsBackup() {
        lastSmsPercent = -1;
        if (!cancelled) {
            if (listener != null) {
                listener.onProgress(context.getString(R.string.smsBackup),
                        0, 0);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (smsTask == null) {
                        smsTask = new SmsBackupReader(context, BackupCreator.this);
                    }
                    smsTask.loadSms(fullBackup);
                }
            }).start();
        }

    }


    /**
     * Records hash, create date and size on every path, so backupFile matches the database as it
     * stands after SMS even when more steps follow.
     */
    private void finishSms(List<Sms> smsList) {
        if (!cancelled) {
            try {
                backupFile.setSmsCount(smsList.size());
                backupFile.setHasSmsBackup(true);
                backupFile.setHash(FileHasher.computeSha1(context.getDatabasePath(databaseHelper.getDatabaseName())));
                backupFile.setCreateDate(databaseHelper.getDatabaseName().split("\\.")[0]);
                backupFile.setSize(context.getDatabasePath(databaseHelper.getDatabaseName()).length());

                if (backupCallLogs) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.calllogBackup), 0, 0);
                    }
                    startCallLogBackup();
                } else if (backupCalenders) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.calenderBackup), 0, 0);
                    }
                    startCalenderBackup();
                } else if (backupSettings) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.settingBackup), 0, 0);
                    }
                    startSettingBackup();
                } else {
                    if (listener != null) {
                        listener.onComplete(backupFile, buildSummary());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    /**
     * Returns the shared helper while it is open; otherwise constructs a new BackupDatabase with
     * the stored name on each call, so the result is never null.
     */
    BackupDatabase getDatabaseHelper() {
        if (databaseHelper != null && databaseHelper.isOpen()) {
            return databaseHelper;
        } else {
            return new BackupDatabase(context, databaseName);
        }
    }

    /**
     * Joins the labels of the selected categories between a prefix and a success phrase; with
     * contacts and SMS chosen it yields prefix, contact label, "and", SMS label, success phrase,
     * each followed by a space. Users without a gold account get an extra message appended.
     */
    private String buildSummary() {

        List<String> restore = new ArrayList<>();
        StringBuilder message = new StringBuilder();
        if (backupContacts)
            restore.add(context.getString(R.string.contactList) + " ");

        if (backupSms)
            restore.add(context.getString(R.string.sms_list) + " ");

        if (backupCallLogs)
            restore.add(context.getString(R.string.calllog_list) + " ");

        if (backupCalenders)
            restore.add(context.getString(R.string.calender_list) + " ");

        if (backupSettings)
            restore.add(context.getString(R.string.setting_list) + " ");

        message.append(context.getString(R.string.backup_from_for_gold_user) + " ");
        for (int i = 0; i < restore.size(); i++) {
            message.append(restore.get(i));
            if (i < restore.size() - 1)
                message.append(context.getString(R.string.and) + " ");
        }
        message.append(context.getString(R.string.doing_successfully) + " ");
        if (!BackupPreferences.getInstance(context).isUserAccountGold())
            message.append(context.getString(R.string.messageAfterCreateBackupForBasicUser));

        return message.toString();
    }


    //---------------------------------Contact--------------------------------------
    public synchronized void addContact(int size, Contact contact) throws SQLException {
        // Synchronized, like the other add methods. The reader must call this once per contact
        // with the same size, because the step finishes only when processedContacts reaches size.
        // The listener must be non-null here.
        if (contacts == null) {
            // Created even when cancelled, so finishContacts never receives null.
            contacts = new ArrayList<Contact>();
        }
        if (!cancelled) {

            // If any of the six Daos is missing, all six are fetched again through
            // getDatabaseHelper.
            if (contactDao == null || addressDao == null || emailDao == null || imDao == null || phoneDao == null || websiteDao == null) {
                contactDao = getDatabaseHelper().getContactDao();
                addressDao = getDatabaseHelper().getAddressDao();
                emailDao = getDatabaseHelper().getEmailDao();
                imDao = getDatabaseHelper().getImDao();
                phoneDao = getDatabaseHelper().getPhoneDao();
                websiteDao = getDatabaseHelper().getWebsiteDao();
            }
            // With a positive size the contact and each child list are written with
            // createOrUpdate, which inserts a new id and updates an existing one; null child lists
            // are skipped.
            if (size > 0) {
                contactDao.createOrUpdate(contact);
                if (contact.getAddressArrayList() != null) {
                    for (Address a : contact.getAddressArrayList()) {
                        addressDao.createOrUpdate(a);
                    }
                }
                if (contact.getImArrayList() != null) {
                    for (IM i : contact.getImArrayList()) {
                        imDao.createOrUpdate(i);
                    }
                }
                if (contact.getEmailArrayList() != null) {
                    for (Email e : contact.getEmailArrayList()) {
                        emailDao.createOrUpdate(e);
                    }
                }
                if (contact.getPhoneArrayList() != null) {
                    for (Phone p : contact.getPhoneArrayList()) {
                        phoneDao.createOrUpdate(p);
                    }
                }
                if (contact.getWebsiteArrayList() != null) {
                    for (Website w : contact.getWebsiteArrayList()) {
                        websiteDao.createOrUpdate(w);
                    }
                }
                contacts.add(contact);
                // Progress carries processedContacts + 1, so with size 200 the third contact
                // reports 4 of 200 when its percent (3*100/200 = 1) changes.
                processedContacts++;
                if (lastContactPercent != processedContacts * 100 / size) {
                    listener.onProgress("", processedContacts + 1, size);
                    lastContactPercent = processedContacts * 100 / size;
                }
                // The last contact finishes the step inside this synchronized call, which in turn
                // starts the next category's thread.
                if (processedContacts == size) {
                    finishContacts(contacts);
                }
            } else {
                // A size of 0 means no contacts: it reports 1 of 0, writes and deletes a blank
                // Contact so no row remains, then finishes with the empty list.
                listener.onProgress("", processedContacts + 1,
                        size);
                Contact temp = new Contact();
                contactDao.create(temp);
                contactDao.delete(temp);
                finishContacts(contacts);
            }
        }

    }


    /**
     * Receives every outcome: onProgress with a category heading and 0, 0 at each step start and
     * with an empty status for item counts; onError for exceptions from Daos, hashing or
     * reportError; onComplete with backupFile and the summary when the last selected step ends.
     */
    public interface BackupListener {
        void onError(Exception e);

        void onProgress(String status, int progress, int total);

        void onComplete(LocalBackupFile resultFile, String processDoneMessage);
    }

    //---------------------------------Sms--------------------------------------
    public synchronized void addSms(int size, Sms s) {
        // Any Dao or listener exception in this call goes to onError instead of propagating to the
        // reader.
        try {
            if (smsList == null) {
                smsList = new ArrayList<Sms>();
            }
            if (!cancelled) {
                if (smsDao == null) {
                    if (getDatabaseHelper() != null) {
                        smsDao = getDatabaseHelper().getSmsDao();
                    }
                }
                if (size != 0) {
                    // Progress is sent before the write with the one-based count: with size 300,
                    // call 1 gives 0 and reports, call 2 gives 0 and is skipped, call 3 gives 1
                    // and reports.
                    if (lastSmsPercent != processedSms * 100 / size) {
                        listener.onProgress("", processedSms, size);
                        lastSmsPercent = processedSms * 100 / size;
                    }
                    smsDao.createOrUpdate(s);
                    smsList.add(s);
                    // The last item sends progress again and finishes the step before the counter
                    // moves on.
                    if (processedSms == size) {
                        listener.onProgress("", processedSms, size);
                        finishSms(smsList);
                    }
                    processedSms++;
                } else {
                    // No messages: reports the counter against 0, writes and deletes a blank Sms,
                    // and finishes with the empty list.
                    listener.onProgress("", processedSms, size);
                    Sms temp = new Sms();
                    smsDao.create(temp);
                    smsDao.delete(temp);
                    finishSms(smsList);
                }
            }
        } catch (Exception ex) {
            listener.onError(ex);
        }
    }

    /**
     * Lets readers pass their own failures to the listener, which must be non-null here.
     */
    public void reportError(Exception ex) {
        listener.onError(ex);
    }

    //---------------------------------call log--------------------------------------
    public synchronized void addCallLog(int size, CallLog callLog) {
        // Same pattern as addSms: Dao fetched on first use, one-based counter checked before
        // increment, percent-throttled progress, and a blank write-and-delete when size is 0.
        try {
            if (callLogs == null) {
                callLogs = new ArrayList<CallLog>();
            }
            if (!cancelled) {
                if (callLogDao == null) {
                    if (getDatabaseHelper() != null) {
                        callLogDao = getDatabaseHelper().getCallLogDao();
                    }
                }
                if (size != 0) {
                    if (lastCallLogPercent != processedCallLogs * 100 / size) {
                        listener.onProgress("", processedCallLogs, size);
                        lastCallLogPercent = processedCallLogs * 100 / size;
                    }
                    callLogDao.createOrUpdate(callLog);
                    callLogs.add(callLog);
                    // Reaching size finishes call logs and starts any following category from this
                    // thread.
                    if (processedCallLogs == size) {
                        listener.onProgress("", processedCallLogs, size);
                        finishCallLogs(callLogs);
                    }
                    processedCallLogs++;
                } else {
                    listener.onProgress("", processedCallLogs, size);
                    CallLog temp = new CallLog();
                    callLogDao.create(temp);
                    callLogDao.delete(temp);
                    finishCallLogs(callLogs);
                }
            }
        } catch (Exception ex) {
            listener.onError(ex);
        }
    }


    /**
     * Resets the call-log sentinel and reads call logs on a new thread that calls addCallLog per
     * entry.
     */
    private void startCallLogBackup() {
        lastCallLogPercent = -1;
        if (!cancelled) {
            if (listener != null) {
                listener.onProgress(context.getString(R.string.calllogBackup),
                        0, 0);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (callLogTask == null) {
                        callLogTask = new CallLogBackup(context, BackupCreator.this);
                    }
                    callLogTask.readCallLogs(fullBackup);
                }
            }).start();
        }

    }


    /**
     * Records count and file metadata, then starts calendars or settings if selected, else
     * completes.
     */
    private void finishCallLogs(List<CallLog> callLogs) {
        if (!cancelled) {
            try {
                backupFile.setCallLogCount(callLogs.size());
                backupFile.setHasCalllogBackup(true);
                backupFile.setHash(FileHasher.computeSha1(context.getDatabasePath(databaseHelper.getDatabaseName())));
                backupFile.setCreateDate(databaseHelper.getDatabaseName().split("\\.")[0]);
                backupFile.setSize(context.getDatabasePath(databaseHelper.getDatabaseName()).length());

                if (backupCalenders) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.calenderBackup), 0, 0);
                    }
                    startCalenderBackup();
                } else if (backupSettings) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.settingBackup), 0, 0);
                    }
                    startSettingBackup();
                } else {
                    if (listener != null) {
                        listener.onComplete(backupFile, buildSummary());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }


    //---------------------------------Calender--------------------------------------
    public synchronized void addCalender(int size, Calender data) {
        // Mirrors addCallLog for calendar entries, finishing through finishCalenders.
        try {
            if (calenders == null) {
                calenders = new ArrayList<Calender>();
            }
            if (!cancelled) {
                if (calenderDao == null) {
                    if (getDatabaseHelper() != null) {
                        calenderDao = getDatabaseHelper().getCalenderDao();
                    }
                }
                if (size != 0) {
                    if (lastCalenderPercent != processedCalenders * 100 / size) {
                        listener.onProgress("", processedCalenders, size);
                        lastCalenderPercent = processedCalenders * 100 / size;
                    }
                    calenderDao.createOrUpdate(data);
                    calenders.add(data);
                    if (processedCalenders == size) {
                        listener.onProgress("", processedCalenders, size);
                        finishCalenders(calenders);
                    }
                    processedCalenders++;
                } else {
                    listener.onProgress("", processedCalenders, size);
                    Calender temp = new Calender();
                    calenderDao.create(temp);
                    calenderDao.delete(temp);
                    finishCalenders(calenders);
                }
            }
        } catch (Exception ex) {
            listener.onError(ex);
        }
    }

    /**
     * Calendar entries are read on a new thread; CalendarBackup calls addCalender for each.
     */
    private void startCalenderBackup() {
        lastCalenderPercent = -1;
        if (!cancelled) {
            if (listener != null) {
                listener.onProgress(context.getString(R.string.calenderBackup),
                        0, 0);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (calenderTask == null) {
                        calenderTask = new CalendarBackup(context, BackupCreator.this);
                    }
                    calenderTask.readCalendars(fullBackup);
                }
            }).start();
        }
    }

    /**
     * Settings is the only category after calendars, so this either starts it or completes.
     */
    private void finishCalenders(List<Calender> calenders) {
        if (!cancelled) {
            try {
                backupFile.setCalenderCount(calenders.size());
                backupFile.setHasCalenderBackup(true);
                backupFile.setHash(FileHasher.computeSha1(context.getDatabasePath(databaseHelper.getDatabaseName())));
                backupFile.setCreateDate(databaseHelper.getDatabaseName().split("\\.")[0]);
                backupFile.setSize(context.getDatabasePath(databaseHelper.getDatabaseName()).length());

                if (backupSettings) {
                    if (listener != null) {
                        listener.onProgress(context.getString(R.string.settingBackup), 0, 0);
                    }
                    startSettingBackup();
                } else {
                    if (listener != null) {
                        listener.onComplete(backupFile, buildSummary());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }


    //---------------------------------Setting--------------------------------------
    public void addSetting(int size, Setting data) {
        // Keeps no list and never increments its counter: one call with a positive size writes the
        // record and finishes settings.
        try {
            if (!cancelled) {
                if (settingDao == null) {
                    if (getDatabaseHelper() != null) {
                        settingDao = getDatabaseHelper().getSettingDao();
                    }
                }
                if (size != 0) {
                    if (lastSettingPercent != processedSettings * 100 / size) {
                        listener.onProgress("", processedSettings, size);
                        lastSettingPercent = processedSettings * 100 / size;
                    }
                    settingDao.createOrUpdate(data);
                    // Reports 100 as the progress value against size before finishing.
                    listener.onProgress("", 100, size);
                    finishSettings();
                } else {
                    listener.onProgress("", processedSettings, size);
                    Setting temp = new Setting();
                    settingDao.create(temp);
                    settingDao.delete(temp);
                    finishSettings();
                }
                // Closes the shared helper after the last possible step; finishSettings has
                // already hashed and sized the file by then.
                databaseHelper.close();
            }
        } catch (Exception ex) {
            listener.onError(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Resets the settings sentinel and runs the settings reader on a new thread, which calls
     * addSetting.
     */
    private void startSettingBackup() {
        lastSettingPercent = -1;
        if (!cancelled) {
            if (listener != null) {
                listener.onProgress(context.getString(R.string.settingBackup),
                        0, 0);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (settingTask == null) {
                        settingTask = new SettingsBackup(context, BackupCreator.this);
                    }
                    settingTask.backupSettings();
                }
            }).start();
        }
    }

    /**
     * Settings always end the chain, so this records a count of 1 and reports completion.
     */
    private void finishSettings() {
        if (!cancelled) {
            try {
                backupFile.setSettingCount(1);
                backupFile.setHasSettingBackup(true);
                backupFile.setHash(FileHasher.computeSha1(context.getDatabasePath(databaseHelper.getDatabaseName())));
                backupFile.setCreateDate(databaseHelper.getDatabaseName().split("\\.")[0]);
                backupFile.setSize(context.getDatabasePath(databaseHelper.getDatabaseName()).length());

                if (listener != null) {
                    listener.onComplete(backupFile, buildSummary());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }
}
