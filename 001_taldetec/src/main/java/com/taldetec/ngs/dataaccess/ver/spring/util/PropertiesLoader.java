/*
 * Loads database_ver.properties once, when the class initializes, and answers lookups from the
 * shared static Properties. A missing or unreadable file only prints a stack trace, leaving the
 * properties empty, so getProperty returns null.
 */
package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {
  private static Properties props = new Properties();
  public static final String propertyFile = "database_ver.properties";
  static {
    String buildRoot = VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH;
    // With no root configured, the file is looked up under the current working directory.
    if (buildRoot == null) {
      buildRoot = ".";
    }
    try (FileInputStream fis = new FileInputStream(new File(buildRoot, "/database/conf/" + propertyFile))) {
      props.load(fis);
      System.out.println(props.getProperty("index.location.dir"));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  public static String getProperty(String propertyName) {
    return props.getProperty(propertyName);
  }
}
