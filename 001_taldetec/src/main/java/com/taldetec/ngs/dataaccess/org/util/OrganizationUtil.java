/*
 * Command-line tool that creates an organization from a key=value text file. main first runs init,
 * which builds the Spring context from a file under the version root directory and loads the
 * country list. It then reads the input file into a map and hands that map to the
 * verOrganizationUtil bean, calling validateMap, then createOrgWithAdmin, then
 * createInitialDataForOrganization with the returned id. getBean depends on ctx, which is set only
 * by init, so init must run before any bean lookup.
 */
package com.taldetec.ngs.dataaccess.org.util;

import au.com.bytecode.opencsv.CSVReader;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class OrganizationUtil {
	private static File lifescopeRootDir;
	private static final String DEFAULT_APP_CONTEXT = "database/conf/applicationContext-organization-creator.xml";
	private static String ORG_INPUTS = null;
	private static final Logger logger = Logger.getLogger(OrganizationUtil.class);
	/**
	 * Stays null until init runs loadCountries, after which it holds the first column of every
	 * data row in Countries.csv.
	 */
	public static List<String> countries = null;
	private static FileSystemXmlApplicationContext ctx = null;

	/**
	 * Exits with status 1 when there are no arguments, when validation fails, or when creating the
	 * initial data fails, and with status 0 on success. An IOException from init or loadProperties
	 * becomes a RuntimeException. Exceptions from createOrgWithAdmin are not caught and leave main
	 * directly.
	 */
	public static void main(String[] args) throws ValidationException, GRDatabaseException, GREntityNotFoundException {
		if (args.length <= 0) {
			logger.info("Usage: OrganizationUtil <organization_detail_text_file_path>");
			System.exit(1);
		} else {
			ORG_INPUTS = args[0];
			logger.info("Organization detail file path: " + ORG_INPUTS);
		}
		Map<String, String> map = null;
		String orgId;
		try {
			init();
			map = loadProperties();
		} catch (IOException e) {
			logger.error(e, e);
			throw new RuntimeException("Could not find file!!");
		}
		VerOrganizationUtil verOrganizationUtil = getBean(VerOrganizationUtil.class, "verOrganizationUtil");
		try {
			verOrganizationUtil.validateMap(map);
		} catch (ValidationException e) {
			// ValidationException keeps a list of messages, so the whole list is logged rather
			// than just the first message.
			logger.error(e.getMessages(), e);
			System.exit(1);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			System.exit(1);
		}
		orgId = verOrganizationUtil.createOrgWithAdmin(map);
		try {
			verOrganizationUtil.createInitialDataForOrganization(orgId);
		} catch (Exception e) {
			logger.error(e, e);
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Validate.isTrue throws IllegalArgumentException when the version root path is not an
	 * existing directory. The application context XML is resolved relative to that root, and a
	 * missing file stops startup with a RuntimeException.
	 */
	private static void init() throws IOException {
		lifescopeRootDir = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		Validate.isTrue(
				lifescopeRootDir != null && lifescopeRootDir.isDirectory(),
				String.format("%s is not set. Please ensure that the environment is set before Creating Org is called",
						VersionConstant.BIOSCOPEROOT_VERSION_PATH));
		File appContextFile = new File(lifescopeRootDir, DEFAULT_APP_CONTEXT);
		if (!appContextFile.exists()) {
			throw new RuntimeException("Could not find the default app context!!");
		}
		ctx = new FileSystemXmlApplicationContext("file:" + appContextFile.getAbsolutePath());
		countries = loadCountries();
	}

	/**
	 * The cast is unchecked and clzz only fixes the return type, so a bean of another type fails
	 * with ClassCastException at the caller's assignment. If init has not run, ctx is null and the
	 * call throws NullPointerException.
	 */
	public static <T> T getBean(final Class<T> clzz, final String beanName) {
		return (T) ctx.getBean(beanName);
	}

	/**
	 * Splits each line on every "=", and only lines that produce exactly two parts keep a value.
	 * For example "name=Lab" maps name to Lab, "name" maps name to null, "url=a=b" maps url to
	 * null because it splits into three parts, and a blank line adds the empty key with null. A
	 * key that repeats later in the file overwrites the earlier value.
	 */
	private static Map<String, String> loadProperties() throws IOException {
		Map<String, String> map = new HashMap<>();
		FileReader file = new FileReader(ORG_INPUTS);
		BufferedReader br = new BufferedReader(file);
		String scan;
		while ((scan = br.readLine()) != null) {
			String pair[] = scan.split("=");
			if (pair.length == 2) {
				map.put(pair[0], pair[1]);
			} else {
				map.put(pair[0], null);
			}
			logger.info(" Property Name : Value -------" + scan);
		}
		br.close();
		return map;
	}

	/**
	 * The CSV path is built from a different VersionConstant class than init uses. The reader's
	 * skip-lines argument of 1 drops the header row, and only column 0 of each row is kept.
	 */
	private static List<String> loadCountries() throws IOException {
		List<String> countries = new ArrayList<>();
		String csvFile = com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
				+ File.separator + "server" + File.separator + "Countries.csv";
		// skip the header line
		CSVReader csvReader = new CSVReader(new FileReader(csvFile), ',', '"', 1);
		List<String[]> content = csvReader.readAll();
		logger.info("CSV file parsed");
		for (Object object : content) {
			String[] row = (String[]) object;
			countries.add(row[0]);
		}
		csvReader.close();
		return countries;
	}
}
