// Stand-in for MongoDB's mongorestore (run by 006 as <build root>/bin/mongorestore): inserts the
// documents of a .bson dump file into --db/--collection of the server given by --host (documents
// whose _id is already there are skipped, as without --drop) and makes the indexes listed in the
// <collection>.metadata.json beside it.
package com.taldetec.ngs.stubs;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DefaultDBDecoder;
import com.mongodb.DuplicateKeyException;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Restores one .bson file, the last positional argument, into the database named by --db, which
 * must be given or the run exits with status 1.
 */
public class MongoRestore {

	public static void main(String[] args) throws Exception {
		MongoTool t = new MongoTool(args);
		if (t.positional.isEmpty()) MongoTool.fail("no .bson file given");
		File bson = new File(t.positional.get(t.positional.size() - 1));
		if (!bson.isFile()) MongoTool.fail("file not found: " + bson);
		String db = t.get("db");
		String name = t.options.containsKey("collection") ? t.options.get("collection") : bson.getName().replaceAll("\\.bson$", "");
		MongoClient client = MongoTool.connect(t.options.get("host"));
		int n = 0, skipped = 0;
		try {
			DBCollection coll = client.getDB(db).getCollection(name);
			DefaultDBDecoder decoder = new DefaultDBDecoder();
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(bson)));
			try {
				while (true) {
					byte[] head = new byte[4];
					try {
						in.readFully(head);
					} catch (EOFException end) {
						break;
					}
					int size = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
					byte[] doc = new byte[size];
					System.arraycopy(head, 0, doc, 0, 4);
					in.readFully(doc, 4, size - 4);
					try {
						coll.insert(decoder.decode(doc, coll));
						n++;
					} catch (DuplicateKeyException dup) {
						skipped++;
					}
				}
			} finally {
				in.close();
			}
			File meta = new File(bson.getParentFile(), name + ".metadata.json");
			if (meta.isFile()) {
				DBObject m = (DBObject) JSON.parse(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
				for (Object o : (List<?>) m.get("indexes")) {
					DBObject index = (DBObject) o;
					if ("_id_".equals(index.get("name"))) continue;
					// Only each index's name and unique flag are carried over, whereas
					// mongorestore recreates an index with all its stored options, such as sparse
					// or expireAfterSeconds.
					BasicDBObject options = new BasicDBObject("name", index.get("name"));
					if (index.get("unique") != null) options.put("unique", index.get("unique"));
					coll.createIndex((DBObject) index.get("key"), options);
				}
			}
			System.out.println(n + " documents restored to " + db + "." + name + (skipped > 0 ? ", " + skipped + " already there" : ""));
		} catch (Exception e) {
			MongoTool.fail(e.toString());
		} finally {
			client.close();
		}
	}
}
