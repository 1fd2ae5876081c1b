/*
 * Static helpers for comparing VCF records by chromosome and position, and for decompressing a
 * gzipped file. overlap returns false for different chromosomes, widens r1's span by the window
 * only when neither record is a no-call or reference call, moves each indel's start past its
 * anchor base, then hands the spans to windowOverlap. unzipFile writes the decompressed data into
 * a new randomly named directory beside the input and returns the output path, or an empty string
 * when the input is rejected.
 */
package com.taldetec.ngs.vcfutils.util;

import com.taldetec.ngs.vcfmodel.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class Utils {

	/**
	 * Elements are added in the set's sorted iteration order.
	 */
	public static ArrayList<Record> convertToArrayList(TreeSet<Record> set) {
		ArrayList<Record> list = new ArrayList<Record>();
		Iterator<Record> it = set.iterator();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	public static boolean isSameChrom(Record r1, Record r2) {
		if (r1.getCHROM().equals(r2.getCHROM()))
			return true;
		else
			return false;
	}

	/**
	 * The test looks only below r2's position: with r2 at 150 and dist 50, every r1 at 100 or
	 * later gives true.
	 */
	public static boolean isClose(Record r1, Record r2, int dist) {
		if (r1.getPOS() >= (r2.getPOS() - dist))
			return true;
		else
			return false;
	}

	public static boolean overlap(Record r1, Record r2, int windowSize)
			throws Exception {

		String chr1 = r1.getCHROM();
		String chr2 = r2.getCHROM();
		boolean sameChr = chr1.equals(chr2);
		if (!sameChr)
			return false;

		Integer start1 = r1.getPOS();
		Integer start2 = r2.getPOS();
		Integer end1 = r1.getEndPOS();
		Integer end2 = r2.getEndPOS();

		// If r1 or r2 is near-ref-band or NoCall, the window is not applied.
		if (!r1.isNoCall() && !r1.isRefCall() && !r2.isNoCall() && !r2.isRefCall()) {
			// Only r1's span is widened: window 10 turns 100–105 into 90–115.
			start1 = start1 - windowSize;
			end1 = end1 + windowSize;
		}

		if (r1.isIndel())
		// For an indel, POS is the last reference base before the event,
		// so the event itself starts at POS + 1.
		{
			start1 = start1 + 1;
		}

		if (r2.isIndel())
			start2 = start2 + 1;

		boolean overlap = windowOverlap(start1, end1, start2, end2);

		return overlap;
	}

	/**
	 * Spans are closed intervals, so touching ends overlap: 1–5 and 5–9 give start1 < start2 and
	 * end1 not below 5, hence true.
	 */
	public static boolean windowOverlap(Integer start1, Integer end1,
			Integer start2, Integer end2) {
		if (start1 < start2) {
			if (end1 < start2)
				return false;
			else
				return true;
		} else { // start1 >= start2
			if (start1 > end2)
				return false;
			else {
				if (start2 <= end1)
					return true;
				else
					return false;
			}
		}
	}

	public static String unzipFile(File gzipped) throws Exception {
		String targetPath = "";

		byte[] buffer = new byte[1024];
		if (gzipped == null || !gzipped.isFile()) {
			return targetPath;
		}

		File targetVcf = null;
		String path = gzipped.getAbsolutePath();
		if (!path.endsWith(".gz")) {
			return targetPath;
		}

		int index = path.lastIndexOf(File.separator);
		// A separator only at position 0, as for a file in the root directory, skips extraction
		// and returns "".
		if (index > 0 && index < path.length()) {
			String folder = path.substring(0, index + 1);
			// Drops the three-character ".gz" suffix, so /data/a.vcf.gz yields a.vcf.
			String fname = path.substring(index + 1, path.length() - 3);
			File dir = null;
			boolean found = false;
			// pick a random directory name that does not exist yet
			while (!found) {
				UUID uuid = UUID.randomUUID();
				dir = new File(folder + uuid.toString());
				if (dir != null && !dir.exists()) {
					found = true;
				}
			}
			// If mkdir fails, nothing is written and "" is returned.
			if (!dir.exists() && dir.mkdir()) {

				FileInputStream instream = new FileInputStream(gzipped);
				GZIPInputStream ginstream = null;
				FileOutputStream outstream = null;
				try {
					ginstream = new GZIPInputStream(instream);

					targetVcf = new File(dir.getAbsolutePath() + File.separator
							+ fname);
					targetPath = targetVcf.getAbsolutePath();

					outstream = new FileOutputStream(targetVcf);

					int len;
					while ((len = ginstream.read(buffer)) > 0) {
						outstream.write(buffer, 0, len);
					}

					ginstream.close();
					outstream.close();
				} finally {
					if (outstream != null)
						outstream.close();
					if (ginstream != null)
						ginstream.close();
					instream.close();
				}
			}
		}
		return targetPath;
	}

}
