/*
 * Command line front end for AppRunner. It takes ./apps as the build dir when present, otherwise
 * the root from the BIOSCOPEROOT setting, and uses the canonical current directory as the analysis
 * dir. It then dispatches on the first argument to list apps, types or the cache, run apps, filter
 * by type, verify a package, report one app's status, write context.json, or call the activation
 * methods in turn. A wrong argument count prints usage and returns normally.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;

/**
 * Command line entry point for the apprunner.
 */
public class AppRunnerCmd {
	// build path/env
	public static String buildRoot = null;

	/**
	 * A null path tries the environment variable first, then the system property of the same name,
	 * then ".". A non-null path is used unchanged.
	 */
	public static void setBuildRoot(String buildPath) {
		if (buildPath == null) {
			buildRoot = System.getenv("BIOSCOPEROOT");
			if (buildRoot == null) {
				buildRoot = System.getProperty("BIOSCOPEROOT");
			}
				
			if (buildRoot == null) {
				buildRoot = ".";
			}
		} else {
			buildRoot = buildPath;
		}		
	}
	
	/**
	 * Resolved once; later calls return the stored value even if the environment changes.
	 */
	public static String getBuildRoot() {
		if (buildRoot == null) setBuildRoot(null);
		return buildRoot;
	}
	
	/**
	 * Splits on commas and trims each token. "a, b,,c" gives ["a","b","","c"], and trailing empty
	 * tokens are dropped by split.
	 */
	private static List<String> getStringList(String data) {
		List<String> list = new ArrayList<String>();
				
		if (data != null && !data.isEmpty()) {
			String[] tokens = data.split(",");
			for (int i=0; i<tokens.length; i++) {
				list.add(tokens[i].trim());
			}
		}
		
		return list;
	}

	/**
	 * Any token that is not an integer throws NumberFormatException, which escapes main.
	 */
	private static List<Integer> getIntegerList(String data) {
		List<Integer> list = new ArrayList<Integer>();
		 		
		if (data != null && !data.isEmpty()) {
			String[] tokens = data.split(",");
			for (int i=0; i<tokens.length; i++) {
				list.add(Integer.valueOf(tokens[i].trim()));
			}
		}
		
		return list;
	}

	public static void main(String[] args) throws Exception {
		// Sends log4j output to the console with the default layout.
		BasicConfigurator.configure();

		File buildDir = new File(".");
		// check if in buildpath
		if (!new File(buildDir, "apps").exists()) {
			// is $BIOSCOPEROOT set
			if (".".equals(getBuildRoot())) {
				System.err.println("No ./apps dir or IR env context found");
				return;
			} else {
				buildDir = new File(buildRoot);
			}
		}

		if (args.length == 0) {
			System.out
					.println("Usage: apprunner ls|run|filter|mkctx|activate [args]");
			return;
		}

		// Building the runner already scans the analysis dir to prime the cache, before any
		// subcommand runs.
		AppRunner ap = new AppRunner(buildDir, new File(".").getCanonicalFile());

		if (args[0].equals("ls")) {
			if (args.length != 2) {
				System.err.println("Usage: apprunner ls apps|types|iocache");
				return;
			}

			if (args[1].equals("apps")) {
				for (AppMeta am : ap.listApps()) {
					System.out.println(am.toString());
				}
			} else if (args[1].equals("types")) {
				System.out.println(ap.listTypes());
			} else if (args[1].equals("iocache")) {
				System.out.println(ap.getIOCache().toString());
			}

		} else if (args[0].equals("run")) {
			if (args.length != 2) {
				System.err.println("Usage: apprunner run [appname]|[appdir]|all");
				return;
			}

			List<AppMeta> aml;

			// "all" feeds every installed app into the readiness loop, which orders them by
			// available inputs.
			if (args[1].equals("all")) {
				aml = ap.listApps();
			} else {
				AppMeta am = ap.getAppMeta(args[1]);
				aml = new ArrayList<AppMeta>();
				aml.add(am);
			}

			ap.runSerial(aml);

		} else if (args[0].equals("filter")) {
			if (args.length != 3) {
				System.err.println("Usage: apprunner filter [inputtype] [outputtype]");
				return;
			}

			String inType = args[1];
			String outType = args[2];

			// The literal "null" turns that filter off.
			if (inType.equals("null"))
				inType = null;
			if (outType.equals("null"))
				outType = null;

			for (AppMeta am : ap.filterApps(inType, outType)) {
				System.out.println(am.toString());
			}

		} else if (args[0].equals("verify")) {
			if (args.length < 2) {
				System.err.println("Usage: apprunner verify [zipfile]");
				return;
			}

			ap.verifyPackage(new File(args[1]));
		} else if (args[0].equals("status")) {
			if (args.length != 2) {
				System.err.println("Usage: apprunner status [appname]");
				return;
			}

			// check the run status of an applet
			AppMeta am = ap.getAppMeta(args[1]);
			RealizedApp ra = ap.getRealizedApp(am);

			// Checks run in this order, so a finished app is reported as finished even if another
			// check would also hold.
			if (ra.hasAlreadyRun()) {
				System.out.println("App has finished. Exit code: "
						+ ra.getExitCode());
			} else if (ra.isRunning()) {
				System.out.println("App is running.");
			} else if (ra.isReadyToRun()) {
				System.out.println("App is ready to run.");
			} else {
				System.out.println("App not ready to run.");
			}
		} else if (args[0].equals("mkctx")) {
			if (args.length != 7) {
				System.err.println("Usage: apprunner mkctx sampleIds sampleRelations analysisId userId authToken eCommerceEnabled");
				return;
			}

			Map<String, Object> sampleMeta = new HashMap<String, Object>();
			// sampleIds and sampleRelations are given as comma-separated lists, for example "1,2"
			// becomes a list of two entries.
			sampleMeta.put(AppConstants.SAMPLE_IDS, getStringList(args[1]));
			sampleMeta.put(AppConstants.SAMPLE_RELATIONS, getIntegerList(args[2]));
			ap.makeAnalysisContext(sampleMeta, Collections.<String, Object>singletonMap(AppConstants.ANALYSIS_ID, args[3]),
					Collections.<String, Object>singletonMap(AppConstants.USER_ID, args[4]), args[5], Boolean.parseBoolean(args[6]));
		} else if (args[0].equals("activate")) {
			if (args.length != 5) {
				System.err
						.println("Usage: apprunner activate app userid transid context");
				return;
			}

			AppMeta am = ap.getAppMeta(args[1]);
			
			// testing the code
			File descriptionhtml = am.getDescriptionFile();
			System.out.println("description.html is "+ descriptionhtml.getAbsolutePath());
			
			// The SKU list is fetched only to exercise the call; its result is not used.
			ap.getPluginSKUsToConsume(am, args[2], args[4]);
			
			
			ActivationStatus status = ap.preActivatePlugin(am, args[2], args[4]);
			System.out.println("preActivatePlugin status: " + status.toString());
			// Runs even when preActivatePlugin did not return Activated.
			status = ap.postActivatePlugin(am, args[2], args[3], args[4]);
			System.out.println("postActivatePlugin status: " + status.toString());
		} 
	} // main
} // class
