/*
 * Overrides the index manager's work path. Each batch of Lucene work for this index is not applied
 * here but sent as a JMS request through the shared IndexUpdateRequest. The batch travels in a
 * one-entry map keyed "version~indexName", and the call blocks until a reply arrives or the
 * configured timeout ends.
 */
package com.taldetec.ngs.dataaccess.ver.indexManager;

import com.taldetec.ngs.common.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.search.backend.IndexingMonitor;
import org.hibernate.search.backend.LuceneWork;
import org.hibernate.search.indexes.impl.DirectoryBasedIndexManager;

public class CustomIndexManager extends DirectoryBasedIndexManager {

  private static Log logger = LogFactory.getLog(CustomIndexManager.class);
  /**
   * The prefix comes from a shared constant and is lower-cased. It forms the part of the key
   * before "~".
   */
  private String versionInfo = Constants.VersionNumber.IR44.getValue().toLowerCase();
  private String mgcVersion = Constants.VersionNumber.IRMGC.getValue().toLowerCase();
  private String mgcVersionInfo = "MG".toLowerCase();

  @Override
  public void performOperations(List<LuceneWork> workList, IndexingMonitor monitor) {
    Map<String, List<LuceneWork>> map = new HashMap<String, List<LuceneWork>>();
    String indexName = getIndexName();
    try {
      logger.info("Index Name :: " + indexName);
      logger.debug("Entering performOperations() For IR40_ Application.");
      // The first call creates the shared JMS connection, producer and reply consumer. Later calls
      // reuse them.
      IndexUpdateRequest indexUpdateRequest = IndexUpdateRequest.getInstance();
      map.put(versionInfo + "~" + indexName, workList);
      // Requests from all callers are handled one at a time, because sendMessage is synchronized
      // on the single shared instance.
      indexUpdateRequest.sendMessage(map);
      logger.debug("Exiting performOperations() For IR40_ Application.");
      map = null;
    }
    catch (JMSException e) {
      // JMS failures are logged and rethrown so the caller sees that the work list was not sent.
      logger.error(e.getMessage(), e);
      e.printStackTrace();
      throw new RuntimeException("Index work for " + indexName + " could not be sent", e);
    }
  }

}
