/*
 * Builds a workflow template folder and a module XML in a JUnit temporary folder, has Parser turn
 * them into a Workflow and then into plan and ini files, and checks what those files contain. It
 * then drives the conditional rules in two ways: through Workflow.paramUpdated, and directly
 * through Modifier.evaluate with rule strings and a map of Parameter objects. The last test swaps
 * System.out while Modifier.main runs and compares the words it prints.
 */
package com.taldetec.ngs.ver.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 2: a workflow template folder becomes analysis.pln, secondary/secondary.pln and
 * secondary/global.ini plus the module inis; the conditional parameter rules of a module, and Modifier's script
 * engine demo.
 */
public class ParserTest {
	/**
	 * The rule gives each test its own fresh folder, which JUnit deletes after the test, so the
	 * tests share no files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent folders are created first so that nested paths such as secondary/global.ini can be
	 * written in one call; an existing file is overwritten.
	 */
	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes as UTF-8 to match write, so the text read back compares equal to the text written.
	 */
	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes template "demo" under templates/ and the module XML under pipelines/. */
	static void writeTemplate(File templates, File pipelines) throws IOException {
		// The folder name "demo" is the template name later given to createWorkflow; Mapping.ini
		// sets mapping.quality=10 against the XML default of 5, and mapping.extra exists only in
		// the ini.
		File wf = new File(templates, "demo");
		write(new File(wf, "analysis.xml"), "<analysis name=\"demo\"/>\n");
		write(new File(wf, "secondary/analysis.pln"), "# demo plan\nMapping.ini\n");
		write(new File(wf, "secondary/global.ini"), "analysis.run.name=demo\nanalysis.genome.reference=/ref/hg19.fasta\n");
		write(new File(wf, "secondary/Mapping.ini"), "mapping.run=1\nmapping.quality=10\nmapping.extra=on\n");
		// The "&gt;" entities are ">" once the XML is parsed; Mode turns slow and required at
		// quality 8 or more, while Speed needs quality of at least 50 and 60 for slow and falls
		// back to medium at 8 or more.
		write(new File(pipelines, "mapping.xml"), "<pipeline name=\"Mapping\" description=\"Maps the reads\">\n"
				+ " <auxiliaryInfo type=\"secondary\" customizable=\"true\"/>\n"
				+ " <parameter name=\"Quality\" key=\"mapping.quality\" rule=\"i\" default=\"5\" order=\"1\"/>\n"
				+ " <parameter name=\"Mode\" key=\"mapping.mode\" rule=\"s\" default=\"fast\" order=\"2\">"
				+ "<script><if parameter=\"mapping.quality\" condition=\"&gt;=\" value=\"8\">value=slow;required=true</if></script>"
				+ "</parameter>\n"
				+ " <parameter name=\"Speed\" key=\"mapping.speed\" rule=\"s\" default=\"fast\" order=\"3\"><script>"
				+ "<if parameter=\"mapping.quality\" condition=\"&gt;=\" value=\"50\"><and parameter=\"mapping.quality\" condition=\"&gt;=\" value=\"60\"/>value=slow</if>"
				+ "<elseif parameter=\"mapping.quality\" condition=\"&gt;=\" value=\"8\">value=medium</elseif></script></parameter>\n"
				+ " <io-parameter name=\"Input\" key=\"mapping.input\" value=\"reads.bam\"/>\n"
				+ "</pipeline>\n");
	}

