/*
 * Shows a month calendar of daily emoji sign-ins and lets the user page through months, pick an
 * emoji for today, share a screenshot of the calendar, and open the camera with today's emoji once
 * signed in. onViewCreated wires up the title bar, the calendar and the buttons. onResume reads
 * today's records from DeviceStore and, when the store reports emoji as unsynced, asks ServerApi
 * for them. The reply comes back through the callback registered with the host in onAttach; it
 * saves each day into the same DeviceStore and redraws the calendar. The host must be a
 * HomeTabActivity, because onAttach, onDetach and onResume cast it to that type.
 */
package com.drariro.android.air.HomeTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.android.air.R;
import com.drariro.android.air.camera.CameraFlowManager;
import com.drariro.android.air.camera.ChoseEmojiActivity;
import com.drariro.android.air.net.ServerApi;
import com.drariro.android.air.newUi.BindedDeviceActivity;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.DateUtil;
import com.drariro.android.air.util.ScreenshotUtils;
import com.drariro.android.air.util.TitleBar;
import com.drariro.android.air.view.CalendarView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick handles the month arrows and the title bar's right and
 * left ids.
 */
public class SignInCalendarFragment extends Fragment implements OnClickListener {
    /**
     * Recreated on each onResume; the callback writes fetched sign-ins into whichever instance was
     * created most recently.
     */
    DeviceStore signInManager;
    TextView recordButton;
    TextView monthLabel;
    CalendarView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        TitleBar bar = new TitleBar(rootView, this, this);
        bar.setRightIcon(R.drawable.tab_challenge_default);
        bar.setLeftIcon(R.drawable.equipment);
        bar.setTitle(R.string.tab_home_sign);

        recordButton = (TextView) rootView.findViewById(R.id.record);
        monthLabel = (TextView) rootView.findViewById(R.id.mounth);
        calendarView = (CalendarView) rootView.findViewById(R.id.calendar);
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(Date d) {
                // Compared as strings, so DateUtil.getCurrentDate must return the same yyyy-MM-dd form.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // only today's cell opens the emoji picker
                if (DateUtil.getCurrentDate().equals(sdf.format(d)))
                    startActivity(new Intent(getActivity(), ChoseEmojiActivity.class));
            }
        });
        rootView.findViewById(R.id.shareMon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the calendar view as a bitmap and writes it as a JPEG at quality 100 to
                // share.jpg under drariro/temp on external storage. The file path, not the bitmap,
                // is then handed to ShareUtils.
                Bitmap bitmap = ScreenshotUtils.captureView(rootView.findViewById(R.id.calendar));
                FileOutputStream fos = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    File file = new File(Environment.getExternalStorageDirectory() + "/" + "drariro" + "/" + "temp" + "/" + "/share.jpg");
                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + "drariro" + "/" + "temp" + "/");
                    // The directory is created before the file so that createNewFile has a parent.
                    // An existing share.jpg is reused, and the stream below overwrites its
                    // contents.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    ShareUtils.share(getActivity(), "", "", 0, file.getPath(), new String[]{null});

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "截图失败",
                            Toast.LENGTH_SHORT).show();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after the write and share calls, whether or not they succeeded, so the
                // bitmap must not be touched after this point.
                bitmap.recycle();
            }
        });

        // Both arrows are routed to this fragment's onClick, which moves the calendar and updates
        // monthLabel.
        rootView.findViewById(R.id.lastMonth).setOnClickListener(this);
        rootView.findViewById(R.id.nextMonth).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the label from the calendar on each resume; after that, the arrow handlers keep it
        // in step.
        monthLabel.setText(calendarView.getMonth());

        signInManager = new DeviceStore(getActivity());
        // Fetches only when the store reports unsynced emoji. The reply is handled in callback,
        // which saves the days and redraws the calendar but does not rerun the button setup below.
        if (!signInManager.isEmojiSynced()) {
            ServerApi.getMyEmoji(getActivity(), (HomeTabActivity) getActivity());
        }
        // A non-empty list for today's date means the user has already signed in today, and its
        // first entry's emoji value is passed to the camera.
        final ArrayList<HashMap<String, String>> signDays = signInManager.getEmojiRecords(DateUtil.getCurrentDate());
        if (signDays != null && signDays.size() > 0) {
            recordButton.setText("签到\n完成");
            recordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("是否使用 Emoji 表情贴纸拍照");
                    builder.setTitle("已签到");
                    builder.setPositiveButton("去拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            // Integer.valueOf throws NumberFormatException if the stored emoji
                            // value is missing or not numeric.
                            bundle.putInt("emoji", Integer.valueOf(signDays.get(0).get("emoji")));
                            CameraFlowManager.getInstance().startCamera(getActivity(), bundle);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            });
        } else {
            recordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ChoseEmojiActivity.class));
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        ((HomeTabActivity) activity).addListener(callback);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        ((HomeTabActivity) getActivity()).removeListener(callback);
        super.onDetach();
    }

    /**
     * Receives server results routed through HomeTabActivity. Only GET_MY_EMOJI_REQUEST, the emoji
     * fetch started in onResume, is handled; other ids are ignored.
     */
    BaseResponseHandler callback = new BaseResponseHandler() {
        @Override
        public void onResultReceived(int restId, JSONObject result) {
            super.onResultReceived(restId, result);

            switch (restId) {
                case ServerApi.GET_MY_EMOJI_REQUEST:
                    // A status of 0 means success. A missing status defaults to -1 and the result
                    // is skipped. For example, three content items produce three saveDaySign
                    // calls, each with its date, its emoji and true, followed by one redraw.
                    if (result != null && result.optInt("status", -1) == 0) {
                        JSONArray array = result.optJSONArray("content");
                        if (array != null && array.length() > 0) {
                            JSONObject json;
                            for (int i = 0; i < array.length(); i++) {
                                json = array.optJSONObject(i);
                                signInManager.saveDaySign(json.optString("date"), json.optInt("emoji"), true);
                            }
                            // Redraws the calendar so that the newly saved days appear;
                            // postInvalidate can be called from any thread.
                            calendarView.postInvalidate();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lastMonth:
                calendarView.showPreviousMonth();
                String lastMonth = calendarView.getMonth();
                // The label changes only when the calendar returns a non-empty month string;
                // otherwise the previous text stays.
                if (!TextUtils.isEmpty(lastMonth)) {
                    monthLabel.setText(lastMonth);
                }

                break;
            case R.id.nextMonth:
                calendarView.showNextMonth();
                String nextMonth = calendarView.getMonth();
                if (!TextUtils.isEmpty(nextMonth)) {
                    monthLabel.setText(nextMonth);
                }

                break;

            // The right and left ids belong to the title bar icons and open the challenge and
            // bound-device screens.
            case R.id.right:
                startActivity(new Intent(getActivity(), HomeChallengeActivity.class));
                break;

            case R.id.left:
                startActivity(new Intent(getActivity(), BindedDeviceActivity.class));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
