/*
 * Backs up the device's contacts by reading the Contacts provider and handing each fully loaded
 * Contact to a BackupCreator callback. loadContacts walks the top-level contacts cursor on the
 * caller's thread and reads only the id and display name of each contact. It passes groups of up
 * to 100 contacts to a ContactBatchTask, each on a new thread. Each task fills in name parts,
 * account, phones, addresses, emails, note, IMs and websites with one provider query per kind,
 * then calls addContact with the shared total count. The static stopped flag is checked before and
 * during each stage, so setting it ends the work at the next check.
 */
package tech.belnetro.backup.backupRestore.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tech.belnetro.backup.backupRestore.BackupCreator;
import tech.belnetro.backup.backupRestore.models.Address;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.Email;
import tech.belnetro.backup.backupRestore.models.IM;
import tech.belnetro.backup.backupRestore.models.Phone;
import tech.belnetro.backup.backupRestore.models.Website;

public class ContactBackup {
    /**
     * Static, so every ContactBackup instance shares it; loadContacts replaces it with a new empty
     * list on each call.
     */
    private static List<Contact> contacts;
    /**
     * The total passed with each addContact call. It is static so the batch threads read the value
     * loadContacts set, which is capped at 100 for a partial backup.
     */
    private static int contactCount;
    ContentResolver resolver;
    Context context;
    BackupCreator callback;
    /**
     * The top-level contacts cursor, kept on the instance. It is created only when it or the
     * resolver is null, so a later call on the same instance starts from wherever the cursor was
     * left.
     */
    Cursor cursor;
    /**
     * Stop flag shared by all instances and all batch threads. When it is true, each loader
     * returns and each loop breaks at its next check.
     */
    static boolean stopped = false;

    public ContactBackup(Context context, BackupCreator callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Starts loading and returns without waiting: details are filled in on background threads,
     * which pass each contact to callback.addContact, not through the returned list created below.
     * Returns null and does nothing when stopped is already set.
     */
    public List<Contact> loadContacts(boolean partial) {
        Log.i("PHONEPHONNE", "Backup contact****************************");
        if (!stopped) {
            if (resolver == null || cursor == null) {
                this.resolver = context.getContentResolver();
                this.cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            }

            this.contacts = new ArrayList<Contact>();
            List<Contact> batchContacts = new ArrayList<Contact>();
            contactCount = cursor.getCount();
            // With 250 contacts and partial true, contactCount and maxContacts both become 100, so
            // only cursor positions 0 to 99 are used; with partial false both stay 250.
            int maxContacts = contactCount;
            // A partial backup takes at most the first 100 contacts
            if (partial && contactCount > 100) {
                contactCount = 100;
                maxContacts = contactCount;
            }
            if (cursor.getCount() > 0) {
                // stopped is tested first, so a stop skips the move. The position test runs after
                // moveToNext succeeds, so the row at position maxContacts is fetched but ends the
                // loop before it is used.
                while (!stopped && cursor.moveToNext() && cursor.getPosition() <= maxContacts - 1) {
                    Contact contact = new Contact();
                    // Only the id and display name come from this cursor; every other field is
                    // looked up by contact id in the batch task.
                    contact.setId(cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    contact.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                    // Details are loaded on a separate thread per batch of 100 contacts
                    batchContacts.add(contact);
                    // With 250 contacts, threads start at the 100th and 200th contact, and the
                    // remaining 50 are started after the loop.
                    if (batchContacts.size() >= 100) {
                        new Thread(new ContactBatchTask(resolver, batchContacts)).start();
                        // The list can be cleared here because ContactBatchTask copies it in its
                        // constructor, before its thread starts.
                        batchContacts.clear();
                    }


                }
                // Starts the remainder that did not fill a batch; a count that is an exact
                // multiple of 100 leaves nothing here.
                if (batchContacts.size() > 0)
                    new Thread(new ContactBatchTask(resolver, batchContacts)).start();
            } else {
                if (callback != null)
                    try {
                        // With no contacts, the callback still gets one call, with count 0 and a
                        // null contact. A SQLException from that call is printed and passed to
                        // reportError.
                        callback.addContact(0, null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        callback.reportError(e);
                    }
            }


            return contacts;
        }
        return null;
    }

    /**
     * Reads the name parts from the first StructuredName data row of the contact. Nickname,
     * company and job title are looked up only when such a row exists, so a contact without one
     * keeps those fields unset. The name cursor is closed before the three extra queries run, each
     * on its own cursor.
     */
    private void loadName(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
            String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "" + contact.getId()};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                contact.setGivenName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                contact.setMiddleName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                contact.setFamilyName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
                contact.setPhoneticGivenName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
                contact.setPhoneticMiddleName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
                contact.setSuffixName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
                cursor.close();
                contact.setNickeName(loadData(resolver, contact, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Nickname.NAME));
                contact.setCompanyName(loadData(resolver, contact, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Organization.COMPANY));
                contact.setJobTitle(loadData(resolver, contact, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Organization.TITLE));
            }
        }
    }

