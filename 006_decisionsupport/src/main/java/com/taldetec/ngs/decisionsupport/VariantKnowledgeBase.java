/*
 * Maintains a variant knowledge base held in an AnnotationSource of type VARIANTKB, wrapping query
 * results in MyVariantIterator and, in most lookups, passing over entries that carry the hidden
 * flag "hdn". Variants are added with a label, commented, classified, removed and exported as an
 * eight-column tab-separated file. Bulk import reads VCF or TSV files, skips records already
 * present, and queues the rest into one unordered bulk insert. A static filter template (not
 * hidden, not the "meta" record, label in a list) is shared by all instances; getLabelFilter fills
 * its label list and hands back a clone. addVariant and removeVariant also keep the variome's own
 * copy of the variant's label annotation in step with the knowledge base.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteOperation;
import com.mongodb.BulkWriteResult;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**This class supports basic operations for the decision support knowledge base
 */
public class VariantKnowledgeBase implements Iterable<Annotation>
{
	/**
	 * Labels stored under LABEL_ID; EITHER is only meaningful to getLabelFilter, where it widens
	 * the filter to every label.
	 */
	public static enum labelType
	{
		IMPORTANT,IGNORE,EITHER
	};
	private Logger logger = Logger.getLogger(VariantKnowledgeBase.class);
	private AnnotationSource src = null;
	/**
	 * Shared by all instances: getLabelFilter overwrites the value of simpleLabel on every call,
	 * and callers only see the clone taken right after.
	 */
	private static SimpleExpression simpleLabel = null;
	private static Filter labelFilter = null;
	/**
	 * Builds the tree (hdn does not exist AND _id != "meta") AND lb IN labels; LABEL_ID can be
	 * used here before its declaration because it is a compile-time constant.
	 */
	static
	{
		SimpleExpression simpleHidden = new SimpleExpression();
		simpleHidden.setKey("hdn");
		simpleHidden.setOp(SimpleExpression.SimpleOperation.NEXISTS);
		simpleHidden.setValue(Boolean.TRUE);
		SimpleExpression simpleMeta = new SimpleExpression();
		simpleMeta.setKey("_id");
		simpleMeta.setOp(SimpleExpression.SimpleOperation.NEQ);
		simpleMeta.setValue("meta");
		LogicalExpression hiddenAndNotMeta = new LogicalExpression();
		hiddenAndNotMeta.left = simpleHidden;
		hiddenAndNotMeta.right = simpleMeta;
		hiddenAndNotMeta.op = LogicalExpression.LogicalOperation.AND;
		simpleLabel = new SimpleExpression();
		simpleLabel.setKey(VariantKnowledgeBase.LABEL_ID);
		simpleLabel.setOp(SimpleExpression.SimpleOperation.IN);
		simpleLabel.setValue(null);
		LogicalExpression labelLogic = new LogicalExpression();
		labelLogic.left = hiddenAndNotMeta;
		labelLogic.right = simpleLabel;
		labelLogic.op = LogicalExpression.LogicalOperation.AND;
		labelFilter = new Filter();
		labelFilter.setExpression(labelLogic);
	}
	public static final String SAMPLE_ID = "sid";
	public static final String ANALYSIS_ID = "aid";
	public static final String LABEL_ID = "lb";
	public static final String ANALYSIS_NAME = "an";
	public static final String SAMPLE_NAME = "snm";
	public static final String VARIOME_NAME = "vn";
	
	
	/**
	 * Reuses an existing source with this name and version, or creates one at variant level and
	 * registers it in the metas table.
	 */
	public VariantKnowledgeBase(List<String> vlist, String name, String version) throws Exception
	{
		
		src = AnnotationSource.getAnnotationSource(name, version, AnnotationSourceType.VARIANTKB);		
		if (src == null)
		{
			src = new AnnotationSource(name,version,AnnotationLevel.variant,AnnotationSourceType.VARIANTKB);
			src.addSourceToMetasTable();
		}
	}
	
	public VariantKnowledgeBase(List<String> vlist, String tableName) throws Exception
	{
		
		src = AnnotationSource.getAnnotationSource(tableName);
	}
	
