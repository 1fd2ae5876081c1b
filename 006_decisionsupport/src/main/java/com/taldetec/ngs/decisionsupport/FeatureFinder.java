package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * FeatureFinder reads a list of chromosome regions and writes the features that
 * correspond to the regions as bed files.
 */
public class FeatureFinder 
{
	private List<AnnotationSource> annotationSources;
	
	public FeatureFinder()
	{
		
	}
	
	public FeatureFinder(List<AnnotationSource> sources)
	{
		this.annotationSources = sources;
	}
	
	/**
	 * With no sources, or an empty list, this falls back to
	 * AnnotationSource.getAnnotationSources().
	 */
	public List<AnnotationSource> getAnnotationSources() throws Exception
	{
		if(annotationSources == null || annotationSources.isEmpty())
		{
			return AnnotationSource.getAnnotationSources();
		} else
			return annotationSources;
	}
	
	/**
	 * Only the first GENEMODEL source is used; null means no gene lookup is done.
	 */
	private GeneModel getGeneModelSrc() throws Exception
	{
		for(AnnotationSource as : getAnnotationSources())
		{
			if(as.getType() == AnnotationSourceType.GENEMODEL)
			{
				return new GeneModel(as);			
			}
		}
		return null;
	}
	
	/**
	 * This tries the regions file first, then the unmerged detail bed. Failures are swallowed, so
	 * the result may be null.
	 */
	private GenePanel getAmpliconSrc(File regionsFile) 
	{
		GenePanel genePanel = null;
		if (regionsFile != null) {
			try {
				genePanel = new GenePanel(regionsFile);
			}
			catch(Exception nope) {}
		}
		if (genePanel == null) {
			try {
				File unmergedDetailBedFile = BedValidator.getUnmergedDetailBed(regionsFile);
				genePanel = new GenePanel(unmergedDetailBedFile);
			}
			catch(Exception nope2) {}
		}
		return genePanel;
	}

	
	private AnnotationSource getHotSpotSrc() throws Exception
	{
		return null;
	}
	

