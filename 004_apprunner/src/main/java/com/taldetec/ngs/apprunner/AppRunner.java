/*
 * Finds plugin apps under the build dir's apps folder, keeps the user's chosen plugin ids in
 * plugins/plugins.json under the analysis dir, and runs apps one after another. An IOCache maps
 * data types to file paths. It is seeded with the analysis dir's bam files when the runner is
 * built. runSerial adds each finished app's outputs to it, so apps needing those types become
 * ready on a later pass. The activation and SKU methods load a class named in the app meta from
 * apps/<id>/<id>.jar and call it by reflection through the thread's context class loader.
 */
package com.taldetec.ngs.apprunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Command line apprunner/workflowrunner core.
 */
public class AppRunner {
	private static Logger logger = Logger.getLogger(AppRunner.class);

	public static final String WORKDIR_KEY = "workdir";
	public static final String BINDIR_KEY = "binpath";
	public static final String PLUGINS_JSON_FILE = "plugins.json";
	public static final String PLUGINS_WORK_DIR = "plugins";

	/**
	 * Installed apps live here, one subdirectory per app holding appmeta.json and, for activation,
	 * <id>.jar.
	 */
	final File _appsDir;
	/**
	 * Holds plugins.json, context.json and one subdirectory per app id, which the activation calls
	 * pass to the plugin.
	 */
	final File _workDir;
	final File _buildDir;
	/**
	 * Shared by every RealizedApp this runner creates, so outputs recorded by one run are seen by
	 * the next.
	 */
	final IOCache _iocache;

	public AppRunner(File buildDir, File analysisDir) {
		_appsDir = new File(buildDir, "apps");
		_workDir = new File(analysisDir, PLUGINS_WORK_DIR);
		_buildDir = new File(buildDir.toString());

		_iocache = new IOCache();
		
		// prime the cache with bam files from the analysisDir
		AnalysisFiles af = new AnalysisFiles(analysisDir.getAbsolutePath());
		af.addUnmappedBamFiles(analysisDir.getAbsolutePath());
        // putAll semantics: a type already in the cache is replaced by the later entry.
        _iocache.add(af.getFiles());
        
        logger.info(">>>_buildDir:"+_buildDir.toString());       
	}

	public IOCache getIOCache() {
		return _iocache;
	}

	/**
	 * A name that exists as a path, relative to the working directory or absolute, is taken as the
	 * app dir itself. Its canonical parent and its own name are passed on, so "../myapp" resolves
	 * against the real parent of myapp. Any other name is looked up under the apps dir.
	 */
	public AppMeta getAppMeta(String app) throws Exception {
		// two ways to find a plugin
		File customDir = new File(app);
		if (customDir.exists()) {
			// custom plugin
			return AppMeta.getAppMeta(customDir
					.getCanonicalFile().getParentFile(), customDir
					.getName());
		}
		// plugins dir
		return AppMeta.getAppMeta(_appsDir, app);
	}

	/**
	 * Resolves each id stored in plugins.json through getAppMeta, in file order. A missing file,
	 * or a missing or empty "plugins" entry, gives an empty list. An exception from getAppMeta for
	 * any id ends the whole call.
	 */
	@SuppressWarnings("unchecked")
	public List<AppMeta> getSelectedPlugins() throws Exception {
		List<AppMeta> list = new ArrayList<AppMeta>();

		File file = new File(_workDir, PLUGINS_JSON_FILE);

		if (file != null && file.exists()) {
			Map<String, Object> data = JSONUtil.readMapFromFile(file);

			// Jackson reads a JSON array as a List, so the cast holds for files written by
			// setSelectedPlugins.
			List<String> namelist = (List<String>) data.get("plugins");
			if (namelist != null && !namelist.isEmpty()) {	
				for (String name : namelist) {
					list.add(getAppMeta(name));
				}
			}
		}

		return list;
	}

