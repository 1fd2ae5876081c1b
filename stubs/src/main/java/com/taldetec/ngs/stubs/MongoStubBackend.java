// Stand-in for a MongoDB server's storage engine: the in-memory backend of mongo-java-server with
// what a real server answers and the memory backend lacks (collStats' storageSize, totalIndexSize
// and paddingFactor; the compact command; the explain fields nscannedObjects and millis).
package com.taldetec.ngs.stubs;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.Index;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.Oplog;
import de.bwaldvogel.mongo.wire.message.MongoQuery;

import io.netty.channel.Channel;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Answers collStats, compact and legacy $explain queries itself and hands every other query and
 * command to the memory backend.
 */
public class MongoStubBackend extends MemoryBackend {

	@Override
	public MemoryDatabase openOrCreateDatabase(String databaseName) {
		return new StubDatabase(databaseName, this);
	}

	static class StubDatabase extends MemoryDatabase {

		StubDatabase(String name, MongoStubBackend backend) {
			super(name, backend.getCursorRegistry());
		}

		/**
		 * A legacy query with "$explain" gets the plan of a full collection scan: the matching
		 * count, the documents scanned and the time taken.
		 */
		@Override
		public QueryResult handleQuery(MongoQuery query) {
			Document q = query.getQuery();
			if (!q.containsKey("$explain")) return super.handleQuery(query);
			long start = System.currentTimeMillis();
			MongoCollection<?> collection = resolveCollection(query.getCollectionName(), false);
			Document filter = q.get("$query") instanceof Document ? (Document) q.get("$query") : new Document();
			int n = collection == null ? 0 : collection.count(filter, 0, 0);
			int scanned = collection == null ? 0 : collection.count();
			// Unlike a real server, the plan always claims a full scan with BasicCursor, no
			// multikey and no index use, whatever indexes the collection has; nscanned and
			// nscannedObjects are both the collection's document count.
			Document explain = new Document("cursor", "BasicCursor");
			explain.put("isMultiKey", false);
			explain.put("n", n);
			explain.put("nscannedObjects", scanned);
			explain.put("nscanned", scanned);
			explain.put("scanAndOrder", q.containsKey("$orderby"));
			explain.put("indexOnly", false);
			explain.put("millis", (int) (System.currentTimeMillis() - start));
			explain.put("indexBounds", new Document());
			return new QueryResult(Collections.singletonList(explain));
		}

		@Override
		public CompletionStage<QueryResult> handleQueryAsync(MongoQuery query) {
			if (query.getQuery().containsKey("$explain")) return CompletableFuture.completedFuture(handleQuery(query));
			return super.handleQueryAsync(query);
		}

		@Override
		public CompletionStage<Document> handleCommandAsync(Channel channel, String command, Document query, Oplog oplog) {
			if (command.equalsIgnoreCase("compact") || command.equalsIgnoreCase("collstats"))
				return CompletableFuture.completedFuture(handleCommand(channel, command, query, oplog));
			return super.handleCommandAsync(channel, command, query, oplog);
		}

		@Override
		public Document handleCommand(Channel channel, String command, Document query, Oplog oplog) {
			// compact only checks that the collection exists and returns ok; unlike a real server
			// it rewrites nothing.
			if (command.equalsIgnoreCase("compact")) {
				String name = String.valueOf(query.get(command));
				if (resolveCollection(name, false) == null) throw new MongoServerError(26, "ns does not exist: " + getDatabaseName() + "." + name);
				Document result = new Document();
				result.put("ok", 1.0);
				return result;
			}
			Document result = super.handleCommand(channel, command, query, oplog);
			if (command.equalsIgnoreCase("collstats")) {
				// the memory backend keeps no files: storage is the data size, and the index
				// sizes are the data sizes of the collection's indexes
				MongoCollection<?> collection = resolveCollection(String.valueOf(query.get(command)), false);
				Number size = (Number) result.get("size");
				Number storage = (Number) result.get("storageSize");
				if (storage == null || storage.longValue() == 0) result.put("storageSize", size == null ? 0L : size.longValue());
				long totalIndexSize = 0;
				Document indexSizes = new Document();
				if (collection != null) {
					for (Index<?> index : collection.getIndexes()) {
						indexSizes.put(index.getName(), index.getDataSize());
						totalIndexSize += index.getDataSize();
					}
				}
				if (!result.containsKey("indexSizes")) result.put("indexSizes", indexSizes);
				if (!result.containsKey("totalIndexSize")) result.put("totalIndexSize", totalIndexSize);
				if (!result.containsKey("paddingFactor")) result.put("paddingFactor", 1.0);
			}
			return result;
		}
	}
}
