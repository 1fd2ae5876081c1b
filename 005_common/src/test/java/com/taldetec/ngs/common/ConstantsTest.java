/*
 * Tests Constants.fetchConfig with a cache supplied by the caller: a path is read once per cache,
 * and a missing file is an error.
 */
package com.taldetec.ngs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConstantsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fetchConfigLoadsOncePerPathAndFailsOnMissingFile() throws Exception {
		File f = tmp.newFile("server.properties");
		FileWriter w = new FileWriter(f);
		w.write("lifescope.projects=/data/projects\n");
		w.close();
		// The cache is keyed by file path.
		Map<String, Properties> cache = new HashMap<String, Properties>();
		Properties p = Constants.fetchConfig(f.getPath(), cache);
		assertEquals("/data/projects", p.getProperty("lifescope.projects"));

		w = new FileWriter(f);
		w.write("lifescope.projects=/changed\n");
		w.close();
		// The same object comes back despite the edited file, while a fresh map reads the new
		// value.
		assertSame(p, Constants.fetchConfig(f.getPath(), cache));
		assertEquals("/changed", Constants.fetchConfig(f.getPath(), new HashMap<String, Properties>()).getProperty("lifescope.projects"));

		f.delete();
		try {
			Constants.fetchConfig(f.getPath(), cache);
			fail();
		} catch (RuntimeException e) {
			// It must throw although the cache still holds this path.
			assertEquals("Could not find " + f.getPath() + "!!", e.getMessage());
		}
	}
}
