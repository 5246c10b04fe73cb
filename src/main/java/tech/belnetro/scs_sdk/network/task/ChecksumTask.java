/*
 * Asks the server for the SHA-1 of a remote file and compares it with bytes held locally,
 * reporting OK, FAILED or TOKEN_FAILED to a ChecksumCallback. DownloadTask starts it from
 * onPostExecute with the downloaded bytes and its own encoded path. onPreExecute builds a POST to
 * /rest2/common/filechecksum with the session values and API key, the base performRequest sends
 * it, and onPostExecute hands the response to handleResponse.
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.account.session.SessionStore;
import tech.belnetro.scs_sdk.network.ApiConfig;

class ChecksumTask extends ApiTask {
    private ChecksumCallback callback;
    private String remotePath;
    private byte[] fileBytes;

    enum ChecksumStatus {
        OK, FAILED, TOKEN_FAILED
    }

    interface ChecksumCallback {
        void onResult(ChecksumStatus result);
    }

    ChecksumTask(ApiConfig config, String remotePath, byte[] bytes, ChecksumCallback callback) throws UnsupportedEncodingException {
        super(config, "/rest2/common/filechecksum");
        this.remotePath = remotePath;
        this.fileBytes = bytes;
        this.callback = callback;
        System.out.println(remotePath);
    }

    @Override
    protected void onPostExecute(TaskResponse result) {
        handleResponse(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        request = new PostMethod(url);
        System.out.println(url);

        ((PostMethod) request).addParameter("username", SessionStore.getPhone());

        ((PostMethod) request).addParameter("token", SessionStore.getToken());


        ((PostMethod) request).addParameter("apikey", config.getApiKey());
        ((PostMethod) request).addParameter("device", SessionStore.getDeviceId());

        // The first segment after /webdav/ is the storage type, the rest is the file path.
        String scsType=remotePath.replace("/webdav/", "").split("/")[0];

        System.out.println(scsType);
        ((PostMethod) request).addParameter("file", remotePath.replace("/webdav/"+scsType+"/", ""));
        // For "/webdav/private/docs/a.txt" the type is "private" and the file parameter is
        // "docs/a.txt"; the path arrives URL-encoded from ApiTask, so names with spaces carry %20.
        System.out.println(remotePath.replace("/webdav/"+scsType+"/", ""));
        ((PostMethod) request).addParameter("type", scsType);

    }

    // Compares the server's SHA-1 of the remote file with the local bytes.
    protected void handleResponse(TaskResponse result) {

        super.onPostExecute(result);

        // HTTP failures, error bodies and unparsable answers all end as FAILED; only a body that
        // mentions error together with token or device, in any letter case, gives TOKEN_FAILED.
        if (result.isSuccess()) {
            String answer = new String(result.getBody());
            if (answer.toLowerCase().contains("error")) {
                if (answer.toLowerCase().contains("token") || answer.toLowerCase().contains("device"))
                    callback.onResult(ChecksumStatus.TOKEN_FAILED);
                else callback.onResult(ChecksumStatus.FAILED);
            } else {

                try {
                    System.out.println((new String(result.getBody())));
                    JSONObject json = new JSONObject(new String(result.getBody()));
                    String sha1 = json.getString("SHA1");
                    System.out.println(DigestUtils.sha1Hex(fileBytes));

                    // sha1Hex yields lowercase hex and equals is case-sensitive, so an uppercase
                    // SHA1 from the server counts as a mismatch.
                    if (DigestUtils.sha1Hex(fileBytes).equals(sha1)) {
                        callback.onResult(ChecksumStatus.OK);
                    } else {
                        callback.onResult(ChecksumStatus.FAILED);
                    }

                } catch (Exception e) {
                    // A body that is not JSON or lacks a SHA1 key ends here as FAILED.
                    e.printStackTrace();
                    callback.onResult(ChecksumStatus.FAILED);
                }
            }
        } else
            callback.onResult(ChecksumStatus.FAILED);
    }
}
