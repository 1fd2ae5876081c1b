/*
 * Orders records by chromosome, then by position. With a contig map, chromosomes rank by their
 * mapped index. Without a map, the utility name comparison decides. That comparison is also the
 * fallback when either name is absent from the map, and then a warning goes to standard error.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.Utils;

import java.util.Comparator;
import java.util.HashMap;

public class RecordComparator implements Comparator {
    HashMap<String,Integer> contigs;
    public RecordComparator(HashMap<String, Integer> contigs){
        this.contigs=contigs;
    }
    public RecordComparator(){
        this.contigs=null;
    }
    public int compare(Record o1, Record o2) {
        int comp1;
        String chr1=o1.getCHROM();
        String chr2=o2.getCHROM();
        Integer start1=o1.getPOS();
        Integer start2=o2.getPOS();
        if(contigs==null)
        {
            comp1=Utils.compareChr(chr1, chr2);
        }else
        { 
            Integer index1,index2;
            if(((index1=contigs.get(chr1))!=null)&&((index2=contigs.get(chr2))!=null))
            {
                // Subtracts the contig indices: for example, indices 2 and 5 give -3, so the first
                // record sorts earlier.
                comp1=index1-index2;
            }else
            {
                System.err.println("No index found for chr: "+chr1+" or "+chr2);
                comp1=Utils.compareChr(chr1, chr2);
            }
        }
        if(comp1==0)
        {
            int comp2=start1.compareTo(start2);
            if(comp2==0) return 0;
            else return comp2;
        }
        else return comp1;
    }

    @Override
    public int compare(Object o1, Object o2) {
         // Raw Comparator entry point, so any argument that is not a Record fails the cast.
         return compare((Record)o1,(Record)o2);
     }
}
