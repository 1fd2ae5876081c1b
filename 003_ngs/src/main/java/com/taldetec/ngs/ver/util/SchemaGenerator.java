package com.taldetec.ngs.ver.util;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.envers.configuration.AuditConfiguration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

/**
 * This gets all the class files under a package and adds them to the annotation 
 * configuration, from where one can use it to generate the DDL.
 * 
 */
public class SchemaGenerator {
	/**
	 * Maps each supported database to its Hibernate dialect class. The lowercased enum name also
	 * names the output file, so MYSQL writes ddl_mysql.sql.
	 */
	public enum Dialects {
		MYSQL("org.hibernate.dialect.MySQLDialect"), PGSQL("org.hibernate.dialect.PostgreSQLDialect");

		private String dialectClass;

		Dialects(String dialectClass) {
			this.dialectClass = dialectClass;
		}

		public String getDialectClass() {
			return dialectClass;
		}
	}

	/** The main hibernate configuration */
	private Configuration cfg = new Configuration();
	private File outputDir;

	/**
	 * 
	 * @param packageName
	 *            The full package name, without "/" at the end.
	 * @throws Exception
	 */
	private SchemaGenerator(String packageName) throws Exception {
		// The validity strategy adds an end-revision column to each audit table, so the generated
		// audit DDL depends on this setting.
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		cfg.setProperty("org.hibernate.envers.audit_strategy",
				"org.hibernate.envers.strategy.ValidityAuditStrategy");


		for (Class<Object> clazz : getClasses(packageName)) {
			cfg.addAnnotatedClass(clazz);
		}
	}

	/**
	 * @see SchemaGenerator(String)
	 * @param packageName
	 * @param outputDirPath
	 *            The full path of the output directory.
	 * @throws Exception
	 */
	public SchemaGenerator(String packageName, String outputDirPath) throws Exception {
		this(packageName);
		outputDir = new File(outputDirPath);
	}

	/**
	 * @param packageNames
	 *            An array containing the package names, with no "/" at the
	 *            end.
	 * @throws Exception
	 */
	public SchemaGenerator(String[] packageNames) throws Exception {
		// Same settings as the single-package constructor; keep the two in step.
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		cfg.setProperty("org.hibernate.envers.audit_strategy",
				"org.hibernate.envers.strategy.ValidityAuditStrategy");

		for (String packageName : packageNames) {
			for (Class<Object> clazz : getClasses(packageName)) {
				cfg.addAnnotatedClass(clazz);
			}
		}
	}

	/**
	 * 
	 * @param packageNames
	 *            See SchemaGenerator(String[])
	 * @param outputDirPath
	 *            See SchemaGenerator(String, String)
	 * @throws Exception
	 */
	public SchemaGenerator(String[] packageNames, String outputDirPath)
			throws Exception {
		this(packageNames);
		outputDir = new File(outputDirPath);
	}

	/**
	 * Generates the DDL based on everything there is instantiated.
	 * 
	 * @param dialect
	 *            The DB dialect enumeration.
	 */
	public void generate(Dialects dialect) {
		cfg.setProperty("hibernate.dialect", dialect.getDialectClass());

		// The directory is created only when a path was given. Without one, the file is written to
		// the working directory.
		if ((null != outputDir) && (!outputDir.exists())) {
			outputDir.mkdirs();
		}
		// Must run before SchemaExport is built, so that the audit mappings it adds to cfg are
		// part of the export.
		AuditConfiguration.getFor(cfg);
		SchemaExport export = new SchemaExport(cfg);
		export.setDelimiter(";");
	

		String outputFileName = String.format("ddl_%s.sql",
				dialect.name().toLowerCase());

		if (outputDir != null) {
			File outputFile = new File(outputDir, outputFileName);
			export.setOutputFile(outputFile.getAbsolutePath());
		} else {
			export.setOutputFile(outputFileName);
		}

		// script=true, export=false: writes drop and create statements to the output file without
		// touching a database.
		export.execute(true, false, false, false);
	}
	
