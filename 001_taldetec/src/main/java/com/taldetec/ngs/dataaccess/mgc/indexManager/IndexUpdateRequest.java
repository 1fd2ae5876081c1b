/*
 * Sends index-update work to a JMS queue as a persistent object message, then waits for a reply on
 * a private temporary queue, matched to the request by correlation ID. A single lazily created
 * instance holds the connection, session, producer and reply consumer. The constructor builds them
 * in order: setup opens the ActiveMQ connection and looks up the destination through JNDI, then
 * the producer and the temporary-queue consumer are created on that one session. sendMessage is
 * synchronized because every caller shares that session and consumer.
 */
package com.taldetec.ngs.dataaccess.mgc.indexManager;

import com.taldetec.ngs.dataaccess.util.PropertiesLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.search.backend.LuceneWork;

/**
 * Submit the index requests to a request queue, will pick up from there, and
 * update the index properly.
 * 
 * 
 */
public class IndexUpdateRequest {
	private Connection connection;
	private Session session;
	private Destination destination;
	private boolean transacted = false;
	private Context initCtx;
	private ConnectionFactory connectionFactory;
	private MessageProducer messageProducer;

	private static Log logger = LogFactory.getLog(IndexUpdateRequest.class);
	/**
	 * Volatile so that threads which skip the lock in getInstance still see a fully constructed
	 * instance.
	 */
	private static volatile IndexUpdateRequest singletonIndexUpdateRequest = null;
	Destination tempDest = null;
	MessageConsumer responseConsumer = null;

	/**
	 * The lock is taken only while the instance is null; if the constructor throws JMSException,
	 * the field stays null and a later call tries again.
	 */
	public static IndexUpdateRequest getInstance() throws JMSException {
		if (singletonIndexUpdateRequest == null) {
			synchronized (IndexUpdateRequest.class) {
				if (singletonIndexUpdateRequest == null) {
					singletonIndexUpdateRequest = new IndexUpdateRequest();
				}
			}
		}
		return singletonIndexUpdateRequest;
	}

	private IndexUpdateRequest() throws JMSException {
		setup();
		boolean created = false;
		try {
			createProducer();
			createResponseConsumer();
			created = true;
		} finally {
			// If creating the producer or the reply consumer fails, the connection opened by setup
			// is closed before the exception leaves the constructor.
			if (!created && connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					logger.error(e, e);
				}
			}
		}
	}

	private void createProducer() throws JMSException {
		messageProducer = session.createProducer(destination);
		messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
	}

	/**
	 * The argument must be a serializable Map<String, List<LuceneWork>> whose keys have the form
	 * "version~indexName". A key without "~" throws before anything is sent. With several keys,
	 * the reply log shows only the last key's values; for example, key "IR44~sampleIndex" logs
	 * version "IR44" and index "sampleIndex".
	 */
	public synchronized void sendMessage(Object msssageObj) throws JMSException {
		ObjectMessage message = session.createObjectMessage();
		// Replies go to this instance's temporary queue, the only place responseConsumer listens.
		message.setJMSReplyTo(tempDest);
		String correlationId = this.createRandomString();
		message.setJMSCorrelationID(correlationId);
		message.setObject((Serializable) msssageObj);
		String versionInfo = "";
		String indexName = "";
		Map<String, List<LuceneWork>> map = (Map<String, List<LuceneWork>>) msssageObj;
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			String[] splitStr = key.split("~");
			versionInfo = splitStr[0];
			indexName = splitStr[1];
			logger.warn("IRMGC -- Sending Index update request from producer for - "
					+ "Version : "
					+ versionInfo
					+ " Indexname :  "
					+ indexName
					+ " JMS Message ID : "
					+ message.getJMSMessageID()
					+ " JMS Correlation ID : "
					+ message.getJMSCorrelationID());
		}
		messageProducer.send(message);

		// 5000 ms is used when the property is not a number; other lookup failures are logged and
		// also keep 5000.
		long consumerReponseTimeOut = 5000;

		try {
			consumerReponseTimeOut = Long.parseLong(PropertiesLoader
					.getProperty("consumerReponseTimeOut"));
		} catch (NumberFormatException e) {
			logger.warn("Could not find value for property consumerReponseTimeOut, so picking up default consumer response time out time= 5000");

		} catch (Exception e) {
			logger.error(e, e);
		}
		// Blocks for up to the timeout and returns null if nothing arrives. Messages on the
		// temporary queue whose correlation ID differs from this request's are discarded.
		long deadline = System.currentTimeMillis() + consumerReponseTimeOut;
		Message response = this.responseConsumer
				.receive(consumerReponseTimeOut);
		// Stale replies with another correlation ID are dropped, and the wait goes on only for
		// what is left of the first timeout. For example, with 5000 ms, a stale reply at 1200 ms
		// is discarded and the next receive waits 3800 ms. A timeout of 0 skips the deadline
		// check, and under JMS each receive(0) blocks until a message arrives.
		while (response != null
				&& !correlationId.equals(response.getJMSCorrelationID())) {
			long remaining = deadline - System.currentTimeMillis();
			if (consumerReponseTimeOut > 0 && remaining <= 0) {
				response = null;
				break;
			}
			response = this.responseConsumer
					.receive(consumerReponseTimeOut > 0 ? remaining : consumerReponseTimeOut);
		}
		// Either way the method returns normally, so the caller cannot tell a reply from a
		// timeout; only the log differs.
		if (response != null) {
			logger.warn("IRMGC -- Response received at producer : "
					+ "Version : "
					+ versionInfo
					+ " Indexname :  "
					+ indexName
					+ " JMS Message ID : "
					+ response.getJMSMessageID()
					+ " JMS Correlation ID : "
					+ response.getJMSCorrelationID());
		} else {
			logger.error("IRMGC -- Failed to get response at producer, hence printing sent message values : "
					+ "Version : "
					+ versionInfo
					+ " Indexname :  "
					+ indexName
					+ " JMS Message ID : "
					+ message.getJMSMessageID()
					+ " JMS Correlation ID : " + message.getJMSCorrelationID());
		}
	}

	/**
	 * Created once and reused for every request; the temporary queue belongs to this connection.
	 */
	private void createResponseConsumer() throws JMSException {
		tempDest = this.session.createTemporaryQueue();
		responseConsumer = this.session.createConsumer(tempDest);
	}

	/**
	 * Returns the hex form of one long from a Random seeded with the current time.
	 */
	private String createRandomString() {
		Random random = new Random(System.currentTimeMillis());
		long randomLong = random.nextLong();
		return Long.toHexString(randomLong);
	}

	/**
	 * Any failure is logged and swallowed, which leaves session or destination null; the
	 * constructor's createProducer call then fails.
	 */
	private void setup() {
		try {
			logger.info("Going to create JMS connection");
			initCtx = new InitialContext();
			Context jndiContext = (Context) initCtx.lookup("java:comp/env");

			// The broker URL comes from properties, with ActiveMQ's default credentials.
			connectionFactory = new ActiveMQConnectionFactory(
					ActiveMQConnection.DEFAULT_USER,
					ActiveMQConnection.DEFAULT_PASSWORD,
					PropertiesLoader.getProperty("active.mq.broker.url"));
			connection = connectionFactory.createConnection();
			// The connection is started before the consumer exists, so receive can deliver
			// messages.
			connection.start();
			logger.info("JMS connection is done");
			session = connection.createSession(transacted,
					Session.AUTO_ACKNOWLEDGE);
			destination = (Destination) jndiContext
					.lookup(PropertiesLoader
							.getDatabaseMGCProperty("mgc.queue.lookup.name"));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);

		}
	}
}
