/*
 * Holds, per gene key, an ordered list of preferred transcript IDs, loaded from and saved to a
 * tab-separated text file whose rows are a gene, a tab, then comma-separated IDs.
 * getPreferredTranscripts(File) is the loading entry point: it records the file, then parses each
 * line into the map. setTranscriptIds edits the map, and save writes it back in the same format,
 * which load can re-read because it trims each ID.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class PreferredTranscripts {

	private File preferredTransFile;
	/**
	 * Keyed by the first column; a gene appearing on two lines keeps only the later line's list.
	 */
	private Map<String, List<String>> preferredTransList = new HashMap<String, List<String>>();
	private Logger logger = Logger.getLogger(PreferredTranscripts.class);

    public PreferredTranscripts() {
    }

    private PreferredTranscripts(File file) {
    	preferredTransFile = file;
    }

    public static PreferredTranscripts getPreferredTranscripts(File file) throws Exception {
		PreferredTranscripts pts = new PreferredTranscripts(file);
		pts.load(file);
		return pts;
	}

    public File getPreferredTranscriptFile() {
    	return preferredTransFile;
    }

    /**
     * Returns null for a gene with no entry.
     */
    public List<String> getTranscriptIds(String gene) {
    	return preferredTransList.get(gene);
    }

    public Map<String, java.util.List<String>> getPreferredTranscripts() {
		return preferredTransList;
	}

    /**
     * Splits on commas and trims each ID. StringTokenizer skips empty fields, so "A,,B" yields [A,
     * B]; null input yields an empty list.
     */
    private List<String> getPreferredList(String data) {
    	ArrayList<String> list =  new ArrayList<String>();
		if (data != null) {
			StringTokenizer token = new StringTokenizer (data, ",");
			while (token.hasMoreTokens()) {
				String attr = token.nextToken();
				if (attr.length() > 0) {
					list.add(attr.trim());
				}
			}
		}
		return list;
	}

    /**
     * Every line must split into exactly two tab-separated tokens, or loading stops with an
     * exception. Consecutive tabs count as one separator, and a blank line has zero tokens and
     * also fails. The cast below holds because getPreferredList always builds an ArrayList.
     */
    private void processLine(String line) throws Exception {
		StringTokenizer token = new StringTokenizer (line, "\t");
		if (token != null && token.countTokens() == 2) {
			int count = 0;
			String value = null;
			String hgnc = null;
			while (token.hasMoreTokens()) {
				value = token.nextToken();
				switch(count) {
					case 0:
						hgnc = value;
						break;
					case 1:
						ArrayList<String> list = (ArrayList<String>) getPreferredList(value);
						preferredTransList.put(hgnc, list);
						break;
				}
				count++;
			}
		} else {
			logger.error("File is not 2 columns." + line);
			throw new Exception("Input file must have 2 columns.");
		}
	}

    private void load (File file) throws Exception {
		logger.info("PreferredTranscripts.load()");
		long startTime = new Date().getTime() ;
		FileReader reader = new FileReader(preferredTransFile);
		BufferedReader br = new BufferedReader (reader);
		try {
		String line = br.readLine ();
		// Lines are trimmed first, so leading or trailing whitespace does not create extra tokens.
		while (line != null) {  //process file line by line
			line = line.trim();
			processLine (line);
			line = br.readLine () ;
		}
		} finally {
			br.close ();
			reader.close ();
		}

		logger.info("Preferred transcripts file " + preferredTransFile.getAbsolutePath() + " has been loaded.");
		logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");
		// An empty file loads without error and leaves the map empty.
		if (preferredTransList.size() == 0) {
			logger.info("Preferred transcripts file " + preferredTransFile.getAbsolutePath() + " is empty, all relevant transcripts will be removed.");
		}
	}

    /**
     * A null gene is ignored; a null or empty list deletes the gene's entry instead of storing it.
     */
    public void setTranscriptIds(String gene, List<String> transids) {
		if (gene != null) {
			if (transids != null && !transids.isEmpty()) {
				preferredTransList.put(gene, transids);
			} else {
				preferredTransList.remove(gene);
			}
		}
	}

    /**
     * Entries are written in HashMap order, with IDs joined by ", "; a null file writes nothing.
     */
    public void save(File file) throws Exception {
		if (file != null) {
			FileWriter writer = new FileWriter(file);
			BufferedWriter wr = new BufferedWriter(writer);
			try {

			for (String gene : preferredTransList.keySet()) {
				wr.write(gene);
				wr.append("\t");
				List<String> transcripts = preferredTransList.get(gene);
				for (int i = 0; i < transcripts.size(); i++) {
					if (i > 0) {
						wr.append(", ");
					}
					wr.append(transcripts.get(i));
				}
				wr.flush();
	            wr.newLine();

			}
			} finally {
				wr.close();
				writer.close();
			}
		}
	}

}
