/*
 * Runs each storage job against two backends, an S3Storage pointed at the endpoint of an
 * S3ProxyHost and a LocalStorage, checking the same calls on both where they apply. startHosts
 * builds a temporary install tree with a projects folder and publishes its root and the endpoint
 * as system properties, so this must happen before any test builds a storage; stopHosts stops the
 * host and clears the endpoint. Small helpers write files, drain streams and copy Iterables into
 * Lists so results can be compared with assertEquals.
 */
package com.taldetec.ngs.ezstorage;

import static org.junit.Assert.*;

import com.amazonaws.HttpMethod;
import com.taldetec.ngs.config.aws.AWSConfig;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;
import com.taldetec.ngs.ezstorage.passthrough.LocalStorageFactory;
import com.taldetec.ngs.ezstorage.s3.S3Storage;
import com.taldetec.ngs.ezstorage.s3.S3StorageFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The storage jobs (2 to 7) on S3 (s3proxy) and on the local disk. Each test has its own bucket
 * and data folder.
 */
public class EasyStorageTest {

	/**
	 * Created once for the whole class and holds the install tree, including projects, for as long
	 * as every test runs.
	 */
	@ClassRule
	public static TemporaryFolder install = new TemporaryFolder();
	/**
	 * A new folder for each test; all test files are written below it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static S3ProxyHost s3;
	private static File projects;
	/**
	 * Shared by all tests: s3Storage pre-increments it, so the first storage uses "bucket-1", and
	 * "bucket-" + buckets afterwards names the bucket of the most recent s3Storage call.
	 */
	private static int buckets;

	@BeforeClass
	public static void startHosts() throws Exception {
		// install root as 003's VersionConstant reads it: server.properties names lifescope.projects
		File root = install.getRoot();
		// Usage counters and the download working folder are expected under this folder, as job4
		// and job7 check.
		projects = install.newFolder("projects");
		FileUtils.write(new File(root, "server/irversioninstalldir.properties"), "ir44=" + root.getPath() + "\n", StandardCharsets.UTF_8);
		FileUtils.write(new File(root, "server/server.properties"), "lifescope.projects=" + projects.getPath() + "\n", StandardCharsets.UTF_8);
		// Set as a system property rather than passed in, so every storage built later in the JVM
		// sees the same install root.
		System.setProperty("IONREPORTERMANAGERROOT", root.getPath());
		s3 = new S3ProxyHost(install.getRoot());
		// Must be set before any factory runs; no storage is built in this method, and the tests
		// build theirs afterwards.
		System.setProperty("com.taldetec.ngs.ezstorage.aws.s3.endpoint", s3.getEndpoint());
	}

	@AfterClass
	public static void stopHosts() throws Exception {
		s3.stop();
		// Cleared so the endpoint of a stopped host does not remain visible to later classes in
		// the same JVM.
		System.clearProperty("com.taldetec.ngs.ezstorage.aws.s3.endpoint");
	}

	/**
	 * Only credentials and bucket are set; every S3 client limit falls back to the SDK default
	 * through EZSConfig.getInt.
	 */
	private static AWSConfig config(String bucket) {
		Properties p = new Properties();
		p.setProperty(EZSConfig.ACCESS_KEY, S3ProxyHost.IDENTITY);
		p.setProperty(EZSConfig.SECRET_KEY, S3ProxyHost.CREDENTIAL);
		p.setProperty(EZSConfig.BUCKET_NAME, bucket);
		return new AWSConfig(p);
	}

	private static EasyStorage s3Storage(String org) {
		// Every call opens a new, unused bucket for user "carol"; a second storage on the same
		// bucket must instead be built with config("bucket-" + buckets), as job6 and job7 do.
		return new S3StorageFactory(org, "carol", config("bucket-" + (++buckets))).getStorage();
	}

	private static EasyStorage localStorage() {
		return new LocalStorageFactory(config("unused")).getStorage();
	}

	/**
	 * FileUtils.write creates any missing parent directories, so nested paths such as
	 * "dir/sub/c.txt" need no preparation.
	 */
	private File file(String path, String content) throws IOException {
		File f = new File(tmp.getRoot(), path);
		FileUtils.write(f, content, StandardCharsets.UTF_8);
		return f;
	}

