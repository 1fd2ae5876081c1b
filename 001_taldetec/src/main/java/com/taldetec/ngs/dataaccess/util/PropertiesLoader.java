/*
 * Reads three properties files once, when the class is first used, and serves their entries
 * through static getters. Each static block loads one file from buildRoot/database/conf into its
 * own Properties object. buildRoot comes from the IONREPORTERMANAGERROOT environment variable, or
 * "." when that variable is unset. If a file is missing or cannot be read, the stack trace is
 * printed and that Properties object stays empty, so its getter returns null for every key.
 */
package com.taldetec.ngs.dataaccess.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {

  public static String getProperty(String propertyName) {
    return props.getProperty(propertyName);
  }

  public static String getDatabaseVerProperty(String propertyName) {
    return propDBVer.getProperty(propertyName);
  }

  private static Properties props;

  private static final String propertyFile = "grdb.properties";

  /**
   * This initializer must appear before the static blocks: static initialization runs in source
   * order, and the first block reads buildRoot.
   */
  private static String buildRoot = System.getenv("IONREPORTERMANAGERROOT");

  static {
    props = new Properties();
    if (buildRoot == null)
      buildRoot = ".";
    // With buildRoot "/opt/app", this opens /opt/app/database/conf/grdb.properties. The
    // try-with-resources closes the stream even when load fails.
    try (FileInputStream fis = new FileInputStream(new File(buildRoot, "/database/conf/" + propertyFile));) {
      props.load(fis);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();

    }
  }

  private static Properties propDBVer;
  private static final String databaseVerProperties = "database_ver.properties";

  static {
    propDBVer = new Properties();
    if (buildRoot == null)
      buildRoot = ".";
    try (FileInputStream fis = new FileInputStream(new File(buildRoot, "/database/conf/" + databaseVerProperties));) {
      propDBVer.load(fis);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();

    }
  }

  private static Properties propDBMGC;
  private static final String databaseMGCProperties = "database.properties";

  /**
   * Reads from database.properties, which the third static block loads.
   */
  public static String getDatabaseMGCProperty(String propertyName) {
    return propDBMGC.getProperty(propertyName);
  }

  static {
    propDBMGC = new Properties();
    if (buildRoot == null)
      buildRoot = ".";
    try (FileInputStream fis = new FileInputStream(new File(buildRoot, "/database/conf/" + databaseMGCProperties));) {
      propDBMGC.load(fis);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();

    }
  }

}
