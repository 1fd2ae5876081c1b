package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Genes of a GENEMODEL annotation source (refgene, ensgene). Its records are gene-level
 * regions whose features are transcripts holding the gene name under "g".
 */
public class GeneModel {
    private AnnotationSource src;

    public GeneModel(AnnotationSource src) throws Exception {
        if (src == null || src.getType() != AnnotationSourceType.GENEMODEL)
            throw new Exception("Not a gene model annotation source");
        this.src = src;
    }

    public boolean hasGene(String name) throws Exception {
        return getGene(name) != null;
    }

    /**
     * The gene spans all records that name it; null when none does.
     */
    public Gene getGene(String name) throws Exception {
        String chr = null;
        int start = Integer.MAX_VALUE, end = -1;
        Iterator<Annotation> it = src.find(new BasicDBObject(Annotation.FEATURE_KEY + "." + Annotation.GENE_KEY, name));
        while (it.hasNext()) {
            GenomicAnnotation a = new GenomicAnnotation(it.next());
            if (chr != null && !chr.equals(a.getChromosome())) continue;
            chr = a.getChromosome();
            start = Math.min(start, a.getStartPos());
            end = Math.max(end, a.getEndPos());
        }
        ((AnnotationIterator) it).close();
        return chr == null ? null : new Gene(name, chr, start, end);
    }

    /**
     * Genes overlapping the region; chr may be given as "chr7" or "7".
     */
    public List<Gene> getGenes(String chr, int start, int end) throws Exception {
        Set<String> names = new LinkedHashSet<String>();
        Iterator<Annotation> it = src.findInRegion(chr, start, end);
        while (it.hasNext()) {
            Annotation a = it.next();
            if (a.getFeatures() == null) continue;
            for (DBObject f : a.getFeatures()) {
                if (f.get(Annotation.GENE_KEY) != null) names.add(f.get(Annotation.GENE_KEY).toString());
            }
        }
        ((AnnotationIterator) it).close();
        List<Gene> genes = new ArrayList<Gene>();
        for (String name : names) {
            Gene g = getGene(name);
            if (g != null) genes.add(g);
        }
        return genes;
    }
}
