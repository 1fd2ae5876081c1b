/*
 * Loads variant calls from a GFF3-style tab-separated file into a Variome, one Variant per line
 * without a '#'. load reads lines, and processLine maps columns and uses getAttributes for the
 * attribute column, dropping a variant at the same locus as the one just added. Afterwards
 * setSourceField saves the last source column seen into the variome's metadata record. The static
 * load deletes the variome on any failure so no partial data remains.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class LoadGFF3 {

    private File gffFile;

    private Variome variome;

    private String source;

    /**
     * Only consecutive variants are compared, so duplicates are caught only when equal loci are
     * adjacent in the file.
     */
    private Variant lastv = null;

    private Logger logger = Logger.getLogger(LoadGFF3.class);

    public LoadGFF3(final Variome variome, final File file) {
        gffFile = file;
        this.variome = variome;
    }

    public static void load(final Variome variome, final File file) throws Exception {
        try {
            final LoadGFF3 loadGFF = new LoadGFF3(variome, file);
            loadGFF.load();
        } catch (final Exception e) {
            variome.delete();
            throw e;
        }
    }

    /**
     * Parses ';'-separated name=value pairs such as "reference=A;allele-call=A/G;coverage=30".
     * Pairs without '=' and unknown names are ignored, and a non-numeric coverage throws
     * NumberFormatException.
     */
    public void getAttributes(final Variant v, final String data) {

        if (data != null) {
            final StringTokenizer token = new StringTokenizer(data, ";");
            while (token.hasMoreTokens()) {
                final String attr = token.nextToken();
                if (attr.length() > 0) {
                    final int index = attr.indexOf("=");
                    if (index > -1) {
                        final String name = attr.substring(0, index);
                        final String value = attr.substring(index + 1, attr.length());
                        if (name.equals("reference")) {
                            v.setRefAllele(value);
                        } else if (name.equals("allele-call")) {
                            final ArrayList<String> obs = new ArrayList<String>();
                            final StringTokenizer tkn = new StringTokenizer(value, "/");
                            while (tkn.hasMoreTokens()) {
                                obs.add(tkn.nextToken());
                            }
                            v.setObservedAlleles(obs);
                        } else if (name.equals("coverage")) {
                            v.setCoverage(Integer.parseInt(value));
                        }
                    }
                }
            }
        }
    }

    public void processLine(final String line) {
        final StringTokenizer token = new StringTokenizer(line, "\t");
        int count = 0;
        String value = null;
        Variant v = null;
        String chromosome = null;
        int pos = -1;
        VariantType type = VariantType.SNV;
        while (token.hasMoreTokens()) {
            value = token.nextToken();
            // Column 0 is the chromosome, 1 the source, 2 the type, 3 the position, 5 a p-value, 6
            // the strand and 8 the attributes; columns 4 and 7 are ignored.
            switch (count) {
            case 0:
                // Every occurrence of "chr" is removed, so "chr1" becomes "1".
                chromosome = value.replace("chr", "");
                break;
            case 1:
                source = value;
                break;
            case 2:
                if (value != null) {
                    if (value.equalsIgnoreCase("snp")) {
                        type = VariantType.SNV;
                    } else if (value.equalsIgnoreCase("indel")) {
                        type = VariantType.INDEL;
                    }
                }
                break;
            case 3:
                if (value != null) {
                    pos = Integer.parseInt(value);
                }
                // The variant exists only once column 3 is reached, and the later columns write
                // into it.
                v = new Variant(chromosome, pos);
                break;
            case 5:
                if (value != null) {
                    v.setPvalue(Double.parseDouble(value));
                }
                break;
            case 6:
                if (value != null && value.length() > 0) {
                    v.setStrand(value.charAt(0));
                }
                break;
            case 8:
                getAttributes(v, value);
                break;
            }
            count++;
        }
        if (v == null) {
            // a blank line or one with fewer than four columns holds no variant
            return;
        }
        // A compareTo result of zero means the same locus, so the new variant is logged and
        // dropped.
        if (lastv != null && v.compareTo(lastv) == 0) {
            logger.warn("Multiple variants at same locus. Skipping " + v.toString());
        } else {
            v.setTypes();
            variome.add(v);
            lastv = v;
        }
    }

    private void setSourceField() {
        final BasicDBObject meta = variome.getMetaRecord();
        meta.put("src", source);
        variome.getDBTable().save(meta);
    }

    public void load() throws Exception {
        logger.info("LoadGFF3.load()");
        final long startTime = new Date().getTime();
        final FileReader reader = new FileReader(gffFile);
        final BufferedReader br = new BufferedReader(reader);
        String line = br.readLine();
        while (line != null) {
            line = line.trim();
            // The line is trimmed first, and then any line containing '#' anywhere is skipped, not
            // only lines that start with it.
            if (line.indexOf("#") < 0) {
                processLine(line);
            }
            line = br.readLine(); 
        }
        br.close();
        reader.close();
        // The source stored is the one from the last line processed, and it is saved once after
        // all lines are read.
        setSourceField();
        logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");
    }

}
