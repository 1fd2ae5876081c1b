/*
 * Kepler relation that connects one output KPort to a list of input KPorts and is written as a
 * relation element.
 */
package com.taldetec.ngs.workflow;

import java.util.List;

public class Relation {
	
		public Relation(String name, KPort out, List<KPort> inports) {
			this.name = name;
			this.outport = out;
			this.inports = inports;
		}

	    public Relation() {
		}

		public void add(KPort inPort) {
	      this.inports.add(inPort);
	    }

		/**
		 * x and y are used only when there is more than one input, to place a vertex. The counter
		 * is static and shared by all relations: the first such call names the vertex vertext, and
		 * the next names it vertext3.
		 */
		public String toXML(int x, int y) {
			String xml = String.format("    <relation name=\"%s\" class=\"ptolemy.actor.TypedIORelation\">\n", 
					this.name);
			if (inports.size() > 1) {
	          xml += String.format("       <vertex name=\"%s\" value=\"[%d.0, %d.0]\">\n" +
     	        "       </vertex>\n", "vertext" + (vertextIndex++ == 1 ? "" : ""+vertextIndex), x, y );
			}
			xml += "    </relation>\n";
	        
			return xml;
			
		}

	    public KPort getOutPort() {
			return outport;
		}
		public List<KPort> getInports () {
			return inports;
		}
		
		
		private KPort outport;
		private List<KPort> inports;
		private String name;
		private static int vertextIndex = 1;

	}
