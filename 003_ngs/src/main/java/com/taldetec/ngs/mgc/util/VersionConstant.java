package com.taldetec.ngs.mgc.util;

import com.taldetec.ngs.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Install-root settings of the mgc (management console) application, the twin of
 * com.taldetec.ngs.ver.util.VersionConstant. The root is the value of the "irmgc" key of
 * $IONREPORTERMANAGERROOT/server/irversioninstalldir.properties, read through the ver class, so a
 * missing file fails the same way there.
 */
public class VersionConstant {

	public static final String VERSION_APP_DIR_MGC = Constants.VersionNumber.IRMGC.getValue().toLowerCase();

	public final static String IONREPORTERMANAGERROOT_MGC_VERSION_PATH = com.taldetec.ngs.ver.util.VersionConstant
			.getVersionPath(VERSION_APP_DIR_MGC);

	public final static String VERSION_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "version.properties";

	public final static String SERVER_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "server" + File.separator + "server.properties";

	public final static String DEMO_SAMPLE_BATCH_SPECIMEN_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "server" + File.separator + "DemoSampleBatchSpecimen.csv";

	/**
	 * Same cached loader as the ver class.
	 */
	public static Properties fetchConfig(String configPath) {
		return com.taldetec.ngs.ver.util.VersionConstant.fetchConfig(configPath);
	}

	/**
	 * @return the "build.id" of version.properties under the mgc root, read on every call
	 */
	public static String getBuildId() throws IOException {
		Properties versionProperties = new Properties();
		InputStream input = new FileInputStream(VERSION_PROPERTY_FILE_NAME);
		try {
			versionProperties.load(input);
		} finally {
			input.close();
		}
		return versionProperties.getProperty("build.id");
	}

	/**
	 * Makes one search token of a text: every whitespace becomes '_'. Entity setters fill the
	 * *_search columns with it, and the search code treats query strings the same way.
	 */
	public static String replaceSpaces(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("\\s", "_");
	}
}
