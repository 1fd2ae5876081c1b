// Stand-in for the tvcutils tool's "validate_bed" command (run by 006 BedValidator as
// <build root>/bin/tvcutils validate_bed --target-regions-bed|--hotspots-bed <bed> --reference <ref.fa>
// --unmerged-detail-bed <f> --unmerged-plain-bed <f> --merged-detail-bed <f> --merged-plain-bed <f>).
// Each region line is checked against the reference's index <ref.fa>.fai: a known chromosome and
// 0 <= start <= end <= its length (start < end for target regions). Bad lines are reported on
// stderr and left out; the good ones are written sorted in reference order: detail = all columns,
// plain = the first four (chromosome, start, end, name), merged = overlapping regions joined into
// one (the other columns' values joined with ","). track/browser lines are copied to every output.
// Exit status 1 if the BED or the .fai can't be read or no region is left.
package com.taldetec.ngs.stubs;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvcUtils {

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !args[0].equals("validate_bed")) fail("usage: tvcutils validate_bed [options]");
		Map<String, String> opt = new HashMap<String, String>();
		for (int i = 1; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		boolean hotspots = opt.containsKey("hotspots-bed");
		File bed = new File(hotspots ? opt.get("hotspots-bed") : String.valueOf(opt.get("target-regions-bed")));
		File fai = new File(opt.get("reference") + ".fai");
		if (!bed.isFile()) fail("cannot read BED file " + bed);
		if (!fai.isFile()) fail("cannot read reference index " + fai);

		final Map<String, Integer> order = new HashMap<String, Integer>();
		Map<String, Long> length = new HashMap<String, Long>();
		for (String line : Files.readAllLines(fai.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 2) continue;
			order.put(f[0], order.size());
			length.put(f[0], Long.parseLong(f[1].trim()));
		}

		List<String> headers = new ArrayList<String>();
		List<String[]> regions = new ArrayList<String[]>();
		int n = 0;
		for (String line : Files.readAllLines(bed.toPath(), StandardCharsets.UTF_8)) {
			n++;
			if (line.startsWith("track") || line.startsWith("browser")) { headers.add(line); continue; }
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			String problem = null;
			long start = -1, end = -1;
			if (f.length < 3) problem = "fewer than 3 columns";
			else if (!length.containsKey(f[0])) problem = "unknown chromosome " + f[0];
			else {
				try {
					start = Long.parseLong(f[1].trim());
					end = Long.parseLong(f[2].trim());
				} catch (NumberFormatException e) {
					problem = "coordinates are not numbers";
				}
				if (problem == null && (start < 0 || end < start || (!hotspots && end == start)))
					problem = "bad region " + start + "-" + end;
				else if (problem == null && end > length.get(f[0]))
					problem = "region end " + end + " beyond the end of " + f[0] + " (" + length.get(f[0]) + ")";
			}
			if (problem != null) System.err.println("line " + n + ": " + problem + ", skipped: " + line);
			else regions.add(f);
		}
		if (regions.isEmpty()) fail("no valid region in " + bed);

		Collections.sort(regions, (a, b) -> {
			int c = order.get(a[0]).compareTo(order.get(b[0]));
			if (c == 0) c = Long.compare(Long.parseLong(a[1].trim()), Long.parseLong(b[1].trim()));
			if (c == 0) c = Long.compare(Long.parseLong(a[2].trim()), Long.parseLong(b[2].trim()));
			return c;
		});
		List<String[]> merged = new ArrayList<String[]>();
		List<List<String[]>> groups = new ArrayList<List<String[]>>();
		for (String[] r : regions) {
			List<String[]> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
			String[] lastRegion = merged.isEmpty() ? null : merged.get(merged.size() - 1);
			if (lastRegion != null && lastRegion[0].equals(r[0]) && Long.parseLong(r[1].trim()) < Long.parseLong(lastRegion[2])) {
				last.add(r);
				lastRegion[2] = String.valueOf(Math.max(Long.parseLong(lastRegion[2]), Long.parseLong(r[2].trim())));
			} else {
				List<String[]> g = new ArrayList<String[]>();
				g.add(r);
				groups.add(g);
				merged.add(new String[] { r[0], r[1].trim(), r[2].trim() });
			}
		}
		for (int i = 0; i < merged.size(); i++) merged.set(i, join(merged.get(i), groups.get(i)));

		write(opt.get("unmerged-detail-bed"), headers, regions, Integer.MAX_VALUE);
		write(opt.get("unmerged-plain-bed"), headers, regions, 4);
		write(opt.get("merged-detail-bed"), headers, merged, Integer.MAX_VALUE);
		write(opt.get("merged-plain-bed"), headers, merged, 4);
		System.out.println(regions.size() + " regions, " + merged.size() + " after merging");
	}

	/** The merged region's coordinates followed by each further column's distinct values. */
	private static String[] join(String[] region, List<String[]> group) {
		int columns = 0;
		for (String[] r : group) columns = Math.max(columns, r.length);
		String[] out = new String[columns];
		System.arraycopy(region, 0, out, 0, 3);
		for (int c = 3; c < columns; c++) {
			Set<String> values = new LinkedHashSet<String>();
			for (String[] r : group) if (c < r.length) values.add(r[c]);
			out[c] = String.join(",", values);
		}
		return out;
	}

	private static void write(String path, List<String> headers, List<String[]> regions, int columns) throws Exception {
		if (path == null) return;
		PrintWriter w = new PrintWriter(path, "UTF-8");
		try {
			for (String h : headers) w.println(h);
			for (String[] r : regions) {
				String[] f = r.length > columns ? java.util.Arrays.copyOf(r, columns) : r;
				w.println(String.join("\t", f));
			}
		} finally {
			w.close();
		}
	}

	private static void fail(String message) {
		System.err.println("error: " + message);
		System.exit(1);
	}
}
