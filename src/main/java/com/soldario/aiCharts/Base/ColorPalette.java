package com.soldario.aiCharts.Base;

import android.graphics.Color;

/**
 * A ColorPalette instance represents a collection of colors used to fill FillElement objects.
 */
public final class ColorPalette {

	/**
	 * Gets the default palette.
	 */
	public static final ColorPalette DEFAULT = new ColorPalette(0xFFFF0000, 0xFFFFA500, 0xFFFFFF00, 0xFF008000, 0xFF0000FF, 0xFF4B0082,
			0xFFEE82EE);

	/**
	 * Gets the light palette.
	 */
	public static final ColorPalette LIGHT = new ColorPalette(0xFF9999ff, 0xff993366, 0xffffffcc);

	/**
	 * Gets the dark palette.
	 */
	public static final ColorPalette DARK = new ColorPalette(0xFF004586, 0xFFFF420E, 0xFFFFD320, 0xFF579D1C, 0xFF7E0021, 0xFF7E0021);

	/**
	 * Gets the muted palette.
	 */
	public static final ColorPalette MUTED = new ColorPalette(0xFFA3A3A3, 0xFF7A7A7A, 0xFF282828, 0xFF484848);

	/** Palette colors. */
	private final int[] colors;

	/**
	 * Instantiates a new instance of the ColorPalette class.
	 * 
	 * @param colors
	 *            the palette colors.
	 */
	public ColorPalette(int... colors) {
		// The array is kept as passed and returned by getColors(), so changes to it change the
		// palette.
		this.colors = colors;
	}

	/**
	 * Interpolates the specified colors.
	 * 
	 * @param colorFirst
	 *            the first color in gradient.
	 * @param colorLast
	 *            the last color in gradient.
	 * @param aPaletteSize
	 *            the size the gradient.
	 * @return the array of interpolated colors.
	 */
	public static ColorPalette interpolate(int colorFirst, int colorLast, int aPaletteSize) {
		// At least two entries are required.
		if (aPaletteSize < 2)
			throw new IllegalArgumentException("paletteSize");

		int[] result = new int[aPaletteSize];

		// Initial values for A, R, G, B components
		int a = Color.alpha(colorFirst);
		int r = Color.red(colorFirst);
		int g = Color.green(colorFirst);
		int b = Color.blue(colorFirst);

		// Delta values for A, R, G, B components
		int deltaA = Color.alpha(colorLast) - a;
		int deltaR = Color.red(colorLast) - r;
		int deltaG = Color.green(colorLast) - g;
		int deltaB = Color.blue(colorLast) - b;

		// Entry i is first + delta * i / size with integer division. For example, size 4 with red
		// going 0 to 255 gives 0, 63, 127, 191.
		for (int i = 0; i < aPaletteSize; i++)
			result[i] = Color.argb(a + (deltaA * i / aPaletteSize), r + (deltaR * i / aPaletteSize), g + (deltaG * i / aPaletteSize), b + (deltaB * i / aPaletteSize));

		return new ColorPalette(result);
	}

	/**
	 * The array of colors.
	 * 
	 * @return the array of colors
	 */
	public int[] getColors() {
		return this.colors;
	}

	/**
	 * Gets the color at the specified index, wrapping around the palette.
	 * 
	 * @return the color.
	 */
	public int getColor(int index) {
		// Indexes wrap: index 7 in a 3-color palette gives color 1. A negative index or an empty
		// palette throws.
		return this.colors[index % this.colors.length];
	}

	/**
	 * Gets the size of palette.
	 * 
	 * @return the number of colors.
	 */
	public int getCount() {
		return this.colors.length;
	}
}
