/*
 * Accepts any file whose name starts with "global", whatever its extension.
 */
package com.taldetec.ngs.ver.entities;

import java.io.File;
import java.io.FileFilter;

class globalIniFilter implements FileFilter {

	public boolean accept(File file){
		return file.getName().startsWith("global");
	}
}
