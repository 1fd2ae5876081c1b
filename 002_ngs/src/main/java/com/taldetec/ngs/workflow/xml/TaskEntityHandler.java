/*
 * Builds a Task for each entity nested in the workflow entity. startElement pushes the task, the
 * attributes set its name and actor class, and endElement places it, gives it the ports from its
 * actor definition and adds it to the Workflow underneath.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.ElementHandler;
import com.apldbio.core.util.xml.ElementHandlerException;
import com.apldbio.core.util.xml.InterpreterContext;
import com.taldetec.ngs.actors.Agent;
import com.taldetec.ngs.actors.InputPort;
import com.taldetec.ngs.actors.OutputPort;
import com.taldetec.ngs.actors.Task;
import com.taldetec.ngs.workflow.Workflow;

import java.io.File;
import java.util.Map;

public class TaskEntityHandler implements ElementHandler {

  public void addLocalElementHandler(String name, ElementHandler e) {
    // do nothing
  }

  public void endElement(InterpreterContext context) throws ElementHandlerException {
    // Popping the task uncovers the Workflow that is read at the end.
    Task t = (Task) context.popTargetObject();
    KeplerWorkflowContext kctx = (KeplerWorkflowContext) context;
    Map<String, String> properties = kctx.getProperties();
    // Removing the key keeps one task's location from being read for the next task; if the key is
    // absent, loc is null and substring throws outside the try block.
    String loc = properties.remove("_location");
    // Drops the first and last characters and splits on commas, so "[120.7, 45.2]" gives "120.7"
    // and " 45.2", which intValue truncates to x 120 and y 45.
    String[] xy = loc.substring(1, loc.length() - 1).split(",");
    t.setX(Float.valueOf(xy[0].trim()).intValue());

    t.setY(Float.valueOf(xy[1].trim()).intValue());

    try {
      File actorLocation = kctx.getActorLocation();

      String className = t.getActorClass();
      int pos = className.lastIndexOf('.');
      // With no dot, lastIndexOf returns -1 and the whole name is kept; "a.b.Filter" becomes
      // Filter.act in the actor location.
      String actorName = className.substring(pos + 1);
      File actorFile = new File(actorLocation, actorName + ".act");

      Agent agent = Agent.fromXML(actorFile);
      for (InputPort port : agent.getInputPorts()) {
        t.addInPort(port);
      }
      for (OutputPort port : agent.getOutputPorts()) {
        t.addOutPort(port);
      }
    } catch (Exception e) {
      // Any failure while loading the actor or copying its ports is rethrown as a handler
      // exception, and the task is then not added.
      throw new ElementHandlerException(e);
    }
    Workflow workflow = (Workflow) context.getTargetObject();
    workflow.addTask(t);
  }

  @Override
  public ElementHandler getLocalElementHandler(String name) {
    return null;
  }

  public void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException {
    Task t = (Task) context.getTargetObject();
    if ("name".equals(name)) {
      t.setName(value);
    } else if ("class".equals(name)) {
      t.setActorClass(value);
    }
  }

  public void setData(InterpreterContext context, String data) throws ElementHandlerException {

  }

  public void startElement(InterpreterContext context) throws ElementHandlerException {
    context.pushTargetObject(new Task());
  }

}
