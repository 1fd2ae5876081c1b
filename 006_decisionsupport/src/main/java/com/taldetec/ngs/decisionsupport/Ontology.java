package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A general class for managing ontologies. An Ontology contains a set of
 * triplets of entities and relations collected by some standard. Different
 * ontologies can reside in different mongoDB collections.
 */
public class Ontology {
	private AnnotationSource src;
	private final DBCollection dbTable;
	public final static String DATABASE_NAME = "Ontology";
	private transient Logger logger = Logger.getLogger(Ontology.class);

	/**
	 * Constructor of Ontology for the given table
	 * 
	 * @param tableName
	 * @throws Exception
	 */
	public Ontology(String tableName) throws Exception {
		dbTable = DBUtil.getDBCollection(DATABASE_NAME, tableName);
	}

	/**
	 * Constructor of Ontology for the given table and version
	 * 
	 * @param tableName
	 * @param version
	 * @throws Exception
	 */
	public Ontology(String tableName, String version) throws Exception {
		// Versioned tables are named "<table>_<version>", e.g. "go" and "1.0" give "go_1.0".
		String dbTableName = getTableName(tableName, version);
		dbTable = DBUtil.getDBCollection(DATABASE_NAME, dbTableName);
	}

	/**
	 * Get the table name for given table and version
	 * 
	 * @param name
	 *            table name
	 * @param version
	 *            version
	 * @return full table name
	 */
	private String getTableName(String name, String version) {
		return name + "_" + version;
	}

	/**
	 * Get entities from the query conditions
	 * 
	 * @param query
	 * @return
	 */
	private Set<OntologyEntity> submitQuery(DBObject query) {
		// A set, so duplicate records are kept once. A null query returns an empty set without
		// touching the database.
		Set<OntologyEntity> results = new HashSet<OntologyEntity>();
		if (query != null) {
			DBCursor cursor = dbTable.find(query);
			while (cursor.hasNext()) {
				OntologyEntity entity = new OntologyEntity(cursor.next());
				results.add(entity);
			}
		}

		return results;
	}

	/**
	 * Get all root entities in an ontology
	 * 
	 * @return
	 */
	public Set<OntologyEntity> getRootEntities() {
		ArrayList<DBObject> list = new ArrayList<DBObject>();

		BasicDBObject cond1 = new BasicDBObject(
				OntologyEntity.COLUMN_NAME, "cellular_component");
		BasicDBObject cond2 = new BasicDBObject(
				OntologyEntity.COLUMN_NAME, "biological_process");
		BasicDBObject cond3 = new BasicDBObject(
				OntologyEntity.COLUMN_NAME, "molecular_function");

		list.add(cond1);
		list.add(cond2);
		list.add(cond3);

		// Roots are matched by name only. Any record carrying one of these three names is
		// returned.
		BasicDBObject query = new BasicDBObject("$or", list);

		return submitQuery(query);
	}

	/**
	 * Get an entity for the given id
	 * 
	 * @param eid
	 * @return
	 */
	public OntologyEntity getEntity(String eid) {
		OntologyEntity entity = null;

		BasicDBObject query = new BasicDBObject(OntologyEntity.COLUMN_ID, eid);

		DBObject result = dbTable.findOne(query);
		if (result != null)
			entity = new OntologyEntity(result);

		return entity;
	}

	/**
	 * Get the sinks (nodes pointed to by a subject with the given predicate)
	 * for the given entity and relation (predicate)
	 * 
	 * @param entity
	 * @param rel
	 * @return
	 */
	public Set<OntologyEntity> getSinksOfRelation(OntologyEntity entity,
			OntologyRelation rel) {
		Set<OntologyEntity> results = new HashSet<OntologyEntity>();
		if (entity != null && rel != null) {
			// Sinks are records whose field named by the relation type holds this entity's id. A
			// Mongo equality match also finds the id inside an array field.
			BasicDBObject query = new BasicDBObject(rel.getType(),
					entity.getId());
			results = submitQuery(query);
		}
		return results;
	}
	
	/**
	 * Get the sources (nodes pointing to by a subject with the given predicate)
	 * for the given entity and relation (predicate)
	 * 
	 * @param entity
	 * @param rel
	 * @return
	 */
	public Set<OntologyEntity> getSourcesOfRelation(OntologyEntity entity,
			OntologyRelation rel) {
		Set<OntologyEntity> results = new HashSet<OntologyEntity>();
		if (entity != null && rel != null) {
			BasicDBObject query = new BasicDBObject();
			//get parent ids
			Set<String> parentIds = entity.getRelationIds(rel.getType());
			// Sources come from this entity's own relation field. One id is looked up by _id
			// directly, several through $or, and none returns an empty set without a query.
			if (parentIds.size() == 1) {
				for (String id : parentIds)
					query.put("_id", id);

				results = submitQuery(query);
			} else if (parentIds.size() > 1) {
				ArrayList<DBObject> list = new ArrayList<DBObject>();
	
				for (String id : parentIds) {
					BasicDBObject dbObject = new BasicDBObject("_id", id);
					list.add(dbObject);
				}

				query.put("$or", list);
				results = submitQuery(query);
			}
		}
		return results;
	}

