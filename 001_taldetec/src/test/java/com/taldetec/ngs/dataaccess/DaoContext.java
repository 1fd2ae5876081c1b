/*
 * Builds, once per JVM, the Spring context that the services load, and gives tests helpers around
 * it. get() copies dist to a fresh root, writes the properties files the context reads, and starts
 * a MongoServer on a free port. It then points system properties at the root and the database,
 * empties the database, loads the context, and finally runs the SQL extras that go beside
 * Hibernate's tables. tx runs work as a service transaction. value and update use plain JDBC on
 * their own connections, outside any transaction of the context.
 */
package com.taldetec.ngs.dataaccess;

import com.taldetec.ngs.stubs.MongoLauncher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;

import org.apache.commons.io.FileUtils;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The Spring context the 001 programs load (dist/database/conf/applicationContext-hibernate.xml of a copy of dist/),
 * built once in this JVM on its own MariaDB database (system property ngs001.dao.jdbc.url, default ngs_001dao, emptied
 * first) with the views, function and seed rows of src/main/resources/sql, and the MongoDB stand-in on a free port.
 */
final class DaoContext {

	/**
	 * Each connection setting can be overridden by a system property; get() copies all three into
	 * the jdbc.* properties that the context reads.
	 */
	static final String URL = System.getProperty("ngs001.dao.jdbc.url",
			"jdbc:mariadb://127.0.0.1:3306/ngs_001dao?createDatabaseIfNotExist=true");
	static final String USER = System.getProperty("ngs001.test.jdbc.user", "ngs");
	static final String PASSWORD = System.getProperty("ngs001.test.jdbc.password", "ngs");

	/**
	 * Set by get(). Tests also write files under root, for example analysis output and VCF input.
	 */
	static File root;
	static FileSystemXmlApplicationContext ctx;
	static MongoServer mongo;

	/**
	 * Lets lambdas throw checked exceptions, which tx catches and rethrows after the transaction
	 * ends.
	 */
	interface Work<T> {
		T run() throws Exception;
	}

	private DaoContext() {
	}

	/**
	 * Synchronized, and cached in ctx, so concurrent callers build the root, database and context
	 * only once. ctx is set only after the context is built, so a failure before that makes the
	 * next call redo the whole setup, starting with deleting the root.
	 */
	static synchronized FileSystemXmlApplicationContext get() throws Exception {
		if (ctx != null) {
			return ctx;
		}
		root = new File(System.getProperty("ngs001.dao.root", "target/dao-root")).getAbsoluteFile();
		// Deleting first keeps files from an earlier run out of the fresh copy.
		FileUtils.deleteDirectory(root);
		FileUtils.copyDirectory(new File("../dist"), root);
		write("server/irversioninstalldir.properties", "ir44=" + root + "\nirmgc=" + root + "\n");
		write("server/server.properties", "lifescope.projects=" + new File(root, "projects")
				+ "\ncnv.minSampleCount=5\nuser.login.attempts=3\n");
		write("database/conf/database_ver.properties", "reference.files.dir=" + new File(root, "reference")
				+ "\nver42.queue.lookup.name=jms/verIndexQueue\n");
		int port;
		// Port 0 lets the operating system pick a free port. The socket is closed when the try
		// block ends, which frees the port for the Mongo server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mongo = MongoLauncher.start(port);
		write("server/dse.conf", "mongodb.server=127.0.0.1:" + port + "\n");
		// The context's configuration reads its paths and JDBC settings from these properties, so
		// they must be set before the context is created below.
		System.setProperty("IONREPORTERMANAGERROOT", root.getPath());
		System.setProperty("BIOSCOPEROOT", root.getPath());
		System.setProperty("jdbc.url", URL);
		System.setProperty("jdbc.user", USER);
		System.setProperty("jdbc.password", PASSWORD);
		// Emptying the database before the context loads lets Hibernate create its tables in an
		// empty database.
		try (Connection c = connect(); Statement st = c.createStatement()) {
			emptyDatabase(st);
		}
		ctx = new FileSystemXmlApplicationContext("file:" + root + "/database/conf/applicationContext-hibernate.xml");
		try (Connection c = connect(); Statement st = c.createStatement()) {
			loadSchemaExtras(st);
		}
		return ctx;
	}

