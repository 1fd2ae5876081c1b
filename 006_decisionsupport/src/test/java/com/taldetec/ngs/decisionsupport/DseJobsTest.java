/*
 * Drives the decision-support jobs mostly inside this JVM, through dse.main with System.out
 * captured and through direct API calls. All tests share one MongoDB server started by
 * MongoLauncher on a free port. start() builds the root, rewrites the port in dse.conf, sets
 * BIOSCOPEROOT as a system property and writes the tiny VCF, FASTA, index, dictionary and BED the
 * tests share. It must run before any dse() call. Mains that may exit or need their own process go
 * through child(), which passes the same root with -D. VCF, CHR1, CHR2 and depthFilter are also
 * used by BuildRootToolsTest.
 */
package com.taldetec.ngs.decisionsupport;

import static org.junit.Assert.*;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;
import com.mongodb.util.JSON;
import com.taldetec.ngs.stubs.MongoLauncher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The 006 jobs against the MongoDB stand-in (stubs' MongoLauncher), with a build root made from
 * dist/server in a temporary folder. Tests share one server and run in any order, each on its
 * own variome.
 */
public class DseJobsTest {
	private static MongoServer server;
	private static int port;
	/**
	 * Temp folder serving as BIOSCOPEROOT; the base of write(), read() and path().
	 */
	private static File root;

	/**
	 * Four variants: chr1:5 het SNV DP 20, chr1:20 hom SNV DP 30, chr2:10 het insertion DP 15,
	 * chr2:30 het deletion DP 25. These DP values decide every filter count below, for example DP
	 * ≥ 20 keeps 3 and DP ≥ 25 keeps 2.
	 */
	static final String VCF = "##fileformat=VCFv4.1\n##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Depth\">\n"
			+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n##FORMAT=<ID=GQ,Number=1,Type=Integer,Description=\"Quality\">\n"
			+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n"
			+ "chr1\t5\trs1\tA\tG\t50\tPASS\tDP=20\tGT:GQ\t0/1:40\n" + "chr1\t20\t.\tC\tT\t60\tPASS\tDP=30\tGT:GQ\t1/1:50\n"
			+ "chr2\t10\t.\tG\tGTT\t40\tPASS\tDP=15\tGT:GQ\t0/1:30\n" + "chr2\t30\t.\tACG\tA\t45\tPASS\tDP=25\tGT:GQ\t0/1:35\n";
	/**
	 * 62 bases each, on a single line, matching the .fai entries (length 62, 62 bases per 63-byte
	 * line).
	 */
	static final String CHR1 = "CAGAATTTCATATTATGCACAAAATCTACTTCGCCTGATACGAGTCGGTTATCTTCGGATAC";
	static final String CHR2 = "GTCCGGTATGATTCAGCATAGTCGCAACGGACGAAGCATCTGGAACTCCAGGATTACGTAAG";

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the OS pick a free port; the socket is closed so the server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = MongoLauncher.start(port);
		root = Files.createTempDirectory("dse").toFile();
		FileUtils.copyDirectory(new File("../dist/server"), new File(root, "server"));
		File conf = new File(root, "server/dse.conf");
		// Replaces MongoDB's default port 27017 in the copied dse.conf with the chosen port.
		FileUtils.writeStringToFile(conf, FileUtils.readFileToString(conf, "UTF-8").replace("27017", "" + port), "UTF-8");
		// Set before any dse() call; child() passes the same value to other JVMs with -D.
		System.setProperty("BIOSCOPEROOT", root.getPath());
		write("tiny.vcf", VCF);
		write("tiny.fa", ">chr1\n" + CHR1 + "\n>chr2\n" + CHR2 + "\n");
		// Name, length, byte offset, bases per line, bytes per line: chr2 begins at 6+62+1+6 = 75.
		write("tiny.fa.fai", "chr1\t62\t6\t62\t63\nchr2\t62\t75\t62\t63\n");
		// Sequence dictionary with both 62-bp contigs; with the index it gives the 124-bp genome
		// used when stats has no regions.
		write("tiny.dict", "@HD\tVN:1.0\n@SQ\tSN:chr1\tLN:62\n@SQ\tSN:chr2\tLN:62\n");
		// R1 covers 30 bp and R2 25 bp, 55 bp of target in all.
		write("tiny.bed", "chr1\t0\t30\tR1\nchr2\t5\t30\tR2\n");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.shutdownNow();
		FileUtils.deleteQuietly(root);
	}

	/**
	 * commons-io creates parent folders, so nested names such as gd/outputs/... work directly.
	 */
	static File write(String name, String text) throws Exception {
		File f = new File(root, name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	static String read(String name) throws Exception {
		return FileUtils.readFileToString(new File(root, name), "UTF-8");
	}

	static String path(String name) {
		return new File(root, name).getPath();
	}

	/** Runs dse in this JVM (its main exits only when a command fails) and returns what it printed. */
	static String dse(String... args) throws Exception {
		// Restored in finally, so an exception from dse.main cannot leave later output going into
		// the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush and UTF-8, matching the decoding on return.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			dse.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	/** Runs a main that may call System.exit in a child JVM, in the build root folder. */
	static String child(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-DBIOSCOPEROOT=" + root.getPath(), "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(root).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so the child cannot block on a full pipe.
		String out = new String(org.apache.commons.io.IOUtils.toByteArray(p.getInputStream()), StandardCharsets.UTF_8);
		// No timeout and no exit check: callers assert on the returned text.
		p.waitFor();
		return out;
	}

	/**
	 * Counts lines starting with prefix. With "chr" it counts VCF and TSV data rows and skips '#'
	 * headers.
	 */
	static int lines(String text, String prefix) {
		int n = 0;
		for (String l : text.split("\n")) if (l.startsWith(prefix)) n++;
		return n;
	}

	/**
	 * Import followed by every export format, query and filter exports, GFF import, reimport and
	 * VCF validation.
	 */
	@Test
	public void importAndExports() throws Exception {
		dse("import", path("tiny.vcf"), "s1_ex");
		dse("exportvcf", path("out.vcf"), "s1_ex");
		String vcf = read("out.vcf");
		// QUAL 50 comes back as 50.0, so the stored value is numeric.
		assertTrue(vcf, vcf.contains("chr1\t5\trs1\tA\tG\t50.0\tPASS\tDP=20\tGT:GQ\t0/1:40"));
		assertTrue(vcf.contains("chr2\t30\t.\tACG\tA\t45.0\tPASS\tDP=25\tGT:GQ\t0/1:35"));
		assertEquals(4, lines(vcf, "chr"));
		// A raw MongoDB query on DP; -q applies it as given.
		write("q.json", "{\"DP\":{\"$gte\":25}}");
		dse("exportvcf", path("q.vcf"), "s1_ex", "-q", path("q.json"));
		// DP ≥ 25 keeps chr1:20 (30) and chr2:30 (25).
		assertEquals(2, lines(read("q.vcf"), "chr"));
		assertTrue(read("q.vcf").contains("chr1\t20\t.\tC\tT\t60.0\tPASS\tDP=30\tGT:GQ"));
		// a filter file (-f), and the same filter with its value set from the command line (-s)
		Filter filter = depthFilter(20);
		write("f.json", filter.serialize());
		dse("exportvcf", path("f.vcf"), "s1_ex", "-f", path("f.json"));
		// DP ≥ 20 keeps 20, 30 and 25, leaving out only chr2:10 (15).
		assertEquals(3, lines(read("f.vcf"), "chr"));
		// -s overrides the saved threshold with 30, leaving just chr1:20.
		dse("export", path("s.vcf"), "s1_ex", "-f", path("f.json"), "-s", "DP GE 30");
		assertEquals(1, lines(read("s.vcf"), "chr"));
		dse("exporttsv", path("out.tsv"), "s1_ex");
		// TSV rows drop the chr prefix and list the reference with the alternates, e.g. G,GTT.
		assertTrue(read("out.tsv").contains("2\t10\tG\tG,GTT\tDP=15\t"));
		for (String c : new String[] { "exportfulltsv", "exportvariometsv", "exportsimpletsv" }) {
			dse(c, path(c + ".tsv"), "s1_ex");
			assertEquals(c, 4, lines(read(c + ".tsv"), "chr"));
		}
		// The hom call 1/1 at chr1:20 is shown as T/T.
		assertTrue(read("exportsimpletsv.tsv").contains("chr1:20\tSNV\tC\t1\tT/T"));
		dse("export", path("e.json"), "s1_ex");
		assertTrue(read("e.json").contains("\"number_of_variants\" : 4"));
		dse("exportjsonschema", path("schema.json"));
		assertTrue(read("schema.json").contains("variants"));
		dse("exportmultitsv", path("multi.tsv"), "s1_ex");
		assertTrue(read("multi.tsv").contains("chr2:30\tINDEL"));
		dse("exportmultitsv", path("multiq.tsv"), "s1_ex", "-q", path("q.json"));
		// The same DP ≥ 25 query gives 2 rows in the multi-sample TSV too.
		assertEquals(2, lines(read("multiq.tsv"), "chr"));
		// a removed variant stays out of a query export
		Variome ex = Variome.getVariome("s1_ex");
		// Removing chr1:20 (DP 30) leaves only chr2:30 matching DP ≥ 25.
		ex.remove(ex.find(new Variant("1", 20)).next());
		dse("exportvcf", path("q2.vcf"), "s1_ex", "-q", path("q.json"));
		assertEquals(1, lines(read("q2.vcf"), "chr"));
		// Two GFF SNP records with allele-call and coverage attributes.
		write("tiny.gff3", "##gff-version 3\nchr1\tcaller\tSNP\t5\t5\t0.001\t+\t.\treference=A;allele-call=A/G;coverage=20\n"
				+ "chr2\tcaller\tSNP\t12\t12\t0.002\t+\t.\treference=C;allele-call=T/T;coverage=9\n");
		dse("import", path("tiny.gff3"), "s1_gff");
		assertTrue(dse("showv", "s1_gff").contains("Total # : 2"));
		dse("exportsimpletsv", path("gff.tsv"), "s1_gff");
		// chr2:12 carries score 0.002 and coverage 9 into the simple TSV.
		assertTrue(read("gff.tsv"), read("gff.tsv").contains("chr2:12\tSNV\tC\t1\t\t0.002\t9"));
		// a second line at the same locus is skipped, not inserted again under the same _id (which
		// an acknowledged write, as on a replica set, rejects), and a blank line adds nothing
		write("dup.gff3", "chr1\tcaller\tSNP\t5\t5\t0.001\t+\t.\treference=A;allele-call=A/G;coverage=20\n"
				+ "chr1\tcaller\tSNP\t5\t5\t0.003\t+\t.\treference=A;allele-call=G/G;coverage=8\n\n"
				+ "chr2\tcaller\tSNP\t12\t12\t0.002\t+\t.\treference=C;allele-call=T/T;coverage=9\n");
		// Built directly, not through dse, so an acknowledged write concern can be set before
		// importing.
		Variome dup = new Variome("s1_dup");
		dup.getDBTable().setWriteConcern(WriteConcern.ACKNOWLEDGED);
		dup.importGff(new File(path("dup.gff3")));
		// Three records at two loci plus a blank line give exactly 2 variants.
		assertTrue(dse("showv", "s1_dup").contains("Total # : 2"));
		// a second import into the same variome keeps the INFO layout of the variants already there
		dse("import", path("tiny.vcf"), "s1_re");
		// Same header with an extra AF INFO line, followed by one new variant that uses both AF
		// and DP.
		write("more.vcf", VCF.substring(0, VCF.indexOf("##FORMAT")) + "##INFO=<ID=AF,Number=1,Type=Float,Description=\"Freq\">\n"
				+ VCF.substring(VCF.indexOf("##FORMAT"), VCF.indexOf("chr1\t5")) + "chr2\t40\t.\tA\tC\t50\tPASS\tAF=0.5;DP=9\tGT:GQ\t0/1:40\n");
		dse("import", path("more.vcf"), "s1_re");
		dse("exportvcf", path("re.vcf"), "s1_re");
		// The old chr1:5 record still has only DP in INFO after the second import.
		assertTrue(read("re.vcf"), read("re.vcf").contains("chr1\t5\trs1\tA\tG\t50.0\tPASS\tDP=20\tGT:GQ"));
		assertTrue(read("re.vcf").contains("chr2\t40\t.\tA\tC\t50.0\tPASS\tAF=0.5;DP=9\tGT:GQ"));
		// a good file validates silently; a malformed line is reported
		assertEquals("", dse("validatevcf", path("tiny.vcf")).trim());
		// The position field "ten" is not a number.
		write("bad.vcf", VCF + "chr1\tten\t.\tA\tG\t50\tPASS\tDP=5\tGT:GQ\t0/1:40\n");
		try {
			Variome.validateVcf(new File(path("bad.vcf")));
			fail("malformed line accepted");
		} catch (Exception expected) {
		}
	}

	/**
	 * Listing, locator, counts, knowledge base, plugin merge and health, all on s2_ls.
	 */
	@Test
	public void listingMetaAndKnowledgeBase() throws Exception {
		dse("import", path("tiny.vcf"), "s2_ls");
		// Run as a child because the locator main may exit.
		child(VariomeLocator.class.getName(), "bootstrap");
		assertTrue(child(VariomeLocator.class.getName(), "locate", "s2_ls").contains("Location: 127.0.0.1:" + port));
		String listv = dse("listv");
		assertTrue(listv, listv.contains("s2_ls [") && listv.contains("[count:0a/4]"));
		assertTrue(dse("showv", "s2_ls").contains("Total # : 4"));
		assertTrue(dse("status").contains("mongodb.server: 127.0.0.1:" + port));
		// setcount reports the 4 variants of the variome.
		assertTrue(dse("setcount", "s2_ls").contains("{{0}=4}"));
		// Adds the variant at chr1:5 of s2_ls to knowledge base kb2 version 1.
		dse("addvtokb", "kb2", "1", "s2_ls", "chr1:5", "s2_ls");
		AnnotationSource kb = AnnotationSource.getAnnotationSource("kb2", "1", AnnotationSourceType.VARIANTKB);
		String t = kb.getTableName();
		// The new knowledge-base table is listed with its one entry.
		assertTrue(dse("lista").contains(t + " [0kb] [count:1]"));
		assertTrue(dse("setmeta", t, "desc=Test_KB").contains("desc: \t\t\tTest_KB"));
		assertTrue(dse("showmeta", t).contains("name: \t\t\tkb2"));
		dse("exportvkb", path("kb.txt"), t, "s2_ls");
		assertTrue(read("kb.txt").contains("chr1:5"));
		// plugin results: PASS lines of the VCF become annotation "km2" and a knowledge module
		dse("mergekmresult", "km2", "s2_ls", path("tiny.vcf"));
		// The merged result is listed as knowledge module km2.
		assertTrue(dse("kmlist", "s2_ls").contains("-km2"));
		dse("exporttsv", path("km.tsv"), "s2_ls");
		// DP=30 of chr1:20 shows up with the km2 prefix in the TSV.
		assertTrue(read("km.tsv").contains("km2.DP=30"));
		// health probes the first dbsnp-annotated variome with explain()
		Variome v = Variome.getVariome("s2_ls");
		// Declaring dbsnp in annotsrc makes this variome eligible for the health probe.
		BasicDBObject meta = v.getMetaRecord();
		meta.put("annotsrc", Arrays.asList("dbsnp"));
		v.getDBTable().save(meta);
		String health = dse("health");
		// The collection holds 4 variants and the meta record: 5 documents scanned.
		assertTrue(health, health.contains("Number of scanned objects: 5"));
		// listing and health open only variomes: no meta record lands in the locator table
		assertNull(DBUtil.getDBCollection("Variome", "locator").findOne(new BasicDBObject("_id", "meta")));
	}

	/**
	 * Data-access API: lookup by sample and name, auditing, gene panels and knowledge-base
	 * construction.
	 */
	@Test
	public void apiForDataAccess() throws Exception {
		dse("import", path("tiny.vcf"), "s3_api");
		// The two-argument form joins sample and name into s3_api, as getSampleID and the audit
		// record's variome show.
		Variome v = Variome.getVariome("s3", "api");
		assertEquals("s3", v.getSampleID());
		// An unknown variome yields null, not an exception.
		assertNull(Variome.getVariome("nosuch_variome"));
		// Auditing must be on before save for the update to be recorded.
		v.setAuditOn(true);
		Variant first = v.iterator().next();
		first.put("cmt", "checked");
		v.save(first);
		AuditObjectIterator it = v.getAuditIterator();
		assertTrue(it.hasNext());
		AuditObject a = it.next();
		assertEquals(AuditUtil.Ops.UPDATE, a.getOp());
		assertEquals("s3_api", a.getVariome());
		new GenePanel().create("Panel3", path("tiny.bed"));
		AnnotationSource gp = AnnotationSource.getAnnotationSource("Panel3", "tiny.bed", AnnotationSourceType.GENEPANEL);
		// One annotation per BED region: R1 and R2.
		assertEquals(2, gp.getAnnotationCount());
		boolean listed = false;
		// "5.0" is a build that none of these imports name; |= keeps the scan going over every
		// source.
		for (AnnotationSource as : AnnotationSource.getAnnotationSources("5.0")) listed |= as.getName().equals("Panel3");
		assertTrue("a gene panel is usable with any build", listed);
		VariantKnowledgeBase vkb = new VariantKnowledgeBase(new ArrayList<String>(), "kb3", "2");
		assertEquals(AnnotationSourceType.VARIANTKB, vkb.getSrc().getType());
		// The merged plain BED is named after the input's base name plus MergedPlain.
		assertTrue(BedValidator.getMergedPlainBed(new File(path("tiny.bed"))).getPath().endsWith("tinyMergedPlain.bed"));
		try {
			// Three columns, no region name.
			new GenePanel(write("short.bed", "chr1\t0\t30\n"));
			fail("a BED without region names is not a gene panel");
		} catch (Exception expected) {
		}
	}

	/**
	 * VariomeDatabaseManager options, each run in a child JVM because the main may exit.
	 */
	@Test
	public void databaseManager() throws Exception {
		dse("import", path("tiny.vcf"), "s4_dm");
		String m = VariomeDatabaseManager.class.getName();
		// The locator table must exist before it is listed.
		child(VariomeLocator.class.getName(), "bootstrap");
		assertTrue(child(m, "--list-variomes").contains("s4_dm"));
		assertTrue(child(m, "--list-locator-table").contains("s4_dm"));
		String q = child(m, "--variome", "s4_dm", "--query-variome");
		// 4 variants plus the meta record make 5 records.
		assertTrue(q, q.contains(">>> number of records: 5") && q.contains(">>> padding factor: 1.00"));
		assertTrue(child(m, "--variome", "s4_dm", "--compact-variome").contains("after compaction"));
		new File(root, "arch").mkdir();
		String arch = "file:" + path("arch");
		// The folder exists already, so creation only reports it.
		assertTrue(child(m, "--archiving-location", arch, "--create-archive-directory").contains(path("arch") + " already exists"));
		// The file: prefix is taken as a scheme, not as a folder name under the root.
		assertFalse(new File(root, "file:").exists());
		// --test with a 0ms period reports what would be archived without archiving.
		assertTrue(child(m, "--archiving-location", arch, "--archiving-time-period", "0ms", "--test", "--manage-variomes")
				.contains("variome would be archived"));
		assertTrue(child(m, "--variome", "s4_dm", "--set-variome-acces-times").contains("s4_dm"));
		// Points s4_dm at a bogus location, then --set-variome-locations resets every entry to
		// this server.
		child(m, "--variome", "s4_dm", "--variome-location", "elsewhere:1", "--set-variome-location");
		assertTrue(child(VariomeLocator.class.getName(), "locate", "s4_dm").contains("Location: elsewhere:1"));
		child(m, "--variome-location", "127.0.0.1:" + port, "--set-variome-locations");
		assertTrue(child(VariomeLocator.class.getName(), "locate", "s4_dm").contains("Location: 127.0.0.1:" + port));
		// No locator document with _id locator is left behind.
		assertNull(DBUtil.getDBCollection("Variome", "locator").findOne(new BasicDBObject("_id", "locator")));
	}

	/**
	 * Default filters, search syntax, autocompletion, sentence generation and LIKE conditions on
	 * annotation fields.
	 */
	@Test
	public void filtersSearchAndSentences() throws Exception {
		dse("import", path("tiny.vcf"), "s5_fs");
		String applied = dse("applyf", "s5_fs");
		// Each applied filter prints as =name= followed by its condition.
		assertTrue(applied.contains("=Flow Depth=    FDP GE 10"));
		assertTrue(dse("showf", "s5_fs").contains("\"name\":\"Homopolymer Length\""));
		assertTrue(dse("shownf", "s5_fs").contains("FDP LT 10"));
		String found = dse("search", "coverage:[20,30]", "s5_fs");
		// Result rows start with the chromosome number; DP 20, 30 and 25 fall in [20,30].
		assertEquals(found, 3, lines(found, "1\t") + lines(found, "2\t"));
		assertTrue(found, found.contains("\tDP=30\t"));
		// a negated locus excludes that one position only
		found = dse("search", "-locus:chr1:5", "s5_fs");
		// Three of the four variants: all but chr1:5.
		assertEquals(found, 3, lines(found, "1\t") + lines(found, "2\t"));
		dse("addvtokb", "kb5", "1", "s5_fs", "chr1:5", "s5_fs");
		// The vkb: prefix completes knowledge-base names.
		assertTrue(dse("autocmp", "vkb:kb5").contains("\tkb5"));
		// Only chr1:5 has position 5, since the others are at 20, 10 and 30.
		Variome.getVariome("s5_fs").getDBTable().update(new BasicDBObject("_id.p", 5), new BasicDBObject("$set",
				new BasicDBObject("a.dbsnp", Arrays.asList(new BasicDBObject("h", "allele").append("i", "rs1").append("o", "G")))));
		String sa = dse("gensa", "s5_fs");
		assertTrue(sa, sa.contains("The allele is in dbSNP as rs1."));
		assertEquals(1, lines(dse("search", "dbsnp:rs1", "s5_fs"), "1\t5\t"));
		// a LIKE condition on an annotation source tests that source's field, and so does its negation
		SimpleExpression like = new SimpleExpression("dbSNP id", true);
		// The condition reads field i inside the dbsnp annotation.
		like.src = "dbsnp";
		like.key = "i";
		like.type = ValueType.DICTIONARY;
		like.op = SimpleExpression.SimpleOperation.LIKE;
		like.value = "^rs1$";
		// Only chr1:5 carries rs1; the negation matches the other three.
		assertEquals(1, count(Variome.getVariome("s5_fs"), like));
		assertEquals(3, count(Variome.getVariome("s5_fs"), like.negate()));
	}

	@Test
	public void statistics() throws Exception {
		dse("import", path("tiny.vcf"), "s6_st");
		// Arguments: variome, output file, FASTA and target BED.
		VariomeStats.main(new String[] { "s6_st", path("stats.txt"), path("tiny.fa"), path("tiny.bed") });
		String st = read("stats.txt");
		// chr1:20 is the hom SNV and chr1:5 the het SNV; both chr2 indels are het.
		assertTrue(st, st.contains("Homozygous SNV: 1\nHomozygous MNV: 0\nHomozygous INDEL: 0\nHeterozygous SNV: 1"));
		// 2 SNVs over 55 bp of target: 2 / 55 × 1000 = 36.364.
		assertTrue(st.contains("Heterozygous INDEL: 2") && st.contains("SNVs per kb of target: 36.364"));
		// 3 het calls over 1 hom call.
		assertTrue(st.contains("Het/Hom ratio: 3.000"));
		// without regions the genome length (124 bp) comes from the FASTA index and dictionary
		dse("stats", "s6_st", path("stats2.txt"), path("tiny.fa"), "none.bed");
		// 2 SNVs over 124 bp: 2 / 124 × 1000 = 16.129.
		assertTrue(read("stats2.txt").contains("SNVs per kb of target: 16.129"));
	}

	@Test
	public void enrichment() throws Exception {
		dse("import", path("tiny.vcf"), "s7_case");
		// Moving chr1:20 to 21 makes case and control differ at one locus.
		write("ctl.vcf", VCF.replace("chr1\t20\t", "chr1\t21\t"));
		dse("import", path("ctl.vcf"), "s7_ctl");
		// Version 7 keeps this gene model apart from version 8 in featureAndVariantGeneFinders.
		AnnotationSource model = new AnnotationSource("refgene", "7", AnnotationLevel.gene, AnnotationSourceType.GENEMODEL);
		for (String name : new String[] { "s7_case", "s7_ctl" }) {
			Variome v = Variome.getVariome(name);
			BasicDBObject meta = v.getMetaRecord();
			meta.put("annotsrc", Arrays.asList(model.getTableName()));
			v.getDBTable().save(meta);
			// upsert false, multi true: both chr1 variants of the case get GENEA with a missense
			// consequence.
			if (name.equals("s7_case")) v.getDBTable().update(new BasicDBObject("_id.c", 1), new BasicDBObject("$set",
					new BasicDBObject("a.refgene", Arrays.asList(new BasicDBObject("g", "GENEA").append("t", "NM_1")
					.append("pc", Arrays.asList(new BasicDBObject("f", Arrays.asList("missense"))))))), false, true);
		}
		write("cases.txt", "s7_case\n");
		write("controls.txt", "s7_ctl\n");
		// Child JVM because the main may exit; the list files resolve against the root as working
		// directory.
		String out = child(dse.class.getName(), "enrich", "-p", "1.0", "cases.txt", "controls.txt", "variant,gene");
		assertTrue(out, out.contains("# significant variants = 4"));
		assertTrue(out, out.contains("GENEA\t0.0\t1.0\t0.0"));
		assertTrue(read("variants.out").contains("chr1:20"));
		// two-sided Fisher on [[1, 9], [11, 3]]
		assertEquals(0.002759, FisherExactTest.fisher(1, 9, 11, 3, 4, FisherExactTest.computeLogFactorialArray(24)), 1e-6);
		// The log-factorial table is sized for the 24 counts 1+9+11+3; only the fifth argument
		// differs from the line above.
		assertEquals(0.001379, FisherExactTest.fisher(1, 9, 11, 3, 1, FisherExactTest.computeLogFactorialArray(24)), 1e-6);
	}

	@Test
	public void addAnchor() throws Exception {
		// A deletion AT/- and an insertion -/TT without anchor bases, plus an SNV that needs none.
		write("un.vcf", "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n"
				+ "chr1\t10\t.\tAT\t-\t50\tPASS\t.\nchr2\t8\t.\t-\tTT\t50\tPASS\t.\nchr1\t5\t.\tA\tG\t50\tPASS\t.\n");
		// Writes un.vcf_ANCHORED next to the input.
		AddAnchor.main(new String[] { path("tiny.fa"), path("un.vcf") });
		String out = read("un.vcf_ANCHORED");
		// The base before position 10 in CHR1 is C, so it is prepended to both alleles and the
		// position moves back one.
		assertTrue(out, out.contains("chr1\t9\t.\tCAT\tC\t"));
		// Position 7 of CHR2 is T, giving T/TTT; the SNV passes through unchanged.
		assertTrue(out.contains("chr2\t7\t.\tT\tTTT\t") && out.contains("chr1\t5\t.\tA\tG\t"));
		// a contig that is not a number, X, Y or M stops the run instead of leaving a cut-off file
		write("odd.vcf", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchrUn_1\t5\t.\tA\tG\t50\tPASS\t.\n");
		// chrUn_1 cannot be turned into a chromosome number.
		try {
			AddAnchor.main(new String[] { path("tiny.fa"), path("odd.vcf") });
			fail("cut-off output reported as finished");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void featureAndVariantGeneFinders() throws Exception {
		// Version 8 gives a separate table from the enrichment test's model.
		AnnotationSource model = new AnnotationSource("refgene", "8", AnnotationLevel.gene, AnnotationSourceType.GENEMODEL);
		GenomicAnnotation exon1 = new GenomicAnnotation("chr1", 3, 12), exon2 = new GenomicAnnotation("chr1", 18, 25);
		GenomicAnnotation other = new GenomicAnnotation("chr2", 40, 60);
		exon1.addFeature(new TranscriptAnnotation("GENEA", "NM_1"));
		exon2.addFeature(new TranscriptAnnotation("GENEA", "NM_1"));
		other.addFeature(new TranscriptAnnotation("GENEB", "NM_2"));
		// GENEA has exons 3-12 and 18-25 on chr1.
		model.save(exon1);
		model.save(exon2);
		model.save(other);
		// the BED outputs of validatebed that FeatureFinder reads
		write("panel8.bed", "chr1\t0\t30\tAMP1\nchr2\t5\t30\tAMP2\n");
		// Named after panel8.bed with the suffixes that validatebed uses, so FeatureFinder finds
		// them beside the panel.
		write("panel8MergedPlain.bed", "1\t0\t30\n2\t5\t30\n");
		write("panel8UnmergedDetail.bed", "chr1\t0\t30\tAMP1\t.\t.\tGENE_ID=GENEA\tAMP1\n");
		File out = new File(root, "ff");
		out.mkdir();
		new FeatureFinder(Arrays.asList(model)).findInRegions(new File(path("panel8.bed")), out);
		// GENEA spans 3..25, written as BED start 2. GENEB at chr2 40-60 lies outside the chr2
		// panel region 5-30.
		assertEquals("chr1\t2\t25\tGENEA\n", FileUtils.readFileToString(new File(out, "genes.bed"), "UTF-8"));
		assertTrue(new File(out, "amplicons.bed").exists());
		// CNV report: genes come from each variant's refgene annotation
		write("cnv.vcf", "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n"
				+ "chr1\t4\t.\tG\t<CNV>\t50\tPASS\tEND=24;CN=4;CONFIDENCE=20\tGT\t./.\n"
				+ "chr2\t10\t.\tG\tGTT\t40\tPASS\tDP=15\tGT\t0/1\n");
		// A CNV at chr1:4 ending at 24 with copy number 4, and an ordinary insertion on chr2.
		dse("import", path("cnv.vcf"), "s8_cnv");
		Variome v = Variome.getVariome("s8_cnv");
		// Only the CNV is on chr1, so only it gets the GENEA annotation.
		v.getDBTable().update(new BasicDBObject("_id.c", 1), new BasicDBObject("$set",
				new BasicDBObject("a.refgene", Arrays.asList(new BasicDBObject("g", "GENEA").append("t", "NM_1")))), false, true);
		BasicDBObject meta = v.getMetaRecord();
		meta.put("annotsrc", Arrays.asList(model.getTableName()));
		v.getDBTable().save(meta);
		// The child writes out.txt into the root, its working directory.
		child(VariantGeneFinder.class.getName(), "s8_cnv", path("panel8.bed"));
		// The region is taken from POS and END, with CN and CONFIDENCE as columns.
		assertEquals("#Gene\tCNV-Region\tCopyNumber\tConfidence\nGENEA\t1:4-24\t4\t20\n", read("out.txt"));
		VariantGeneFinder vgf = new VariantGeneFinder(Variome.getVariome("s8_cnv"), new File(path("panel8.bed")));
		// 25 − 3 + 1 = 23 bases from the first exon's start to the last exon's end.
		assertEquals(23, vgf.geneModelGetGene("GENEA").getEndPos() - vgf.geneModelGetGene("GENEA").getStartPos() + 1);
		assertFalse(vgf.geneModelHasGene("GENEZ"));
		// without the panel a gene reaching past the variant is not contained
		vgf.setFilterByGenePanel(false);
		Variant cnv = Variome.getVariome("s8_cnv").find(new Variant("1", 4)).next();
		// GENEA (3..25) overlaps the CNV (4..24) but reaches past it at both ends.
		assertEquals(1, vgf.getOverlapGenes(cnv).size());
		assertTrue(vgf.getContainedGenes(cnv).isEmpty());
		// A span of exactly 3..25 contains the gene.
		Variant span = new Variant("1", 3);
		span.put(Variant.CNV_END_KEY, 25);
		assertEquals("GENEA", vgf.getContainedGenes(span).get(0).getName());
	}

	/**
	 * Annotations are matched by whole transcript and gene IDs, not by prefix.
	 */
	@Test
	public void collatesWholeTranscriptAndGeneIds() {
		Variant v = new Variant("1", 5);
		v.put("a", new BasicDBObject("refgene", Arrays.asList(new BasicDBObject("g", "ABC").append("t", "NM_1")))
				.append("kb", Arrays.asList(new BasicDBObject("h", "transcript").append("t", "NM_12"),
						new BasicDBObject("h", "gene").append("g", "ABCD"))));
		AnnotationCollator collator = new AnnotationCollator(v);
		// NM_12 and ABCD share prefixes with NM_1 and ABC but are not merged in.
		assertTrue(collator.collateByTranscript().get("NM_1").getSourceNames().isEmpty());
		assertTrue(collator.collateByGene().get("ABC").getSourceNames().isEmpty());
	}

	@Test
	public void fastaStreamerPadsShortContigAndNegativeStart() throws Exception {
		FastaStreamer fasta = new FastaStreamer(path("tiny.fa"));
		// CHR1 has 62 bases, so positions 63..70 come back as 8 x's.
		assertEquals(CHR1 + "xxxxxxxx", fasta.getSubseq(1, 1, 70));
		// 100 − 62 = 38 padding characters.
		assertEquals(CHR1 + StringUtils.repeat("x", 38), fasta.getSubseq(1, 1, 100));
		// Positions −1 and 0 are padded, then positions 1-2 of chr2 give GT.
		assertEquals("xxGT", fasta.getSubseq(2, -1, 2));
	}

	@Test
	public void savedFilterKeepsExcludeOption() throws Exception {
		SimpleExpression cls = new SimpleExpression("Class", true);
		cls.key = "clsf";
		cls.type = ValueType.DICTIONARY;
		cls.op = SimpleExpression.SimpleOperation.IN;
		// A mutable list, as an IN value.
		cls.value = new ArrayList<Object>(Arrays.asList("benign"));
		cls.setAddInNotInOptions(true);
		Filter saved = new Filter();
		saved.setExpression(cls);
		saved.setMultipleValueSelectionFilterOption(Filter.MultipleValueSelectionFilterOption.Exclude);
		Filter loaded = new Filter();
		// Round trip through serialize and deserialize on a fresh Filter.
		loaded.deserialize(saved.serialize());
		assertEquals(Filter.MultipleValueSelectionFilterOption.Exclude, loaded.getMultipleValueSelectionFilterOption());
	}

	@Test
	public void groupedSingleFilterCombines() throws Exception {
		Filter depth = depthFilter(20), deep = depthFilter(30);
		depth.setName("Depth");
		deep.setName("Deep");
		// A single name in parentheses must still combine with the other filter, so both
		// thresholds appear in the query.
		String q = new FilterChain(Arrays.asList(depth, deep), "(Depth) AND Deep").evaluateToDBQuery().toString();
		assertTrue(q, q.contains("20") && q.contains("30"));
	}

	@Test
	public void geneticScreenerStatsCountRows() throws Exception {
		// One chromosome row with value 2 for father and 0 for mother.
		write("gd/outputs/GeneticDiseaseActor-00/genetic_disease_statistics_output.txt",
				"#chromosome\tInconsistentWithFather\tInconsistentWithMother\tInconsistentWithParents\nchr1\t2\t0\t0\n");
		Map<String, Integer> counts = GeneticDiseaseScreenerUtils.readStatsFile(path("gd"));
		// A nonzero value counts as one row whatever its size, so 2 gives 1 and 0 gives 0.
		assertEquals(Integer.valueOf(1), counts.get("InconsistentWithFather"));
		assertEquals(Integer.valueOf(0), counts.get("InconsistentWithMother"));
	}

	@Test
	public void headerlessContentAppendsToVariome() throws Exception {
		dse("import", path("tiny.vcf"), "s9_append");
		// A reader with only a data line, no header, appends to the existing variome: 4 becomes 5.
		LoadVcf.load(Variome.getVariome("s9_append"), new BufferedReader(new StringReader("chr2\t40\t.\tA\tG\t50\tPASS\tDP=5\tGT:GQ\t0/1:40\n")));
		assertTrue(dse("showv", "s9_append").contains("Total # : 5"));
	}

	@Test
	public void storedQueryListStaysList() {
		DBObject q = (DBObject) JSON.parse("{\"DP\": {\"$in\": [20, 30]}}");
		// The key gets the f. prefix and the $in list stays an array.
		assertEquals("{ \"f.DP\" : { \"$in\" : [ 20 , 30]}}", LogicalExpression.makeFeatureQuery(q).toString());
	}

	@Test
	public void peptideChangeWithoutScoresIsKept() {
		// A change with no score fields is kept as one entry.
		List<PeptideChange> list = PeptideChange.parseScores(new BasicDBObject(PeptideChange.REFAA, "R").append(PeptideChange.HGVS, "p.R5G"));
		assertEquals(1, list.size());
		assertEquals("p.R5G", list.get(0).getHGVS());
	}

	@Test
	public void wrongServerEntryFailsEveryLookup() throws Exception {
		// the server map is built anew, with one database's port mistyped
		java.lang.reflect.Field built = com.taldetec.ngs.decisionsupport.MongoServer.class.getDeclaredField("mongoServerMap");
		// Clearing the cached static map forces it to be rebuilt from Config. The class name is
		// written out in full because the imported MongoServer is the test server's class.
		built.setAccessible(true);
		built.set(null, null);
		// The trailing x makes the port unparsable.
		Config.set("Typo.mongodb.server", "127.0.0.1:" + port + "x");
		try {
			// Two lookups, so a lookup after the map is built must fail too.
			for (int i = 0; i < 2; i++) {
				try {
					com.taldetec.ngs.decisionsupport.MongoServer.getMongoServersForDB("Typo");
					fail("lookup " + i + " of a database with a wrong server entry went to the default server");
				} catch (NumberFormatException expected) {
				}
			}
		} finally {
			// Config is shared by every test in this JVM, so the valid entry is put back.
			Config.set("Typo.mongodb.server", "127.0.0.1:" + port);
		}
	}

	@Test
	public void localServerKeepsRunningPastItsOutput() throws Exception {
		// a mongod stand-in that logs 1 MB to its standard output, then marks its --dbpath; the port comes from mongodb.server
		write("bin/mongod", "#!/bin/sh\nhead -c 1000000 /dev/zero\ntouch \"$4/started\"\nsleep 1\n").setExecutable(true);
		// The script writes 1,000,000 bytes to stdout before touching started in its fourth
		// argument, the dbpath.
		assertTrue(com.taldetec.ngs.decisionsupport.MongoServer.startLocalServer());
		File started = new File((String) Config.get(Config.DBPATH), "started");
		// Polls up to 50 × 100 ms = 5 s for the marker.
		for (int i = 0; i < 50 && !started.exists(); i++) Thread.sleep(100);
		assertTrue("mongod stopped at its unread output", started.exists());
	}

	/**
	 * Counts variants passing a filter built from one expression; the loop advances in its update
	 * clause.
	 */
	static int count(Variome v, Expression e) throws Exception {
		Filter filter = new Filter();
		filter.setExpression(e);
		int n = 0;
		for (java.util.Iterator<Variant> it = v.filter(filter); it.hasNext(); it.next()) n++;
		return n;
	}

	/** A filter of variants whose DP is at least the given depth. */
	static Filter depthFilter(int minDepth) {
		// Used by both test classes to build filters and saved filter files.
		SimpleExpression depth = new SimpleExpression("Depth", true);
		depth.key = "DP";
		depth.type = ValueType.INTEGER;
		depth.op = SimpleExpression.SimpleOperation.GE;
		depth.value = minDepth;
		Filter filter = new Filter();
		filter.setExpression(depth);
		return filter;
	}
}
