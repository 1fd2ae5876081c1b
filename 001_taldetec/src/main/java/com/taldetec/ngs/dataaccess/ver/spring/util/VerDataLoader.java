package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.mgc.entities.Version;

import java.io.File;

/**
 * Contract that DataLoader's main calls, one operation per data-type code. Most of these
 * operations take the Version returned by getVersion.
 */
public interface VerDataLoader {
  public void loadWorkflowApplicationType(Version version);
  public void loadWorkflowSampleRelation(Version version);
  public void loadWorkflows(File lifescopeRootDir, File dataDir, Version version);
  public void validateDataDir(File dataDir);
  public void loadQCProtocols(Version version);
  public void loadValidatedReferences(File lifescopeRootDir, Version version);
  public void loadReportTemplates(File dataDir, Version version);
  public void loadDefaultBaseline(int varCount, Version version);
  /**
   * Turns the raw command-line text into the count that DataLoader passes as varCount.
   */
  public int validateBaselineSampleCount(String userInput);
  public void attachDefaultMyVariantWithOrg(String orgName, Version version);
  public void createOrgFolder(String orgName);
  /**
   * DataLoader treats any exception here as fatal and exits with status 1.
   */
  public Version getVersion(String version) throws Exception;
  public void loadReferencesOVAT(File lifescopeRootDir, Version version);
  public void convertWorkflowBlobToJson();
  public void convertWorkflowBlobToJson(String orgName);
}
