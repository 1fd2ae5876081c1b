/*
 * Wraps one MongoDB collection in the AnnotationSource database as an annotation source: a
 * document whose _id is "meta" holds the source's name, version, level, type, build versions and
 * flags, and the other documents are annotations read back through the level's annotation class.
 * Each full constructor binds the collection first, then obtains the meta record by creating,
 * loading or copying it, derives the level, sets the mapped object class, registers filter keys
 * and picks a sort order, in that order because each later step reads what earlier ones set.
 * Getters read the meta record cached in _meta, and the meta setters change that copy and save it
 * straight back. Static helpers list sources through a shared "metas" collection or, without it,
 * by opening every collection, and they import or export files by running Python scripts through
 * runpy.sh.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/*
 * Provides object level API to interact with annotation sources
 * Defines metadata key fields for an annotation source
 */
public class AnnotationSource implements Iterable<Annotation> {
	
	/**
	 * Cached copy of the meta document; once loaded, getters read this copy and setters save it
	 * after changing it, so it stays the single in-memory version of the record.
	 */
	private BasicDBObject _meta = null;
	/**
	 * Null or unknown until getLevel reads it from the meta record; it selects the object class,
	 * the query builders and the iterators' level.
	 */
	private AnnotationLevel level;
	/**
	 * Filled lazily by getType and then reused without rereading the meta record.
	 */
	private AnnotationSourceType mAnnotationSourceType = null;
	/**
	 * Filled lazily by getName from the meta record's name field.
	 */
	private String mAnnotationSourceName = null;
	
	private final DBCollection dbTable;
	/**
	 * Sort used by iterator and find(DBObject); null leaves results in the collection's natural
	 * order.
	 */
	private BasicDBObject orderBy= null;
	
	public final static String DATABASE_NAME = "AnnotationSource";
	private static final Logger logger = Logger.getLogger(AnnotationSource.class);
	/**
	 * Used as the _id of the meta document, which is how iterator, getMetaRecord and
	 * getAnnotationCount tell it apart from annotations.
	 */
	public static final String META_KEY ="meta";
	public static final String FILTER_KEYS = "filterKeys";
	public static final String FILTER_EXISTS_KEY = "filterExists";
	public static final String LEVEL_KEY = "level";
	public static final String NAME_KEY = "name";
	public static final String VERSION_KEY = "version";
	public static final String TYPE_KEY = "type";
	public static final String LINK_KEY = "links";
	public static final String MODIFIED_BY_USER_KEY = "mdfdByUsr";
	public static final String LAST_UPDATED_KEY = "lastUpdted";
	public static final String DESC_NAME_KEY = "desc";
	public static final String FILE_PATH_KEY = "filePath";
	public static final String BUILD_VERSION_KEY = "buildVer";
	/**
	 * Build version written into new meta records and into sources whose type is not marked usable
	 * for any build.
	 */
	public static final String BUILD_VERSION = "5.0";
	/**
	 * Stored as a number; getHidden treats the value 1 as hidden.
	 */
	public static final String HIDDEN = "hidden";
	public static final String IS_PLUGIN = "plugin";

