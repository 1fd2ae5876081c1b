/*
 * Directed connection from an output port of one task to an input port of another, stored only as
 * four strings. Because of that it can be compared, hashed, sorted by LinkComparator and
 * serialized as a link element. Constructors and setters take port objects but keep only their
 * names.
 */
package com.taldetec.ngs.workflow;

import com.taldetec.ngs.actors.InputPort;
import com.taldetec.ngs.actors.OutputPort;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("link")
public class Link {
		
		/**
		 * Combines the four fields with the 31-multiplier pattern and counts a null field as 0, so
		 * it agrees with equals over the same fields.
		 */
		@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((inPort == null) ? 0 : inPort.hashCode());
		result = prime * result
				+ ((inTask == null) ? 0 : inTask.hashCode());
		result = prime * result
				+ ((outPort == null) ? 0 : outPort.hashCode());
		result = prime * result
				+ ((outTask == null) ? 0 : outTask.hashCode());
		return result;
	}

	/**
	 * Links are equal when all four names match, with null matching only null; the exact class
	 * must also match, so a subclass instance never equals a Link.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Link other = (Link) obj;
		if (inPort == null) {
			if (other.inPort != null)
				return false;
		} else if (!inPort.equals(other.inPort))
			return false;
		if (inTask == null) {
			if (other.inTask != null)
				return false;
		} else if (!inTask.equals(other.inTask))
			return false;
		if (outPort == null) {
			if (other.outPort != null)
				return false;
		} else if (!outPort.equals(other.outPort))
			return false;
		if (outTask == null) {
			if (other.outTask != null)
				return false;
		} else if (!outTask.equals(other.outTask))
			return false;
		return true;
	}

		public Link(String outTask, OutputPort outport, String inTask, InputPort inport) {
			this.outTask = outTask;
			this.outPort = outport.getName();
			this.inTask = inTask;
			this.inPort = inport.getName();
		}

		
		public Link() {
			
		}
		
		public String getOutputPort() {
			return outPort;
		}
		public String getOutputTask() {
			return outTask;
		}
		public String getInputPort() {
			return inPort;
		}
		public String getInputTask() {
			return inTask;
		}
		
		/**
		 * Replaces only the input end, and reads the name from the port at once, so later changes
		 * to that port object do not reach the link.
		 */
		public void setInputPort(String taskName, InputPort iport) {
			this.inPort = iport.getName();
			this.inTask = taskName;		
		}
		public void setOutputPort(String taskName, OutputPort oport) {
			this.outPort = oport.getName();
			this.outTask = taskName;
		}
		 
		@Override
		public String toString() {
			// A link from A.out to B.in prints as "A.out->B.in".
			return String.format("%s.%s->%s.%s", outTask, this.outPort,
					inTask, this.inPort);
		}

		@XStreamAlias("out-task")
		private String outTask;

		@XStreamAlias("out-port")
		private String outPort;
				
		@XStreamAlias("in-task")
		private String inTask;
				
		@XStreamAlias("in-port")
		private String inPort;
}
