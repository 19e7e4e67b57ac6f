/*
 * Plain holder for one sleep result. SleepChart reads the 1440-entry stage buffer and its start,
 * end and count fields. The other fields carry the sleep and wake times, deep and light totals,
 * score, validity, and a result code from the RES_TYPE constants.
 */
package com.drariro.air.ble;

public class SleepData {
	public byte[] sleepShowRaw=new byte[1440];//1440个点
	public int sleepShowRawStartI;
	public int sleepShowRawEndI;
	public int sleepShowRawi;
	public byte wakeHour;// 醒来的具体时间
	public byte wakeMin;
	public byte wakeCount;
	public byte sleepHour;// 睡着的具体时间
	public byte sleepMin;
	public int sleepScore;
	public int deepTime;
	public int lightTime;
	public boolean isSleepValid;
	/**
	 * 0 is the default and matches none of the RES_TYPE codes.
	 */
	public int sleepResultType=0;
	//	1表示数据正确无比
	//	2表示用于标识深睡时间过长，结果可能有误
	//	3表示用于标识有意义数据的开始序号没有找到，最保守作为起点时间
	//	4表示用于标识有意义数据的结束序号没有找到，最保守作为结束时间
	//	5表示用于标识有意义数据的开始序号与结束序号都没有找到，都采用最保守的时间

	public static final int RES_TYPE_OK=1;
	public static final int RES_TYPE_MORE_DEEP=2;
	public static final int RES_TYPE_UNCHECKED_BEGIN=3;
	public static final int RES_TYPE_UNCHECKED_END=4;
	public static final int RES_TYPE_UNCHECKED_ALL=5;
	
}
