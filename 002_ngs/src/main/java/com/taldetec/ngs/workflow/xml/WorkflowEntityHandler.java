/*
 * Handles the outer workflow entity. Its name attribute names the Workflow, and nested entities go
 * to a task handler through getLocalElementHandler. When the entity closes, the collected
 * relations become links. The member ports of each relation are resolved to tasks that were
 * already added. Every member that names an output port of its task is linked to every other
 * member that names an input port of its own task.
 */
package com.taldetec.ngs.workflow.xml;

import com.apldbio.core.util.xml.ElementHandler;
import com.apldbio.core.util.xml.ElementHandlerException;
import com.apldbio.core.util.xml.InterpreterContext;
import com.taldetec.ngs.actors.InputPort;
import com.taldetec.ngs.actors.OutputPort;
import com.taldetec.ngs.actors.Task;
import com.taldetec.ngs.workflow.KPort;
import com.taldetec.ngs.workflow.Link;
import com.taldetec.ngs.workflow.Workflow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowEntityHandler implements ElementHandler {

  /**
   * Handlers for elements inside the workflow entity, held per instance; the constructor puts the
   * task handler under "entity".
   */
  Map<String, ElementHandler> elementHandlers = new HashMap<String, ElementHandler>();

  public WorkflowEntityHandler() {
    super();
    addLocalElementHandler("entity", new TaskEntityHandler());
  }

  public void addLocalElementHandler(String name, ElementHandler e) {
    elementHandlers.put(name, e);
  }

  public void endElement(InterpreterContext context) throws ElementHandlerException {

    Object topObject = context.getTargetObject();

    // A Workflow on top means no relation element pushed a map, so there is nothing to link.
    if (!(topObject instanceof Workflow)) {
      Map<String, List<KPort>> map = (Map<String, List<KPort>>) context.popTargetObject();
      // Popping the map uncovers the Workflow, and tasks must have ended before this point to be
      // found by getTask.
      Workflow w = (Workflow) context.getTargetObject();

      // within each relation, link every output port to the matching input ports of the other members
      for (List<KPort> kports : map.values()) {
        // For example, a relation holding A.out, B.in and C.in, where out is an output of A and in
        // is an input of B and C, yields links A.out to B.in and A.out to C.in; members that match
        // no port add nothing.
        for (KPort kport : kports) {

          Task sourceTask = w.getTask(kport.getTaskName());
          if (sourceTask == null) {
            throw new ElementHandlerException(String.format(
                "Badly formed XML: link %s refers to non existent task.", kport.toString()));
          }
          for (OutputPort toport : sourceTask.getOutputPorts()) {
            if (kport.getPortName().equals(toport.getName())) {
              KPort koport = kport;
              for (KPort kp : kports) {
                // The identity check skips only the source port object itself, so another member
                // that names the same task and port is still paired with it.
                if (kp != koport) {

                  Task tip = w.getTask(kp.getTaskName());
                  if (tip == null) {
                    throw new ElementHandlerException(String.format(
                        "Badly formed XML: link %s refers to non existent task.", kp.toString()));
                  }
                  for (InputPort tiport : tip.getInputPorts()) {
                    if (kp.getPortName().equals(tiport.getName())) {
                      w.addLink(new Link(sourceTask.getName(), toport, kp.getTaskName(), tiport));
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public ElementHandler getLocalElementHandler(String name) {
    return elementHandlers.get(name);
  }

  public void setAttribute(InterpreterContext context, String name, String type, String value)
      throws ElementHandlerException {
    if ("name".equals(name)) {
      // Expects the Workflow on top of the target stack while the entity's attributes arrive.
      Workflow workflow = (Workflow) context.getTargetObject();
      workflow.setName(value);
    }
  }

  public void setData(InterpreterContext context, String data) throws ElementHandlerException {
  }

  public void startElement(InterpreterContext context) throws ElementHandlerException {

  }
}
