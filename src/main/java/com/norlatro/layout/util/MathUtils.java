/*
 * Multiplies and divides doubles through BigDecimal built from their decimal strings, so 0.1 * 3
 * returns 0.3 rather than 0.30000000000000004.
 */
package com.norlatro.layout.util;

import java.math.BigDecimal;

public class MathUtils {

    public static double divide(double a, double b) {
        // Keeps 10 decimal places, rounding half up: 1 / 3 gives 0.3333333333; a zero divisor
        // throws ArithmeticException.
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), 10, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(double a, double b) {
        return new BigDecimal(String.valueOf(a)).multiply(new BigDecimal(String.valueOf(b))).doubleValue();
    }
}