	private static String read(InputStream in) throws IOException {
		// Closes the stream even when reading fails, so every stream from openFile, openByteRange
		// or a pre-signed URL is released.
		try (InputStream stream = in) {
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Copies an Iterable into a List because assertEquals compares Lists by their elements but an
	 * arbitrary Iterable only by identity.
	 */
	private static <T> List<T> list(Iterable<T> it) {
		List<T> out = new ArrayList<T>();
		for (T t : it) {
			out.add(t);
		}
		return out;
	}

	@Test
	public void job2_openStorages() throws Exception {
		EasyStorage storage = s3Storage("acme");
		assertTrue(storage instanceof S3Storage);
		// the bucket was created: an object can be stored at once
		File a = file("a.txt", "alpha");
		// Storing an object straight after the factory call shows that the bucket exists by then.
		storage.moveFileToEZS(a);
		assertTrue(storage.objectExists(a));
		assertTrue(localStorage() instanceof LocalStorage);
	}

	@Test
	public void job3_moveCopyWrite_s3() throws Exception {
		EasyStorage storage = s3Storage("acme");
		File a = file("in/a.txt", "alpha");
		storage.moveFileToEZS(a);
		assertFalse(a.exists());
		assertEquals("alpha", read(storage.openFile(a)));
		try {
			// A directory passed where a file is expected must be refused with
			// IllegalArgumentException, not stored.
			storage.moveFileToEZS(a.getParentFile());
			fail("a directory is not a file");
		} catch (IllegalArgumentException expected) {
		}

		File b = file("dir/b.txt", "bravo");
		File c = file("dir/sub/c.txt", "charlie!");
		// The whole tree moves, including the nested sub directory, and the local directory is
		// gone afterwards.
		storage.moveDirectoryToEZS(b.getParentFile());
		assertFalse(b.getParentFile().exists());
		assertEquals("charlie!", read(storage.openFile(c)));

		// several files of different content, and a directory, in one call
		File d = file("list/d.txt", "delta");
		File e = file("list/e.txt", "echo echo");
		File f = file("list/more/f.txt", "foxtrot");
		// Files and a directory can be mixed in one list; the directory's contents are moved along
		// with it.
		storage.moveToEZS(Arrays.asList(d, e, f.getParentFile()));
		assertEquals("delta", read(storage.openFile(d)));
		assertEquals("echo echo", read(storage.openFile(e)));
		assertEquals("foxtrot", read(storage.openFile(f)));
		assertFalse(d.exists() || f.getParentFile().exists());

		File g = file("async/g.txt", "golf");
		EZSMonitor moved = storage.moveFileToEZSAsynchronously(g);
		moved.waitForCompletion();
		assertTrue(moved.isDone());
		// The state is compared by name, so it must match the SDK's TransferState name exactly.
		assertEquals("Completed", moved.getState());
		assertFalse(g.exists());

		File h = file("async/h.txt", "hotel");
		Map<String, Object> cache = new HashMap<String, Object>();
		// An empty cache map is enough; copying leaves h in place and marks completion with a
		// "h.txt.ezs.done" file beside it.
		EZSMonitor copied = storage.copyFileToEZSAsynchronously(h, cache);
		copied.waitForCompletion();
		assertTrue(h.exists());
		assertTrue(new File(h + ".ezs.done").exists());
		assertEquals("hotel", read(storage.openFile(h)));

		File other = new File(tmp.getRoot(), "elsewhere/h2.txt");
		// Stores h's content under a different path without removing h, so the object is addressed
		// by destination, not source.
		storage.upload(h, other);
		assertTrue(h.exists());
		assertEquals("hotel", read(storage.openFile(other)));

		File w = new File(tmp.getRoot(), "written/w.txt");
		byte[] bytes = "whiskey".getBytes(StandardCharsets.UTF_8);
		// The object is written from a stream alone; no local file ever exists at w.
		storage.writeToEZSFile(w, new ByteArrayInputStream(bytes), bytes.length);
		assertEquals("whiskey", read(storage.openFile(w)));
	}

	@Test
	public void job3_moveCopyWrite_local() throws Exception {
		EasyStorage storage = localStorage();
		File a = file("a.txt", "alpha");
		storage.moveFileToEZS(a);
		// Unlike S3, the local storage leaves the file where it is.
		assertTrue(a.exists());
		EZSMonitor monitor = storage.copyFileToEZSAsynchronously(a, new HashMap<String, Object>());
		monitor.waitForCompletion();
		assertEquals("Completed", monitor.getState());
		File copy = new File(tmp.getRoot(), "b/copy.txt");
		storage.upload(a, copy);
		assertEquals("alpha", FileUtils.readFileToString(copy, StandardCharsets.UTF_8));
		File w = new File(tmp.getRoot(), "c/w.txt");
		// 7 is the byte length of "whiskey" in UTF-8.
		storage.writeToEZSFile(w, new ByteArrayInputStream("whiskey".getBytes(StandardCharsets.UTF_8)), 7);
		assertEquals("whiskey", FileUtils.readFileToString(w, StandardCharsets.UTF_8));
	}

	@Test
	public void job4_retrieveAndRead_s3() throws Exception {
		EasyStorage storage = s3Storage("acme");
		// over the 16 MB threshold: ranged parallel download with the MD5 check
		byte[] big = new byte[17 * 1024 * 1024];
		// A fixed seed makes the 17 MB content, 17,825,792 bytes against a 16,777,216-byte
		// threshold, the same on every run.
		new Random(7).nextBytes(big);
		File large = new File(tmp.getRoot(), "run/large.bin");
		FileUtils.writeByteArrayToFile(large, big);
		storage.moveFileToEZS(large);
		storage.retrieveFile(large);
		assertArrayEquals(big, FileUtils.readFileToByteArray(large));
		// Retrieval must leave no temporary parts behind in the working folder under projects.
		assertEquals(0, new File(projects, "___tmp_ezstorage_working_folder___").list().length);

		File a = file("run/a.txt", "0123456789");
		File b = file("run/b.txt", "bravo");
		storage.moveToEZS(Arrays.asList(a, b));
		storage.retrieveFiles(Arrays.asList(a, b));
		assertEquals("0123456789", FileUtils.readFileToString(a, StandardCharsets.UTF_8));
		assertEquals("bravo", FileUtils.readFileToString(b, StandardCharsets.UTF_8));

		File c = file("tree/x/c.txt", "charlie");
		File d = file("tree/d.txt", "delta");
		File tree = d.getParentFile();
		storage.moveDirectoryToEZS(tree);
		storage.retrieveDirectory(tree);
		assertEquals("charlie", FileUtils.readFileToString(c, StandardCharsets.UTF_8));
		assertEquals("delta", FileUtils.readFileToString(d, StandardCharsets.UTF_8));
		try {
			// A path stored as a file is not a directory, so retrieving it as one throws
			// IOException.
			storage.retrieveDirectory(a);
			fail("a stored file is not a directory");
		} catch (IOException expected) {
		}

		assertEquals("0123456789", read(storage.openFile(a)));
		assertEquals("2345", read(storage.openByteRange(a, 2, 5)));
		// Inclusive bounds again: 2 to 4 gives three bytes, "234".
		assertEquals("234", new String(storage.readByteRange(a, 2, 4), StandardCharsets.UTF_8));
	}

	@Test
	public void job4_retrieveAndRead_local() throws Exception {
		EasyStorage storage = localStorage();
		File a = file("run/a.txt", "0123456789");
		assertEquals("0123456789", read(storage.openFile(a)));
		assertEquals("2345", read(storage.openByteRange(a, 2, 5)));
		assertEquals("234", new String(storage.readByteRange(a, 2, 4), StandardCharsets.UTF_8));
		try {
			storage.retrieveDirectory(a);
			fail("a file is not a directory");
		} catch (IOException expected) {
		}
	}

	@Test
	public void job5_listAndInspect_s3() throws Exception {
		// The space in "my org" checks name mangling: fileToURI below expects "my_org".
		EasyStorage storage = s3Storage("my org");
		File a = file("run/a.txt", "alpha");
		File b = file("run/b.txt", "bravo!");
		File c = file("run/sub/c.txt", "charlie");
		File run = a.getParentFile();
		// Before anything is stored, neither the directory nor its files count as stored.
		assertFalse(storage.isInEzs(run));
		storage.moveDirectoryToEZS(run);
		assertTrue(storage.isInEzs(a) && storage.isInEzs(run));
		assertTrue(storage.objectExists(a));
		// On S3 a directory is only a key prefix, so it is not an object although directoryExists
		// is true.
		assertFalse(storage.objectExists(run));
		assertTrue(storage.directoryExists(run));
		assertFalse(storage.directoryExists(a));

		// Only the direct files of run are listed; sub/c.txt is not.
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), list(storage.listFilesInDirectory(run)));
		// The directory itself comes first, then each subdirectory.
		assertEquals(Arrays.asList(run.getPath(), c.getParent()), storage.listDirectories(run));
		assertEquals(Arrays.asList(a, b, c.getParentFile(), c), list(storage.listFilesAndDirectories(run)));
		assertEquals(Arrays.asList(a, b, c), list(storage.listFiles(run)));
		// The directory size is the sum over the whole tree: alpha 5 + bravo! 6 + charlie 7 = 18
		// bytes.
		assertEquals(5 + 6 + 7, storage.getSize(run));
		File virtual = storage.getVirtualFile(b);
		// The returned File reports the stored length and type without the object having been
		// retrieved to b's path.
		assertEquals(6, virtual.length());
		assertTrue(virtual.isFile());
		// The URI is the bucket, then the mangled organization, then the file's absolute path.
		assertEquals("s3://bucket-" + buckets + "/my_org" + a.getAbsolutePath(), storage.fileToURI(a));

		URL url = storage.getPreSignedURL(b, 60000, HttpMethod.GET);
		assertEquals("bravo!", read(url.openStream()));
	}

