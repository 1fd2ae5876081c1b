package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * A plugin selected for an analysis (container).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_CONTAINERPLUGIN_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CONTAINERPLUGIN")
@DynamicUpdate(value = true)
public class ContainerPlugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Container container;
	private String pluginId;
	private String pluginName;
	private String selectionType;

	public ContainerPlugin() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "CONTAINERPLUGINID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the container
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTAINERID")
	public Container getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * @return the pluginId
	 */
	@Column(name = "PLUGINID")
	public String getPluginId() {
		return pluginId;
	}

	/**
	 * @param pluginId the pluginId to set
	 */
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	/**
	 * @return the pluginName
	 */
	@Column(name = "PLUGINNAME")
	public String getPluginName() {
		return pluginName;
	}

	/**
	 * @param pluginName the pluginName to set
	 */
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	/**
	 * @return the selectionType
	 */
	@Column(name = "SELECTIONTYPE")
	public String getSelectionType() {
		return selectionType;
	}

	/**
	 * @param selectionType the selectionType to set
	 */
	public void setSelectionType(String selectionType) {
		this.selectionType = selectionType;
	}
}
