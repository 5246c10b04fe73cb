/*
 * Restores one backed-up Contact into the device address book. insertContact checks the contact
 * and the write permission, then hands a batch from buildOperations to the Contacts provider.
 * buildOperations starts with one RawContacts insert and adds a Data row for each non-empty field.
 * Each Data row comes from newDataRow, so it points at that first insert. The listener is called
 * once per insertContact, on the calling thread, after the batch returns.
 */
package tech.belnetro.backup.backupRestore.writers;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;

import java.util.ArrayList;

import tech.belnetro.backup.backupRestore.models.Address;
import tech.belnetro.backup.backupRestore.models.Contact;
import tech.belnetro.backup.backupRestore.models.Email;
import tech.belnetro.backup.backupRestore.models.IM;
import tech.belnetro.backup.backupRestore.models.Phone;
import tech.belnetro.backup.backupRestore.models.Website;

/**
 * Restores one backed-up contact through the Contacts provider, as a new raw contact with all its
 * data rows, and reports through ResultCallback.
 */
public class ContactWriter {
    /**
     * Gives the content resolver and the permission check.
     */
    Context context;
    /**
     * Receives exactly one onComplete per insertContact.
     */
    ResultCallback listener;
    public ContactWriter(Context context,ResultCallback listener){
        this.context = context;
        this.listener = listener;
    }
    /**
     * Always reports RESULT_OK with the given requestCode, whether the contact was inserted,
     * skipped (null contact or no permission), or failed.
     */
    public void insertContact(int requestCode,Contact contact){

        // Any exception from the batch, such as RemoteException, OperationApplicationException or
        // SecurityException, is caught and only printed, so a failing contact never stops the
        // caller.
        try {

            // From API 23 WRITE_CONTACTS must be granted at runtime. Without it the contact is
            // silently skipped. Below API 23 the install-time grant applies.
            if(contact != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)){
                // The raw contact and all its data rows go in one batch, so the contact is
                // written whole or not at all.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, buildOperations(contact));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // applyBatch blocks until the provider is done, so this callback always follows the write
        // attempt.
        listener.onComplete(requestCode, Activity.RESULT_OK);
    }

    /**
     * The raw contact insert must stay at index 0, because every data row takes its RAW_CONTACT_ID
     * from that index. Putting any operation before it would attach all data rows to the wrong
     * insert.
     */
    private ArrayList<ContentProviderOperation> buildOperations(Contact contact){
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // The provider needs both account columns or neither; a contact with only one of them is
        // restored to the device's local account.
        String accountType = contact.getAccountType();
        String accountName = contact.getAccountName();
        if(accountType == null || accountName == null){
            accountType = null;
            accountName = null;
        }
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());

        // A name row is written when any one of the seven name parts is non-blank; the other parts
        // go in as they are, null or blank included.
        if(hasValue(contact.getName()) || hasValue(contact.getGivenName()) || hasValue(contact.getMiddleName())
                || hasValue(contact.getFamilyName()) || hasValue(contact.getPhoneticGivenName())
                || hasValue(contact.getPhoneticMiddleName()) || hasValue(contact.getSuffixName())){
            ops.add(newDataRow(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getGivenName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contact.getMiddleName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contact.getFamilyName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, contact.getPhoneticGivenName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME, contact.getPhoneticMiddleName())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, contact.getSuffixName())
                    .build());
        }

        // The first call may fill the contact's cached list from the ORM collection; a null list
        // means no phones and adds nothing.
        if(contact.getPhoneArrayList() != null){
            for(Phone phone : contact.getPhoneArrayList()){
                // Blank numbers are dropped so no empty phone row is created; the stored type is
                // passed through unchanged.
                if(hasValue(phone.getValue())){
                    ops.add(newDataRow(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getValue())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getType())
                            .build());
                }
            }
        }

        if(contact.getEmailArrayList() != null){
            for(Email email : contact.getEmailArrayList()){
                if(hasValue(email.getValue())){
                    ops.add(newDataRow(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue())
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getType())
                            .build());
                }
            }
        }

        // Unlike the other lists, addresses have no blank check: every address yields a row, even
        // one whose fields are all null.
        if(contact.getAddressArrayList() != null){
            for(Address address : contact.getAddressArrayList()){
                // The postal type was backed up as a string; a missing or non-numeric one becomes
                // TYPE_OTHER.
                int type = ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
                // Example: " 2 " trims to "2" and is used as the type; "home" throws
                // NumberFormatException, is printed, and the type stays TYPE_OTHER.
                try {
                    if(address.getType() != null)
                        type = Integer.parseInt(address.getType().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ops.add(newDataRow(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.getStreet())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.getCity())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, address.getRegion())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.getPostcode())
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry())
                        .build());
            }
        }

        if(contact.getImArrayList() != null){
            for(IM im : contact.getImArrayList()){
                // The handle goes into Im.DATA; no protocol column is set.
                if(hasValue(im.getValue())){
                    ops.add(newDataRow(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getValue())
                            .withValue(ContactsContract.CommonDataKinds.Im.TYPE, im.getType())
                            .build());
                }
            }
        }

        if(contact.getWebsiteArrayList() != null){
            for(Website website : contact.getWebsiteArrayList()){
                // Only the URL is written; no website type is set.
                if(hasValue(website.getUrl())){
                    ops.add(newDataRow(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.URL, website.getUrl())
                            .build());
                }
            }
        }

        if(hasValue(contact.getNote())){
            ops.add(newDataRow(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, contact.getNote())
                    .build());
        }

        // One organization row holds both company and title, and it is written when either of them
        // is non-blank.
        if(hasValue(contact.getCompanyName()) || hasValue(contact.getJobTitle())){
            ops.add(newDataRow(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompanyName())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getJobTitle())
                    .build());
        }

        if(hasValue(contact.getNickeName())){
            ops.add(newDataRow(ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, contact.getNickeName())
                    .build());
        }

        return ops;
    }

    /**
     * A Data insert of the given mimetype that points at the raw contact inserted first in the
     * batch (back reference 0).
     */
    private ContentProviderOperation.Builder newDataRow(String mimeType){
        // applyBatch resolves the back reference to the id returned by operation 0, so this
        // builder is only valid inside a batch whose first operation is the raw contact insert.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * Null, empty or whitespace-only counts as no value: "  " gives false and " a" gives true.
     * Only the check trims; the written value keeps its spaces.
     */
    private boolean hasValue(String value){
        return value != null && value.trim().length() > 0;
    }
}
