/*
 * Interprets a workflow XML document into a Workflow by mapping element names to handlers that
 * share this context's stack of target objects. Entities, properties, relations and links each
 * have a registered handler, and an entity nested inside the workflow entity is sent to a task
 * handler instead. Property values gather in one shared map that task handling reads. The actor
 * location tells task handling where to load each actor's port definitions from.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.AbstractInterpreterContext;
import com.apldbio.core.util.xml.ElementHandler;
import com.taldetec.ngs.workflow.LinkComparator;
import com.taldetec.ngs.workflow.Workflow;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeplerWorkflowContext extends AbstractInterpreterContext {

  Workflow workflow = new Workflow();
  private List<String> relations = new LinkedList<String>();
  private Map<String, String> properties = new HashMap<String, String>();
  /**
   * Null when the no-argument constructor is used, and task handling then resolves actor files as
   * plain relative names.
   */
  private File actorLocation;

  public KeplerWorkflowContext() {
    putElementHandler("entity", new WorkflowEntityHandler());
    putElementHandler("property", new PropertyHandler());
    putElementHandler("relation", new RelationHandler(relations));
    putElementHandler("link", new LinkHandler());
  }

  public KeplerWorkflowContext(File actorLocation) {
    // Chains to the default constructor so the element handlers are registered as well.
    this();
    this.actorLocation = actorLocation;
  }

  @Override
  public Workflow getDocumentObject() {
    // Sorts the link list in place on every call, so the returned workflow carries its links in
    // comparator order.
    Collections.sort(workflow.getLinks(), new LinkComparator());
    return workflow;
  }

  @Override
  public ElementHandler pushTargetHandler(String elementName) {
    if ("entity".equals(elementName)) {
      ElementHandler handler = getTargetHandler();
      // An entity opened while the workflow entity handler is current gets that handler's local
      // task handler; any other element, and the outer entity, use the handler registered under
      // its name.
      if (handler != null && (handler instanceof WorkflowEntityHandler)) {
        ElementHandler local = handler.getLocalElementHandler(elementName);
        return super.pushTargetHandler(local);
      }
    }
    return super.pushTargetHandler(elementName);
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public File getActorLocation() {
    return actorLocation;
  }
}
