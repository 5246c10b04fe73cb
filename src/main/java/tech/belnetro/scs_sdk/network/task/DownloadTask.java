/*
 * Downloads one remote file with a GET and streams it into a temporary file named after the target
 * plus .SCS_SDK_temp inside the target folder. It then reads the whole file into memory and starts
 * a ChecksumTask on it, acting as that task's callback. Only when the checksum comes back OK is
 * the temporary file renamed to the URL-decoded final name and, if requested, handed to
 * ZipUtil.unzip before onSuccess. Token failures are reported as 401, other checksum failures as
 * 131, local file errors as 123 and HTTP failures as their status code.
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.methods.GetMethod;

import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.archive.ZipUtil;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

public class DownloadTask extends ApiTask implements ChecksumTask.ChecksumCallback {

    private File tempFile;
    private String tempName;

    private ProgressCallback callback;
    private String fileName;
    /**
     * 0 means the size is unknown; ApiClient passes 0, so progress is reported in bytes.
     */
    private int expectedSize;
    private String localDir;
    private boolean unzip;

    public DownloadTask(ApiConfig config, String filePath, int expectedSize, String saveTo, String filename, boolean zip, ProgressCallback callback) throws UnsupportedEncodingException {
        super(config, filePath);
        this.fileName = filename;
        this.callback = callback;
        this.localDir = saveTo;
        this.expectedSize = expectedSize;
        this.unzip = zip;
    }

    @Override
    protected void onPostExecute(TaskResponse result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        request = new GetMethod(url);
    }


    /**
     * Overrides the base request so the body is streamed to disk inside doInBackground instead of
     * being buffered, which means progress callbacks run on the background thread.
     */
    protected TaskResponse performRequest(Void... params) {

        request.setRequestHeader("authorization", "basic " + new String(Base64.encodeBase64(credentials.toString().getBytes())));
        request.setRequestHeader("token-base", "true");
        request.setRequestHeader("Api_Key", config.getApiKey());

        TaskResponse result = new TaskResponse();
        try {
            client.executeMethod(request);
            if (request.getStatusCode() >= 200 && request.getStatusCode() < 400) {
                saveStream();
                result.setSuccess(true);
            } else {
                result.setCode(request.getStatusCode());
                result.setSuccess(false);
                return result;
            }

        } catch (IOException e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setCode(123);
        }
        request.releaseConnection();
        return result;
    }

    protected void onResult(TaskResponse result) {
        super.onPostExecute(result);
        if (result.isSuccess()) {
            try {
                // The whole temp file is loaded into memory for hashing, and this task receives
                // the verdict through onResult(ChecksumStatus).
                new ChecksumTask(config, this.path, readTempFile(), this).execute();
            } catch (Exception e) {
                e.printStackTrace();
                // Read failures, including the 2 GB limit in readTempFile, are reported as 123.
                callback.onError(123);
            }
        } else
            callback.onError(result.getCode());
    }

    private byte[] readTempFile() throws IOException {
        byte[] result;
        RandomAccessFile f = new RandomAccessFile(tempFile, "r");
        try {

            final long longlength = f.length();
            final int length = (int) longlength;

            // A 3 GB file has a length that changes when cast to int, so it is rejected before the
            // array is allocated.
            if (length != longlength)
                throw new IOException("File size >= 2 GB");

            result = new byte[length];
            f.readFully(result);
        } finally {
            f.close();
        }
        return result;
    }


    private void saveStream() throws IOException {

        InputStream instream = request.getResponseBodyAsStream();

        tempFile = prepareTarget();
        FileOutputStream fos = new FileOutputStream(tempFile);

        int l;
        byte[] tmp = new byte[4096];

        int readTotal = 0;
        while ((l = instream.read(tmp)) != -1) {
            fos.write(tmp, 0, l);
            fos.flush();
            readTotal += l;
            // Reports a percentage when the size is known, otherwise the bytes read so far.
            if (expectedSize != 0) {
                // With expectedSize 8192, reading 4096 bytes reports 50; these callbacks come from
                // the worker thread, not the UI thread.
                callback.onProgress((100 * readTotal) / expectedSize);
            } else
                callback.onProgress(readTotal);
        }

        fos.close();

    }

    private File prepareTarget() throws IOException {

        if (fileName == null) {
            // Without a caller-supplied name the last segment of the encoded path is used:
            // "/webdav/private/a%20b.txt" gives "a%20b.txt", decoded later to "a b.txt" for the
            // final file.
            String[] parts = this.path.split("/");
            fileName = parts[parts.length - 1];
        }
        tempName = fileName.concat(".SCS_SDK_temp");
        File folder = new File(localDir);
        if (!folder.isDirectory())
            folder.mkdirs();
        File target = new File(localDir, tempName);
        // A name such as "../x" resolves outside localDir and is rejected before any file is
        // opened.
        if (!isInsideLocalDir(target))
            throw new IOException("Outside " + localDir + ": " + tempName);
        return target;
    }

    private boolean isInsideLocalDir(File file) throws IOException {
        // Canonical paths resolve "..", and the trailing separator keeps a sibling such as
        // "/data/dl2/x" from matching a base of "/data/dl".
        String base = new File(localDir, ".").getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public void onResult(ChecksumTask.ChecksumStatus result) {
        if (result.equals(ChecksumTask.ChecksumStatus.OK)) {
            File finished;
            try {

                // Decoding can produce characters such as "/" that the encoded temp name did not
                // contain, so the final path is checked again.
                finished = new File(localDir, urlDecode(fileName));
                if (!isInsideLocalDir(finished)) {
                    callback.onError(123);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onError(123);
                return;
            }
            // The rename happens only after an OK checksum; on any other status the temp file
            // stays where it is.
            if (tempFile.renameTo(finished)) {

                if (unzip) {
                    if (ZipUtil.unzip(finished, true))
                        tempFile.delete();
                }
            } else {
                callback.onError(123);
                return;
            }
            // Reports the status code of the original GET.
            callback.onSuccess(new RequestResult(request.getStatusCode()));
        } else if (result.equals(ChecksumTask.ChecksumStatus.TOKEN_FAILED)) {
            callback.onError(401);
        } else {
            // The remaining status, FAILED, gives 131.
            callback.onError(131);

        }
    }
}
