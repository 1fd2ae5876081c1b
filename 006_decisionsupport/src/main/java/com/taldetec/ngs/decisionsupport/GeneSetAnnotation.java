package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.List;

/**
 * Gene set annotation, matched by the genes of the variant's functional annotation.
 */
@SuppressWarnings("serial")
public class GeneSetAnnotation extends Annotation {

    public GeneSetAnnotation() {
    }

    /**
     * A variant without genes gives a null query.
     */
    @Override
    public DBObject variantToQuery(Variant v) {
        List<String> genes = v.getGenes();
        if (genes == null || genes.isEmpty()) return null;
        return new BasicDBObject(FEATURE_KEY + "." + GENE_KEY, new BasicDBObject("$in", genes));
    }
}
