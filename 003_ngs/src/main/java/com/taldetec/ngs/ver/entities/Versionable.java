package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

import javax.persistence.MappedSuperclass;

/**
 * Identifies entities which may be associated with a particular version of the app
 *
 */
@MappedSuperclass
public interface Versionable {
	/**
	 * Implemented by entities tied to one app Version.
	 */
	public void setAppVersion(Version appVersion);
	public Version getAppVersion();
}
