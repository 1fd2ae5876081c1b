/*
 * Holds an actor's name, class and its input and output ports, and turns it to and from XML with
 * XStream. addInputPort and addOutputPort build port objects and append them to lists that are
 * created on demand. toXML writes the annotated fields, and both fromXML methods read them back
 * through the restricted reader from createReader.
 */
package com.taldetec.ngs.actors;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes an actor with its name, class and input and output ports,
 * serializable to and from XML.
 */
@XStreamAlias("actor")
public class Agent {
	
	public String getName() {
		return name;
	}
	public String getActorClass() {
		return actorClass;
	}

	/**
	 * Recreates the list when it is null, which can happen after XStream reading when the XML
	 * holds no in-port elements, so this getter never returns null.
	 */
	public List<InputPort> getInputPorts() {
		if (inputPorts == null)
			inputPorts = new LinkedList<InputPort>();    	
		return inputPorts;
	}
	
	public List<OutputPort> getOutputPorts() {
		if (outputPorts == null)
			outputPorts = new LinkedList<OutputPort>();    	
		return outputPorts;
	}
	
	/**
	 * Annotations are processed on the runtime class so that the actor, actor-name and actor-class
	 * aliases appear in the output.
	 */
	public String toXML() {
		XStream xstream = new XStream();
		xstream.processAnnotations(this.getClass());
		return xstream.toXML(this);
	}
	
	public void setName(String simpleName) {
		this.name = simpleName;
	}
	
	public void setActorClass(String fullClassName) {
		this.actorClass = fullClassName;
	}
	
	public void addInputPort(String name, String type, List<String> features) {
		getInputPorts().add(new InputPort(name, type, features));
	}
	public void addOutputPort(String name, String type, List<String> features) {
		getOutputPorts().add(new OutputPort(name, type, features));
	}
	public static Agent fromXML(String xml) {
		XStream x = createReader();
		return (Agent)x.fromXML(xml);
	}
	public static Agent fromXML(File xmlfile) {
		XStream x = createReader();
		return (Agent)x.fromXML(xmlfile);
	}

	/**
	 * Denies every type first, then allows null, primitives, any Collection, String, Agent and the
	 * three port classes; XML naming any other class is rejected while reading.
	 */
	private static XStream createReader() {
		XStream x = new XStream();
		x.addPermission(NoTypePermission.NONE);
		x.addPermission(NullPermission.NULL);
		x.addPermission(PrimitiveTypePermission.PRIMITIVES);
		x.allowTypeHierarchy(Collection.class);
		x.allowTypes(new Class[] { Agent.class, Port.class, InputPort.class,
				OutputPort.class, String.class });
		x.processAnnotations(Agent.class);
		return x;
	}
	
	@XStreamAlias("actor-name")
	protected String name;
	@XStreamAlias("actor-class")
	protected String actorClass;

	/**
	 * Implicit, so each port is written as a bare in-port element directly under actor, with no
	 * wrapping list element.
	 */
	@XStreamImplicit
	private List<InputPort> inputPorts = new LinkedList<InputPort>();    
	
	@XStreamImplicit
	private List<OutputPort> outputPorts = new LinkedList<OutputPort>();    

	
}
