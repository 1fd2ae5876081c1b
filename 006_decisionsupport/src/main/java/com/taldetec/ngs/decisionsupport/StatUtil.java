/*
 * Provides the key names used in maps of statistical results, sorting of such maps by one numeric
 * key, and construction of a Variome list. The list comes either from a file with one name per
 * line or from a comma-separated string.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Utilities used on Maps or Lists of statistical results
 */
public class StatUtil
{

    public static final String CARDINALITY = "crd";
    public static final String ALLELE_COUNTS = "all_cnts";
    public static final String ALLELE_PVALUES = "all_pval";
    public static final String CASE_CARDINALITY = "case_crd";
    public static final String CONTROL_CARDINALITY = "con_crd";
    public static final String SIG_PVAL = "sigpv";
    public static final String CORRECTED_SIG_PVAL = "corr_sigpv";
    public static final String TERM = "term";
    public static final String ALLELE_CASE_FREQUENCY = "all_case_freq";
    public static final String ALLELE_CONTROL_FREQUENCY = "all_con_freq";
    public static final String TERM_CASE_FREQUENCY = "term_case_freq";
    public static final String TERM_CONTROL_FREQUENCY = "term_con_freq";

    /**
     * Sort a list of maps by a specific key in those maps
     */
    private static class ValueComparator implements Comparator<Object>
    {

        private String key;

        ValueComparator(String key)
        {
            this.key = key;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compare(Object object1, Object object2)
        {
            Map<String, Object> leftMap = (Map<String, Object>) object1;
            Map<String, Object> rightMap = (Map<String, Object>) object2;
            Double left = (Double) leftMap.get(this.key);
            Double right = (Double) rightMap.get(this.key);
            if (left != null && right != null)
            {
                return Double.compare(left, right);
            }
            if (left != null)
            {
                return -1;
            }
            if (right != null)
            {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Sorts the list in place. Collections.sort is stable, so maps with equal values keep their
     * order.
     */
    public static void sortOnKey(List<? extends Object> list, String key)
    {
        Collections.sort(list, new ValueComparator(key));
    }

    public static List<Variome> makeVariomeGroup(String arg) throws Exception
    {
        // check if comma-delimited string or file
        // it is a file if it contains a .
        List<Variome> group = new ArrayList<Variome>();
        
        // Any argument containing a dot is opened as a file path; a missing file makes FileReader
        // throw.
        if (arg.contains("."))
        {
            File f = new File(arg);
            BufferedReader br = new BufferedReader(new FileReader(f));
            try
            {
            String line = br.readLine();
            
            while (line != null)
            {
                // Each line is trimmed before lookup, and blank lines are passed to
                // Variome.getVariome too.
                line = line.trim();
                
                group.add(Variome.getVariome(line));
                
                line = br.readLine();
            }
            }
            finally
            {
            // The reader is closed even when a lookup throws partway through the file.
            br.close();
            }
        }
        else // it is a comma delimited string, we hope
        {
            // Parts are not trimmed, so spaces around commas stay in the names passed to the
            // lookup.
            for (String arr : arg.split(","))
            {
                group.add(Variome.getVariome(arr));
            }
        }
        
        return group;
    }
}