	/**
	 * Example: {IGNORE} gives ["IGNORE"]; null, empty, or any array containing EITHER gives all
	 * three names, EITHER included. Reassigning labels leaves the caller's array untouched.
	 */
	public Filter getLabelFilter(labelType[] labels)
	{
		String[] vals = null;
		if (labels == null || labels.length == 0)
		{
			labels = labelType.values();
		}
		else
		{
			for (int i=0;i<labels.length;i++)
			{
				if (labels[i].equals(labelType.EITHER))
				{
					labels = labelType.values();
					break;
				}
			}
		}
		vals = new String[labels.length];
		for (int i=0;i<labels.length;i++)
		{
			vals[i] = labels[i].toString();
		}
		// The value must be set before cloning so that the returned filter carries these labels
		// rather than the previous caller's.
		simpleLabel.setValue(vals);
		return labelFilter.clone();
	}
	
	/**
	 * Filtering by sample uses the sample id field "sid".
	 */
	public static String getFilterKey()
	{
		return SAMPLE_ID;
	}
	
	public AnnotationSource getSrc()
	{
		return src;
	}

	/**Builds a knowledge base entry from the given variant.
	 */
	private MyVariant getMyVariant(Variant v, String sampleName, String analysisName)
	{
		MyVariant mvt = null;
		if (v != null)
		{
			mvt = new MyVariant(this);
			// The id copies the variant's id and adds its type "t", so two entries at the same
			// locus with different types have distinct ids.
			DBObject id = new BasicDBObject();
			id.putAll(v.getID());
			id.put("t", v.get("t"));
			mvt.put("t", v.get("t"));
			// Flanking base pairs are stored only when the variant id has an "id" field; empty
			// strings are left out.
			if (id.containsField("id"))
			{
				String bp3 = v.get3BasePair();
				if (bp3 != null && !bp3.isEmpty())
				{
					mvt.put("FN3BP", bp3);
				}
				String bp5 = v.get5BasePair();
				if (bp5 != null && !bp5.isEmpty())
				{
					mvt.put("FN5BP", bp5);
				}

			}

			mvt.setID(id);

			// Sample and analysis names may be null here, as imports pass null for both.
			mvt.setVariantData(v, sampleName, analysisName);
		}
		return mvt;
	}
	public MyVariant addVariant(Variant v, String sampleId, String analysisId, labelType label) throws Exception
	{

		String sampleName = null;
		String analysisName = null;
		Variome variome = null;
		// The variome is looked up when either id is given; with neither, only the knowledge base
		// is written.
		if(sampleId != null || analysisId != null)
			variome = Variome.getVariome(sampleId, analysisId);
		if (variome != null)
		{
			sampleName = variome.getName();
			analysisName = variome.getUserAnalysisName();
			// The user-given analysis name takes precedence; the stored analysis name is the
			// fallback when it is missing or empty.
			if (analysisName == null || analysisName.isEmpty())
			{
				analysisName = variome.getAnalysisName();
			}

			// The label is also written into the variome's copy of the variant under the knowledge
			// base table name.
			VariantAnnotation va = new VariantAnnotation();
			va.addFeature(LABEL_ID, label.toString());
			v.addAnnotation(src.getTableName(), va);
			variome.save(v);
		}
		// The first match that is not hidden and has at least one type is reused; hidden or
		// typeless matches are discarded, and mvt is reset so a discarded last match does not
		// survive the loop.
		MyVariantIterator iterator = new MyVariantIterator(src.find(v),this);
		MyVariant mvt = null;
		while (iterator.hasNext())
		{
			mvt = iterator.next();
			if(mvt.getHiddenFlag())
			{
				mvt = null;
				continue;
			}
			if(!mvt.getTypes().isEmpty())
			{
				break;
			}
			else
				mvt = null;
		}
		
		// No reusable entry was found, so a new one is built from the variant.
		if (mvt == null)
		{
			mvt = getMyVariant(v,sampleName,analysisName);
		}
		// An existing entry's label is overwritten by the new one.
		mvt.put(LABEL_ID, label.toString());
		src.save(mvt);
		return mvt;

	}

	/**
	 * Marks the variant with a "key" = true annotation under the source name.
	 */
	public void setVKBFlag(Variant v)
	{
		Annotation annotation = new Annotation();
		annotation.addFeature("key", true);
		v.addAnnotation(src.getName(), annotation);
	}

	public void save(VariantAnnotation va)
	{
		// Null or empty annotations are not written.
		if (va != null && !va.isEmpty())
		{
			src.save(va);
		}
	}

