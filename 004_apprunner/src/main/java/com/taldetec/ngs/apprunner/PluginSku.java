package com.taldetec.ngs.apprunner;

/**
 * The PluginSku object represents an IVA SKU name to act as a plug-in billing entity for
 * an entry in the appmetas file.
 *
 */
public class PluginSku {
    private String sampleName;
    private String sku;
    private int quantity;
    
    /**
     * Create a plug-in sku object
     * @param sampleName The sample name for this SKU
     * @param sku The sku
     * @param quantity The quantity
     */
    public PluginSku(String sampleName, String sku, int quantity)
    {
       // Values are stored as given, with no null check on the names and no range check on
       // quantity.
       this.sampleName=sampleName;
       this.sku=sku;
       this.quantity = quantity;
    }
    
    /**
     * Get the sample name for this sku
     * @return Sample name
     */
    public String getSampleName()
    {
        return sampleName;
    }
    
    /**
     * Get the sku name
     * @return The sku name
     */
    public String getSku()
    {
       return sku; 
    }
    
    /**
     * Get the quantity
     * @return The quantity
     */
    public int getQuantity()
    {
        return quantity;
    }
    
    /**
     * Prints as "sample=<name>|sku=<sku>|quantity=<n>", e.g. "sample=S1|sku=A12|quantity=2"; a
     * null field prints as "null".
     */
    @Override
    public String toString()
    {
      return new StringBuilder().append("sample=").append(sampleName)
                                .append("|")
                                .append("sku=").append(sku)
                                .append("|")
                                .append("quantity=").append(quantity)
                                .toString();
    }
}