	@Test
	public void job5_listAndInspect_local() throws Exception {
		EasyStorage storage = localStorage();
		File a = file("run/a.txt", "alpha");
		File b = file("run/b.txt", "bravo!");
		File c = file("run/sub/c.txt", "charlie");
		File run = a.getParentFile();
		assertFalse(storage.isInEzs(a));
		assertTrue(storage.objectExists(a) && storage.directoryExists(run));
		List<String> names = list(storage.listFilesInDirectory(run));
		// Local listing counts run's three entries a.txt, b.txt and sub, whereas the S3 listing
		// gives only the two files.
		assertEquals(3, names.size());
		assertTrue(names.contains(b.getPath()));
		assertEquals(Arrays.asList(run.getPath(), c.getParent()), storage.listDirectories(run));
		assertEquals(Arrays.asList(a, b, c.getParentFile(), c), list(storage.listFilesAndDirectories(run)));
		assertEquals(Arrays.asList(a, b, c), list(storage.listFiles(run)));
		assertEquals(5 + 6 + 7, storage.getSize(run));
		assertEquals(b, storage.getVirtualFile(b));
		// The local storage uses the plain path as its URI.
		assertEquals(a.getPath(), storage.fileToURI(a));
		assertEquals("bravo!", read(storage.getPreSignedURL(b, 60000, HttpMethod.GET).openStream()));
	}

