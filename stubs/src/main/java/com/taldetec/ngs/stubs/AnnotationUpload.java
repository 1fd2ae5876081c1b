// Stand-in for <build root>/bin/runpy.sh with the upload scripts lib/python/upload-mongo-<type>.py
// (run by 006 AnnotationSource.importFile as runpy.sh <script> -h <host:port> <file> <name> <version>
// <table>, with spaces in the last four given as "[]"). It loads a tab-separated feature file into the
// collection <table> of database AnnotationSource and writes the source's meta document.
// The file: lines starting with "#" are comments, the first of them names the columns; the first
// three columns are chromosome, start and end (1-based, inclusive), the others are feature keys,
// e.g. "#chr start end g t" for a gene model. Rows become documents as the readers expect them:
// _id {c: chromosome as a number (X 23, Y 24, M 25), p: start, ep: end} and f: [one feature per row]
// (rows with the same _id share a document); for variant sources (dbsnp, variantkb) ep is kept only
// when it differs from p. Gene model and gene panel sources are gene level; dbsnp and variantkb are
// variant level. Other types (cosmic, omim, genesets, aminoacids, variantdb) get only the meta
// document. The meta's type is the one 006 asked for: the table name without its number (006 names
// the table <TYPE><n>; PFAM goes through the gene-panel script, for example). Errors go to stderr
// (the caller reports the last line) with exit status 1.
package com.taldetec.ngs.stubs;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnotationUpload {

	public static void main(String[] args) throws Exception {
		if (args.length != 7 || !args[1].equals("-h")) MongoTool.fail("usage: runpy.sh upload-mongo-<type>.py -h host:port file name version table");
		Matcher m = Pattern.compile("upload-mongo-(\\w+)\\.py$").matcher(args[0]);
		if (!m.find()) MongoTool.fail("not an upload script: " + args[0]);
		String script = m.group(1);
		String type, level;
		if (script.equals("genemodel")) { type = "GENEMODEL"; level = "gene"; }
		else if (script.equals("genepanel")) { type = "GENEPANEL"; level = "gene"; }
		else if (script.equals("dbsnp")) { type = "DBSNP"; level = "variant"; }
		else if (script.equals("variantkb")) { type = "VARIANTKB"; level = "variant"; }
		else if (script.equals("variantdb")) { type = "VARIANTDB"; level = "variant"; }
		else if (script.equals("cosmic")) { type = "COSMIC"; level = "variant"; }
		else if (script.equals("omim")) { type = "OMIM"; level = "gene"; }
		else if (script.equals("genesets")) { type = "GENESET"; level = "geneset"; }
		else if (script.equals("aminoacids")) { type = "AMINOACID"; level = "aminoacid"; }
		else { MongoTool.fail("unknown upload script " + args[0]); return; }
		File file = new File(args[3].replace("[]", " "));
		String name = args[4].replace("[]", " ");
		String version = args[5].replace("[]", " ");
		String table = args[6];
		if (!file.isFile()) MongoTool.fail("cannot read " + file);

		Map<String, BasicDBObject> docs = new LinkedHashMap<String, BasicDBObject>();
		boolean features = Arrays.asList("GENEMODEL", "GENEPANEL", "DBSNP", "VARIANTKB").contains(type);
		if (features) {
			String[] columns = null;
			int n = 0;
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				n++;
				if (line.startsWith("#")) {
					if (columns == null) columns = line.substring(1).split("\t");
					continue;
				}
				if (line.trim().isEmpty()) continue;
				String[] f = line.split("\t");
				if (columns == null || f.length < 3 || f.length > columns.length)
					MongoTool.fail(file.getName() + " line " + n + ": expected the columns of the header line");
				BasicDBObject id = new BasicDBObject("c", chromosome(f[0]));
				try {
					id.put("p", Integer.parseInt(f[1].trim()));
					int end = Integer.parseInt(f[2].trim());
					if (level.equals("gene") || end != id.getInt("p")) id.put("ep", end);
				} catch (NumberFormatException e) {
					MongoTool.fail(file.getName() + " line " + n + ": start and end must be numbers");
				}
				BasicDBObject feature = new BasicDBObject();
				for (int i = 3; i < f.length; i++) feature.put(columns[i].trim(), f[i]);
				BasicDBObject doc = docs.get(id.toString());
				if (doc == null) {
					doc = new BasicDBObject("_id", id);
					doc.put("f", new BasicDBList());
					docs.put(id.toString(), doc);
				}
				((BasicDBList) doc.get("f")).add(feature);
			}
		}

		BasicDBObject meta = new BasicDBObject("_id", "meta");
		meta.put("filterKeys", new ArrayList<String>());
		meta.put("filterExists", false);
		meta.put("level", level);
		meta.put("name", name.replaceAll("\\.", "_"));
		meta.put("version", version);
		meta.put("type", table.replaceAll("\\d+$", ""));
		meta.put("buildVer", Arrays.asList("5.0"));

		MongoClient client = MongoTool.connect(args[2]);
		try {
			DBCollection coll = client.getDB("AnnotationSource").getCollection(table);
			coll.insert(meta);
			List<DBObject> list = new ArrayList<DBObject>(docs.values());
			if (!list.isEmpty()) coll.insert(list);
			System.out.println(list.size() + " records loaded into AnnotationSource." + table);
		} catch (Exception e) {
			MongoTool.fail(e.toString());
		} finally {
			client.close();
		}
	}

	/** As 006 Locus stores it: "chr7" and "7" give 7, X 23, Y 24, M or MT 25; other names stay text. */
	private static Object chromosome(String name) {
		String c = name.trim().replace("chr", "");
		if (c.equalsIgnoreCase("X")) return 23;
		if (c.equalsIgnoreCase("Y")) return 24;
		if (c.equalsIgnoreCase("M") || c.equalsIgnoreCase("MT")) return 25;
		try {
			return Integer.parseInt(c);
		} catch (NumberFormatException e) {
			return name.trim();
		}
	}
}
