/*
 * Runs IndexOverJmsChild under JUnit's console runner in a separate JVM with its own install root,
 * database and the CustomIndexManager, then passes only if that JVM exits 0 within five minutes
 * and its log shows a producer got a reply.
 */
package com.taldetec.ngs.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Job 12, index updates over JMS: IndexOverJmsChild in a child JVM (own install root and database, ngs_001jms),
 * as JUnit's console runner.
 */
public class IndexOverJmsTest {

	@Test
	public void indexWorkGoesOverJmsToTheRemoteIndexer() throws Exception {
		File root = new File("target/jms-root").getAbsoluteFile();
		File log = new File("target/jms-child.log").getAbsoluteFile();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dngs001.dao.root=" + root,
				"-Dngs001.dao.jdbc.url=jdbc:mariadb://127.0.0.1:3306/ngs_001jms?createDatabaseIfNotExist=true",
				"-Dindex.manager=com.taldetec.ngs.dataaccess.ver.indexManager.CustomIndexManager",
				"org.junit.runner.JUnitCore", IndexOverJmsChild.class.getName());
		// Set in the environment as well, since the child reads the install root from there only.
		pb.environment().put("IONREPORTERMANAGERROOT", root.getPath());
		Process p = pb.redirectErrorStream(true).redirectOutput(log).start();
		// waitFor returns false after 300 seconds, failing here before exitValue, which would
		// throw on a running process.
		assertTrue("timed out", p.waitFor(300, TimeUnit.SECONDS));
		String out = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		// The message is at most the log's last 4000 characters, so a 10000-character log shows
		// characters 6000 onward.
		assertEquals(out.substring(Math.max(0, out.length() - 4000)), 0, p.exitValue());
		assertTrue(out.contains("Response received at producer"));
	}
}
