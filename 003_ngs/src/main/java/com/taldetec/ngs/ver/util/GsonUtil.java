package com.taldetec.ngs.ver.util;

import com.google.gson.Gson;

/**
 * Class to perform GSon utility
 *
 */
public class GsonUtil {

	/**
	 * 
	 * @param classObject
	 * @return Json string for an object
	 */
	public static String getJSONString(Object classObject){
		// A null object returns null rather than the JSON text "null".
		if (classObject == null)
			return null;
		Gson gson = new Gson();
		String json = gson.toJson(classObject);
		return json;
	}
	
	/**
	 * 
	 * @param jsonString
	 * @param className
	 * @return Object for a json string
	 */
	public static <T> T getObjectFromJSONString(String jsonString, Class<T> className){
		// Null, empty or whitespace-only input, or a null class, returns null before Gson is
		// called.
		if (jsonString == null || jsonString.trim().isEmpty() || className==null){
			return null;
		}
		Gson gson = new Gson();
		T classObject = gson.fromJson(jsonString, className);
		return classObject;
	}
	
}
