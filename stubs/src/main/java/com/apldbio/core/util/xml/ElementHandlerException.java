/*
 * Stand-in for the maker's XML-interpreter library (com.apldbio.core.util.xml), which no registry
 * serves: the checked exception that element handlers throw.
 */
package com.apldbio.core.util.xml;

public class ElementHandlerException extends Exception {

  private static final long serialVersionUID = 1L;

  public ElementHandlerException(String message) {
    super(message);
  }

  public ElementHandlerException(Exception cause) {
    super(cause);
  }
}
