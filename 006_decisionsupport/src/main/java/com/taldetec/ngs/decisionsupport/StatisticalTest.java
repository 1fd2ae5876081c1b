/*
 * Runs Fisher's exact test or a chi-squared test on a 2x2 contingency table. Fisher is the
 * default, and its log-factorial table is computed once in the constructor from the given sample
 * size, then reused for every run.
 */
package com.taldetec.ngs.decisionsupport;

public class StatisticalTest
{

    public static enum TestType
    {

        FISHER_EXACT, CHI_SQUARED
    };
    private double[] logFactorial;
    private TestType test;

    public StatisticalTest(int sampleSize)
    {
        this.test = TestType.FISHER_EXACT;
        this.logFactorial = FisherExactTest.computeLogFactorialArray(sampleSize);
    }
    
    public void setTest(TestType test)
    {
        this.test = test;
    }
    
    public TestType getTest(){
        return this.test;
    }

    public double runTest(int[][] contingencyTable) throws Exception
    {
        if (this.test == TestType.FISHER_EXACT)
        {
            return FishersExactTest(contingencyTable);
        }
        else
        if (this.test == TestType.CHI_SQUARED)
        {
            return ChiSquaredTest(contingencyTable);
        }
        
        // Reached only when the test type has been set to null.
        return -1d;
    }

    private double FishersExactTest(int[][] contingencyTable) throws Exception
    {
        // Cells are passed row by row: [0][0], [0][1], [1][0], [1][1].
        return FisherExactTest.fisher(contingencyTable[0][0], contingencyTable[0][1], contingencyTable[1][0], contingencyTable[1][1], 4, this.logFactorial);
    }

    private double ChiSquaredTest(int[][] contingencyTable) throws Exception
    {
       return ChiSquareTest.test(contingencyTable);
    }
}
