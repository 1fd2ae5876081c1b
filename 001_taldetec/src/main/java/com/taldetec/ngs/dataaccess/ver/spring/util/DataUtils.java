package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.dataaccess.util.DemoSampleImporter;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The Class DataUtils.
 */
public class DataUtils {
  private static final Logger logger = Logger.getLogger(DataUtils.class);

  private static File lifescopeRootDir;
  private static boolean debug = true;
  private static final String DEFAULT_APP_CONTEXT = "database/conf/applicationContext-hibernate.xml";
  private static String configFile = null;
  private static FileSystemXmlApplicationContext ctx = null;

  /** The Constant MIN_CHARS_IN_PASSWORD. */
  public static final int MIN_CHARS_IN_PASSWORD = 6;

  public static final String AUDIT_TEMP_NAME = "_AUDIT";

  /**
   * configFile is never assigned in this class, so the context always comes from the default file
   * under the root directory.
   */
  private static void init() {
    // Initialize the configuration - throws an error if the lifescope root directory is not supplied via
    // the environment
    lifescopeRootDir = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
    Validate
        .isTrue(
            lifescopeRootDir != null && lifescopeRootDir.isDirectory(),
            String.format(
                "%s is not set. Please ensure that the environment is set before DataLoader is called",
                VersionConstant.BIOSCOPEROOT_VERSION_PATH));
    if (configFile == null) {
      File appContextFile = new File(lifescopeRootDir, DEFAULT_APP_CONTEXT);
      if (appContextFile.exists()) {
        ctx = new FileSystemXmlApplicationContext("file:" + appContextFile.getAbsolutePath());
      } else {
        throw new RuntimeException("Could not find the default app context!!");
      }
    } else {
      ctx = new FileSystemXmlApplicationContext(configFile);
    }
  }

