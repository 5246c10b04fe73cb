/*
 * Tests ApiClient's uploads, downloads, listing, profile calls and error codes against the local
 * server's storage. Each test gives a fresh phone a token through the static SessionStore, and
 * each call reports to a Result that waits on the main looper. Uploads are checked byte for byte
 * in the server's folder for the user, and zipped uploads must come back unzipped. Tests also
 * cover the error codes: 401 for a missing or revoked token, 131 for a checksum failure, 413 for
 * an oversize file, 123 for a download with nowhere to go, and 400 for a cancel.
 */
package tech.belnetro.scs_sdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.scs_sdk.account.SignIn;
import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.archive.ZipUtil;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;
import tech.belnetro.scs_sdk.network.model.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** Records what a call reports; done once onSuccess or onError has come. */
    static class Result implements ProgressCallback {
        /**
         * data holds whatever the success result carries: an HTTP status such as 201 or 207, or a
         * UserProfile.
         */
        Object data;
        final List<Integer> errors = new ArrayList<Integer>();
        /**
         * volatile makes a write to done on another thread visible to the loop polling it in
         * await.
         */
        volatile boolean done;

        public void onProgress(long progress) {
        }

        public void onSuccess(RequestResult<?> result) {
            data = result.getResult();
            done = true;
        }

        public void onError(int code) {
            errors.add(code);
            done = true;
        }

        Result await() throws Exception {
            SignIn.idleUntil(new SignIn.Done() {
                public boolean done() {
                    return done;
                }
            });
            // If neither callback came within 20 seconds, the test fails here with "no answer"
            // instead of on a null.
            assertTrue("no answer", done);
            return this;
        }
    }

    LocalServer server;
    ApiClient client;
    String phone;
    File work;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // "09" plus nanoTime mod 100000000 gives up to eight more digits, a new user for each
        // test.
        phone = "09" + (System.nanoTime() % 100000000L);
        // The client reads the session from the static SessionStore, so it must be filled before
        // any request.
        SessionStore.setPhone(phone);
        SessionStore.setToken(server.addUser(phone));
        SessionStore.setDeviceId("device-1");
        ApiConfig config = new ApiConfig("YOUR_API_KEY");
        config.setHost("scs.service.example");
        client = ApiClient.getInstance(config);
        // A new temp folder per test keeps local files from one test out of the next.
        work = Files.createTempDirectory("scs").toFile();
    }

    private File file(String name, String text) throws Exception {
        File f = new File(work, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private File stored(String path) {
        // Uploaded files end up under the server's folder for this phone, at the same path as the
        // WebDAV one without its leading slash.
        return new File(server.userDir(phone), path);
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytes() throws Exception {
        File local = file("notes.txt", "hello storage");
        Result up = new Result();
        // The target folder has a trailing slash, and the file still lands at
        // webdav/mobile/notes.txt.
        client.uploadFile("/webdav/mobile/", "notes.txt", local.getPath(), false, up);
        // A successful PUT reports 201 as its data.
        assertEquals(201, up.await().data);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(stored("webdav/mobile/notes.txt").toPath()));

        File out = new File(work, "out");
        Result down = new Result();
        // The download target is a folder, and the file is written inside it under its own name.
        client.download("/webdav/mobile/notes.txt", out.getPath(), false, down);
        down.await();
        assertTrue(down.errors.isEmpty());
        assertEquals("hello storage", new String(Files.readAllBytes(new File(out, "notes.txt").toPath()), "UTF-8"));

        // A folder already has the file's name, so the download cannot be put in place.
        File taken = new File(work, "taken");
        new File(taken, "notes.txt").mkdirs();
        Result blocked = new Result();
        client.download("/webdav/mobile/notes.txt", taken.getPath(), false, blocked);
        // Failing to put the downloaded file in place gives 123.
        assertEquals(123, (int) blocked.await().errors.get(0));
    }

    @Test
    public void zippedUploadIsUnzippedOnDownload() throws Exception {
        File local = file("contacts.db", "rows");
        Result up = new Result();
        // With zip set, the upload is stored as "backup1.zip", taking the name passed in plus
        // ".zip", not the local file's name.
        client.uploadFile("/webdav/mobile", "backup1", local.getPath(), true, up);
        up.await();
        assertTrue(up.errors.isEmpty());
        assertTrue(stored("webdav/mobile/backup1.zip").isFile());

        File out = new File(work, "restore");
        Result down = new Result();
        // With unzip set, the archive is unpacked into out. The entry inside keeps the original
        // local name, contacts.db.
        client.download("/webdav/mobile/backup1.zip", out.getPath(), true, down);
        down.await();
        assertTrue(down.errors.isEmpty());
        assertEquals("rows", new String(Files.readAllBytes(new File(out, "contacts.db").toPath()), "UTF-8"));
        // The downloaded archive is deleted after unpacking.
        assertTrue(!new File(out, "backup1.zip").exists());
    }

    @Test
    public void listFilesAnswersMultiStatus() throws Exception {
        Result up = new Result();
        client.uploadFile("/webdav/mobile", "a.txt", file("a.txt", "a").getPath(), false, up);
        up.await();
        Result list = new Result();
        client.listFiles("/webdav/mobile", list);
        // Listing a folder gives the WebDAV multi-status code 207.
        assertEquals(207, list.await().data);
    }

    @Test
    public void profileIsReadAndUpdated() throws Exception {
        // The account level is set on the server side only. A profile update cannot change it, and
        // it shows up on read.
        server.setAccountLevel(phone, "GOLD");
        Result update = new Result();
        // Gender and phone differ from a new user's, so a dropped field shows.
        UserProfile edit = new UserProfile(0, 0, 0, 0, 0, "Sara", "Ahmadi", null, "0212345678",
                UserProfile.Gender.MALE, 0, "sara@example.com", null);
        client.updateProfile(edit, update);
        // The update reports 200.
        assertEquals(200, update.await().data);

        Result info = new Result();
        client.getAccountInfo(info);
        UserProfile profile = (UserProfile) info.await().data;
        assertEquals("Sara", profile.getFirstName());
        assertEquals("Ahmadi", profile.getLastName());
        assertEquals("sara@example.com", profile.getEmail());
        assertEquals(UserProfile.Gender.MALE, profile.getGender());
        assertEquals("0212345678", profile.getPhone());
        assertEquals("GOLD", profile.getAccountLevel());
        // The total space comes from the server's fixed constant, not from the edit.
        assertEquals(LocalServer.TOTAL_SPACE, profile.getTotalSpace());
    }

    @Test
    public void notLoggedInGives401() throws Exception {
        // Without a token, the error arrives before any request is sent, so the check needs no
        // await.
        SessionStore.setToken(null);
        Result list = new Result();
        client.listFiles("/webdav/mobile", list);
        assertEquals(401, (int) list.errors.get(0));
    }

    @Test
    public void revokedTokenInTheBodyGives401() throws Exception {
        // The token is still set locally, but the server now rejects it in the response body, and
        // that is also reported as 401.
        server.invalidateToken(SessionStore.getToken());
        Result info = new Result();
        client.getAccountInfo(info);
        assertEquals(401, (int) info.await().errors.get(0));
    }

    @Test
    public void checksumMismatchGives131() throws Exception {
        File local = file("changing.txt", "first");
        Result up = new Result();
        client.uploadFile("/webdav/mobile", "changing.txt", local.getPath(), false, up);
        // The PUT finishes on its own thread; the checksum waits for the main looper, so the
        // local file changes in between.
        long end = System.currentTimeMillis() + 20000;
        while (!stored("webdav/mobile/changing.txt").isFile() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // The pause gives the PUT time to finish before the local file changes.
        Thread.sleep(200);
        // Rewriting the file after the PUT makes the local checksum differ from the server's,
        // which gives 131.
        Files.write(local.toPath(), "second".getBytes("UTF-8"));
        assertEquals(131, (int) up.await().errors.get(0));
    }

    @Test
    public void checksumServerErrorGives131() throws Exception {
        // The checksum request gets a single 503, and that too is reported as 131.
        server.answerOnce("POST", "/rest2/common/filechecksum", 503, "busy");
        Result up = new Result();
        client.uploadFile("/webdav/mobile", "a.txt", file("a.txt", "a").getPath(), false, up);
        assertEquals(131, (int) up.await().errors.get(0));
    }

    @Test
    public void fileOver100MbGives413() throws Exception {
        File big = new File(work, "big.bin");
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        // setLength makes a file one byte over ApiConfig.MAX_FILE_SIZE without writing its
        // contents.
        raf.setLength(ApiConfig.MAX_FILE_SIZE + 1);
        raf.close();
        Result up = new Result();
        client.uploadFile("/webdav/mobile", "big.bin", big.getPath(), false, up);
        // The size is checked before any request is sent, so 413 is there with no waiting.
        assertEquals(413, (int) up.errors.get(0));
    }

    @Test
    public void cancelGives400() throws Exception {
        Result down = new Result();
        // Cancelling right after the call reports 400 at once, before the missing file's download
        // could answer.
        client.download("/webdav/mobile/none.zip", work.getPath(), false, down).cancel();
        assertEquals(400, (int) down.errors.get(0));
    }
}
