/*
 * Defines location prefixes: "s3:", "file:", and an empty prefix for online locations.
 */
package com.taldetec.ngs.decisionsupport;

enum LocationPrefix {
	S3("s3:"), FILE("file:"), ONLINE("");

	public final String name;
	private LocationPrefix(String name) {
		this.name = name;
	}
}