    /**
     * The column of the contact's first data row of the given mimetype, or null.
     */
    private String loadData(ContentResolver resolver, Contact contact, String mimeType, String column) {
        String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{column}, where, new String[]{mimeType, "" + contact.getId()}, null);
        String value = null;
        if (cursor != null) {
            // moveToFirst is false when no row matches, which leaves value null. Only the
            // requested column is projected, hence index 0.
            if (cursor.moveToFirst())
                value = cursor.getString(0);
            cursor.close();
        }
        return value;
    }

    /**
     * Copies the account name and type from the first raw contact linked to this contact id. When
     * several raw contacts are joined into one contact, only the first one returned is used. Any
     * exception is logged and the contact keeps its earlier account values.
     */
    private void loadAccount(ContentResolver resolver, Contact contact) {

        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.ACCOUNT_NAME,
                            ContactsContract.RawContacts.ACCOUNT_TYPE},
                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contact.getId())}, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    contact.setAccountName(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));

                    contact.setAccountType(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));

                    cursor.close();

                }
            }
        } catch (Exception e) {
            Log.i("TAGTAG", e.getMessage());
        } finally {

            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Collects the contact's phone numbers, dropping a row whose type and trimmed number equal
     * those of the row just before it. For rows (mobile "555 0100"), (mobile "555 0100 "), (work
     * "555 0100"), the second is skipped and the third kept.
     */
    private void loadPhones(ContentResolver resolver, Contact contact) {

        if (!stopped) {
            List<Phone> phones = new ArrayList<>();
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{"" + contact.getId()}, null);
            Phone prev = null;
            if (cursor != null)
                while (!stopped && cursor.moveToNext()) {
                    Phone phone = new Phone(contact, cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    // Skip a number that repeats the previous row
                    if (prev != null) {
                        if (prev.getType() != phone.getType() || !prev.getValue().trim().equals(phone.getValue().trim())) {
                            phones.add(phone);
                        }
                    } else phones.add(phone);
                    // prev is the last row read, not the last one added, so in a run of three
                    // equal rows only the first is kept. Equal numbers that are not adjacent are
                    // all kept.
                    prev = phone;
                }
            if (cursor != null) {
                cursor.close();
            }
            contact.setPhoneArrayList(phones);
        }

    }

    /**
     * Keeps every email row for the contact, repeats included, each with its type and address.
     */
    private void loadEmails(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{"" + contact.getId()}, null);
            List<Email> emails = new ArrayList<>();
            while (!stopped && cursor != null && cursor.moveToNext()) {
                Email email = new Email(contact, cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                emails.add(email);
            }
            if (cursor != null)
                cursor.close();
            contact.setEmailArrayList(emails);
        }
    }

    /**
     * Each matching note row overwrites the one before, so the contact ends with the note from the
     * last row.
     */
    private void loadNote(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{"" + contact.getId(), ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            while (!stopped && cursor != null && cursor.moveToNext()) {
                contact.setNote(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds one Address per postal row. TYPE is read as a string here, while phones, emails and
     * IMs read their type as a long.
     */
    private void loadAddresses(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{"" + contact.getId(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            List<Address> addresses = new ArrayList<>();
            if (cursor != null)
                while (!stopped && cursor.moveToNext()) {
                    Address address = new Address(contact, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
                    addresses.add(address);
                }
            if (cursor != null)
                cursor.close();
            contact.setAddressArrayList(addresses);
        }
    }

    /**
     * Only the first IM row is read, so a contact with several IM entries keeps just one.
     */
    private void loadIms(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{"" + contact.getId(), ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            List<IM> ims = new ArrayList<>();
            if (cursor != null) {
                if (!stopped && cursor.moveToFirst()) {
                    IM im = new IM(contact, cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)));
                    ims.add(im);
                }
                cursor.close();
            }
            contact.setImArrayList(ims);
        }
    }

    /**
     * Keeps every website row, each holding only the value of its DATA column.
     */
    private void loadWebsites(ContentResolver resolver, Contact contact) {
        if (!stopped) {
            String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{"" + contact.getId(), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
            Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
            List<Website> websites = new ArrayList<>();
            if (cursor != null) {
                while (!stopped && cursor.moveToNext()) {
                    Website website = new Website(contact, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA)));
                    websites.add(website);
                }
                cursor.close();
            }
            contact.setWebsiteArrayList(websites);
        }
    }


    /**
     * Loads the details for one batch on its own thread and reports each finished contact to the
     * callback.
     */
    private class ContactBatchTask implements Runnable {
        List<Contact> contacts;
        ContentResolver resolver;

        public ContactBatchTask(ContentResolver resolver, List<Contact> batchContact) {
            Log.i(ContactBackup.class.getName(), batchContact.size() + "");
            // Copy of the caller's list, so loadContacts can clear and refill its batch while this
            // task runs.
            this.contacts = new ArrayList<Contact>();
            this.contacts.addAll(batchContact);
            this.resolver = resolver;
        }

        /**
         * Runs the eight loaders in order for each contact, then passes the contact to addContact
         * with the shared contactCount. A stop ends the batch before the next contact. An
         * exception from addContact is reported and also ends the batch, so the later contacts in
         * this batch are not sent. Any other exception ends the batch without a report.
         */
        @Override
        public void run() {
            try {
                int i = 0;
                for (Contact contact : contacts) {
                    if (stopped) {
                        break;
                    }
                    loadName(resolver, contact);
                    loadAccount(resolver, contact);
                    loadPhones(resolver, contact);
                    loadAddresses(resolver, contact);
                    loadEmails(resolver, contact);
                    loadNote(resolver, contact);
                    loadIms(resolver, contact);
                    loadWebsites(resolver, contact);
                    try {
                        callback.addContact(contactCount, contact);
                    } catch (Exception e) {
                        callback.reportError(e);
                        break;
                    }
                    // Counts the contacts this batch has sent; the count is only logged.
                    i++;
                    Log.i(ContactBackup.class.getName(), i + "");
                }
            } catch (Exception e) {
            }
        }

    }
}
