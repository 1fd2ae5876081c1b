package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class Config {
	private static Logger logger = Logger.getLogger(Config.class);

	// property keys - the DB server defaults to localhost if not set
	public static String DBPATH = "mongodb.path";
	public static String SERVER = "mongodb.server";
	public static String LOCALSERVER = "localhost:27017";
	public static String REFGENEKEY = "refgene.key";
	public static String ENSGENEKEY = "ensgene.key";
	public static String VARIANTMATCHWINDOW = "variant.match.window";
	public static String LOCUSMATCHWINDOW = "locus.match.window";
	public static String INDEXFILTERKEYSMINVARIANTS = "index.filter.keys.min.variants";
	public static final String HOST_KEY = "hostkey";

	/**
	 * Every static method shares this table; each loaded file writes into it, and a later load
	 * overwrites earlier values for the same key.
	 */
	private static Properties p = new Properties();
	private static String buildRoot;
	static {
		// set up the defaults
		p.put(DBPATH, getBuildRoot() + "/mongodb");
		p.put(SERVER, LOCALSERVER);
		p.put(VARIANTMATCHWINDOW, "100");
		p.put(LOCUSMATCHWINDOW, "1000");
		p.put(REFGENEKEY, "g");
		p.put(ENSGENEKEY, "g");
		p.put(INDEXFILTERKEYSMINVARIANTS, "100000");

		// Runs after the defaults are in place so that dse.conf values override them; the DBPATH
		// default above has already resolved the build root.
		setBuildRoot(null);
	}

	public static void setBuildRoot(String buildPath) {
		// A null path keeps the root that getBuildRoot resolves; any other path replaces it and
		// loads dse.conf from the new root on top of the current values, without recomputing the
		// DBPATH default.
		if (buildPath == null) {
			logger.info("buildPath is null...");
			getBuildRoot();
			logger.info("buildRoot = " + buildRoot);
		} else
			buildRoot = buildPath;
		logger.info("buildRoot = " + buildRoot);
		// use the config file if present
		File file = new File(buildRoot + "/server/dse.conf");
		logger.info("file path is " + file.getAbsolutePath());
		loadFromFile(file);
	}

	public static Object get(String key) {

		return p.get(key);
	}

	public static Integer getInt(String key) {
		// Throws NumberFormatException when the key is missing or its text is not an integer, and
		// ClassCastException if set stored a non-String value.
		return Integer.parseInt((String) p.get(key));
	}

	public static Boolean getBool(String key) {
		// A missing key, or any text other than true in any case, gives false.
		return Boolean.parseBoolean((String) p.get(key));
	}

	public static void set(String key, Object value) {
		p.put(key, value);
	}

	public static Set<String> getAllKeys() {
		return p.stringPropertyNames();
	}

	public static String getBuildRoot() {
		// Tries the BIOSCOPEROOT environment variable, then the system property of the same name,
		// then VersionConstant's latest version path; the first non-null value is cached.
		if (buildRoot == null) {
			buildRoot = System.getenv("BIOSCOPEROOT");
			if (buildRoot == null)
				buildRoot = System.getProperty("BIOSCOPEROOT");
			if (buildRoot == null)
				buildRoot = VersionConstant.getLatestVersionPath();
		}
		return buildRoot;
	}

	public static void loadFromFile(File conf) {

		try {
			// A missing file is only logged and leaves the current values in place; an IOException
			// is logged rather than thrown.
			if (conf.exists()) {
				FileInputStream fis = new FileInputStream(conf);
				p.load(fis);
				fis.close();
			} else {
				logger.warn("Using default config params. Could not find DSE config file at: " + conf.getCanonicalPath());
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	private static String host;
	public static String getHost() throws Exception {
		// Built once; later calls return the cached string without rereading the file, even if the
		// properties change later.
		if (host == null) {
			File config = new File(Config.getBuildRoot() + File.separator + "server" + File.separator + "server.properties");
			if (config == null || !config.exists() || !config.isFile()) {
				logger.error("Cannot find server.properties!");
				throw new Exception("Cannot find server.properties!");
			} else {
				loadFromFile(config);
				String protocol = (String) Config.get("ir.server.protocol.thirdpartyexternal");
				String ip = (String) Config.get("ir.server.ip.thirdpartyexternal");
				String port = (String) Config.get("ir.server.port.thirdpartyexternal");
				if (protocol == null || ip == null || port == null) {
					logger.error("Cannot find host information!");
					throw new Exception("Cannot find host information!");
				} else {
					host = protocol + "://" + ip + ":" + port;
				}
			}
		}
		return host;
	}
}
