/*
 * Contract for entities exposing a delete tag id; Container implements it.
 */
package com.taldetec.ngs.ver.entities;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public interface DeletedEntityMarker {
	public String getDeleteEntityTagId();
	public void setDeleteEntityTagId(String deleteEntityTagId);
}
