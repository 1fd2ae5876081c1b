package com.taldetec.ngs.apprunner;

/**
 * A Sku object 
 *
 */
public class Sku {
    /**
     * desc starts empty, so getDescription returns "" rather than null when the value has no
     * comma. lcsku stays null for a null or blank value.
     */
    private String desc="";
    
    private String pluginsku;
    private String lcsku;
    
    /**
     * Create a Sku object containing the plug-in sku and settings from the settings file
     * @param pluginsku The plug-in sku
     * @param value The settings for the plug-in sku
     */
    public Sku(String pluginsku, String value)
    {
       this.pluginsku = pluginsku;
       loadData(value);
    }
    
    // Value format: "<life consumption sku>,<description...>"
    private void loadData(String value) {
        if (value != null) {
            value = value.trim();
            
            if (!value.isEmpty()) {
                
                // For "LC1, Kit A, large", lcsku is "LC1" and desc is "Kit A large". The commas
                // are dropped, and only the first description part is trimmed.
                String[] array = value.split(",");
                
                if (array.length>=1) {
                    lcsku = array[0].trim();
                }
                
                for (int i=1;i<array.length;i++) {
                    if (i==1)
                        desc+=array[1].trim();
                    else
                        desc+=array[i];
                }
                
            }
        }
        
    }
    
    /**
     * Get the name of the plug-in sku
     * @return Plug-in sku name
     */
    public String getPluginSku() 
    {
        return pluginsku;
    }
    
    /**
     * The Life consumption SKU
     * @return Life consumption SKU
     */
    public String getLifeConsumptionSku()
    {
        return lcsku;
    }
    
    /**
     * The description for the SKU
     * @return Description for the SKU
     */
    public String getDescription()
    {
        return desc;
    }
}
