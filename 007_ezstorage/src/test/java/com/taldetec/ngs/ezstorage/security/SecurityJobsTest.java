/*
 * Tests the Administrator command-line program and the Authority token issuer against an
 * IamStsServer started once for the class on a free port. Administrator runs in a child JVM
 * through run(), with the server's URL passed as a -D property, so each call exercises argument
 * parsing, output and the exit code. For direct checks, the same property is set in this JVM only
 * while an Administrator or Authority is constructed. job1_administrator is a sequence: the user
 * it creates first is later described and deleted.
 */
package com.taldetec.ngs.ezstorage.security;

import static org.junit.Assert.*;

import com.amazonaws.services.identitymanagement.model.NoSuchEntityException;
import com.taldetec.ngs.config.aws.AWSConfig;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.stubs.aws.IamStsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Administrator (job 1, run as a program in a child JVM) and Authority (job 8) against the
 * IAM/STS stand-in.
 */
public class SecurityJobsTest {

	/**
	 * The test passes the server's URL to the code under these property names: -D flags for child
	 * JVMs, and System properties around construction for in-process objects.
	 */
	private static final String IAM = "com.taldetec.ngs.ezstorage.aws.iam.endpoint";
	private static final String STS = "com.taldetec.ngs.ezstorage.aws.sts.endpoint";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IamStsServer server;
	private static String endpoint;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port; endpoint records it for every child JVM and
		// in-process client.
		server = new IamStsServer(0);
		endpoint = "http://127.0.0.1:" + server.getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Exit code, then the lines of stdout and stderr. */
	private static List<String> run(String... args) throws Exception {
		// The child reuses this JVM's java binary and classpath so it runs the same Administrator
		// class; only the IAM endpoint is passed to it.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-D" + IAM + "=" + endpoint,
				"-cp", System.getProperty("java.class.path"), Administrator.class.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe, and
		// stderr arrives in the same stream because of redirectErrorStream.
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		List<String> lines = new ArrayList<String>();
		// Element 0 is the exit code as text, e.g. "0" on success; the rest are the non-blank
		// output lines split on \n, with log4j warning lines dropped.
		lines.add(String.valueOf(p.waitFor()));
		for (String line : out.split("\n"))
			if (!line.isEmpty() && !line.startsWith("log4j:"))
				lines.add(line);
		return lines;
	}

	@Test
	public void job1_administrator() throws Exception {
		List<String> created = run("create-user", "ROOTKEY", "rootsecret", "alice", "mybucket");
		assertEquals("0", created.get(0));
		assertEquals("User: alice", created.get(1));
		String keyLine = created.get(2);
		assertTrue(keyLine.startsWith("AccessKeyId: AKIA"));
		assertTrue(created.get(3).matches("SecretAccessKey: \\S{40}"));

		// again: the policy is put anew, the existing key is shown without its secret
		List<String> again = run("create-user", "ROOTKEY", "rootsecret", "alice", "mybucket");
		// The rerun yields exactly three elements, so no SecretAccessKey line follows the key
		// line.
		assertEquals(Arrays.asList("0", "User: alice", keyLine), again);

		List<String> admin = run("create-admin", "ROOTKEY", "rootsecret", "iradmin");
		assertEquals("Admin User: iradmin", admin.get(1));
		assertTrue(admin.get(3).startsWith("SecretAccessKey: "));

		// From here, the root key pair comes from a properties file given with -c instead of from
		// positional arguments.
		File creds = tmp.newFile("creds.properties");
		FileUtils.write(creds, "aws.access.key.id=ROOTKEY\naws.secret.key=rootsecret\n", StandardCharsets.UTF_8);
		List<String> described = run("-c", creds.getPath(), "describe-user", "alice");
		assertEquals("0", described.get(0));
		assertEquals(keyLine, described.get(2));
		assertEquals("Policy: userS3Policy", described.get(3));
		// The policy is printed one tab-indented fragment per line, so whole lines can be matched
		// with contains.
		assertTrue(described.contains("\t\"Resource\":[\"arn:aws:s3:::mybucket\"]},"));
		assertTrue(described.contains("\t\"Action\":[\"sts:GetFederationToken\"],"));

		assertEquals(Arrays.asList("0"), run("-c", creds.getPath(), "delete-user", "alice"));
		Administrator direct;
		// The property is set only around construction and cleared in finally, so later tests in
		// this JVM do not see it.
		try {
			System.setProperty(IAM, endpoint);
			direct = new Administrator("ROOTKEY", "rootsecret");
		} finally {
			System.clearProperty(IAM);
		}
		try {
			direct.getUser("alice");
			fail("alice was deleted");
		} catch (NoSuchEntityException expected) {
		}
		// Deleting alice leaves the admin user created earlier in place.
		assertEquals("iradmin", direct.getUser("iradmin").getUserName());

		List<String> missing = run("-c", creds.getPath(), "describe-user", "nobody");
		// Exit code 1 marks a failed IAM call, while the unreadable -c file below gives 2.
		assertEquals("1", missing.get(0));
		assertTrue(missing.get(1).contains("NoSuchEntityException"));

		List<String> badPath = run("-c", tmp.getRoot() + "/none.properties", "describe-user", "alice");
		assertEquals("2", badPath.get(0));
		assertTrue(badPath.get(1).startsWith("Improper argument to -c option: "));
	}

	@Test
	public void job1_tooFewArgumentsShowHelp() throws Exception {
		// With no arguments the program prints its help text and exits with 1; a -c file with no
		// user name does the same.
		List<String> none = run();
		assertEquals(Arrays.asList("1", "Manage IAM users", "Usage:",
				" iam-admin.sh [options] command [accessKeyId secretKey] userName", "Commands:"),
				none.subList(0, 5));
		File creds = tmp.newFile("creds.properties");
		FileUtils.write(creds, "aws.access.key.id=ROOTKEY\naws.secret.key=rootsecret\n", StandardCharsets.UTF_8);
		List<String> noUser = run("-c", creds.getPath(), "describe-user");
		assertEquals(Arrays.asList("1", "Manage IAM users"), noUser.subList(0, 2));
	}

	@Test
	public void job8_temporaryCredentials() throws Exception {
		Properties p = new Properties();
		p.setProperty(EZSConfig.ACCESS_KEY, "USERKEY");
		p.setProperty(EZSConfig.SECRET_KEY, "usersecret");
		p.setProperty(EZSConfig.BUCKET_NAME, "mybucket");
		Authority authority;
		try {
			// Same pattern as the IAM setup: the STS property exists only while Authority is
			// built.
			System.setProperty(STS, endpoint);
			authority = new Authority(new EZSConfig(new AWSConfig(p)));
		} finally {
			System.clearProperty(STS);
		}
		// Requests a token for the name acme with 3600 as its second argument; the credentials
		// also carry the bucket from the configuration.
		FileTransferCredentials credentials = authority.getToken("acme", 3600);
		assertTrue(credentials.getAccessKeyId().startsWith("ASIA"));
		assertEquals(40, credentials.getSecretAccessKey().length());
		assertNotNull(credentials.getSessionToken());
		assertEquals("mybucket", credentials.getBucketName());
	}
}
