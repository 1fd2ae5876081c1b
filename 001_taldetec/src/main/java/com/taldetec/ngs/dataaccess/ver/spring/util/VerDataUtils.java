package com.taldetec.ngs.dataaccess.ver.spring.util;

import java.io.File;

/**
 * Contract behind DataUtils' command-line choices: string and file encryption, token generation,
 * organization and password changes, index refreshes and audit inserts.
 */
public interface VerDataUtils {
  public void handleException(Exception e);
  public void printUsage();
  public void encrypt(String input);
  public void decrypt(String input);
  public void createBaseOrgStructure(File lifescopeRootDir);
  public void copyContents(File sourceDir, File targetDir);
  public void cleanupMongo();
  public void refreshIndexes();
  public void encryptFile(String input, String secret);
  public void decryptFile(String input, String secret);
  public void generateToken(String input, String secret);
  public void disableOrganization(String orgName);
  public void resetUserPassword(String userName, String newPassword);
  public void refreshTableIndex(String tableName);
  /**
   * For the "audit" choice, DataUtils calls insertDummyAuditEntries first and then this method.
   */
  public void insertAuditEntries();
  public void insertDummyAuditEntries();
  public void auditFactoryShippedControlledVocabulary();
  public void auditFactoryShippedAttributes();
}