	@Test
	public void job6_delete_s3() throws Exception {
		EasyStorage storage = s3Storage("acme");
		File a = file("run/a.txt", "alpha");
		File b = file("run/sub/b.txt", "bravo");
		// "run/usage.dat" matches StorageUsage.PROTECT, so deleting run must not remove it.
		File usage = file("run/usage.dat", "kept");
		File run = a.getParentFile();
		storage.moveDirectoryToEZS(run);
		storage.deleteObject(a);
		assertFalse(storage.objectExists(a));
		storage.deleteDirectory(run);
		assertFalse(storage.objectExists(b));
		assertTrue("usage counters are protected", storage.objectExists(usage));

		File c = file("gone/c.txt", "charlie");
		File d = file("gone/d.txt", "delta");
		File gone = c.getParentFile();
		storage.moveDirectoryToEZS(gone);
		File sentinel = new File(tmp.getRoot(), "sentinels/gone");
		Map<String, Object> cache = new HashMap<String, Object>();
		// Deletion runs in the background; the test learns of its end only through the sentinel
		// files.
		storage.deleteDirectoryAsynchronously(gone, sentinel, cache);
		waitFor(new File(sentinel + ".done"));
		assertFalse(new File(sentinel + ".failed").exists());
		assertFalse(storage.objectExists(c) || storage.objectExists(d));

		File e = file("copy/run/e.txt", "echo");
		File f = file("copy/run/x/f.txt", "foxtrot");
		File src = e.getParentFile();
		storage.moveDirectoryToEZS(src);
		File dst = new File(tmp.getRoot(), "target/run");
		// Copies into organization "other" in the same bucket, so a storage for "other" on
		// bucket-buckets must find the copies at dst.
		storage.copyDirectory(src, dst, "other");
		EasyStorage other = new S3StorageFactory("other", "carol", config("bucket-" + buckets)).getStorage();
		assertEquals("echo", read(other.openFile(new File(dst, "e.txt"))));
		assertEquals("foxtrot", read(other.openFile(new File(dst, "x/f.txt"))));
		assertTrue(storage.objectExists(e));

		storage.retrieveFile(e);
		storage.retrieveFile(f);
		// Only local copies are removed, including the retrieved directory x; the stored objects
		// stay.
		storage.deleteDownloadedFiles(e, f.getParentFile());
		assertFalse(e.exists() || f.getParentFile().exists());
		assertTrue(storage.objectExists(f));
	}

