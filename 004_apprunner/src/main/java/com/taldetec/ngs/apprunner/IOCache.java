package com.taldetec.ngs.apprunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IOCache is a simple key:value store
 * where type->file
 */

public class IOCache {
	/**
	 * Holds one value per type, so a later add for the same type replaces the earlier one.
	 * ConcurrentHashMap rejects null keys and values.
	 */
	private final Map<String, Object> _cache = new ConcurrentHashMap<String, Object>();

	public void add(String type, String value) {
		_cache.put(type, value);
	}

	public void add(Map<String, Object> map) {
		_cache.putAll(map);
	}

	public Object get(String type) {
		return _cache.get(type);
	}

	public boolean contains(String type) {
		return _cache.containsKey(type);
	}

	/**
	 * Returns a partial map consisting of realized ins for
	 * this app with the types as keys and values
	 * consisting of AbsolutePathFilename
	 * 
	 * returns null if all inputs not set up
	 */
	public Map<String, Object> getRealizedInputs(AppMeta am) {
		Map<String, Object> realizedInputs = new HashMap<String, Object>();

		for (String inputType : am.getInputs()) {
			if (!_cache.containsKey(inputType)) {
				return null;
			}

			realizedInputs.put(inputType, _cache.get(inputType));
		}

		return realizedInputs;
	}

	/**
	 * Linkout outputs never enter the cache. For example, work dir /a/plugins/X with "out.bam"
	 * stores "/a/plugins/X/out.bam". Values must be Strings.
	 */
	public void addRealizedOutputs(File appWorkDir, Map<String, Object> map) {
		for (String key : map.keySet()) {
			if (!key.equals(IOTypes.LINKOUT)) {
				_cache.put(key, appWorkDir.getAbsolutePath() + "/"
						+ (String) map.get(key));
			}
		}
	}

	@Override
	public String toString() {
		try {
			return JSONUtil.writeObjectToString(_cache);
		} catch (Exception e) {
			return null;
		}
	}
}
