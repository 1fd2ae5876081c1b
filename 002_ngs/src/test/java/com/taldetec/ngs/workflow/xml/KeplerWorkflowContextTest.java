/*
 * Checks that KeplerWorkflowContext, given a folder of .act actor descriptors, parses a MoML file
 * into a Workflow. The outer entity names the workflow, and each inner entity becomes a Task with
 * its class and its _location as integer x and y. Ports come from the descriptors, and link
 * elements sharing a relation become one Link.
 */
package com.taldetec.ngs.workflow.xml;

import static org.junit.Assert.assertEquals;

import com.taldetec.ngs.actors.Agent;
import com.taldetec.ngs.actors.Task;
import com.taldetec.ngs.workflow.Workflow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeplerWorkflowContextTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * One composite entity holds two actors placed by _location and relation r1, which both
   * align.out and sort.in link to; sort declares no ports of its own.
   */
  private static final String MOML = "<?xml version=\"1.0\" standalone=\"no\"?>\n"
      + "<!DOCTYPE entity PUBLIC \"-//UC Berkeley//DTD MoML 1//EN\" \"http://ptolemy.eecs.berkeley.edu/xml/dtd/MoML_1.dtd\">\n"
      + "<entity name=\"mywf\" class=\"ptolemy.actor.TypedCompositeActor\">\n"
      + "  <property name=\"SDF Director\" class=\"ptolemy.domains.sdf.kernel.SDFDirector\"/>\n"
      + "  <entity name=\"align\" class=\"x.Align\">\n"
      + "    <property name=\"_location\" class=\"ptolemy.kernel.util.Location\" value=\"[100.0, 50.0]\"/>\n"
      + "    <port name=\"out\" class=\"ptolemy.actor.TypedIOPort\"><property name=\"output\"/></port>\n"
      + "  </entity>\n"
      + "  <entity name=\"sort\" class=\"x.Sort\">\n"
      + "    <property name=\"_location\" class=\"ptolemy.kernel.util.Location\" value=\"[300.5, 50.0]\"/>\n"
      + "  </entity>\n"
      + "  <relation name=\"r1\" class=\"ptolemy.actor.TypedIORelation\"/>\n"
      + "  <link port=\"align.out\" relation=\"r1\"/>\n"
      + "  <link port=\"sort.in\" relation=\"r1\"/>\n"
      + "</entity>\n";

  @Test
  public void readsMomlIntoWorkflow() throws Exception {
    File actorDir = tmp.newFolder("actors");
    writeActor(actorDir, "Align", "x.Align");
    writeActor(actorDir, "Sort", "x.Sort", "sorted");
    File moml = tmp.newFile("mywf.xml");
    Files.write(moml.toPath(), MOML.getBytes(StandardCharsets.UTF_8));

    Workflow workflow = (Workflow) new KeplerWorkflowContext(actorDir).parse(moml);

    assertEquals("mywf", workflow.getName());
    Task align = workflow.getTask("align");
    assertEquals("x.Align", align.getActorClass());
    assertEquals(100, align.getX());
    assertEquals(50, align.getY());
    Task sort = workflow.getTask("sort");
    // The _location value 300.5 yields 300, so the fraction is not rounded up.
    assertEquals(300, sort.getX());
    // The "sorted" feature can only come from the Sort descriptor, since the MoML gives sort no
    // ports.
    assertEquals("[in;in;bam;[sorted]]", sort.getInputPorts().toString());
    assertEquals("[out;out;bam;[]]", sort.getOutputPorts().toString());
    // The two link elements on r1 become one Link from align.out to sort.in.
    assertEquals("[align.out->sort.in]", workflow.getLinks().toString());
  }

  /**
   * Writes name.act holding the toXML text of an actor with in-port "in" of type bam carrying the
   * given features, and an out-port "out" with none.
   */
  private static void writeActor(File dir, String name, String actorClass, String... features)
      throws Exception {
    Agent agent = new Agent();
    agent.setName(name);
    agent.setActorClass(actorClass);
    agent.addInputPort("in", "bam", Arrays.asList(features));
    // An empty fixed-size list is accepted because Port copies features into an ArrayList.
    agent.addOutputPort("out", "bam", Arrays.<String>asList());
    Files.write(new File(dir, name + ".act").toPath(), agent.toXML().getBytes(StandardCharsets.UTF_8));
  }
}
