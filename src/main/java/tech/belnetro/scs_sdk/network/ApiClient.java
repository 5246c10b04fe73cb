/*
 * Entry point for remote file and profile operations. Each public method checks that a session
 * exists and the config is enabled, then starts one ApiTask and returns a RequestHandle wrapping
 * it so the caller can cancel. Clients are cached per API key and host in a static map. Failures
 * before a task starts are reported straight to the callback as numeric codes, and the handle then
 * holds no task. Uploads with zip set go through ZipUtil first and then re-enter uploadFile with
 * zip false.
 */
package tech.belnetro.scs_sdk.network;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.archive.ZipUtil;
import tech.belnetro.scs_sdk.network.callback.RequestCallback;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.model.UserProfile;
import tech.belnetro.scs_sdk.network.task.ApiTask;
import tech.belnetro.scs_sdk.network.task.DeleteFileTask;
import tech.belnetro.scs_sdk.network.task.DownloadTask;
import tech.belnetro.scs_sdk.network.task.FileUploadTask;
import tech.belnetro.scs_sdk.network.task.ListFilesTask;
import tech.belnetro.scs_sdk.network.task.ProfileStatsTask;
import tech.belnetro.scs_sdk.network.task.ProfileUpdateTask;

public class ApiClient {
    /**
     * Keyed by the first ApiConfig registered for each key and host pair; getInstance scans the
     * entries comparing key and host strings instead of looking configs up directly.
     */
    private static final Map<ApiConfig, ApiClient> instances = new HashMap<ApiConfig, ApiClient>();

    private ApiConfig config;

    // Reuses the client already created for the same API key and host.
    public static ApiClient getInstance(ApiConfig config) {

        // Returns null instead of a client when the config, its key or its host is missing, so
        // callers must check the result.
        if (config == null ||
                config.getApiKey() == null ||
                config.getHost() == null)
            return null;

        // Linear scan: a second config with the same key and host gets the client built on the
        // first one, so the first config's enabled flag and other settings are the ones used.
        for (Map.Entry<ApiConfig, ApiClient> entry : instances.entrySet()) {
            if (entry.getKey().getApiKey().equals(config.getApiKey())
                    && entry.getKey().getHost().equals(config.getHost())) {
                return instances.get(entry.getKey());
            }
        }
        ApiClient instance = new ApiClient(config);
        instances.put(config, instance);
        return instance;
    }


    private ApiClient(ApiConfig config) {
        this.config = config;
    }

    private ApiClient() {

    }

    public RequestHandle download(String filePath, String saveTo, boolean zip, ProgressCallback callback) {

        // Passes a null filename, so DownloadTask names the local file after the last segment of
        // the remote path.
        return downloadTo(filePath, saveTo, null, zip, callback);
    }

    public RequestHandle downloadTo(String filePath, String saveTo, String filename, boolean zip, ProgressCallback callback) {
        RequestHandle handle = new RequestHandle(callback);

        if (isLoggedIn() && isEnabled()) {
            try {

                // execute() runs onPreExecute on the calling thread, so it must be called from the
                // UI thread as AsyncTask requires. An expectedSize of 0 makes progress arrive as
                // raw byte counts, not percentages.
                handle.setTask((ApiTask) new DownloadTask(config, filePath, 0, saveTo, filename, zip, callback).execute());

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the task, such as a path that cannot be encoded, is
                // reported as 404 and leaves the handle empty, so cancel() on it does nothing.
                callback.onError(404);
                handle.setTask(null);
            }
        } else {
            // The two checks run independently, so a caller with no session and a disabled config
            // gets onError(401) followed by onError(405).
            if (!isLoggedIn())
                callback.onError(401);
            if (!isEnabled())
                callback.onError(405);
        }

        return handle;
    }



    // Zips the local path and uploads the archive; uploads the path as it is if zipping fails.
    private RequestHandle uploadZipped(String remotePath, String localPath, ProgressCallback callback) {
        // The fallback passes zip false, so it cannot loop back here.
        String zipped = ZipUtil.zipPath(localPath);
        if (zipped != null) {
            File zippedFile = new File(zipped);
            // The archive is uploaded under its own file name, the last component of the path
            // ZipUtil returned.
            return uploadFile(remotePath, zippedFile.getName(), zipped, false, callback);
        } else
            return upload(remotePath, localPath, false, callback);
    }


    // Zips the local path and uploads the archive under the given name.
    private RequestHandle uploadZippedAs(String remotePath, String filename, String localPath, ProgressCallback callback) {
        // Forces a .zip suffix, compared case-insensitively: "photos" becomes "photos.zip", while
        // "A.ZIP" is kept as it is.
        if (!filename.toLowerCase().endsWith(".zip"))
            filename += ".zip";
        String zipped = ZipUtil.zipPath(localPath);
        // A null from ZipUtil means zipping failed; the original path then goes through upload,
        // which passes a null filename rather than the name given here.
        if (zipped != null) {
            return uploadFile(remotePath, filename, zipped, false, callback);
        } else
            return upload(remotePath, localPath, false, callback);
    }

