// Shared by the stand-ins for MongoDB's command-line tools (MongoDump, MongoRestore, MongoShell):
// reads their options and connects to the server named by --host through the 2.x driver.
package com.taldetec.ngs.stubs;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

class MongoTool {

	final Map<String, String> options = new HashMap<String, String>();
	final List<String> positional = new ArrayList<String>();

	/** "--name value" and "-n value" pairs; short names are stored under their long form. */
	MongoTool(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.startsWith("-") && i + 1 < args.length) {
				String name = a.replaceFirst("^-+", "");
				if (name.equals("d")) name = "db";
				else if (name.equals("c")) name = "collection";
				else if (name.equals("o")) name = "out";
				else if (name.equals("q")) name = "query";
				options.put(name, args[++i]);
			} else {
				positional.add(a);
			}
		}
	}

	String get(String name) {
		String value = options.get(name);
		if (value == null) fail("missing option --" + name);
		return value;
	}

	/** host:port, a replica list "set/h1:p1,h2:p2" or "h1:p1,h2:p2" (the first member is used). */
	static MongoClient connect(String host) throws Exception {
		java.util.logging.Logger.getLogger("org.mongodb.driver").setLevel(Level.WARNING);
		if (host == null) host = "127.0.0.1:27017";
		if (host.contains("/")) host = host.substring(host.indexOf('/') + 1);
		host = host.split(",")[0];
		String[] hp = host.split(":");
		int port = hp.length > 1 ? Integer.parseInt(hp[1]) : 27017;
		MongoClientOptions opts = MongoClientOptions.builder().writeConcern(WriteConcern.ACKNOWLEDGED)
				.connectTimeout(10000).build();
		return new MongoClient(new ServerAddress(hp[0], port), opts);
	}

	static void fail(String message) {
		System.err.println("error: " + message);
		System.exit(1);
	}
}
