package com.soldario.aiCharts.Base;

/**
 * The utils for mathematics.
 */
public final class MathUtils {

	/** 2 times the {@code PI} value. */
	public static final double TWO_PI = Math.PI * 2.0;

	/** The half value of the {@code PI} value. */
	public static final double HALF_PI = Math.PI / 2.0;

	/** The {@code PI} value 1.5 times. */
	public static final double THREE_HALF_PI = Math.PI * 1.5;

	/** The {@code PI} value divided by 4. */
	public static final double QUARTER_PI = Math.PI / 4.0;

	/**
	 * Rounds up to the nearest multiple of the specified number.
	 * 
	 * @param aValue
	 *            the value to ceil.
	 * @param aBase
	 *            the multiple base.
	 * @return ceiled value.
	 */
	public static double ceilToMultiple(double aValue, double aBase) {
		// For example, ceilToMultiple(7, 5) gives 10. A base of 0 gives NaN.
		return aBase * Math.ceil(aValue / aBase);
	}

	/**
	 * Rounds the value to the specific precision determined by range of the values.
	 * 
	 * @param aValue
	 *            the value to round.
	 * @param aRangeValue
	 *            an defining high order digit.
	 * @return rounded value.
	 */
	public static double roundToPrecision(double aValue, double aRangeValue) {
		// Handles zero up front. The scale below does not depend on aValue.
		if (aValue == 0)
			return 0;

		// The number of decimals comes from the range's digit count. For example, range 50 gives c
		// = 1000, so 3.14159 becomes 3.142; range 0.05 gives c = 100.
		double c = Math.pow(10, 1 + Math.abs(Math.ceil(Math.log10(Math.abs(aRangeValue)))));

		return (double) Math.round(aValue * c) / c;
	}

	/**
	 * Rounds down to the nearest multiple of the specified number.
	 * 
	 * @param aValue
	 *            the value to floor.
	 * @param aBase
	 *            the multiple base.
	 * @return floored value.
	 */
	public static double floorToMultiple(double aValue, double aBase) {
		// For example, floorToMultiple(-7, 5) gives -10, because the value is floored toward
		// negative infinity.
		return aBase * Math.floor(aValue / aBase);
	}

	/**
	 * Returns the number, rounded down, to correspond with the specified digit positions.
	 * 
	 * @param aValue
	 *            the value to floor.
	 * @param aPrecision
	 *            the precision.
	 * @return the double
	 */
	public static double floorToDigit(double aValue, int aPrecision) {
		// For example, floorToDigit(1234, 1) uses base 100 and gives 1200. A zero or negative
		// aValue makes log10 produce NaN or -Infinity, so the result is not a number.
		return floorToMultiple(aValue, Math.pow(10, Math.floor(Math.log10(aValue) - aPrecision)));
	}

	/**
	 * Determines whether specified value is equal to the constant.
	 * 
	 * @param aValue
	 *            the value to compare.
	 * @param aConstant
	 *            the constant to compare with.
	 * @return <code>true</code> if values are equal; otherwise, <code>false</code>.
	 */
	public static boolean isEqualTo(Double aValue, double aConstant) {
		// A null value is never equal to the constant.
		return aValue != null && aValue.doubleValue() == aConstant;
	}

	/**
	 * Solves a*x^2 + b*x + c = 0.
	 * 
	 * @return the real roots, or <code>null</code> if there are none.
	 */
	public static double[] solveQuadratic(final double a, final double b, final double c) {
		double[] result = null;

		// With a == 0 the equation is linear and has one root. If b is also 0, null is returned.
		if (a == 0) {
			if (b != 0) {
				result = new double[1];
				result[0] = -c / b;
			}
		} else {
			double discriminant = b * b - 4 * a * c;

			if (discriminant >= 0) {
				double t = Math.sqrt(discriminant);
				result = new double[2];
				// When a > 0 the roots come in ascending order. A zero discriminant returns the
				// same root twice.
				result[0] = (-b - t) / (2 * a);
				result[1] = (-b + t) / (2 * a);
			}
		}

		return result;
	}

	// region [ Clamp functions ]
	/**
	 * Clamp the value to the ranges
	 * 
	 * @param value
	 *            the argument
	 * @param min
	 *            the min value
	 * @param max
	 *            the max value
	 * @return the double
	 */
	public static double clamp(double value, double min, double max) {
		double result = value;

		if (result < min)
			result = min;
		else if (result > max)
			result = max;

		return result;
	}

	/**
	 * Clamp the value to the ranges
	 * 
	 * @param value
	 *            the argument
	 * @param min
	 *            the min value
	 * @param max
	 *            the max value
	 * @return the integer
	 */
	public static int clamp(int value, int min, int max) {
		int result = value;

		if (result < min)
			result = min;
		else if (result > max)
			result = max;

		return result;
	}
	// endregion
}
