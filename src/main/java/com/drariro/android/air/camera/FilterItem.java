package com.drariro.android.air.camera;

import com.drariro.android.air.camera.utils.GPUImageFilterTools.FilterType;

/**
 * Holds a filter's label, type and strength. All fields are set only in the constructor.
 */
public class FilterItem {
	
	private int strength;
	private String label;
	private FilterType filterType;
	
	public FilterItem(String label, FilterType filterType, int strength){
		this.filterType = filterType;
		this.strength = strength;
		this.label = label;
	}
	
	public int getStrength() {
		return strength;
	}

	public String getLabel() {
		return label;
	}
	

	public FilterType getFilterType() {
		return filterType;
	}
}
