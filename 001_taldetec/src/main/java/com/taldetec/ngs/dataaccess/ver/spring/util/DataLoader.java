/*
 * Command-line tool that builds a Spring application context from an XML file, gets the
 * "verDataLoader" bean, looks up the application Version and calls one load operation chosen by a
 * short data-type code. init() sets the shared static state: the root directory and the context.
 * main and getBean both read that state, so init() must run first. The nested FileFilter classes
 * pick out visible directories, "hg"-prefixed directories, FASTA, BED and ".rt" files.
 * getProjectDirectory reads the projects path from the server property file instead of the
 * context.
 */
package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileFilter;
import java.util.Properties;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class DataLoader {
  private static final Logger logger = Logger.getLogger(DataLoader.class);

  /**
   * Set by init() from VersionConstant.BIOSCOPEROOT_VERSION_PATH; it is the base for the default
   * context file and is passed to the "w", "r" and "o" loaders.
   */
  private static File lifescopeRootDir;
  /**
   * When true, main logs every argument with its index before dispatching.
   */
  private static boolean debug = true;
  /**
   * Resolved against the root directory; used only when configFile is null.
   */
  private static final String DEFAULT_APP_CONTEXT = "database/conf/applicationContext-hibernate.xml";
  /**
   * When non-null, init() hands this string directly to the context as its location instead of the
   * default file under the root.
   */
  private static String configFile = null;

  /**
   * Key passed to getVersion; the Version it returns is passed to every load operation.
   */
  public static final String IR_APPLICATION_VERSION = "IR44";
  public static final String HG19DEFAULT = "hg19";

  /**
   * Null until init() runs; getBean dereferences it, so calling getBean earlier throws
   * NullPointerException.
   */
  private static FileSystemXmlApplicationContext ctx = null;

  public static void main(String[] arg) {
    // arg[2], when given, is copied into configFile before init(), so this run's context comes from
    // that file; otherwise it comes from the default file under the root directory.
    if (arg.length > 2) {
      configFile = arg[2];
    }
    init();

    // The cast fails with ClassCastException if the bean named "verDataLoader" does not implement
    // VerDataLoader.
    VerDataLoader verDataLoader = (VerDataLoader) getBean(VerDataLoader.class,
        "verDataLoader");

    // At least two arguments are required: the data-type code and a second value whose meaning
    // depends on that code.
    if (arg.length < 2) {
      System.out
          .println("Usage: DataLoader [Data-Type[s | a | t | r | q | w | d | b | v | o]] [Data-Dir | sampleCount | OrgName] [Hib-Config-File]");
      System.out
          .println("Where [s=workflow sample relation | a=workflow application type | t=report template | r=reference assembly | q=qcprotocol " +
              "| w=workflow | d=demo workflow | b=demo baseline | v=attach default MyVariant with org | o=ovat " +
              "| wbj=for converting blob to json <OrgName=Organization Name or NA for all organizations>]]");
      System.exit(1);
    }

    if (debug) {
      for (int i = 0; i < arg.length; i++) {
        logger.info(String.format("[%d]----->[%s]", i, arg[i]));
      }
    }

    // arg[1] is always wrapped as a File, even for "b", "v" and "wbj" where it holds a count or a
    // name; only "w" and "t" validate it as a directory.
    File dataDir = new File(arg[1]);
    if (arg.length > 2) {
      configFile = arg[2];
    }
    String choice = arg[0];
    Version appVersion = null;
    // The Version lookup runs before any load; if it fails, the message is printed and the process
    // exits with status 1.
    try {
      appVersion = verDataLoader.getVersion(IR_APPLICATION_VERSION);
    } catch (Exception e) {
      System.err.println(e.getMessage());
      logger.error(e, e);
      System.exit(1);
    }

    try {
      // An unrecognised code reaches default, which prints a message and still ends in exit status
      // 0.
      switch (choice) {
        case "s":
          verDataLoader.loadWorkflowSampleRelation(appVersion);
          break;
        case "a":
          verDataLoader.loadWorkflowApplicationType(appVersion);
          break;
        case "w":
          // The directory is validated before loading; workflows also need the root directory.
          verDataLoader.validateDataDir(dataDir);
          verDataLoader.loadWorkflows(lifescopeRootDir, dataDir, appVersion);
          break;
        case "t":
          verDataLoader.validateDataDir(dataDir);
          verDataLoader.loadReportTemplates(dataDir, appVersion);
          break;
        case "r":
          verDataLoader.loadValidatedReferences(lifescopeRootDir, appVersion);
          break;
        case "o":
          verDataLoader.loadReferencesOVAT(lifescopeRootDir, appVersion);
          break;
        case "q":
          verDataLoader.loadQCProtocols(appVersion);
          break;
        case "b":
          // arg[1] for this data type represents the sample count
          int sampleCount = verDataLoader.validateBaselineSampleCount(arg[1]);
          verDataLoader.loadDefaultBaseline(sampleCount, appVersion);
          break;
        case "v":
          // arg[1] for this data type represents the organization name
          String orgName = arg[1];
          logger.info("Received Organization Name:" + orgName);

          // The MyVariant is attached first, then the organization's folder is created.
          verDataLoader.attachDefaultMyVariantWithOrg(orgName, appVersion);

          verDataLoader.createOrgFolder(orgName);

          logger.info("Default MyVariant Added to Organization:" + orgName);
          break;
        case "wbj":
          // arg[1] for this data type represents the organization name Or NA if all organizations
          String blobToJson2 = arg[1];
          // "wbj NA" (any case) converts workflows for all organizations; any other non-empty
          // value is taken as one organization name.
          if (null != blobToJson2 && !blobToJson2.isEmpty()) {
            if (blobToJson2.equalsIgnoreCase("NA")) {
              verDataLoader.convertWorkflowBlobToJson();
            } else {
              String orgName2 = arg[1];
              verDataLoader.convertWorkflowBlobToJson(orgName2);
            }
          }
          break;
        default:
          System.out
              .println("Invalid choice. Please choose from amongst [w=workflow | q=qcprotocol | r=reference assembly | t=report template | d=demo workflows | b=default baseline]");
          break;
      }

    } catch (Throwable e) {
      throw e;
    }
    // Reached only when the chosen operation returns normally; a thrown exception propagates out
    // of main.
    System.exit(0);
  }

  /**
   * Inits.
   */
  private static void init() {
    // Initialize the configuration - throws an error if the lifescope root directory is not supplied via
    // the environment
    lifescopeRootDir = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
    // If the root is not an existing directory, Validate.isTrue throws IllegalArgumentException
    // with this message, before any context is built.
    Validate
        .isTrue(
            lifescopeRootDir != null && lifescopeRootDir.isDirectory(),
            String.format(
                "%s is not set. Please ensure that the environment is set before DataLoader is called",
                VersionConstant.BIOSCOPEROOT_VERSION_PATH));
    // A null configFile selects the default file under the root; otherwise the supplied location
    // is used.
    if (configFile == null) {
      File appContextFile = new File(lifescopeRootDir, DEFAULT_APP_CONTEXT);
      if (appContextFile.exists()) {
        // The "file:" prefix makes Spring read the absolute filesystem path.
        ctx = new FileSystemXmlApplicationContext("file:" + appContextFile.getAbsolutePath());
      } else {
        throw new RuntimeException("Could not find the default app context!!");
      }
    } else {
      ctx = new FileSystemXmlApplicationContext(configFile);
    }
  }

  /**
   * Gets the bean.
   *
   * @param entityClass
   * @param beanName
   * @return the bean
   */
  public static <T> T getBean(Class<T> entityClass, String beanName) {
    // The lookup is by bean name only; the cast to T is unchecked, so a type mismatch surfaces
    // where the caller assigns the result.
    return (T) ctx.getBean(beanName);
  }

  /** The Class DirFilter. */
  static final class DirFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File pathname) {
      // Accepts visible directories whose names do not begin with a dot.
      if (pathname.isDirectory() && !pathname.isHidden() && !pathname.getName().startsWith(".")) {
        return (true);
      }
      return (false);
    }

  }

  /** The Class RefDirFilter. */
  static final class RefDirFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File pathname) {
      // indexOf("hg") == 0 means the name starts with "hg": "hg19" is accepted, "grch38" is
      // rejected.
      if (pathname.isDirectory() && pathname.getName().indexOf("hg") == 0 && !pathname.isHidden()
          && !pathname.getName().startsWith(".")) {
        return (true);
      }
      return (false);
    }

  }

  /** The Class RefFilter. */
  static class RefFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) {
      // The comparison ignores case, so "chr1.FASTA" and "ref.fa" both pass.
      if (file != null
          && (file.getName().toLowerCase().endsWith(".fa") || (file.getName().toLowerCase().endsWith(".fasta")))) {
        return (true);
      }
      return (false);
    }
  }

  /** The Class BedFilter. */
  static class BedFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) {
      // Accepts files ending in ".bed", ignoring case.
      if (file != null && file.getName().toLowerCase().endsWith(".bed")) {
        return (true);
      }
      return (false);
    }
  }

  /** The Class ReportTemplateFilter. */
  static class ReportTemplateFilter implements FileFilter {

    /* (non-Javadoc)
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) {
      // Accepts files ending in ".rt", ignoring case.
      if (file != null && file.getName().toLowerCase().endsWith(".rt")) {
        return (true);
      }
      return (false);
    }
  }

  public static File getProjectDirectory() {
    Properties prop = com.taldetec.ngs.ver.util.VersionConstant.fetchConfig(com.taldetec.ngs.ver.util.VersionConstant.SERVER_PROPERTY_FILE_NAME);
    // The "lifescope.projects" property must be present, because trim() is called on the value
    // getProperty returns.
    File projectPath = new File(prop.getProperty("lifescope.projects").trim());
    return projectPath;
  }
}
