/*
 * Stand-in for the maker's XML-interpreter library (com.apldbio.core.util.xml), which no registry
 * serves: the handler of one element name, as 002's workflow.xml handlers implement it.
 */
package com.apldbio.core.util.xml;

public interface ElementHandler {

  void addLocalElementHandler(String name, ElementHandler e);

  ElementHandler getLocalElementHandler(String name);

  void startElement(InterpreterContext context) throws ElementHandlerException;

  void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException;

  void setData(InterpreterContext context, String data) throws ElementHandlerException;

  void endElement(InterpreterContext context) throws ElementHandlerException;
}
