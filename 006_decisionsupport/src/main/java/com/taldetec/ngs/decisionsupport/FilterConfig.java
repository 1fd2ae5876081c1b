/*
 * Holds the static registry of FilterKey definitions, loaded once when the class initialises from
 * server/filter.conf under the build root. Property names starting with "NAME_" stay only in the
 * raw properties and are read through getKeyValue. Every other entry becomes a FilterKey parsed
 * from its comma-separated value. Lookups scan the list for a full key name, and
 * registerFilterKeys adds keys at run time unless the name is already present.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FilterConfig {
	
	/**
	 * Shared registry; getAllFilterKeys hands out this same list.
	 */
	private static List<FilterKey> filterkeylist = new ArrayList<FilterKey>();
	private static Properties properties = new Properties();
	private static Logger logger = Logger.getLogger(FilterConfig.class);
	
	static {
		try {
			// Get root of build
			String buildRoot = Config.getBuildRoot();
			
			File file = new File(buildRoot + "/server/filter.conf");
			// With no config file the registry starts empty and only a warning is logged.
			if(file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				properties.load(fis);
				fis.close();
				
				// Properties is a Hashtable, so the order of the loaded keys is not defined.
				for(Object obj : properties.keySet()) {
					String name = (String)obj;
					if( !name.startsWith("NAME_")) { // NAME_ entries are not filter keys
						// The FilterKey constructor splits the name into source and key and parses
						// the value into ranges, operator and description.
						FilterKey fk = new FilterKey(name, (String)properties.get(name));
						filterkeylist.add(fk);
					}
				}
			}else {
				logger.warn("Could not find filter config file at: "+file.getCanonicalPath());
			}
		} catch(IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	public static List<FilterKey> getAllFilterKeys() {
		return filterkeylist;
	}
	
	/**
	 * The key is trimmed and compared with each full key name, such as "a.refgene.g"; null, blank
	 * or unknown keys return null.
	 */
	public static synchronized FilterKey getFilterKey(String key) {
		FilterKey fk = null;
		if(key != null) {
			key = key.trim();
			if(!key.isEmpty()) {
				for(FilterKey k : filterkeylist) {
					if(key.equals(k.getFullKeyName())) {
						fk = k;
						break;
					}
				}
			}
		}
		return fk;
	}
	
	/**
	 * Keys without the "a." prefix have no source name and never match.
	 */
	public static synchronized List<FilterKey> getFilterKeyForAnnotationSource(String srcName) {
		List<FilterKey> list = new ArrayList<FilterKey>();
		
		if(srcName != null && !srcName.isEmpty()) {
			for(FilterKey k : filterkeylist) {
				String sn = k.getSrcName();
				if(sn != null && sn.equals(srcName)) {
					list.add(k);
				}
			}
		}
		
		return list;
	}
	
	public static String getKeyValue(String key) {
		// NAME_ entries are never in the key list, so their raw property text is returned; other
		// keys return their FilterKey description.
		if(key.startsWith("NAME_")) {
			return (String)properties.get(key);
		}else {
			String value = null;
			FilterKey fk = getFilterKey(key);
			if(fk != null) {
				value = fk.getDesc();
			}
			return value;
		}
	}
	
	public static Object getCanonicalRange(String key) {
		Object range = null;
		// List ranges come back as copies made by FilterKey, and unknown keys give null.
		FilterKey fk = getFilterKey(key);
		if(fk != null) {
			range = fk.getCanonicalRange();
		}
		
		return range;
	}
	
	public static Object getDefaultRange(String key) {
		Object range = null;
		FilterKey fk = getFilterKey(key);
		if(fk != null) {
			range = fk.getDefaultRange();
		}
		
		return range;
	}
	
	public static SimpleOperation getDefaultRangeOperator(String key) {
		SimpleOperation op = null;
		FilterKey fk = getFilterKey(key);
		if(fk != null) {
			op = fk.getOp();
		}
		
		return op;
	}
	
	public static synchronized void registerFilterKeys(List<FilterKey> fklist) throws Exception{
		if(fklist == null || fklist.isEmpty()) {
			return;
		}
		
		// Each added key is visible to the next lookup, so duplicates within fklist are also
		// skipped and the first one wins.
		for(FilterKey fk : fklist) {
			FilterKey existing = getFilterKey(fk.getFullKeyName());
			if (existing == null) {
				logger.info("registering filter key " + fk.getFullKeyName());
				filterkeylist.add(fk);
			}
		}
	}
}
