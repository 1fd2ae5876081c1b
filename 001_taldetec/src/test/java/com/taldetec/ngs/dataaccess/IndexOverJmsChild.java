package com.taldetec.ngs.dataaccess;

import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.stubs.RemoteIndexer;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Assume;
import org.junit.Test;

/**
 * Run by IndexOverJmsTest in a child JVM whose environment names the install root (PropertiesLoader reads
 * IONREPORTERMANAGERROOT from the environment only) and whose -Dindex.manager selects CustomIndexManager: the
 * index work of a saved specimen goes over an embedded ActiveMQ broker to the RemoteIndexer stand-in, which
 * applies it and replies, and the search of the programs' context then finds the specimen.
 */
public class IndexOverJmsChild {

	@Test
	public void savedSpecimensAreFoundThroughTheRemoteIndexer() throws Exception {
		// only in the child JVM that IndexOverJmsTest starts
		Assume.assumeNotNull(System.getenv("IONREPORTERMANAGERROOT"), System.getProperty("index.manager"));
		DaoContext.get();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String url = "tcp://127.0.0.1:" + port;
		DaoContext.write("database/conf/grdb.properties", "active.mq.broker.url=" + url + "\nconsumerReponseTimeOut=20000\n");
		RemoteIndexer indexer = RemoteIndexer.start(new File(DaoContext.root, "database/conf/grdb.properties"), "verIndexQueue",
				new File(DaoContext.root, "index"), Specimen.class, SpecimenAttribute.class, Role.class, Container.class,
				GRWorkflow.class, ReferenceAssembly.class, ReferenceFile.class);
		try {
			DaoServicesTest.biopsies();
			assertTrue(String.valueOf(indexer.getAppliedCount()), indexer.getAppliedCount() >= 2);
			DaoServicesTest.assertBiopsiesFound();
		} finally {
			indexer.close();
		}
	}
}
