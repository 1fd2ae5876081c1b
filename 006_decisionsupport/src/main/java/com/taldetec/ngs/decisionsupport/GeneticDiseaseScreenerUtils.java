/*
 * Writes and reads the two tab-separated result files of the genetic disease screening step, each
 * placed by getFileName under an outputs/GeneticDiseaseActor-00 directory below a given path.
 * writeStatsFile dumps preformatted lines, and readStatsFile finds the three
 * parental-inconsistency columns from the "#chromosome" header row and reduces their totals to 0/1
 * flags. writeSummaryFile writes one category name and 0 or 1 per map entry, and readSummaryFile
 * parses those lines back into a category map. A reader finds a file only when given the same base
 * path its writer used.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GeneticDiseaseScreenerUtils {

	public final static String STATS_OUTPUT_FILE_NAME = "genetic_disease_statistics_output.txt";
	public final static String SUMMARY_OUTPUT_FILE_NAME = "genetic_disease_summary_output.txt";
	/**
	 * Together with ANALYSIS_OUTPUT_DIR this fixes the two directory levels that getFileName
	 * inserts between the caller's path and the file name.
	 */
	public final static String ACTOR_OUTPUT_DIR = "GeneticDiseaseActor-00";
	public final static String ANALYSIS_OUTPUT_DIR = "outputs";

	private static Log log = LogFactory
			.getLog(GeneticDiseaseScreenerUtils.class);
	private static boolean verbose = false;

	public static void writeStatsFile(String pathName,
			List<String> results) throws IOException {

		// The path is resolved through getFileName, so callers may pass either the run directory
		// or its outputs directory.
		String fileName = getFileName(pathName, STATS_OUTPUT_FILE_NAME);

		BufferedWriter file_writer;
		try {
			file_writer = new BufferedWriter(new FileWriter(new File(fileName)));
		} catch (IOException e) {
			// The original exception is replaced, so its cause is lost and only the target file
			// name reaches the caller.
			throw new IOException(
					"Unable to create the output statistics file named "
							+ fileName);
		}
		// An empty list still leaves an empty file behind, because the writer has already created
		// it.
		if (results.size() == 0) {
			file_writer.close();
			return;
		}

		for (String line: results) {
			file_writer.write(line);
			file_writer.newLine();
		}
		file_writer.close();
	}

	/**
	 * Returns a map with exactly the three inconsistency category names as keys, each 1 if any
	 * data row held a nonzero value in that column and 0 otherwise; a header missing any of the
	 * three names raises an exception, and a non-numeric cell raises NumberFormatException.
	 */
	public static HashMap<String, Integer> readStatsFile(String pathName) throws IOException, Exception {
		String fileName = getFileName(pathName, STATS_OUTPUT_FILE_NAME);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		BufferedReader file_reader;
		try {
			file_reader = new BufferedReader(new FileReader(new File(fileName)));
		} catch (IOException e) {
			throw new Exception(
					"Unable to read the output statistics file named \""
							+ fileName + "\"");
		}
		String father = GeneticCategoryType.InconsistentWithFather.name();
		String mother = GeneticCategoryType.InconsistentWithMother.name();
		String parents = GeneticCategoryType.InconsistentWithParents.name();

		String line = "";
		// initialize the index values in case they are not
		// found in the first line of the stat file
		Integer father_index = 0;
		Integer mother_index = 0;
		Integer parent_index = 0;
		Integer father_count = 0;
		Integer mother_count = 0;
		Integer parent_count = 0;
		try {
		while ((line = file_reader.readLine()) != null) {

			// Only a row whose first field is exactly "#chromosome" is treated as the header;
			// every other row is data.
			String[] data = line.split("\t");
			if (data[0].equals("#chromosome")) {
				for (int i = 1; i < data.length; i++) {
					if (data[i].equals(father)) {
						father_index = i;
					}
					if (data[i].equals(mother)) {
						mother_index = i;
					}
					if (data[i].equals(parents)) {
						parent_index = i;
					}
				}
				// Zero can mean "not found" because column 0 holds the chromosome and can never be
				// a category column.
				if ((father_index == 0) || (mother_index == 0)
						|| (parent_index == 0)) {
					throw new Exception(
							"Problem with genetic screener statistics file: can't find case names in "
									+ fileName);
				}
			} else {
				// Rows that come before the header are skipped, since no column positions are
				// known yet.
				if (father_index != 0) {
					for (int i = 0; i < data.length; i++) {
						father_count += Integer
								.parseInt(data[father_index]);
						mother_count += Integer
								.parseInt(data[mother_index]);
						parent_count += Integer
								.parseInt(data[parent_index]);
					}
				}
			}
		}
		} finally {
			file_reader.close();
		}

		// Sums are reduced to presence flags, so totals of 3, 0 and 7 become 1, 0 and 1.
		if (father_count != 0) {
			father_count = 1;
		}
		if (mother_count != 0) {
			mother_count = 1;
		}
		if (parent_count != 0) {
			parent_count = 1;
		}
		map.put(father, father_count);
		map.put(mother, mother_count);
		map.put(parents, parent_count);

		return map;
	}

	public static void writeSummaryFile(String pathName,
			Map<GeneticCategoryType, Boolean> checks) throws IOException {

		String fileName = getFileName(pathName, SUMMARY_OUTPUT_FILE_NAME);

		BufferedWriter file_writer;
		try {
			file_writer = new BufferedWriter(new FileWriter(new File(fileName)));
		} catch (IOException e) {
			throw new IOException(
					"Unable to create the output summary statistics file named "
							+ fileName);
		}
		// An empty map yields an empty summary file, which readSummaryFile then returns as an
		// empty map.
		if (checks.size() == 0) {
			file_writer.close();
			return;
		}

		final String TAB = "\t";

		// Lines appear in the map's key iteration order, with true written as 1 and false as 0,
		// for example "InconsistentWithFather\t1".
		for (GeneticCategoryType key : checks.keySet()) {
			boolean value = checks.get(key);

			Integer ival = (value ? 1 : 0);

			String line = key.name() + TAB + ival;
			file_writer.write(line);
			file_writer.newLine();
		}
		file_writer.close();
	}

	/**
	 * Each line needs at least two tab-separated fields with an integer second field, or an
	 * exception is thrown; a name outside the three categories is stored under a null key.
	 */
	public static Map<GeneticCategoryType, Integer> readSummaryFile(String pathName) throws IOException,
			Exception {

		Map<GeneticCategoryType, Integer> map = new HashMap<GeneticCategoryType, Integer>();
		String fileName = getFileName(pathName, SUMMARY_OUTPUT_FILE_NAME);

		BufferedReader file_reader;
		try {
			file_reader = new BufferedReader(new FileReader(new File(fileName)));
		} catch (IOException e) {
			throw new Exception(
					"Unable to read the output statistics file named \""
							+ fileName + "\"");
		}
		String father = GeneticCategoryType.InconsistentWithFather.name();
		String mother = GeneticCategoryType.InconsistentWithMother.name();
		String parents = GeneticCategoryType.InconsistentWithParents.name();
		HashMap<String, GeneticCategoryType> enum_map = new HashMap<String, GeneticCategoryType>();
		enum_map.put(father, GeneticCategoryType.InconsistentWithFather);
		enum_map.put(mother, GeneticCategoryType.InconsistentWithMother);
		enum_map.put(parents, GeneticCategoryType.InconsistentWithParents);
		String line = "";

		log.info(">>> read file:");
		while ((line = file_reader.readLine()) != null) {
			String[] data = line.split("\t");
			Integer ival = Integer.parseInt(data[1]);
			GeneticCategoryType enum_val = enum_map.get(data[0]);
			map.put(enum_val, ival);
		}
		file_reader.close();

		return map;
	}

	public static String getFileName(String pathName, String fileName) {
		String[] dirs = pathName.split(Pattern.quote(Character.toString(File.separatorChar)));
		String last = dirs[dirs.length - 1];
		if(dirs[dirs.length - 1].equals(ANALYSIS_OUTPUT_DIR)){
			return pathName + File.separatorChar + ACTOR_OUTPUT_DIR
			+ File.separatorChar + fileName;
		} else {
			return pathName + File.separatorChar + ANALYSIS_OUTPUT_DIR
			+ File.separatorChar + ACTOR_OUTPUT_DIR
			+ File.separatorChar + fileName;			
		}
		
	}

}
