/*
 * Parses VCF meta-information text into a MetaInfo. parseMetaInfo splits the text into lines and
 * has parseMetaInfoEntry turn each line into a typed MetaInfoEntry with its values. It then files
 * the entry into the matching MetaInfo collection. The isImport flag is passed through and only
 * changes how contig names are rewritten. The mi field is replaced on every parseMetaInfo call and
 * is also reachable through getMi and setMi.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.MetaInfoEntryType;
import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.vmeResource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HeaderFactory {

	static Logger logger = Logger.getLogger(HeaderFactory.class);

	MetaInfo mi;
	
	public MetaInfo getMi() {
		return mi;
	}

	public void setMi(MetaInfo mi) {
		this.mi = mi;
	}

	public MetaInfo parseMetaInfo( String metaInfo, boolean isImport ) throws VCFHeaderParseException {
		
		MetaInfoEntry entry;
		String[] lines;
		// A new MetaInfo is made on each call, so a null input returns an empty one and skips the
		// format and header-line checks below.
		mi = new MetaInfo();
		boolean foundFileFormat = false;
		boolean foundHeaderLine = false;
		if (metaInfo == null) {
			return mi;
		}
		
		lines = metaInfo.split( "\n" );
		for (String line : lines ) {
			if (!line.isEmpty()) {
				entry = parseMetaInfoEntry( line, isImport );
				switch (entry.getType()) {
				case CONTIG:
					mi.getContigs().add( entry );
					break;
				case FILEDATE:
					mi.getFileDates().add( entry );
					break;
				case FILEFORMAT:
					foundFileFormat = true;
					mi.getFileFormats().add( entry );
					break;
				case FILTER:
					mi.getFilters().add(entry);
					break;
				case FORMAT:
					mi.getFormats().add( entry );
					break;
				case HEADERLINE:
				case HEADERLINE_CHR:
					foundHeaderLine = true;
					mi.getHeaderlines().add( entry );
					break;
				case INFO:
					mi.getInfos().add( entry );
					break;
				case REFERENCE:
					mi.getReferences().add( entry );
					break;
				case SOURCE:
					mi.getSources().add( entry );
					break;
				case ANNOTATION_SOURCES:
					mi.getAnnotationSources().add( entry );
					break;
	            case ION_REPORTER_EXPORT_VERSION:
	            	mi.getIonReporterExportVersion().add( entry );
	                break;
	            case OVAT_VERSION:
	            	mi.getOncomineVersion().add(entry);
	                break;
	            case FILEUTCTIME:
	            	mi.getFileUTCTime().add( entry );
	            	break;
	            // SAMPLEQC, OVERALLCALL and SAMPLE_GENDER each hold a single entry, so if the text
	            // repeats one of them, the last occurrence wins.
	            case SAMPLEQC:
	            	mi.setSampleQC( entry );
	            	break;
	            case OVERALLCALL:
	            	mi.setOverallCall( entry );
	            	break;
	            case SAMPLE_GENDER:
						ArrayList<MetaInfoEntry> list=new ArrayList<MetaInfoEntry>();
						list.add(entry);
						mi.setSampleGender(list);
						break;
				default:
					mi.getOthers().add( entry );
					break;
				}
			}
		}
		// Parsing succeeds only if at least one FILEFORMAT line and one HEADERLINE or
		// HEADERLINE_CHR line were seen. An empty or all-blank text fails the first check.
		if ( foundFileFormat == false )
			throw new VCFHeaderParseException(MessageFormat.format(vmeResource.EXCEPTION_2013, ""));
		if ( foundHeaderLine == false )
			throw new VCFHeaderParseException(MessageFormat.format(vmeResource.EXCEPTION_2014, ""));
		return mi;
	}

	protected MetaInfoEntry parseMetaInfoEntry( String line, boolean isImport ) throws VCFHeaderParseException {
		
		int index;

		// Rows without "=" are split at the first tab; unparsable rows fall back to the whole line
		String type_string = "";
		String value_string = "";
		try{
			if (line.indexOf("=") != -1) {
				type_string = line.substring(0, line.indexOf("="));
				value_string = line.substring(line.indexOf("=") + 1);
			} else {
				// Spaces become underscores, and this rewritten line is also what setAllEntry
				// stores below.
				line = line.replaceAll(" ", "_");
				type_string = line.substring(0, line.indexOf("\t"));
				value_string = line.substring(line.indexOf("\t") + 1);
			}
		}catch(StringIndexOutOfBoundsException e){
			
			type_string = line;
			value_string = line;
			logger.warn("Parsing problem with meta info entry: "+ line);
		}

		MetaInfoEntryType miet = null;
		try {
			// Any type name that fromString rejects becomes OTHER, which parseMetaInfo files in
			// the others list.
			miet = MetaInfoEntryType.fromString(type_string.trim());
		} catch (IllegalArgumentException e) {
			miet = MetaInfoEntryType.OTHER;
			logger.warn("Undetermined type for meta info entry: "+ type_string);
		}
		MetaInfoEntry mie = new MetaInfoEntry();
		mie.setAllEntry( line );
		mie.setType(miet);
		if (mie.getType().equals(MetaInfoEntryType.INFO) || mie.getType().equals(MetaInfoEntryType.FORMAT)) {
			try {
				// The text between "<" and the last character is cut out, and each field is read
				// from its key up to the next key, skipping the comma. The parse relies on the
				// keys appearing in ID, Number, Type, Description order. For example,
				// <ID=DP,Number=1,Type=Integer,Description="Depth"> gives DP, 1, Integer and
				// "Depth" with its quotes.
				line = line.substring(line.indexOf("<") + 1, line.length() - 1);
				String v1 = line.substring(line.indexOf("ID=") + 3, line
						.indexOf("Number=") - 1);
				String v2 = line.substring(line.indexOf("Number=") + 7, line
						.indexOf("Type=") - 1);
				String v3 = line.substring(line.indexOf("Type=") + 5, line
						.indexOf("Description=") - 1);
				String v4 = line.substring(line.indexOf("Description=") + 12);
				mie.setValues(new String[] { v1, v2, v3, v4 });
			} catch (Exception e) {
				throw new VCFHeaderParseException(MessageFormat.format(vmeResource.EXCEPTION_2010, line));
			}
		} else if (mie.getType().equals(MetaInfoEntryType.FILTER)) {
			try {
				line = line.substring(line.indexOf("<") + 1, line.length() - 1);
				// ID and Description are matched without "=", and the offsets 3 and 12 skip each
				// key and its "="; for example, <ID=q10,Description="Low"> gives q10 and "Low".
				String v1 = line.substring(line.indexOf("ID") + 3, line.indexOf("Description") - 1);
				String v2 = line.substring(line.indexOf("Description") + 12);
				mie.setValues(new String[] { v1, v2 });
			} catch (Exception e) {
				throw new VCFHeaderParseException(MessageFormat.format(vmeResource.EXCEPTION_2011,line) );
			}
		} else if (mie.getType().equals(MetaInfoEntryType.CONTIG)) {
			try {

				if (line.indexOf("length") != -1) {// contig includes the length
					line = line.substring(line.indexOf("<") + 1, line
							.length() - 1);
					String v1 = line.substring(line.indexOf("ID") + 3, line
							.indexOf("length") - 1);
					String v2 = line.substring(line.indexOf("length") + 7);

					// With isImport, every "chr" is removed from the name. Otherwise a numeric
					// name, or X, Y, M or MT in any case, gets "chr" prepended. So ID=1,length=100
					// yields chr1 and 100, while chr1 or other names stay as written.
					if (isImport)
						mie.setValues(new String[] { v1.replace("chr", ""), v2 });//strip the chr
					else {
						try {
							Integer.parseInt(v1);
							mie.setValues(new String[] { "chr" + v1, v2 });//add a chr
						} catch (Exception e) {// not numeric
							if ((v1.equalsIgnoreCase("X"))
									|| (v1.equalsIgnoreCase("Y"))
									|| (v1.equalsIgnoreCase("M"))
									|| (v1.equalsIgnoreCase("MT")))
								mie.setValues(new String[] { "chr" + v1, v2 });// X, Y, M and MT get a chr
							else
								mie
										.setValues(new String[] { v1,v2 });// other contigs are fine
						}
					}
				} else {
					line = line.substring(line.indexOf("<") + 1, line
							.length() - 1);
					// Without a length, every character after "ID=" becomes the name, and the same
					// chr rules as above apply.
					String v1 = line.substring(line.indexOf("ID") + 3);
					if (isImport)
						mie.setValues(new String[] { v1.replace("chr", "") });//strip the chr
					else {
						try {
							Integer.parseInt(v1);
							mie.setValues(new String[] { "chr" + v1 });//add a chr
						} catch (Exception e) {
							if ((v1.equalsIgnoreCase("X"))
									|| (v1.equalsIgnoreCase("Y"))
									|| (v1.equalsIgnoreCase("M"))
									|| (v1.equalsIgnoreCase("MT")))
								mie.setValues(new String[] { "chr" + v1 });
							else
								mie.setValues(new String[] { v1 });
						}
					}
				}
			} catch (Exception e) {
				throw new VCFHeaderParseException(MessageFormat.format(vmeResource.EXCEPTION_2011,line) );
			}
		} else {
			if (mie.getType().equals(MetaInfoEntryType.ANNOTATION_SOURCES)) {
				// One pair of surrounding brackets is stripped before splitting on commas, so
				// [a,b] gives a and b.
				if (value_string.startsWith("[") && value_string.endsWith("]"))
					value_string = value_string.substring(1, value_string.length() - 1);

				mie.setValues(value_string.split(","));
			}else if(mie.getType().equals( MetaInfoEntryType.FILEUTCTIME ) ){
				mie.setValues( new String[]{ line.substring( line.indexOf( "=" ) + 1, line.length()).trim() } );
			}else if(mie.getType().equals( MetaInfoEntryType.SAMPLEQC ) ){
				// An empty value leaves the entry without values. Otherwise one pair of angle
				// brackets is stripped and the text is split at the first comma only, with each
				// side trimmed; <PASS, low depth, x> gives PASS and "low depth, x". A comma at
				// position 0 keeps the whole text as one value.
				if( value_string.length() > 0 ){
					if( value_string.startsWith( "<" ) && value_string.endsWith( ">") ){
						value_string = value_string.substring( 1, value_string.length() - 1 );
					}
					index = value_string.indexOf( "," );
					List<String> values = new ArrayList<String>();
					if( index > 0){
						values.add( value_string.substring( 0, index ).trim() );
						values.add( value_string.substring( index + 1 ).trim() );
					}else
						values.add( value_string.trim() );
					mie.setValues( values.toArray( new String[ 0 ] ) );
				}
			}else if(mie.getType().equals( MetaInfoEntryType.OVERALLCALL ) ){
				// Same split as SAMPLEQC: at most two values, divided at the first comma found
				// after position 0.
				if( value_string.length() > 0 ){
					if( value_string.startsWith( "<" ) && value_string.endsWith( ">") ){
						value_string = value_string.substring( 1, value_string.length() - 1 );
					}
					index = value_string.indexOf( "," );
					List<String> values = new ArrayList<String>();
					if( index > 0){
						values.add( value_string.substring( 0, index ).trim() );
						values.add( value_string.substring( index + 1 ).trim() );
					}else
						values.add( value_string.trim() );
					mie.setValues( values.toArray( new String[ 0 ] ) );
				}
			}
			else
				mie.setValues( new String[] { value_string } );
		}

		return mie;
	}
}