	/**
	 * Only app ids are stored. A null or empty list leaves any earlier selection on disk
	 * untouched. The plugins dir is created first if missing. All errors are printed and never
	 * thrown.
	 */
	public void setSelectedPlugins(List<AppMeta> plugins) {
		if (plugins != null && !plugins.isEmpty()) {
			try {
				File file = new File(_workDir, PLUGINS_JSON_FILE);

				if (file != null) {
					_workDir.mkdirs();
					// Does nothing when the file exists; the write below replaces its contents
					// either way.
					file.createNewFile();

					List<String> namelist = new ArrayList<String>();
					for (AppMeta am : plugins) {
						namelist.add(am.getAppId());
					}

					Map<String, Object> hash = new HashMap<String, Object>();
					hash.put("plugins", namelist);
					JSONUtil.writeMapToFile(file, hash);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns every direct subdirectory of the apps dir that contains appmeta.json, in the
	 * unspecified order of listFiles. An exception stops the scan and keeps the apps found so far.
	 */
	public List<AppMeta> listApps() {
		List<AppMeta> allApps = new ArrayList<AppMeta>();

		try {			
			File[] apps = _appsDir.listFiles();

			// listFiles returns null when the apps dir cannot be read
			if (apps == null) return allApps;
			
			for (File appName : apps) {
				if (appName.isDirectory()) {
					if (new File(appName, "appmeta.json")
								.exists()) {
						// Goes through getAppMeta, which tries the bare name as a path under the
						// working directory first, so a same-named folder there takes precedence.
						allApps.add(getAppMeta(appName.getName()));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return allApps;
	}

	/**
	 * Rescans the apps dir on each call. Together with getPostWorkflowPlugins it splits the
	 * installed apps by the inWorkflow flag.
	 */
	public List<AppMeta> getInWorkflowPlugins() throws Exception {
		List<AppMeta> allApps = listApps();
		List<AppMeta> inWorkflowApps = new ArrayList<AppMeta>();

		for (AppMeta am : allApps) {
			if (am.getInWorkflow()) {
				inWorkflowApps.add(am);
			}
		}
		
		return inWorkflowApps;		
	}

	public List<AppMeta> getPostWorkflowPlugins() throws Exception {
		List<AppMeta> allApps = listApps();
		List<AppMeta> postWorkflowApps = new ArrayList<AppMeta>();

		for (AppMeta am : allApps) {
			if (!am.getInWorkflow()) {
				postWorkflowApps.add(am);
			}
		}
		
		return postWorkflowApps;				
	}

	/**
	 * A null type skips that test. Otherwise the app must list inType among its inputs and outType
	 * among its outputs, compared exactly. For example, ("unmapped-bam", null) returns every app
	 * that takes unmapped-bam. An app whose check throws is logged and left out.
	 */
	public List<AppMeta> filterApps(String inType, String outType) {
		List<AppMeta> allApps = listApps();
		List<AppMeta> filteredApps = new ArrayList<AppMeta>();

		for (AppMeta am : allApps) {
			try {

				// select by input
				if (inType != null) {
					boolean match = false;
					for (String t : am.getInputs())
						if (inType.equals(t)) {
							match = true;
							break;
						}

					if (!match)
						continue;
				}

				// select by output
				if (outType != null) {
					boolean match = false;
					for (String t : am.getOutputs())
						if (outType.equals(t)) {
							match = true;
							break;
						}

					if (!match)
						continue;
				}

				// passed inType and outType filter
				// choose this app
				filteredApps.add(am);

			} catch (Exception e) {
				logger.error(e);
			}
		}

		return filteredApps;
	}

	public RealizedApp getRealizedApp(AppMeta am) {
		return new RealizedApp(am, _workDir, _buildDir, _iocache);
	}

	/**
	 * Each pass scans the remaining apps and runs the first one found ready. Its outputs then go
	 * into the shared cache, which can make other apps ready. HashSet order is not list order, so
	 * which of several ready apps runs first is arbitrary. The loop ends when no apps remain. When
	 * none of the remaining apps is ready, it logs and returns without throwing. A failed run
	 * throws at once.
	 */
	public void runSerial(List<AppMeta> appset) throws Exception {
		logger.info(">>> Starting run of following apps:\n" + appset);
		logger.info(">>> Initial IOCache:\n" + _iocache.toString());
		logger.info(">>> _buildDir=" + _buildDir.toString());
		logger.info(">>> _workDir=" + _workDir.toString());

		// pick one app at a time and
		// run in a topological sort order
		HashSet<AppMeta> remainingApps = new HashSet<AppMeta>(appset);
		while (!remainingApps.isEmpty()) {
			// pick the next runnable app
			// from the remaining apps
			AppMeta appReadyToRun = null;
			for (AppMeta am : remainingApps) {
				// Readiness is checked against the cache as it stands on this pass.
				RealizedApp rzApp = new RealizedApp(am, _workDir, _buildDir,
						_iocache);
				if (rzApp.isReadyToRun()) {
					appReadyToRun = am;
					break;
				}
			}

			// run app
			if (appReadyToRun != null) {
				logger.info("Ready to run " + appReadyToRun.getAppId());
				RealizedApp rzApp = new RealizedApp(appReadyToRun, _workDir, _buildDir,
						_iocache);

				boolean appRunStatus = false;

				// cache previous run instead of re-running
				if (appReadyToRun.getRunOnceOnly() && rzApp.hasAlreadyRun()) {
					logger.info("Skipping already run app "
							+ appReadyToRun.getAppId());
					appRunStatus = true;
				} else {
					// normal run; prep and run
					rzApp.prepAppToRun();
					appRunStatus = rzApp.runApp();
				}

				// continue
				if (appRunStatus) {
					// succeeded
					// update iocache
					if (rzApp.getOutputs() != null) {
						// Each output file is prefixed with the app's work dir path, and linkout
						// outputs are not cached.
						_iocache.addRealizedOutputs(
								rzApp.getWorkDir(), rzApp.getOutputs());
						logger.debug("Updated iocache:\n" + _iocache.toString());
					} else {
						logger.warn("No output was created for application "
								+ appReadyToRun.getAppId());
					}

					// update list of apps that remain
					remainingApps.remove(appReadyToRun);

				} else {
					throw new Exception(appReadyToRun.getAppId()
							+ " has failed.");
				}

			} else {
				// no more apps to run
				// indicates insuf inputs
				logger.error("No more runnable apps. Could not run "
						+ remainingApps.toString());
				logger.error("Inputs not available. Current IO Cache: \n"
						+ _iocache.toString());
				// Apps still waiting stay unrun and the caller gets no exception.
				break;
			}
		}
	}

	public void runParallel(List<AppMeta> appset) throws Exception {
		throw new Exception("Not implemented");
	}

	/**
	 * Returns the selected plugins that list a linkout output (case-insensitive), followed by
	 * every installed post-workflow plugin. An app in both groups appears twice.
	 */
	public List<AppMeta> filterAppsByLinkout() throws Exception {
	    List<AppMeta> apps = new ArrayList<AppMeta>();
		List<AppMeta> selected = getSelectedPlugins();

		if (selected != null && !selected.isEmpty()) {
			for (AppMeta l : selected) {
				String[] outputs = l.getOutputs(); 
				if (outputs != null && outputs.length > 0) {
					for (String s : outputs) {
						if (s.equalsIgnoreCase("linkout")) {
							apps.add(l);
							// Stops at the first match, so an app with several linkout outputs is
							// added once.
							break;
						}						
					}
				}
			}
		}
		
		apps.addAll(getPostWorkflowPlugins());
		
		return apps;
	}

	/**
	 * Collects the union of all installed apps' input and output types; the set drops repeats.
	 */
	public Set<String> listTypes() {
		Set<String> types = new HashSet<String>();

		for (AppMeta am : listApps()) {
			for (String i : am.getInputs()) {
				types.add(i);
			}

			for (String o : am.getOutputs()) {
				types.add(o);
			}
		}

		// add built-in types
		// this is important in case some apps
		// not installed
		types.add("linkout");
		types.add("mapped-bam");
		types.add("unmapped-bam");
		types.add("variants");

		return types;
	}

	public boolean verifyPackage(File zip) {
		return true;
	}

	/**
	 * Maps are merged sample, analysis, user, so a later map wins on a shared key. authToken and
	 * eCommerceEnabled are put last and override same-named keys.
	 */
	public void makeAnalysisContext(Map<String, Object> sampleMeta,
			Map<String, Object> analysisMeta, Map<String, Object> userMeta,
			String authToken, boolean isECommerceEnabled) throws Exception {

		Map<String, Object> map = new HashMap<String, Object>();

		if (sampleMeta != null)
			map.putAll(sampleMeta);
		if (analysisMeta != null)
			map.putAll(analysisMeta);
		if (userMeta != null)
			map.putAll(userMeta);
		if (authToken != null)
			map.put("authToken", authToken);
		map.put("eCommerceEnabled", isECommerceEnabled);

		makeAnalysisContext(map);
	}

	/**
	 * Writes the map, plus a derived "variomes" list, to context.json in the plugins work dir, and
	 * alters the caller's map. Each sample id gets "s" prepended when it starts with a digit and
	 * is then joined to analysisId with "_". For example, sampleIds ["12","abc"] with analysisId
	 * "7" give ["s12_7","abc_7"].
	 */
	@SuppressWarnings("unchecked")
	public void makeAnalysisContext(Map<String, Object> map) throws Exception {

		File f = new File(_workDir, "context.json");

		// update variomes
		List<String> variomes = new ArrayList<String>();

		Object o = map.get("sampleIds");
		List<String> samples = new ArrayList<String>();
		// sampleIds may be a List or a String[]. Any other type, or no entry, gives an empty
		// variomes list.
		if (o instanceof List) {
			samples = (List<String>) map.get("sampleIds");
		} else if (o instanceof String[]) {
			samples = Arrays.asList((String[]) o);
		}

		for (String id : samples) {
			// An empty id makes charAt(0) throw StringIndexOutOfBoundsException.
			if (Character.isDigit(id.charAt(0)))
				id = "s" + id;
			// A missing analysisId yields ids ending in "_null", and a non-String value throws
			// ClassCastException.
			variomes.add(id + "_" + (String) map.get("analysisId"));
		}

		map.put("variomes", variomes);

		JSONUtil.writeObjectToFile(f, map);
	}

	/**
	 * Walks from the context loader up through its parents, looking for a URLClassLoader that
	 * already lists the plugin jar. Only if none does is a new URLClassLoader over the jar
	 * installed as context loader, with the old one as parent. A second call for the same plugin
	 * finds the jar in that new loader and adds nothing.
	 */
	@SuppressWarnings("rawtypes")
	private void addPluginToClassPath(String pluginid) throws Exception {
		URL jarURL = new URL("file://" + _appsDir.getAbsolutePath()
				+ File.separator + pluginid + File.separator + pluginid
				+ ".jar");
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		boolean found = false;
		for (ClassLoader l = cl; l != null && !found; l = l.getParent()) {
			// Loaders that are not URLClassLoaders contribute no URLs to the check.
			for (URL url : l instanceof URLClassLoader ? ((URLClassLoader) l).getURLs() : new URL[0]) {
				if (jarURL.equals(url)) {
					found = true;
					break;
				}
			}
		}

		// Since JDK 9 the application class loader is no URLClassLoader: the jar gets a loader of its own.
		if (!found) {
			Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { jarURL }, cl));
		}
	}

	/**
	 * Looks for license.txt, case-insensitive, directly in workDir/<appId>. Returns null when am
	 * is null, the dir is absent, or no such file exists.
	 */
	@SuppressWarnings("unused")
	private File getLicense(File workDir, AppMeta am) {
		File license = null;
		if (am != null) {
			File dir = new File(workDir, am.getAppId());
			if (dir.exists() && dir.isDirectory()) {
				File[] files = dir.listFiles();
				if (files != null && files.length > 0) {
					for (File f : files) {
						if (f.getName().equalsIgnoreCase("license.txt")) {
							license = f;
							break;
						}
					}
				}
			}
		}

		return license;
	}

	@SuppressWarnings("unused")
	private boolean isExpiredLicense(File license) throws Exception {
		boolean expired = true;

		if (license == null || !license.exists())
			return expired;

		FileReader reader = new FileReader(license);
		BufferedReader br = new BufferedReader(reader);

		String line = br.readLine();
		while (line != null) {
			line = line.trim();
			line = br.readLine();
		}

		br.close();
		reader.close();
		return expired;
	}

	/**
	 * Free and PayPerLicense apps return Activated without any plugin call. Any other value, null
	 * included, returns Unactivated. PayPerUse apps must name an activation class, or an exception
	 * is thrown. Otherwise the class is loaded from the plugin jar, and its preActivate(File,
	 * File, String, String) result is returned.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActivationStatus preActivatePlugin(AppMeta am, String userid,
			String context) throws Exception {

		PayOption po = am.getPayOption();

		if (po == PayOption.Free) {
			return ActivationStatus.Activated;
		} else if (po == PayOption.PayPerLicense) {
			return ActivationStatus.Activated;
		} else if (po == PayOption.PayPerUse) {
			String activationClassName = am.getActivationClass();
			if (activationClassName != null && !activationClassName.isEmpty()) {
				String pluginid = am.getAppId();
				this.addPluginToClassPath(pluginid);
			
				// Loading through the context loader makes classes from the jar just added
				// visible.
				URLClassLoader cl = (URLClassLoader) Thread.currentThread()
						.getContextClassLoader();
				Class cls = (Class) cl.loadClass(activationClassName);
				// Needs a public no-argument constructor in the activation class.
				Object obj = cls.newInstance();
				Class[] param = new Class[4];
				param[0] = File.class;
				param[1] = File.class;
				param[2] = String.class;
				param[3] = String.class;
				Method method = cls.getMethod("preActivate", param);
	
				// The conf name is the lowercased id: app "MyApp" gives apps/MyApp/myapp.conf.
				File conf = new File(_appsDir, am.getAppId() + File.separator
						+ am.getAppId().toLowerCase() + ".conf");
				File dir = new File(_workDir, am.getAppId());
				// An exception thrown inside preActivate reaches the caller wrapped in
				// InvocationTargetException.
				return (ActivationStatus) method.invoke(obj,
						new Object[] { conf, dir, userid, context });
			} 
			else {
				String msg = am.getAppId()+": activation class is not found!";
				logger.error(msg);
				throw new Exception(msg);
			}
		} else {
			return ActivationStatus.Unactivated;
		}
	}

	/**
	 * Unlike preActivatePlugin, this ignores the pay option and always needs an activation class.
	 * It calls postActivate with the transaction id added between userid and context.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ActivationStatus postActivatePlugin(AppMeta am, String userid,
			String transid, String context) throws Exception {

		String activationClassName = am.getActivationClass();
		if (activationClassName != null && !activationClassName.isEmpty()) {
			String pluginid = am.getAppId();
			this.addPluginToClassPath(pluginid);
			
			URLClassLoader cl = (URLClassLoader) Thread.currentThread()
					.getContextClassLoader();
			Class cls = (Class) cl.loadClass(activationClassName);
			Object obj = cls.newInstance();
			Class[] param = new Class[5];
			param[0] = File.class;
			param[1] = File.class;
			param[2] = String.class;
			param[3] = String.class;
			param[4] = String.class;
	
			Method method = cls.getMethod("postActivate", param);
	
			File conf = new File(_appsDir, am.getAppId() + File.separator
					+ am.getAppId().toLowerCase() + ".conf");
			File dir = new File(_workDir, am.getAppId());
			return (ActivationStatus) method.invoke(obj, new Object[] { conf, dir,
					userid, transid, context });
		}
		else {
			String msg = am.getAppId()+": activation class is not found!";
			logger.error(msg);
			throw new Exception(msg);
		}
	}

	/**
	 * Returns the app's dataOutAlert.txt only while the plugin work dir has no entry named after
	 * the user id and the alert file exists. Otherwise it returns null.
	 */
	public File getDataOutAlertFile(AppMeta am, String userid) {
		File alert = null;
		String pluginid = am.getAppId();

		File consumed = new File(_workDir, pluginid + File.separator + userid);
		if (!consumed.exists()) {
			alert = new File(am.getAppDir(), "dataOutAlert.txt");
			if (!alert.exists()) {
				alert = null;
			}
		}

		return alert;
	}

	/**
	 * With an activation class, the plugin's getSKUsToConsume(appDir, userid, context) supplies
	 * the list. Without one, each default SKU from the app meta becomes a PluginSku built with ""
	 * and 1. No class and no default SKUs give an empty list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<PluginSku> getPluginSKUsToConsume(AppMeta am, String userid, String context)
			throws Exception {
		List<PluginSku> skus = new ArrayList<PluginSku>();

		logger.info("userid " + userid + " context " + context);
		
		String activationClassName = am.getActivationClass();
		if (activationClassName != null && !activationClassName.isEmpty()) {
			String pluginid = am.getAppId();
			this.addPluginToClassPath(pluginid);
			
			URLClassLoader cl = (URLClassLoader) Thread.currentThread()
					.getContextClassLoader();
			Class cls = (Class) cl.loadClass(activationClassName);
			Object obj = cls.newInstance();
			Class[] param = new Class[3];
			param[0] = File.class;
			param[1] = String.class;
			param[2] = String.class;
			
			Method method = cls.getMethod("getSKUsToConsume", param);
	
			skus = (List<PluginSku>) method.invoke(obj, new Object[] { am.getAppDir(),
					userid, context }); 
		}
		else { //no activation class is set
			List<String> defaultSkus = am.getSKUs();
			if (defaultSkus != null && !defaultSkus.isEmpty()) {
				for (String sku : defaultSkus) {
					skus.add(new PluginSku("", sku, 1));
				}
			}
		}

		return skus;
	}

} // AppRunner
