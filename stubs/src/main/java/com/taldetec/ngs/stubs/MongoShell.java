// Stand-in for MongoDB's shell "mongo" (run by 006 as <build root>/bin/mongo <db> --host h:p
// --eval "db.<collection>.drop()"): runs the one kind of script 006 gives it, dropping a
// collection of the named database, and prints the result (true, or false if there was none).
package com.taldetec.ngs.stubs;

import com.mongodb.DB;
import com.mongodb.MongoClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MongoShell {

	public static void main(String[] args) throws Exception {
		MongoTool t = new MongoTool(args);
		String script = t.get("eval").trim();
		String db = t.positional.isEmpty() ? "test" : t.positional.get(0);
		Matcher m = Pattern.compile("db\\.(.+)\\.drop\\(\\);?").matcher(script);
		if (!m.matches()) MongoTool.fail("this stand-in only runs db.<collection>.drop(): " + script);
		MongoClient client = MongoTool.connect(t.options.get("host"));
		try {
			DB d = client.getDB(db);
			boolean exists = d.collectionExists(m.group(1));
			if (exists) d.getCollection(m.group(1)).drop();
			System.out.println(exists);
		} catch (Exception e) {
			MongoTool.fail(e.toString());
		} finally {
			client.close();
		}
	}
}
