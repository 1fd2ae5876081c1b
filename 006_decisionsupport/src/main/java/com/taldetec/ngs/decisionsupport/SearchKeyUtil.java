/*
 * Guesses which search key a raw value belongs to from its shape. getKey checks for a dbSNP id, a
 * transcript id, a gene symbol and a chromosome locus, in that order. getPotentialKeys strips
 * asterisks first and returns either the guessed key or every mapped key except the four guessable
 * ones.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyUtil {
	
	/**
	 * Accepts "chr" or "CHR" followed by an integer, optionally with ":integer", with asterisks
	 * ignored. "chr7:140453136" and "chrX" pass. "chrX:100" fails because the colon branch
	 * requires both parts to parse as integers, and "chr:5" fails on the empty chromosome.
	 */
	static public boolean isLocus(String data)
	{
		boolean locus = false;
		if (data != null && !data.isEmpty())
		{
			if (data.startsWith("chr") || data.startsWith("CHR"))
			{
				int index = data.indexOf(":");
				if (index > 0 && index < data.length() - 1)
				{
					String sub1 = data.substring(3, index).replaceAll("\\*", "");
					String sub2 = data.substring(index+1).replaceAll("\\*", "");
					try
					{
						Integer.parseInt(sub1);
						Integer.parseInt(sub2);
						locus = true;
					}
					catch (Exception ex)
					{
						
					}
				}
				else if (data.length() > 3)
				{
					String sub = data.substring(3).replaceAll("\\*", "");
					try
					{
						Integer.parseInt(sub);
						locus = true;
					}
					catch (Exception ex)
					{
						if (sub.equalsIgnoreCase("X"))
						{
							locus = true;
						}
						else if (sub.equalsIgnoreCase("Y"))
						{
							locus = true;
						}
						else if (sub.equalsIgnoreCase("M"))
						{
							locus = true;
						}
					}
				}
			}
		}
		return locus;
	}
	
	/**
	 * Only the third character is checked, so "rs1abc" also counts.
	 */
	static public boolean isDbsnp(String data)
	{
		boolean dbsnp = false;
		if (data != null && data.length() > 2)
		{
			if (data.startsWith("rs"))
			{
				if (Character.isDigit(data.charAt(2)))
				{
					dbsnp = true;
				}
			}
		}
		return dbsnp;
	}
	
	/**
	 * NM_ or NR_ must be followed by a digit, and ENST likewise.
	 */
	static public boolean isGeneTrans(String data)
	{
		boolean trans = false;
		if (data != null && data.length() > 3)
		{
			if (data.startsWith("NM_") || data.startsWith("NR_"))
			{
				if (Character.isDigit(data.charAt(3)))
				{
					trans = true;
				}
			}
			else if (data.length() > 4)
			{
				if (data.startsWith("ENST"))
				{
					if (Character.isDigit(data.charAt(4)))
					{
						trans = true;
					}
				}
			}
		}
		return trans;
	}
	
	/**
	 * Every character must be an uppercase letter, digit, dot or hyphen, so "BRCA1" passes and
	 * "Brca1" fails.
	 */
	static public boolean isGene(String data)
	{
		boolean gene = false;
		if (data != null && !data.isEmpty())
		{
			gene = true;
			for (int i = 0; i < data.length(); i++)
			{
				char c = data.charAt(i);
				if (!Character.isUpperCase(c) && !Character.isDigit(c) && c != '.' && c != '-')
				{
					gene = false;
					break;
				}
			}
		}
		return gene;
	}
	
	/**
	 * Order matters: "ENST0001" also satisfies isGene, so the transcript test must run first.
	 * Unrecognised input returns an empty string, not null.
	 */
	static public String getKey(String data)
	{
		String key = "";
		if (data != null && !data.isEmpty())
		{
			if (isDbsnp(data))
			{
				key = SearchKeyMapper.getDBSNPKey();
			}
			else if (isGeneTrans(data))
			{
				key = SearchKeyMapper.getTranscriptKey();
			}
			else if (isGene(data))
			{
				key = SearchKeyMapper.getGeneKey();
			}
			else if (isLocus(data))
			{
				key = SearchKeyMapper.getLocusKey();
			}
		}
		return key;
	}
	
	static public List<String> getPotentialKeys(String data)
	{
		List<String> keys = new ArrayList<String> ();
		if (data != null && !data.isEmpty())
		{
			String key = SearchKeyUtil.getKey(data.replaceAll("\\*", ""));
			if (key != null && !key.isEmpty())
			{
				keys.add(key);
			}
			else
			{
				// Copied into an ArrayList because getKeys returns a fixed-size list that cannot
				// be removed from.
				keys.addAll(SearchKeyMapper.getKeys());
				keys.remove(SearchKeyMapper.getDBSNPKey());
				keys.remove(SearchKeyMapper.getTranscriptKey());
				keys.remove(SearchKeyMapper.getGeneKey());
				keys.remove(SearchKeyMapper.getLocusKey());
			}
		}
		return keys;
	}
	
}
