/*
 * Reads a VCF text file one record ahead. The constructor parses all leading "#" lines into a
 * MetaInfo header and also parses the first data record. Each readNext call returns that held
 * record and parses the next non-empty line into its place. Callers loop on hasNext and readNext,
 * then call close to release the reader.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class BufferedVcfFile {

	private BufferedReader br;
	private ReaderFactory readerFactory;
	private MetaInfo header;
	private Logger logger = Logger.getLogger( VcfFile.class );
	private Record nextRecord;
	
	
	public BufferedVcfFile(File vcfFile )throws Exception{
		readerFactory = new GenericReaderFactory();
		try{
			init( vcfFile );
		} catch( Exception e ){
			if( br != null )
				br.close();
			throw e;
		}
	}
	
	private void init( File vcfFile ) throws Exception{
		logger.info( "BufferedVcfFile.init(" + vcfFile.getAbsolutePath() + ")" );
		br = new BufferedReader( new FileReader( vcfFile ) );
		
		String line ;
		String header = "";
		line = br.readLine();
		while( line != null && line.startsWith( "#" ) ){
			line = line.trim();
			header += line + "\n";
			line = br.readLine();
		}
		// Drops the newline added after the last trimmed header line; a file with no "#" lines
		// passes an empty string.
		if( !header.isEmpty() )
			header = header.substring( 0, header.length() - 1 );
		this.setHeader( readerFactory.generateMetaInfo( header, false ) );
		
		//read first record
		while( line != null ){
			line = line.trim();
			if( !line.isEmpty() && !line.startsWith( "#" ) ){
				nextRecord = readerFactory.generateRecord( line );
				break;
			}
			line = br.readLine();
		}
	}
	
	public Record peekNext(){
		return nextRecord;
	}
	
	public boolean hasNext(){
		return (nextRecord != null);
	}
	
	public Record readNext() throws Exception{
		Record returnRecord = peekNext();
		if (returnRecord==null)
			return null;
		String line;
		// Cleared first so that reaching end of file leaves hasNext false once this record is
		// returned.
		nextRecord = null;
		while ((line = br.readLine()) != null){
			line = line.trim();
			if( !line.isEmpty() ){
				nextRecord = readerFactory.generateRecord( line );
				break;
			}
		}
		return returnRecord;
	}

	public void setHeader(MetaInfo header) {
		this.header = header;
	}

	public MetaInfo getHeader() {
		return header;
	}
	
	public void close() throws IOException{
		br.close();
	}
}
