/*
 * Stand-in for the maker's XML-interpreter library (com.apldbio.core.util.xml), which no registry
 * serves: the stack of target objects that element handlers build on.
 */
package com.apldbio.core.util.xml;

public interface InterpreterContext {

  Object getTargetObject();

  void pushTargetObject(Object target);

  Object popTargetObject();
}
