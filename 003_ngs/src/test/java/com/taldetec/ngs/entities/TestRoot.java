package com.taldetec.ngs.entities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

/**
 * One install root per test JVM: the version constants are read once, when their class loads,
 * so every test calls {@link #ensure()} before it touches an entity or a constant.
 */
public final class TestRoot {
	private static File root;

	private TestRoot() {
	}

	public static synchronized File ensure() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("ngs003root").toFile();
			File server = new File(root, "server");
			server.mkdirs();
			Properties installDirs = new Properties();
			installDirs.setProperty("ir44", root.getPath());
			installDirs.setProperty("irmgc", root.getPath());
			try (Writer w = new FileWriter(new File(server, "irversioninstalldir.properties"))) {
				installDirs.store(w, null);
			}
			try (Writer w = new FileWriter(new File(server, "server.properties"))) {
				w.write("user.login.attempts=3\n");
			}
			try (Writer w = new FileWriter(new File(root, "version.properties"))) {
				w.write("build.id=42\n");
			}
			System.setProperty("IONREPORTERMANAGERROOT", root.getPath());
		}
		return root;
	}
}