	public void removeVariant(Variant v, String sampleId, String analysisId ) throws Exception
	{
		// Each non-hidden match is deleted; hidden matches stay in the table.
		MyVariantIterator iterator = new MyVariantIterator(src.find(v), this);
		while(iterator.hasNext())
		{
			MyVariant va = iterator.next();
			if(!va.getHiddenFlag())
			{
				src.remove(va);
				// The variome copy is cleared only when both ids are non-empty, and this is
				// repeated for every deleted match.
				if(sampleId != null && !sampleId.isEmpty() && analysisId != null && !analysisId.isEmpty())
				{
					Variome variome = Variome.getVariome(sampleId,analysisId);
					if(variome != null)
					{
						v.removeAnnotation(src.getTableName());
						variome.save(v);
					}
				}
				

			}
		}
	}

	public void removeMyVariant(String chromosome, int position) throws Exception
	{

		// The region starts and ends at the same position, so only entries at exactly that base
		// are removed.
		MyVariantIterator iterator = new MyVariantIterator(this.getSrc().findInRegion(chromosome, position, position),this);
		while (iterator.hasNext())
		{
			MyVariant va = iterator.next();
			if(!va.getHiddenFlag())
			{
				this.getSrc().remove(va);
			}
		}
	}

	/**
	 * Comments from all non-hidden matches are merged; a later match overwrites an earlier one
	 * under the same key.
	 */
	public Map<String, List<String>> getMyVariantComments(Variant variant, List<Variome> variomeList) throws Exception
	{
		Map<String, List<String>> cmts = new HashMap<String, List<String>>();
		MyVariantIterator iterator = new MyVariantIterator(src.find(variant),this);
		while (iterator.hasNext())
		{
			MyVariant va = iterator.next();
			if(!va.getHiddenFlag())
			{
				va.getDeepDetails(variomeList);
				cmts.putAll(va.getRawCmts());
			}
		}
		
		return cmts;
	}

	/**
	 * Hidden entries are those with an "hdn" field, the complement of the not-hidden part of the
	 * label filter.
	 */
	public MyVariantIterator getHiddenIterator() throws Exception
	{
		SimpleExpression simple = new SimpleExpression();
		simple.setKey("hdn");
		simple.setValue(Boolean.TRUE);
		simple.setOp(SimpleExpression.SimpleOperation.EXISTS);
		Filter f = new Filter();
		f.setExpression(simple);
		return new MyVariantIterator(src.find(f),this);
	}

	public long getHiddenCount() throws Exception
	{
		SimpleExpression simple = new SimpleExpression();
		simple.setKey("hdn");
		simple.setValue(Boolean.TRUE);
		simple.setOp(SimpleExpression.SimpleOperation.EXISTS);
		Filter f = new Filter();
		f.setExpression(simple);
		return src.count(f);
	}

