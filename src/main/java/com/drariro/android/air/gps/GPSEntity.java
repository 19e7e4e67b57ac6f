/*
 * Holds the summary of one run as read from a server JSON object, along with display strings
 * derived from it. The JSON constructor copies the numeric fields, decodes the hex step array and
 * splits the time string into a date part and a start-time part. The no-argument constructor
 * leaves every field at its default value.
 */
package com.drariro.android.air.gps;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drariro.android.air.ble.HexUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class GPSEntity implements Serializable {
    public int durance;//持续时间
    public int points;//有效GPS点数量
    public int steps;//步数
    public double calorie;//卡路里消耗
    public double distance;//里程数
    public int tid;
    public String time;
    private int id;
    public boolean isLoad = false;//数据库中是否下载完成
    public boolean isUpload = true;//是否已经上传，对于云端来说，这个是true
    public byte [] stepArr;
    //side information
    public String date = "";//日期
    public String showDura, showDis;
    public String startTime = "";//开始时间
    public GPSEntity(@NonNull JSONObject json) {
        durance = json.optInt("durance");
        points = json.optInt("points");
        steps = json.optInt("step");
        // Calorie and distance are read with optInt, so any fraction in the JSON is dropped before
        // the value is widened to double.
        calorie = json.optInt("calorie");
        distance = json.optInt("distance");
        time = json.optString("time");
        isUpload = true;
        id = json.optInt("id");
        tid = json.optInt("tid");
        String stepS = json.optString("stepArr");
        // An empty value or the literal text "null" gives two zero bytes. If hex decoding throws,
        // stepArr stays null.
        if(TextUtils.isEmpty(stepS) || "null".equals(stepS)){
            stepArr = new byte[]{0,0};
        }else{
            try{
                stepArr = HexUtil.hexToBytes(stepS);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // date is the first 11 characters and startTime runs from index 10 to the end, so the
        // character at index 10 appears in both. A time shorter than 11 characters throws here and
        // leaves both as empty strings.
        try {
            date = time.substring(0, 11);
            startTime = time.substring(10, time.length());
        } catch (Exception e) {

        }
        // durance is split into whole minutes and remaining seconds with no zero padding; for
        // example, 125 gives 2′5″.
        showDura = durance / 60 + "′" + durance % 60  + "″";
        // Distance is divided by 1000 and shown with two decimals; for example, 1500 gives 1.50.
        showDis =  String.format("%.2f",distance/1000);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public GPSEntity(){}
}
