package tech.belnetro.scs_sdk.archive;

import a.a.a.a.c_2;
import a.a.a.c.a_2;
import a.a.a.e.m;

import android.os.Environment;

import java.io.File;

public class ZipUtil {

	public static String zipPath(String path) {
		return zipFile(new File(path));
	}

	public static String zipFile(File source) {
		String zipFilePath = null;
		try {

			zipFilePath = zipToTmp(source);

		} catch (a_2 e) {
			e.printStackTrace();
		}

		return zipFilePath;
	}

	private static String zipToTmp(File source) throws a_2 {
		String sdDir = Environment.getExternalStorageDirectory()
				                       .getAbsolutePath() + "/Android/data/SCS_SDK/tmp";

		File sdDirFile = new File(sdDir);
		if (!sdDirFile.exists()) {
			sdDirFile.mkdirs();
		}

		String tmpFilePath = sdDir + "/" + source.getName() + ".zip";

		c_2 zipFile = new c_2(tmpFilePath);

		m zipParameters = new m();
		zipParameters.a(8);
		zipParameters.c(5);
		zipParameters.a(false);

		if (source.isDirectory()) {
			zipFile.a(source.getAbsolutePath(), zipParameters);
		} else {
			zipFile.a(source, zipParameters);
		}

		return tmpFilePath;
	}

	public static boolean unzip(File source, boolean deleteSource) {
		try {

			c_2 zipFile = new c_2(source.getAbsoluteFile());

			zipFile.a(source.getParent());

			if (deleteSource) {
				source.delete();
			}

			return true;
		} catch (a_2 e) {
			e.printStackTrace();
		}

		return false;
	}

}