	/**
	 * Writes the genes, hotspots and amplicons that overlap any of the given regions
	 * as bed files into the output directory
	 * @param regionsFile bed file of regions
	 * @param outputDir directory the bed files are written to
	 */
	public void findInRegions(File regionsFile, File outputDir) throws Exception {
		GeneModel geneSrc = getGeneModelSrc();
		GenePanel ampliconSrc = getAmpliconSrc(regionsFile);
		AnnotationSource hotspotSrc = getHotSpotSrc();
		//Write bed files from the search results: 1. a genes bed file and 2. a hotspots bed file
		BufferedWriter geneFW = new BufferedWriter(new FileWriter(new File(outputDir, "genes.bed")));
		BufferedWriter hotspotFW = new BufferedWriter(new FileWriter(new File(outputDir, "hotspots.bed")));
		BufferedReader br = null;
		try {

		//r[0] chr
        //r[1] start
		//r[2] end
		//r[3] name
		Set<String> setGeneString = new HashSet<String>();
		// Keyed by gene name, so a gene overlapping several regions is written once.
		Set<String> setHotspotString = new LinkedHashSet<String>();
		
		//For efficiency, merge the bed file before we process it
		//Note, genes and hotspots of the exons in the bed regions outside the merged
		//regions are included
		File mergedPlainBedFile = BedValidator.getMergedPlainBed(regionsFile);

		FileReader fr = new FileReader(mergedPlainBedFile);
        br = new BufferedReader(fr);
        
        String line = br.readLine();
        String currentLine = "";
        while(line != null) {
        	line = line.trim();
        	// BED header lines are skipped.
        	if(line.startsWith("track") || line.startsWith("browser") || line.startsWith("url")) {
        		line = br.readLine();
        		continue;
        	}
        	String[] fields = line.split("\t");
        	// On a short row, the writers are closed before throwing, and the output files already
        	// created stay in place.
        	if(fields.length < 3) {
        		br.close();
        		geneFW.close();
        		hotspotFW.close();
        		throw new Exception("Not enough columns in bed file");
        	}
        	
			// For example, BED chromosome "1" becomes "chr1" for lookup.
			String chr = "chr" + fields[0];
			// For example, BED columns 100 and 200 give the 1-based inclusive range 101 to 200.
			int startPos = Integer.valueOf(fields[1]) + 1; //Make it one-based
			int endPos = Integer.valueOf(fields[2]); //In the bed file, end positions are One-based and inclusive therefore
													//there is no need to +1

			//Look up the genes and hotspots in this region
			if(geneSrc != null) {
				List<Gene> genes = geneSrc.getGenes(chr, startPos, endPos);
				for(Gene g : genes) {
					//Save the gene in bed format
					//Send zero based coordinates to the users
					currentLine = "chr" + g.getChromosome() + "\t" + (g.getStartPos() - 1) + "\t" + g.getEndPos() + "\t" + g.getName() + "\n";
					// A line is written only the first time a gene name appears; its start is
					// converted back to 0-based.
					if (setGeneString.add(g.getName()))
						geneFW.write(currentLine);
				}
			}

			//The search start is moved back by the variant match window so that hotspots
			//such as insertions next to the region start are found as well
			if(hotspotSrc != null) {
				AnnotationIterator hotspots = (AnnotationIterator) hotspotSrc.findInRegion(chr, startPos - Config.getInt(Config.VARIANTMATCHWINDOW), endPos);
				while(hotspots.hasNext()) {
					VariantAnnotation hotspot = (VariantAnnotation) hotspots.next();
					for(Variant v : hotspot.getVariants()) {
						if (v.getEndPos() >= startPos) //This test is needed to omit hits in end position-match_window-0
							hotspotFW.write("chr" + v.getChromosome() + "\t" + (v.getPos() - 1) + "\t" + v.getEndPos() + "\t" + v.get("id") + "\n");
					}
				}
				hotspots.close();	
			}
			line = br.readLine();
        }
        br.close();
        
		} finally {
			try { if (br != null) br.close(); } finally { try { geneFW.close(); } finally { hotspotFW.close(); } }
		}
		//Also copy over the amplicons bed file when finding features for the regions bed file
		if (ampliconSrc != null) {
			File unmergedDetailedBedFile = BedValidator.getUnmergedDetailBed(regionsFile);
			File ampliconsFile = new File(outputDir, "amplicons.bed");
			// Files.copy without options throws if amplicons.bed already exists in the output
			// directory.
			Files.copy(unmergedDetailedBedFile.toPath(), ampliconsFile.toPath());
		}
	}
	
	public static void main(String [] args)
	{
		try
		{
			Options opt = new Options();
			opt.addOption("h", false, "help");
			opt.addOption("f", true, "regions file");
			opt.addOption("a", true, "annotationSet");
			opt.addOption("o", true, "outputDir");

			BasicParser parser = new BasicParser();
	        CommandLine cl = parser.parse(opt, args);
            
	        if(cl.hasOption("h"))
	        {
	        	System.out.println("Usage: FeatureFinder -f regionsBedFile -a annotSrc1,annotSrc2 -o outputDir");
	            return;
	        }
	        String regionsFile = null;
	        String annotSet = null;
	        String outputDir = null;
	        if(cl.hasOption("f"))
	        {
	        	regionsFile = cl.getOptionValue("f");
	        }
	        
			List<AnnotationSource> listAS = null;
	        if(cl.hasOption("a"))
	        {
	        	annotSet = cl.getOptionValue("a");
	        	listAS = new ArrayList<AnnotationSource>();
	        	String[] arr = annotSet.split(",");
	        	for(String as : arr) {
	        		listAS.add(AnnotationSource.getAnnotationSource(as));
	        	}
	        }
	        
	        if(cl.hasOption("o")) {
	        	outputDir = cl.getOptionValue("o");
	        }
	
	        // All of -f, -a and -o are required here, even though the class itself can fall back
	        // to the default sources.
	        if(regionsFile == null || listAS == null || outputDir == null)
	        {
	        	System.out.println("Usage: FeatureFinder -a annotSrc1,annotSrc2 -f regionsBedFile -o outputDir");
	        	return;
	        }
	        FeatureFinder ff = new FeatureFinder(listAS);
	        ff.findInRegions(new File(regionsFile), new File(outputDir));
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			// Any failure ends the process with exit status 1.
			System.exit(1);
		}
	}
}
