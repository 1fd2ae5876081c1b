package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * <p>
 * FastaStreamer reads a fasta file that could be as large as a genome. It assumes the individual
 * sequences are presented one after another as tags and subSequences of the sequences are requested
 * successively by their indexes starting from smallest first.
 * </p> 
 *
 */
public class FastaStreamer {
    private static final char EOF = (char) -1;
    public static final int NONE = -1;
    public static final char MISSING_BASE = 'x';

    private String filename = null;
    private FileReader fr = null;
    private BufferedReader br = null;
    private char base;
    private boolean inComment = false;
    private int contextEnd = 0;
    /**
     * Starting at MIN_VALUE means the first request can never count as a decreasing start.
     */
    private int lastStart = Integer.MIN_VALUE;
    private int contextLength = 0;
    /**
     * This is a circular buffer: position p is kept at index p % contextLength. It starts empty
     * and is grown to fit the widest request.
     */
    private char[] context = new char[contextLength];
    private int firstPositionRead = NONE;
    private int lastPositionRead = NONE;
    private int currentTagIndex = 0;

    FastaStreamer() {
    }

    public FastaStreamer(String filename) throws java.io.IOException {
        this.filename = filename;
        this.fr = new FileReader(filename);
        br = new BufferedReader(fr);
        //Take out all whitespace preceding the first base
        do 
        {
        	// base always holds the next unconsumed character; this primes it with the first
        	// non-whitespace one.
        	base = (char) br.read();
        } while(Character.isWhitespace(base));
    }
    
    public void closeQuietly() {
    	try {
    		if (br != null)
    			br.close();		
    	} catch(IOException nope) {}
    }
    
    /**
     * @see java.lang.Object#finalize()
     */   
    protected void finalize() throws Throwable {
    	closeQuietly();
    	super.finalize();
    }

    public final int getCurrentTagIndex() {
        return this.currentTagIndex;
    }

    /**
     * An efficient utility to extract a sub-sequence of a contig. This
     * method assumes the reference sequence was pre-sorted into contigs and the contigs are
     * presented successively (streamed) to the utility.
     * @parameter contigIndex is present in the request to indicate that the utility has to skip a certain 
     * number of contigs as it is receiving requests. The contigIndex should monotonically increase. 
     * @parameter subStart is a 1-based starting position of the requested subsequence. It can be 
     * lower than the contig starting position. In such a case, the utility prepends 'x's to the response
     * subsequence. 
     * @parameter subEnd is the 1-based, inclusive ending position of the requested subsequence. Positions
     * past the end of the contig are returned as 'x's.
     */
    public String getSubseq(int contigIndex, int subStart, int subEnd)
            throws java.io.IOException {     
        // Moving to a later contig drops the buffer and skips headers until that contig is
        // reached.
        if (this.currentTagIndex < contigIndex) {
            this.reset(contigIndex);
        }

        if (this.isDecreasing(contigIndex, subStart, subEnd)) {
            return null;
        }

        this.lastStart = subStart;

        // The buffer must hold the whole window. Otherwise wrapping writes would overwrite
        // positions still needed for this result.
        if ((subEnd - subStart + 1) > this.contextLength) {
            growContext(subEnd - subStart + 1);
        }

        int i;
        int refI;

        //In file based contexts, 1 based FASTA positions correspond to 0 based array/buffer indexes
        //So there is no -1 conversion here
        refI = (this.contextEnd + 1) %  this.contextLength;

        // Reading stops at subEnd, at end of file, or at the next '>' header, leaving base on the
        // '>' for nextTag.
        while (this.contextEnd < subEnd) {
            nextBase();
            if ((base == EOF) || (base == '>')) {
                break;
            } else {
                this.contextEnd++;
                this.context[refI] = base;
                if (++refI == this.contextLength) {
                    refI = 0;
                }
            }
        }

        StringBuilder subseq = new StringBuilder(subEnd - subStart + 1);
        int lastRefI;

        // Positions below 1 are padded. With subStart=-2 and subEnd=3 the result is "xxx" followed
        // by bases 1 to 3.
        for (i = subStart; i < 1; i++) {
            subseq.append(MISSING_BASE);
        }
        this.firstPositionRead = i;

        // Positions past the last base of the contig are padded with 'x' after this loop.
        lastRefI = Math.min(subEnd, this.contextEnd);
        while (i <= lastRefI) {
            subseq.append(this.context[(i++ % this.contextLength)]);
        }
        this.lastPositionRead = i - 1;

        for (; i <= subEnd; i++) {
            subseq.append(MISSING_BASE);
        }

        return subseq.toString();
    }

