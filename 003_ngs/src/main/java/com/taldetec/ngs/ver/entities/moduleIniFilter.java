/*
 * Accepts names ending in "ini" except those starting with "global", which globalIniFilter takes.
 */
package com.taldetec.ngs.ver.entities;

import java.io.File;
import java.io.FileFilter;

class moduleIniFilter implements FileFilter{

	public  boolean accept(File file) {
		
		if(!file.getName().startsWith("global")) {
			return file.getName().endsWith("ini");
		}
		else {
			return false;
		}
	}

}
