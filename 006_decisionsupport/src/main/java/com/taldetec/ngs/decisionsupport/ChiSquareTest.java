/*
 * Copies the top-left 2x2 cells into the long table commons-math needs and returns its chi-square
 * p-value; other cells are ignored.
 */
package com.taldetec.ngs.decisionsupport;

import org.apache.commons.math.stat.inference.TestUtils;

/** 
 * Wrapper class to call Chi Squared test from commons.math
 */
public class ChiSquareTest {
    
	public static double test(int[][] contingencyTable) throws Exception
	{
		long table[][] = new long[2][2];
		table[0][0] = contingencyTable[0][0];
		table[0][1] = contingencyTable[0][1];
		table[1][0] = contingencyTable[1][0];
		table[1][1] = contingencyTable[1][1];
		return TestUtils.chiSquareTest(table);
	}

}
