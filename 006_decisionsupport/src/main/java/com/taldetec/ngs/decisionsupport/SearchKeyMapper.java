/*
 * Maps short search keys to long keys, using a properties file loaded once during class
 * initialisation from searchkeymap.conf under the build root. If the file is absent or unreadable,
 * the map stays empty and every lookup returns its input, which SearchAutoComplete treats as an
 * unrecognised key. The class also names the four keys SearchKeyUtil can guess and the three
 * VKB-style keys. Each VKB-style key pairs with an AnnotationSourceType constant.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class SearchKeyMapper {
	
	static final private Logger logger = Logger.getLogger(SearchKeyMapper.class);
	
	static private Properties searchKeyMap;
	
	static
	{
		loadMap();
	}
	
	/**
	 * The null guard makes later calls do nothing; a load error is only logged at info level,
	 * keeping whatever entries were read.
	 */
	static private void loadMap()
	{
		if (searchKeyMap != null)
		{
			return;
		}
		searchKeyMap = new Properties();	
		File keyFile = new File(Config.getBuildRoot() + "/server/searchkeymap.conf");
		if (keyFile.exists())
		{
			try (FileInputStream fis = new FileInputStream(keyFile))
			{
				searchKeyMap.load(fis);
			}
			catch (Exception ex)
			{
				logger.info("Error loading searchkeymap.conf : " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Lookup lowercases the key, so property names must be lowercase to match. An unmapped key
	 * comes back in its original case, and a null key throws NullPointerException.
	 */
	static public String getLongKey(String key)
	{
		if (searchKeyMap.get(key.toLowerCase()) != null)
		{
			return searchKeyMap.get(key.toLowerCase()).toString();
		}
		return key;
	}
	
	static public boolean isShortKey(String key)
	{
		return searchKeyMap.keySet().contains(key.toLowerCase());
	}
	
	/**
	 * Arrays.asList gives a fixed-size list, so callers that remove entries must copy it first.
	 */
	static public List<String> getKeys()
	{
		Set<Object> keys = searchKeyMap.keySet();
		String[] sorted = keys.toArray(new String[0]);
		Arrays.sort(sorted);
		return Arrays.asList(sorted);
	}
	
	static public String getDBSNPKey()
	{
		return "dbsnp";
	}
	
	static public String getTranscriptKey()
	{
		return "transcript";
	}
	
	static public String getGeneKey()
	{
		return "gene";
	}
	
	static public String getLocusKey()
	{
		return "locus";
	}
	
	static public boolean isLocus(String shortkey)
	{
		boolean locus = false;
		if (shortkey != null && !shortkey.isEmpty())
		{
			if (shortkey.equalsIgnoreCase("locus"))
			{
				locus = true;
			}
		}
		return locus;
	}
	
	static public boolean isVKB(String shortkey)
	{
		boolean vkb = false;
		if (shortkey != null && !shortkey.isEmpty())
		{
			vkb = (shortkey.equalsIgnoreCase("vkb") || shortkey.equalsIgnoreCase("genepanel") || shortkey.equalsIgnoreCase("geneset"));
		}
		return vkb;
	}
	
	/**
	 * Keeps the long key up to and including its first dot and appends the value; a mapping "a.b"
	 * with value "src1" gives "a.src1". It returns null when the long key has no dot after
	 * position 0. An unmapped "vkb" therefore returns null, because getLongKey echoes "vkb".
	 */
	static public String getLongKeyForVKB(String shortkey, String value)
	{
		String longkey = null;
		if (shortkey != null && !shortkey.isEmpty() && value != null && !value.isEmpty() && (shortkey.equalsIgnoreCase("vkb") || shortkey.equalsIgnoreCase("genepanel") || shortkey.equalsIgnoreCase("geneset")))
		{
			longkey = getLongKey(shortkey);
			if (longkey != null && !longkey.isEmpty())
			{
				int index = longkey.indexOf(".");
				if (index > 0)
				{
					longkey = longkey.substring(0, index + 1) + value;
				}
				else
				{
					longkey = null;
				}
			}
		}
		return longkey;
	}
	
	/**
	 * The returned enum constant name is passed to AnnotationSourceType.valueOf by
	 * SearchAutoComplete; other keys give null.
	 */
	static public String getVKBKey(String shortkey)
	{
		String key = null;
		if (shortkey != null && !shortkey.isEmpty())
		{
			if (shortkey.equalsIgnoreCase("vkb"))
			{
				key = AnnotationSourceType.VARIANTKB.toString();
			}
			else if (shortkey.equalsIgnoreCase("genepanel"))
			{
				key = AnnotationSourceType.GENEPANEL.toString();
			}
			else if (shortkey.equalsIgnoreCase("geneset"))
			{
				key = AnnotationSourceType.GENESET.toString();
			}
		}
		return key;
	}
	
	static public List<String> getVKBKeys()
	{
		List<String> keys = new ArrayList<String>();
		keys.add("vkb");
		keys.add("genepanel");
		keys.add("geneset");
		return keys;
	}
	
}
