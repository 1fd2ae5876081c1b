package com.taldetec.ngs.workflow;

import java.util.Comparator;

public class LinkComparator implements Comparator<Link> {

	/**
	 * Orders links by output task, output port, input task
	 * and then input port
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Link l1, Link l2) {
		// Every field of both links must be non-null, or compareTo throws NullPointerException.
		int com1 = l1.getOutputTask().compareTo(l2.getOutputTask());
		if (com1 == 0) {
			com1 = l1.getOutputPort().compareTo(l2.getOutputPort());
			if (com1 == 0) {
				com1 = l1.getInputTask().compareTo(l2.getInputTask());
				if (com1 == 0)
					com1 = l1.getInputPort().compareTo(l2.getInputPort());
			}			
		}
		return com1;
	}
}
