/*
 * Tests two stream helpers. ZipBytePipe, given an ExecutorService and a buffer size, turns named
 * Sources into a zip archive read as an InputStream. ValidatingInputStream passes bytes through
 * while feeding each line to a Validator. The zip test reads the archive back with ZipInputStream
 * and checks entry names, contents, and that a failing source surfaces as an IOException. The
 * validation test checks which lines reach the validator and how an invalid line is reported.
 */
package com.taldetec.ngs.ezstorage.util;

import static org.junit.Assert.*;

import com.taldetec.ngs.ezstorage.util.BytePipe.Source;
import com.taldetec.ngs.ezstorage.validate.InvalidContentException;
import com.taldetec.ngs.ezstorage.validate.ValidatingInputStream;
import com.taldetec.ngs.ezstorage.validate.Validator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** Job 9: ZipBytePipe and ValidatingInputStream. */
public class StreamHelpersTest {

	/**
	 * Encodes as UTF-8 to match the UTF-8 decoding used in the assertions.
	 */
	private static InputStream bytes(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void job9_zipOfSeveralSources() throws Exception {
		// A single thread serves both archives; shutdownNow in finally stops any task still
		// running after a failure.
		ExecutorService service = Executors.newSingleThreadExecutor();
		try {
			// buffers smaller than the data, so the pipe exchanges several times
			char[] big = new char[5000];
			Arrays.fill(big, 'x');
			// Sources are archived in argument order, so entries come back as a.txt then
			// dir/b.txt, with the slash kept in the entry name.
			InputStream zip = new ZipBytePipe(service, 64).stream(new Source("a.txt", 1000L, bytes("alpha\n")),
					new Source("dir/b.txt", 2000L, bytes(new String(big))));
			ZipInputStream in = new ZipInputStream(zip);
			ZipEntry a = in.getNextEntry();
			assertEquals("a.txt", a.getName());
			assertEquals("alpha\n", IOUtils.toString(in, StandardCharsets.UTF_8));
			assertEquals("dir/b.txt", in.getNextEntry().getName());
			assertEquals(new String(big), IOUtils.toString(in, StandardCharsets.UTF_8));
			// null marks the end of the archive after the last entry.
			assertNull(in.getNextEntry());
			// a source that fails to read ends the stream with its failure, not with a normal end
			zip = new ZipBytePipe(service, 64).stream(new Source("a.txt", 1000L, bytes("alpha\n")), new Source("c.txt", 3000L, new InputStream() {
				@Override
				public int read() throws IOException {
					throw new IOException("read failed");
				}
			}));
			try {
				IOUtils.toByteArray(zip);
				fail("the archive of a failed source ended normally");
			} catch (IOException expected) {
				// The failure arrives wrapped: the reader's IOException carries the source's own
				// exception as its cause.
				assertEquals("read failed", expected.getCause().getMessage());
			}
		} finally {
			service.shutdownNow();
		}
	}

	@Test
	public void job9_validatingStream() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects each accepted line so the test can check that line terminators were removed
		// before validation.
		Validator numbers = new Validator() {
			@Override
			public void validate(String line) {
				if (!line.matches("\\d+")) {
					throw new InvalidContentException("not a number: " + line);
				}
				lines.add(line);
			}

			@Override
			public void close() {
			}
		};
		// Output equals input byte for byte, \r\n included, while the validator received 1 and 22
		// without terminators.
		assertEquals("1\r\n22\n", IOUtils.toString(new ValidatingInputStream(bytes("1\r\n22\n"), numbers), StandardCharsets.UTF_8));
		assertEquals(Arrays.asList("1", "22"), lines);
		// a bulk read reaches the bad line after its first byte; the failure still gets through
		try (InputStream in = new ValidatingInputStream(bytes("3\nfour\n5\n"), numbers)) {
			IOUtils.toByteArray(in);
			fail("line 2 is invalid");
		} catch (InvalidContentException expected) {
			assertEquals("not a number: four", expected.getMessage());
		}
		// a last line without a newline is checked too
		try (InputStream in = new ValidatingInputStream(bytes("6\nseven"), numbers)) {
			IOUtils.toByteArray(in);
			fail("last line is invalid");
		} catch (InvalidContentException expected) {
			assertEquals("not a number: seven", expected.getMessage());
		}
	}
}
