package com.taldetec.ngs.actors;

import java.util.ArrayList;
import java.util.List;

/**
 * A named, typed port of an actor with its features, e.g. in-port "in" of type "bam" with
 * feature "sorted". The fields become the elements inside in-port and out-port.
 */
public abstract class Port {

	public Port() {
	}

	public Port(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * The features are copied into an ArrayList, which XStream writes on JDK 17 whatever list
	 * the caller gave (Arrays.asList is not).
	 */
	public Port(String name, String type, List<String> features) {
		this(name, type);
		if (features != null)
			this.features = new ArrayList<String>(features);
	}

	public String getName() {
		return name;
	}

	/**
	 * Name, type and features, e.g. "in;bam;[sorted]"; the subclasses put "in;" or "out;" before it.
	 */
	@Override
	public String toString() {
		return String.format("%s;%s;%s", name, type, features);
	}

	private String name;
	private String type;
	private List<String> features;
}
