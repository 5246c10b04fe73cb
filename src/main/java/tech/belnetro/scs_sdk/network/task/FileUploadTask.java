/*
 * Uploads one file with a WebDAV PUT and then confirms it with a ChecksumTask. The constructor
 * opens the file and rejects files that are too large. onPreExecute builds the PUT request around
 * the open stream. performRequest adds the MD5 and length headers, then starts a watcher thread
 * that reports progress while the request reads the stream. When the upload succeeds, the file
 * bytes go to ChecksumTask, and its verdict reaches the ProgressCallback through
 * onResult(ChecksumStatus).
 */
package tech.belnetro.scs_sdk.network.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;

import tech.belnetro.scs_sdk.network.ApiConfig;
import tech.belnetro.scs_sdk.network.callback.ProgressCallback;
import tech.belnetro.scs_sdk.network.callback.RequestResult;

public class FileUploadTask extends ApiTask implements ChecksumTask.ChecksumCallback {

	private ProgressCallback listener;
	private File file;

	private FileInputStream fileStream;
	private ProgressWatcher watcher;

	/**
	 * volatile, so the watcher thread sees the flag change made by stopWatching.
	 */
	private volatile boolean uploading = false;
	private String fileName;

	// Reports upload progress by polling the stream position while uploading
	private class ProgressWatcher
			extends Thread {

		@Override
		public void run() {
			try {
				long progress = fileStream.getChannel().position();

				while (uploading) {
					if (fileStream.getChannel().position() != progress) {
						progress = fileStream.getChannel().position();
						listener.onProgress(progress);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public FileUploadTask(ApiConfig config, String basePath, String fileName, String filePath, ProgressCallback listener)
			throws Exception {
		super(config, basePath);

		file = new File(filePath);
		// The stream stays open for the request entity. Its size is checked against
		// ApiConfig.MAX_FILE_SIZE before anything is sent.
		fileStream = new FileInputStream(file);

		if (fileStream.getChannel().size() > ApiConfig.MAX_FILE_SIZE) {
			throw new IllegalArgumentException("File size > 100 MB");
		}

		this.listener = listener;
		// The name is URL-encoded once here, and both URL checks compare against this encoded
		// form.
		this.fileName = urlEncode(fileName);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		String uploadUrl = url;
		System.out.println(uploadUrl);

		if (this.fileName != null) {
			// The name is appended unless the URL already ends with it. For example, ".../docs"
			// with "a.txt" becomes ".../docs/a.txt", while ".../docs/a.txt" stays unchanged.
			String[] parts = uploadUrl.split("/");
			if (parts.length == 0 || (parts.length > 0 && !parts[parts.length - 1].equals(fileName))) {
				uploadUrl += "/" + fileName;
			}
		}

		System.out.println(uploadUrl);
		request = new PutMethod(uploadUrl);

		InputStreamRequestEntity entity
				= new InputStreamRequestEntity(fileStream);
		((PutMethod) request).setRequestEntity(entity);

		// The watcher is created here but starts only in performRequest, just before the request
		// is sent.
		watcher = new ProgressWatcher();
	}

	private void startWatching() {
		uploading = true;
		watcher.start();

	}

	private void stopWatching() {
		uploading = false;
		watcher.interrupt();
		watcher = null;
	}

	@Override
	protected TaskResponse performRequest(Void... params) {
		try {
			// The MD5 hash comes from a separate full read of the file, so the upload stream's
			// position is not moved before sending.
			request.setRequestHeader("Content-MD5", DigestUtils.md5Hex(readFileBytes()));
			request.setRequestHeader("Content-Length", String.valueOf(fileStream.getChannel().size()));
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		startWatching();
		return super.performRequest(params);
	}

	@Override
	protected void onPostExecute(TaskResponse result) {
		this.onResult(result);
	}

	protected void onResult(TaskResponse result) {
		stopWatching();

		// path gets the same name-appending rule as the upload URL, so ChecksumTask checks the
		// object that was just written. Any failure while starting it reports 123.
		if (result.isSuccess()) {
			try {
				if (this.fileName != null) {
					String[] parts = this.path.split("/");
					if (parts.length == 0 || (parts.length > 0
							&& !parts[parts.length - 1].equals(this.fileName))) {
						this.path += "/" + this.fileName;
					}
				}

				new ChecksumTask(this.config, this.path, this.readFileBytes(),
						                this).execute();
			} catch (Exception ex) {
				ex.printStackTrace();
				this.listener.onError(123);
			}
		} else {
			listener.onError(result.getCode());
		}
	}

	private byte[] readFileBytes() throws IOException {
		RandomAccessFile randomAccessFile = new RandomAccessFile(this.file, "r");

		try {
			long longLength = randomAccessFile.length();
			// A length of 2^31 bytes or more does not survive the cast. For example, 3,000,000,000
			// turns negative, so the two values differ.
			int length = (int) longLength;
			if (length != longLength) {
				throw new IOException("File size >= 2 GB");
			}

			byte[] data = new byte[length];
			randomAccessFile.readFully(data);

			return data;
		} finally {
			randomAccessFile.close();
		}
	}

	@Override
	public void onResult(ChecksumTask.ChecksumStatus result) {
		// Only files under the ZipUtil temporary folder are removed. Files chosen by the caller
		// stay in place.
		if (this.file.getAbsoluteFile().getParent().contains(
				"/Android/data/SCS_SDK/tmp")) {
			this.file.delete();
		}

		// OK reports the status code of the PUT. A token failure maps to 401, and any other status
		// maps to 131.
		if (result.equals(ChecksumTask.ChecksumStatus.OK)) {
			listener.onSuccess(new RequestResult(Integer.valueOf(request.getStatusCode())));
		} else if (result.equals(ChecksumTask.ChecksumStatus.TOKEN_FAILED)) {
			listener.onError(401);
		} else {
			listener.onError(131);
		}
	}

}