	@SuppressWarnings("unchecked")
	static <T> T bean(String name) throws Exception {
		return (T) get().getBean(name);
	}

	/** Runs the work in one read-write transaction of the context's transaction manager, as a service layer would. */
	static <T> T tx(final Work<T> work) throws Exception {
		TransactionTemplate t = new TransactionTemplate((PlatformTransactionManager) get().getBean("transactionManager"));
		final Exception[] failure = new Exception[1];
		// Exceptions are caught inside the callback so that checked ones can leave through the
		// failure array. A RuntimeException marks the transaction rollback-only; a checked one
		// lets it commit.
		T result = t.execute(status -> {
			try {
				return work.run();
			} catch (Exception e) {
				// as a @Transactional service: a checked exception still commits, a runtime one rolls back
				failure[0] = e;
				if (e instanceof RuntimeException) {
					status.setRollbackOnly();
				}
				return null;
			}
		});
		// Rethrown only after the template has committed or rolled back, so the caller sees the
		// original exception, not a wrapper.
		if (failure[0] != null) {
			throw failure[0];
		}
		return result;
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/**
	 * Returns the first column of the first row as a string, or null when there is no row. For
	 * example SELECT COUNT(*) gives "1", which tests compare with String.valueOf of a count.
	 */
	static String value(String sql, Object... params) throws Exception {
		try (Connection c = connect(); java.sql.PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Runs on a separate connection that commits by default, so the change is seen by the next tx
	 * but not by a transaction already open.
	 */
	static int update(String sql, Object... params) throws Exception {
		try (Connection c = connect(); java.sql.PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				st.setObject(i + 1, params[i]);
			}
			return st.executeUpdate();
		}
	}

	/** Drops every table, view and the function of the connection's database. */
	static void emptyDatabase(Statement st) throws Exception {
		// Foreign key checks are turned off on this connection, so tables can be dropped in any
		// order.
		st.execute("SET FOREIGN_KEY_CHECKS=0");
		List<String> drops = new ArrayList<String>();
		// All names are collected first, because running a DROP on the same Statement would close
		// this ResultSet.
		try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME, TABLE_TYPE FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()")) {
			while (rs.next()) {
				drops.add((rs.getString(2).contains("VIEW") ? "DROP VIEW " : "DROP TABLE ") + "`" + rs.getString(1) + "`");
			}
		}
		for (String d : drops) {
			st.execute(d);
		}
		// The function is not listed in information_schema.TABLES, so it is dropped on its own.
		st.execute("DROP FUNCTION IF EXISTS count_credit_fn");
	}

	/** The schema extras the programs need beside Hibernate's tables: column sizes, views, seed rows, the function. */
	static void loadSchemaExtras(Statement st) throws Exception {
		for (String sql : new String[] { "columns.sql", "views.sql", "seed.sql" }) {
			// Splits each script at a semicolon that ends a line. Pieces made only of comment
			// lines are skipped, such as a trailing "-- note" after the last statement.
			for (String s : resource(sql).split(";\\s*\n")) {
				if (!s.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
					st.execute(s);
				}
			}
		}
		// The function script runs whole as one statement; it is not split like the other scripts.
		st.execute(resource("count_credit_fn.sql"));
	}

	/**
	 * The path is relative to the working directory, so tests must run from the module directory,
	 * as the ../dist copy in get() also requires.
	 */
	static String resource(String name) throws Exception {
		return FileUtils.readFileToString(new File("src/main/resources/sql", name), StandardCharsets.UTF_8);
	}

	static void write(String path, String text) throws Exception {
		FileUtils.writeStringToFile(new File(root, path), text, StandardCharsets.UTF_8);
	}
}
