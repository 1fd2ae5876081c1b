/*
 * Copies the name and value attributes of each property element into the context's shared property
 * map.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.ElementHandler;
import com.apldbio.core.util.xml.ElementHandlerException;
import com.apldbio.core.util.xml.InterpreterContext;

import java.util.Map;

public class PropertyHandler implements ElementHandler {

  /**
   * One instance serves every property element, so these fields keep the last values seen, and an
   * element missing an attribute stores the value left by the previous element.
   */
  String name;
  String value;

  public void addLocalElementHandler(String name, ElementHandler e) {
    // do nothing
  }

  public void endElement(InterpreterContext context) throws ElementHandlerException {
    Map<String, String> properties = ((KeplerWorkflowContext) context).getProperties();
    // A repeated name overwrites the earlier value, and the context must be a
    // KeplerWorkflowContext or the cast fails.
    properties.put(name, value);
  }

  @Override
  public ElementHandler getLocalElementHandler(String name) {
    return null;
  }

  public void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException {
    if ("name".equals(name)) {
      this.name = value;
    } else if ("value".equals(name)) {
      this.value = value;
    }
  }

  public void setData(InterpreterContext context, String data) throws ElementHandlerException {
  }

  public void startElement(InterpreterContext context) throws ElementHandlerException {
  }

}
