/*
 * Finds analysis directories on disk and builds a text report of the variome names each one holds.
 * The public getVMs stores its filters in instance fields, then picks one of two walks. The first
 * walks the data tree named in server.properties, classifying each directory by its depth below
 * the data root and pruning by the user, sample and file-name patterns. The ad hoc walk searches
 * down from the working directory for a tertiary folder holding global.ini. Results are sorted by
 * modification time, and each one is reported from its tertiary .ini files, its path and
 * analysisSamples.json.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.apprunner.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;

public class SearchVMNames {
	private String sample = null;
	private String userid = null;
	private String fname = null;
	/**
	 * Number of directory levels below the data root that count as organization levels; the user,
	 * sample and analysis levels start after them.
	 */
	private int orgdepth = 1;
	/**
	 * Shared by all instances and set only by setDataDir, so every depth and path test depends on
	 * that call having run.
	 */
	private static String datadir = null;
	/**
	 * Levels of the data tree, assigned in getDirectoryType; ONPATH marks an ancestor of the data
	 * root and UNKNOWN anything off the root's path or not a directory.
	 */
	private enum DIRECTORY_TYPE {DATA, ORGANIZATION, USER, SAMPLE, ANALYSIS, UNDERANALYSIS, ONPATH, UNKNOWN};
	private Logger logger = Logger.getLogger(SearchVMNames.class);

	public SearchVMNames(){

	}

	/**
	 * Reloads the configuration from server/server.properties under the build root on every call;
	 * if the projects key is absent the field becomes null and getVMDirs returns an empty list.
	 */
	public static String setDataDir() throws Exception {
		File config = new File(Config.getBuildRoot() + File.separator + "server" + File.separator + "server.properties");
		if(config!= null && config.exists() && config.isFile()){
			Config.loadFromFile(config);
			datadir = (String)Config.get("lifescope.projects");
		}else{
			throw new Exception("Cannot find server.properties!");
		}
		return datadir;
	}

	private boolean onDataDirPath(File f) {
		boolean same = false;
		if(f != null && f.exists() && datadir != null && !datadir.isEmpty()){
			String path = f.getAbsolutePath().trim();
			// Plain string prefixes are compared in both directions, so ancestors of the data root
			// count as on its path as well as its descendants.
			if(path.startsWith(datadir) || datadir.startsWith(path)) {
				same = true;
			}
		}
		return same;
	}

	private DIRECTORY_TYPE getDirectoryType(File dir){
		DIRECTORY_TYPE type = DIRECTORY_TYPE.UNKNOWN;
		if(dir != null && dir.exists() && dir.isDirectory() && onDataDirPath(dir)){
			int dlength = datadir.split(Pattern.quote(File.separator)).length;
			int flength = dir.getAbsolutePath().split(Pattern.quote(File.separator)).length;
			if(flength < dlength){
				type = DIRECTORY_TYPE.ONPATH;
			}else{
				int diff = flength - dlength;
				if(diff == 0){
					type = DIRECTORY_TYPE.DATA;
				}else if(diff <= orgdepth){
					type = DIRECTORY_TYPE.ORGANIZATION;
				}else if(diff == orgdepth + 1){
					type = DIRECTORY_TYPE.USER;
				}else if(diff == orgdepth + 2){
					type = DIRECTORY_TYPE.SAMPLE;
				}else if(diff == orgdepth + 3){
					type = DIRECTORY_TYPE.ANALYSIS;
				}else if(diff >= orgdepth + 4){
					type = DIRECTORY_TYPE.UNDERANALYSIS;
				}
			}
		}
		return type;
	}

	private boolean isValidEmailAddress(String email){
		boolean result = true;
		try {
			InternetAddress emailAddr = new InternetAddress(email);
			emailAddr.validate();
		} catch (AddressException ex) {
			result = false;
		}
		return result;
	}

	/**
	 * User directories must parse as an email address and, when userid is set, contain a
	 * case-insensitive match for it as a regular expression; sample directories must match the
	 * sample pattern; analysis directories, when fname is set, need a tertiary subfolder and at
	 * least one entry of their own matching fname. Other known levels pass and UNKNOWN never does.
	 */
	private boolean isValid(File dir, DIRECTORY_TYPE dtype){
		boolean valid = false;
		if(dir != null && dir.exists() && dir.isDirectory()){
			if(dtype == DIRECTORY_TYPE.USER){
				if(isValidEmailAddress(dir.getName())){
					if(userid != null && !userid.isEmpty()){
						Pattern pattern = Pattern.compile(userid, Pattern.CASE_INSENSITIVE);
						Matcher matcher = pattern.matcher(dir.getName());
						if(matcher.find()) {
							valid = true;
						}
					}else{
						valid = true;
					}
				}
			}else if (dtype == DIRECTORY_TYPE.SAMPLE){
				if(sample != null && !sample.isEmpty()){
					Pattern pattern = Pattern.compile(sample, Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(dir.getName());
					if(matcher.find()) {
						valid = true;
					}
				}else{
					valid = true;
				}
			}else if (dtype == DIRECTORY_TYPE.ANALYSIS){
				if(fname != null && !fname.isEmpty()){
					File tertiary = new File(dir.getAbsolutePath() +  File.separator + "tertiary");
					if(tertiary != null && tertiary.exists() && tertiary.isDirectory()){
						File[] children = dir.listFiles(new FileNameFilter(fname));
						if(children != null && children.length > 0){
							valid = true;
						}
					}
				}else{
					valid = true;
				}
			}else if(dtype != DIRECTORY_TYPE.UNKNOWN){
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Descends through the data, organization, user and sample levels, so a user or sample that
	 * fails isValid prunes its whole subtree; plain files are classified UNKNOWN and add nothing.
	 */
	private List<File> getVMs(File dir) throws Exception {
		List<File> analysislist = new ArrayList<File>();
		if(dir != null){
			DIRECTORY_TYPE dtype = getDirectoryType(dir);
			if(isValid(dir,dtype)) {
				if (dtype == DIRECTORY_TYPE.ANALYSIS) {
					analysislist.add(dir);
				}else if(dtype == DIRECTORY_TYPE.UNDERANALYSIS){
					// walk up to the enclosing analysis directory
					File d = dir;
					// Reached only when the search starts below an analysis, since the recursion
					// stops at the analysis level; each parent is one segment shorter, so the loop
					// reaches the analysis level, which is then validated here.
					while(dtype != DIRECTORY_TYPE.ANALYSIS){
						d = d.getParentFile();
						dtype = getDirectoryType(d);
					}
					if(dtype == DIRECTORY_TYPE.ANALYSIS) {
						if(isValid(d,dtype)) {
							analysislist.add(d);
						}
					}
				} else {
					File[] children = dir.listFiles();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							analysislist.addAll(getVMs(children[i]));
						}
					}
				}
			}
		}
		return analysislist;
	}

	private List<File> getVMDirs() throws Exception {
		List<File> vms = new ArrayList<File>();
		setDataDir();
		if(datadir != null && !datadir.isEmpty()){
			File dir = new File(System.getProperty("user.dir"));
			// The walk starts at the working directory when it lies on the data root's path;
			// otherwise the root's first component is taken, e.g. /data from /data/projects, and a
			// working directory outside that as well makes the walk start at the data root.
			if(!onDataDirPath(dir)){
				int index = datadir.indexOf(File.separator, 1);
				if(index > 0){
					String root = datadir.substring(0,index);
					if(!dir.getAbsolutePath().startsWith(root)) {
						dir = new File(datadir);
					}
				}
			}
			vms.addAll(getVMs(dir));
			File[] array = vms.toArray(new File[0]);
			// Oldest analysis first; Arrays.asList gives a fixed-size list.
			Arrays.sort(array, new SortDir());
			vms =Arrays.asList(array);
		}
		return vms;
	}

	/**
	 * Ignores the data root and all filters: a directory whose tertiary subfolder holds a
	 * global.ini file is an analysis, a tertiary subfolder without global.ini ends the descent,
	 * and any other directory is searched through its subdirectories.
	 */
	private List<File> getAdhocDir(File dir) {
		List<File> analysislist = new ArrayList<File>();
		if(dir != null && dir.isDirectory()) {
			File tertiary = new File(dir,"tertiary");
			if (tertiary != null && tertiary.isDirectory()){
				File inifile = new File(tertiary,"global.ini");
				if(inifile != null && inifile.isFile()){
					analysislist.add(dir);
				}
			}else {
				File[] children = dir.listFiles();
				if(children != null && children.length > 0) {
					for (File c : children) {
						if(c.isDirectory()) {
							analysislist.addAll(getAdhocDir(c));
						}
					}
				}
			}
		}
		return analysislist;
	}

	private List<File> getAdhocDirs() {
		List<File> vms = new ArrayList<File>();
		File dir = new File("");
		vms.addAll(getAdhocDir(dir.getAbsoluteFile()));
		File[] array = vms.toArray(new File[0]);
		Arrays.sort(array, new SortDir());
		vms =Arrays.asList(array);
		return vms;
	}

	private String printAnalysisInfo(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();
		if(dir != null && dir.exists() && dir.isDirectory()){
			String path = dir.getAbsolutePath();
			buffer.append("Directory: " + path + "\n\n");
			if(datadir != null && path.startsWith(datadir)){
				String[] segs = path.split(File.separator);
				String datapath = datadir;
				int index = datapath.split(File.separator).length;
				while(index < segs.length){
					datapath += File.separator + segs[index];
					DIRECTORY_TYPE dtype = getDirectoryType(new File(datapath));
					String key = dtype.toString().toLowerCase();
					buffer.append(WordUtils.capitalize(key) + ":\t" + segs[index] + "\n");
					index++;
				}
				buffer.append("\n");
				SimpleDateFormat date = new SimpleDateFormat();
				buffer.append("Last Modification Time: " + date.format(dir.lastModified()));
				buffer.append("\n\n");
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the trimmed value of the first line whose text before the first '=' equals the key
	 * ignoring case; lines without '=' or starting with it are skipped, and null means no match or
	 * no file.
	 */
	private String getData(File file, String key) throws Exception {
		String value = null;
		if(file != null && file.exists() && file.isFile()) {
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {
				line = line.trim();
				int index = line.indexOf("=");
				if (index > 0) {
					String k = line.substring(0, index).trim();
					if (k.equalsIgnoreCase(key)) {
						value = line.substring(index + 1, line.length()).trim();
						break;
					}
				}
				line = br.readLine();
			}
			br.close();
			reader.close();
			return value;
		}else{
			return value;
		}
	}

	private String printApplicationType(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();
		if(dir != null && dir.exists() && dir.isDirectory()){
			File f = new File(dir.getAbsolutePath() + File.separator + "analysisSamples.json");
			if(f != null && f.exists() && f.isFile()) {
				Map<String, Object> data = JSONUtil.readMapFromFile(f);
				if(data != null) {
					String appType = (String) data.get("applicationType");
					if (appType != null && !appType.isEmpty()) {
						buffer.append("Application Type: " + appType + "\n");
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * The analysis id comes only from global.ini, while sample ids are read from every .ini file
	 * in tertiary, global.ini included; nothing is printed without an analysis id and at least one
	 * sample id.
	 */
	private String printVMName(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();
		if(dir != null && dir.exists() && dir.isDirectory()){
			String tertiary = dir.getAbsolutePath() + File.separator + "tertiary";
			File tdir = new File(tertiary);
			if(tdir != null && tdir.exists() && tdir.isDirectory()) {
				String analysisid = null;
				List<String> sampleids = new ArrayList<String>();
				File[] children = tdir.listFiles();
				for(int i = 0; i < children.length; i++)
				{
					String fn = children[i].getName();
					if(fn.endsWith(".ini")) {
						if(fn.equalsIgnoreCase("global.ini")) {
							analysisid = getData(children[i], "analysis.analysis.id");
						}
						String tmp = getData(children[i], "analysis.sample.id");
						if(tmp != null && !tmp.isEmpty()) {
							sampleids.add(tmp);
						}
					}
				}
				if(analysisid != null && sampleids.size() > 0){
					for(String s : sampleids){
						// A sample id starting with a digit gets an s prefix: sample 123 in
						// analysis A7 prints Variome: s123_A7, sample NA1 prints Variome: NA1_A7.
						if(Character.isDigit(s.charAt(0))) {
							buffer.append("Variome: s" +s + "_" + analysisid + "\n");
						}else{
							buffer.append("Variome: " + s + "_" + analysisid + "\n");
						}
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * The filters go into fields read by isValid and getDirectoryType during the walk, so they are
	 * set before the directory list is built and replace those of any earlier call. Directories
	 * yielding no Variome lines are left out of both the report and the count.
	 */
	public String getVMs(String sample, String userid, String fname, int orgdepth, boolean adhoc ) throws Exception {
		StringBuilder buffer = new StringBuilder("\n");
		long startTime = (new Date()).getTime();
		this.sample = sample;
		this.userid = userid;
		this.fname = fname;
		this.orgdepth = orgdepth;
		List<File> dirs = adhoc ? getAdhocDirs() : getVMDirs();
		int count = 0;
		for(File d : dirs){
			String vmnames = printVMName(d);
			if(vmnames != null && !vmnames.isEmpty()){
				count++;
				buffer.append(printAnalysisInfo(d));
				String appType = printApplicationType(d);
				if(appType != null && !appType.isEmpty()) {
					buffer.append(printApplicationType(d));
					buffer.append("\n");
				}
				buffer.append(vmnames);
				buffer.append("\n");
				buffer.append("====================\n");
				buffer.append("\n");
			}
		}
		buffer.append("There are " + count + " analysis found!" + "\n");
		buffer.append("Elapsed time is " + ((new Date()).getTime() - startTime) + " milliseconds." + "\n");
		return buffer.toString();
	}

	/**
	 * Earlier modification time sorts first; two nulls are equal, and a pair with exactly one null
	 * yields -1 whichever side is null.
	 */
	private class SortDir implements Comparator<File> {

		public int compare(File file1, File file2)  {
			int result = -1;
			if(file1 == null && file2 == null){
				result = 0;
			}else if(file1 != null && file2 != null) {
				long time1 = file1.lastModified();
				long time2 = file2.lastModified();
				if (time1 == time2) {
					result = 0;
				} else if (time1 > time2) {
					result = 1;
				}
			}
			return result;
		}

	}

	/**
	 * With a null or empty pattern every file is accepted; otherwise a file passes when its name
	 * contains a case-insensitive match.
	 */
	private class FileNameFilter implements FileFilter {

		private Pattern pattern = null;

		private FileNameFilter(String ex) {
			if(ex != null && !ex.isEmpty() ) {
				pattern = Pattern.compile(ex, Pattern.CASE_INSENSITIVE);
			}
		}
		public boolean accept(File file) {
			boolean valid = false;
			if(pattern == null){
				valid = true;
			}else {
				Matcher matcher = pattern.matcher(file.getName());
				valid = matcher.find();
			}
			return valid;
		}
	}
}
