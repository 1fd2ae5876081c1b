/*
 * Output port that mirrors InputPort: its text form starts with "out;", and toKeplerXML puts the
 * port name into a Kepler port element marked with the output property.
 */
package com.taldetec.ngs.actors;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("out-port")
public class OutputPort extends Port {
	    
	/**
	 * The second argument reaches Port in the same slot that InputPort uses for its type.
	 */
	public OutputPort(String portName, String targetName, List<String> feature) {
		super(portName, targetName, feature);
	}
	public OutputPort(String portName, String targetName) {
		super(portName, targetName);
	}
	
	public OutputPort() {
		super();
	}
	
	@Override
	public String toString() {
		return "out;" + super.toString();
	}

	
    static final String KEPLER_XML = 
            "      <port name=\"%s\" class=\"ptolemy.actor.TypedIOPort\">\n" +
            "          <property name=\"output\"/>\n" +
            "          <property name=\"_showName\" class=\"ptolemy.data.expr.SingletonParameter\" value=\"true\">\n" +
            "          </property>\n" +
            "      </port>\n";    	
    
    public String toKeplerXML() {
    	return String.format(KEPLER_XML, getName());
    }
    
}