	@Test
	public void job6_delete_local() throws Exception {
		EasyStorage storage = localStorage();
		File a = file("run/a.txt", "alpha");
		File b = file("run/sub/b.txt", "bravo");
		File usage = file("run/usage.dat", "kept");
		File run = a.getParentFile();
		storage.deleteObject(a);
		assertFalse(a.exists());
		// Deleting the protected usage.dat must leave it in place, which is checked below together
		// with deleteDirectory.
		storage.deleteObject(usage);
		storage.deleteDirectory(run);
		assertFalse(b.exists());
		assertTrue("usage counters are protected", usage.exists());

		File c = file("gone/c.txt", "charlie");
		File sentinel = new File(tmp.getRoot(), "sentinels/gone");
		storage.deleteDirectoryAsynchronously(c.getParentFile(), sentinel, new HashMap<String, Object>());
		waitFor(new File(sentinel + ".done"));
		assertFalse(c.getParentFile().exists());

		File d = file("copy/d.txt", "delta");
		File dst = new File(tmp.getRoot(), "target");
		storage.copyDirectory(d.getParentFile(), dst, "other");
		assertEquals("delta", FileUtils.readFileToString(new File(dst, "d.txt"), StandardCharsets.UTF_8));
	}

	private static void waitFor(File f) throws InterruptedException {
		// Polls for up to 300 × 100 ms, that is 30 seconds, before failing.
		for (int i = 0; i < 300 && !f.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(f + " appears", f.exists());
	}

	@Test
	public void job7_usage() throws Exception {
		for (EasyStorage storage : Arrays.asList(s3Storage("acme"), localStorage())) {
			// The two spaces in "north  lab" check that a run of whitespace becomes a single
			// underscore: "north_lab".
			String org = storage instanceof S3Storage ? "north  lab" : "south lab";
			storage.setUsageForOrganization(org, 100);
			storage.updateUsageForOrganization(org, 23);
			assertEquals(123, storage.getUsageForOrganization(org));
			// 123 - 500 = -377, which is expected to be stored as 0.
			storage.updateUsageForOrganization(org, -500);
			assertEquals("clamped at zero", 0, storage.getUsageForOrganization(org));
			File dir = new File(projects, org.replaceAll("\\s+", "_"));
			// For both backends the organization's folder under projects holds the usage.dat
			// counter and nothing else.
			assertEquals(Arrays.asList("usage.dat"), Arrays.asList(dir.list()));
		}

		EasyStorage carol = s3Storage("acme");
		File a = file("u/a.txt", "alpha");
		File b = file("u/b.txt", "bravo!!");
		carol.moveToEZS(Arrays.asList(a, b));
		// Another user on the same bucket and organization, so both users' objects are counted
		// together below.
		EasyStorage dave = new S3StorageFactory("acme", "dave", config("bucket-" + buckets)).getStorage();
		dave.moveFileToEZS(file("u/c.txt", "charlie"));
		StorageUsage usage = carol.getUsageForUsers("acme");
		// carol stored alpha (5) and bravo!! (7), giving 12; dave stored charlie, giving 7.
		assertEquals(5 + 7, usage.getUsage("carol"));
		assertEquals(7, usage.getUsage("dave"));
		assertEquals(7, carol.getUsageForUser("acme", "dave"));
		// A user with nothing stored reads as 0, not as an error.
		assertEquals(0, carol.getUsageForUser("acme", "erin"));
	}
}
