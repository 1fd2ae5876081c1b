/*
 * Finds analysis directories whose stored name equals a requested name and builds a plain-text
 * report on them. getAnalysis loads the data directory from server.properties and walks it
 * recursively, classifying each directory by its depth below that directory and pruning user
 * directories whose names are not valid email addresses. If that walk finds nothing, it searches
 * from the current working directory for folders holding tertiary/global.ini. Each found directory
 * whose tertiary .ini files yield an analysis id and sample ids is reported with its path
 * breakdown, application type and derived names. The requested name lives in the analysis field
 * and datadir is static, so both are shared across calls.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.apprunner.JSONUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;

public class SearchAnalysis {
	private String analysis = null;
	private int orgdepth = 1;
	/**
	 * Static and set by setDataDir; while it is null the path helpers treat every directory as
	 * UNKNOWN or return early.
	 */
	private static String datadir = null;
	private enum DIRECTORY_TYPE {DATA, ORGANIZATION, USER, SAMPLE, ANALYSIS, UNDERANALYSIS, ONPATH, UNKNOWN};

	private Logger logger = Logger.getLogger(SearchAnalysis.class);

	/**
	 * Throws when server.properties is missing or not a regular file.
	 */
	public static String setDataDir() throws Exception {
		File config = new File(Config.getBuildRoot()+File.separator+"server"+File.separator+"server.properties");
		if (config == null || !config.exists() || !config.isFile()) {
			throw new Exception("Cannot find server.properties!");
		}
		Config.loadFromFile(config);
		datadir = (String)Config.get("lifescope.projects");
		return datadir;
	}

	/**
	 * Both descendants and ancestors of the data directory count, since the test is a string
	 * prefix check in either direction.
	 */
	private boolean onDataDirPath(File f) {
		boolean same = false;
		
		if (f == null || !f.exists() || datadir == null || datadir.isEmpty()) {
			return same;
		}
		
		String path = f.getAbsolutePath().trim(); 
		if (path.startsWith(datadir) || datadir.startsWith(path)) {
			same = true; 
		}

		return same;
	}
	
	private DIRECTORY_TYPE getDirectoryType(File dir) {
		DIRECTORY_TYPE type = DIRECTORY_TYPE.UNKNOWN;

		if (dir == null || !dir.exists() || !dir.isDirectory() || !onDataDirPath(dir)) {
			return type;
		}
		
		// Type comes from the difference in segment counts. With orgdepth 1 and datadir /d (2
		// segments, counting the leading empty one), /d/o is ORGANIZATION (diff 1), /d/o/u USER
		// (2), /d/o/u/s SAMPLE (3), /d/o/u/s/a ANALYSIS (4) and anything deeper UNDERANALYSIS; a
		// shorter path is ONPATH.
		int dlength =  datadir.split(File.separator).length;
		int flength =  dir.getAbsolutePath().split(File.separator).length;

		if (flength < dlength) {
			type = DIRECTORY_TYPE.ONPATH;
		} else {
			int diff = flength - dlength;
			if (diff == 0) {
				type = DIRECTORY_TYPE.DATA;
			} else if (diff <= orgdepth) {
				type = DIRECTORY_TYPE.ORGANIZATION;
			} else if (diff == orgdepth+1) {
				type = DIRECTORY_TYPE.USER;
			} else if (diff == orgdepth+2) {
				type = DIRECTORY_TYPE.SAMPLE;
			} else if (diff == orgdepth+3) {
				type = DIRECTORY_TYPE.ANALYSIS;
			} else if (diff >= orgdepth+4) {
				type = DIRECTORY_TYPE.UNDERANALYSIS;
			}
		}

		return type;
	}

	/**
	 * Either the InternetAddress parse or its strict validate() can throw AddressException, and
	 * both mean invalid.
	 */
	private boolean isValidEmailAddress(String email) {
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
	 * Prefers userAnalysisName from AnalysisData.json and falls back to analysisName from
	 * analysisSamples.json when the first is absent, null or empty; returns null if neither yields
	 * a name.
	 */
	private String getAnalysisName(File dir) throws Exception {
		String name = null;
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return name;
		}

		boolean found = false;
		File f = new File(dir.getAbsolutePath()+File.separator+"AnalysisData.json");
		if (f != null && f.exists() && f.isFile()) {
			Map<String, Object>data = JSONUtil.readMapFromFile(f);
			if (data != null) {
				String appname = (String)data.get("userAnalysisName");
				if (appname != null && !appname.isEmpty()) {
					found = true;
					name = appname;
				}
			}
		}

		if (!found) {
			f = new File(dir.getAbsolutePath()+File.separator+"analysisSamples.json");
			if (f != null && f.exists() && f.isFile()) {
				Map<String, Object>data = JSONUtil.readMapFromFile(f);
				if (data != null) {
					String appname = (String)data.get("analysisName");
					if (appname != null && !appname.isEmpty()) {
						found = true;
						name = appname;
					}
				}
			}
		}

		return name;
	}

	/**
	 * USER directories pass only with a valid email address as name, ANALYSIS directories only
	 * when their stored name equals the requested one, and SAMPLE directories always pass.
	 */
	private boolean isValid(File dir, DIRECTORY_TYPE dtype) throws Exception {
		boolean valid = false;
		
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return valid;
		}
		
		if (dtype == DIRECTORY_TYPE.USER) {
			if (isValidEmailAddress(dir.getName())) {
				valid = true;
			}
		} else if (dtype == DIRECTORY_TYPE.SAMPLE) {
			// go thru: users.sample
			// TODO: validate sample-name???
			valid = true;
		} else if (dtype == DIRECTORY_TYPE.ANALYSIS) {
			// go thru: analysis
			String t = getAnalysisName(dir);
			if (t != null && !t.isEmpty() && t.equals(analysis)) {
				valid = true;
			}
		} else if (dtype != DIRECTORY_TYPE.UNKNOWN || dtype != DIRECTORY_TYPE.UNDERANALYSIS) {
			// go thru: all others
			valid = true;
		}  
		
		return valid;
	}

	/**
	 * An invalid directory prunes its whole subtree and plain files yield nothing. An ANALYSIS
	 * directory is collected without descending, a directory below one climbs to its enclosing
	 * analysis, and any other valid directory recurses into its children.
	 */
	private List<File> getVMs(File dir) throws Exception {
		List<File> analysislist = new ArrayList<File>();

		if (dir == null) {
			return analysislist;
		}
		
		// get directory type
		DIRECTORY_TYPE dtype = getDirectoryType(dir);

		if (!isValid(dir, dtype)) {
			return analysislist;
		}

		if (dtype == DIRECTORY_TYPE.ANALYSIS && isValid(dir, dtype)) {			
			analysislist.add(dir);
		} else if (dtype == DIRECTORY_TYPE.UNDERANALYSIS) {
			// go up to find analysis
			File d = dir;
			// Each getParentFile drops one segment, so the depth difference falls by one per step
			// until it reaches the ANALYSIS depth.
			while (dtype != DIRECTORY_TYPE.ANALYSIS) {
				d = d.getParentFile();
				dtype = getDirectoryType(d);
			}
			if (dtype == DIRECTORY_TYPE.ANALYSIS && isValid(d, dtype)) {
				analysislist.add(d);
			}
		} else {
			// continue with sub-directories
			File[] children = dir.listFiles();
			for (int i=0; children != null && i < children.length; i++) {
				analysislist.addAll(getVMs(children[i]));
			}
		}

		return analysislist;
	}

	private List<File> getVMDirs() throws Exception {
		List<File> vms = new ArrayList<File>();
		
		// The data directory is reloaded on each search, so a changed server.properties takes
		// effect next time.
		setDataDir();		
		if (datadir == null || datadir.isEmpty()) {
			return vms;
		}
		
		File dir = new File(datadir);
		vms.addAll(getVMs(dir));
		
		return vms;
	}

	//
	// Search for directories containing tertiary/global.ini whose analysis name equals analysis
	//
	private List<File> getAdhocDir(File dir) throws Exception {
		List<File> analysislist = new ArrayList<File>();

		if (dir == null || !dir.isDirectory()) {
			return analysislist;
		}

		// A directory holding a tertiary folder is a leaf: it is collected only when
		// tertiary/global.ini exists and its name matches, and its subfolders are never searched.
		File tertiary = new File(dir, "tertiary");
		if (tertiary != null && tertiary.isDirectory()) {
			// check global.ini
			File inifile = new File(tertiary, "global.ini");
			if (inifile != null && inifile.isFile()) {
				String aname = getAnalysisName(dir);
				if (aname != null && !aname.isEmpty() && aname.equals(analysis)) {
					analysislist.add(dir);
				}
			}
		} else {
			// continue with sub-directories
			File[] children = dir.listFiles();
			if (children != null && children.length > 0) {
				for (File c: children) {
					if (c.isDirectory()) {
						analysislist.addAll(getAdhocDir(c));
					}
				}
			}
		}

		return analysislist;
	}

	private List<File> getAdhocDirs() throws Exception {
		List<File> vms = new ArrayList<File>();

		// An empty path made absolute is the current working directory, where the fallback search
		// starts.
		File dir = new File("");
		vms.addAll(getAdhocDir(dir.getAbsoluteFile()));

		return vms;
	}

	private String printAnalysisInfo(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();
		
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return buffer.toString();
		}
		
		String path = dir.getAbsolutePath(); 
		buffer.append("Directory: "+path+"\n\n");
		
		if (datadir == null || !path.startsWith(datadir)) {
			return buffer.toString();
		}
			
		// Each segment past the data directory is labelled with the type of the path built so far:
		// with datadir /d, the path /d/o/u gives "Organization:" o and "User:" u.
		String[] segs = path.split(File.separator);
		// start with data directory
		String datapath = datadir;
		for (int index=datapath.split(File.separator).length; index < segs.length; index++) {
			datapath += File.separator+segs[index];
			DIRECTORY_TYPE dtype = getDirectoryType(new File(datapath));
			String key = dtype.toString().toLowerCase();
			buffer.append(WordUtils.capitalize(key)+":\t"+segs[index]+"\n");
		}
		buffer.append("\n");
		
		// With no pattern, SimpleDateFormat uses the default locale's short date and time format.
		SimpleDateFormat date = new SimpleDateFormat();
		buffer.append("Last Modification Time: "+date.format(dir.lastModified()));
		buffer.append("\n\n");
		
		return buffer.toString();
	}

	/**
	 * Returns the trimmed text after the first '=' on the first line whose key matches ignoring
	 * case, or null; lines with no '=' or with '=' first are skipped.
	 */
	private String getData(File file, String key) throws Exception {
		String value = null;
		
		if (file == null || !file.exists() || !file.isFile()) {
			return value;
		}
		
		FileReader reader = new FileReader(file);
		BufferedReader br = new BufferedReader(reader);
		String line = br.readLine();
		
		while (line != null) {
			line = line.trim();
			int index = line.indexOf("=");
			if (index > 0) {
			  String k = line.substring(0, index).trim(); 
			  if (k.equalsIgnoreCase(key)) { 
				  value = line.substring(index+1, line.length()).trim(); 
				  break;
			  }
			}
			line = br.readLine();
		}
		br.close();
		reader.close();
		
		return value;
	}
	
	private String printApplicationType(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();
		
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return buffer.toString();
		}
		
		// Gives one "Application Type:" line, or an empty string when the file or the value is
		// missing.
		File f = new File(dir.getAbsolutePath()+File.separator+"analysisSamples.json");
		if (f != null && f.exists() && f.isFile()) {
			Map<String, Object>data = JSONUtil.readMapFromFile(f);
			if (data != null) {
				String appType = (String)data.get("applicationType");
				if (appType != null && !appType.isEmpty()) {
					buffer.append("Application Type: "+appType+"\n");
				}
			}
		}
		
		return buffer.toString();
	}
	
	// Variome: token_analysis.id
	private String printVMName(File dir) throws Exception {
		StringBuilder buffer = new StringBuilder();

		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return buffer.toString();
		}
		
		// Any .ini file in tertiary may supply a sample id, but only global.ini supplies the
		// analysis id; without an analysis id nothing is printed.
		String tertiary = dir.getAbsolutePath() + File.separator + "tertiary";
		File tdir = new File(tertiary);
		if (tdir != null && tdir.exists() && tdir.isDirectory()) {
			String analysisid = null;
			List<String> sampleids = new ArrayList<String>();
			String tmp = null;
			File[] children = tdir.listFiles();
			for (int i=0; i < children.length; i++) {
				String fn = children[i].getName();
				if (fn.endsWith(".ini")) {
					if (fn.equalsIgnoreCase("global.ini")) {
						analysisid = getData(children[i], "analysis.analysis.id");
					}
					tmp = getData(children[i], "analysis.sample.id");
					if (tmp != null && !tmp.isEmpty()) {
						sampleids.add(tmp);
					}
				}
			}
			if (analysisid != null && sampleids.size() > 0) {
				for (String s: sampleids) {
					// Sample ids starting with a digit get an 's' prefix: sample 12 with analysis
					// id 7 gives s12_7, sample abc gives abc_7.
					if (Character.isDigit(s.charAt(0))) {
					  buffer.append("Variome: s"+s+"_"+analysisid+"\n");
					} else {
					  buffer.append("Variome: "+s+"_"+analysisid+"\n");
					}
				}
			}
		}

		return buffer.toString();
	}
	
	public String getAnalysis(String analysis) throws Exception {
		// The requested name is stored before searching because isValid and getAdhocDir compare
		// against it.
		this.analysis = analysis;
		StringBuilder buffer = new StringBuilder("\n");
		
		long startTime = (new Date()).getTime();

		// searching thru each leaf node of the data directory 
		List<File> dirs = getVMDirs();
		
		// check if it is an adhoc-analysis
		if (dirs == null || dirs.isEmpty()) {
			dirs = getAdhocDirs();
		}
		
		int count = 0;
		// Only directories that produce at least one derived name line are counted and reported;
		// the rest are skipped silently.
		for (File d: dirs) {
			String vmnames = printVMName(d);

			// good analysis when vmnames is not empty
			if (vmnames == null || vmnames.isEmpty()) {				 
				continue;
			}
			
			count++;
			buffer.append(printAnalysisInfo(d));
			
			String appType = printApplicationType(d);
			if (appType != null && !appType.isEmpty()) {
			  buffer.append(printApplicationType(d));
			  buffer.append("\n");
			}
			
			buffer.append(vmnames);
			buffer.append("\n");
			
			buffer.append("====================\n");
			buffer.append("\n");
		}
		
		buffer.append("There are "+count+" analysis found!\n");
		buffer.append("Elapsed time is "+((new Date()).getTime()-startTime)+" milliseconds.\n");
		
		return buffer.toString();
	}

}
