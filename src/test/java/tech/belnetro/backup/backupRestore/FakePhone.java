/*
 * Serves canned rows to the code that reads the phone, from one static table map shared by the
 * four provider instances that install registers, so rows added with row are seen through every
 * authority. A test calls install first, which clears earlier rows and the query log, then row
 * once per record. The code under test reaches query and insert through the content resolver, and
 * afterwards tests read queried to see which tables were read.
 */
package tech.belnetro.backup.backupRestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * Plays the phone's providers (contacts, SMS, call log, calendar) for tests: rows are kept per
 * table, keyed by the Uri's path, and queries filter them on the "column = ?" parts of their
 * selection. It records which tables were queried. Inserts add a row to the table at their path,
 * unless its _id is taken there: then, as in the phone's databases, nothing is added.
 */
public class FakePhone extends ContentProvider {

    public static final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
    /**
     * A synchronized set, so adds from query and the test's reads don't race.
     */
    static final Set<String> queried = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void install() {
        tables.clear();
        queried.clear();
        for (String authority : new String[]{"com.android.contacts", "sms", "call_log", "com.android.calendar"}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(FakePhone.class).create(info);
        }
    }

    /** Adds a row to the table at path (for example "contacts", "data/phones", "sms"), as key, value pairs. */
    public static void row(String path, Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        // keyValues must alternate key and value; an odd length throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            row.put((String) keyValues[i], keyValues[i + 1]);
        if (!tables.containsKey(path))
            tables.put(path, new ArrayList<Map<String, Object>>());
        tables.get(path).add(row);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getAuthority().equals("sms") ? "sms" : uri.getPath().substring(1);
        String filter = null;
        // A lookup Uri ends in the number itself, which becomes a filter on each row's number
        // column.
        if (path.startsWith("phone_lookup/")) {
            filter = uri.getLastPathSegment();
            path = "phone_lookup";
        }
        queried.add(path);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> table = tables.containsKey(path) ? tables.get(path) : new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table) {
            boolean match = filter == null || filter.equals(row.get("number"));
            if (selection != null) {
                // Each column = ? in the selection takes the next arg in order and is compared as
                // a string, so an Integer 1 matches "1" and a missing column matches only "null";
                // other clauses and sortOrder are ignored.
                Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\\?").matcher(selection);
                for (int i = 0; m.find(); i++)
                    match &= args[i].equals(String.valueOf(row.get(m.group(1))));
            }
            if (match)
                rows.add(row);
        }
        if (projection == null) {
            // As the contacts provider does, every generic data column is there.
            Set<String> columns = new LinkedHashSet<String>();
            for (int i = 1; i <= 15; i++)
                columns.add("data" + i);
            // Column names come from every row in the table, not only the matched ones, so an
            // empty result still has them; a row lacking a column gives null there.
            for (Map<String, Object> row : table)
                columns.addAll(row.keySet());
            projection = columns.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = uri.getAuthority().equals("sms") ? "sms" : uri.getPath().substring(1);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String key : values.keySet())
            row.put(key, values.get(key));
        if (!tables.containsKey(path))
            tables.put(path, new ArrayList<Map<String, Object>>());
        // A row without _id is always added; one whose _id matches an existing row's, compared as
        // strings, returns null instead.
        for (Map<String, Object> other : tables.get(path))
            if (row.get("_id") != null && String.valueOf(row.get("_id")).equals(String.valueOf(other.get("_id"))))
                return null;
        tables.get(path).add(row);
        // The returned id is the table's new size, not the row's _id: the third row added to calls
        // gives a Uri ending in /3.
        return ContentUris.withAppendedId(uri, tables.get(path).size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes and updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
