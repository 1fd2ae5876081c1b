/*
 * Builds Hibernate DDL scripts from entity classes found by scanning compiled class directories.
 * The constructors collect every class under the given directories and register it as an annotated
 * class on one shared Configuration. generate writes the full drop and create script for a chosen
 * dialect. generateAuditSchema writes only the statements that mention GRREVINFO or _AUD. Both
 * methods set the dialect on that same Configuration, so each call overrides the previous dialect.
 */
package com.taldetec.ngs.dataaccess.util;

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

public class SchemaGenerator {

  private Configuration cfg;
  private File outputDir;

  /**
   * Maps each supported database to the Hibernate dialect class name that is passed to the
   * Configuration.
   */
  public enum Dialects {

    MYSQL("org.hibernate.dialect.MySQLDialect"), PGSQL("org.hibernate.dialect.PostgreSQLDialect");

    private Dialects(String className) {
      dialectClass = className;
    }

    private String dialectClass;

    public String getDialectClass() {
      return dialectClass;
    }

  }

  /**
   * 
   * @param packageName
   * @param files
   * @throws Exception
   */
  private SchemaGenerator(String packageName, List<File> files) throws Exception {
    // The private constructor leaves outputDir null, so files would go to the working directory.
    // The public constructor sets it afterwards.
    cfg = new Configuration();
    cfg.setProperty("hibernate.hbm2ddl.auto", "create");
    // Selects the Envers validity strategy for the audit tables that are produced from these
    // entities.
    cfg.setProperty("org.hibernate.envers.audit_strategy",
                    "org.hibernate.envers.strategy.ValidityAuditStrategy");

    List<Class> clazz = new ArrayList<>();
    // Each File is scanned recursively, and packageName is the package of the classes found
    // directly inside it. For example, packageName "com.a" with dir/model/Foo.class gives class
    // com.a.model.Foo.
    for (File file : files) {
      clazz.addAll(getAllClasses(packageName, file));
    }

    for (Class entityClass : clazz) {
      System.out.println("!!!!!!!!" + entityClass.getName());
      cfg.addAnnotatedClass(entityClass);
    }
  }

  public SchemaGenerator(String packageName, List<File> files, String outputDirPath) throws Exception {
    this(packageName, files);
    this.outputDir = new File(outputDirPath);
  }

  public void generate(Dialects dialect) {

    // Setting the dialect on the shared cfg means a later call with another dialect replaces this
    // value.
    cfg.setProperty("hibernate.dialect", dialect.getDialectClass());

    if (this.outputDir != null && !this.outputDir.exists())
      this.outputDir.mkdirs();

    // Lets Envers add its audit mappings to cfg before the export, so the audit tables are part of
    // the script.
    AuditConfiguration.getFor(cfg);
    SchemaExport export = new SchemaExport(cfg);
    export.setDelimiter(";");
    // PGSQL gives "ddl_pgsql.sql", so a second run for the same dialect overwrites the earlier
    // file.
    final String outputFileName = String.format("ddl_%s.sql", dialect.name().toLowerCase());

    if (outputDir != null) {
      File outputFile = new File(outputDir, outputFileName);
      export.setOutputFile(outputFile.getAbsolutePath());
    }
    else {
      export.setOutputFile(outputFileName);
    }
    // The flags are script=true, export=false, justDrop=false and justCreate=false. The drop and
    // create statements are printed and written to the output file, and nothing is run against a
    // database.
    export.execute(true, false, false, false);
  }

  public void generateAuditSchema(Dialects dialects) {

    cfg.setProperty("hibernate.dialect", dialects.getDialectClass());

    if (this.outputDir != null && !this.outputDir.exists())
      this.outputDir.mkdirs();

    // Mappings are built before Envers reads cfg, so the audit entities can be derived from the
    // registered classes.
    cfg.buildMappings();
    AuditConfiguration.getFor(cfg);
    Properties p = new Properties();
    p.put("hibernate.dialect", dialects.getDialectClass());
    // The dialect is resolved from a Properties holding only hibernate.dialect, the same class
    // name already set on cfg.
    String[] dropScripts = cfg.generateDropSchemaScript(Dialect.getDialect(p));
    String[] createScripts = cfg.generateSchemaCreationScript(Dialect.getDialect(p));
    StringBuilder sb = new StringBuilder();
    // Drop statements are appended before create statements, so the file can be run against a
    // schema where these tables already exist. Each statement gets a ";" and a newline.
    for (String s : dropScripts) {
      if (s.contains("GRREVINFO") || s.contains("_AUD")) {
        sb.append(String.format("%s;\n", s));
      }
    }
    for (String s : createScripts) {
      if (s.contains("GRREVINFO") || s.contains("_AUD")) {
        sb.append(String.format("%s;\n", s));
      }
    }
    // The millisecond timestamp gives each run its own file, for example
    // ddl_audit_mysql_<millis>.sql, rather than overwriting the previous one.
    final String outputFileName =
                                String.format("ddl_audit_%s_%d.sql", dialects.name().toLowerCase(),
                                              System.currentTimeMillis());
    FileWriter fWriter = null;
    try {
      if (outputDir != null) {
        File outputFile = new File(outputDir, outputFileName);
        fWriter = new FileWriter(outputFile);
      }
      else {
        fWriter = new FileWriter(new File(outputFileName));
      }
      fWriter.write(sb.toString());
    }
    catch (Exception e) {
      System.err.print("Exception while generating audit scripts: " + e.getMessage());
      // Any write failure is reported on stderr and rethrown unchecked with the cause kept, so
      // callers do not need a checked exception.
      throw new RuntimeException("Exception while generating audit scripts", e);
    }
    finally {
      try {
        // Exceptions from close are ignored so that they cannot hide an exception already being
        // thrown from the try block.
        fWriter.close();
      }
      catch (Exception e) {

      }
    }
  }

