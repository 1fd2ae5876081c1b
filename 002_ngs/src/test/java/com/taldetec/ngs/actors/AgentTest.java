/*
 * Checks that an Agent written by toXML reads back through fromXML with the same name, class and
 * ports, and writes out the identical text again. Also checks that fromXML refuses a class its
 * XStream setup does not permit.
 */
package com.taldetec.ngs.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AgentTest {

	@Test
	public void descriptorRoundTrips() {
		Agent agent = new Agent();
		agent.setName("Sort");
		agent.setActorClass("a.b.Sort");
		agent.addInputPort("in", "bam", Arrays.asList("sorted"));
		agent.addOutputPort("out", "bam", Collections.<String>emptyList());

		String xml = agent.toXML();
		assertTrue(xml, xml.startsWith("<actor>\n  <actor-name>Sort</actor-name>\n  <actor-class>a.b.Sort</actor-class>\n  <in-port>"));

		Agent read = Agent.fromXML(xml);
		assertEquals("Sort", read.getName());
		assertEquals("a.b.Sort", read.getActorClass());
		// Each entry is the subclass prefix "in;" followed by Port.toString's name;type;features,
		// giving "in;in;bam;[sorted]".
		assertEquals("[in;in;bam;[sorted]]", read.getInputPorts().toString());
		assertEquals("[out;out;bam;[]]", read.getOutputPorts().toString());
		assertEquals(xml, read.toXML());

		// an actor read without port elements takes new ports
		Agent bare = Agent.fromXML("<actor><actor-name>Sort</actor-name></actor>");
		// The read actor's port lists must accept additions even though its XML had no port
		// elements.
		bare.addInputPort("in", "bam", Arrays.asList("sorted"));
		bare.addOutputPort("out", "bam", Collections.<String>emptyList());
		assertEquals("[in;in;bam;[sorted]]", bare.getInputPorts().toString());
		assertEquals("[out;out;bam;[]]", bare.getOutputPorts().toString());
	}

	@Test(expected = ForbiddenClassException.class)
	public void typeOutsideAllowListIsRefused() {
		// The class attribute asks for a HashMap as the features list, which the XStream security
		// check in fromXML refuses with ForbiddenClassException.
		Agent.fromXML("<actor><actor-name>Sort</actor-name><in-port><features class=\"java.util.HashMap\"/></in-port></actor>");
	}
}
