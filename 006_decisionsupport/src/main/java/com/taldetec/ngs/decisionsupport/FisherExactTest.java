package com.taldetec.ngs.decisionsupport;

/**
 * Fisher's exact test on a 2x2 table [[a, b], [c, d]] from a table of log factorials.
 */
public class FisherExactTest {

    /**
     * logFactorial[i] = ln(i!) for i = 0..n.
     */
    public static double[] computeLogFactorialArray(int n) {
        double[] logFactorial = new double[Math.max(n, 0) + 1];
        for (int i = 1; i < logFactorial.length; i++) {
            logFactorial[i] = logFactorial[i - 1] + Math.log(i);
        }
        return logFactorial;
    }

    /**
     * tails: 1 = left (a or fewer), 2 = right (a or more), otherwise two-sided (every table with
     * the same margins no more likely than the observed one). The table total must not exceed
     * the size of logFactorial.
     */
    public static double fisher(int a, int b, int c, int d, int tails, double[] logFactorial) throws Exception {
        int n = a + b + c + d;
        if (a < 0 || b < 0 || c < 0 || d < 0) throw new Exception("Negative count in contingency table");
        if (n >= logFactorial.length) throw new Exception("Contingency table total " + n + " exceeds log factorial table size " + (logFactorial.length - 1));
        int row1 = a + b, col1 = a + c;
        int min = Math.max(0, col1 - (n - row1)), max = Math.min(row1, col1);
        double pObserved = hypergeometric(a, row1, col1, n, logFactorial);
        double p = 0;
        for (int x = min; x <= max; x++) {
            double px = hypergeometric(x, row1, col1, n, logFactorial);
            if ((tails == 1 && x <= a) || (tails == 2 && x >= a)
                    || (tails != 1 && tails != 2 && px <= pObserved * (1 + 1e-7))) {
                p += px;
            }
        }
        return Math.min(p, 1.0);
    }

    private static double hypergeometric(int x, int row1, int col1, int n, double[] lf) {
        return Math.exp(lf[row1] + lf[n - row1] + lf[col1] + lf[n - col1]
                - lf[n] - lf[x] - lf[row1 - x] - lf[col1 - x] - lf[n - row1 - col1 + x]);
    }
}
