/*
 * Tests the VCF utilities end to end on small files in a temporary folder. The utilities cover
 * merging two VCFs, sorting, replacing QUAL from Bayesian_Score, whole-file and buffered reading,
 * and header and line validation. vcf() builds each file from a fixed header plus records written
 * with spaces, which it turns into tabs. records() reads back only the non-header lines, with tabs
 * turned back into spaces, so expectations stay readable. MergeVcfRun runs in a child JVM through
 * run(), which returns the console output followed by exit and the exit code.
 */
package com.taldetec.ngs.vcfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfutils.util.Utils;

public class VcfToolsTest {
	/**
	 * A minimal header: the format line, one INFO definition, and a column line with one sample,
	 * S1.
	 */
	private static final String HEADER = "##fileformat=VCFv4.1\n"
			+ "##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Depth\">\n"
			+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File vcf(String name, String... lines) throws Exception {
		StringBuilder sb = new StringBuilder(HEADER);
		for (String l : lines)
			sb.append(l.replace(' ', '\t')).append('\n');
		File f = tmp.newFile(name);
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static List<String> records(File f) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String l : Files.readAllLines(f.toPath()))
			if (!l.startsWith("#"))
				out.add(l.replace('\t', ' '));
		return out;
	}

	private static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Dlog4j.configuration=file:" + new File("../dist/log4j.properties").getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), MergeVcfRun.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[8192];
		// Reads to the end of the stream before waitFor so the child never blocks on a full pipe;
		// read returns -1 at the end.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		// Appending exit N lets tests check the code with endsWith, e.g. "exit 0".
		return out.toString("UTF-8") + "exit " + p.waitFor();
	}

	@Test
	public void mergeVcfRunKeepsOneOfTwoOverlappingRecords() throws Exception {
		// In a, chr1:100 C>T overlaps b's chr1:101 CA>C; the three-argument run keeps b's record
		// and reports one filtered.
		File a = vcf("a.vcf", "1 100 . C T 30 PASS HS;DP=9 GT 0/1", "1 200 . G A 40 PASS DP=5 GT 1/1",
				"2 50 . A G 50 PASS DP=7 GT 0/1");
		File b = vcf("b.vcf", "1 101 . CA C 20 PASS DP=3 GT 0/1", "1 500 . T C 60 PASS DP=4 GT 0/1");
		File out = new File(tmp.getRoot(), "out.vcf");
		String log = run(a.getPath(), b.getPath(), out.getPath());
		assertTrue(log, log.endsWith("exit 0"));
		assertTrue(log, log.contains("Number of records filtered: 1"));
		// Output is ordered by contig and then position, and QUAL is printed as a decimal.
		assertEquals(Arrays.asList("chr1 101 . CA C 20.0 PASS DP=3 GT 0/1", "chr1 200 . G A 40.0 PASS DP=5 GT 1/1",
				"chr1 500 . T C 60.0 PASS DP=4 GT 0/1", "chr2 50 . A G 50.0 PASS DP=7 GT 0/1"), records(out));

		// With the five-argument form and values 5 and 0, a's record at 100 is kept instead, and
		// the output still holds four records.
		MergeVcf.merge(a, b, out, 5, 0);
		assertTrue(records(out).contains("chr1 100 . C T 30.0 PASS HS;DP=9 GT 0/1"));
		assertEquals(4, records(out).size());
		MergeVcf.merge(a, b, out, 3, 90);

		// One argument is neither 3 nor 5, so the program prints usage and exits with 1.
		String usage = run(a.getPath());
		assertTrue(usage, usage.contains("Usage is 3 or 5 parameters"));
		assertTrue(usage, usage.endsWith("exit 1"));
	}

	@Test
	public void mergeFollowsHeaderContigOrder() throws Exception {
		// contig chr10 comes before chr2 in the header; more records than one buffer holds
		StringBuilder sb = new StringBuilder(HEADER.replace("##INFO", "##contig=<ID=chr10,length=200000>\n"
				+ "##contig=<ID=chr2,length=200000>\n##INFO"));
		// 100 chr10 records from 1000 to 100000 in steps of 1000, plus one chr2 record, make 101
		// in a; with b's single record the output has 102.
		for (int pos = 1000; pos <= 100000; pos += 1000)
			sb.append("chr10\t" + pos + "\t.\tC\tT\t30\tPASS\tDP=9\tGT\t0/1\n");
		sb.append("chr2\t5\t.\tC\tT\t30\tPASS\tDP=9\tGT\t0/1\n");
		File a = tmp.newFile("contigs.vcf");
		Files.write(a.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		File b = vcf("chr2.vcf", "chr2 50 . G A 40 PASS DP=5 GT 1/1");
		File out = new File(tmp.getRoot(), "ordered.vcf");
		MergeVcf.merge(a, b, out, 3, 90);
		List<String> merged = records(out);
		// Because the header lists chr10 first, all 100 chr10 records come before both chr2
		// records, which land at indexes 100 and 101.
		assertEquals(102, merged.size());
		assertEquals(Arrays.asList("chr2 5 . C T 30.0 PASS DP=9 GT 0/1", "chr2 50 . G A 40.0 PASS DP=5 GT 1/1"),
				merged.subList(100, 102));
	}

	@Test
	public void sortFixQualAndExportRewriteRecords() throws Exception {
		File in = vcf("in.vcf", "2 5 . A G 10 PASS Bayesian_Score=250.3 GT 0/1", "1 9 . C T 10 PASS Bayesian_Score=12 GT 0/1",
				"1 3 . C T 7 PASS DP=2 GT 0/1");
		File sorted = new File(tmp.getRoot(), "sorted.vcf");
		SortVcf.sort(in, sorted);
		// Sorting orders chr1:3, chr1:9, then chr2:5, and leaves QUAL and INFO unchanged.
		assertEquals(Arrays.asList("chr1 3 . C T 7.0 PASS DP=2 GT 0/1", "chr1 9 . C T 10.0 PASS Bayesian_Score=12 GT 0/1",
				"chr2 5 . A G 10.0 PASS Bayesian_Score=250.3 GT 0/1"), records(sorted));

		File fixed = new File(tmp.getRoot(), "fixed.vcf");
		FixQUAL.replaceGATKQUAL(in, fixed);
		// The expected lines show QUAL replaced by Bayesian_Score capped at 100 (12 gives 12.0,
		// 250.3 gives 100.0), a record without the score keeping 7.0, and the output in sorted
		// order.
		assertEquals(Arrays.asList("chr1 3 . C T 7.0 PASS DP=2 GT 0/1", "chr1 9 . C T 12.0 PASS Bayesian_Score=12 GT 0/1",
				"chr2 5 . A G 100.0 PASS Bayesian_Score=250.3 GT 0/1"), records(fixed));

		VcfFile file = new VcfFile(in);
		assertEquals(3, file.getVariantList().size());
		File exported = new File(tmp.getRoot(), "exported.vcf");
		file.export(exported);
		// export keeps the input order, so chr2:5 stays first.
		assertEquals("chr2 5 . A G 10.0 PASS Bayesian_Score=250.3 GT 0/1", records(exported).get(0));

		BufferedVcfFile buffered = new BufferedVcfFile(sorted);
		// peekNext does not consume the record, so the following readNext returns the same POS 3.
		assertEquals(3, buffered.peekNext().getPOS());
		assertEquals(3, buffered.readNext().getPOS());
		assertEquals(9, buffered.readNext().getPOS());
		assertTrue(buffered.hasNext());
		buffered.readNext();
		assertFalse(buffered.hasNext());
		buffered.close();

		// a blank line between records and a trailing one are skipped
		File blanks = vcf("blanks.vcf", "1 3 . C T 7 PASS DP=2 GT 0/1", "", "1 9 . C T 10 PASS DP=3 GT 0/1", "");
		buffered = new BufferedVcfFile(blanks);
		assertEquals(3, buffered.readNext().getPOS());
		assertEquals(9, buffered.readNext().getPOS());
		assertFalse(buffered.hasNext());
		buffered.close();
	}

	@Test
	public void filesWithoutHeaderFailAsHeaderErrors() throws Exception {
		File bare = tmp.newFile("bare.vcf");
		// A record line with no ## or #CHROM line before it.
		Files.write(bare.toPath(), "1\t3\t.\tC\tT\t7\tPASS\tDP=2\n".getBytes(StandardCharsets.UTF_8));
		try {
			// Both readers reject a headerless file with VCFHeaderParseException rather than a
			// record error.
			new VcfFile(bare);
			fail();
		} catch (VCFHeaderParseException expected) {
		}
		try {
			new BufferedVcfFile(bare);
			fail();
		} catch (VCFHeaderParseException expected) {
		}
	}

	@Test
	public void readerFactoriesRejectMalformedLinesAndHeaders() throws Exception {
		GenericReaderFactory f = new GenericReaderFactory();
		MetaInfo mi = f.generateMetaInfo(HEADER);
		assertEquals(1, mi.getInfos().size());
		Record r = f.generateRecord("1\t100\trs5\tC\tT\t30\tPASS\tDP=9\tGT\t0/1");
		assertEquals("rs5", r.getID().toString());
		try {
			// A non-numeric POS makes the line invalid, and the message quotes the line.
			f.generateRecord("1\tabc\t.\tC\tT\t30\tPASS\tDP=9");
			fail();
		} catch (VCFParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid VCF record line: 1\tabc"));
		}
		try {
			// A header needs both a ##fileformat line and a #CHROM line, and each missing line has
			// its own message.
			f.generateMetaInfo("##source=x\n#CHROM\tPOS\n");
			fail();
		} catch (VCFHeaderParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no ##fileformat line"));
		}
		try {
			f.generateMetaInfo("##fileformat=VCFv4.1\n");
			fail();
		} catch (VCFHeaderParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no #CHROM line"));
		}
		// Windows 5-10 and 10-12 share the point 10 and overlap, while 5-9 and 10-12 do not, so
		// both ends are inclusive.
		assertTrue(Utils.windowOverlap(5, 10, 10, 12));
		assertFalse(Utils.windowOverlap(5, 9, 10, 12));
	}
}