  /**
   * Scans only one directory level below the package: classes directly in it and classes in its
   * immediate subdirectories. The package directory is found through the context class loader.
   */
  private List<Class> getClasses(String packageName) throws Exception {
    List<Class> classes = new ArrayList<Class>();
    File directory = null;
    try {
      ClassLoader cld = Thread.currentThread().getContextClassLoader();
      if (cld == null) {
        throw new ClassNotFoundException("Can't get class loader.");
      }
      String path = packageName.replace('.', '/');
      // Ask for the resource for the path
      URL resource = cld.getResource(path);
      if (resource == null) {
        throw new ClassNotFoundException("No resource for " + path);
      }
      // This only works when the package resolves to a file-system directory. Any other kind of
      // resource makes exists() false and ends in the ClassNotFoundException below.
      directory = new File(resource.getFile());
    }
    catch (NullPointerException x) {
      throw new ClassNotFoundException(packageName + " (" + directory
                                       + ") does not appear to be a valid package");
    }
    if (directory.exists()) {
      // Get the list of the files contained in the package
      File[] files = directory.listFiles();
      for (File file : files) {
        if (file.isDirectory()) {
          File[] innerFileList = file.listFiles();
          for (File innerFile : innerFileList) {
            if (innerFile.getName().endsWith(".class"))
              classes.add(Class.forName(packageName + '.' + innerFile.getParentFile().getName()
                                        + '.'
                                        + innerFile.getName().substring(0,
                                                                        innerFile.getName()
                                                                                 .length() - 6)));
          }
        }
        else if (file.getName().endsWith(".class")) {
          // Removing the last 6 characters strips ".class", so "Foo.class" becomes package +
          // ".Foo".
          classes.add(Class.forName(packageName + '.'
                                    + file.getName().substring(0, file.getName().length() - 6)));
        }
      }
    }
    else {
      throw new ClassNotFoundException(packageName + " is not a valid package");
    }
    return classes;

  }

  /**
   * Uses the same class-loader lookup as getClasses, then hands the directory to getAllClasses for
   * a scan at any depth.
   */
  private List<Class> getRecursiveClasses(String packageName) throws Exception {
    List<Class> classes = new ArrayList<Class>();
    File directory = null;
    try {
      ClassLoader cld = Thread.currentThread().getContextClassLoader();
      if (cld == null) {
        throw new ClassNotFoundException("Can't get class loader.");
      }

      String path = packageName.replace('.', '/');
      // Ask for the resource for the path
      URL resource = cld.getResource(path);
      if (resource == null) {
        throw new ClassNotFoundException("No resource for " + path);
      }
      directory = new File(resource.getFile());
    }
    catch (NullPointerException x) {
      throw new ClassNotFoundException(packageName + " (" + directory
                                       + ") does not appear to be a valid package");
    }
    if (directory.exists()) {
      classes = getAllClasses(packageName, directory);
    }
    else {
      throw new ClassNotFoundException(packageName + " is not a valid package");
    }
    return classes;

  }

  /**
   * Walks the directory tree depth-first and extends the package name by one segment for each
   * subdirectory. Class.forName loads and initializes each class found, so every .class file must
   * match a class available on the classpath.
   */
  public List<Class> getAllClasses(String packageName, File file) throws ClassNotFoundException {
    List<Class> allClasses = new ArrayList<Class>();
    File[] innerFileList = file.listFiles();
    // listFiles returns null when file is not a directory or cannot be read, and in that case an
    // empty list is returned.
    if (innerFileList == null)
      return allClasses;
    for (File innerFile : innerFileList) {
      if (innerFile.isDirectory()) {
        // Directories whose names start with "." are skipped.
        if (!innerFile.getName().startsWith("."))
          if (packageName.isEmpty()) {
            allClasses.addAll(getAllClasses(innerFile.getName(), innerFile));
          }
          else {
            allClasses.addAll(getAllClasses(packageName + "." + innerFile.getName(), innerFile));
          }
      }
      else {
        if (innerFile.getName().endsWith(".class")) {
          Class klass =
                      Class.forName(packageName
                                    + '.'
                                    + innerFile.getName().substring(0, innerFile.getName().length()
                                                                       - 6));
          System.out.println("@@@@@@@@@@@@@@@@@ ADDING @@@@@@ " + klass.getName());
          allClasses.add(klass);
        }
      }
    }

    return allClasses;
  }

}
