package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * ! This is a class that represents a map of annotations keyed off the source
 * name( a source in this case represents a source database) and whose values
 * are annotations loaded from the that source. Multiple sources and their
 * respective annotations can exist for a given variant.
 */
public class AnnotationMap {
    /**
     * Values are feature lists (List<DBObject>), not Annotation objects. setSourceAnnotation
     * stores a.getFeatures(), and getSourceAnnotation wraps the list again.
     */
    private Map<String, Object> map;
    private Logger logger = Logger.getLogger(AnnotationMap.class);

    /**
     * Represents an indexed source annotation map that is built upon
     * construction
     */
    public AnnotationMap(Map<String, Object> m) {
        if (m != null) {
            // The given map is used directly rather than copied, so changes show through in both
            // directions.
            this.map = m;
        }
        else {
            map = new HashMap<String, Object>();
        }
    }

    /**
     * Represents an indexed source annotation map that is built upon
     * construction
     */
    public AnnotationMap() {
        this.map = new HashMap<String, Object>();
    }

    /**
     * ! get a sourced annotation given a source name. (e.g. dbSNP)
     * 
     * @param srcName
     *            source name for the source for a given variant.
     * @return the Annotation object associated with this source from its source
     *         database
     */
    public Annotation getSourceAnnotation(String srcName) {
        // An unchecked cast: a value that is not a List fails here. A source whose list is empty
        // is still listed by getSourceNames but returns null.
        List<DBObject> features = (List<DBObject>) map.get(srcName);
        if (features != null && !features.isEmpty()) {
            Annotation a = new Annotation();
            a.setFeatures(features);
            return a;
        }
        else {
            return null;
        }
    }

    public Set<String> getSourceNames() {
        // This is the map's live key view, so removing a name from it removes that source.
        return map.keySet();
    }

    public void setSourceAnnotation(String srcName, Annotation a) {
        this.map.put(srcName, a.getFeatures());
    }

    /**
     * Get custom annotation source names
     */
    public List<String> getCustomSourceNames() {
        List<String> names = new ArrayList<String>();

        // Built-in names are excluded ignoring case, but the "VARIANTKB" prefix test is
        // case-sensitive.
        for (String s : map.keySet()) {
            if (!s.equalsIgnoreCase("dbsnp") && !s.equalsIgnoreCase("cosmic") && !s.equalsIgnoreCase("omim") && !s.equalsIgnoreCase("go")
                    && !s.equalsIgnoreCase("ensgene") && !s.equalsIgnoreCase("refgene") && !s.equalsIgnoreCase("gds") && !s.equalsIgnoreCase("phylop")
                    && !s.equalsIgnoreCase("Oncomine") && !s.equalsIgnoreCase("clinvar") && !s.equalsIgnoreCase("pfam") && !s.equalsIgnoreCase("5000Exomes")
                    && !s.equalsIgnoreCase("drugbank") && !s.equalsIgnoreCase("dgv") && !s.equalsIgnoreCase("NamedVariants") && !s.equalsIgnoreCase("links")
                    && !s.startsWith("VARIANTKB")) {
                names.add(s);
            }
        }

        return names;
    }
}