	@Test
	public void templateFolderBecomesPlansAndInis() throws Exception {
		File templates = tmp.newFolder("templates");
		File pipelines = tmp.newFolder("pipelines");
		File out = new File(tmp.getRoot(), "out");
		writeTemplate(templates, pipelines);

		Parser p = new Parser();
		// The templates folder is passed with a trailing separator and the pipelines folder
		// without one.
		Workflow w = p.createWorkflow("demo", templates.getPath() + File.separator, pipelines.getPath());
		p.createPlanAndInis(w, out.getPath());

		// The top-level plan must name secondary.pln on a line of its own.
		assertTrue(read(new File(out, "analysis.pln")).contains("secondary.pln\n"));
		String plan = read(new File(out, "secondary/secondary.pln"));
		assertTrue(plan, plan.contains("Mapping.ini\n"));
		String global = read(new File(out, "secondary/global.ini"));
		assertTrue(global, global.contains("analysis.genome.reference=/ref/hg19.fasta"));
		String mapping = read(new File(out, "secondary/Mapping.ini"));
		// The import of global.ini must come directly before the template's first own key.
		assertTrue(mapping, mapping.contains("import global.ini\nmapping.run=1\n"));
		// the ini value overrides the XML default, the io-parameter is written too
		assertTrue(mapping, mapping.contains("mapping.quality=10\n"));
		// mapping.input is declared only as an io-parameter in the XML and is absent from the
		// template ini.
		assertTrue(mapping, mapping.contains("mapping.input=reads.bam\n"));
		assertTrue(mapping, mapping.contains("mapping.extra=on\n"));

		// an elseif without an and/or clause after an if with one
		w.paramUpdated(new Parameter("Quality", "mapping.quality", "main", "i", "", 1, "10", "", "false"));
		// Trace with quality 10: the if needs 10 >= 50 and 10 >= 60, which fails; the elseif needs
		// 10 >= 8, which holds, so Speed becomes medium.
		assertEquals("medium", w.findModule("Mapping.ini").findParameter("mapping.speed").getValue());
	}

	/**
	 * Takes name/value pairs; each name serves as both name and key of a string parameter holding
	 * the value. An odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
	 */
	private static HashMap<String, Parameter> params(String... keyValues) {
		HashMap<String, Parameter> map = new HashMap<String, Parameter>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], new Parameter(keyValues[i], keyValues[i], "main", "s", "", 0, keyValues[i + 1], "", "false"));
		}
		return map;
	}

	@Test
	public void conditionalRulesChangeStateValueAndRequired() {
		Modifier modifier = new Modifier();
		HashMap<String, Parameter> ps = params("a", "12", "b", "x");
		Parameter target = new Parameter("t", "t", "main", "s", "", 0, "old", "", "false");

		// numeric comparison on the String values of the parameters
		List<String> rules = Arrays.asList("a;>=;10&b;=;x:state=false;value=new;required=true");
		// A rule is conditions "key;op;value" joined by & or |, then ':' and ';'-separated
		// assignments; here a=12 >= 10 and b=x both hold, so all three assignments apply.
		Parameter changed = modifier.evaluate(rules, target, ps);
		assertEquals("new", changed.getValue());
		assertFalse(changed.getState());
		assertTrue(changed.isRequired());

		// '|' with neither side true leaves the parameter as it was
		Parameter untouched = new Parameter("u", "u", "main", "s", "", 0, "keep", "", "false");
		// Trace: 12 < 3 is false and b != x is false, so the | fails and the value stays "keep".
		modifier.evaluate(Arrays.asList("a;<;3|b;!=;x:value=no"), untouched, ps);
		assertEquals("keep", untouched.getValue());

		// the first matching conditional wins
		Parameter first = new Parameter("f", "f", "main", "s", "", 0, "v0", "", "false");
		// Trace: 12 <= 5 fails and 12 > 5 matches, so v2 is set; the third rule would also match
		// but is never reached.
		modifier.evaluate(Arrays.asList("a;<=;5:value=v1", "a;>;5:value=v2", "b;=;x:value=v3"), first, ps);
		assertEquals("v2", first.getValue());

		// a simple conditional after a compound one that does not match
		Parameter simple = new Parameter("g", "g", "main", "s", "", 0, "v0", "", "false");
		// The compound rule fails as above, and evaluation goes on to the next rule, whose b = x
		// sets "yes".
		modifier.evaluate(Arrays.asList("a;<;3|b;!=;x:value=no", "b;=;x:value=yes"), simple, ps);
		assertEquals("yes", simple.getValue());
	}

	@Test
	public void scriptEngineDemoPrintsTheScriptsAssignments() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is encoded as UTF-8 so that the later toString("UTF-8") decodes it the same way.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Modifier.main(new String[0]);
		} finally {
			// Restored in finally so the rest of the run prints normally even if main throws.
			System.setOut(old);
		}
		// Trimming and splitting on any whitespace makes the check independent of line endings;
		// exactly three words are expected, in this order.
		assertEquals(Arrays.asList("false", "10", "true"), Arrays.asList(out.toString("UTF-8").trim().split("\\s+")));
	}
}
