/*
 * Names one end of a Kepler link as a task and port pair, plus the relation it joins, and writes
 * that pair as a link element.
 */
package com.taldetec.ngs.workflow;

public class KPort {
	 private String relation;
	 private String taskName;
	 private String portName;
	   
	 public KPort(String relation, String taskName, String portName) {
		 this.relation = relation;
		 this.taskName = taskName;
		 this.portName = portName;
	 }
	 /**
	  * The relation defaults to the "task.port" text, so KPort("A", "out") joins the relation
	  * "A.out".
	  */
	 public KPort(String outputTask, String portName) {
		 this.taskName = outputTask;
		 this.portName = portName;
		 this.relation = toString();
	 }
	 
	 public KPort() {
		 
	 }
	 @Override
	 public String toString() {
		 return String.format("%s.%s", taskName, portName);
	 }
	 
	 String toXML() {
		 return String.format("   <link port=\"%s.%s\" relation=\"%s\"/>\n", taskName, portName,
				 this.relation );
	 }
	 /**
	  * Splits on literal dots: "A.out" gives task A and port out, "A.b.c" drops c, and text
	  * without a dot throws ArrayIndexOutOfBoundsException.
	  */
	 public void setPort(String s) {
		 String[] x = s.split("\\.");
		 this.taskName = x[0];
		 this.portName = x[1];
	 }
	 
	 public String getTaskName() {
		 return taskName;
	 }
	 public String getPortName() {
		 return portName;
	 }
	 public String getRelation() {
		 return relation;
	 }
	public void setRelation(String name) {
		this.relation = name;
		
	}
 }
