package com.drariro.android.air.camera;

import com.drariro.android.air.camera.utils.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

public class FilterPresets {
	
	private static FilterPresets instance;
	
	private FilterPresets(){
		
	}
	
	/**
	 * Creates the single instance on first use. The second check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static FilterPresets getInstance(){
		if (instance == null){
			synchronized (FilterPresets.class) {
				if(instance == null){
					instance = new FilterPresets();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Builds a new list on every call, so a caller may change it without affecting others. NORMAL
	 * is the unfiltered preset, and every preset starts at strength 0.
	 */
	public List<FilterItem> getFilters(){
		List<FilterItem> resultList = new ArrayList<FilterItem>();
		resultList.add(new FilterItem("原始",FilterType.NORMAL,0));
		resultList.add(new FilterItem("暧昧",FilterType.ACV_AIMEI,0));
		resultList.add(new FilterItem("淡蓝",FilterType.ACV_DANLAN,0));
		resultList.add(new FilterItem("蛋黄",FilterType.ACV_DANHUANG,0));
		resultList.add(new FilterItem("复古",FilterType.ACV_FUGU,0));
		resultList.add(new FilterItem("高冷",FilterType.ACV_GAOLENG,0));
		resultList.add(new FilterItem("怀旧",FilterType.ACV_HUAIJIU,0));
		resultList.add(new FilterItem("胶片",FilterType.ACV_JIAOPIAN,0));
		resultList.add(new FilterItem("可爱",FilterType.ACV_KEAI,0));
		resultList.add(new FilterItem("落寞",FilterType.ACV_LOMO,0));
		resultList.add(new FilterItem("加强",FilterType.ACV_MORENJIAQIANG,0));
		resultList.add(new FilterItem("暖心",FilterType.ACV_NUANXIN,0));
		resultList.add(new FilterItem("清新",FilterType.ACV_QINGXIN,0));
		resultList.add(new FilterItem("日系",FilterType.ACV_RIXI,0));
		resultList.add(new FilterItem("温暖",FilterType.ACV_WENNUAN,0));
		return resultList;
	}
}
