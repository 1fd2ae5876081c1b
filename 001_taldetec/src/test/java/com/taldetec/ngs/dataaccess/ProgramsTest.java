package com.taldetec.ngs.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.stubs.MongoLauncher;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.bwaldvogel.mongo.MongoServer;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The 001 programs, each started from its main in a child JVM with the Spring context of a copy of
 * dist/ and a MariaDB database (system properties ngs001.test.jdbc.url / .user / .password; the
 * database is created if missing and emptied first). The tables come from the first start, then the views, function and
 * seed rows of src/main/resources/sql are loaded. The MongoDB stand-in (for 006's annotation sources)
 * runs in this JVM on a free port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgramsTest {

	// one database per checkout, so that test runs of two checkouts on one server don't meet
	static final String URL = System.getProperty("ngs001.test.jdbc.url", "jdbc:mariadb://127.0.0.1:3306/ngs_001test_"
			+ Integer.toHexString(new File("").getAbsolutePath().hashCode()));
	static final String USER = System.getProperty("ngs001.test.jdbc.user", "ngs");
	static final String PASSWORD = System.getProperty("ngs001.test.jdbc.password", "ngs");
	static final String P = "com.taldetec.ngs.dataaccess.";

	static File root;
	static String cipher;
	static MongoServer mongo;

	static class Run {
		int exit;
		String out;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		root = new File("target/programs-root").getAbsoluteFile();
		FileUtils.deleteDirectory(root);
		FileUtils.copyDirectory(new File("../dist"), root);
		write("server/irversioninstalldir.properties", "ir44=" + root + "\nirmgc=" + root + "\n");
		write("server/server.properties", "lifescope.projects=" + new File(root, "projects") + "\ncnv.minSampleCount=5\n");
		write("database/conf/database_ver.properties", "reference.files.dir=" + new File(root, "reference") + "\n");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mongo = MongoLauncher.start(port);
		write("server/dse.conf", "mongodb.server=127.0.0.1:" + port + "\n");
		String server = URL.substring(0, URL.lastIndexOf('/') + 1);
		try (Connection c = DriverManager.getConnection(server, USER, PASSWORD); Statement st = c.createStatement()) {
			st.execute("CREATE DATABASE IF NOT EXISTS " + URL.substring(server.length()).replaceAll("\\?.*", ""));
		}
		try (Connection c = connect(); Statement st = c.createStatement()) {
			DaoContext.emptyDatabase(st);
		}
		// the first start creates the tables; DataUtils e logs the encrypted text
		Run e = run(P + "ver.spring.util.DataUtils", "e", "hello");
		Matcher m = Pattern.compile("VerDataUtilsImpl - (\\S+)").matcher(e.out);
		assertTrue(e.out, m.find());
		cipher = m.group(1);
		try (Connection c = connect(); Statement st = c.createStatement()) {
			DaoContext.loadSchemaExtras(st);
		}
	}

	@AfterClass
	public static void tearDown() {
		mongo.shutdownNow();
	}

	@Test
	public void job1b_dataLoaderReferenceData() throws Exception {
		// r: the hg19 and hg38 genomes of the reference folder, the shipped BEDs (checked by tvcutils through 006's BedValidator)
		// and the preferred transcript sets
		StringBuilder seq = new StringBuilder();
		for (int i = 0; i < 250; i++) {
			seq.append("ACGT");
		}
		for (String g : new String[] { "hg19", "hg38" }) {
			write("reference/" + g + "/" + g + ".fasta", ">chr1\n" + seq + "\n");
			write("reference/" + g + "/" + g + ".fasta.fai", "chr1\t1000\t6\t1000\t1001\n");
		}
		for (String bed : new String[] { "AmpliSeqExome.20131001.designed.bed", "Ion-TargetSeq-Exome-50Mb-hg19_revA.bed",
				"OCP3.20140718.designed.bed" }) {
			write("projects/TaldeTec_Ion_Torrent_Business/reference/" + bed,
					"track name=t\nchr1\t10\t50\tamp1\t.\tGENE_ID=G1\nchr1\t100\t200\tamp2\t.\tGENE_ID=G2\n");
		}
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "r", "x").exit);
		assertEquals("hg19,hg38", value("SELECT GROUP_CONCAT(NAME ORDER BY NAME) FROM IR40_REFERENCEASSEMBLY WHERE FACTORYPROVIDED = 1"));
		assertEquals("3", value("SELECT COUNT(*) FROM IR40_REFERENCEFILE WHERE FILETYPE = 'Bed'"));
		assertEquals("1", value("SELECT COUNT(*) FROM IR40_ANNOTATIONSOURCE WHERE NAME = 'Canonical RefSeq Transcripts'"));
		// o: the Oncomine canonical transcripts v2, linked to each assembly; a rerun leaves one application-type row per type
		for (int i = 0; i < 2; i++) {
			assertEquals(0, run(P + "ver.spring.util.DataLoader", "o", "x").exit);
		}
		assertEquals("1", value("SELECT COUNT(*) FROM IR40_ANNOTATIONSOURCE WHERE NAME = 'Oncomine Canonical Transcripts' AND VERSION = 'v2'"));
		String v2 = "(SELECT ANNOTATIONSOURCEID FROM IR40_ANNOTATIONSOURCE WHERE NAME = 'Oncomine Canonical Transcripts' AND VERSION = 'v2')";
		assertEquals("hg19,hg38", value("SELECT GROUP_CONCAT(r.NAME ORDER BY r.NAME) FROM IR40_REFERENCEASSEMBLY r JOIN IR14_REFASSEMBLYANNOTATIONSRC l"
				+ " ON l.REFERENCEASSEMBLYID = r.REFERENCEASSEMBLYID WHERE l.ANNOTATIONSOURCEID = " + v2));
		assertEquals("5", value("SELECT COUNT(*) FROM IR40_ASWORKFLOWAPPLICATIONTYPE WHERE ANNOTATIONSOURCEID = " + v2));
		// a rerun of r marks the stored reference files DELETED and stores their replacements
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "r", "x").exit);
		assertEquals("3", value("SELECT COUNT(*) FROM IR40_REFERENCEFILE WHERE FILETYPE = 'Bed' AND STATUS = 'LOCKED'"));
	}

	@Test
	public void job2_dataUtilsDecryptAndResetPassword() throws Exception {
		assertTrue(run(P + "ver.spring.util.DataUtils", "d", cipher).out.contains("VerDataUtilsImpl - hello"));
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "r", "suuser", "secret1").exit);
		assertEquals(new PasswordUtils().encrypt("secret1"), value("SELECT PASSWORD FROM MG_GRUSER WHERE USERNAME = 'suuser'"));
		// a password shorter than 6 characters is refused and leaves the column as it was
		run(P + "ver.spring.util.DataUtils", "r", "suuser", "abc");
		assertEquals(new PasswordUtils().encrypt("secret1"), value("SELECT PASSWORD FROM MG_GRUSER WHERE USERNAME = 'suuser'"));
		// f encrypts every cell but the first column, h decrypts that file again
		File dir = new File(root, "csv");
		FileUtils.writeStringToFile(new File(dir, "u.csv"), "user,password\nann,secret1\nbob,\n", StandardCharsets.UTF_8);
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "f", dir.getPath(), "u.csv").exit);
		assertTrue(FileUtils.readFileToString(new File(dir, "en_u.csv"), StandardCharsets.UTF_8).contains(new PasswordUtils().encrypt("secret1")));
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "h", dir.getPath(), "en_u.csv").exit);
		assertEquals("'user','password'\n'ann','secret1'\n'bob',''\n", FileUtils.readFileToString(new File(dir, "dec_en_u.csv"), StandardCharsets.UTF_8));
		// g stores new tokens on the user and writes them to a file
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "g", "suuser", dir.getPath()).exit);
		String token = value("SELECT AUTHENTICATIONTOKEN FROM MG_GRUSER WHERE USERNAME = 'suuser'");
		assertTrue(FileUtils.readFileToString(new File(dir, "Super_User_token_details.csv"), StandardCharsets.UTF_8).contains(token));
		// x rebuilds every index
		assertTrue(run(P + "ver.spring.util.DataUtils", "x").out.contains("Full entity indexing"));
		assertTrue(new File(root, "index/MG_ROLE").isDirectory());
		// t re-indexes the class mapped to one table
		assertTrue(run(P + "ver.spring.util.DataUtils", "t", "mg_role").out.contains("Started indexing : class com.taldetec.ngs.mgc.entities.Role"));
		// z lays out the base organization's folders
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "z").exit);
		assertTrue(new File(root, "projects/Acme_Sequencing_Division/reference").isDirectory());
		// i imports the demo samples of the shipped CSV into every organization
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "i", "NA", "NA").exit);
		assertEquals("Demo_Sample_1", value("SELECT NAME FROM MG_SPECIMEN WHERE ORGANIZATIONID = '00000000000000000000000000000g02'"));
	}

	@Test
	public void job1_dataLoaderRelationsApplicationTypesQcAndTemplates() throws Exception {
		for (int i = 0; i < 2; i++) {
			assertEquals(0, run(P + "ver.spring.util.DataLoader", "s", "x").exit);
			assertEquals(0, run(P + "ver.spring.util.DataLoader", "a", "x").exit);
		}
		assertEquals("8", value("SELECT COUNT(*) FROM IR40_WORKFLOWSAMPLERELATION"));
		assertEquals("7", value("SELECT COUNT(*) FROM IR40_WORKFLOWAPPLICATIONTYPE"));
		assertEquals("4", value("SELECT COUNT(*) FROM IR40_CNVBASELINETYPE"));
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "q", "x").exit);
		assertTrue(Integer.parseInt(value("SELECT COUNT(*) FROM IR40_QCPROTOCOL WHERE FACTORYPROVIDED = 1")) > 0);
		File rt = new File(root, "rt");
		FileUtils.writeStringToFile(new File(rt, "defaultFinalReportTemplate_html.rt"), "<html>${sample}</html>", StandardCharsets.UTF_8);
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "t", rt.getPath()).exit);
		assertEquals("Default Final Report Template/html",
				value("SELECT CONCAT(NAME, '/', TYPE) FROM IR40_REPORTTEMPLATE"));
		// w: one factory workflow per template folder, parsed with the pipeline definitions of etc/plugins/pipelines
		write("wf/annotation/analysis.xml", "<analysis/>");
		write("wf/annotation/secondary/mapping.ini", "mapping.run=1\n");
		write("wf/annotation/secondary/global.ini", "global.x=1\n");
		write("wf/annotation/secondary/analysis.pln", "mapping.ini\n");
		write("wf/annotation/analysis.properties", "workflow.application.type=DNA\ndescription=Annotation\n"
				+ "workflow.specimen.relation=SINGLE\ngr.workflow.application.type=DNA\n");
		write("etc/plugins/pipelines/mapping.xml", "<pipeline name=\"Mapping\" description=\"Maps reads\">"
				+ "<auxiliaryInfo type=\"main\" customizable=\"true\"/></pipeline>");
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "w", new File(root, "wf").getPath()).exit);
		assertEquals("LOCKED", value("SELECT STATUS FROM IR40_WORKFLOW WHERE NAME = 'annotation' AND FACTORYPROVIDED = 1"));
		assertTrue(value("SELECT WORKFLOWPARAM FROM IR40_WORKFLOW").contains("mapping.ini"));
		execute("UPDATE IR40_WORKFLOW SET WORKFLOWPARAM = NULL");
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "wbj", "NA").exit);
		assertTrue(value("SELECT WORKFLOWPARAM FROM IR40_WORKFLOW").contains("mapping.ini"));
		// v: the organization's MyVariant source and its folders
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "v", "TaldeTec Ion Torrent Business").exit);
		assertEquals("1", value("SELECT COUNT(*) FROM IR40_ANNOTATIONSOURCE WHERE NAME LIKE 'MyVariant%' AND ORGANIZATIONID = '00000000000000000000000000000g02'"));
		// linked to the stored DNA, aneuploidy and annotate-variants application types
		assertEquals("3", value("SELECT COUNT(*) FROM IR40_ASWORKFLOWAPPLICATIONTYPE t JOIN IR40_ANNOTATIONSOURCE s ON s.ANNOTATIONSOURCEID = t.ANNOTATIONSOURCEID"
				+ " WHERE s.NAME LIKE 'MyVariant%' AND s.ORGANIZATIONID = '00000000000000000000000000000g02'"));
		assertTrue(new File(root, "projects/TaldeTec_Ion_Torrent_Business/demodata").exists());
	}

	@Test
	public void job3_initialDataUpdater() throws Exception {
		// the latest ACTIVE version is IR44: not a candidate
		assertEquals(2, run(P + "mgc.initdata.InitialDataUpdaterMain", "t", "42_to_44").exit);
		write("database/conf/40_to_42_initial_data.xml", "<initialData>"
				+ "<versions><version><versionName>IR42</versionName><status>INACTIVE</status><versionOrder>42</versionOrder></version></versions>"
				+ "<controlledVocabularies><controlledVocabulary><id>cv1</id><name>Tissue</name><status>PUBLISHED</status>"
				+ "<fieldName>tissue</fieldName></controlledVocabulary></controlledVocabularies>"
				+ "<attributes><attribute><name>Tissue</name><type>Controlled Vocabulary</type><status>PUBLISHED</status><displayOrder>1</displayOrder>"
				+ "<controlledVocab>cv1</controlledVocab></attribute></attributes></initialData>");
		for (int i = 0; i < 2; i++) {
			assertEquals(0, run(P + "mgc.initdata.InitialDataUpdaterMain", "u", "40_to_42").exit);
		}
		assertEquals("1", value("SELECT COUNT(*) FROM MG_VERSION WHERE VERSIONNAME = 'IR42'"));
		assertEquals("1", value("SELECT COUNT(*) FROM MG_CONTROLLEDVOCABULARY WHERE NAME = 'Tissue'"));
		assertEquals("1", value("SELECT COUNT(*) FROM MG_ATTRIBUTEMASTER WHERE NAME = 'Tissue'"));
		assertEquals(1, run(P + "mgc.initdata.InitialDataUpdaterMain", "x", "40_to_42").exit);
		// DataUtils audit renames the factory vocabularies and attributes twice, so the names stay
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "audit").exit);
		assertEquals("1", value("SELECT COUNT(*) FROM MG_ATTRIBUTEMASTER WHERE NAME = 'Tissue'"));
	}

	@Test
	public void job3b_dataLoaderCnvBaseline() throws Exception {
		// b builds each hg19/CNV/Baseline/<type>_IR44 baseline with the shipped factory workflow "Baseline Creation Template"
		// (which w links to the hg19 genome of r) and samples marked with the shipped factory attribute Gender
		FileUtils.copyFileToDirectory(new File("../dist/database/conf/40_to_42_initial_data.xml"), new File(root, "database/conf"));
		assertEquals(0, run(P + "mgc.initdata.InitialDataUpdaterMain", "u", "40_to_42").exit);
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "w", new File(root, "templates").getPath()).exit);
		assertTrue(new File(root, "reference/hg19/CNV/Baseline/AMPLISEQ_EXOME_IR44").mkdirs());
		assertEquals(2, run(P + "ver.spring.util.DataLoader", "b", "4").exit);
		assertEquals(0, run(P + "ver.spring.util.DataLoader", "b", "5").exit);
		assertEquals("CNV Baseline", value("SELECT APPLICATIONTYPE FROM IR40_CONTAINER WHERE NAME = 'Ion AmpliSeq Exome Baseline'"));
	}

	@Test
	public void job0_organizationUtilAndDataUtilsDeleteOrg() throws Exception {
		// runs first: no workflow application type is stored yet, as after the README's "Once" steps
		File details = new File(root, "org.properties");
		String text = "org.address=1 Main St\norg.admin.first.name=Ann\norg.admin.last.name=Leeds\n"
				+ "org.admin.email=ann@acme.org\norg.admin.password=secret1\n";
		FileUtils.writeStringToFile(details, text, StandardCharsets.UTF_8);
		assertEquals(1, run(P + "org.util.OrganizationUtil", details.getPath()).exit);
		FileUtils.writeStringToFile(details, "org.name=Acme Labs\n" + text, StandardCharsets.UTF_8);
		Run org = run(P + "org.util.OrganizationUtil", details.getPath());
		assertEquals(org.out, 0, org.exit);
		String orgId = value("SELECT USERGROUPID FROM MG_USERGROUP WHERE USERGROUPNAME = 'Acme Labs' AND ISORGANIZATION = 1");
		assertEquals("ann@acme.org", value("SELECT USERNAME FROM MG_GRUSER WHERE ORGANIZATIONID = '" + orgId + "'"));
		assertEquals("4", value("SELECT COUNT(*) FROM MG_USERROLE ur JOIN MG_GRUSER u ON u.USERID = ur.USERID WHERE u.USERNAME = 'ann@acme.org'"));
		assertEquals("1", value("SELECT COUNT(*) FROM MG_SYSTEM_PREF WHERE ORGANIZATIONID = '" + orgId + "'"));
		assertEquals("1", value("SELECT COUNT(*) FROM IR40_ANNOTATIONSOURCE WHERE NAME LIKE 'MyVariant%' AND ORGANIZATIONID = '" + orgId + "'"));
		assertEquals("Demo_Sample_1", value("SELECT NAME FROM MG_SPECIMEN WHERE ORGANIZATIONID = '" + orgId + "'"));
		assertTrue(new File(root, "projects/Acme_Labs/data").isDirectory());
		assertEquals(0, run(P + "ver.spring.util.DataUtils", "o", "Acme Labs").exit);
		assertEquals("DELETED", value("SELECT STATUS FROM MG_USERGROUP WHERE USERGROUPID = '" + orgId + "'"));
	}

	@Test
	public void job5_organizationFolderUtilAndReflectionUtil() throws Exception {
		assertEquals(0, run(P + "util.OrganizationFolderUtil").exit);
		assertTrue(new File(root, "projects/IR_Org/data/IRU_Uploads").isDirectory());
		assertTrue(new File(root, "projects/IR_Org/demodata").exists());
		Run r = run(P + "spring.reflection.util.ReflectionUtil");
		assertTrue(r.out, r.out.contains("Jun 07 10:26:05"));
	}

	static Run run(String main, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Djdbc.url=" + URL, "-Djdbc.user=" + USER,
				"-Djdbc.password=" + PASSWORD, "-DIONREPORTERMANAGERROOT=" + root, "-DBIOSCOPEROOT=" + root, main));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).directory(root);
		pb.environment().put("IONREPORTERMANAGERROOT", root.getPath());
		File log = File.createTempFile("run", ".log", root);
		Process p = pb.redirectOutput(log).start();
		assertTrue("timed out: " + main, p.waitFor(240, TimeUnit.SECONDS));
		Run r = new Run();
		r.exit = p.exitValue();
		r.out = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		return r;
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	static String value(String sql) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void execute(String sql) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	static void write(String path, String text) throws IOException {
		FileUtils.writeStringToFile(new File(root, path), text, StandardCharsets.UTF_8);
	}
}
