// Stand-in for MongoDB's mongodump (run by 006 as <build root>/bin/mongodump): writes one collection
// of the server given by --host to <out>/<db>/<collection>.bson, the documents in BSON one after
// the other, and <collection>.metadata.json with its indexes; with --query only the matching
// documents.
package com.taldetec.ngs.stubs;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.DefaultDBEncoder;
import com.mongodb.MongoClient;
import com.mongodb.util.JSON;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Dumps exactly one collection: unlike mongodump, which dumps every database and collection when
 * none is named, it exits with status 1 unless --db and --collection are both given, and its
 * metadata never carries the collection's own options such as capped.
 */
public class MongoDump {

	public static void main(String[] args) throws Exception {
		MongoTool t = new MongoTool(args);
		String db = t.get("db");
		String name = t.get("collection");
		File dir = new File(t.options.containsKey("out") ? t.options.get("out") : "dump", db);
		if (!dir.isDirectory() && !dir.mkdirs()) MongoTool.fail("cannot create " + dir);
		DBObject query = t.options.containsKey("query") ? (DBObject) JSON.parse(t.options.get("query")) : new BasicDBObject();
		MongoClient client = MongoTool.connect(t.options.get("host"));
		try {
			DBCollection coll = client.getDB(db).getCollection(name);
			DefaultDBEncoder encoder = new DefaultDBEncoder();
			int n = 0;
			OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, name + ".bson")));
			try {
				DBCursor cursor = coll.find(query);
				while (cursor.hasNext()) {
					out.write(encoder.encode(cursor.next()));
					n++;
				}
				cursor.close();
			} finally {
				out.close();
			}
			BasicDBObject meta = new BasicDBObject("options", new BasicDBObject());
			meta.put("indexes", coll.getIndexInfo());
			Files.write(new File(dir, name + ".metadata.json").toPath(), JSON.serialize(meta).getBytes(StandardCharsets.UTF_8));
			System.out.println("\t" + db + "." + name + " to " + new File(dir, name + ".bson").getPath());
			System.out.println("\t\t " + n + " documents");
		} catch (Exception e) {
			MongoTool.fail(e.toString());
		} finally {
			client.close();
		}
	}
}
