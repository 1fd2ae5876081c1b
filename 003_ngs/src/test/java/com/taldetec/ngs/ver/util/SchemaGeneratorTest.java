package com.taldetec.ngs.ver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.entities.TestRoot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 3: SchemaGenerator.main writes ddl_audit_mysql_<millis>.sql under its fixed output folder
 * (relative to the working directory on this system), with the revision and _AUD statements.
 */
public class SchemaGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesTheAuditDdl() throws Exception {
		File root = TestRoot.ensure();
		File work = tmp.getRoot();
		// main scans the first class folder holding the package: put the main classes before the test classes
		String cp = new File(SchemaGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getPath() + File.pathSeparator + System.getProperty("java.class.path");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-DIONREPORTERMANAGERROOT=" + root.getPath(), "-cp", cp,
				SchemaGenerator.class.getName());
		File log = new File(work.getParentFile(), work.getName() + ".log");
		pb.directory(work).redirectErrorStream(true).redirectOutput(log);
		int exit = pb.start().waitFor();
		assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, exit);

		File outDir = new File(work, "e:\\db\\ddl\\ver");
		File[] ddl = outDir.listFiles((d, n) -> n.matches("ddl_audit_mysql_\\d+\\.sql"));
		assertEquals(1, ddl.length);
		String sql = new String(Files.readAllBytes(ddl[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(sql, sql.contains("create table IR40_CONTAINER_AUD"));
		assertTrue(sql, sql.contains("REVEND"));
		assertTrue(sql, !sql.contains("create table IR40_CONTAINER ("));
	}
}
