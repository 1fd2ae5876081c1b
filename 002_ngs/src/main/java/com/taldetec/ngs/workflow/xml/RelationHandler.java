/*
 * Registers each named relation as an empty port list in a map that link handling then fills and
 * workflow entity handling turns into links.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.ElementHandler;
import com.apldbio.core.util.xml.ElementHandlerException;
import com.apldbio.core.util.xml.InterpreterContext;
import com.taldetec.ngs.workflow.KPort;
import com.taldetec.ngs.workflow.Workflow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RelationHandler implements ElementHandler {

  public RelationHandler(List<String> relations) {
  }

  public void addLocalElementHandler(String name, ElementHandler e) {
    // do nothing
  }

  public void endElement(InterpreterContext context) throws ElementHandlerException {

  }

  @Override
  public ElementHandler getLocalElementHandler(String name) {
    return null;
  }

  public void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException {
    if ("name".equals(name)) {
      // Relies on startElement having left the map on top, and a repeated name replaces the
      // existing list with a new empty one.
      Map<String, List<KPort>> relatedPorts = (Map<String, List<KPort>>) context.getTargetObject();
      relatedPorts.put(value, new LinkedList<KPort>());
    }
  }

  public void setData(InterpreterContext context, String data) throws ElementHandlerException {
  }

  public void startElement(InterpreterContext context) throws ElementHandlerException {
    // Only the first relation finds the Workflow on top and pushes the map; later relations find
    // that map instead and reuse it, so all relations of a workflow end up in one map.
    if (context.getTargetObject() instanceof Workflow) {
      context.pushTargetObject(new HashMap<String, List<KPort>>());
    }

  }
}
