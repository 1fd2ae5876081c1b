package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A SkuConfig object loads the SKUs from the sku.conf file in the app directory
 * and provides retrieval of SKU data.
 *
 */
public class SkuConfig {
    private List<Sku> skulist = new ArrayList<Sku>();
    private Properties properties = new Properties();
    private Logger logger = Logger.getLogger(SkuConfig.class);
    
    /**
     * A missing sku.conf only logs a warning and leaves the list empty. A read error is logged,
     * not thrown.
     */
    public SkuConfig(File appDir) 
    {
        if (properties.isEmpty()) {
            try {
                
                File file = new File(appDir,"sku.conf");
                
                if (file.exists()) {
                
                  FileInputStream fis = new FileInputStream(file);
                  try {
                      properties.load(fis);
                  } finally {
                      fis.close();
                  }
                  
                  //Load up the SKUs
                  for (Object obj:properties.keySet()) {
                      String sku = (String)obj;
                      Sku sk = new Sku(sku,(String)properties.get(sku));
                      skulist.add(sk);
                  }
                
                }
                else {
                    logger.warn("Could not find sku config at: " + file.getCanonicalPath());
                }
            } catch (IOException ioe) {
                logger.error(ioe.getMessage());
            }
        }
    }
    
    public List<Sku> getAllSkus()
    {
        // The internal list itself is returned, so changes made by callers show in later lookups.
        return skulist;
    }
    
    /**
     * Retrieve a Sku object for an IVA sku
     * @param ivasku The IVA sku
     * @return A Sku object
     */
    public Sku getSku(String ivasku)
    {
        // Null or blank input returns null without searching. Otherwise the input is trimmed, then
        // matched exactly and case-sensitively against the plugin sku.
        Sku sk = null;
        if (ivasku!=null) {
            ivasku=ivasku.trim();
            if (!ivasku.isEmpty()) {
                for (Sku k:skulist) {
                    if (ivasku.equals(k.getPluginSku())) {
                        sk = k;
                        break;
                    }
                }
            }
        }
        
        return sk;
    }
    
    /**
     * Get a Life consumption sku for an IVA sku
     * @param ivasku The IVA sku
     * @return Life consumption sku
     */
    public String getLifeConsumptionSku(String ivasku)
    {
        // Null when no Sku matches, and also when the matching entry had a blank value.
        String sku = null;
        Sku sk = getSku(ivasku);
        if (sk!=null)
            sku = sk.getLifeConsumptionSku();
        
        return sku;
    }
    
    /**
     * Get a description for an IVA sku
     * @param ivasku The IVA sku
     * @return Description
     */
    public String getDescription(String ivasku)
    {
        String desc = null;
        
        Sku sk = getSku(ivasku);
        if (sk!=null)
            desc = sk.getDescription();
        
        return desc;
    }
}
