/*
 * Accepts names ending in "pln", with or without a preceding dot.
 */
package com.taldetec.ngs.ver.entities;

import java.io.File;
import java.io.FileFilter;

class planFilter implements FileFilter{

	public boolean accept(File file){
		return file.getName().endsWith("pln");				
	}
}
