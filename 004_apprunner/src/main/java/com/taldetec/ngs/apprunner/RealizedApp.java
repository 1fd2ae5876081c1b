/*
 * Runs one application of a workflow in its own work directory and records its results there.
 * setParams and prepAppToRun write in.json and params.json and copy context.json into that
 * directory. runApp then executes run.sh through bash, sends stdout and stderr to log.out and
 * log.err, and writes the exit code to .status. An app counts as already run when out.json exists
 * in the work directory and it is not running. It counts as ready when the IOCache returns
 * realized inputs for its AppMeta. _running is true only while runApp is executing.
 */
package com.taldetec.ngs.apprunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

//
// A RealizedApp is an object that encapsulates an Application and its place in a WorkFlow
//
public class RealizedApp {

	private static Logger logger = Logger.getLogger(RealizedApp.class);

	final AppMeta _appMeta;
	final File _workDir;
	final File _buildDir;
	final File _binDir = null;
	boolean _running = false;
	final IOCache _iocache;
	
	private static String APP_ENV_FILE = "app-env.sh";

	public RealizedApp(AppMeta am, File baseWorkDir, File buildDir,
			IOCache iocache) {
		_appMeta = am;
		// Each app gets a subdirectory of the base work dir named by its app id, so apps sharing a
		// base dir keep separate files.
		_workDir = new File(baseWorkDir, am.getAppId());
		_buildDir = buildDir;
		_iocache = iocache;
	}

	public File getWorkDir() {
		return _workDir;
	}

	public void setInputs(Map<String, Object> map) throws Exception {
		_workDir.mkdirs();
		File inJson = new File(_workDir, "in.json");
		JSONUtil.writeMapToFile(inJson, map);
	}

	public void setParams(Map<String, Object> userParams) throws Exception {
		_workDir.mkdirs();
		File paramsJson = new File(_workDir, "params.json");

		// binpath and workdir go in first, so default params can override them, and user params in
		// turn override defaults because putAll replaces existing keys; a default threads=1 with
		// user threads=4 gives threads=4.
		Map<String, Object> runParams = new HashMap<String, Object>();
		runParams.put("binpath", _appMeta.getAppDir());
		runParams.put("workdir", _workDir);

		Map<String, Object> defaultParams = _appMeta.getParams();

		// First add the defaults
		if (defaultParams != null) {
			runParams.putAll(defaultParams);
		}

		// Then override with the user params
		if (userParams != null) {
			runParams.putAll(userParams);
		}

		JSONUtil.writeMapToFile(paramsJson, runParams);
	}

	public Map<String, Object> getInputs() throws Exception {

		File inJson = new File(_workDir, "in.json");
		if (inJson.exists()) {
			return JSONUtil.readMapFromFile(inJson);
		} else {
			return null;
		}
	}

	/**
	 * Returns null both when out.json is absent and when reading it fails (the error is only
	 * logged), so hasAlreadyRun treats an unreadable file as not run.
	 */
	public Map<String, Object> getOutputs() {

		try {
			File outJson = new File(_workDir, "out.json");

			if (!outJson.exists())
				return null;
			else
				return JSONUtil.readMapFromFile(outJson);
		} catch (Exception e) {

			logger.error(e);
		}

		return null;
	}

	public boolean isRunning() {
		return _running;
	}

	public boolean hasAlreadyRun() {

		// If this app is running then it hasn't already run.
		if (isRunning())
			return false;

		Map<String, Object> outputs = getOutputs();
		return (outputs != null);
	}

	/**
	 * return true if this object can be run as-is.
	 * 
	 * @return true if not running and all inputs are realized
	 */
	public boolean isReadyToRun() {

		if (isRunning())
			return false;

		// A null map from the cache means the inputs of this app are not all realized yet.
		if (_iocache.getRealizedInputs(_appMeta) == null)
			return false;

		return true;
	}

