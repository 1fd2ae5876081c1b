/*
 * Wraps one shared Jackson ObjectMapper, set to ignore unknown properties when reading, to read
 * JSON from files or strings into objects or HashMaps. Writers pretty-print through a
 * JsonGenerator from a shared JsonFactory, over a PrintWriter for files or a StringWriter for
 * strings.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtil {
	private static ObjectMapper jsonMapper = new ObjectMapper();
	private static JsonFactory jf;
	
	static {
      jsonMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      jf = new JsonFactory();
	}

	public static <T> T readObjectFromFile(File outputFile, Class<T> klass)
				throws Exception {		
		return jsonMapper.readValue(outputFile, klass);
	}

	public static void writeObjectToFile(File file, Object object) throws Exception {
	    // Unlike writeMapToFile, this creates missing parent dirs, so callers need not.
	    file.getParentFile().mkdirs();
	    // Opening a PrintWriter truncates an existing file before any JSON is written.
	    PrintWriter pw = new PrintWriter(file);
	    JsonGenerator jg = jf.createJsonGenerator(pw);
	    jg.useDefaultPrettyPrinter();
		jsonMapper.writeValue(jg, object);
		pw.flush();
		pw.close();
	}

	public static Map<String, Object> readMapFromFile(File outputFile)
		throws Exception {
		// A raw HashMap class is passed, so nested objects and arrays come back as Jackson's
		// default Map and List types.
		return jsonMapper.readValue(outputFile, new HashMap<String, Object>().getClass());
	}

	public static void writeMapToFile(File ini, Map<String, Object> map) throws Exception {
		PrintWriter pw = new PrintWriter(ini);
	    JsonGenerator jg = jf.createJsonGenerator(pw);
	    jg.useDefaultPrettyPrinter();
		jsonMapper.writeValue(jg, map);
		pw.flush();
		pw.close();
	}

	public static Map<String, Object> readObjectFromString(String pojo) throws Exception {
		return jsonMapper.readValue(pojo, new HashMap<String, Object>().getClass());		
	}

	public static String writeObjectToString(Object pojo) throws Exception {
		StringWriter sw = new StringWriter();
	    JsonGenerator jg = jf.createJsonGenerator(sw);
	    jg.useDefaultPrettyPrinter();
	    jsonMapper.writeValue(jg, pojo);
		return sw.toString();
	}

	/**
	 * Input that does not parse as a JSON object is returned unchanged.
	 */
	public static String prettyPrintJSON(String pojo) throws Exception {
		try {
			return prettyPrintJSON(readObjectFromString(pojo));
		} catch (Exception e) {
			return pojo;
		}	
	}

	/**
	 * Returns null for a null pojo. If the pretty writer fails, it falls back to
	 * writeObjectToString, whose exception is not caught.
	 */
	public static String prettyPrintJSON(Object pojo) throws Exception {
		String result = null;
		
		if (pojo != null) {
			try {
				result = jsonMapper.defaultPrettyPrintingWriter().writeValueAsString(pojo);
			} catch (Exception e) {
				result = writeObjectToString(pojo);
			}
		}
		
		return result;
	}
}
