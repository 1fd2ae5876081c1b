/*
 * Stand-in for the maker's XML-interpreter library (com.apldbio.core.util.xml), which no registry
 * serves: element handlers registered by element name, and a parse that drives them from the JDK's
 * SAX events. The document object is the first target object; elements without a handler are
 * passed over (their children are still read).
 */
package com.apldbio.core.util.xml;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractInterpreterContext implements InterpreterContext {

  private final Map<String, ElementHandler> elementHandlers = new HashMap<String, ElementHandler>();
  private final LinkedList<ElementHandler> handlerStack = new LinkedList<ElementHandler>();
  private final LinkedList<Object> targetStack = new LinkedList<Object>();

  public void putElementHandler(String elementName, ElementHandler handler) {
    elementHandlers.put(elementName, handler);
  }

  /** The handler of the element being read; null outside any element or in one without handler. */
  public ElementHandler getTargetHandler() {
    return handlerStack.peek();
  }

  public ElementHandler pushTargetHandler(String elementName) {
    return pushTargetHandler(elementHandlers.get(elementName));
  }

  public ElementHandler pushTargetHandler(ElementHandler handler) {
    handlerStack.push(handler);
    return handler;
  }

  public abstract Object getDocumentObject();

  public Object getTargetObject() {
    return targetStack.peek();
  }

  public void pushTargetObject(Object target) {
    targetStack.push(target);
  }

  public Object popTargetObject() {
    return targetStack.pop();
  }

  /**
   * Reads the file and returns the document object. External DTDs (the MoML DOCTYPE) are not
   * fetched.
   */
  public Object parse(File file) throws IOException, ElementHandlerException {
    pushTargetObject(getDocumentObject());
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(file, new Driver());
    } catch (SAXException e) {
      if (e.getException() instanceof ElementHandlerException) {
        throw (ElementHandlerException) e.getException();
      }
      throw new ElementHandlerException(e);
    } catch (ParserConfigurationException e) {
      throw new ElementHandlerException(e);
    }
    return getDocumentObject();
  }

  /** Turns SAX events into calls on the handler of each element. */
  private class Driver extends DefaultHandler {

    private final LinkedList<StringBuilder> texts = new LinkedList<StringBuilder>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      texts.push(new StringBuilder());
      ElementHandler handler = pushTargetHandler(qName);
      if (handler == null) {
        return;
      }
      try {
        handler.startElement(AbstractInterpreterContext.this);
        for (int i = 0; i < attributes.getLength(); i++) {
          handler.setAttribute(AbstractInterpreterContext.this, attributes.getQName(i),
              attributes.getType(i), attributes.getValue(i));
        }
      } catch (ElementHandlerException e) {
        throw new SAXException(e);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      texts.peek().append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      String text = texts.pop().toString();
      ElementHandler handler = handlerStack.pop();
      if (handler == null) {
        return;
      }
      try {
        if (text.trim().length() > 0) {
          handler.setData(AbstractInterpreterContext.this, text);
        }
        handler.endElement(AbstractInterpreterContext.this);
      } catch (ElementHandlerException e) {
        throw new SAXException(e);
      }
    }
  }
}