    /**
     * Reads away contigs reseting the utility and preparing it to read the contig requested.
     */
    private void reset(int contigIndex) throws java.io.IOException {
        this.contextEnd = 0;
        this.lastStart = Integer.MIN_VALUE;
        this.contextLength = 0;
        this.context = new char[contextLength];
        this.firstPositionRead = 0;
        this.lastPositionRead = 0;
        // Headers are counted from 1, so the first contig is index 1. If the file runs out first,
        // nextTag sets the index to NONE.
        while ((contigIndex > this.currentTagIndex) && (nextTag() != null)) {
        }
    }

    /**
     * returns true if the indexes are inconsistent or not in increasing order; false if they are.
     */
    private boolean isDecreasing(int contigIndex, int subStart, int subEnd) {
        boolean isDecreasing = false;
        // Requests must not go back to an earlier contig, must not start before the previous start
        // within the same contig, and need start no greater than end.
        if ((contigIndex < this.currentTagIndex) ||
            ((contigIndex == this.currentTagIndex) && (subStart < this.lastStart)) ||
            (subStart > subEnd)) {
            isDecreasing = true;
            String call = "FastaStreamer.getSubseq(contigIndex=" + contigIndex + ", start=" +
                          subStart + ", end=" + subEnd + ")";

            System.err.println("Error: " + call);

            if (contigIndex < this.currentTagIndex) {
                System.err.println("       contigIndex must not be less than previous contig index " +
                                   this.currentTagIndex + ".");
            } else if (subStart < this.lastStart) {
                System.err.println("       start must not be less than previous start (" +
                                   this.lastStart + ")");
            }
            if (subStart > subEnd) {
                System.err.println("       start must not be greater than end.");
            }
        }
        return isDecreasing;
    }

    /**
     * Grows the context arrray by physically moving its elements.
     */
    private void growContext(int newSize) {
        char[] temp = this.context;
        this.context = new char[newSize];
        int i;

        //In file based contexts, 1 based FASTA positions correspond to 0 based array/buffer indexes
        //So there is no -1 conversion here
        int contextStart = Math.max(1, this.contextEnd - this.contextLength + 1);

        // Each held position is copied to its slot modulo the new size. For example, with length 4
        // and contextEnd 10, positions 7 to 10 move to i % newSize.
        for (i = contextStart; i <= this.contextEnd; i++) {
            this.context[i % newSize] = temp[i % this.contextLength];
        }
        this.contextLength = newSize;
    }

    /**
     * This skips whitespace and ';' comments up to the line end, and does not read past EOF or a
     * '>' already in base.
     */
    private void nextBase() throws IOException {
        while ((base != EOF) && (base != '>')) {
            base = (char) br.read();
            if (base == ';') {
                this.inComment = true;
            } else if (inComment) {
                if ((base == '\n') || (base == '\r')) {
                    this.inComment = false;
                }
            } else if (!Character.isWhitespace(base)) {
                break;
            }
        }
    }

    /**
     * The returned tag includes the leading '>' and ends before any ';' comment. The rest of the
     * header line is skipped, and its newline is left in base.
     */
    public String nextTag() throws IOException {
        while ((base != EOF) && (base != '>')) {
            base = (char) br.read();
        }
        if (base != '>') {
            this.currentTagIndex = NONE;
            return null;
        } else {
            StringBuilder tag = new StringBuilder();

            while ((base != EOF) && (base != '\n') && (base != '\r') && (base != ';')) {
                tag.append(base);
                base = (char) br.read();
            }
            while ((base != EOF) && (base != '\n') && (base != '\r')) {
                base = (char) br.read();
            }
            this.currentTagIndex++;
            return tag.toString();
        }
    }

    public int getFirstPositionRead() {
        return this.firstPositionRead;
    }

    public int getLastPositionRead() {
        return this.lastPositionRead;
    }

    /**
     * This is the number of real, unpadded bases in the last result.
     */
    public int getNumBasesLastRead() {
        return this.lastPositionRead - this.firstPositionRead + 1;
    }
}
