/*
 * Finds the installed version directories in a properties file and builds from one of them the
 * paths of the server's configuration and resource files. While the class loads, it resolves the
 * path of that file from IONREPORTERMANAGERROOT, loads it through Constants.fetchConfig with a
 * shared cache map, and reads the root stored under key ir44. Each path constant is built from
 * that root, and the static lookups read the same loaded properties.
 */
package com.taldetec.ngs.ver.util;

import com.taldetec.ngs.common.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionConstant {
	private static Log logger = LogFactory.getLog(VersionConstant.class);
	/**
	 * This runs before properties below, because static fields initialize in text order and
	 * properties loads from this path.
	 */
	private static String propertyFileName = getPropertyFileName();
	public static final String VERSION = "IR40_";

	public static final String VERSION_APP_DIR_VER = "ir44";

	/***************
	 * Version specific configuration path
	 */
	private static Map<String, Properties> versionedProperties = new HashMap<String, Properties>();
	/**
	 * This must stay after versionedProperties, since moving it above would hand fetchConfig a map
	 * that is still null.
	 */
	private static Properties properties =fetchConfig(propertyFileName);
	
	
	/**
	 * 
	 * @return path of the properties file listing the installed version directories
	 */
	private static String getPropertyFileName(){

		//get env
		final String ENVIRONMENT_VARIABLE = "IONREPORTERMANAGERROOT";
		
		// The environment variable wins, and the system property of the same name is only a
		// fallback.
		String environmentVariable = System.getenv(ENVIRONMENT_VARIABLE);
		
		if(null == environmentVariable){
			environmentVariable = System.getProperty(ENVIRONMENT_VARIABLE);
		}
		
		// If neither is set, the parent is null, and File yields the relative path
		// server/irversioninstalldir.properties, resolved against the working directory.
		File propertyFile = new File(environmentVariable, "server/irversioninstalldir.properties");
		
		return propertyFile.getPath();
	}
	

	// bioscoperoot path comes from the version install directory properties file
	public final static String BIOSCOPEROOT_VERSION_PATH = properties.getProperty(VERSION_APP_DIR_VER); 
	
	/**
	 * If the file lacks key ir44, the root is null and concatenation gives paths that start with
	 * the text "null".
	 */
	public final static String VERSION_PROPERTY_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
			+ File.separator + "version.properties";

	public final static String SERVER_PROPERTY_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
			+ File.separator + "server" + File.separator + "server.properties";

	public final static String CONTAINER_AUDIT_LOG_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
			+ File.separator + "server" + File.separator + "auditLog.properties";

	public final static String DAFAULT_FINALREPORTTEMPLATEDATA_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
	+ File.separator + "server" + File.separator + "defaultFinalReportTemplateData.properties";

	public final static String SERVICES_PROPERTY_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
			+ File.separator + "server" + File.separator + "services.properties";

	public final static String IRUPLOADER_DIR_PATH = BIOSCOPEROOT_VERSION_PATH
			+ File.separator + "clients" + File.separator + "torrent-plugin";
	
	public final static String ANALYSIS_BATCH_EXAMPLE_FILE_NAME = BIOSCOPEROOT_VERSION_PATH
	+ File.separator + "server" + File.separator + "BatchLaunchExample.csv" ;
	
	/**
	 * File joins the absolute child under the parent, so a root of /opt/ir gives
	 * /opt/ir/etc/plugins.
	 */
	public final static String WORKFLOW_PLUGIN_PATH = new File(BIOSCOPEROOT_VERSION_PATH,
			"/etc/plugins").getPath();
	public static final String IONREPORTER_PROPERTY_PATH = new File(BIOSCOPEROOT_VERSION_PATH, 
			"etc/analysis/IonReporter.properties").getPath();
	public static final String WORKFLOW_PLUGIN_STATIC_MAPPING_FILE_NAME = new File(
			BIOSCOPEROOT_VERSION_PATH,	"server/workflowPluginStaticMapping.properties").getPath();

	

	public static Properties fetchConfig(String configPath) {
		return Constants.fetchConfig(configPath, versionedProperties);
	}

	public static String getVersionPath(String versionInfo) {
		logger.info("versionInfo = " + versionInfo);
		if(null!=properties){
			logger.info("properties.keySet()="+properties.keySet());
			logger.info("properties.values()="+properties.values());
		}
		else{
			logger.error("properties is null from VersionConstant");
		}
		// Returns null when versionInfo is not a key of the file.
		return properties.getProperty(versionInfo);
	}
	
	/**
	 * Gets the highest version key installed on the server.
	 */
	public static String getLatestVersionPath() {
		String latestVersion = null;
		if(null!=properties){
			logger.info("properties.keySet()="+properties.keySet());
			logger.info("properties.values()="+properties.values());
		List<String> keys = new ArrayList<String>(properties.keySet().size());
		Iterator<Object> itKey=properties.keySet().iterator();
		  while(itKey.hasNext()){
		      keys.add((String) itKey.next());
		  }
		// Keys compare as strings, so ir44 beats ir40 but ir5 would beat ir44. The method returns
		// the key, not its directory, and an empty file makes Collections.max throw
		// NoSuchElementException.
		latestVersion = Collections.max(keys);
		}
		else{
			logger.error("properties is null from VersionConstant");
		}
		return latestVersion;
	}
	
}
