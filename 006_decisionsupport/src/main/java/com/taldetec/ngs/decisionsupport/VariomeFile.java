/*
 * Moves a variome between the database and a gzipped tar archive in <dir>/mdb/Variome. Loading
 * returns the variome already in the database when present. Otherwise it extracts the .bson from
 * the .tgz by running tar in that directory, imports it, and looks it up again. Saving exports
 * BSON, archives it, removes the plain .bson and then deletes the variome from the database. A
 * command-line entry takes load or save and a name, working from the current directory.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;

import org.apache.log4j.Logger;

class VariomeFile {
	
	private final static Logger logger = Logger.getLogger(VariomeFile.class);

	private File _dir;
	
	public VariomeFile(File dir) {
		_dir = new File(dir, "mdb/Variome");

	}
	
	public Variome loadFromFile(String variomeName) throws Exception {
		
		Variome variome = Variome.getVariome(variomeName);
		if (variome != null) {
			return variome;
		}
		
		File variomeBsonTgzFile = new File(_dir, variomeName + ".bson.tgz");
		// Path tar is expected to extract to, for example mdb/Variome/x.bson.tgz gives
		// mdb/Variome/x.bson.
		File variomeBsonFile = new File(variomeBsonTgzFile.getAbsolutePath().replace(".tgz", ""));
		
		if (!variomeBsonTgzFile.exists()) {
			throw new Exception("Cannot find variome file "+variomeBsonTgzFile.getAbsolutePath());
		}

		String cmd = "tar xvzf "+variomeBsonTgzFile.getName();
		logger.info("Uncompressing variome");
		logger.info(cmd);
		// Arguments go as an array so the name is passed to tar as one argument. The working
		// directory is _dir so the bare file name resolves. waitFor blocks until tar exits, and
		// only then is the exit code read.
		Process p = Runtime.getRuntime().exec(new String[] {"tar", "xvzf", variomeBsonTgzFile.getName()},null,_dir);
		p.waitFor();
		if (p.exitValue() > 0) {
			throw new Exception("Error uncompressing variome file : "+p.exitValue());
		}
		
		// The name is looked up again after import; if no variome of that name exists afterwards,
		// loading fails with an exception.
		Variome.importBSON(variomeBsonFile);
		
		variome = Variome.getVariome(variomeName);
		if (variome == null)  {
			throw new Exception("Unknown error loading variome from file");
		}
		
		return variome;
		
	}
	
	public void saveToFile(String variomeName) throws Exception {
		
		Variome variome = Variome.getVariome(variomeName);
		if (variome == null) {
			throw new Exception("Variome doesn't exist in database: "+variomeName);
		}
		// Export is pointed at the mdb directory, while the archive step below expects name.bson
		// inside mdb/Variome.
		variome.exportBSON(_dir.getParentFile());
		File variomeBsonFile = new File(_dir, variomeName + ".bson");
		File variomeBsonTgzFile = new File(_dir, variomeName + ".bson.tgz");
		String cmd = "tar cvzf " + variomeBsonTgzFile.getName() + " " + variomeBsonFile.getName();
		logger.info("Compressing variome");
		logger.info(cmd);
		Process p = Runtime.getRuntime().exec(new String[] {"tar", "cvzf", variomeBsonTgzFile.getName(), variomeBsonFile.getName()},null,_dir);
		p.waitFor();
		if (p.exitValue() > 0) {
			throw new Exception("Error compressing variome file : "+p.exitValue());
		}
		
		variomeBsonFile.delete();
		
		// Size is shown in whole megabytes by integer division, so 2,500,000 bytes logs "2mb".
		logger.info("Compressed variome file size: "+variomeBsonTgzFile.length()/1000000+"mb");
		
		logger.info("Deleting variome from db");
		
		// Runs only after tar succeeded; a failed compression throws above and leaves the database
		// copy in place.
		variome.delete();
		
	}
	
	/**
	 * Fewer than two arguments prints usage, and a first argument other than load or save does
	 * nothing.
	 */
	public static void main(String [] args) throws Exception {
		
		if (args.length < 2) {
			System.out.println("Usage: VariomeFile [load|save] variome_name");
			return;
		}
		
		// Canonical path, so _dir and its parent are absolute.
		VariomeFile vf = new VariomeFile(new File(".").getCanonicalFile());
		if (args[0].equals("load")) {
			System.out.println("Loading "+args[1]+".bson.tgz...");
			vf.loadFromFile(args[1]);
		}
		else if (args[0].equals("save")) {
			System.out.println("Saving "+args[1]+".bson.tgz...");
			vf.saveToFile(args[1]);
		}
	}
}
