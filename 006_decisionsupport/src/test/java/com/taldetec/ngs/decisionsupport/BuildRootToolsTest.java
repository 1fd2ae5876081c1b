/*
 * Runs the command-line jobs end to end as separate processes over a copied build root. It then
 * checks the results through a MongoDB client and through files under that root. start() must run
 * first: it picks the port, rewrites dse.conf and lays out bin, lib and the reference files that
 * every test reads. stop() deletes the whole root. run() is the single launch point, and dse() and
 * this class's own main() are thin uses of it. run() never checks exit codes, so failing jobs are
 * asserted through the text they print.
 */
package com.taldetec.ngs.decisionsupport;

import static org.junit.Assert.*;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.taldetec.ngs.stubs.MongoLauncher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The 006 jobs that run programs of the build root (bin/mongodump, mongorestore, mongo, bcftools,
 * tvcutils, runpy.sh, lib/java/gatk), with a build root copied from dist/ to a temporary folder and
 * the stand-ins of stubs/target linked in as lib/java/stubs. Each job runs in a child JVM with
 * BIOSCOPEROOT set, against one MongoDB stand-in; each test uses its own variome or source.
 */
public class BuildRootToolsTest {
	private static MongoServer server;
	private static MongoClient client;
	/**
	 * Free port picked in start(); written into dse.conf and passed as --variome-location in the
	 * archive test.
	 */
	private static int port;
	/**
	 * Canonical temp folder used as BIOSCOPEROOT for every child and as the base of write() and
	 * path(). The assertions compare its paths with output text.
	 */
	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 makes the OS pick a free port. The socket is closed at once so the server can
		// bind the same number, which leaves a short window where another process could take it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = MongoLauncher.start(port);
		client = new MongoClient("127.0.0.1", port);
		// getCanonicalFile resolves any symbolic link in the temp path, so path() strings match
		// the paths that the children print, such as filePath in showmeta.
		root = Files.createTempDirectory("dsebin").toFile().getCanonicalFile();
		FileUtils.copyDirectory(new File("../dist/server"), new File(root, "server"));
		File conf = new File(root, "server/dse.conf");
		// The copied dse.conf names MongoDB's default port 27017. Replacing it points every job
		// started from this root at the test server.
		FileUtils.writeStringToFile(conf, FileUtils.readFileToString(conf, "UTF-8").replace("27017", "" + port), "UTF-8");
		new File(root, "bin").mkdirs();
		for (File f : new File("../dist/bin").listFiles())
			Files.copy(f.toPath(), new File(root, "bin/" + f.getName()).toPath(), LinkOption.NOFOLLOW_LINKS, StandardCopyOption.COPY_ATTRIBUTES);
		new File(root, "lib/java/gatk").mkdirs();
		Files.createSymbolicLink(new File(root, "lib/java/stubs").toPath(), new File("../stubs/target").getCanonicalFile().toPath());
		Files.copy(new File("../dist/lib/java/gatk/GenomeAnalysisTK.jar").toPath(), new File(root, "lib/java/gatk/GenomeAnalysisTK.jar").toPath(), LinkOption.NOFOLLOW_LINKS);
		write("tiny.vcf", DseJobsTest.VCF);
		// Same sequences as DseJobsTest, so positions in the hotspot and BED tests resolve against
		// known bases.
		write("ref.fa", ">chr1\n" + DseJobsTest.CHR1 + "\n>chr2\n" + DseJobsTest.CHR2 + "\n");
		// FASTA index columns are name, length, byte offset, bases per line and bytes per line.
		// chr1 starts after the 6-byte ">chr1\n"; chr2 starts at 6+62+1+6 = 75.
		write("ref.fa.fai", "chr1\t62\t6\t62\t63\nchr2\t62\t75\t62\t63\n");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Client first, then the server, then the root with all job output.
		client.close();
		server.shutdownNow();
		FileUtils.deleteQuietly(root);
	}

	/**
	 * commons-io creates missing parent folders, so names such as bed/panel.bed or projects/...
	 * need no mkdirs.
	 */
	static File write(String name, String text) throws Exception {
		File f = new File(root, name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	/**
	 * Only builds the path; the file need not exist, which the output and missing-file cases rely
	 * on.
	 */
	static String path(String name) {
		return new File(root, name).getPath();
	}

	/** Runs a main in a child JVM with BIOSCOPEROOT = the build root; returns stdout and stderr. */
	static String run(File dir, String main, String... args) throws Exception {
		// The child gets this JVM's java and class path. The --add-opens flags allow reflective
		// access to java.io and java.lang internals, which JDK 16 and later otherwise deny.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		// The build root reaches the child as an environment variable, unlike DseJobsTest, which
		// passes a -D property.
		pb.environment().put("BIOSCOPEROOT", root.getPath());
		Process p = pb.start();
		// All output is read before waiting, so a chatty child never blocks on the pipe.
		String out = new String(IOUtils.toByteArray(p.getInputStream()), StandardCharsets.UTF_8);
		// Only the 120-second timeout is asserted; the exit code is ignored and failures surface
		// in the returned text.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return out;
	}

	static String dse(String... args) throws Exception {
		// Runs dse with the root as working directory.
		return run(root, dse.class.getName(), args);
	}

	/**
	 * Counts every document, meta records included.
	 */
	static long count(String db, String collection) {
		return client.getDB(db).getCollection(collection).count();
	}

	/** Lets the test run LeftAlignVCF (no main of its own) in a child JVM with the build root. */
	public static void main(String[] args) throws Exception {
		// Printing the result puts it into the text that run() returns to the calling test.
		System.out.println("left aligned: " + new LeftAlignVCF().process(args[0]));
	}

	/**
	 * Covers the round trip from import to BSON dumps, the save/load archive and VCF export, all
	 * on collections prefixed s1_.
	 */
	@Test
	public void variomeFileAndBsonExportImport() throws Exception {
		dse("import", path("tiny.vcf"), "s1_vf");
		assertEquals(5, count("Variome", "s1_vf")); // 4 variants and the meta record
		dse("exportbson", path("out"), "s1_vf");
		assertTrue(new File(root, "out/Variome/s1_vf.bson").isFile());
		// with a filter the dump holds the matching variants and the meta record
		Filter filter = DseJobsTest.depthFilter(25);
		write("dp25.json", filter.serialize());
		dse("exportbson", path("q"), "s1_vf", "-f", path("dp25.json"));
		// exportbson writes <dir>/Variome/<collection>.bson. Renaming the file makes importbson
		// load it as s1_vfq, so s1_vf is left untouched.
		FileUtils.moveFile(new File(root, "q/Variome/s1_vf.bson"), new File(root, "q/s1_vfq.bson"));
		dse("importbson", path("q/s1_vfq.bson"));
		// DP ≥ 25 keeps chr1:20 (DP 30) and chr2:30 (DP 25); with the meta record that is 3.
		assertEquals(3, count("Variome", "s1_vfq"));
		String saved = run(root, VariomeFile.class.getName(), "save", "s1_vf");
		// save leaves a .bson.tgz under mdb/Variome and drops the collection; load must bring all
		// 5 documents back.
		assertTrue(saved, new File(root, "mdb/Variome/s1_vf.bson.tgz").isFile());
		assertFalse(client.getDB("Variome").collectionExists("s1_vf"));
		run(root, VariomeFile.class.getName(), "load", "s1_vf");
		assertEquals(5, count("Variome", "s1_vf"));
		// Dropped so the importbson of the first, unfiltered dump is what restores the 5
		// documents.
		client.getDB("Variome").getCollection("s1_vf").drop();
		dse("importbson", path("out/Variome/s1_vf.bson"));
		assertEquals(5, count("Variome", "s1_vf"));
		dse("exportvcf", path("vf.vcf"), "s1_vf");
		// The chr2:10 insertion G>GTT must survive BSON export and import unchanged.
		assertTrue(FileUtils.readFileToString(new File(root, "vf.vcf"), "UTF-8").contains("chr2\t10\t.\tG\tGTT"));
		// no archive of that name
		assertTrue(run(root, VariomeFile.class.getName(), "load", "s1_none").contains("Cannot find variome file"));
	}

	/**
	 * Archive, delete, restore and age-based archiving through VariomeDatabaseManager, with a
	 * local file: archive folder.
	 */
	@Test
	public void variomeDatabaseManagerArchivesRestoresAndManages() throws Exception {
		String vdm = VariomeDatabaseManager.class.getName();
		File arch = new File(root, "archive");
		arch.mkdirs();
		String loc = "file:" + arch.getPath();
		dse("import", path("tiny.vcf"), "s1_vdm");
		// Records this server as the variome's location before archiving.
		run(root, vdm, "--variome", "s1_vdm", "--variome-location", "127.0.0.1:" + port, "--set-variome-location");
		String out = run(root, vdm, "--archiving-location", loc, "--variome", "s1_vdm", "--archive-variome", "--delete-variome");
		assertTrue(out, new File(arch, "s1_vdm.tar.bz2").isFile());
		assertFalse(client.getDB("Variome").collectionExists("s1_vdm"));
		// Restoring brings back all 5 documents and consumes the archive file.
		out = run(root, vdm, "--archiving-location", loc, "--variome", "s1_vdm", "--restore-variome");
		assertEquals(out, 5, count("Variome", "s1_vdm"));
		assertFalse(new File(arch, "s1_vdm.tar.bz2").exists());
		// A period of 0ms makes s1_vdm due at once, so exactly one variome is archived.
		out = run(root, vdm, "--archiving-location", loc, "--archiving-time-period", "0ms", "--manage-variomes");
		assertTrue(out, out.contains(">>> 1 variomes archived"));
		// After archiving, the locator entry holds the archive location instead of the server.
		DBObject record = client.getDB("Variome").getCollection("locator").findOne(new BasicDBObject("_id", "s1_vdm"));
		assertEquals(loc, record.get("loc"));
		assertTrue(new File(arch, "s1_vdm.tar.bz2").isFile());
		// an archiving location that does not exist is refused
		assertTrue(run(root, vdm, "--archiving-location", "file:" + root + "/nowhere").contains("does not exist"));
	}

	@Test
	public void bcfToVcf() throws Exception {
		write("b.vcf", "##fileformat=VCFv4.2\n##contig=<ID=chr1,length=62>\n##contig=<ID=chr2,length=62>\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1\t5\trs1\tA\tG\t50\tPASS\t.\nchr2\t10\t.\tG\tGTT\t40\tPASS\t.\n");
		// bcftools -Ob writes binary BCF. This process is started directly, not through run(), so
		// its exit code is checked here.
		Process p = new ProcessBuilder(path("bin/bcftools"), "view", "-Ob", "-o", path("b.bcf"), path("b.vcf")).inheritIO().start();
		assertEquals(0, p.waitFor());
		new File(root, "conv").mkdirs();
		dse("bcftovcf", path("b.bcf"), path("conv/b.vcf"));
		String vcf = FileUtils.readFileToString(new File(root, "conv/b.vcf"), "UTF-8");
		assertTrue(vcf, vcf.contains("chr1\t5\trs1\tA\tG\t50\tPASS\t.\n") && vcf.contains("chr2\t10\t.\tG\tGTT\t40\tPASS\t.\n"));
		// A missing input makes bcftovcf print the file name.
		assertTrue(dse("bcftovcf", path("missing.bcf"), path("conv/m.vcf")).contains("missing.bcf"));
	}

	@Test
	public void validateBedThenFindFeatures() throws Exception {
		// G1 has two transcripts, chr1 3-25 and 10-35; G2 lies at chr2 40-60.
		write("genes.tsv", "#chr\tstart\tend\tg\tt\nchr1\t3\t25\tG1\tNM_1\nchr1\t10\t35\tG1\tNM_2\nchr2\t40\t60\tG2\tNM_3\n");
		dse("importsrc", path("genes.tsv"), "hg19", "refgene", "1", "GENEMODEL");
		write("bed/panel.bed", "track name=panel\nchr2\t5\t30\tAMP3\t.\tGENE_ID=G2\nchr1\t0\t30\tAMP1\t.\tGENE_ID=G1\n"
				+ "chr1\t20\t40\tAMP2\t.\tGENE_ID=G1\nchr3\t1\t10\tBAD\t.\tGENE_ID=G3\n");
		dse("validatebed", path("ref.fa"), path("bed/panel.bed"), "false");
		// AMP1 (chr1 0-30) and AMP2 (20-40) overlap and merge into chr1 0-40 named AMP1,AMP2.
		// Lines are sorted chr1 before chr2, and chr3 is dropped.
		assertEquals("track name=panel\nchr1\t0\t40\tAMP1,AMP2\nchr2\t5\t30\tAMP3\n",
				FileUtils.readFileToString(new File(root, "bed/panelMergedPlain.bed"), "UTF-8"));
		// The unmerged detail file keeps every valid line, sorted by chromosome and start, so AMP2
		// precedes AMP3.
		assertTrue(FileUtils.readFileToString(new File(root, "bed/panelUnmergedDetail.bed"), "UTF-8")
				.endsWith("chr1\t20\t40\tAMP2\t.\tGENE_ID=G1\nchr2\t5\t30\tAMP3\t.\tGENE_ID=G2\n"));
		// chr3 is not in ref.fa, so the BAD line is reported in cbv.out.
		assertTrue(FileUtils.readFileToString(new File(root, "bed/cbv.out"), "UTF-8").contains("unknown chromosome chr3"));
		new File(root, "ff").mkdirs();
		// GENEMODEL1 is the table that importsrc created from type GENEMODEL and version 1, just
		// as DBSNP1 and VARIANTKB1 appear below.
		run(root, FeatureFinder.class.getName(), "-f", path("bed/panel.bed"), "-a", "GENEMODEL1", "-o", path("ff"));
		// G1 spans chr1 3..35, written as BED start 2. G2 at chr2 40-60 does not meet the chr2
		// panel region 5-30 and is absent.
		assertEquals("chr1\t2\t35\tG1\n", FileUtils.readFileToString(new File(root, "ff/genes.bed"), "UTF-8"));
		assertEquals(4, FileUtils.readLines(new File(root, "ff/amplicons.bed"), "UTF-8").size());
		assertTrue(dse("validatebed", path("ref.fa"), path("bed/none.bed"), "false").contains("File does not exist"));
	}

	@Test
	public void hotspotBedRoundTripAndLeftAlign() throws Exception {
		// Three hotspots with REF/OBS/ANCHOR fields: an SNV, a 2-base deletion with anchor T, and
		// a zero-length insertion of TT on chr2.
		String bed = "browser position chr1:1-60\ntrack name=hs\nchr1\t4\t5\tHS1\t0\t+\tREF=A;OBS=G;ANCHOR=\tAMP1\n"
				+ "chr1\t10\t12\tHS2\t0\t+\tREF=AT;OBS=;ANCHOR=T\tAMP1\nchr2\t9\t9\tHS3\t0\t+\tREF=;OBS=TT;ANCHOR=G\tAMP3\n";
		write("hs.bed", bed);
		run(root, BedToVcfRunner.class.getName(), path("hs.bed"), path("hs.out.bed"), path("lib/java/gatk/GenomeAnalysisTK.jar"));
		// The BED written back must equal the input byte for byte, header lines included.
		assertEquals(bed, FileUtils.readFileToString(new File(root, "hs.out.bed"), "UTF-8"));
		assertTrue(FileUtils.readFileToString(new File(root, "hs.bed.left.vcf"), "UTF-8").contains("chr1\t10\tHS2\tTAT\tT\t"));
		// hs.bed.vcf.temp is left by the BedToVcfRunner run above, so that run must come first.
		// This class's main drives LeftAlignVCF on it in a child JVM.
		String out = run(root, BuildRootToolsTest.class.getName(), path("hs.bed.vcf.temp"));
		assertTrue(out, new File(root, "hs.bed.vcf.temp.left.vcf").isFile());
		// Strand x instead of + or - makes the line unconvertible.
		write("bad.bed", "chr1\t4\t5\tHS1\t0\tx\tREF=A;OBS=G;ANCHOR=\tAMP1\n");
		assertTrue(run(root, BedToVcfRunner.class.getName(), path("bad.bed"), path("bad.out.bed"), path("lib/java/gatk/GenomeAnalysisTK.jar"))
				.contains("NOT converted"));
	}

	@Test
	public void importAnnotationSources() throws Exception {
		// Two dbSNP rows, one of them an insertion.
		write("dbsnp.tsv", "#chr\tstart\tend\ti\tr\to\nchr1\t5\t5\trs1\tA\tG\nchr2\t10\t10\trs9\tG\tGTT\n");
		// A knowledge-base row on chrX spanning 7-9.
		write("vkb.tsv", "#chr\tstart\tend\tlb\tcmt\nchr1\t20\t20\tIMPORTANT\tknown\nchrX\t7\t9\tIGNORE\tartefact\n");
		// Header-only file.
		write("empty.tsv", "#chr\tstart\tend\n");
		dse("importsrc", path("dbsnp.tsv"), "hg19", "dbsnp", "138", "DBSNP");
		dse("importsrc", path("vkb.tsv"), "hg19", "my.kb", "1", "VARIANTKB");
		dse("importsrc", path("empty.tsv"), "hg19", "cosmic", "70", "COSMIC");
		DB db = client.getDB("AnnotationSource");
		// Two data rows give 3 documents, and the header-only COSMIC file below gives 1.
		assertEquals(3, count("AnnotationSource", "DBSNP1"));
		// The _id pairs the chromosome number c with the start p. Feature fields sit in the list
		// f, with the ID column under i.
		DBObject snp = db.getCollection("DBSNP1").findOne(new BasicDBObject("_id", new BasicDBObject("c", 2).append("p", 10)));
		assertEquals("rs9", ((DBObject) ((List<?>) snp.get("f")).get(0)).get("i"));
		// chrX is stored as chromosome number 23; a span gets an end position ep.
		DBObject kb = db.getCollection("VARIANTKB1").findOne(new BasicDBObject("_id.c", 23));
		assertEquals(new BasicDBObject("c", 23).append("p", 7).append("ep", 9), kb.get("_id"));
		String meta = dse("showmeta", "VARIANTKB1");
		// The source name my.kb is shown as my_kb, and the file path is recorded as given.
		assertTrue(meta, meta.contains("name: \t\t\tmy_kb") && meta.contains("type: \t\t\tVARIANTKB") && meta.contains("filePath: \t\t\t" + path("vkb.tsv")));
		assertEquals(1, count("AnnotationSource", "COSMIC1"));
		String missing = dse("importsrc", path("none.tsv"), "hg19", "x", "1", "DBSNP");
		// An unreadable input prints a coded message containing "cannot read".
		assertTrue(missing, missing.contains("32222:") && missing.contains("cannot read"));
	}

	@Test
	public void analysisLookup() throws Exception {
		File projects = new File(root, "projects");
		// Each row holds the folder path under projects (lab/user/sample/run), analysis ID, sample
		// ID and analysis name.
		String[][] analyses = { { "Lab1/ann@lab.org/12/Run_A", "A1", "12", "Tumor run" }, { "Lab1/bob@lab.org/S7/Run_B", "B2", "S7", "Germline check" } };
		for (String[] a : analyses) {
			write("projects/" + a[0] + "/tertiary/global.ini", "analysis.analysis.id=" + a[1] + "\nanalysis.sample.id=" + a[2] + "\n");
			write("projects/" + a[0] + "/analysisSamples.json", "{\"analysisName\":\"" + a[3] + "\",\"applicationType\":\"AmpliSeq\"}");
		}
		File props = new File(root, "server/server.properties");
		// Points lifescope.projects in the copied server.properties at the new folder.
		FileUtils.writeStringToFile(props, FileUtils.readFileToString(props, "UTF-8").replaceAll("lifescope.projects=.*", "lifescope.projects=" + projects.getPath()), "UTF-8");
		String all = run(projects, dse.class.getName(), "getvm");
		// Sample 12 gives variome s12_A1, while sample S7 keeps its own letter as S7_B2.
		assertTrue(all, all.contains("Variome: s12_A1") && all.contains("Variome: S7_B2") && all.contains("There are 2 analysis found!"));
		String bob = run(projects, dse.class.getName(), "getvm", "userid=bob");
		assertTrue(bob, bob.contains("User:\tbob@lab.org") && bob.contains("There are 1 analysis found!"));
		// The words Tumor and run match the analysis name "Tumor run" of Run_A.
		String found = run(projects, dse.class.getName(), "goto", "Tumor", "run");
		assertTrue(found, found.contains("Analysis:\tRun_A") && found.contains("There are 1 analysis found!"));
		// An unsupported key makes getvm print its usage.
		assertTrue(run(projects, dse.class.getName(), "getvm", "depth=2").contains("Usage: dse getvm"));
	}

	/**
	 * An app folder with appmeta.json and a .filter file yields a cancer-type filter; a folder
	 * without appmeta.json is ignored.
	 */
	@Test
	public void oncomineAppFilters() throws Exception {
		write("apps/Oncomine/appmeta.json", "{\"name\":\"Oncomine v1.2\",\"ver\":\"1.2\"}");
		write("apps/Oncomine/Oncomine.filter", "Lung Cancer\nMelanoma\n");
		new File(root, "apps/Broken").mkdirs(); // no appmeta.json: not an app
		String out = dse("showf");
		assertTrue(out, out.contains("=Oncomine=    null EQ ON E"));
		// The $in list may come out in either order, so both orders are accepted.
		assertTrue(out, out.contains("{ \"a.Oncomine.cancerType\" : { \"$in\" : [ \"Lung Cancer\" , \"Melanoma\"]}}")
				|| out.contains("{ \"a.Oncomine.cancerType\" : { \"$in\" : [ \"Melanoma\" , \"Lung Cancer\"]}}"));
		assertFalse(out.contains("Broken"));
	}
}
