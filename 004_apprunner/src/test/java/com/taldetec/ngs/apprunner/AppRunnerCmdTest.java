/*
 * Builds a fake build tree (an env script and a "hello" app with its meta and run.sh) next to an
 * analysis folder holding an annotated VCF. It then runs AppRunnerCmd in child JVMs that use the
 * analysis folder as working directory and checks their printed output. Activation is tested by
 * calling AppRunner directly, once with an activation class compiled and packed into the app's own
 * jar at test time and once for a free app. A run needs plugins/context.json, which mkctx writes;
 * without it, run fails.
 */
package com.taldetec.ngs.apprunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppRunnerCmdTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * build is handed to the child as BIOSCOPEROOT; analysis is the child's working directory and
	 * receives plugins/.
	 */
	private File build, analysis;

	@Before
	public void setUp() throws Exception {
		build = tmp.newFolder("build");
		analysis = tmp.newFolder("analysis");
		write(new File(build, "bin/app-env.sh"), "export GREETING=hello\n");
		app("hello", "{\"name\":\"Hello\",\"inputs\":[\"variants\"],\"outputs\":[\"report\"],\"skus\":[\"SKU1\"]}");
		// run.sh copies the in.json it is given into report.txt, so the report reveals the input
		// paths the runner passed in.
		write(new File(build, "apps/hello/run.sh"), "#!/bin/bash\ncp $1/in.json $1/report.txt\n"
				+ "echo \"{\\\"report\\\":\\\"report.txt\\\",\\\"greeting\\\":\\\"$GREETING\\\"}\" > $1/out.json\n");
		// Without the execute bit the script could not be started directly.
		new File(build, "apps/hello/run.sh").setExecutable(true);
		// This VCF is the variants input; the run test later expects its path in the report.
		write(new File(analysis, "outputs/AnnotatorActor-00/annotated_variants.vcf"), "#CHROM\n1\t100\t.\tC\tT\n");
	}

	private void app(String id, String meta) throws Exception {
		write(new File(build, "apps/" + id + "/appmeta.json"), meta);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Stderr is merged into stdout, which is read to end of stream before waitFor so a full pipe
	 * cannot block the child; the exit code is ignored and callers check only the text.
	 */
	private String cmd(String... args) throws Exception {
		List<String> c = new java.util.ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "-DBIOSCOPEROOT=" + build, "-cp",
				System.getProperty("java.class.path"), AppRunnerCmd.class.getName()));
		c.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(c).directory(analysis).redirectErrorStream(true).start();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = p.getInputStream().read(buf)) > 0;)
			out.write(buf, 0, n);
		p.waitFor();
		return out.toString("UTF-8");
	}

	@Test
	public void commandLineMakesContextRunsAndReportsStatus() throws Exception {
		// Apps are listed as name:inputs:outputs.
		assertTrue(cmd("ls", "apps").contains("Hello:variants:report"));
		assertTrue(cmd("filter", "variants", "null").contains("Hello:variants:report"));
		// No app takes bam input; deleting every whole line that contains INFO leaves only non-log
		// output, which must be empty.
		assertEquals("", cmd("filter", "bam", "null").replaceAll("(?m)^.*INFO.*\n", ""));
		assertTrue(cmd("status", "hello").contains("App is ready to run."));

		// Builds plugins/context.json, which run needs.
		cmd("mkctx", "123,abc", "1,2", "a7", "u1", "tok", "true");
		@SuppressWarnings("unchecked")
		Map<String, Object> ctx = (Map<String, Object>) (Map<?, ?>) JSONUtil.readMapFromFile(new File(analysis, "plugins/context.json"));
		// Trace: "123" and "abc" combined with "a7" give s123_a7 and abc_a7, so the numeric id
		// gains an "s" prefix and the other does not.
		assertEquals(Arrays.asList("s123_a7", "abc_a7"), ctx.get("variomes"));
		// The relations "1,2" are expected back as the integers 1 and 2.
		assertEquals(Arrays.asList(1, 2), ctx.get("sampleRelations"));
		assertEquals("tok", ctx.get("authToken"));
		assertEquals(Boolean.TRUE, ctx.get("eCommerceEnabled"));

		cmd("run", "hello");
		assertTrue(cmd("status", "hello").contains("App has finished. Exit code: 0"));
		String report = new String(Files.readAllBytes(new File(analysis, "plugins/hello/report.txt").toPath()));
		assertTrue(report, report.contains("AnnotatorActor-00/annotated_variants.vcf"));
		assertTrue(new File(analysis, "plugins/hello/context.json").exists());
		// A second run of a finished app is skipped, not repeated.
		assertTrue(cmd("run", "hello").contains("Skipping already run app"));
	}

	@Test
	public void runWithoutContextFailsAndWrongArgumentCountShowsUsage() throws Exception {
		// Runs in a fresh analysis folder with no context.json.
		assertTrue(cmd("run", "hello").contains("NoSuchFileException"));
		assertTrue(cmd("mkctx", "1").contains("Usage: apprunner mkctx"));
	}

	@Test
	public void payPerUseActivationLoadsTheAppsOwnJar() throws Exception {
		app("payapp", "{\"name\":\"Pay\",\"inputs\":[\"variants\"],\"outputs\":[\"report\"],"
				+ "\"payOption\":\"PayPerUse\",\"activationClass\":\"act.Activator\"}");
		File src = new File(tmp.newFolder("src"), "act/Activator.java");
		// preActivate succeeds only when the conf file exists; postActivate always answers
		// InvalidSKU; one SKU with quantity 2 is consumed.
		write(src, "package act;\nimport java.io.File;\nimport java.util.*;\nimport com.taldetec.ngs.apprunner.*;\n"
				+ "public class Activator {\n"
				+ " public ActivationStatus preActivate(File conf, File dir, String user, String ctx) {\n"
				+ "  return conf.exists() ? ActivationStatus.Activated : ActivationStatus.ErrorInPreActivate; }\n"
				+ " public ActivationStatus postActivate(File conf, File dir, String user, String trans, String ctx) {\n"
				+ "  return ActivationStatus.InvalidSKU; }\n"
				+ " public List<PluginSku> getSKUsToConsume(File appDir, String user, String ctx) {\n"
				+ "  return Collections.singletonList(new PluginSku(user, appDir.getName(), 2)); }\n}\n");
		// Compiled against the test classpath so the apprunner types resolve; with no -d the class
		// file lands beside the source, and 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), src.getPath()));
		// The class goes only into apps/payapp/payapp.jar, and its source folder is not on the
		// classpath, so it can be loaded only from that jar.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(build, "apps/payapp/payapp.jar")));
		jar.putNextEntry(new JarEntry("act/Activator.class"));
		jar.write(Files.readAllBytes(new File(src.getParentFile(), "Activator.class").toPath()));
		jar.close();

		// Saved and restored in finally so later tests in this JVM keep the loader they started
		// with, whatever activation sets.
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		try {
			AppRunner ap = new AppRunner(build, analysis);
			AppMeta am = ap.getAppMeta("payapp");
			// No payapp.conf yet, so the activator returns ErrorInPreActivate; writing an empty
			// one turns the answer into Activated.
			assertEquals(ActivationStatus.ErrorInPreActivate, ap.preActivatePlugin(am, "u1", "ctx"));
			write(new File(build, "apps/payapp/payapp.conf"), "");
			assertEquals(ActivationStatus.Activated, ap.preActivatePlugin(am, "u1", "ctx"));
			assertEquals(ActivationStatus.InvalidSKU, ap.postActivatePlugin(am, "u1", "t1", "ctx"));
			List<PluginSku> skus = ap.getPluginSKUsToConsume(am, "u1", "ctx");
			assertEquals(1, skus.size());
			assertEquals(2, skus.get(0).getQuantity());
		} finally {
			Thread.currentThread().setContextClassLoader(before);
		}
	}

	@Test
	public void freeAppTakesSkusFromMetaAndHasNoActivationClass() throws Exception {
		AppRunner ap = new AppRunner(build, analysis);
		AppMeta am = ap.getAppMeta("hello");
		// A free app with no activationClass counts as activated.
		assertEquals(ActivationStatus.Activated, ap.preActivatePlugin(am, "u1", "ctx"));
		List<PluginSku> skus = ap.getPluginSKUsToConsume(am, "u1", "ctx");
		// The SKU is taken from the "skus" list of appmeta.json.
		assertEquals("SKU1", skus.get(0).getSku());
		try {
			ap.postActivatePlugin(am, "u1", "t1", "ctx");
			fail();
		} catch (Exception e) {
			// Post-activation needs an activation class, so it throws for this app.
			assertEquals("hello: activation class is not found!", e.getMessage());
		}
	}
}
