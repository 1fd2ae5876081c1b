/*
 * Produces sorted autocomplete suggestions for a search term written as "key:value". The static
 * entry point makes an instance and calls getACCandidates, which splits the term with getKey and
 * getValue and turns the short key into long keys through SearchKeyMapper. Matches are gathered in
 * a set, so duplicates drop out before sorting. For vkb, genepanel and geneset the suggestions are
 * annotation source names. For "function" they are FunctionalClassification names starting with
 * the value. For other keys, each annotation source named by the long key is asked for matching
 * context values.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAutoComplete {
	
	/**
	 * Returns the text before the first colon, so "gene:BRCA" gives "gene"; null when there is no
	 * colon or it is the first character.
	 */
	private String getKey(String str)
	{
		String key = null;
		if (str != null && !str.isEmpty())
		{
			int index = str.indexOf(":");
			if (index > 0)
			{
				key = str.substring(0, index);
			}
		}
		return key;
	}
	
	/**
	 * Returns the text after the first colon, with one enclosing pair of brackets removed, so
	 * "vkb:[abc]" gives "abc". It is null when nothing follows the colon, and then getACCandidates
	 * returns an empty array.
	 */
	private String getValue(String str)
	{
		String value = null;
		if (str != null && !str.isEmpty())
		{
			int index = str.indexOf(":");
			if (index > 0 && index < str.length() - 1)
			{
				value = str.substring(index + 1);
				if (value.startsWith("[") && value.endsWith("]"))
				{
					value = value.substring(1, value.length() - 1);
				}
			}
		}
		return value;
	}
	
	/**
	 * "genes" expands to two fixed gene sources; any other name is looked up as a single source,
	 * and a null or empty name gives an empty array.
	 */
	private AnnotationSource[] getAnnotationSources(String srcName) throws Exception
	{
		List<AnnotationSource> list = new ArrayList<AnnotationSource> ();
		if (srcName != null && !srcName.isEmpty())
		{
			AnnotationSource as = null;
			if (srcName.equals("genes"))
			{
				as = AnnotationSource.matchAnnotationSource("hg19_refgene_63");
				list.add(as);
				as = AnnotationSource.matchAnnotationSource("hg19_ensgene_74");
				list.add(as);
			}
			else
			{
				as = AnnotationSource.matchAnnotationSource(srcName);
				list.add(as);
			}
		}
		return list.toArray(new AnnotationSource[0]);
	}
	
	private List<String> getMatchingFunctionalClassifications(String value)
	{
		List<String> list = new ArrayList<String> ();
		if (value != null && !value.isEmpty())
		{
			int length = value.length();
			Pattern pattern = Pattern.compile(Pattern.quote(value), Pattern.CASE_INSENSITIVE);
			for (FunctionalClassification f : FunctionalClassification.values())
			{
				String s = f.toString();
				// case-insensitive prefix match
				Matcher m = pattern.matcher(s).region(0, Math.min(length, s.length()));
				if (m.find()) 
				{
					list.add(s);
				}
			}
		}
		// A sorted fixed-size list is returned when something matched; otherwise the empty
		// ArrayList is returned.
		String[] results = list.toArray(new String[0]);
		if (results.length > 0)
		{
			Arrays.sort(results);
			list = Arrays.asList(results);
		}
		return list;
	}
	
	private String[] getACCandidates(String str) throws Exception
	{
		String[] list = new String[0];
		
		String key = getKey(str);
		if (key != null && !key.isEmpty()) // shortkey
		{
			String value = getValue(str);
			if (value != null)
			{
				List<String> longkey = new ArrayList<String> ();
				boolean vkb = SearchKeyMapper.isVKB(key);
				if (vkb)
				{
					AnnotationSourceType asType = AnnotationSourceType.valueOf(SearchKeyMapper.getVKBKey(key));
					List<String> srcList = AnnotationSource.matchAnnotationSources(value, asType);
					if (srcList.size() > 0)
					{
						for (String src : srcList)
						{
							longkey.add(SearchKeyMapper.getLongKeyForVKB(key, src));
						}
					}
				}
				else
				{
					longkey.add(SearchKeyMapper.getLongKey(key));
				}
				// getLongKey returns its input when the key is unmapped, so an unchanged key or an
				// empty list means the short key was not recognised. The key is then guessed from
				// the whole input. "chr1:100" gives short key "chr1", which is assumed unmapped,
				// and SearchKeyUtil.getKey then yields "locus".
				if (longkey.size() == 0 || longkey.get(0).equals(key))
				{
					key = SearchKeyUtil.getKey(str);
					longkey.add(SearchKeyMapper.getLongKey(key));
					vkb = false;
				}
				Set<String> hash = new HashSet<String> ();
				if (longkey.size() > 0)
				{
					for (String lk : longkey)
					{
						// Long keys without a source name add nothing.
						String srcName = FilterKey.getSrcName(lk);
						if (srcName != null)
						{
							if (vkb)
							{
								hash.add(srcName);
							}
							else
							{
								if (key.equals("function"))
								{
									hash.addAll(getMatchingFunctionalClassifications(value));
								}
								else
								{
									AnnotationSource[] asArray = getAnnotationSources(srcName);
									for (AnnotationSource as : asArray)
									{
										// Source keys are queried with an "f." prefix.
										String srckey = "f." + FilterKey.getSrcKey(lk);
										hash.addAll(as.getMatchingContext(srckey, value));
									}
								}
							}
						}
					}
					
				}
				if (hash.size() > 0)
				{
					list = hash.toArray(new String[0]);
					Arrays.sort(list);
				}
			}
		}
		else
		{
			// Reached when the input has no non-empty text before a colon.
			throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2044, str));
		}
		
		return list;
	}
	
	public static String[] getAutoCompleteCandidates(String str) throws Exception
    {
    	SearchAutoComplete sac = new SearchAutoComplete();
    	return sac.getACCandidates(str);
    }
}
