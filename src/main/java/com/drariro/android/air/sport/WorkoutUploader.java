package com.drariro.android.air.sport;

import android.content.Context;

import com.drariro.android.air.gps.GPSEntity;
import com.drariro.android.air.gps.TrackPoint;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends finished runs with their points (and their per-minute steps) to the server, and marks
 * a run uploaded in the store once the server has taken it.
 */
public class WorkoutUploader {
    private static final String UPLOAD_TRACK_URL = "http://api.healthapp.example/index.php/home/expand/uploadTrack/session/";
    private static WorkoutUploader instance;
    private DeviceStore store;

    public static synchronized WorkoutUploader getInstance() {
        if (instance == null) {
            instance = new WorkoutUploader();
        }
        return instance;
    }

    /**
     * Posts each run with the points of the same run id; throws when the server refuses one.
     */
    public void upload(String sessionId, Context context, ArrayList<GPSEntity> runs,
            ArrayList<TrackPoint> points) throws Exception {
        store = new DeviceStore(context);
        for (GPSEntity run : runs) {
            JSONArray route = new JSONArray();
            for (TrackPoint point : points) {
                if (point.getTrackId() == run.getId()) {
                    route.put(new JSONObject().put("tid", run.getId())
                            .put("latitude", point.getLatitude()).put("longitude", point.getLongitude())
                            .put("time", point.getTime()).put("speed", point.getSpeed())
                            .put("altitude", point.getAltitude()).put("accuracy", point.getAccuracy())
                            .put("isbaidu", point.getBaidu()).put("ispause", point.isPause() ? 1 : 0));
                }
            }
            JSONObject track = new JSONObject().put("tid", run.getId()).put("time", run.time)
                    .put("durance", run.durance).put("points", run.points).put("step", run.steps)
                    .put("calorie", run.calorie).put("distance", run.distance).put("route", route);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("data", track.toString());
            String reply = HttpUtil.postForm(UPLOAD_TRACK_URL + sessionId, params);
            if (reply == null || new JSONObject(reply).optInt("status", -1) != 0) {
                throw new IOException("track " + run.getId() + " not taken: " + reply);
            }
            if (run.stepArr != null) {
                ServerApi.uploadGpsSteps(sessionId, run.stepArr, run.getId());
            }
        }
    }

    public void markRunUploaded(int runId) {
        store.updateRunState(runId, 1);
    }
}
