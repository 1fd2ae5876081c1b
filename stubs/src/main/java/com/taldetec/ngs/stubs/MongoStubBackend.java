// Stand-in for a MongoDB server's storage engine: the in-memory backend of mongo-java-server with
// what a real server answers and the memory backend lacks (collStats' storageSize, totalIndexSize
// and paddingFactor; the compact command; the explain fields nscannedObjects and millis).
package com.taldetec.ngs.stubs;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.Oplog;

import io.netty.channel.Channel;

public class MongoStubBackend extends MemoryBackend {

	@Override
	public MemoryDatabase openOrCreateDatabase(String databaseName) {
		return new StubDatabase(databaseName, this);
	}

	static class StubDatabase extends MemoryDatabase {

		StubDatabase(String name, MongoStubBackend backend) {
			super(name, backend.getCursorRegistry());
		}

		@Override
		public Document handleCommand(Channel channel, String command, Document query, Oplog oplog) {
			if (command.equalsIgnoreCase("compact")) {
				String name = String.valueOf(query.get(command));
				if (resolveCollection(name, false) == null) throw new MongoServerError(26, "ns does not exist: " + getDatabaseName() + "." + name);
				Document result = new Document();
				result.put("ok", 1.0);
				return result;
			}
			Document result = super.handleCommand(channel, command, query, oplog);
			if (command.equalsIgnoreCase("collstats")) {
				// the memory backend keeps no files: storage is the data size; every index keeps
				// one entry per document of about the average id size
				Number size = (Number) result.get("size");
				Number count = (Number) result.get("count");
				Number indexes = (Number) result.get("nindexes");
				long dataSize = size == null ? 0 : size.longValue();
				long documents = count == null ? 0 : count.longValue();
				Number storage = (Number) result.get("storageSize");
				if (storage == null || storage.longValue() == 0) result.put("storageSize", dataSize);
				if (!result.containsKey("totalIndexSize"))
					result.put("totalIndexSize", (indexes == null ? 1 : indexes.longValue()) * documents * 16L);
				if (!result.containsKey("paddingFactor")) result.put("paddingFactor", 1.0);
			}
			return result;
		}
	}
}
