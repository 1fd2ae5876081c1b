/*
 * Sends Lucene index work to a JMS queue and waits for the matching reply. One lazily created
 * instance holds the connection, session, producer, and a temporary reply queue with its consumer.
 * The constructor's setup must run first, because the producer and consumer are created from the
 * session and destination it stores. sendMessage attaches a random correlation ID and the reply
 * queue to each message, then reads the reply queue until a reply with that ID arrives or the
 * timeout runs out.
 */
package com.taldetec.ngs.dataaccess.ver.indexManager;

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

public class IndexUpdateRequest {

  private Connection connection;
  private Session session;
  private Destination destination;
  private boolean transacted = false;
  private Context initCtx;
  private ConnectionFactory connectionFactory;

  private MessageProducer messageProducer;
  private static Log logger = LogFactory.getLog(IndexUpdateRequest.class);

  private static volatile IndexUpdateRequest singletonIndexUpdateRequest = null;

  /**
   * Uses double-checked locking on a volatile field, so threads see a fully built instance. If the
   * constructor throws, the field stays null and the next call tries again.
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
    createProducer();
    createResponseConsumer();
  }

  private void createProducer() throws JMSException {
    // Persistent delivery asks the broker to keep sent messages across a broker restart.
    this.messageProducer = session.createProducer(destination);
    this.messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
  }

  /**
   * The temporary queue belongs to this connection, and every request names it as its reply
   * address.
   */
  Destination tempDest = null;
  MessageConsumer responseConsumer = null;

  /**
   * Sends the given map of index updates as an object message to the destination
   * and waits for a response on the temporary reply queue.
   * 
   * @param msssageObj
   *          map keyed by "version~indexName"
   * @throws JMSException
   */
  public synchronized void sendMessage(Object msssageObj) throws JMSException {

    // The method is synchronized because all requests share one reply consumer. Without it,
    // concurrent callers could take each other's replies, and the correlation check would throw
    // those replies away.
    ObjectMessage message = session.createObjectMessage();
    message.setJMSReplyTo(tempDest);
    // Random ID used to match the reply to this request.
    String correlationId = createRandomString();
    message.setJMSCorrelationID(correlationId);
    // The caller must pass a Serializable map whose keys contain "~". A key without "~" makes
    // splitStr[1] throw.
    message.setObject((Serializable) msssageObj);
    Map<String, List<LuceneWork>> map;
    String versionInfo = "";
    String indexName = "";
    map = (Map<String, List<LuceneWork>>) msssageObj;
    Set<String> keySet = map.keySet();
    // A key "abc~orders" gives version "abc" and index "orders". With several keys, the last pair
    // is the one kept for the log messages after the wait.
    for (String key : keySet) {
      String[] splitStr = key.split("~");
      versionInfo = splitStr[0];
      indexName = splitStr[1];
      logger.warn("IR4.2 -- Sending Index update request from producer for - Version : "
                  + versionInfo + " Indexname :  " + indexName + " JMS Message ID : "
                  + message.getJMSMessageID() + " JMS Correlation ID : "
                  + message.getJMSCorrelationID());
    }
    messageProducer.send(message);

    // 5000 ms is used when consumerReponseTimeOut is missing or not a number. Long.parseLong(null)
    // throws, and that exception is caught here.
    long consumerReponseTimeOut = 5000;
    try {
      consumerReponseTimeOut =
          Long.parseLong(PropertiesLoader.getProperty("consumerReponseTimeOut"));
    }
    catch (Exception e) {
      logger.error(e,e);
    }
    // Takes messages from the reply queue until one matches this request's correlation ID. It
    // returns null once the timeout expires.
    long deadline = System.currentTimeMillis() + consumerReponseTimeOut;
    Message response = responseConsumer.receive(consumerReponseTimeOut);
    while (response != null && !correlationId.equals(response.getJMSCorrelationID())) {
      // The wait is recomputed so that all receives together stay within one timeout. With 5000
      // ms, a non-matching reply at 1200 ms leaves 3800 ms. The check for remaining > 0 is needed
      // because receive(0) in JMS waits with no limit.
      long remaining = deadline - System.currentTimeMillis();
      response = remaining > 0 ? responseConsumer.receive(remaining) : null;
    }

    // A missing reply is only logged. The method returns normally in both cases, so callers cannot
    // tell whether the work was acknowledged.
    if (response != null) {
      logger.warn("IR4.2 -- Response received at producer : Version : " + versionInfo
                  + " Indexname :  " + indexName + " JMS Message ID : "
                  + response.getJMSMessageID() + " JMS Correlation ID : "
                  + response.getJMSCorrelationID());
    }
    else {
      logger.error("IR4.2 -- Failed to get response at producer, hence printing sent message values : Version : "
                   + versionInfo
                   + " Indexname :  "
                   + indexName
                   + " JMS Message ID : "
                   + message.getJMSMessageID() + " JMS Correlation ID : " + message.getJMSCorrelationID());
    }
  }

  /**
   * Builds the ID from a new Random's 64-bit value, written in hex, which is up to 16 characters.
   */
  private String createRandomString() {
    Random random = new Random();
    long randomLong = random.nextLong();
    return Long.toHexString(randomLong);
  }

  private void createResponseConsumer() throws JMSException {
    tempDest = session.createTemporaryQueue();
    responseConsumer = session.createConsumer(tempDest);
  }

  /**
   * The broker connection uses ActiveMQ's default user and password and the broker URL from
   * grdb.properties. JNDI is used only to look up the destination, whose name comes from
   * database_ver.properties. Any failure is logged and not rethrown.
   */
  private void setup() {
    try {
      logger.info("Going to create JMS connection");
      this.initCtx = new InitialContext();
      Context jndiContext = (Context) initCtx.lookup("java:comp/env");
      connectionFactory =
          new ActiveMQConnectionFactory(
                                        ActiveMQConnection.DEFAULT_USER,
                                        ActiveMQConnection.DEFAULT_PASSWORD,
                                        PropertiesLoader.getProperty("active.mq.broker.url"));
      connection = connectionFactory.createConnection();
      // The connection must be started before the reply consumer can receive messages, because JMS
      // delivers nothing to consumers on a stopped connection.
      connection.start();
      logger.info("JMS connection is done");
      this.session = connection.createSession(this.transacted, Session.AUTO_ACKNOWLEDGE);
      destination =
          (Destination) jndiContext.lookup(PropertiesLoader.getDatabaseVerProperty("ver42.queue.lookup.name"));
    }
    catch (Exception e) {
      e.printStackTrace();
      logger.error(e.getMessage(), e);
    }
  }

}