    public RequestHandle listFiles(String path, final RequestCallback callback) {
        final RequestHandle handle = new RequestHandle(callback);

        if (isLoggedIn() && isEnabled()) {

            try {
                // Same flow as downloadTo, but only UnsupportedEncodingException is caught here;
                // other exceptions from the task constructor reach the caller.
                handle.setTask((ApiTask) new ListFilesTask(config, path, callback).execute());
            } catch (UnsupportedEncodingException e) {
                callback.onError(404);
                e.printStackTrace();
                handle.setTask(null);
            }
        } else {
            if (!isLoggedIn())
                callback.onError(401);
            if (!isEnabled())
                callback.onError(405);
        }


        return handle;
    }

    public RequestHandle deleteFile(String path, final RequestCallback callback) {
        final RequestHandle handle = new RequestHandle(callback);

        if (isLoggedIn() && isEnabled()) {

            try {
                handle.setTask((ApiTask) new DeleteFileTask(config, path, callback).execute());
            } catch (UnsupportedEncodingException e) {
                callback.onError(404);
                e.printStackTrace();
                handle.setTask(null);
            }
        } else {
            if (!isLoggedIn())
                callback.onError(401);
            if (!isEnabled())
                callback.onError(405);
        }


        return handle;
    }

    public RequestHandle getAccountInfo(final RequestCallback callback) {

        final RequestHandle handle = new RequestHandle(callback);

        if (isLoggedIn() && isEnabled()) {
            try {
                handle.setTask((ApiTask) new ProfileStatsTask(config, callback).execute());
            } catch (UnsupportedEncodingException e) {
                callback.onError(404);
                e.printStackTrace();
                handle.setTask(null);
            }
        } else {
            if (!isLoggedIn())
                callback.onError(401);
            if (!isEnabled())
                callback.onError(405);
        }
        return handle;
    }

    public RequestHandle updateProfile(final UserProfile profile, final RequestCallback callback) {

        final RequestHandle handle = new RequestHandle(callback);

        if (isLoggedIn() && isEnabled()) {
            try {
                handle.setTask((ApiTask) new ProfileUpdateTask(config, profile, callback).execute());
            } catch (Exception e) {
                // Exceptions other than IllegalArgumentException, such as encoding failures from
                // the ApiTask constructor, map to 404.
                callback.onError(e instanceof IllegalArgumentException ? 413 : 404);
                e.printStackTrace();
                handle.setTask(null);
            }
        } else {
            if (!isLoggedIn())
                callback.onError(401);
            if (!isEnabled())
                callback.onError(405);
        }


        return handle;
    }

    private boolean isLoggedIn() {
        // A session counts only when phone, token and device id are all non-null; ApiTask later
        // sends the phone and token as HTTP credentials.
        return !(SessionStore.getPhone() == null || SessionStore.getToken() == null || SessionStore.getDeviceId() == null);
    }

    private boolean isEnabled() {

        return config.isEnabled();
    }

    public RequestHandle uploadFile(String remotePath, String filename, String localPath, boolean zip, ProgressCallback callback) {

        if (zip) {
            // The filename goes to uploadZippedAs, which comes back here with zip false once the
            // archive exists.
            return uploadZippedAs(remotePath, filename, localPath, callback);
        } else {
            final RequestHandle handle = new RequestHandle(callback);
            if (isLoggedIn() && isEnabled()) {

                try {
                    handle.setTask((ApiTask) new FileUploadTask(config, remotePath, filename, localPath, callback).execute());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An IllegalArgumentException from constructing the upload task maps to 413,
                    // anything else to 404.
                    callback.onError(e instanceof IllegalArgumentException ? 413 : 404);
                    handle.setTask(null);
                }
            } else {
                if (!isLoggedIn())
                    callback.onError(401);
                if (!isEnabled())
                    callback.onError(405);
            }
            return handle;
        }
    }


    /**
     * remoteFolder becomes the remote path; with zip false the filename is null and left to
     * FileUploadTask.
     */
    public RequestHandle upload(String remoteFolder, String localPath, boolean zip, ProgressCallback callback) {
        if (zip)
            return uploadZipped(remoteFolder, localPath, callback);
        else
            return uploadFile(remoteFolder, null, localPath, false, callback);
    }

    /**
     * Non-static inner class, so each handle keeps a reference to the ApiClient that made it; the
     * callback is kept to report cancellation.
     */
    public class RequestHandle {
        private RequestCallback callback;

        RequestHandle(RequestCallback callback) {

            this.callback = callback;
        }

        /**
         * Stays null when the pre-checks failed or the task could not be built.
         */
        private ApiTask task = null;

        public void setTask(ApiTask task) {
            this.task = task;
        }

        public void cancel() {
            // Acts only on a started task that is not yet cancelled, so repeated calls report 400
            // at most once. cancel(true) lets AsyncTask interrupt the worker, and
            // ApiTask.onCancelled later aborts and releases the request.
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
                callback.onError(400);
            }
        }
    }
}
