/*
 * Packs a file or folder into a zip under a fixed temporary folder on external storage, and
 * unpacks an archive beside itself. FileUploadTask deletes uploaded files from that temporary
 * folder after checking them, so zipPath and zipFile produce files meant for a single upload.
 */
package tech.belnetro.scs_sdk.archive;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import android.os.Environment;

import java.io.File;

public class ZipUtil {

	public static String zipPath(String path) {
		return zipFile(new File(path));
	}

	/**
	 * Returns null instead of throwing when zip4j fails, so callers must check for null.
	 */
	public static String zipFile(File source) {
		String zipFilePath = null;
		try {

			zipFilePath = zipToTmp(source);

		} catch (ZipException e) {
			e.printStackTrace();
		}

		return zipFilePath;
	}

	private static String zipToTmp(File source) throws ZipException {
		String sdDir = Environment.getExternalStorageDirectory()
				                       .getAbsolutePath() + "/Android/data/SCS_SDK/tmp";

		File sdDirFile = new File(sdDir);
		if (!sdDirFile.exists()) {
			sdDirFile.mkdirs();
		}

		// The archive is named after the source, so "photos" becomes tmp/photos.zip. Two sources
		// with the same name map to the same path.
		String tmpFilePath = sdDir + "/" + source.getName() + ".zip";

		ZipFile zipFile = new ZipFile(tmpFilePath);

		ZipParameters zipParameters = new ZipParameters();
		zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		zipParameters.setEncryptFiles(false);

		// A folder is added along with its contents. A plain file is added on its own.
		if (source.isDirectory()) {
			zipFile.addFolder(source.getAbsolutePath(), zipParameters);
		} else {
			zipFile.addFile(source, zipParameters);
		}

		return tmpFilePath;
	}

	/**
	 * Files are extracted into the archive's own parent folder. The method returns false on a
	 * zip4j failure, and the archive is deleted only after a successful extraction.
	 */
	public static boolean unzip(File source, boolean deleteSource) {
		try {

			ZipFile zipFile = new ZipFile(source.getAbsoluteFile());

			zipFile.extractAll(source.getParent());

			if (deleteSource) {
				source.delete();
			}

			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		}

		return false;
	}

}
