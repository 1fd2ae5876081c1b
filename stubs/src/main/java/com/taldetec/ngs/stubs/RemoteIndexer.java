// Stand-in for the remote indexer (the index master) that answers the index-update requests of
// 001's ver.indexManager.CustomIndexManager / IndexUpdateRequest: it consumes the request queue on an
// ActiveMQ broker, applies each received Lucene work list to the filesystem index of the named index
// under the index base (Hibernate Search's own DirectoryBasedIndexManager, built for the given
// @Indexed classes so that their analyzers apply), and replies to the request's JMSReplyTo with its
// correlation id. Started as a program (or by start) it runs ActiveMQ's embedded broker too.
package com.taldetec.ngs.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.hibernate.annotations.common.reflection.ReflectionManager;
import org.hibernate.annotations.common.reflection.java.JavaReflectionManager;
import org.hibernate.search.backend.LuceneWork;
import org.hibernate.search.cfg.SearchMapping;
import org.hibernate.search.cfg.spi.SearchConfigurationBase;
import org.hibernate.search.engine.spi.SearchFactoryImplementor;
import org.hibernate.search.indexes.spi.IndexManager;
import org.hibernate.search.spi.SearchFactoryBuilder;

public class RemoteIndexer implements MessageListener {

	private final SearchFactoryImplementor searchFactory;
	private final Connection connection;
	private final Session session;
	private final MessageProducer replies;
	private final AtomicInteger applied = new AtomicInteger();
	private BrokerService broker;

	/**
	 * @param brokerUrl the broker the requests arrive on
	 * @param queueName physical name of the request queue
	 * @param indexBase the directory holding one index directory per index name
	 * @param indexedClasses the @Indexed entity classes whose indexes it keeps
	 */
	public RemoteIndexer(String brokerUrl, String queueName, File indexBase, Class<?>... indexedClasses) throws JMSException {
		final Properties props = new Properties();
		props.setProperty("hibernate.search.default.directory_provider", "filesystem");
		props.setProperty("hibernate.search.default.indexBase", indexBase.getAbsolutePath());
		final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
		for (Class<?> c : indexedClasses) {
			classes.put(c.getName(), c);
		}
		searchFactory = new SearchFactoryBuilder().configuration(new SearchConfigurationBase() {
			private final ReflectionManager reflection = new JavaReflectionManager();

			public Iterator<Class<?>> getClassMappings() {
				return classes.values().iterator();
			}

			public Class<?> getClassMapping(String name) {
				return classes.get(name);
			}

			public String getProperty(String name) {
				return props.getProperty(name);
			}

			public Properties getProperties() {
				return props;
			}

			public ReflectionManager getReflectionManager() {
				return reflection;
			}

			public SearchMapping getProgrammaticMapping() {
				return null;
			}

			public Map<Class<? extends org.hibernate.search.spi.ServiceProvider<?>>, Object> getProvidedServices() {
				return new HashMap<Class<? extends org.hibernate.search.spi.ServiceProvider<?>>, Object>();
			}

			@Override
			public boolean isTransactionManagerExpected() {
				return false;
			}
		}).buildSearchFactory();
		// ObjectMessage bodies are read only for the classes a work list holds
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(brokerUrl);
		List<String> trusted = new ArrayList<String>(Arrays.asList("java", "org.apache.lucene", "org.hibernate.search"));
		for (Class<?> c : indexedClasses) {
			trusted.add(c.getPackage().getName());
		}
		factory.setTrustedPackages(trusted);
		connection = factory.createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		replies = session.createProducer(null);
		MessageConsumer consumer = session.createConsumer(session.createQueue(queueName));
		consumer.setMessageListener(this);
		connection.start();
	}

	/** Applies one request: a map of "version~indexName" to the Lucene work list of that index. */
	@SuppressWarnings("unchecked")
	public void onMessage(Message message) {
		try {
			Map<String, List<LuceneWork>> works = (Map<String, List<LuceneWork>>) ((ObjectMessage) message).getObject();
			Set<String> done = new HashSet<String>();
			for (Map.Entry<String, List<LuceneWork>> e : works.entrySet()) {
				String indexName = e.getKey().substring(e.getKey().indexOf('~') + 1);
				IndexManager index = searchFactory.getAllIndexesManager().getIndexManager(indexName);
				if (index != null) {
					index.performOperations(e.getValue(), null);
					applied.addAndGet(e.getValue().size());
					done.add(indexName);
				}
			}
			if (message.getJMSReplyTo() != null) {
				TextMessage reply = session.createTextMessage("applied " + done);
				reply.setJMSCorrelationID(message.getJMSCorrelationID());
				replies.send(message.getJMSReplyTo(), reply);
			}
		} catch (JMSException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The number of Lucene works applied so far. */
	public int getAppliedCount() {
		return applied.get();
	}

	public void close() throws Exception {
		connection.close();
		searchFactory.close();
		if (broker != null) {
			broker.stop();
		}
	}

	/** Starts a non-persistent embedded broker at the active.mq.broker.url of grdb.properties and an indexer on it. */
	public static RemoteIndexer start(File grdbProperties, String queueName, File indexBase, Class<?>... indexedClasses) throws Exception {
		Properties grdb = new Properties();
		try (InputStream in = new FileInputStream(grdbProperties)) {
			grdb.load(in);
		}
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(grdb.getProperty("active.mq.broker.url"));
		broker.start();
		RemoteIndexer indexer = new RemoteIndexer(grdb.getProperty("active.mq.broker.url"), queueName, indexBase, indexedClasses);
		indexer.broker = broker;
		return indexer;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("Usage: RemoteIndexer <grdb.properties> <queue> <index base> <@Indexed class>...");
			System.exit(2);
		}
		Class<?>[] classes = new Class<?>[args.length - 3];
		for (int i = 0; i < classes.length; i++) {
			classes[i] = Class.forName(args[i + 3]);
		}
		RemoteIndexer indexer = start(new File(args[0]), args[1], new File(args[2]), classes);
		System.out.println("RemoteIndexer on queue " + args[1] + ", index base " + new File(args[2]).getAbsolutePath());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				indexer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		Thread.currentThread().join();
	}
}
