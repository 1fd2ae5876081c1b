/*
 * Turns one tab-separated VCF data line into a Record for use through ReaderFactory. Each
 * constructor sets hf to a new HeaderFactory, and the second also stores the given MetaInfo
 * through setMi.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordAltAlleles;
import com.taldetec.ngs.vcfmodel.RecordFilter;
import com.taldetec.ngs.vcfmodel.RecordGenotype;
import com.taldetec.ngs.vcfmodel.RecordGenotypeFormat;
import com.taldetec.ngs.vcfmodel.RecordID;
import com.taldetec.ngs.vcfmodel.RecordInfo;
import com.taldetec.ngs.vcfmodel.RecordQual;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfmodel.util.vmeResource;

import java.text.MessageFormat;

public class GenericReaderFactory extends ReaderFactory {

	public GenericReaderFactory() {
		hf = new HeaderFactory();
	}
	
	public GenericReaderFactory( MetaInfo mi ){
		hf = new HeaderFactory();
		setMi( mi );
	}
		
	@Override
	protected Record parseLine(String line) throws VCFParseException {
		Record r = new Record();
		
		if ( line.length() == 0)
			throw new VCFParseException(MessageFormat.format(vmeResource.EXCEPTION_2007, line + "\n" +
					"Empty line."));
			  
		try { 
		
		// Columns 0 to 7 are required. A shorter line or a non-numeric POS throws inside the try,
		// and the catch rethrows it as a VCFParseException that carries the line.
		String[] tokens = line.split("\t");

		r.setCHROM( tokens[0].trim() );
		r.setPOS( Integer.parseInt( tokens[ 1 ].trim() ) );
		r.setID( new RecordID( tokens[ 2 ].trim() ) );
		r.setREF(tokens[ 3 ].trim() );
		r.setALT( new RecordAltAlleles( tokens[ 4 ].trim() ) );
		r.setQUAL( new RecordQual( tokens[ 5 ].trim() ) );
		r.setFILTER( new RecordFilter( tokens[ 6 ].trim() ) );
		r.setINFO( new RecordInfo( tokens[ 7 ].trim() ) );
		if( tokens.length > 8 )
			r.setFORMAT( new RecordGenotypeFormat( tokens[ 8 ].trim() ) );
		// Each column from index 9 on is one sample genotype that gets the FORMAT keys; for
		// example, 11 columns give 2 genotypes. FORMAT is always set at this point, because more
		// than 9 columns means more than 8.
		if( tokens.length > 9 ){
			
			r.setGENOTYPES( new RecordGenotype[ tokens.length - 9 ] );
			for( int i = 9; i < tokens.length; i++ ){
				r.getGENOTYPES()[ i - 9 ] = new RecordGenotype( tokens[ i ].trim() );
				r.getGENOTYPES()[ i - 9 ].setGenotypeKeys( r.getFORMAT().getKeys() );
			}
		}
		} catch (Exception e){
			throw new VCFParseException(MessageFormat.format(vmeResource.EXCEPTION_2007, line + "\n" +
					e.toString() ));
		}
		return r;
	}
	
	
}
