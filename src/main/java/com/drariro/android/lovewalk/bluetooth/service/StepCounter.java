/*
 * Holds running step, distance and calorie totals and pushes them to registered listeners.
 * setValues replaces the totals and zeroes calories, addValues adds to them, and update re-sends
 * them unchanged. Each change calls every listener synchronously, in registration order.
 */
package com.drariro.android.lovewalk.bluetooth.service;

import android.hardware.SensorListener;

import java.util.ArrayList;

/*
 * 计数
 * 1.实现SensorListener接口
 * 2.定义接口StepListener，主要是有两个操作，一个是更新，一个是重置计数
 */
public class StepCounter implements SensorListener{
	private int steps = 0;
	private int distance = 0;
	private int calories = 0;
	/**
	 * There is no duplicate check, so a listener added twice is notified twice.
	 */
	private ArrayList<StepListener> listeners = new ArrayList<StepListener>();
	
	/* 设置步数和距离，卡路里清零 */
	public void setValues(int steps, int distance){
		this.steps = steps;
		this.distance = distance;
		this.calories = 0;
		notifyListeners();
	}
	
	public int getSteps(){
		return steps;
	}
	
	/* Listener排查与处理 */
	public void notifyListeners() {
		for (StepListener listener : listeners){
			listener.onUpdate(steps, distance, calories);
		}
	}

	/* 更新与重置 */
	public void update(){
		notifyListeners();
	}
	
	public void reset() {}

	public void onAccuracyChanged(int sensor, int accuracy) {}

	public void onSensorChanged(int sensor, float[] values) {}
	
	/**
	 * The three sums are plain int additions, so very large totals wrap around; e.g. 100 steps
	 * plus 20 gives 120.
	 */
	public void addValues(int numSteps, int dist, int weight){
		this.steps += numSteps;
		this.distance += dist;
		this.calories += weight;
		notifyListeners();
	}
	
	/* get distance */
	public int getDistance(){
		return distance;
	}

	/* 加入listener */
	public void addListener(StepListener listener) {
		listeners.add(listener);
	}
	
	/* 接口定义 */
	public interface StepListener {
		void onUpdate(int steps, int distance, int calories);
		void onReset();
	}
}
