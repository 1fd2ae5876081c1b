/*
 * Chooses a dbSNP identifier for a variant from its dbsnp annotations and prefers an allele-level
 * hit over a locus-level one.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;

import java.util.List;

public class DbsnpAnnotation {
	public static final String DBSNP = "dbsnp";

	public static String getDbsnpAllele(Variant v) {
		String allele = null;

		if (v != null) {
			List<DBObject> annotations = v.getAnnotation(DBSNP);
			String locus = null;
			if ( (annotations != null) && (annotations.size()>0) )
			{
				for (DBObject o : annotations) {
					String hitType = (String)o.get("h");
					// Every annotation needs a non-null h; the first allele hit wins at once,
					// otherwise the first locus hit is used, otherwise the result is null.
					if (hitType.equalsIgnoreCase(Annotation.HitType.allele.toString())) {
						allele = (String)o.get("o");
						break;
					}
					else if (hitType.equalsIgnoreCase(Annotation.HitType.locus.toString())) {
						if (locus == null) {
							locus = (String)o.get("o");
						}
					}
				}
				if (allele == null && locus != null) {
					allele = locus;
				}
			}
		}

		return allele;
	}
}
