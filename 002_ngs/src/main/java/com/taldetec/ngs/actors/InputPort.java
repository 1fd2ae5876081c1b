/*
 * Input port whose text form is Port's text prefixed with "in;", and which can render itself as a
 * Kepler port element carrying the input property.
 */
package com.taldetec.ngs.actors;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("in-port")
public class InputPort extends Port {

	public InputPort(String portName, String type, List<String> feature) {
		super(portName, type, feature);
	}
	public InputPort(String portName, String type) {
		super(portName, type);
	}
	
	public InputPort() {
		super();
	}
	
	@Override
	public String toString() {
		return "in;" + super.toString();
	}

	
    /**
     * Template with one %s slot, which toKeplerXML fills with the port name; every other part is
     * fixed text.
     */
    static final String KEPLER_XML = 
            "      <port name=\"%s\" class=\"ptolemy.actor.TypedIOPort\">\n" +
            "          <property name=\"input\"/>\n" +
            "          <property name=\"_showName\" class=\"ptolemy.data.expr.SingletonParameter\" value=\"true\">\n" +
            "          </property>\n" +
            "      </port>\n";    	

    public String toKeplerXML() {
    	return String.format(KEPLER_XML, getName());
        
    }}
