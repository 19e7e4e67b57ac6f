/*
 * Value object for one weather report. Empty text inputs are replaced with placeholder strings,
 * and the temperature is packed into a byte with a +100 offset that the getter removes.
 */
package com.drariro.air.ble;

import android.text.TextUtils;

public class Weather {
	protected int PM25;
	protected String airQlt;//空气质量等级
	protected int airAqi;//空气质量指数
	protected String weatherText;//天气描述
	protected byte nowTemperature;//当前温度，存储时+100
	protected String cityName;// 城市名称
	protected long timeStamp;// 时间戳

	public Weather(String cityName, String airQlt, String weatherText, int nowTemperature, int PM25, int airAqi) {
		this.airQlt = TextUtils.isEmpty(airQlt) ? "无" : airQlt;
		this.weatherText = TextUtils.isEmpty(weatherText) ? "无" : weatherText;
		this.cityName = TextUtils.isEmpty(cityName) ? "未知" : cityName;
		// Stored modulo 256, so any temperature from -128 to 127 round-trips. For example, 30
		// becomes 130, which is the byte -126; the getter computes (byte)(-126-100) = (byte)(-226)
		// = 30.
		this.nowTemperature=(byte)((nowTemperature+100)&0xff);
		this.airAqi = (airAqi);
		this.PM25 = (PM25);

	}
	public int getAirAqi() {
		return airAqi;
	}
	public String getAirQlt() {
		return airQlt;
	}
	public String getCityName() {
		return cityName;
	}
	public byte getNowTemperature() {
		return (byte) (this.nowTemperature - 100);
	}
	public int getPM25() {
		return PM25;
	}
	/**
	 * Stays 0 unless setTimeStamp is called, because the constructor does not set it.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}
	public String getWeatherText() {
		return weatherText;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
