/*
 * Turns each link element into a KPort and files it under its relation name, in the relation map
 * that relation handling pushed earlier.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.ElementHandler;
import com.apldbio.core.util.xml.ElementHandlerException;
import com.apldbio.core.util.xml.InterpreterContext;
import com.taldetec.ngs.workflow.KPort;

import java.util.List;
import java.util.Map;

public class LinkHandler implements ElementHandler {

  public void addLocalElementHandler(String name, ElementHandler e) {
    // do nothing
  }

  public void endElement(InterpreterContext context) throws ElementHandlerException {
    // Popping this link's port uncovers the relation map underneath.
    KPort port = (KPort) context.popTargetObject();
    Map<String, List<KPort>> map = (Map<String, List<KPort>>) context.getTargetObject();
    // The map must already hold a list for this relation, so the relation element has to come
    // before the link; otherwise get returns null and add throws.
    List<KPort> r = map.get(port.getRelation());
    r.add(port);
  }

  @Override
  public ElementHandler getLocalElementHandler(String name) {
    return null;
  }

  public void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException {
    // The KPort pushed by startElement is on top while attributes arrive, and attribute names
    // other than these two are ignored.
    KPort port = (KPort) context.getTargetObject();
    if ("port".equals(name)) {
      port.setPort(value);
    } else if ("relation".equals(name)) {
      port.setRelation(value);
    }
  }

  public void setData(InterpreterContext context, String data) throws ElementHandlerException {
  }

  public void startElement(InterpreterContext context) throws ElementHandlerException {
    context.pushTargetObject(new KPort());
  }

}
