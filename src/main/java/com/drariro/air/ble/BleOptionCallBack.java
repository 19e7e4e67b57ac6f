package com.drariro.air.ble;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receivers must implement the four abstract callbacks; every other callback does nothing unless
 * overridden. In receiveDfuProgress, AirDfuAndroid sends codes below 100, or 107, when the upgrade
 * ends and 100 to 106 for progress. AirApduUpgrade sends 0 for transfer steps and 1111 once its
 * checksum is ready.
 */
public abstract class BleOptionCallBack {

    /**
     * 接收到总步数 总里程 总卡路里 总时间
     *
     * @param steps
     * @param distance
     * @param calorie
     * @param time
     */
    public abstract void receiveCurSpDataCall(long steps, long distance, long calorie, long time);

    /**
     * 历史运动数据（按日）
     *
     * @param date
     * @param step
     * @param distance
     * @param calorie
     */
    public abstract void receiveHisSpDataCall(String date, long step, long distance, long calorie);

    /**
     * 详细历史运动数据
     */
    public abstract void receiveDetailSpDataCall(DetailSpData data, int currentPack, byte[] dataBuf);

    /**
     * 所有运动数据接收完成
     */
    public void receiveSpDataDoneCall() {
    }

    /**
     * 设备同步时间回调
     *
     * @param second
     */

    public abstract void receiveTimeSyncCall(int second);

    /**
     * 收到睡眠历史数据
     *
     * @param sleepData
     * @param dataBuf
     */
    public void receiveSleepDataCall(SleepData sleepData, byte[] dataBuf) {
    }

    /**
     * 收到设备绑定广播事件
     *
     * @param result
     */

    public void receiveBindEvent(int result) {
    }


    /**
     * device control event, e.g. incoming call
     *
     * @param cmdId device control id
     * @see ConfigTag
     */
    public abstract void receiveDeviceCtrl(ConfigTag cmdId);


    /**
     * value reported by the device for an event
     *
     */

    public void receiveReportValue(int event, int value) {

    }


    /**
     * device config set
     */
    public void receiveSetDeviceConfig(ConfigTag configTag) {

    }


    /**
     * device config info read
     */

    public void receiveDeviceConfigInfo(HashMap<ConfigTag, Object> configList) {

    }

    /**
     * dfu upgrade status and progress
     */
    public void receiveDfuProgress(int code, String message, int progress) {

    }


    /**
     * device state
     */

    public void receiveMathBandEvent(int type, String date, int progress) {

    }

    /**
     * device battery
     */

    public void receiveDeviceBattery(int battery) {

    }

    public void receiveHeartRate(int result, float progress, String message) {

    }


    public void receiveHeartRateDatas(ArrayList<HeartRate> heartRates) {

    }


    public void onCrcError(byte packet) {

    }
}
