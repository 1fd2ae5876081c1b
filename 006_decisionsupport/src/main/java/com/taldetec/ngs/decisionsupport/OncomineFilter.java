/*
 * At class load, finds every installed app whose name is Oncomine once any trailing version suffix
 * is removed, and reads its Oncomine.filter file into the shared static list of cancer types. The
 * same initializer then builds one IN expression on the cancerType key over those values.
 * getOncomineFilters always returns a new variant-database toggle filter. It adds a clone of the
 * cancer type filter only when at least one cancer type was loaded.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Manages oncomine filters from Oncomine.filter file
 */

public class OncomineFilter {
	
	
	private static String Oncomine = "Oncomine";
	private static String CancerTypeKey = "cancerType";
	private static String OncomineVariantFilterName = "Oncomine";
	private static String CancerTypeFilterName = "Oncomine Cancer Types";
	/**
	 * Filled only by the static initializer, so it stays empty if no Oncomine app or filter file
	 * was found.
	 */
	private static List<String> values = new ArrayList<String>();
	
	private static Filter filter = new Filter();
	
	private static final Logger logger = Logger.getLogger(OncomineFilter.class);
	/**
	 * Loads the cancer type values from the Oncomine.filter file of the
	 * Oncomine app (one cancer type per line) and builds the cancer type filter.
	 */
	static {
		
		// A failure here is only logged, and the filter is still built from whatever values were
		// loaded before the error, possibly none.
		try {
			getFilterValues();
		} catch (Exception e) {
			logger.error("Error retrieving oncomine cancer type filter.", e);
		}
		SimpleExpression simple = new SimpleExpression(CancerTypeFilterName, true);
		
		simple.src = Oncomine;
		simple.type = ValueType.DICTIONARY;
		simple.key = CancerTypeKey;
		simple.op = SimpleExpression.SimpleOperation.IN;
		simple.value = DBUtil.copyList(values);
		
		filter.setExpression(simple);
	}

	private static void getCancerTypes(File filterFile) throws Exception {

		// The set drops duplicate lines within one file, so the values do not keep the file's line
		// order.
		Set<String> list = new HashSet<String>();
		

		// A missing or non-regular file is skipped silently and leaves the values unchanged.
		if (filterFile != null && filterFile.exists() && filterFile.isFile()) {
			FileReader reader = new FileReader(filterFile);
			BufferedReader br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {
				list.add(line.trim());
				line = br.readLine();
			}

			br.close();
			reader.close();
			
			values.addAll(list);

		}

	}

	private static void getFilterValues() throws Exception {
		// get app path
		
		
		AppRunner apprunner;

		apprunner = new AppRunner(new File(Config.getBuildRoot()), new File(".").getCanonicalFile());

		List<AppMeta> metas = apprunner.listApps();

		if (metas != null && (!metas.isEmpty())) {
			for (AppMeta am : metas) {
				String appname = am.getName();
				if (appname == null || appname.isEmpty())
					appname = am.getAppId();
				
				appname = appname.trim();
				// strip a trailing version suffix such as " v1.2"
				int index = appname.lastIndexOf(" ");
				// For "Oncomine v2.1", index is 8, charAt(9) is 'v' and charAt(10) is a digit, so
				// the name becomes "Oncomine". The bound index < length-2 keeps charAt(index+2) in
				// range.
				if (index > 0 && index < appname.length() - 2 && (appname.charAt(index+1) == 'v' || appname.charAt(index+1) == 'V') && Character.isDigit(appname.charAt(index+2))){
					appname = appname.substring(0, index);
				}

				// Each matching app is read, so several installed versions all add their cancer
				// types.
				if (Oncomine.equalsIgnoreCase(appname)){
					File dir = am.getAppDir();
			
					File file = new File(dir.getAbsolutePath()+File.separator+Oncomine+".filter");
					getCancerTypes(file);
					
				}
			}
	}

	}
	
	private static boolean hasCancerTypeFilter(){
		
		return (!values.isEmpty());
	}
	
	private static Filter getCancerTypesFilter(){
		return filter.clone();
		
	}
	
	public static String getCancerTypeKey() {
		return CancerTypeKey;
	}
	
	public static List<Object> getCancerTypeValues(){
		return DBUtil.copyList(values);
	}
	private static Filter getOncomineVariantsFilter(){
		
		SimpleExpression simple = new SimpleExpression(OncomineVariantFilterName, true);
		
		simple.setSrc(Oncomine);
		simple.setType(ValueType.VARIANTDB);
		simple.key = null;
		simple.op = SimpleExpression.SimpleOperation.EQ;
		// Matches variants whose Oncomine toggle is ON, with no key and no option to include
		// missing values.
		simple.value = ToggleState.ON;
		
		simple.setEnableIncludeMissingOption(false);
		
		Filter f = new Filter();
		f.setExpression(simple);
		
		return f;
	}
	
	/**
	 * get filters
	 * 
	 * @return the oncomine variant filter, plus the cancer type filter if any
	 *         cancer types were loaded
	 */
	public static List<Filter> getOncomineFilters(){
		List<Filter> flist = new ArrayList<Filter>();
		flist.add(getOncomineVariantsFilter());
		
		// Without this check, an IN filter over an empty list would be added.
		if (hasCancerTypeFilter())
			flist.add(getCancerTypesFilter());
		
		return flist;
	}
}
