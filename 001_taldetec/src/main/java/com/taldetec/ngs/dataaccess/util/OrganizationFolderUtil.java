/*
 * Static file-system helpers for organizations. createOrgFolder builds an organization's upload,
 * reference and UI folders under the configured projects root and links demo data and reference
 * folders from a shared organization into it. linkFile picks a Windows mklink command or FilesUtil
 * by operating system. The scan methods collect .vcf and .bam files per directory through
 * ReadSetFileFilter, and scanFolderAandCopywithChild can also copy them into a relative
 * destination tree with copyFile.
 */
package com.taldetec.ngs.dataaccess.util;

import com.taldetec.ngs.ezstorage.util.FilesUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public abstract class OrganizationFolderUtil {
	
	private  static final Logger logger = Logger.getLogger(OrganizationFolderUtil.class);

	/**
	 * Builds the folder tree under the "lifescope.projects" root. The shared organization's data
	 * and reference folders become demodata and defaultreference inside the new organization's
	 * folder, and any existing links are replaced.
	 */
	public static void createOrgFolder(String groupName) throws Exception {    	

		String rootData = null;        

		Properties prop = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		rootData = prop.getProperty("lifescope.projects");
		// A missing or empty setting falls back to the working directory.
		if(rootData == null || rootData.equals("")) {
		    rootData = ".";
		}
		
		// Each run of whitespace becomes one underscore, so "IR Org" becomes "IR_Org"; the same
		// rule is applied to the shared organization name below.
		String organization = groupName.replaceAll("\\s+", "_");
		
		String iruFolder = organization+File.separator+"data"+File.separator+"IRU_Uploads";		
		// The delete flag is passed down to every level. File.delete fails on a non-empty
		// directory, so folders that already hold content are kept.
		createFolders(rootData,iruFolder,true);

		String vcfFolder = organization+File.separator+"data"+File.separator+"VCF_Uploads";            
		createFolders(rootData,vcfFolder,true);

		String refFolder = organization+File.separator+"reference";  
		createFolders(rootData,refFolder,true);

		String uiFolder = organization+File.separator+".ui";
		createFolders(rootData,uiFolder,true);

		String taldeTecOrg= "TaldeTec Ion Torrent Business";
		taldeTecOrg =taldeTecOrg.replaceAll("\\s+","_");

		File srcDataFile = new File(String.format("%s%s%s%s%s",rootData,File.separator,taldeTecOrg,File.separator,"data"));	
		File destDataFile =  new File(String.format("%s%s%s%s%s",rootData,File.separator,organization,File.separator,"demodata"));
		linkFile(srcDataFile, destDataFile, true);

		File srcRefFile = new File(String.format("%s%s%s%s%s",rootData,File.separator,taldeTecOrg,File.separator,"reference"));	
		File destRefFile =  new File(String.format("%s%s%s%s%s",rootData,File.separator,organization,File.separator,"defaultreference"));
		linkFile(srcRefFile, destRefFile, true);	  
	}   
	
	/**
	 * Links destination to source. An existing destination is deleted first only when the first
	 * optional flag is true; otherwise the method returns without linking.
	 */
	public  static void linkFile(File source, File destination, boolean... deleteExistingLink) throws IOException {		
		
		String osInfo;
		osInfo = getOSInfo();
		
		boolean delete = false;
		if(deleteExistingLink != null && deleteExistingLink.length > 0) {
			delete = deleteExistingLink[0];
		}
		if(destination.exists() && delete) {
			destination.delete();
		} else if( destination.exists() && !delete) {
			return;
		}
		// Windows uses a directory symbolic link through cmd; every other system goes through
		// FilesUtil.
		switch(osInfo) {
		case "WINDOWS":
			createWindowsSoftLink(source,destination);
			break;
		default:
			FilesUtil.linkFile(source, destination);
		}
	}
	
	/**
	 * Defaults to LINUX when the os.name value matches none of the checks. Matching "indows" on
	 * the lowercased name catches any "Windows ..." value.
	 */
	private static String getOSInfo() {
		String osInfo;
		osInfo = OPERATING_SYSTEM.LINUX.getValue();
		String OS = System.getProperty("os.name").toLowerCase(); 
		if (OS.indexOf("indows") >= 0) { 
			osInfo = OPERATING_SYSTEM.WINDOWS.getValue();
		} else if (OS.indexOf("mac") >= 0) { 
			osInfo = OPERATING_SYSTEM.MAC.getValue();
		} else if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 ||    OS.indexOf( "aix" ) > 0) { 
			osInfo = OPERATING_SYSTEM.LINUX.getValue();
		} else if (OS.indexOf("sunos") >= 0) { 

			osInfo = OPERATING_SYSTEM.SOLARIS.getValue();
		}
		return osInfo;
	}
	
	public enum OPERATING_SYSTEM {
		WINDOWS("WINDOWS"),
		LINUX("LINUX"),
		MAC("MAC"),
		SOLARIS("SOLARIS");

		private String value;

		OPERATING_SYSTEM(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
	
	/**
	 * mklink expects the link path before the target, so dest is written first and src second,
	 * each quoted and with forward slashes. The process is started but not waited for, and a
	 * failure to start it is only logged.
	 */
	public static void createWindowsSoftLink(File src, File dest) {
		String option = "/D ";
		
		StringBuilder b=new StringBuilder("cmd /c mklink ");
		b.append(option);
		String destPath = dest.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
		String srcPath = src.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
		b.append("\"").append(destPath).append("\"").append(" ");
		b.append("\"").append(srcPath).append("\"");
		String commandLine = b.toString();
		logger.info("Windows softLink command : "+commandLine);
		try{
			java.lang.Runtime.getRuntime().exec(commandLine, null);
		}catch(IOException e) {
			logger.error("Error while creating windows softlink : "+e,e);
		}
	}
	
	/**
	 * Creates one path segment per call and recurses on the rest. Example: parent "root" and
	 * "IR_Org/data/IRU_Uploads" create root/IR_Org, then recurse with parent "root/IR_Org" and
	 * "data/IRU_Uploads", and so on until no separator is left. A null path does nothing.
	 */
	public static void createFolders(String parent, String fullFolderPath,boolean... deleteExisting) {

			if(fullFolderPath != null) {
				String folderName = fullFolderPath.indexOf(File.separator) > -1 ? 
						fullFolderPath.substring(0, fullFolderPath.indexOf(File.separator)):fullFolderPath;
			String folderPath = new StringBuilder(parent).append(File.separator).
					append(folderName).toString();
			File folder = new File(folderPath);
			boolean delete = false;
			if(deleteExisting != null && deleteExisting.length > 0) {
				delete = deleteExisting[0];
			}
			// With delete set, an existing folder is deleted and recreated; without it, only a
			// missing folder is created.
			if(folder.exists() && delete ) {
				folder.delete();
				folder.mkdir();
			}
			else if(!folder.exists()) {
				folder.mkdir();

			}

			if(fullFolderPath.indexOf(File.separator)>-1){
				String newFolderPath = fullFolderPath.substring(
					fullFolderPath.indexOf(File.separator)+1,fullFolderPath.length());
				createFolders(folderPath,newFolderPath,deleteExisting);
			}

		}
	}

	/**
	 * Maps each directory's absolute path to the matching files directly inside it, in the order
	 * they are found. Recursion shares the same map, and directories with no matching files get no
	 * entry.
	 */
	public static Map<String, List<File>> scanDirectory(File directory,Map<String,List<File>> fileCollection, boolean scanRecursivly) throws Exception{
		
		if(fileCollection == null) {
			fileCollection = new LinkedHashMap<String, List<File>>();
		}
		File[] childs = directory.listFiles(new ReadSetFileFilter());
		if(childs != null && childs.length > 0) {
			for( File file : childs) {
				if(file.isDirectory()) {
					if( scanRecursivly ) {
						fileCollection = scanDirectory(file,fileCollection, scanRecursivly);
					}
				} else {
					String directoryPath = directory.getAbsolutePath();
					List<File> childFiles = null;
					// Reuses the directory's list when one exists so that files are appended
					// rather than replaced.
					if(fileCollection.containsKey(directoryPath)) {
						childFiles = fileCollection.get(directoryPath);
					} else {
						childFiles = new ArrayList<File>();
					}
					childFiles.add(file);
					fileCollection.put(directoryPath, childFiles);
				}
			}
		}
		return fileCollection;
	}
	/**
	 * Accepts files whose names contain ".vcf" or ".bam" anywhere, so "a.vcf.gz" also passes, and
	 * visible directories whose names do not start with a dot.
	 */
	public static final class ReadSetFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return (pathname.isFile() &&
					(pathname.getName().indexOf(".vcf") != -1 ||  pathname.getName().indexOf(".bam") != -1 ))||
					(pathname.isDirectory() && !pathname.isHidden() && 
							!pathname.getName().startsWith("."));
		}
	}
	/**
	 * Copies matching files from srcDirectoryF into dataFolder/relativeDestDirectory, mirroring
	 * subdirectories when scanRecursivly is set, and maps each destination directory path to its
	 * files. With a null relative directory it only scans the source, as scanDirectory does.
	 */
	public static Map<String, List<File>> scanFolderAandCopywithChild(File dataFolder,File srcDirectoryF,String relativeDestDirectory,Map<String, List<File>> fileMap,boolean scanRecursivly) throws Exception {
		

		if(fileMap == null) {
			fileMap = new LinkedHashMap<String, List<File>>();
		}

		File[] srcFiles = srcDirectoryF.listFiles(new ReadSetFileFilter());
		if(srcFiles != null && srcFiles.length > 0) {

			if(relativeDestDirectory != null) {
				File relativeDir = new File(dataFolder,relativeDestDirectory);

				if(!relativeDir.exists()) {
					relativeDir.mkdirs();
				}
				List<File> newFiles = new ArrayList<File>();

				for(File f: srcFiles) {
					if(f.isDirectory()) {
						if(scanRecursivly) {
							File newDir = new File(relativeDir, f.getName());
							newDir.mkdirs();
							String newRelativeDir = relativeDestDirectory+File.separator+f.getName();
							fileMap = scanFolderAandCopywithChild(dataFolder,f, newRelativeDir, fileMap, scanRecursivly);
						}
					} else {
						File newFile = new File(relativeDir,f.getName());
						// An existing destination file is not overwritten; it is logged and still
						// listed as part of the result.
						if(newFile.exists()) {
							logger.error("File with name "+f.getName()+" already present at "+relativeDir);
						}else{
							newFile.createNewFile();
							copyFile(f, newFile);
						}
						newFiles.add(newFile);
					}
				}
				// Stored after the loop, so a destination path reached a second time replaces its
				// earlier list.
				fileMap.put(relativeDir.getAbsolutePath(),newFiles);

			} else 
				fileMap = scanDirectory(srcDirectoryF,fileMap,scanRecursivly);

		}
		return fileMap;
	}
	/**
	 * Streams the file in 1024-byte chunks until read returns -1 at end of file; both streams are
	 * closed only when copying completes without an exception.
	 */
	public static void copyFile(File srcFile,File destFile) throws Exception {
		InputStream inStream = new FileInputStream(srcFile);
		OutputStream outStream = new FileOutputStream(destFile);
		byte[] buffer = new byte[1024];
		int length;
		while((length = inStream.read(buffer)) > 0){
			outStream.write(buffer, 0, length);
		}
		inStream.close();
		outStream.close();
	}
	
	/**
	 * Builds the folder tree for a sample organization named "IR Org".
	 */
	public static void main(String[] args) throws Exception {
		createOrgFolder("IR Org");
	}
	
	/**
	 * Accepts only regular files ending in ".csv", in any letter case.
	 */
	public static final class CSVFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			return (file != null && file.isFile() &&
					file.getName().toLowerCase().endsWith(".csv"));
		}
	}
}
