/*
 * Holds one image's id, size, orientation, file path and checked state.
 */
package com.drariro.android.air.imagepicker;

import java.io.Serializable;

public class ItemImageInfo implements Serializable {
	public long imageId;
	public long size;
	public String orientation;
	public String filePath;
	public boolean isChecked = false;
}
