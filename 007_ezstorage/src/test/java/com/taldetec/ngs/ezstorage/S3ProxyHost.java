/*
 * Starts s3proxy as a separate java process for tests and exposes its endpoint URL. The
 * constructor picks a port, writes a properties file into workDir with that endpoint and the fixed
 * IDENTITY/CREDENTIAL pair, and launches the jar with this JVM's java binary. It then polls the
 * port until the port accepts connections. stop() ends the child process, and the constructor
 * calls stop() itself when startup fails.
 */
package com.taldetec.ngs.ezstorage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs s3proxy (copied to target/s3proxy by the build) in a child JVM on a free loopback port,
 * in memory (transient), with one identity.
 */
class S3ProxyHost {

	static final String IDENTITY = "local-identity";
	static final String CREDENTIAL = "local-credential";

	private Process process;
	private String endpoint;

	S3ProxyHost(File workDir) throws Exception {
		int port;
		// Binding port 0 lets the OS choose a free port, and the socket is closed before s3proxy
		// binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		endpoint = "http://127.0.0.1:" + port;
		File conf = new File(workDir, "s3proxy.conf");
		try (Writer w = new FileWriter(conf)) {
			w.write("s3proxy.endpoint=" + endpoint + "\ns3proxy.authorization=aws-v2-or-v4\n"
					+ "s3proxy.identity=" + IDENTITY + "\ns3proxy.credential=" + CREDENTIAL + "\n"
					+ "s3proxy.ignore-unknown-headers=true\njclouds.provider=transient\n");
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-jar", new File("target/s3proxy/s3proxy.jar").getAbsolutePath(),
				"--properties", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(workDir, "s3proxy.log")).start();
		// Polls every 200 ms with a 500 ms connect timeout for up to 60 seconds, and gives up at
		// once if the child process has already died.
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 500);
				return;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					stop();
					throw new IllegalStateException("s3proxy did not start, see " + workDir + "/s3proxy.log");
				}
				Thread.sleep(200);
			}
		}
	}

	String getEndpoint() {
		return endpoint;
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