  /**
   * The main method.
   */
  public static void main(String[] arg) {
    // Context setup comes before the argument check because printUsage is a bean method. Even a
    // usage request needs a valid root directory.
    init();
    VerDataUtils dataUtilsService = (VerDataUtils) ctx.getBean("verDataUtils", VerDataUtils.class);
    DemoSampleImporter demoSampleImporter = ctx
        .getBean("demoSampleImporter", DemoSampleImporter.class);

    // With no arguments, usage is printed and the exit status is 1.
    if (arg.length < 1) {
      dataUtilsService.printUsage();

      // exit after printing usage
      System.exit(1);
    }

    // Echoes each argument to standard output; the strings supplied to the encrypt, decrypt and
    // password choices are masked.
    if (debug) {
      boolean sensitive = "e".equals(arg[0]) || "d".equals(arg[0]) || "r".equals(arg[0]);
      for (int i = 0; i < arg.length; i++) {
        System.out.println(String.format("[%d]----->[%s]", i, sensitive && i > 0 ? "****" : arg[i]));
      }
    }

    String choice = arg[0];

    try {
      switch (choice) {
        case "x":
          // refresh the indexes
          dataUtilsService.refreshIndexes();
          break;
        case "s":
          // clean up the mongo directories referenced in the data base
          dataUtilsService.cleanupMongo();
          break;
        case "e":
          // supply string to encrypt
          if (arg.length < 2 || arg[1] == null || arg[1].isEmpty()) {
            System.err.println("Invalid string to encrypt");
            dataUtilsService.printUsage();
          } else {
            String stringToEncrypt = arg[1];
            dataUtilsService.encrypt(stringToEncrypt);
          }
          break;
        case "d":
          // supply string to decrypt
          if (arg.length < 2 || arg[1] == null || arg[1].isEmpty()) {
            System.err.println("Invalid string to decrypt");
            dataUtilsService.printUsage();
          } else {
            String stringToDecrypt = arg[1];
            dataUtilsService.decrypt(stringToDecrypt);
          }
          break;
        case "z":
          // create base folder structure under the root directory
          dataUtilsService.createBaseOrgStructure(lifescopeRootDir);
          break;
        case "f":
          // supply file path (either absolute or relative) to encrypt
          if (arg.length < 3 || arg[1] == null || arg[1].isEmpty() || arg[2] == null || arg[2].isEmpty()) {
            System.err.println("Invalid file to encrypt");
            dataUtilsService.printUsage();
          } else {
            dataUtilsService.encryptFile(arg[1], arg[2]);
          }
          break;
        case "h":
          // supply file path (either absolute or relative) to decrypt
          if (arg.length < 3 || arg[1] == null || arg[1].isEmpty() || arg[2] == null || arg[2].isEmpty()) {
            System.err.println("Invalid file to decrypt");
            dataUtilsService.printUsage();
          } else {
            dataUtilsService.decryptFile(arg[1], arg[2]);
          }
          break;
        case "g":
          // supply the two values used to generate a token
          if (arg.length < 3 || arg[1] == null || arg[1].isEmpty() ||
              arg[2] == null || arg[2].isEmpty()) {
            dataUtilsService.printUsage();
            break;
          }
          dataUtilsService.generateToken(arg[1], arg[2]);
          break;
        case "i":
          // arg[1] File name with path, or 'NA' for the default demo sample file
          // arg[2] User name, or 'NA' for all organizations
          if (arg.length < 3 || arg[1] == null || arg[1].isEmpty() ||
              arg[2] == null || arg[2].isEmpty()) {
            dataUtilsService.printUsage();
            break;
          }

          String demoSamplePresentInFilePath = null;
          String userName = arg[2];

          // "NA" in any case selects the built-in demo sample file; any other value is used as a
          // path.
          if (arg[1].equalsIgnoreCase("NA")) {
            demoSamplePresentInFilePath = com.taldetec.ngs.mgc.util.VersionConstant.DEMO_SAMPLE_BATCH_SPECIMEN_FILE_NAME;
          } else {
            demoSamplePresentInFilePath = arg[1];
          }

          try {
            // The earlier check does not trim, so a whitespace-only user name reaches here and
            // imports for all organizations, like "NA".
            if (null != userName && !userName.trim().isEmpty() && !userName.trim().equalsIgnoreCase("NA")) {
              demoSampleImporter.importDemoSampleForWithUserName(demoSamplePresentInFilePath, userName);
            } else {
              demoSampleImporter.importDemoSampleForAllOrganization(demoSamplePresentInFilePath);
            }
          } catch (Exception e) {
            // Import failures are logged and the process exits with status 1.
            logger.error("Error while saving the demo sample", e);
            System.exit(1);
          }
          break;
        case "o":
          // arg[1] Contains the Organization
          if (arg.length < 2 || arg[1] == null || arg[1].trim().isEmpty()) {
            dataUtilsService.printUsage();
            break;
          }
          dataUtilsService.disableOrganization(arg[1].trim());
          break;
        case "r":
          // arg[1] Contains the Username
          // arg[2] New Password for the Username
          if (arg.length < 3 || arg[1] == null || arg[1].trim().isEmpty() ||
              arg[2] == null || arg[2].trim().isEmpty()) {
            dataUtilsService.printUsage();
            break;
          }
          // Trimming is used only for the check; both values are passed as given, so surrounding
          // spaces stay in the password.
          dataUtilsService.resetUserPassword(arg[1], arg[2]);
          break;
        case "t":
          // arg[1] Contains the Table Name
          if (arg.length < 2 || arg[1] == null || arg[1].trim().isEmpty()) {
            dataUtilsService.printUsage();
            break;
          }
          dataUtilsService.refreshTableIndex(arg[1]);
          break;
        case "audit":
          dataUtilsService.insertDummyAuditEntries();
          dataUtilsService.insertAuditEntries();
          break;
        default:
          dataUtilsService.printUsage();
          break;
      }

    } catch (Throwable e) {
      // The failure propagates out of main, so exit(0) is reached only when the chosen operation
      // returns.
      throw e;
    }
    System.exit(0);
  }
}
