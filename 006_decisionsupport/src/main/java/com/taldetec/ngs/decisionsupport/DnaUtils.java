/*
 * Nucleotide helpers for IUB ambiguity codes, complements and simple sequence work. Each base is
 * one bit (A=1, C=2, G=4, T=8): CHAR_TO_BITS turns a letter of either case into its base mask, and
 * BITS_TO_CHAR turns a mask back into a code letter. Combining, expanding and classifying codes
 * are therefore bit operations. OldtoIub and oldRevComp do the same jobs through a string-keyed
 * map and a StringBuilder.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DnaUtils {


	/**
	 * Keys are the sorted uppercase letters of the bases that a code covers.
	 */
	private static Map<String, Character> IUB_CODES = new HashMap<String, Character>();

	static int A = 1;
	static int C = 2;
	static int G = 4;
	static int T = 8;

	// indexed by the low five bits of the character
	static int[] CHAR_TO_BITS = {
		0,  // 0
		A, // 1     A
		C|G|T, // 2    B
		C, // 3     C
		A|G|T, // 4    D
		0, // 5
		0, // 6
		G, // 7     G
		A|C|T, // 8    H
		0, // 9
		0, // 10
		G|T, // 11    K
		0, // 12
		A|C, // 13    M
		A|C|G|T, // 14    N
		0, // 15
		0, // 16
		0, // 17
		A|G, // 18    R
		C|G, // 19    S
		T, // 20    T
		T, // 21    U
		A|C|G, // 22    V
		A|T, // 23    W
		A|C|G|T, // 24    X
		C|T, // 25    Y
		0, // 26
		0, // 27
		0, // 28
		0, // 29
		0, // 30
		0 // 31
	};

	static String BITS_TO_CHAR;

	static {
		IUB_CODES.put("AC", 'M');
		IUB_CODES.put("AG", 'R');
		IUB_CODES.put("AT", 'W');
		IUB_CODES.put("CG", 'S');
		IUB_CODES.put("CT", 'Y');
		IUB_CODES.put("GT", 'K');
		IUB_CODES.put("ACG", 'V');
		IUB_CODES.put("ACT", 'H');
		IUB_CODES.put("AGT", 'D');
		IUB_CODES.put("CGT", 'B');
		IUB_CODES.put("ACGT", 'N');
		IUB_CODES.put("AA", 'A');
		IUB_CODES.put("CC", 'C');
		IUB_CODES.put("GG", 'G');
		IUB_CODES.put("TT", 'T');

		// The index is the base mask: A|G = 5 gives R and 15 gives N; index 0, meaning no known
		// base, is a space.
		BITS_TO_CHAR = " ACMGRSVTWYHKDBN";
	}


	static final int PURINE_BITS = (1<<0) | (1<<2);
	static final int PYRIMIDINE_BITS = (1<<1)|(1<<3);
	private static final char FIVE_BITS = (char)0x1F;

	/**
	 * Handles IUB codes in both cases and swaps square brackets; every other character, including
	 * N, S and W, which are their own complements, comes back unchanged.
	 */
	public static char complement(char b) {
		switch (b) {
		case 'a':
			return 't';
		case 't':
			return 'a';
		case 'c':
			return 'g';
		case 'g':
			return 'c';
		case 'r':
			return 'y';
		case 'y':
			return 'r';
		case 'k':
			return 'm';
		case 'm':
			return 'k';
		case 'b':
			return 'v';
		case 'd':
			return 'h';
		case 'v':
			return 'b';
		case 'h':
			return 'd';
		case 'A':
			return 'T';
		case 'T':
			return 'A';
		case 'C':
			return 'G';
		case 'G':
			return 'C';
		case 'R':
			return 'Y';
		case 'Y':
			return 'R';
		case 'K':
			return 'M';
		case 'M':
			return 'K';
		case 'B':
			return 'V';
		case 'D':
			return 'H';
		case 'V':
			return 'B';
		case 'H':
			return 'D';
		case '[':
			return ']';
		case ']':
			return '[';
		}
		return b;
	}

	public static int countCharInString(String seq, char b) {
		int n, count, i;

		if (seq == null) {
			// -1 marks a null sequence, so it cannot be mistaken for a count of zero.
			return -1;
		}

		n = seq.length();

		for (count = 0, i = 0; i < n; i++) {
			if (seq.charAt(i) == b) {
				count++;
			}
		}

		return count;
	}

	public static int countMismatches(String s, String t) {
		// Counts the positions that differ, case-sensitively; the lengths must match.
		if (s.length() != t.length()) {
			throw new IllegalArgumentException("s ("+s.length()+") and t ("+t.length()+") must have the same length.");
		}

		int numMismatches = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != t.charAt(i)) {
				numMismatches++;
			}
		}
		return numMismatches;
	}

	public static char toIub(char b1, char b2) {
		// Example: 'A' and 'g' give 1|4 = 5, which is R, then lowercase r because one input is
		// lowercase; upper and lower case share their low five bits, so either case maps the same.
		int bits = CHAR_TO_BITS[b1 & FIVE_BITS] | CHAR_TO_BITS[b2 & FIVE_BITS];
		char iub = BITS_TO_CHAR.charAt(bits);
		if (b1 >= 'a' || b2 >= 'a') {
			iub += 32;
		}
		return iub;
	}

	public static char OldtoIub(char b1, char b2) {
		// Each input must be A, C, G or T in either case, since only those pairs have keys;
		// sorting sends both GA and AG to R.
		char iubCode;

		// normalize
		char B1 = Character.toUpperCase(b1);
		char B2 = Character.toUpperCase(b2);

		// set the compare order
		if (B1 > B2) {
			char t = B1;
			B1 = B2;
			B2 = t;
		}

		StringBuilder set = new StringBuilder();
		set.append(B1).append(B2);
		iubCode = IUB_CODES.get(set.toString());

		if (Character.isLowerCase(b1) || Character.isLowerCase(b2)) {
			iubCode = Character.toLowerCase(iubCode);
		}

		return iubCode;
	}

	public static String revComp(String s) {
		char[] c = s.toCharArray();
		int n = c.length;
		char[] rc = new char[n];
		for (int i = 0; i < n; ++i) {
			rc[i] = complement(c[n-1-i]);
		}
		return new String(rc);
	}

	public static String oldRevComp(String s) {
		// create a stringBuilder of the passed in string
		StringBuilder rc = new StringBuilder(s);
		rc.reverse();

		// complement all of the characters of the sequence
		int n = rc.length();
		for (int i = 0; i < n; i++) {
			rc.setCharAt(i, complement(rc.charAt(i)));
		}

		return rc.toString();
	}	

	// returns the complement
	public static String comp(String s) {
		char[] c = s.toCharArray();
		int n = c.length;
		for (int i = 0; i < n; i++) {
			c[i] =complement(c[i]);
		}
		return new String(c);
	}

	public static int baseToInt(char ch) {
		switch (ch) {
		case 'a':
		case 'A':
			return 0;
		case 'c':
		case 'C':
			return 1;
		case 'g':
		case 'G':
			return 2;
		case 't':
		case 'T':
			return 3;
		}
		// Any other character, including ambiguity codes and N, maps to 4.
		return 4;
	}

	/**
	 * Columns are numbered from 1 to the number of columns in the string.
	 * Returns null if the string doesn't have the requested number of columns.
	 */
	public static String getColumn(String sequence, char delim, int k) {
		int i, j, n;

		// k counts from 1, and a k larger than the string length returns null at once.
		if (sequence == null || sequence.length() < 1 || k < 1 || k > sequence.length()) {
			return null;
		}

		i = -1;
		// Finds the (k-1)th delimiter; for "a:b:c", ':' and k 2 it stops at index 1, and the
		// column runs to the next delimiter at 3, giving b. Adjacent delimiters give an empty
		// column, and k 1 starts at 0.
		for (n = 0; n < k-1; n++) {
			i = sequence.indexOf(delim, i+1);
			if (i < 0) {
				break;
			}
		}

		// string doesn't have the requested number of columns
		if (n < k-1) {
			return null;
		}

		// might be double-dashed or the last column
		j = sequence.indexOf(delim, i+1);

		if (j < 0) {
			j = sequence.length();
		}

		return sequence.substring(i+1, j);
	}

	public static boolean isHomozygous(char base) {
		int bits = CHAR_TO_BITS[base & FIVE_BITS];
		// True when the mask has at most one bit set, so single bases and unknown characters (mask
		// 0) count as homozygous, while R or N do not.
		return (bits & (bits - 1)) == 0;
	}

	public static boolean isPurine(char base) {
		int f = CHAR_TO_BITS[base & FIVE_BITS];
		// A code counts as a purine when it covers neither C nor T, so A, G and R qualify.
		return (f & PYRIMIDINE_BITS) == 0;
	}

	public static boolean isPyrimidine(char base) {
		int f = CHAR_TO_BITS[base & FIVE_BITS];
		return (f & PURINE_BITS) == 0;
	}

	public static boolean isTransversion(char b1, char b2) {
		return isPurine(b1) ^ isPurine(b2);
	}

	public static boolean isTransition(char b1, char b2) {
		// True when both bases are in the same class: A,G gives true XOR false, which is true; A,C
		// gives true XOR true, which is false.
		return isPurine(b1) ^ isPyrimidine(b2);
	}

	public static char[] iubToBases(char iubCode) {
		int n = 0;
		char[] bases = new char[4];
		int baseSet =  CHAR_TO_BITS[iubCode & FIVE_BITS];
		if ((baseSet & A) != 0) {
			bases[n++] = 'A';
		}
		if ((baseSet & C) != 0) {
			bases[n++] = 'C';
		}
		if ((baseSet & G) != 0) {
			bases[n++] = 'G';
		}
		if ((baseSet & T) != 0) {
			bases[n++] = 'T';
		}

		// Bases come out in A, C, G, T order, so R gives [A, G]; an unknown character gives an
		// empty array.
		return Arrays.copyOf(bases, n);
	}
}
