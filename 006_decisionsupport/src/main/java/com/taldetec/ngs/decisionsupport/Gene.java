package com.taldetec.ngs.decisionsupport;

/**
 * A gene of a gene model: its name and its span (1-based, inclusive) over all its transcripts.
 */
@SuppressWarnings("serial")
public class Gene extends GenomicAnnotation {

    public Gene(final String name, final String chromosome, final int startPos, final int endPos) {
        super(chromosome, startPos, endPos);
        put(GENE_KEY, name);
    }

    public String getName() {
        return (String) get(GENE_KEY);
    }
}
