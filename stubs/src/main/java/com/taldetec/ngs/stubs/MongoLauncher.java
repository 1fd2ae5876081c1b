// Stand-in for a MongoDB server (mongod): mongo-java-server with MongoStubBackend, listening on
// 127.0.0.1 at the port given as the only argument, until the process is stopped.
package com.taldetec.ngs.stubs;

import de.bwaldvogel.mongo.MongoServer;

public class MongoLauncher {

	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new MongoStubBackend());
		server.bind("127.0.0.1", port);
		return server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: MongoLauncher <port>");
			System.exit(2);
		}
		MongoServer server = start(Integer.parseInt(args[0]));
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		Thread.currentThread().join();
	}
}