	/**
	 * Column order must match the row layout built in exportKB.
	 */
	private String getExportedKBHeaders() 
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("Locus");
		buffer.append("\t");
		buffer.append("Gene");
		buffer.append("\t");
		buffer.append("Type");
		buffer.append("\t");
		buffer.append("FlagType");
		buffer.append("\t");
		buffer.append("Analysis_name/Sample_name");
		buffer.append("\t");
		buffer.append("Genotype");
		buffer.append("\t");
		buffer.append("Reference");
		buffer.append("\t");
		buffer.append("Comment");
		buffer.append("\n");
		return buffer.toString();
	}
	public void exportKB(File outFile,Filter f) throws Exception
	{
		MyVariantIterator it = null;
	 	
		// A missing filter or expression exports the whole table through src.iterator(), hidden
		// entries included.
		if(f == null || f.getExpression() == null )
		{
			it = new MyVariantIterator(src.iterator(),this);
		}
		else
		{
			it = new MyVariantIterator(src.find(f),this);
		}

		try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(outFile)))
		{
			if(bufferedWriter != null)
			{
				bufferedWriter.write(getExportedKBHeaders());
				while(it.hasNext())
				{
					
					MyVariant mvt = (MyVariant)it.next();
					// Each row is locus, genes joined by ",", types by ",", label, variome names
					// by a space, genotypes by ",", references by ",", and comments by ";". A tab
					// is written before every field even when it is empty, so each row keeps eight
					// columns.
					StringBuilder buffer = new StringBuilder(Locus.format(mvt));
					buffer.append("\t");
					List<String> genes = mvt.getGenes();
					if(genes != null && ! genes.isEmpty() )
					{
						buffer.append(StringUtils.join(genes, ","));
					}
					buffer.append("\t");
					Set<VariantType> types = mvt.getTypes();
					if(types != null && ! types.isEmpty())
					{
						buffer.append(StringUtils.join(types, ","));
					}
					
					String label = (String) mvt.get(LABEL_ID);
					
					buffer.append("\t");
					if(label != null && ! label.isEmpty())
					{
						buffer.append(label);
					}
					
					List<String> vname = mvt.getVariomeNames();
					
					buffer.append("\t");
					if(vname != null && ! vname.isEmpty())
					{
						buffer.append(StringUtils.join(vname, " "));
					}
					
					List<String> genotype = mvt.getGenoTypes();
					buffer.append("\t");
					if (genotype != null && !genotype.isEmpty())
					{
						buffer.append(StringUtils.join(genotype, ","));
					}
					
					List<String> ref = mvt.getRefs();
					
					buffer.append("\t");
					if(ref != null && ! ref.isEmpty())
					{
						buffer.append(StringUtils.join(ref, ","));
					}
					List<String> cmts  = mvt.getCmts();
					buffer.append("\t");
					if(cmts != null && ! cmts.isEmpty() )
					{
						buffer.append(StringUtils.join(cmts, ";"));
					}
					buffer.append("\n");
					bufferedWriter.write(buffer.toString());
				}
			}
			bufferedWriter.close();
		}
		catch(Exception e)
		{
			// The error is logged with its stack trace and then rethrown to the caller.
			logger.error(e.getMessage(),e);
			throw e;
		}
		
	}
	@Override
	public Iterator<Annotation> iterator()
	{
		// A null filter asks the source for all entries.
		return iterator(null);
	}
	public MyVariantIterator iterator(Filter f)
	{
		try
		{
			return new MyVariantIterator(src.find(f),this);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			return null;
		}

	}


	public MyVariantIterator find(Variant v) throws Exception
	{
		return new MyVariantIterator(src.find(v),this);
	}

	public long count(Filter f) throws Exception
	{
		return src.count(f);
	}

	/**
	 * Returns true only if a non-hidden entry matches; a null variant or only hidden matches give
	 * false.
	 */
	public boolean hasVariant(Variant v) throws Exception
	{
		boolean found = false;
		if(v != null)
		{
			MyVariantIterator iterator = new MyVariantIterator(src.find(v),this);
			while(iterator.hasNext())
			{
				MyVariant vannot = (MyVariant)iterator.next();
				if(!vannot.getHiddenFlag())
				{
					found = true;
					break;
				}
			}
			
		}
		return found;
	}
	
	/**
	 * Variants typed ASSAYS_5P_3P or EXPR_CONTROL are rejected; a null variant or null type set
	 * counts as valid.
	 */
	public boolean isValid(Variant v) throws Exception
	{
		boolean valid = true;
		if(v != null)
		{
			Set<VariantType> types = v.getTypes();
			if (types != null)
			{
				if (types.contains(VariantType.ASSAYS_5P_3P))
				{
					valid = false;
				}
				else if (types.contains(VariantType.EXPR_CONTROL))
				{
					valid = false;
				}
			}
		}
		return valid;
	}
	
	/**
	 * Scans the whole table and compares ids with the type removed, so every entry at the locus
	 * matches regardless of type, hidden ones included.
	 */
	public List<MyVariant> findWithNoType(Variant v) throws Exception
	{
		List<MyVariant> list = new ArrayList<MyVariant>();
		MyVariantIterator iterator = new MyVariantIterator(src.find((Filter) null),this);
		while(iterator.hasNext())
		{
			MyVariant mv = iterator.next();
			DBObject id = new BasicDBObject();
			id.putAll(mv.getID());
			id.removeField("t");
			if(id.equals(v.getID()))
			{
				list.add(mv);
			}
		}
		return list;
	}
	
	public void setComments(Variant v, String cmts) throws Exception
	{
		MyVariantIterator iterator = new MyVariantIterator(src.find(v),this);
		while(iterator.hasNext())
		{
			MyVariant va = iterator.next();
			if(!va.getHiddenFlag())
			{
				va.setComments(cmts);
				src.save(va);
			}
			
		}
	}

	public String getComments(Variant v) throws Exception
	{
		String cmts = null;
		MyVariantIterator iterator = new MyVariantIterator(src.find(v),this);
		while(iterator.hasNext())
		{
			MyVariant va = iterator.next();
			if(!va.getHiddenFlag())
			{
				// StringUtils.join with no separator concatenates, giving for example "[a, b]\n".
				// Only the last non-hidden match is kept, and the result is null if there is none.
				cmts = StringUtils.join(new String[]{va.getCmts().toString(),"\n"});
			}
			
			
		}
		return cmts;
	}

	public void setOrderBy()
	{
		src.setOrderBy();
	}
	
	public void setOrderBy(HashMap<String,Integer> parameters)
	{
		src.setOrderBy(parameters);
	}
	
	/**
	 * Each variome triggers a full pass over the table, so the cost is variomes times entries.
	 */
	public void updateWithVKBFlags(List<Variome> vlist) throws Exception
	{
		
		if(vlist != null)
		{
			
			for(Variome v : vlist)
			{
				
				Iterator iterator = new MyVariantIterator(src.find((Filter) null),this);
				while(iterator.hasNext())
				{
					MyVariant myvariant = (MyVariant)iterator.next();
					myvariant.getDeepDetails(v);
				}
			}	
		}
	}
	
	/**
	 * Example: "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO" gives 7. The result is -1 when the
	 * line is empty or has no INFO column.
	 */
	private int getInfoCol(String line)
	{
		int col = -1;
		if(line != null && !line.isEmpty())
		{
			String[] headers = line.split("\t");
			for(int i=0;i<headers.length;i++)
			{
				if(headers[i].trim().equals("INFO"))
				{
					col = i;
					break;
				}
			}
		}
		return col;
	}
	
	/**
	 * Example: an INFO value "DP=9;GENES=A,B" adds features g=A and g=B under "refgene". Only the
	 * first GENES key is read, and nothing is added if no gene is found.
	 */
	private void addGenes(Variant v,String line,int infocol)
	{
		Annotation annot = new Annotation();
		if(v != null && line != null && !line.isEmpty())
		{
			String info[] = line.split("\t");
			if(infocol >= 0 && infocol < info.length)
			{
				String elements[] = info[infocol].split(";");
				for(int i=0;i<elements.length;i++)
				{
					int index = elements[i].indexOf("=");
					if(index >= 0 && index < elements[i].length())
					{
						String key = elements[i].substring(0, index).trim();
						if(key.equals("GENES"))
						{
							String value =  elements[i].substring(index+1);
							String[] genes = value.split(",");
							for(int j=0;j<genes.length;j++)
							{
								annot.addFeature("g", genes[j]);
							}
							break;
						}
					}
					
				}
				
			}
			
		}
		if(!annot.isEmpty())
		{
			v.addAnnotation("refgene", annot);
		}
	}
	
	/**
	 * Example: FLAG=IGNORE gives IGNORE. A missing FLAG, or a value that valueOf rejects (it is
	 * case-sensitive), gives IMPORTANT.
	 */
	private labelType getLabel(String line,int infocol)
	{
		labelType type = null;
		if(line != null && !line.isEmpty())
		{
			String info[] = line.split("\t");
			if(infocol >= 0 && infocol < info.length)
			{
				String elements[] = info[infocol].split(";");
				for(int i=0;i<elements.length;i++)
				{
					int index = elements[i].indexOf("=");
					if(index >= 0 && index < elements[i].length())
					{
						String key = elements[i].substring(0, index).trim();
						if(key.equals("FLAG"))
						{
							String value =  elements[i].substring(index+1);
							try
							{
								type = labelType.valueOf(value);
							}
							catch(Exception e)
							{
								// unknown flag values fall back to the default label below
							}
							break;
						}
					}
					
				}
				
			}
			
		}
		if(type == null)
		type = labelType.IMPORTANT;
		
		return type;
	}
	public void importVcf(File vcf) throws Exception
	{
		if(vcf != null && vcf.exists())	
		{
			logger.info("Loading "+vcf.getName()+" into "+this.src.getTableName()+".");
			long time1 = new Date().getTime();
			LoadVcf loadvcf = new LoadVcf();
			Variant variant = null;
			Variant lastVariant = null;
			BulkWriteOperation bulk = src.getDBTable().initializeUnorderedBulkOperation();
			FileReader reader = new FileReader(vcf);
			BufferedReader bufReader = new BufferedReader(reader);
			try
			{
			int count = 0;
			int skip = 0;
			String line = null;
			int infocol = -1;
			while ((line = bufReader.readLine()) != null) 
			{	
				// "##" meta lines are skipped; the single "#" column header line sets where INFO
				// is read from.
				if(line.startsWith("#"))
				{
					
					if(!line.startsWith("##"))
					{
						infocol = this.getInfoCol(line);
					}
					continue;
				}
				
				// The previous accepted variant is passed along to the reader.
				variant = loadvcf.readVariant(bufReader, line , lastVariant);
				if(variant != null)
				{
					count++;
					// count covers every parsed variant; those already present in the table or of
					// a rejected type are counted as skipped.
					if(this.hasVariant(variant) || !this.isValid(variant))
					{
						skip++;
						continue;
					}
					addGenes(variant,line,infocol);
					
					labelType label = this.getLabel(line,infocol);
					MyVariant mvt = this.getMyVariant(variant, null, null);
					mvt.put(LABEL_ID, label.toString());
					bulk.insert(mvt);
					lastVariant = variant;
				}	
					
			}
			int inserted =0;
			// The bulk runs only when at least one insert was queued, so it is never executed
			// empty.
			if(skip < count)
			{
				BulkWriteResult result = bulk.execute(WriteConcern.SAFE);
				inserted = result.getInsertedCount();
				logger.info(inserted + " MyVariants have been imported into "+this.src.getTableName()+".");
			}
			long time2 = new Date().getTime();
			logger.info("Elapsed time is "+(time2-time1)+" milliseconds.");
			// Any skip makes the method throw after the inserts are written. Example: 10 variants
			// with 3 skipped gives 7 inserted and an exception reporting 3.
			if(count > inserted )
			{
				throw new Exception((count-inserted)+" records have been skipped because they already exist in "+this.src.getTableName()+".");
			}
			}
			finally
			{
				// Both readers are closed even when reading or the bulk write fails.
				bufReader.close();
				reader.close();
			}
		}

	}
	
	/**
	 * Matching ignores case and surrounding spaces; the result is -1 when the name is absent.
	 */
	private int getColumnId(String headers, String name)
	{
		int id = -1;
		if(headers != null && !headers.isEmpty() && name != null && !name.isEmpty())
		{
			String[] split = headers.split("\t");
			for(int i=0;i<split.length;i++)
			{	
				if(split[i].trim().equalsIgnoreCase(name))
				{
					id = i;
					break;
				}
			}	
		}
		return id;
	}
	
	private Variant getVariant(String buffer) throws Exception
	{
		Variant v = null;
		// FN3BP and FN5BP are moved out of the parsed locus into top-level fields, so the id holds
		// only locus keys, the same layout getMyVariant produces.
		DBObject idrec = Locus.getLocus(buffer);
		if(idrec != null && !idrec.keySet().isEmpty())
		{
			String fn3bp = null;
			String fn5bp = null;
			if(idrec.containsField("FN3BP"))
			{
				fn3bp = (String) idrec.get("FN3BP");
				idrec.removeField("FN3BP");
			}
			if(idrec.containsField("FN5BP"))
			{
				fn5bp = (String) idrec.get("FN5BP");
				idrec.removeField("FN5BP");
			}
			v = new Variant();
			v.put("_id", idrec);
			if(fn3bp != null && !fn3bp.isEmpty())
			{
				v.put("FN3BP", fn3bp);
			}
			if(fn5bp != null && !fn5bp.isEmpty())
			{
				v.put("FN5BP", fn5bp);
			}
		}
		return v;	
	}
	
	
	/**
	 * Example: " SNV, INDEL " gives ["SNV", "INDEL"]; null or empty input gives null.
	 */
	private Object getTypes(String buffer)
	{
		Object types = null;
		if(buffer != null && !buffer.isEmpty())
		{
			buffer = buffer.trim();
			List<String> tlist = new ArrayList<String>();
			String[] split = buffer.split(",");
			for(String t: split)
			{
				tlist.add(t.trim());
			}
			types = tlist;
		}
	
		return types;
	}
	
	private String getLabel(String buffer)
	{
		// The text is stored trimmed without checking it against labelType; an empty cell gives
		// IMPORTANT, but a cell of only spaces gives "".
		String label = labelType.IMPORTANT.toString();
		if(buffer != null && !buffer.isEmpty())
		{
			label = buffer.trim();	
		}
		return label;
	}
	
	public void setClassification(Variant v,String sampleName,String analysisName, VariantClassification clsf) throws Exception 
	{
		// Every match is updated, hidden ones included, and each is written through save, which
		// skips empty annotations.
		MyVariantIterator iterator = find(v);
		while (iterator.hasNext()) 
		{
			MyVariant mvariant = (MyVariant) iterator.next();		
			mvariant.setClassification(sampleName, analysisName, clsf);
			save(mvariant);	
		}
	}

	public void importTsv(File tsv)throws Exception
	{
		
		if(tsv != null && tsv.exists())	
		{
			logger.info("Loading "+tsv.getName()+" into "+this.src.getTableName()+".");
			long time1 = new Date().getTime();
			BulkWriteOperation bulk = src.getDBTable().initializeUnorderedBulkOperation();
			FileReader reader = new FileReader(tsv);
			BufferedReader bufReader = new BufferedReader(reader);
			try
			{
			
			int count = 0;
			
			int inserted = 0;
			
			String line = bufReader.readLine();
			if(line != null)
			{
				
				// The header must contain Locus, Type and FlagType, the columns written by
				// exportKB. Without them no rows are read, count stays 0, and nothing is thrown.
				int locusid = getColumnId(line,"Locus");
				int typeid = getColumnId(line,"Type");
				int labelid = getColumnId(line,"FlagType");
				if(locusid > -1 && typeid > -1 && labelid > -1)
				{
					int skip = 0;
					while ((line = bufReader.readLine()) != null) 
					{
						count++;
						String[] split = line.split("\t");
						int length = split.length;
						// Rows too short for any of the three columns, rows with an unparsable
						// locus, and rows already present in the table all count as skipped.
						if(locusid < length && typeid < length && labelid < length)
						{
							Variant v = getVariant(split[locusid]);
							if(v != null)
							{
								Object types= getTypes(split[typeid]);
								// The type must be set before the lookup and before building the
								// entry, because getMyVariant copies "t" into the id.
								v.put("t", types);
								if(!this.hasVariant(v))
								{
									MyVariant mvt = this.getMyVariant(v, null, null);
									String label = getLabel(split[labelid]);
									mvt.put(LABEL_ID, label.toString());
									bulk.insert(mvt);	
								}	
								else
								{
									skip++;
								}
							}
							else
							{
								skip++;
							}
						}
						else
						{
							skip++;
						}
						
					}

					if(skip < count)
					{
						BulkWriteResult result = bulk.execute(WriteConcern.SAFE);
						inserted = result.getInsertedCount();
						logger.info(inserted + " MyVariants have been imported into "+this.src.getTableName()+".");
					}	
				}
			}	
			long time2 = new Date().getTime();
			logger.info("Elapsed time is "+(time2-time1)+" milliseconds.");
			// As with VCF import, any skipped row makes the method throw after the inserts are
			// written.
			if(count > inserted )
			{
				throw new Exception((count-inserted)+" records have been skipped because they already exist in "+this.src.getTableName()+".");
			}
			}
			finally
			{
				bufReader.close();
				reader.close();
			}
		}
		
		
	}

	public void removeVariome(Variome variome) throws Exception 
	{
		if (variome != null) 
		{
			String sampleName = variome.getName();
			String analysisName = variome.getUserAnalysisName();
			if (analysisName == null || analysisName.isEmpty())
				analysisName = variome.getAnalysisName();
			// Without both a sample name and an analysis name the method returns silently and
			// changes nothing.
			if (sampleName == null || sampleName.isEmpty() == true || analysisName == null || analysisName.isEmpty() == true)
				return;

			// Every entry in the table is visited, and each one drops this sample and analysis
			// pair itself.
			Iterator iterator = new MyVariantIterator(src.find((Filter) null),this);
			while (iterator.hasNext()) 
			{
				MyVariant myvariant = (MyVariant)iterator.next();
				myvariant.removeVariome(sampleName,analysisName);
			}
		}
		
	}
}
