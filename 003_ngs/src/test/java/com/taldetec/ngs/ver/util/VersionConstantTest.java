/*
 * Checks that the ver and mgc VersionConstant classes resolve their roots and config files from
 * the shared test install root, and that mgc reads values from server.properties and
 * version.properties. A missing install-dir file is tested in a child JVM pointed at an empty
 * root, because this JVM keeps the constants it already loaded.
 */
package com.taldetec.ngs.ver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.entities.TestRoot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 4: the install roots of the ver and mgc versions come from
 * $IONREPORTERMANAGERROOT/server/irversioninstalldir.properties, and the files the other parts
 * read are resolved below them.
 */
public class VersionConstantTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rootsAndFilesResolveFromTheInstallDirFile() throws Exception {
		File root = TestRoot.ensure();
		File server = new File(root, "server");
		// The ver class builds its server.properties path below the server folder of the root.
		assertEquals(new File(server, "server.properties").getPath(), VersionConstant.SERVER_PROPERTY_FILE_NAME);
		assertEquals(root.getPath(), com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH);
		// "3" is the user.login.attempts value that TestRoot writes into server.properties.
		assertEquals("3", com.taldetec.ngs.mgc.util.VersionConstant
				.fetchConfig(com.taldetec.ngs.mgc.util.VersionConstant.SERVER_PROPERTY_FILE_NAME)
				.getProperty("user.login.attempts"));
		// "42" comes from build.id in the root's version.properties.
		assertEquals("42", com.taldetec.ngs.mgc.util.VersionConstant.getBuildId());
		// Both the space and the tab become underscores.
		assertEquals("sample_abc_1", com.taldetec.ngs.mgc.util.VersionConstant.replaceSpaces("sample abc\t1"));
	}

	/** Touches the mgc constants; run in a child JVM. */
	public static class Probe {
		/**
		 * Only reads a constant, so that the child JVM loads the mgc class under the root given by
		 * -D.
		 */
		public static void main(String[] args) {
			System.out.println(com.taldetec.ngs.mgc.util.VersionConstant.SERVER_PROPERTY_FILE_NAME);
		}
	}

	@Test
	public void aMissingInstallDirFileIsAnErrorNamingIt() throws Exception {
		File emptyRoot = tmp.newFolder("root");
		File log = tmp.newFile("probe.log");
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-DIONREPORTERMANAGERROOT=" + emptyRoot.getPath(), "-cp", System.getProperty("java.class.path"),
				Probe.class.getName());
		// Stderr is merged into the log so the assertion can find the error message printed before
		// the JVM exits.
		int exit = pb.redirectErrorStream(true).redirectOutput(log).start().waitFor();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertNotEquals(0, exit);
		// The message must name the full expected path below the empty root.
		assertTrue(out, out.contains("Could not find "
				+ new File(emptyRoot, "server/irversioninstalldir.properties").getPath()));
	}
}