	/**
	 * Collect the ancestors of an entity for a given predicate, root first,
	 * following the first parent at each level
	 * 
	 * @param entity
	 * @param rel
	 * @param list
	 */
	private void getAncestors(OntologyEntity entity, OntologyRelation rel,
			List<OntologyEntity> list) {
		if (entity == null || rel == null || list == null)
			return;

		// Inserting at the front puts the root first, e.g. C is_a B is_a A gives [A, B, C].
		list.add(0, entity);

		Set<OntologyEntity> parents = getSourcesOfRelation(entity, rel);
		if (parents.size() > 0) {
			Iterator<OntologyEntity> iterator = parents.iterator();
			// Only one parent is followed, and which one depends on set iteration order. The
			// relation must have no cycles, or this recursion never ends.
			getAncestors(iterator.next(), rel, list);
		}
	}

	/**
	 * Get the ancestors of an entity for a given predicate
	 * 
	 * @param entity
	 * @param rel
	 * @return
	 */
	public List<OntologyEntity> getAncestors(OntologyEntity entity,
			OntologyRelation rel) {

		List<OntologyEntity> list = new ArrayList<OntologyEntity>();
		getAncestors(entity, rel, list);
		return list;
	}

	/**
	 * Collect the descendents of the given entity ids for a given predicate
	 * 
	 * @param list
	 * @param rel
	 * @param set
	 */
	private void getDescendents(List<String> list, OntologyRelation rel,
			Set<OntologyEntity> set) {

		// One query per level fetches every record that points at any id found on the previous
		// level.
		DBObject sub = new BasicDBObject("$in", list);
		DBObject query = new BasicDBObject(rel.getType(), sub);

		DBCursor cursor = dbTable.find(query);
		List<String> newlist = new ArrayList<String>();
		while (cursor.hasNext()) {
			OntologyEntity oe = new OntologyEntity(cursor.next());
			// Records already collected are not queued again, so a cycle ends the search instead
			// of repeating it.
			if (!set.contains(oe)) {
				newlist.add(oe.getId());
				set.add(oe);
			}
		}

		if (!newlist.isEmpty()) {
			getDescendents(newlist, rel, set);
		}

	}

	/**
	 * Get the descendents of an entity given a predicate
	 * 
	 * @param entity
	 * @param rel
	 * @return
	 */
	public Set<OntologyEntity> getDescendents(OntologyEntity entity,
			OntologyRelation rel) {

		Set<OntologyEntity> set = new HashSet<OntologyEntity>();
		List<String> list = new ArrayList<String>();
		// entity must not be null. The entity itself is returned only if the relation leads back
		// to it.
		list.add(entity.getId());

		getDescendents(list, rel, set);
		return set;
	}

	/**
	 * Order the entity records by their number of ancestors
	 * 
	 * @param records
	 * @return
	 */
	private List<OntologyEntity> sort(Set<OntologyEntity> records) {
		List<OntologyEntity> list = new ArrayList<OntologyEntity>();

		if (records != null && records.size() > 0) {

			// get all entity ancestors
			HashMap<OntologyEntity, Integer> hash = new HashMap<OntologyEntity, Integer>();
			for (OntologyEntity e : records) {

				// Depth is always measured along GeneOntology.IS_A_RELATION, at one query per
				// ancestor, per record.
				int count = getAncestors(e, GeneOntology.IS_A_RELATION).size();
				hash.put(e, count);

				if (list.isEmpty())
					list.add(e);
				else {
					boolean found = false;
					// Inserts before the first entry with more ancestors, so shallower entities
					// come first and ties keep arrival order; counts 2, 0, 2 give 0, 2, 2.
					for (int i = 0; !found && i < list.size(); i++) {
						OntologyEntity r = list.get(i);

						if (hash.get(r) > count) {
							list.add(i, e);
							found = true;
						}
					}

					if (!found)
						list.add(list.size(), e);

				}
			}
		}

		return list;
	}

	/**
	 * Find entities whose name matches a substring
	 * 
	 * @param substring
	 * @return
	 */
	public List<OntologyEntity> findEntity(String substring) {
		List<OntologyEntity> results = new ArrayList<OntologyEntity>();
		if (substring != null && substring.trim().length() > 0) {

			substring = substring.trim();

			// The text is quoted into an unanchored regular expression, so "." or "(" match
			// themselves literally.
			Pattern pattern = Pattern.compile(Pattern.quote(substring),
					Pattern.CASE_INSENSITIVE);

			BasicDBObject query = new BasicDBObject(
					OntologyEntity.COLUMN_NAME, pattern);

			Set<OntologyEntity> records = submitQuery(query);
			results = sort(records);
		}
		return results;
	}

	public void delete() {
		// Drops the whole collection, not single records.
		dbTable.drop();
	}

}
