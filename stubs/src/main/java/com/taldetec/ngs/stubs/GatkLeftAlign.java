// Stand-in for GATK's GenomeAnalysisTK.jar (run by 006 runGATK.LEFT_ALIGN as
// java -jar <jar> -T LeftAlignAndTrimVariants --variant <in.vcf> -o <out.vcf>); it is the main class
// of the stubs' "gatk" jar. No reference is passed, so it can't move indels: it writes the VCF it is
// given, header and records unchanged, which is right for records already left-aligned and trimmed.
// Other tools (-T) are refused.
package com.taldetec.ngs.stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatkLeftAlign {

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
		String tool = opt.get("-T");
		if (!"LeftAlignAndTrimVariants".equals(tool)) fail("this stand-in only runs -T LeftAlignAndTrimVariants, not " + tool);
		String in = opt.containsKey("--variant") ? opt.get("--variant") : opt.get("-V");
		String out = opt.containsKey("-o") ? opt.get("-o") : opt.get("--out");
		if (in == null || out == null) fail("--variant <in.vcf> and -o <out.vcf> are required");
		File inFile = new File(in);
		if (!inFile.isFile()) fail("cannot read " + in);
		List<String> lines = Files.readAllLines(inFile.toPath());
		int records = 0;
		for (String l : lines) if (!l.startsWith("#") && !l.trim().isEmpty()) records++;
		Files.write(new File(out).toPath(), lines);
		System.out.println(records + " variants written, 0 left aligned");
	}

	private static void fail(String message) {
		System.err.println("##### ERROR " + message);
		System.exit(1);
	}
}
