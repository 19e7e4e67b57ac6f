/*
 * Two integer mode codes, 0 and 1.
 */
package com.drariro.android.air.newUi;

public class TypeConstants {
    public final static int MODE_FIRST = 0;
    public final static int MODE_SECOND = 1;
}
