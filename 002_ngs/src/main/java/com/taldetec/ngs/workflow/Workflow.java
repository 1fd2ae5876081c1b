package com.taldetec.ngs.workflow;

import com.taldetec.ngs.actors.Task;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A named workflow: its tasks by name and the port-to-port links between them.
 */
public class Workflow {

	public Workflow() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A task with the name of an earlier one replaces it.
	 */
	public void addTask(Task task) {
		tasks.put(task.getName(), task);
	}

	public Task getTask(String name) {
		return tasks.get(name);
	}

	public void addLink(Link link) {
		links.add(link);
	}

	/**
	 * The workflow's own list, so callers may sort it in place.
	 */
	public List<Link> getLinks() {
		return links;
	}

	private String name;
	private Map<String, Task> tasks = new LinkedHashMap<String, Task>();
	private List<Link> links = new LinkedList<Link>();
}