	/**
	 * check if required inputs have been set and if so copy them to the work
	 * dir
	 * 
	 * @return true if application can be run
	 */
	public boolean prepAppToRun() throws Exception {
		Map<String, Object> realizedInputs = _iocache
				.getRealizedInputs(_appMeta);

		if (realizedInputs == null)
			return false;

		_workDir.mkdirs();

		setInputs(realizedInputs);

		// Copy Context from parent dir to workdir
		File srcContextJson = new File(_workDir.getParentFile(), "context.json");
		File desContextJson = new File(_workDir, "context.json");

		// context.json must already exist in the parent directory; otherwise Files.copy throws
		// after in.json has been written.
		Files.copy(srcContextJson.toPath(),
				desContextJson.toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		// Copy params Json from parent dir to workdir, if exists
		File srcParamsJson = new File(_workDir.getParentFile(), _appMeta.getAppId() + ".params.json");
		// A missing per-app params file is not an error; when present it replaces any params.json
		// written earlier by setParams.
		if (!srcParamsJson.exists()) {
			return true;
		}
				
		File desParamsJson = new File(_workDir, "params.json");

		Files.copy(srcParamsJson.toPath(),
				desParamsJson.toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		return true;
	}

	public boolean runApp() throws Exception {

		boolean success = true;
		File runFile = new File(_appMeta.getAppDir(), "run.sh");
		if (!runFile.exists())
			throw new Exception(runFile.getCanonicalPath()
					+ " doesn't exist");
		
		String appEnvFileName = _buildDir.getCanonicalPath() + "/bin/" + APP_ENV_FILE;
		File appEnvFile = new File(appEnvFileName);
		if (!appEnvFile.exists())
		    throw new Exception(appEnvFile.getCanonicalPath() + " does not exist");
	
		String[] cmd = null;

		logger.info("Running app " + _appMeta.getAppId());
		_running = true;

		// Run local app script
		String setEnvCmd = "source " + appEnvFile.getCanonicalPath();
		// Sourcing the env file and running run.sh in one bash -c call lets run.sh see the sourced
		// environment; ./run.sh resolves because the process starts in the app directory.
		cmd = new String[] {
		        "/bin/bash",
		        "-c",
		        setEnvCmd + " && " + "./run.sh " + _workDir.getCanonicalPath()
						+ " > " + _workDir.getCanonicalPath() + "/log.out"
						+ " 2> " + _workDir.getCanonicalPath() + "/log.err"
		};

		logger.info("Executing: " + StringUtils.join(cmd, " "));
		Process p = Runtime.getRuntime().exec(cmd, null, _appMeta.getAppDir());
		p.waitFor();

		int exitCode = p.exitValue();
		writeExitCode(exitCode);

		logger.info("Finished app " + _appMeta.getAppId() + ". Exit code: "
				+ exitCode);

		// Exit code 0 returns true and a positive code returns false; log files and .status are
		// kept either way.
		if (exitCode > 0) {
			logger.warn("Ignoring output from failed app");
			success = false;
		}

		p.destroy();

		_running = false;
		return success;
	}

	/**
	 * Stores the code as one text line so getExitCode can read it back after this object is gone.
	 */
	private void writeExitCode(int c) throws Exception {
		PrintWriter pw = new PrintWriter(new File(_workDir.getCanonicalPath(),
				".status"));
		pw.println("" + c);
		pw.close();

	}

	public File getStdOut() {
		return new File(_workDir, "log.out");
	}

	public File getStdErr() {
		return new File(_workDir, "log.err");
	}

	public int getExitCode() throws Exception {

		String status = null;
		File f = new File(_workDir.getCanonicalPath(), ".status");

		// Gives -1 when there is no .status file, 1 when the file is empty, and otherwise the
		// trimmed number, so a line " 2" gives 2.
		if (!f.exists())
			return -1; // Hasn't run yet

		// Read the exit code
		BufferedReader br = new BufferedReader(new FileReader(f));
		status = br.readLine();
		br.close();

		if (status == null)
			return 1;
		else
			return Integer.parseInt(status.trim());

	}
}
