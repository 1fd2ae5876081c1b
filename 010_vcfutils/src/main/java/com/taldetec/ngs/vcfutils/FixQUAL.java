/*
 * Rewrites a VCF file, replacing every record's QUAL through Record.replaceQUALwithBayesian, and
 * writes the header first and then all records in sorted order. The private constructor does the
 * whole job in one pass. It opens the input, builds a sorted set ranked by contig order, loads and
 * rewrites every record into it, then writes the set out. All records stay in memory until the
 * end, and the counts of records read and written are logged.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordComparator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class FixQUAL {

	BufferedVcfFile vcf;
	BufferedWriter writer;
	TreeSet<Record> sortBuffer;
	Record record;
	private Logger logger = Logger.getLogger( FixQUAL.class );

	int totalRecordsFile1 = 0;
	int totalRecordsWritten = 0;
	private HashMap<String, Integer> contigs;


	public static void replaceGATKQUAL( File input, File output)throws Exception{
		new FixQUAL(input, output);		 
	}


	private FixQUAL( File input, File output) throws Exception{
		logger.info( "Starting FixQUAL()" );
		long startTime = new Date().getTime();
		vcf = new BufferedVcfFile( input );
		try{
			writer = new BufferedWriter( new FileWriter( output ) );

			initHeaderOrder();
			writeHeader();
			// Both files are closed even when a step throws, and the writer closes in an inner
			// finally so it still closes if vcf.close fails. The summary is logged only after
			// success.
			replaceGATKQUAL();
		}
		finally{
			try{
				vcf.close();
			}
			finally{
				if( writer != null )
					writer.close();
			}
		}
		printSummary();
		logger.info( "End FixQUAL()" );
		logger.info( "Elapsed time is "+ ( new Date().getTime() - startTime) +" milliseconds." );
	}

	private void initHeaderOrder() throws Exception{
		if( vcf.getHeader().getContigs() == null || vcf.getHeader().getContigs().size() == 0 ){
			logger.info( "No contig header found. Sorting according to hg19 order. For other contigs order is lexicographical." );
			logger.info( "Please add contigs to vcf header for correct results" );
			contigs = null;
		}
		else{
			logger.info( "At least one contig header is found. Sorting according to contig order" );
			contigs = new HashMap<String, Integer>();
			// Contig ranks start at 1 in header order, keyed on each entry's first value; for
			// example, contigs chr1 and chr2 map to 1 and 2.
			int index = 1;
			for( MetaInfoEntry mi : vcf.getHeader().getContigs() ){
				contigs.put( mi.getValues()[ 0 ], index++ );
			}
		}

		if( contigs == null )
			sortBuffer = new TreeSet<Record>( new RecordComparator() );
		else
			sortBuffer = new TreeSet<Record>( new RecordComparator(contigs) );
	}

	private void printSummary() throws Exception{
		logger.info( "FixQUAL stats: " );
		logger.info( "Number of records in input file: "+ totalRecordsFile1 );
		logger.info( "Number of records written to GATK QUAL VALUE fixed file: "+ totalRecordsWritten );	
	}


	private void writeHeader() throws Exception{
		String s = vcf.getHeader().toString();
		writer.write( s );
	}


	private void replaceGATKQUAL() throws Exception{

		Record r;
		while( vcf.hasNext() ){
			r = vcf.readNext();
			if( r != null ){
				r.replaceQUALwithBayesian();

				// A TreeSet keeps no record that the comparator ranks equal to one already held,
				// so totalRecordsWritten can be lower than totalRecordsFile1.
				sortBuffer.add( r );
				totalRecordsFile1++;
			}
		}
		writeBuffer();
	}

	private void writeBuffer() throws IOException{
		Iterator<Record> it = sortBuffer.iterator();
		Record r;
		while( it.hasNext() ){
			r = it.next();
			writer.write( r.toString() + "\n" );
			totalRecordsWritten++;
		}
		sortBuffer.clear();
	}

}