	/**
	 * Generates the ddl file for only the audit tables and their foreign key constraints
	 * @param dialects
	 */
	public void generateAuditSchema(Dialects dialects){
		cfg.setProperty("hibernate.dialect", dialects.getDialectClass());

		if ((null != outputDir) && (!outputDir.exists())) {
			outputDir.mkdirs();
		}
		// Mappings must be built before the audit configuration and before the scripts are
		// generated from cfg.
		cfg.buildMappings();
		AuditConfiguration.getFor(cfg);
		
		Properties p = new Properties();
		p.put("hibernate.dialect", dialects.getDialectClass());
		
		String [] dropScripts = cfg.generateDropSchemaScript(Dialect.getDialect(p));
		String [] createScripts = cfg.generateSchemaCreationScript(Dialect.getDialect(p));
		
		StringBuilder sb = new StringBuilder();
		// Keeps only statements that mention GRREVINFO or _AUD. Drop statements are written before
		// create statements, so the file can be rerun to rebuild the audit tables.
		for(String s : dropScripts){
			if( s.contains("GRREVINFO") || s.contains("_AUD")){
				sb.append(String.format("%s;\n", s));
			}
		}
		
		for(String s : createScripts){
			if( s.contains("GRREVINFO") || s.contains("_AUD")){
				sb.append(String.format("%s;\n", s));
			}
		}
		
		// The millisecond timestamp gives every run a new file, e.g.
		// ddl_audit_mysql_1700000000000.sql.
		String outputFileName = String.format("ddl_audit_%s_%d.sql", dialects.name().toLowerCase(), System.currentTimeMillis());
		FileWriter fWriter = null;
		try{
			if (outputDir != null) {
				File outputFile = new File(outputDir, outputFileName);
				fWriter = new FileWriter(outputFile);			

			} else {
				fWriter = new FileWriter(new File(outputFileName));
			}
			fWriter.write(sb.toString());
		}
		catch(Exception ex){
			System.err.print("Exception while generating audit scripts: " +ex.getMessage());
			throw new RuntimeException("Exception while generating audit scripts", ex);
		}
		finally{
			try{
				fWriter.close();
			}
			catch(Exception ex){}
		}
		
	}

	public static void main(String[] args) throws Exception {
		// The ver entities refer to mgc entities (Version, Folder, User ...), so both packages are mapped.
		SchemaGenerator gen = new SchemaGenerator(new String[] { "com.taldetec.ngs.ver.entities",
				"com.taldetec.ngs.mgc.entities" }, "e:\\db\\ddl\\ver");
		gen.generateAuditSchema(SchemaGenerator.Dialects.MYSQL);
	}

	/**
	 * Finds the classes of a package directory and of its direct
	 * subdirectories.
	 * 
	 * @param packageName
	 *            The package name to search. Will be needed for getting the
	 *            Class object.
	 * @return
	 * @throws Exception
	 */
	private List<Class> getClasses(String packageName) throws Exception {
		// Scans the file system: only the package directory and one level of subdirectories are
		// searched. A package inside a jar resolves to a path that does not exist, and the method
		// then throws.
		List<Class> classes = new ArrayList<Class>();
		File directory = null;

		try {
			ClassLoader cld = Thread.currentThread().getContextClassLoader();
			if (cld == null) {
				throw new ClassNotFoundException("Can't get class loader.");
			}

			String path = packageName.replace('.', '/');
			URL resource = cld.getResource(path);

			if (resource == null) {
				throw new ClassNotFoundException("No resource for " + path);
			}
			directory = new File(resource.getFile());
		} catch (NullPointerException x) {
			throw new ClassNotFoundException(packageName + " ("
					+ directory + ") does not appear to be a valid package");
		}

		if (directory.exists()) {			
			File[] files = directory.listFiles();

			//Loop through all the files looking for class files
			for (File file : files) {
				if (file.isDirectory()) {
					File[] innerFileList = file.listFiles();
					for (File innerFile : innerFileList) {
						if (innerFile.getName().endsWith(".class")) {
							//Loop through all files under subdirectories and look for class files and also
							// add the package+directory name. This is especially for model directory
							classes.add(Class.forName(packageName + '.'
									+ innerFile.getParentFile().getName() + '.'
									+ innerFile.getName().substring(0, innerFile.getName().length() - 6)));
						}
					}
				} else if (file.getName().endsWith(".class")) {
					// Every class file is loaded, nested classes included, and all of them end up
					// in cfg.
					classes.add(Class.forName(packageName
							+ '.'
							+ file.getName().substring(0,
									file.getName().length() - 6)));
				}
			}

			return classes;
		}

		throw new ClassNotFoundException(packageName
				+ " is not a valid package");
	}
}
