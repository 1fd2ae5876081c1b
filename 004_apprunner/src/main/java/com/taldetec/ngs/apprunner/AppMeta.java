/*
 * Holds the metadata of one app, read through JSONUtil from the appmeta.json file in the app's
 * folder, and exposes each property through a getter and a setter. getAppMeta loads that file for
 * a named app and then sets the app id and app folder itself. getParams and getDescriptionFile
 * look up further files in that folder, so they depend on the folder having been set, as
 * getAppMeta does.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AppMeta
{
  String img;
  public String getImg(){
    return img;
  }
  public void setImg(String img){
    this.img = img;
  }
  String ver;
  public String getVer(){
    return ver;
  }
  public void setVer(String ver){
    this.ver = ver;
  }
  /**
   * Defaults to true when nothing sets it.
   */
  boolean runOnceOnly = true;
  public boolean getRunOnceOnly(){
    return runOnceOnly;
  }
  public void setRunOnceOnly(boolean b){
    runOnceOnly = b;
  }
  boolean sendDataOut = false;
  public boolean getSendDataOut(){
    return sendDataOut;
  }
  public void setSendDataOut(boolean b){
    sendDataOut = b;
  }
  String[] inputs;
  public String[] getInputs(){
    return inputs;
  }
  public void setInputs(String[] inputs){
    this.inputs = inputs;
  }
  String[] outputs;
  public String[] getOutputs(){
    return outputs;
  }
  public void setOutputs(String[] outputs){
    this.outputs = outputs;
  }
  File _appDir;
  public File getAppDir(){
    return _appDir;
  }
  public void setAppDir(File f){
    _appDir = f;
  }
  String name;
  public void setName(String s){
    name = s;
  }
  public String getName(){
    return name;
  }
  /**
   * Expects inputs and outputs to be set and non-empty, since it reads element zero of each; e.g.
   * name cnv with inputs [bam] and outputs [vcf] prints cnv:bam:vcf.
   */
  public String toString(){
    return name + ":" + inputs[0] + ":" + outputs[0];
  }
  String _id;
  public String getAppId()
  {
    return _id;
  }
  public void setAppId(String id)
  {
    _id = id;
  }
  String[] _variantAnnotationKeys;
  public String[] getVariantAnnotationKeys()
  {
    return _variantAnnotationKeys;
  }
  public void setVariantAnnotationKeys(String[] vaks)
  {
    _variantAnnotationKeys = vaks;
  }
  boolean inWorkflow;
  public boolean getInWorkflow(){
    return inWorkflow;
  }
  public void setInWorkflow(boolean inWorkflow){
    this.inWorkflow = inWorkflow;
  }
  /**
   * Stored as text that defaults to Free and is converted on each read by PayOption.valueOf, so
   * the stored text must match a PayOption name exactly.
   */
  String payOption = "Free";
  public PayOption getPayOption() {
	  return PayOption.valueOf(payOption);
  }
  public void setPayOption(PayOption payOption){
	  this.payOption = payOption.toString();
  }
  List<String> skus = null;
  public List<String> getSKUs(){
	  return skus;
  }
  public void setSKUs(List<String> skus){
	  this.skus = skus;
  }
  // Activation class for vendor activated applications
  String activationClass=null;
  public String getActivationClass(){
	  return activationClass;
  }
  public void setActivationClass(String activationClass){
	  this.activationClass = activationClass;
  }

  // Valid workflow types for this app
  String[] validWorkflowAppTypes;
  public String[] getValidWorkflowAppTypes(){
	  return validWorkflowAppTypes;
  }
  public void setValidWorkflowAppTypes(String[] ats){
	  validWorkflowAppTypes = ats;
  }
  
  // Vendor activation
  String vendorActivation;
  public String getVendorActivation(){
	  return vendorActivation;
  }
  public void setVendorActivation(String va){
	  vendorActivation = va;
  }

  // Panel this app belongs to
  String panel;
  public String getPanel(){
	  return panel;
  }
  public void setPanel(String pnl){
	  panel = pnl;
  }
  
  // Valid Sample Groups
  String[] validSampleGroups;
  public String[] getValidSampleGroups(){
	  return validSampleGroups;
  }
  public void setValidSampleGroups(String[] groups){
	  validSampleGroups = groups;
  }
  
  // Valid variant detection types
  String[] validVariantDetectionTypes;
  public String[] getValidVariantDetectionTypes(){
	return validVariantDetectionTypes;  
  }
  public void setValidVariantDetectionTypes(String[] types){
	  validVariantDetectionTypes = types;
  }
  
  private static final String APPMETA_FILE = "appmeta.json";
  /**
   * Reads appsDir/app/appmeta.json and throws with the canonical path if it is absent. E.g.
   * appsDir /apps and app cnv read /apps/cnv/appmeta.json and set id cnv and folder /apps/cnv.
   */
  public static AppMeta getAppMeta(File appsDir, String app) throws Exception
  {
	  File metaFile = new File(appsDir, app + File.separator + APPMETA_FILE);
	  if (!metaFile.exists()){
		  throw new Exception("App meta file not found: " + metaFile.getCanonicalPath());
	  }
	  AppMeta am = JSONUtil.readObjectFromFile(metaFile, AppMeta.class);
	  am.setAppId(app);
	  am.setAppDir(metaFile.getParentFile());
	  return am;
  }
  /**
   * Returns null, not an empty map, when params.json is missing; with no app folder set, File
   * resolves params.json against the working directory.
   */
  public Map<String, Object> getParams() throws Exception
  {
	  File paramsFile = new File(_appDir, "params.json");
	  if (!paramsFile.exists()){
		  return null;
	  }
	  Map<String, Object> params = JSONUtil.readMapFromFile(paramsFile);
      return params;
  }
  /**
   * Returns null unless description.html exists in the app folder as a regular file, so a
   * directory of that name also yields null.
   */
  public File getDescriptionFile() {
	  File file = new File(_appDir, "description.html");
	  return (file == null || !file.exists() || !file.isFile() ? null : file);
  }

};
