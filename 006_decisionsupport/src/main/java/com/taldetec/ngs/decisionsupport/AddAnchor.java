/*
 * Rewrites a tab-separated VCF so that records whose REF and ALT lengths differ carry a leading
 * anchor base from a reference FASTA, and writes the result next to the input with the suffix
 * _ANCHORED. main passes the two paths to process. process copies header lines unchanged, then
 * cleans both alleles of each record through sanitize. It then compares allele lengths to choose
 * between uppercasing, N-prefixing or anchoring on the reference, and finally turns a single
 * identical REF/ALT base into ALT '.'. Field positions are fixed: 0 contig, 1 position, 3 REF, 4
 * ALT, 7 INFO.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.lang3.StringUtils;

/* Indels in the input VCF file are not anchored.
   This class adds 1 base anchor-ing on each alleles */


/* TODO: Errors may occur due to hard coded field location, change it to header based identification */

public class AddAnchor {
    public void AddAnchor(String reffile, String vcfFile) throws Exception {

    }

    /**
     * Turns any allele string that contains an ambiguity letter, '?' or N into a run of N of the
     * same length, and turns '.' or '-' into the empty string; other strings pass through
     * unchanged. For example, "A?G" becomes "ANG", then the length text "3", then "NNN".
     */
    private String sanitize(String seq) {
        // Replace all ?, R, Y, K, B, V, H, D, S, W, M with N
        String result = seq;
        result = result.replace("?", "N");
        result = result.replace("R", "N");
        result = result.replace("Y", "N");
        result = result.replace("K", "N");
        result = result.replace("B", "N");
        result = result.replace("V", "N");
        result = result.replace("H", "N");
        result = result.replace("D", "N");
        result = result.replace("S", "N");
        result = result.replace("W", "N");
        result = result.replace("M", "N");

        if (result.contains("N")) {
            // The length is kept as digit text so that the branch below can rebuild an all-N
            // string of that size.
            result = "" + result.length();
        }
        // The emptiness check keeps charAt from failing when the input was empty.
        if (!result.isEmpty() && Character.isDigit(result.charAt(0))) {
            int len = Integer.parseInt(result);
            result = "N";
            for (int i = 0; i < len - 1; i++) {
                result = result + "N";
            }
        } else if (result.equals(".") || result.equals("-")) {
            result = "";
        }
        return result;
    }

    public void process(String reffile, String vcfFile) throws Exception {
        String line = null;

        BufferedReader br = null;
        BufferedWriter bw = null;
        FastaStreamer referenceSequence = null;

        File refFile = new File(reffile);

        try {
            br = new BufferedReader(new FileReader(vcfFile));
            referenceSequence = new FastaStreamer(refFile.getPath());

            // Output goes to a separate file named after the input plus _ANCHORED, so the input
            // VCF is not rewritten.
            bw = new BufferedWriter(new FileWriter(vcfFile + "_ANCHORED"));

            while ((line = br.readLine()) != null) {
                // Header lines are copied verbatim and also echoed to standard output.
                if (line.startsWith("#")) {
                    bw.write(line + "\n");
                    System.out.println(line + "\n");
                    continue;
                }

                String[] field;
                // Each record needs at least eight tab-separated columns, because INFO at index 7
                // is always read.
                field = line.split("\\t");
                field[7] = field[7].replace(" ", ""); // Remove spaces from the INFO field
                String contig1 = field[0].replace("chr", "");
                int contig;
                // The contig name, minus any "chr", becomes the integer passed to FastaStreamer: X
                // is 23, Y is 24, M is 25, and anything else is parsed as a number, so any other
                // non-numeric contig throws NumberFormatException and stops the run.
                if (contig1.equals("X")) contig = 23;
                else if (contig1.equals("Y")) contig = 24;
                else if (contig1.equals("M")) contig = 25;
                else contig = Integer.parseInt(contig1);
                int subStart = Integer.parseInt(field[1]);

                // Remove invalid characters
                field[3] = sanitize(field[3]);
                field[4] = sanitize(field[4]);


                // Alleles of equal length, including two alleles that sanitize emptied, need no
                // anchor; they are only uppercased, and an empty pair becomes N/N.
                if (field[3].length() == field[4].length()) {

                    if (!field[3].isEmpty() || !field[4].isEmpty()) {
                        field[3] = field[3].toUpperCase();
                        field[4] = field[4].toUpperCase();
                        line = StringUtils.join(field, "\t");
                    }

                    if (field[3].isEmpty() && field[4].isEmpty()) {
                        // Introduce dummy value when both alleles are empty
                        field[3] = "N";
                        field[4] = "N";
                        line = StringUtils.join(field, "\t");
                    }

                } else {
                    // When ALT holds N its real bases are unknown, so both alleles get a
                    // placeholder N prefix instead of a reference base and POS stays as it was;
                    // for example, REF "A" with ALT "NN" becomes "NA" and "NNN".
                    if (field[4].contains("N")) {
                        // Dealing with "ATN"
                        field[4] = "N" + field[4].toUpperCase();
                        field[3] = "N" + field[3].toUpperCase();
                        line = StringUtils.join(field, "\t");
                    } else {
                        // Anchoring moves the record one base to the left: the reference base at
                        // POS-1 is prepended to ALT, and REF is re-read from the reference
                        // starting at that base. For example, POS 100, REF "AG", ALT "-" gives POS
                        // 99, ALT equal to the base at 99, and REF equal to the reference from 99
                        // to 101.
                        subStart--;
                        String base = referenceSequence.getSubseq(contig, subStart, subStart);
                        field[1] = Integer.toString(subStart);
                        field[4] = base + field[4].toUpperCase();
                        base = referenceSequence.getSubseq(contig, subStart, subStart + field[3].length());
                        field[3] = base.toUpperCase();
                        line = StringUtils.join(field, "\t");
                    }
                }

                // A one-base REF equal to a one-base ALT is not a variant, so ALT is written as
                // '.'; this step turns the N/N placeholder into N/. .
                if (field[3].charAt(0) == field[4].charAt(0) && field[4].length() == 1 && field[3].length() == 1) {
                    field[4] = ".";
                }

                String newLine = StringUtils.join(field, "\t");
                bw.write(newLine + "\n");
              }
        } catch (Exception e) {
            // Failures are printed and rethrown, and the finally block still closes the reader and
            // the writer, so a partial output file can remain.
            e.printStackTrace();
            throw e;
        } finally {
            if (br != null) br.close();
            if (bw != null) bw.close();
        }
  }

    /**
     * The reference FASTA path is expected as the first argument and the VCF path as the second.
     */
    public static void main(String args[]) throws Exception {
        BufferedReader br = null;
        BufferedWriter bw = null;
        FastaStreamer referenceSequence = null;
        String referenceFile = args[0];
        String vcfFile = args[1];

        AddAnchor addAnchor = new AddAnchor();
        addAnchor.process(referenceFile, vcfFile);
        System.out.println("Finished Anchoring the VCF file ...");
    }
}