	/**
	 * Delegates with the GENERIC type, so the new collection's name is built from GENERIC.
	 */
	public AnnotationSource(String name, String version, AnnotationLevel l) throws Exception{
		this(name, version, l, AnnotationSourceType.GENERIC);
	}

	
	/**
	 * Creates a new source in a fresh collection named by buildTableName. level must be assigned
	 * before setMetaRecord, which writes the field rather than its parameter, and the meta record
	 * must exist before setType, registerFilterKeys and setOrderBy read it. Because the collection
	 * name was unused, getMetaRecord finds no meta document and setMetaRecord starts one with
	 * empty filter keys.
	 */
	public AnnotationSource(String name, String version, AnnotationLevel l, AnnotationSourceType asType) throws Exception {
		level = l;
		String tableName = buildTableName(asType);
		dbTable = DBUtil.getDBCollection(DATABASE_NAME, tableName);
		setMetaRecord(name, version, l);
		setType(asType);
		setTableObjectType();
		registerFilterKeys();
		setOrderBy();
	}

	
	/**
	 * Opens an existing collection; the missing-meta check comes first because every later step
	 * reads the meta record, and getLevel loads the level from it since the field starts null.
	 */
	public AnnotationSource(String tableName) throws Exception {
		dbTable = DBUtil.getDBCollection(DATABASE_NAME, tableName);
		if (getMetaRecord() == null) throw new Exception("No meta record in table");
		getLevel();
		setTableObjectType();
		registerFilterKeys();
		setOrderBy();
	}

	
	/**
	 * Builds from a record taken from the metas collection without querying the source collection
	 * for it. The copy's _id is reset to "meta" because metas records are keyed by table name (see
	 * addSourceToMetasTable), so later setter saves land on the source collection's own meta
	 * document.
	 */
	public AnnotationSource(String tableName, BasicDBObject metaRecord) throws Exception {
		dbTable = DBUtil.getDBCollection(DATABASE_NAME, tableName);
		_meta = new BasicDBObject(metaRecord);
		_meta.put("_id", META_KEY);
		getLevel();
		setTableObjectType();
		registerFilterKeys();
		setOrderBy();
	}

	
	/**
	 * Gene-level and VARIANTKB sources are read in chromosome then position order of the compound
	 * _id; other sources keep any order already set, or none.
	 */
	public void setOrderBy() {
		if (getLevel() == AnnotationLevel.gene || getType() == AnnotationSourceType.VARIANTKB) {
			orderBy = new BasicDBObject();
			orderBy.append("_id.c", 1);
			orderBy.append("_id.p", 1);
		}
	}
	
	
	/**
	 * Replaces the sort with the given field-to-direction pairs, e.g. {"_id.p": -1} for descending
	 * position; a null or empty map keeps the current sort.
	 */
	public void setOrderBy(Map<String,Integer> parameters) {
		if (parameters != null && !parameters.isEmpty()) {
			orderBy = new BasicDBObject();
			orderBy.putAll(parameters);
		}
	}
	
	
	/**
	 * Turns each name listed in the meta record's filterKeys array into a FilterKey qualified by
	 * this source's name and tagged with the type as its description, then registers them with
	 * FilterConfig in one call. Nothing is registered when the field is missing, not a list, or
	 * empty, so sources created by the type constructor start with no keys.
	 */
	private void registerFilterKeys() throws Exception {
		List<FilterKey> list = new ArrayList<FilterKey>();
		DBObject meta = getMetaRecord();
		if (meta != null) {
			Object filterKeys = meta.get(FILTER_KEYS);
			if (filterKeys != null) {
				if (filterKeys instanceof List<?>) {
					// The elements are assumed to be strings; another element type fails inside
					// the loop with a ClassCastException.
					List<String> fklist = (List<String>) filterKeys;
					if (!fklist.isEmpty()) {
						for (String n: fklist) {
							FilterKey fk = new FilterKey(FilterKey.makeAnnotationKey(this.getName(), n));
							if (getType() != null) fk.setDesc(getType().toString());
							list.add(fk);
						}
					}
				}
			}
		}
		if (!list.isEmpty()) FilterConfig.registerFilterKeys(list);
	}

	
	/**
	 * Sets the class the driver instantiates for documents read from the collection; the casts to
	 * Annotation in getMatchingContext, findOne and the iterators depend on it, and it needs level
	 * set first.
	 */
	private void setTableObjectType() {
		//map collection documents to the annotation class for this level
		switch (level) {
		case variant:
			// Variant-level sources split by type: VARIANTKB documents become MyVariant, the rest
			// VariantAnnotation, matching getQueryFromVariant.
			if (getType() == AnnotationSourceType.VARIANTKB) dbTable.setObjectClass(MyVariant.class);
			else dbTable.setObjectClass(VariantAnnotation.class);
			break;
		case locus:
			dbTable.setObjectClass(LocusAnnotation.class);
			break;
		case gene:
			dbTable.setObjectClass(GenomicAnnotation.class);
			break;
		case rna:
			dbTable.setObjectClass(RNAAnnotation.class);
			break;
		case protein:
			dbTable.setObjectClass(ProteinAnnotation.class);
			break;
		case aminoacid:
			dbTable.setObjectClass(AminoAcidAnnotation.class);
			break;
		case geneset:
			dbTable.setObjectClass(GeneSetAnnotation.class);
			break;
		default:
			dbTable.setObjectClass(Annotation.class);
			break;
		}
	}
	
	
	public String getTableName() { return dbTable.getName(); }
	
	
	//return meta record for the annotation source from mongoDB
	public BasicDBObject getMetaRecord() {
		// Queries only while nothing is cached; a collection without a meta document returns null,
		// and getters that read fields from the record require a non-null result.
		if (_meta != null) return _meta;
		BasicDBObject query = new BasicDBObject();
		query.put("_id", META_KEY);
		_meta = (BasicDBObject) dbTable.findOne(query);
		return _meta;
	}
	
	
	/*
	 * creates, or updates meta record for the annotation source
	 */
	private void setMetaRecord(String name, String version, AnnotationLevel l) {
		// Keeps existing fields such as filter keys, desc or links and overwrites only level,
		// name, version and build versions. Dots in the name become underscores, e.g. "my.source"
		// is stored as "my_source", which is why lookups by name apply the same replacement.
		BasicDBObject meta = getMetaRecord();
		if (meta == null) {
			meta = new BasicDBObject();
			meta.put("_id", META_KEY);
			meta.put(FILTER_KEYS, new ArrayList<String>());
			meta.put(FILTER_EXISTS_KEY, false);
		}
		meta.put(LEVEL_KEY, level.toString());
		meta.put(NAME_KEY,name.replaceAll("\\.", "_"));
		meta.put(VERSION_KEY, version);
		meta.put(BUILD_VERSION_KEY, Arrays.asList(BUILD_VERSION));
		dbTable.save(meta);
		_meta = meta;
	}
	
	
	public void resetTable() throws Exception {
		// The meta record is fetched and cached before the collection is dropped, then saved back
		// so the emptied collection is still a recognisable source; fetching after the drop would
		// find nothing.
		DBObject meta = getMetaRecord();
		DBUtil.removeCollection(DATABASE_NAME, this.getTableName());
		dbTable.save(meta);
	}
	
	
	public void save(Annotation a) {
		// Inserts, or replaces the document with the same _id.
		dbTable.save(a);
	}
	
	
	public void remove(Annotation a) {
		dbTable.remove(a);
	}
	
	
	public String getDescriptiveName() {
		String desc = (String)getMetaRecord().get(DESC_NAME_KEY);
		// Underscores read back as spaces, e.g. "Gene_Panel" becomes "Gene Panel"; a missing desc
		// stays null.
		if (desc != null) desc = desc.replaceAll("_", " ");
		return desc;
	}
	
	
	public void setDescriptiveName(String name) {
		BasicDBObject meta = getMetaRecord();
		meta.put(DESC_NAME_KEY, name);
		dbTable.save(meta);
	}
	
	
	public String getFilePath() {
		return (String) getMetaRecord().get(FILE_PATH_KEY);
	}
	
	
	public void setFilePath(String path) {
		BasicDBObject meta = getMetaRecord();
		meta.put(FILE_PATH_KEY, path);
		dbTable.save(meta);
	}
	
	
	public boolean isPluginSrc(){
		DBObject meta = getMetaRecord();
		// A missing plugin flag reads as false.
		return  meta.containsField(IS_PLUGIN)?(Boolean) meta.get(IS_PLUGIN):false;
	}
	
