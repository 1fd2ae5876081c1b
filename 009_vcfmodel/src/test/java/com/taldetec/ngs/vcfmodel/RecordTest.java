/*
 * Tests the VCF record model: building a Record field by field, printing it as a tab-separated
 * line, reading and changing INFO, ID, FILTER and genotype values, and ordering records by contig
 * and position. The record helper gives the sample's genotype the FORMAT keys before attaching it,
 * so its values can be addressed by key, as setGenotypeValue does with DP.
 */
package com.taldetec.ngs.vcfmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.taldetec.ngs.vcfmodel.util.Utils;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;

public class RecordTest {

	private static Record record(String chr, int pos, String id, String ref, String alt, String info, String format,
			String sample) throws Exception {
		Record r = new Record();
		r.setCHROM(chr);
		r.setPOS(pos);
		r.setID(new RecordID(id));
		r.setREF(ref);
		r.setALT(new RecordAltAlleles(alt));
		r.setFILTER(new RecordFilter("PASS"));
		r.setINFO(new RecordInfo(info));
		r.setFORMAT(new RecordGenotypeFormat(format));
		RecordGenotype gt = new RecordGenotype(sample);
		gt.setGenotypeKeys(r.getFORMAT().getKeys());
		r.setGENOTYPES(new RecordGenotype[] { gt });
		return r;
	}

	@Test
	public void recordFieldsParseAndPrint() throws Exception {
		// An empty Record prints . for each text column and 0 for POS.
		assertEquals(".\t0\t.\t.\t.\t.\t.\t.", new Record().toString());

		Record r = record("7", 100, "hotspot", "A", "AT,C", "genes=EGFR;HS;Bayesian_Score=150", "GT:DP", "0/0:12");
		// The expected line shows the chr prefix added to CHROM, ID hotspot printed as ., and the
		// genes entry dropped from INFO.
		assertEquals("chr7\t100\t.\tA\tAT,C\t.\tPASS\tHS;Bayesian_Score=150\tGT:DP\t0/0:12", r.toString());
		assertTrue(r.isIndel());
		assertTrue(r.isRefCall());
		assertTrue(r.isHotspot());
		assertEquals(FilterPassType.PASS, r.getFILTER().getPassType());
		assertEquals(Arrays.asList("AT", "C"), r.getALT().getAlleleList());

		// With Bayesian_Score=150, QUAL becomes 100.0, so the score is capped. DP is then changed
		// in place, and NEW=1 is appended at the end of INFO.
		r.replaceQUALwithBayesian();
		r.setGenotypeValue(0, "DP", "30");
		r.addInfo("NEW", "1");
		assertEquals("chr7\t100\t.\tA\tAT,C\t100.0\tPASS\tHS;Bayesian_Score=150;NEW=1\tGT:DP\t0/0:30", r.toString());

		Record mid = record("7", 100, ".", "A", "C", "DP=5;genes=EGFR;HS", "GT", "0/1");
		// genes is removed even from the middle of INFO, and the other entries keep their order.
		assertEquals("chr7\t100\t.\tA\tC\t.\tPASS\tDP=5;HS\tGT\t0/1", mid.toString());
	}

	@Test
	public void keyArraysMarkMissingSplitAndLookUp() throws Exception {
		RecordInfo info = new RecordInfo("DP=10;SOMATIC;genes=BRCA1");
		assertEquals("10", info.getValueOf("DP"));
		// A flag key yields null and an absent key the empty string; getIndexOf counts the
		// position among all keys.
		assertNull(info.getValueOf("SOMATIC"));
		assertEquals("", info.getValueOf("X"));
		assertEquals(1, info.getIndexOf("SOMATIC"));
		assertEquals(-1, info.getIndexOf("X"));
		assertEquals("DP;SOMATIC;genes", info.getInfoFormat());

		// Surrounding spaces still read as the missing marker; adding keys then clears missing.
		RecordID id = new RecordID(" . ");
		assertTrue(id.isMissing());
		assertEquals(0, id.getKeys().length);
		assertEquals(".", id.toString());
		id.addKey("rs1");
		id.addKey("COSM2");
		assertEquals("rs1;COSM2", id.toString());

		RecordFilter filter = new RecordFilter("q10;lowDP");
		// A non-PASS filter list gives FAIL, while . gives UNKNOWN.
		assertEquals(FilterPassType.FAIL, filter.getPassType());
		assertEquals("q10;lowDP", filter.toString());
		assertEquals(FilterPassType.UNKNOWN, new RecordFilter(".").getPassType());

		assertTrue(new RecordAltAlleles(".").isMissing());
		// A blank ALT is an error, unlike ".", which counts as missing.
		try {
			new RecordAltAlleles(" ");
			fail();
		} catch (VCFParseException e) {
			assertEquals("Failed to parse VCF.\nALT value is empty.", e.getMessage());
		}
		try {
			// A Record without genotypes cannot take a genotype value and reports a parse error.
			new Record().setGenotypeValue(0, "DP", "1");
			fail();
		} catch (VCFParseException e) {
			assertTrue(e.getMessage().startsWith("Failed to parse VCF."));
		}
	}

	@Test
	public void recordsOrderByContigThenPosition() throws Exception {
		Record a = record("chr10", 5, ".", "A", "G", "DP=1", "GT", "0/1");
		Record b = record("chr2", 50, ".", "A", "G", "DP=1", "GT", "0/1");
		Record c = record("chr2", 7, ".", "A", "G", "DP=1", "GT", "0/1");
		List<Record> list = new ArrayList<Record>(Arrays.asList(a, b, c));
		// Natural order compares contigs numerically, so chr2 sorts before chr10; records on the
		// same contig then sort by position.
		Collections.sort(list);
		assertEquals(Arrays.asList(c, b, a), list);

		HashMap<String, Integer> contigs = new HashMap<String, Integer>();
		contigs.put("chr10", 0);
		contigs.put("chr2", 1);
		// RecordComparator uses the given contig ranks instead, which puts chr10 (rank 0) first.
		Collections.sort(list, new RecordComparator(contigs));
		assertEquals(Arrays.asList(a, c, b), list);

		// chrX maps to 23.
		assertEquals(23, Utils.chrStringToInt("chrX"));
		assertEquals(-1, Utils.compareChr("chr2", "chr10"));
		assertEquals(2, Utils.countMismatches("ACGT", "AGGA"));
		assertFalse(b.isIndel());
	}
}
