package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A gene panel: the target regions (amplicons) of a BED file. create() stores them in MongoDB as
 * a GENEPANEL annotation source; GenePanel(File) reads them from the BED for region look-ups.
 * BED lines are "chr start end name ...", 0-based half-open; regions are kept 1-based inclusive.
 */
public class GenePanel {
	private static final Logger logger = Logger.getLogger(GenePanel.class);
	private String name;
	private List<GenomicAnnotation> regions = new ArrayList<GenomicAnnotation>();

	public GenePanel() {
	}

	/**
	 * Throws when the file is missing, a region line has fewer than four columns or bad
	 * coordinates, or there are no regions.
	 */
	public GenePanel(File bed) throws Exception {
		name = bed.getName();
		regions = readBed(bed);
		if (regions.isEmpty()) throw new Exception("No regions in bed file " + bed.getPath());
	}

	public String getName() {
		return name;
	}

	/**
	 * Synchronizes a target region bed file with MongoDB: the GENEPANEL source of that name is
	 * created, or emptied and refilled, with one record per region.
	 */
	public void create(String name, String bedFilePath) throws Exception {
		File bed = new File(bedFilePath);
		List<GenomicAnnotation> list = readBed(bed);
		AnnotationSource src = AnnotationSource.getAnnotationSource(name, bed.getName(), AnnotationSourceType.GENEPANEL);
		if (src == null) src = new AnnotationSource(name, bed.getName(), AnnotationLevel.gene, AnnotationSourceType.GENEPANEL);
		else src.resetTable();
		for (GenomicAnnotation a : list) src.save(a);
		src.setBuildVersions();
		src.setFilePath(bed.getCanonicalPath());
		src.addSourceToMetasTable();
		this.name = name;
		this.regions = list;
		logger.info("Gene panel " + name + " created with " + list.size() + " regions in " + src.getTableName());
	}

	/**
	 * Regions overlapping chr:start-end (1-based inclusive), chr as "chr7" or "7".
	 */
	public List<GenomicAnnotation> findInRegion(String chr, int start, int end) {
		List<GenomicAnnotation> hits = new ArrayList<GenomicAnnotation>();
		String c = new GenomicAnnotation(chr, start, end).getChromosome();
		for (GenomicAnnotation a : regions) {
			if (a.getChromosome().equals(c) && a.getStartPos() <= end && a.getEndPos() >= start) hits.add(a);
		}
		return hits;
	}

	private static List<GenomicAnnotation> readBed(File bed) throws Exception {
		List<GenomicAnnotation> list = new ArrayList<GenomicAnnotation>();
		BufferedReader br = new BufferedReader(new FileReader(bed));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("track") || line.startsWith("browser") || line.startsWith("#")) continue;
				String[] fields = line.split("\t");
				if (fields.length < 4) throw new Exception("Not enough columns in bed file line: " + line);
				GenomicAnnotation a = new GenomicAnnotation(fields[0], Integer.parseInt(fields[1].trim()) + 1, Integer.parseInt(fields[2].trim()));
				a.addFeature(Annotation.GENE_KEY, fields[3]);
				list.add(a);
			}
		} finally {
			br.close();
		}
		return list;
	}
}