	public void setPluginSrc(boolean b){
		BasicDBObject meta = getMetaRecord();
		meta.put(IS_PLUGIN, b);
		dbTable.save(meta);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<String> getBuildVersions() {
		// A missing field gives null; a single stored value is wrapped in a one-element list, e.g.
		// "5.0" becomes ["5.0"], so callers see a list either way.
		List<String> varray = null;
		Object version = getMetaRecord().get(BUILD_VERSION_KEY);
		if (version != null) {
			if (version instanceof List<?>) varray = (List<String>) version;
			else {
				varray = new ArrayList<String>();
				varray.add(version.toString());
			}
		}
		return varray;
	}
	
	
	public void setBuildVersions() {
		BasicDBObject meta = getMetaRecord();
		// GENEPANEL, VARIANTDB, VARIANTKB, GENESET and GENERIC sources get ["*"], which
		// getAnnotationSources accepts for every requested build; other types are pinned to
		// BUILD_VERSION.
		AnnotationSourceType at = getType();
		//these source types are marked as usable for any build
		if (at == AnnotationSourceType.GENEPANEL || at == AnnotationSourceType.VARIANTDB || at == AnnotationSourceType.VARIANTKB 
				|| at == AnnotationSourceType.GENESET || at == AnnotationSourceType.GENERIC)
			meta.put(BUILD_VERSION_KEY, Arrays.asList("*"));
		else meta.put(BUILD_VERSION_KEY, Arrays.asList(BUILD_VERSION));
		dbTable.save(meta);
	}
	
	
	public boolean getHidden(){
		// When present the stored value must be a Double; 1.0 gives true, any other value false,
		// and no field false.
		boolean hidden = false;
		DBObject meta = getMetaRecord();
		if (meta.containsField(HIDDEN)) {
			if ( ((Double) meta.get(HIDDEN)).intValue() == 1 ) hidden = true;
		}
		return hidden;
	}
	
	
	public List<FilterKey> getFilterKeys() {
		// Reads the keys FilterConfig holds under this name rather than the meta record, so it
		// reflects what registerFilterKeys registered.
		return FilterConfig.getFilterKeyForAnnotationSource(getName());
	}
	
	
	public void setFilterOnExistence(boolean b) {
		BasicDBObject meta = getMetaRecord();
		meta.put(FILTER_EXISTS_KEY,b);
		dbTable.save(meta);
	}
	
	
	public boolean canFilterOnExistence(){
		// Unboxing needs the field to exist; setMetaRecord puts false into every meta record it
		// creates.
		return (Boolean)getMetaRecord().get(FILTER_EXISTS_KEY);
	}
	
	
	public void setType(AnnotationSourceType t) {
		BasicDBObject meta = getMetaRecord();
		meta.put(TYPE_KEY, t.toString());
		dbTable.save(meta);
	}
	
	
	public AnnotationSourceType getType() {
		// Parsed once; an unrecognised name logs and falls back to GENERIC, and a missing field
		// also gives GENERIC. The meta record must be non-null here.
		if (mAnnotationSourceType == null) {
			AnnotationSourceType type = AnnotationSourceType.GENERIC;
			DBObject meta = getMetaRecord();
			if (meta.get(TYPE_KEY) != null) {
				try {
					type = AnnotationSourceType.valueOf(AnnotationSourceType.class,  getMetaRecord().get(TYPE_KEY).toString());
				} catch (Exception e) {
					logger.info("Invalid type in AnnotationSource - defaulting to GENERIC: "+e.getMessage());
				}				
			}
			mAnnotationSourceType = type;			
		}
		return mAnnotationSourceType;
	}
	
	
	/**
	 * Collects distinct values of one field across annotations. With a prefix, documents whose
	 * field matches the anchored, case-insensitive regex "^prefix" are read, e.g. prefix "br"
	 * matches "BRCA1"; without one, any document holding the field. The prefix goes into the regex
	 * unescaped, so regex characters keep their meaning. Only that field is projected, _id
	 * excluded, and each Annotation's getValuesOfKey, given the same key and prefix, supplies
	 * values that the HashSet de-duplicates. A null or empty key returns an empty set without
	 * querying.
	 */
	public Set<String> getMatchingContext(String key, String prefix) {
		Set<String> results = new HashSet<String>();
		if (key == null || key.isEmpty()) return results;
		DBObject q = null;
		if (prefix != null && !prefix.isEmpty()) {
			DBObject sub = new BasicDBObject("$regex", "^"+prefix);
			sub.put("$options", "i");
			q = new BasicDBObject(key, sub);
		} else {
			q = new BasicDBObject(key, new BasicDBObject("$exists", true) );
		}
		DBObject option = new BasicDBObject("_id", 0);
		option.put(key, 1);
		DBCursor cursor = dbTable.find(q, option);
		while(cursor.hasNext()) {
			Annotation annot = (Annotation)cursor.next();
			results.addAll(annot.getValuesOfKey(key, prefix));
		}
		return results;
	}
	
	
	public Iterator<Annotation> iterator() {
		//filter out meta record
		BasicDBObject notMeta = new BasicDBObject("_id", new BasicDBObject("$ne", META_KEY));
		DBCursor cursor = null;
		if (orderBy != null) cursor = dbTable.find(notMeta).sort(orderBy);
		else cursor = dbTable.find(notMeta);
		return new AnnotationIterator(cursor, level);
	}
	
	
	public List<Object> getDistinctChromosomeRange() {
		// Distinct values of the chromosome part of _id; the meta document's plain string _id has
		// no such subfield.
		return dbTable.distinct("_id.c");
	}
	
	
	public List getValueRange(String key) {
		// Feature values sit under the "f" subdocument, so key "gene" queries "f.gene".
		return dbTable.distinct("f."+key);
	}
	
	
	/**
	 * Keeps only string values containing regex as a literal, case-insensitive substring, since
	 * Pattern.quote disables regex syntax: "brca" keeps "BRCA1" and drops "TP53". Non-string
	 * values always stay, and a null or empty regex returns the unfiltered list.
	 */
	public List getValueRange(String key, String regex) {
		List range = getValueRange(key);
		if (regex == null || regex.isEmpty()) return range;
		Pattern pattern = Pattern.compile(Pattern.quote(regex),Pattern.CASE_INSENSITIVE);
	    for(Iterator<Object> it = range.iterator(); it.hasNext(); ) {
	        Object o = it.next();
	        if (o instanceof String) {
	        	String s = (String) o;
		        Matcher m = pattern.matcher(s);
		        if (!m.find()) {
		        	it.remove();
		        }
	        }
	    }		
	    return range;			
	}

	
	public Iterator<Annotation> find(Annotation query) {
		// Annotations are DBObjects, so an Annotation can serve directly as a query document.
		return find((DBObject) query);
	}
	
	
	/**
	 * Fetches from the server in batches of 50, sorted by orderBy when set. Unlike iterator, the
	 * meta document is not excluded unless the query itself excludes it.
	 */
	public Iterator<Annotation> find(DBObject query){
		DBCursor cursor = null;
		if (orderBy != null) cursor = dbTable.find(query).sort(orderBy).batchSize(50);
		else cursor = dbTable.find(query).batchSize(50);
		return new AnnotationIterator(cursor, level);
	}
	
	
	public Iterator<Annotation> find(Filter f) throws Exception {
		// A null filter means every annotation, through iterator.
		if (f == null) return iterator();
		else return find(getQuery(f));
	}
	
	
	public long count(Filter f) throws Exception{
		// A null filter counts annotations through getAnnotationCount; otherwise the filter's
		// query is counted on the server.
		if (f == null ) return getAnnotationCount();
		else return dbTable.count(getQuery(f));
	}
	
	
	private DBObject getQuery(Filter f) throws Exception {
		// The filter's expression evaluates to a MongoDB query, which makeFeatureQuery then
		// rewrites before use.
		DBObject query = (DBObject) f.getExpression().evaluate();
		query = LogicalExpression.makeFeatureQuery(query);	
		return query;
	}
	
	
	/**
	 * Builds a throwaway annotation of the level's class only to turn the variant into that
	 * class's query; an unmatched level returns the empty query, which MongoDB treats as matching
	 * every document.
	 */
	private DBObject getQueryFromVariant(Variant v) {
		DBObject query = new BasicDBObject();
		Annotation a = null;
		switch(level) {
			case variant:
				if (getType() == AnnotationSourceType.VARIANTKB) a = new MyVariant();
				else a = new VariantAnnotation();
				break;
			case locus:
				a = new LocusAnnotation();
				break;
			case gene:
				a = new GenomicAnnotation();
				break;
			case rna:
				a = new RNAAnnotation();
				break;
			case protein:
				a = new ProteinAnnotation();
				break;
			case aminoacid:
				a = new AminoAcidAnnotation();
				break;
			case geneset:
				a = new GeneSetAnnotation();
				break;
			default:
				break;
		}
		if (a != null) {
			query = a.variantToQuery(v);
		}
		return query;
	}
	
	
	/**
	 * Region queries exist for variant, locus, gene and rna levels only; any other level throws.
	 * Variant level always uses VariantAnnotation here, even for VARIANTKB.
	 */
	private DBObject getQueryFromRegion(String chr, int startPos, int endPos) throws Exception {
		DBObject query = new BasicDBObject();
		Annotation a = null;
		switch(level) {
			case variant:
				a = new VariantAnnotation();
				break;
			case locus:
				a = new LocusAnnotation();
				break;
			case gene:
				a = new GenomicAnnotation();
				break;
			case rna:
				a = new RNAAnnotation();
				break;
			default:
				throw new Exception ("Region query not supported on this source type");
		}
		if (a != null) {
			query = a.regionToQuery(chr, startPos, endPos);
		}
		return query;
	}

	
	public Iterator<Annotation> find(Variant v) throws Exception{
		DBObject q = getQueryFromVariant(v);
		// getQueryFromVariant returns an object unless variantToQuery returns null, which is the
		// only way to reach the empty-iterator branch.
		if (q != null) return find(q);
		else return new AnnotationIterator(null, level);
	}
	
	
	/**
	 * Sorts by chromosome then position with a local order that ignores the source's orderBy; a
	 * null query passes a null cursor to AnnotationIterator.
	 */
	public Iterator<Annotation> findInRegion(String chr, int startPos, int endPos) throws Exception{
		DBCursor cursor = null;
		DBObject q = getQueryFromRegion(chr, startPos, endPos);
		if (q != null) {
			BasicDBObject orderBy= new BasicDBObject();
			orderBy.put("_id.c",1);
			orderBy.put("_id.p",1);
			cursor = dbTable.find(q).sort(orderBy);
		}
		return new AnnotationIterator(cursor, level);
	}
	
	
	public Iterator<Annotation> findByTranscript(String chr, int pos, String transcript) throws Exception {
		DBCursor cursor = null;
		// Allowed only on RNA-level sources; the query comes from an RNAAnnotation and results are
		// sorted by chromosome and position.
		if (level != AnnotationLevel.rna) {
			throw new Exception("transcript based queries only work for RNA level annotation sources");
		}
		RNAAnnotation a = new RNAAnnotation();
		DBObject q = a.transcriptLocationToQuery(chr, pos, transcript);
		if (q != null) {
			BasicDBObject orderBy= new BasicDBObject();
			orderBy.put("_id.c",1);
			orderBy.put("_id.p",1);
			cursor = dbTable.find(q).sort(orderBy);
		}
		return new AnnotationIterator(cursor, level);
	}
	
	
	public Annotation findOne(Variant v) throws Exception {
		// Direct _id lookup with the variant's ID, so it matches only when the annotation is keyed
		// exactly like the variant; returns null when absent.
		DBObject q = new BasicDBObject("_id", v.getID());
		return (Annotation)dbTable.findOne(q);
	}
	
	
	public long getAnnotationCount(){
		// Subtracts the meta document, e.g. a collection of 101 documents holds 100 annotations;
		// this assumes the meta document is present.
		return dbTable.count()-1;
	}
	
	
	public String getName() {
		// Read once from the meta record and then served from mAnnotationSourceName.
		if (mAnnotationSourceName == null) mAnnotationSourceName = (String) getMetaRecord().get(NAME_KEY);
		return mAnnotationSourceName;
	}
	
	
	public void setName(String name) {
		BasicDBObject meta = getMetaRecord();
		meta.put(NAME_KEY, name);
		dbTable.save(meta);
	}

	
	public String getVersion() {		
		return (String) getMetaRecord().get(VERSION_KEY);
	}
	

	
	public void setVersion(String version) {
		BasicDBObject meta = getMetaRecord();
		meta.put(VERSION_KEY, version);
		dbTable.save(meta);
	}

	
	public AnnotationLevel getLevel() {
		// Reparses while the level is null or unknown, so a failed parse is retried on the next
		// call; a missing or unrecognised value logs a warning and yields unknown.
		if (level == null || level == AnnotationLevel.unknown) 
			try {
				level = AnnotationLevel.valueOf(AnnotationLevel.class,  getMetaRecord().get(LEVEL_KEY).toString());
			} catch (Exception e) {
				logger.warn("Invalid level in AnnotationSource - defaulting to unknown: "+e.getMessage());
				level = AnnotationLevel.unknown;
			}
		return level;
	}

	
	public void setLevel(AnnotationLevel level) {
		// Updates both the field and the stored record; the object class and sort set by the
		// constructor are not recomputed.
		this.level = level;
		BasicDBObject meta = getMetaRecord();
		meta.put(LEVEL_KEY, level.toString());
		dbTable.save(meta);
	}
	
	
	@SuppressWarnings("unchecked")
	public List<String> getLinks() {
		// Returns the stored list as is, or null when no links were set.
		return (List<String>) getMetaRecord().get(LINK_KEY);
	}
	
	
	public void setLinks(List<String> links) {
		BasicDBObject meta = getMetaRecord();
		meta.put(LINK_KEY, links);
		dbTable.save(meta);
	}
	
	
	public boolean getModifiedByUser() {
		// The cast unboxes, so the field must have been stored through setModifiedByUser first.
		return (boolean) getMetaRecord().get(MODIFIED_BY_USER_KEY);
	}
	
	
	public void setModifiedByUser(boolean modByUser) {
		BasicDBObject meta = getMetaRecord();
		meta.put(MODIFIED_BY_USER_KEY, modByUser);
		dbTable.save(meta);
	}
	
	
	public String getLastUpdated() {
		return (String)getMetaRecord().get(LAST_UPDATED_KEY);
	}
	
	
	public void setLastUpdated(String updated){
		BasicDBObject meta = getMetaRecord();
		meta.put(LAST_UPDATED_KEY, updated);
		dbTable.save(meta);
	}
	
	
	public DBCollection getDBTable() { return dbTable; }
	
	
	/**
	 * Drops the collection and, when the metas collection exists, its entry keyed by table name so
	 * listings stop showing it. Failures are logged, not thrown.
	 */
	public void delete(){
		try {
			DBUtil.removeCollection(DATABASE_NAME, this.getTableName());
			if (DBUtil.doesTableExist(DATABASE_NAME, "metas")) {
				DBUtil.getDBCollection(DATABASE_NAME, "metas").remove(new BasicDBObject("_id", getTableName()));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	
	public String getServerAddress() throws Exception {
		return DBUtil.getServerForCollection(DATABASE_NAME, dbTable.getName());
	}
	
	
	/**
	 * Imports given file into annotation server as an annotation source
	 * The src type (and for VARIANTDB the file type) selects the import script
	 *  
	 * @param srcName	name of the annotation source
	 * @param srcVersion	version of the annotation source
	 * @param srcType	src type of the file
	 * @param src	file object 
	 * @throws Exception	if something went wrong with file import
	 */
	public static void importFile(String srcName, String srcVersion, AnnotationSourceType srcType, File src) throws Exception {
		// Passes a null reference genome file to the full import.
		importFile(null, srcName, srcVersion, srcType, src);
	}
	
	/**
	 * Appends the smallest counter from 1 upward that names no existing collection: with T1 and T2
	 * taken for type string T, the result is T3. A null type counts as GENERIC.
	 */
	private static String buildTableName(AnnotationSourceType asType) throws Exception {
		if (asType == null) asType = AnnotationSourceType.GENERIC;
		String type = asType.toString();
		int i = 1;
		while (DBUtil.doesTableExist(DATABASE_NAME, type+i)) {
			i++;
		}
		return type+i;
	}
	
	
	/**
	 * Picks a fresh table name, chooses the upload script from the type, runs it as an external
	 * process and, on success, reopens the new collection as a source and fills in build versions,
	 * the file path and its metas entry. The returned source is null if the script left no meta
	 * record in the table.
	 */
	public static AnnotationSource importFile(String refGenomeFile, String srcName, String srcVersion, AnnotationSourceType srcType, File src) throws Exception {		
		String tableName = buildTableName(srcType);
		if (tableName.isEmpty()) {
			throw new Exception("Empty tableName for creating AnnotationSource");
		}
		if (DBUtil.doesTableExist(DATABASE_NAME, tableName)){
			throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2045, DATABASE_NAME,tableName));
		}
		String script = "";
		// GENEPANEL and PFAM share one script; any type without a case is rejected before anything
		// runs.
		switch (srcType) {
			case COSMIC:
				script = "upload-mongo-cosmic.py";
				break;
			case DBSNP:
				script = "upload-mongo-dbsnp.py";
				break;
			case GENESET:
				script = "upload-mongo-genesets.py";
				break;
			case GENEPANEL:
			case PFAM:
				script = "upload-mongo-genepanel.py";
				break;
			case AMINOACID:
				script = "upload-mongo-aminoacids.py";
				break;
			case OMIM:
				script = "upload-mongo-omim.py";
				break;
			case VARIANTDB:
				//convert a bed file to vcf before import
				if (src.getName().endsWith(".bed")) {
					// e.g. "/data/a.bed" is converted to "/data/a.bed.vcf"; src then points at it
					// so the .vcf check below passes and the recorded file path is the VCF.
					String outputtempVCFFileName = src.getPath() + ".vcf";
					new BedToVcf(src.getPath(),
							outputtempVCFFileName);
					src = new File(outputtempVCFFileName);
				}
				if (src.getName().endsWith(".vcf")) {
					script = "upload-mongo-variantdb.py";
				}else throw new Exception("Source file for VARIANTDB must be of type .bed or .vcf");
				break;
			case VARIANTKB:
				script = "upload-mongo-variantkb.py";
				break;
			case GENEMODEL:
				script = "upload-mongo-genemodel.py";
				break;
			default:
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2017,script));
		}
		// A missing name defaults to the lower-cased type string.
		if (srcName == null) srcName = srcType.toString().toLowerCase();
		// In the command below spaces in this path, the name and the version are written as "[]",
		// e.g. "my file.vcf" becomes "my[]file.vcf"; the table name needs none since it is built
		// from the type and a counter.
		String path = src.getCanonicalPath();
		
		//managing workaround of spaces in arguments in runpy.sh
		String[] cmd = {
				Config.getBuildRoot() + "/bin/runpy.sh",
				Config.getBuildRoot() + "/lib/python/" + script,
				"-h",
				DBUtil.getServerForCollection(DATABASE_NAME, null),
				path.replaceAll(" ", "[]"),
				srcName.replaceAll(" ", "[]"),
				srcVersion.replaceAll(" ", "[]"),
				tableName };
		logger.warn("Executing import script: "+Arrays.toString(cmd));
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			// Standard error is merged into standard output so one reader drains both; reading to
			// end of stream before waitFor keeps the child from blocking on a full pipe.
			pb.redirectErrorStream(true);
			Process p = pb.start();
			// The script gets no input, so its standard input is closed at once.
			p.getOutputStream().close();
			// read the merged output and error stream; its last line is kept for the error message
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Keeps the last output line so a failure message can show the script's final output.
			String lastMessage = "";
			while ((line = in.readLine()) != null) {
				lastMessage = line;
				logger.info(line);
			}
			in.close();
			p.waitFor();

			// Only a positive exit code counts as failure; the message carries the file name and
			// the last output line.
			if (p.exitValue() > 0) {
				logger.error("Script returned exitcode " + p.exitValue());
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2015, src.getName(), lastMessage));
			} else {
				logger.info("Import successful");
			}

		} catch (Exception e) {
			logger.error("Error importing", e);
			// The catch also wraps the failure thrown just above, so every import error reaches
			// the caller as a new Exception whose message is prefixed with a fixed code.
			throw new Exception("32222:"+e.getMessage());
		}
		
		// Reloads through the table constructor, which reads the meta record the script wrote;
		// getAnnotationSource logs and returns null when there is none.
		AnnotationSource as = getAnnotationSource(tableName);
		if(null!=as){
			as.setBuildVersions();
			as.setFilePath(src.getCanonicalPath());
			as.addSourceToMetasTable();
		}
		return as;
	}
	
	/**
	 * Copies the meta record into the shared metas collection with the table name as _id, the form
	 * getAnnotationSources reads back through the two-argument constructor. Does nothing when
	 * metas does not exist, and only logs errors.
	 */
	public void addSourceToMetasTable() {
		try {
			if (DBUtil.doesTableExist(DATABASE_NAME, "metas")) {
				DBCollection metasTable = DBUtil.getDBCollection(DATABASE_NAME, "metas");
				BasicDBObject b = new BasicDBObject(getMetaRecord());
				b.put("_id", getTableName());
				metasTable.save(b);
			}
		} catch (Exception e) {
			logger.error("Could not add source to metas table", e);
		}   
	}
	
	
	/**
	 * Null-aware equality: two nulls match, a single null does not.
	 */
	private static boolean match(String s1, String s2) {
		boolean match = false;
		if (s1 == s2) match = true;
		else if (s1==null && s2 != null) {
			match = false;
		} else match = s1.equals(s2);
		return match;
	}
	
	
	/**
	 * Scans every listed source, comparing the name after the same dot-to-underscore replacement
	 * setMetaRecord applies, the exact version, and the type unless asType is null; the first
	 * match in listing order wins, else null. name must be non-null.
	 */
	public static AnnotationSource getAnnotationSource(String name, String version, AnnotationSourceType asType) throws Exception {
		AnnotationSource as = null;
		List<AnnotationSource> asList = getAnnotationSources();
		for (AnnotationSource l : asList) {
			if (match(l.getName(),name.replaceAll("\\.", "_")) && match(l.getVersion(),version)
					&& (asType == null || l.getType() == asType)) {
				as = l;
				break;
			}
		}
		return as;
	}
	
	
	/**
	 * Wraps the table constructor, turning a missing meta record or other construction error into
	 * a logged null; a null table name also gives null.
	 */
	public static AnnotationSource getAnnotationSource(String tableName) throws Exception {
		AnnotationSource as = null;
		try {
			if (tableName != null) as = new AnnotationSource(tableName);
		} catch (Exception e) {
			logger.error("No meta record found in table "+tableName);
		}
		return as;		
	}
	
	
	/**
	 * Substring match, not equality: "snp" returns the first listed source whose stored name
	 * contains "snp", or null when none does.
	 */
	public static AnnotationSource matchAnnotationSource(String sourceName) throws Exception {
		AnnotationSource asFound = null;
		List<AnnotationSource> annotationSources = getAnnotationSources();
		for (AnnotationSource as: annotationSources) {
			if (as.getName().contains(sourceName.replaceAll("\\.", "_"))) {
				asFound = as; break;
			}
		}
		return asFound;
	}
	 
	
	/**
	 * Strips every "*" and, when both brackets appear, every "[" and "]", then uses the rest as a
	 * regex found anywhere in the name: "abc*" becomes "abc" and matches "abc_v1". Only sources of
	 * exactly the given type are listed; a null or empty name or a null type returns an empty
	 * list.
	 */
	public static List<String> matchAnnotationSources(String partialName, AnnotationSourceType type) throws Exception {
		List<String> list = new ArrayList<String>();
		if (partialName != null && !partialName.isEmpty() && type != null) {
			partialName = partialName.replaceAll("\\*", "");
			if(partialName.contains("[") && partialName.contains("]")) {
				partialName = partialName.replaceAll("\\[", "").replaceAll("\\]", "");
			}
			
			Pattern pattern = Pattern.compile(partialName);
			List<AnnotationSource> annotationSources = getAnnotationSources();
			for (AnnotationSource as: annotationSources) {
				if (pattern.matcher(as.getName()).find() && as.getType() == type) 
					list.add(as.getName());
			}
		}
		return list;
	}
	
	
	public static List<AnnotationSource> getAnnotationSources() throws Exception {
		// Lists every visible source regardless of build.
		return getAnnotationSources(null);
	}
	
	
	/**
	 * Prefers the metas collection, building each source from its record without opening the
	 * source's own meta document; otherwise it opens every collection in the database. Either way
	 * hidden sources are skipped, and a source is kept when no build is requested or its build
	 * versions contain the request or "*": asking for "5.0" keeps ["5.0"] and ["*"] but drops
	 * ["4.0"] and sources without build versions.
	 */
	public static List<AnnotationSource> getAnnotationSources(String requestedBuildVersion) throws Exception {
		List<AnnotationSource> list = new ArrayList<AnnotationSource>();
		/* check for metas table availability */
		if (DBUtil.doesTableExist(DATABASE_NAME, "metas")) {
			DBCollection metasTable = DBUtil.getDBCollection(DATABASE_NAME, "metas");
			logger.warn("Found metas table. Reading tables from it");
			DBCursor cursor = metasTable.find();
			while(cursor.hasNext()){
				BasicDBObject x = (BasicDBObject) cursor.next();
				try {
				   AnnotationSource as = new AnnotationSource((String)x.get("_id"), (BasicDBObject) x);
				   if (!as.getHidden()) {
					   List<String> buildVersions = as.getBuildVersions();
					   if (requestedBuildVersion == null || 
							   (buildVersions != null && buildVersions.contains(requestedBuildVersion)) ||
							   (buildVersions != null && buildVersions.contains("*"))) {
						   list.add(as);
					   }
				   }
				} catch (Exception e) {
					// A bad metas record is logged and skipped so the rest still load.
					logger.error("Error initializing AnnotationSource from metas table record", e);
				}
			}
		} else {
			logger.warn("Could not find metas table. Reading tables from system.namespaces");
			/* try to get from system.namespace */
			Set<String> tableNames = DBUtil.getDBCollections(DATABASE_NAME);
			logger.warn("Found "+tableNames.size()+" collections for "+DATABASE_NAME);
			if (tableNames != null && !tableNames.isEmpty()) {
				list = new ArrayList<AnnotationSource>();
				for (String t: tableNames) {
					try {
						// Collections without a meta record throw in the constructor and are
						// skipped silently here.
						AnnotationSource as = new AnnotationSource(t);
						if (!as.getHidden()) {
							List<String> buildVersions = as.getBuildVersions();
							if (requestedBuildVersion == null || 
									(buildVersions != null && buildVersions.contains(requestedBuildVersion)) ||
									(buildVersions != null && buildVersions.contains("*"))) {
								list.add(as);
							}
						}
					} catch (Exception e) {
						//eat it...
					}
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Checks chosen sources against a fixed table of compatible gene model, transcript set and
	 * score set names, keyed by name_version. A transcript set without any gene model is rejected.
	 * When the transcript file is one of the known sets, at least one chosen gene model listed in
	 * the table must accept it; then the score source must be accepted by at least one listed gene
	 * model. Gene models absent from the table impose no constraint.
	 */
	public static void validateCustomAnnotationSources(ArrayList<AnnotationSource> annotationSources, 
			String transcriptSetFileName) throws Exception{
		
		
			String geneModelName = null;
			String scoresName = null;
			
			String friendlyGeneModelName = null;
			String friendlyScoresName = null;
			
			List<String> geneModelNameList = new ArrayList<String>();
			List<String> friendlyGeneModelNameList = new ArrayList<String>();
			List<String> friendlyScoresNameList = new ArrayList<String>();

			boolean isShippedTranscriptSet = false;
			
			if (transcriptSetFileName != null) {
				// Only the part before the first dot is kept, e.g.
				// "canonical_refseq_v63_updated.txt" becomes "canonical_refseq_v63_updated".
				transcriptSetFileName = transcriptSetFileName.split("\\.")[0]; //strip file extension
			}

			
			// compatible transcript sets and score sets per gene model
			Map<String, List<String>> validTranscriptMap = new HashMap<String, List<String>>();
			Map<String, List<String>> validScoresMap = new HashMap<String, List<String>>();

			// For every gene model map preferred transcript sets that can be used.
			validTranscriptMap.put("refgene_53",
					Arrays.asList("canonical_refseq_v53"));
			validTranscriptMap.put("refgene_63",
					Arrays.asList("canonical_refseq_v63_updated_OCP",
							"canonical_refseq_oncomine_Q32013",
							"canonical_refseq_v63_updated"));
			validTranscriptMap.put("ensgene_65",
					Arrays.asList("canonical_ensgene_v65"));
			validTranscriptMap.put("ensgene_74",
					Arrays.asList("canonical_ensgene_v74"));

			// For every gene model map preferred score set that can be used.
			validScoresMap.put("refgene_53", Arrays.asList("refgeneScores_3"));
			validScoresMap.put("refgene_63", Arrays.asList("refgeneScores_4"));
			validScoresMap
					.put("ensgene_65", Arrays.asList("ensgeneScores_3"));
			validScoresMap
					.put("ensgene_74", Arrays.asList("ensgeneScores_4"));

			// Hidden sources and those missing type, name or version are ignored. Keys are built
			// as name_version, e.g. name "refgene" and version "63" give "refgene_63".
			// geneModelName and scoresName keep only the last match of each type, while the
			// friendly lists collect all of them.
			for (AnnotationSource as : annotationSources) {
				if (as != null && !as.getHidden() && as.getType() != null
						&& as.getName() != null && as.getVersion() != null) {
					if (as.getType() == AnnotationSourceType.GENEMODEL) {
						geneModelName = as.getName() + "_" + as.getVersion();
						geneModelNameList.add(geneModelName);
						friendlyGeneModelName = as.getDescriptiveName() + " v"
								+ as.getVersion();
						friendlyGeneModelNameList.add(friendlyGeneModelName);
					}
					if (as.getType() == AnnotationSourceType.FUNCSCORES) {
						scoresName = as.getName() + "_" + as.getVersion();
						friendlyScoresName = as.getDescriptiveName() + " v"
								+ as.getVersion();
						friendlyScoresNameList.add(friendlyScoresName);
					}

				}
			}

			// geneModelName is still null only when no visible GENEMODEL source was passed.
			if (transcriptSetFileName != null && geneModelName == null) {
				throw new Exception(
						"You have chosen a trancript set without a genemodel."
								+ " Please choose a genemodel compatible"
								+ " with the transcript set.");
			}

			// check if we have a compatible transcript set for the given gene
			// model list
			for (List<String> transcript : validTranscriptMap.values()) {
				// Marks the transcript set as shipped when it appears under any gene model; custom
				// sets not in the table skip the next check.
				for (String s : transcript) {
					if (s.equals(transcriptSetFileName)) {
						isShippedTranscriptSet = true;
					}
				}
			}

			boolean isCompatible = true;
			// Each gene model found in the table overwrites isCompatible, and the loop stops at
			// the first that accepts the set: with refgene_53 and refgene_63 chosen and set
			// "canonical_refseq_v63_updated", refgene_53 gives false, then refgene_63 gives true
			// and the check passes.
			for (String g : geneModelNameList) {
				if (isShippedTranscriptSet && transcriptSetFileName != null
						&& validTranscriptMap.get(g) != null) {
					isCompatible = validTranscriptMap.get(g).contains(
							transcriptSetFileName);
					if (isCompatible)
						break;
				}
			}

			if (!isCompatible) {
				throw new Exception(
						"Validation exception. You have chosen an invalid transcript set"
								+ " " + transcriptSetFileName
								+ " for the gene model(s) "
								+ friendlyGeneModelNameList.toString()
								+ ". Please choose a compatible"
								+ " gene model and transcript set.");
			} else {

				// check if we have a compatible scores set for the given gene model list
				isCompatible = true;
				// Same pattern for scores, using only the last FUNCSCORES name seen: gene model
				// refgene_63 with scores refgeneScores_3 fails, since refgene_63 accepts only
				// refgeneScores_4.
				for (String gene : geneModelNameList) {
					if (scoresName != null && validScoresMap.get(gene) != null) {
						isCompatible = validScoresMap.get(gene).contains(
								scoresName);
						if (isCompatible)
							break;
					}
				}

				if (!isCompatible) {
					throw new Exception(
							"Validation exception. You have chosen an invalid Functional Scores source(s)"
									+ " "
									+ friendlyScoresNameList.toString()
									+ " for the gene model(s) "
									+ friendlyGeneModelNameList.toString()
									+ ". Please choose a compatible "
									+ "gene model and SIFT/Polyphen scores.");
				}
			}

		
		
	}

	/**
	 * Only VARIANTDB sources can be exported; other types throw before any process starts. The
	 * script gets the server, the output path, and the name and version with spaces written as
	 * "[]".
	 */
	public static void exportFile(File outputfileName, String srcName, String srcVersion, AnnotationSourceType srcType) throws Exception {		
		
		
		String script = "";
		switch (srcType) {
		
			
			case VARIANTDB:
				script = "export-mongo-variantdb.py";
				String path = outputfileName.getCanonicalPath();
				String tableName = buildTableName(srcType);
				String[] cmd = {
						Config.getBuildRoot() + "/bin/runpy.sh",
						Config.getBuildRoot() + "/lib/python/" + script,
						"-h",
						DBUtil.getServerForCollection(DATABASE_NAME, tableName),
						path,
						srcName.replaceAll(" ", "[]"),
						srcVersion.replaceAll(" ", "[]") };
				logger.info("Executing export script: "+Arrays.toString(cmd));
				try {
					ProcessBuilder pb = new ProcessBuilder(cmd);
					pb.redirectErrorStream(true);
					Process p = pb.start();
					p.getOutputStream().close();
				    
					/* consume output */
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					// Output is drained to the log before waitFor so the script cannot stall on a
					// full pipe.
					while ((line=in.readLine())!=null) {
						logger.info(line);
					}
					in.close();
					p.waitFor();
				    
					if (p.exitValue() > 0) {
						logger.error("Script returned exitcode "+p.exitValue());
						throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2035, srcName));
					} else {
						logger.info("Export successful");
					}
				} catch (Exception e) {
					logger.error("Error exporting",e);
					// Any failure, including the positive exit code thrown above, reaches the
					// caller as the same export message naming the source.
					throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2035, srcName));
				}
				break;
			default: 
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2017,script));
			}
	}
	
}
