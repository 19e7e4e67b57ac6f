/*
 * A background thread that pushes locally stored band data to the server in a fixed order: step
 * records, today's raw-data records, sleep records, a raw byte buffer, heart-rate records, then
 * device-info records. Each stage reads pending rows from DeviceStore and marks or clears them
 * only after a success reply, or for the byte buffer after a call that does not throw, so rows
 * that fail stay for a later run. A failure in one stage never stops the later stages.
 */
package com.drariro.android.air.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.net.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

public class DataUploadThread extends Thread {

	private Context context;
	private DeviceStore dbHelper;
	private SharedPreferences preferences;
	private String sessionId;
	private int type;
	/**
	 * Sent only with today's device-info record; records for other keys pass -1 so the stored
	 * battery value is used instead.
	 */
	private int batteryLevel;

	public DataUploadThread(int type, Context context, int battery) {
		this.batteryLevel = battery;
		this.type = type;
		this.context = context;
		this.dbHelper = new DeviceStore(context);
		this.preferences = this.context.getSharedPreferences("com.drariro.android.lovewalk.preferences",
				Context.MODE_MULTI_PROCESS);
		// Read once here, so every upload in this run uses the same session id.
		this.sessionId = SettingsStore.getInstance(context).getSessionId();
	}

	@Override
	public void run() {
		super.run();

		List<StepRecord> stepRecords = dbHelper.getStepRecords();
		for (int n = 0; n < stepRecords.size(); ++n) {
			StepRecord sr = stepRecords.get(n);
			// Records with zero or negative steps are skipped and never marked, so they remain in
			// the store.
			if (sr.step > 0) {
				// The checker segment is the MD5 of session id, step count, time and a fixed
				// suffix joined as strings.
				String ret = HttpUtil.postForm(String.format("%s/data/upLoadSpData/session/%s/step/%d/calorie/%d/distance/%s/time/%s/type/2/checker/%s",
						"http://air.acmeband.example/index.php/home", sessionId, sr.step, sr.calorie, sr.distance, sr.time,
						DialogUtils.md5(sessionId + sr.step + sr.time + "CHECKSUM_SALT")), null);

				// Any reply other than "1" ends the loop, so later records wait for the next run
				// and stay in order.
				if ("1".equals(ret)) {
					dbHelper.markStepUploaded(sr.id);
				} else
					break;
			}
		}

		// Each pass fetches one record for today; marking it uploaded is what lets the next pass
		// move on, and a null record or failed reply ends the loop.
		while (true) {
			RawDataRecord rawData = dbHelper.getRawDataRecord(DateUtil.getCurrentDate());
			if (rawData != null) {
				String ret = HttpUtil.postString(String.format(
								"data=[{\"time\":\"%s\",\"blob\":\"%s\",\"type\":5}]", rawData.time, rawData.blob),
						String.format("%s/data/upLoadSpRawDataJson/session/%s", "http://air.acmeband.example/index.php/home",
								sessionId));

				if ("1".equals(ret)) {
					dbHelper.markRawDataUploaded(rawData.time);
				} else
					break;
			} else
				break;
		}

		List<DeviceStore.SleepRecord> sleepRecords = dbHelper.getSleepRecords();
		for (int n = 0; n < sleepRecords.size(); ++n) {
			DeviceStore.SleepRecord sr = sleepRecords.get(n);
			// Unlike steps, a failed sleep upload does not stop the loop; that record simply stays
			// unmarked.
			if (uploadSleepRecord(sessionId, sr))
				dbHelper.markSleepUploaded(sr.id);
		}

		try {
			byte[] buf = dbHelper.getRawDataBytes();
			if (buf != null && buf.length > 0) {
				System.out.println("####上传长度" + buf.length);
				ServerApi.uploadTemperatureValue(sessionId, buf);
				System.out.println("####上传完成" + buf.length);
				// Cleared only if the upload call returned without throwing; an exception keeps
				// the buffer.
				dbHelper.clearRawData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			List<DeviceStore.HeartRateRecord> heartRateRecords = dbHelper.getHeartRateRecords();
			for (int i = 0; i < heartRateRecords.size(); ++i) {
				DeviceStore.HeartRateRecord hr = heartRateRecords.get(i);
				// All or nothing: the first reply other than "1" throws and skips the clear, so
				// every record, including ones already accepted, is sent again next run.
				if (!"1".equals(ServerApi.encodeDeviceName(sessionId, hr, "Band")))
					throw new java.io.IOException("heart rate upload failed, records kept");
			}
			dbHelper.clearHeartRateRecords();

		} catch (Exception e) {
			e.printStackTrace();
		}

		String today = DateUtil.getCurrentDate();
		if (dbHelper.needsDailySummary(today)) {
			uploadDeviceInfo(DateUtil.getCurrentDate(), this.batteryLevel);
		}

		// Each address is used both as the lookup key and as the record's time field.
		ArrayList<String> addrs = dbHelper.getPendingDeviceAddresses();
		if (addrs.size() > 0) {
			for (String addr : addrs) {
				uploadDeviceInfo(addr, -1);
			}
		}
	}

	/**
	 * Joins bytes as two-digit lowercase hex with underscores, e.g. {0x0A, (byte) 0xFF} gives
	 * "0a_ff"; an empty array makes substring(0, -1) throw.
	 */
	static String toHexString(byte[] buf) {
		StringBuffer sb = new StringBuffer();
		for (byte b : buf) {
			sb.append(String.format("%02x", b & 0xff)).append("_");
		}
		return sb.substring(0, sb.length() - 1).toString();
	}

	/**
	 * Nothing is sent when no stored info exists for addr.
	 */
	private void uploadDeviceInfo(String addr, int battery) {
		HashMap<String, String> h = dbHelper.getDeviceInfo(addr);
		HashMap<String, String> hDevice = new HashMap<String, String>();
		HashMap<String, String> hRecord = new HashMap<String, String>();
		if (h != null) {
			String dAddr = h.get("address");
			hDevice.put("session", sessionId);
			hDevice.put("deviceid", h.get("did"));
			hDevice.put("app", h.get("appversion"));
			hDevice.put("rom", h.get("airversion"));
			hDevice.put("info", Build.MANUFACTURER + "_" + Build.MODEL);
			hDevice.put("sys", "" + Build.VERSION.SDK_INT);
			hRecord.put("session", sessionId);
			hRecord.put("deviceid", h.get("did"));
			hRecord.put("time", addr);
			hRecord.put("battery", battery == -1 ? h.get("battery") : "" + battery);
			hRecord.put("alert", "" + dbHelper.getAlertStatus(addr));
			hRecord.put("ble", "" + dbHelper.getBleStatus(addr));
			hRecord.put("screen", h.get("lighttime"));
			hRecord.put("vibrate", h.get("vibratortime"));

			try {
				String ret = HttpUtil.postForm("http://air.acmeband.example/index.php/home/user/uploadDeviceInfo", hRecord);

				JSONObject jObject = new JSONObject(ret);
				// A status of "0" stores upload status "1"; any other status, an unparsable reply
				// or an exception stores "0".
				if (!jObject.getString("status").equals("0")) {
					dbHelper.updateUploadStatus(addr, "0");
				} else {
					dbHelper.updateUploadStatus(addr, "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				dbHelper.updateUploadStatus(addr, "0");
			}
		}
	}

	/**
	 * Returns true only when the server replies "1"; a JSONException while building is logged and
	 * the partly filled object is still posted.
	 */
	public static boolean uploadSleepRecord(String sessionId, DeviceStore.SleepRecord rec) {

		try {
			JSONObject obj = new JSONObject();
			try {
				obj.accumulate("time", rec.date);
				obj.accumulate("blob", toHexString(rec.blob));
				// rec.date must be ISO yyyy-MM-dd; a parse failure reaches the outer catch and
				// returns false.
				String nextDate = LocalDate.parse(rec.date).plusDays(1).toString();
				String sTime, sDate;

				// the night runs from 12:00 of its date, so times from 12 on are dated on that day (an end
				// of 12:00 is the window's end, on the next day)
				if (rec.startTime.contains("-")) {
					// A start time containing '-' carries a date part, so only the text after the
					// first space is kept.
					rec.startTime = rec.startTime.substring(rec.startTime.indexOf(" ") + 1);
					// With date D, "23:10" has hour 23 ≥ 12 and stays on D, while "02:30" moves to
					// D plus one day.
					sDate = Integer.valueOf(rec.startTime.split(":")[0]) >= 12 ? rec.date : nextDate;
					sTime = sDate + " " + rec.startTime + ":00";
				} else {
					sDate = Integer.valueOf(rec.startTime.split(":")[0]) >= 12 ? rec.date : nextDate;
					sTime = sDate + " " + rec.startTime + ":00";
				}
				obj.accumulate("stime", sTime);
				// Compared as strings, so "07:15" goes to the next day while "13:05" stays on
				// rec.date.
				obj.accumulate("etime", (rec.endTime.compareTo("12:00") > 0 ? rec.date : nextDate) + " " + rec.endTime + ":00");
				obj.accumulate("wake", rec.wake);
				obj.accumulate("deep", rec.deep);
				obj.accumulate("light", rec.light);
				// Wake time is not counted; a non-numeric value throws NumberFormatException,
				// which the outer catch turns into false.
				int total = Integer.parseInt(rec.light) + Integer.parseInt(rec.deep);
				obj.accumulate("total", total);
				obj.accumulate("score", rec.score);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			String url = String.format("%s/data/upLoadSleepDataJson/session/%s", "http://air.acmeband.example/index.php/home", sessionId);

			String ret = HttpUtil.postString("data=" + obj.toString(), url);
			try {
				if ("1".equals(ret)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
