package com.taldetec.ngs.actors;

/**
 * An actor placed in a workflow: the agent's name, class and ports plus its x/y location.
 */
public class Task extends Agent {

	public Task() {
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void addInPort(InputPort port) {
		getInputPorts().add(port);
	}

	public void addOutPort(OutputPort port) {
		getOutputPorts().add(port);
	}

	private int x;
	private int y;
}
