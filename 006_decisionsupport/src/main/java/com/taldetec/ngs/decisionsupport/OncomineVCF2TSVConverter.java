package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Convert VCF to TSV using ovat convert_vcf program.
 * <p>Invoking the convert_vcf on command
 * line.
 */
public class OncomineVCF2TSVConverter {

	/**
	 * Templates are tried in order: convert_vcf under content/ first, then directly under the ovat
	 * path. {0} is the ovat path, {1} the input vcf, {2} the output tsv.
	 */
	private static final String[] COMMANDS = {
		"{0}/content/convert_vcf -i {1} -o {2} -m --all-genes --all-cnvs",
		"{0}/convert_vcf -i {1} -o {2} -m --all-genes --all-cnvs"};
	
	private static final Logger logger = Logger
			.getLogger(OncomineVCF2TSVConverter.class);

	/**
	 * Returns the first app whose trimmed name (or app id when the name is empty) equals plugin
	 * exactly and case-sensitively. Returns null when plugin is null or empty, or when nothing
	 * matches.
	 */
	private AppMeta getAppMeta(String plugin, String versionInstallPath) throws Exception{
		
		AppMeta appmeta = null;
		if (plugin != null && (!plugin.isEmpty())) {

			AppRunner apprunner;

			apprunner = new AppRunner(new File(versionInstallPath), new File(".").getCanonicalFile());

			List<AppMeta> metas = apprunner.listApps();

			if (metas != null && (!metas.isEmpty())) {
				for (AppMeta am : metas) {
					String appname = am.getName();
					if (appname == null || appname.isEmpty())
						appname = am.getAppId();
					appname = appname.trim();
					if (appname.equals(plugin)) {
						appmeta = am;
						break;
					}
				}

			}
		}
		return appmeta;
	}
	
	/**
	 * Check which bin or exe files exist in the ovat directory
	 * 
	 * @param ovatpath
	 * @return the first command template whose executable exists, or null
	 */
	private static String getOvatCommand(String ovatpath){
		String cmd = null;
		if (ovatpath != null && (! ovatpath.isEmpty())){
			for (String s: COMMANDS){
				int index = s.indexOf(" ");
				if (index < 0 || index >= s.length()) //should not happen but foolproof
					continue;
				// Only the text before the first space is the executable path, e.g.
				// "{0}/convert_vcf" with ovatpath "/apps/ovat" gives "/apps/ovat/convert_vcf".
				String fpath = MessageFormat.format(s.substring(0, index), ovatpath);
				File f = new File(fpath);
				if (f.exists() && f.isFile()) {
					cmd = s;
					break;
				}
			}
		}
		
		return cmd;
	}
	/**
	 * A valid plugin name is required to find OVAT location<br>
	 * 
	 * A valid plugin info is required to find the convert_vcf location<br>
	 * 
	 * 
	 * @param plugin tools name for OVAT
	 * 
	 * @param versionInstallPath version installation path of the tools
	 * 
	 * @param vcf input vcf file
	 * 
	 * @param tsv output tsv file
	 * 
	 * @throws Exception
	 */
	public static void convert(String plugin, String versionInstallPath, File vcf, File tsv )
			throws Exception {

		// validate
		if (vcf == null || (!vcf.exists()) || tsv == null) {
			// Also thrown when tsv is null.
			throw new Exception("Input vcf does not exist!");
		}

		// get plugin info
		OncomineVCF2TSVConverter converter = new OncomineVCF2TSVConverter();
		AppMeta appmeta = converter.getAppMeta(plugin, versionInstallPath);
		// When no app matches plugin, nothing is run and no exception is thrown.
		if (appmeta != null) {
			String exe = appmeta.getVendorActivation();
			if (exe != null && (!exe.isEmpty())) {
				// get ovat path
				String ovatpath = exe.substring(0, exe.lastIndexOf(File.separator));

				// calculate command string
				String template = getOvatCommand(ovatpath);
				if (template == null) {
					throw new Exception("Cannot find convert_vcf under " + ovatpath);
				}
				String cmd = MessageFormat.format(template, ovatpath,
						vcf.getAbsolutePath(), tsv.getAbsolutePath());

				logger.info("ovat convert command is " + cmd);

				// A single command string is split on whitespace, so the ovat, vcf and tsv paths
				// must not contain spaces.
				StringTokenizer st = new StringTokenizer(cmd);
				String[] cmdarray = new String[st.countTokens()];
				for (int i = 0; st.hasMoreTokens(); i++)
					cmdarray[i] = st.nextToken();
				ProcessBuilder pb = new ProcessBuilder(cmdarray);
				// error output is merged into the normal output so that it is read and logged too
				pb.redirectErrorStream(true);
				Process p = pb.start();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						p.getInputStream()));
				try {

				String line;
				StringBuilder buffer = new StringBuilder(); // the following
															// logging code
															// can be expensive
															// if the program
															// has lots of
															// output
				while ((line = in.readLine()) != null) {
					if (buffer.length() > 0)
						buffer.append("\n");
					buffer.append(line);
				}
				logger.info(buffer.toString()); // Normal Output
				p.waitFor();
				} finally {
					in.close();
					p.getOutputStream().close();
					p.getErrorStream().close();
				}

				// Only a positive exit code counts as failure.
				if (p.exitValue() > 0) {
					throw new Exception("ovat converting from vcf to tsv has failed!");
				}
			} else {
				throw new Exception("Cannot find ovat directory!");
			}
		}
	}
}
