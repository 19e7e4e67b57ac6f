/*
 * Shows a live ECG trace from a BLE service and can save and upload a fixed-length recording.
 * Broadcast byte chunks go from the receiver to the handler, which calls parsePacket to assemble
 * 626-byte packets. Each packet's 256 samples are queued for SampleDispatcher, which posts them
 * back to the handler at a paced rate for drawing on the chart. While recording, each packet's 512
 * sample bytes are appended to a file. Once 30 blocks are written, the handler ends the recording
 * and uploadRecording stores a record of the file and sends it.
 */
package com.drariro.android.air.simple;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.DataPoint;
import com.soldario.aiCharts.ChartView;
import com.drariro.android.air.net.SettingsStore;
import com.drariro.android.air.R;
import com.drariro.android.air.ble.AirECGService;
import com.drariro.android.air.ble.HexUtil;
import com.drariro.android.air.util.BaseActivity;
import com.drariro.android.air.util.HttpUtil;
import com.drariro.android.air.util.DeviceStore;
import com.drariro.android.air.util.ReceiverUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HeartFragment extends BaseActivity {
	TextView timeView;
	private Timer timer = new Timer();
	int[] samplesA = new int[100];
	int[] samplesB = new int[100];
	File ecgFile;
	ProgressDialog progressDialog;
	/**
	 * ECG chunks are forwarded as message 2 so that parsing and drawing happen in the handler; the
	 * RES action throws away any partly assembled packet.
	 */
	BroadcastReceiver ecgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LovefitAir.DATA_AIRSCALE.ECG")) {
				byte[] data = intent.getByteArrayExtra("data");
				handler.obtainMessage(2, data)
						.sendToTarget();
			} else if (intent
					.getAction()
					.equals("LovefitAir.DATA_AIRSCALE.ECG.RES")) {
				packetInProgress = false;
				packetLength = 0;
			}
		}
	};
	boolean firstData = true;
	long startTime = 0;
	/**
	 * Message 2 carries one raw chunk from the receiver; message 11 carries one decoded sample
	 * from SampleDispatcher.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 2) {

				// The displayed clock counts from the first chunk received, not from screen
				// creation.
				if (firstData) {
					firstData = false;
					startTime = Calendar.getInstance().getTimeInMillis();
				}

				byte[] data = (byte[]) msg.obj;
				parsePacket(data);

				// Example: 125000 ms elapsed gives min 2 and second 5, shown as "02:05"; hours are
				// not displayed.
				long elapsedTime = Calendar.getInstance().getTimeInMillis()
						- startTime;
				long hour = elapsedTime / (60 * 60 * 1000);
				long min = ((elapsedTime % (60 * 60 * 1000)) / (60 * 1000));
				long second = ((elapsedTime % (60 * 60 * 1000)) % (60 * 1000) / 1000);

				long recordElapsedTime = Calendar.getInstance()
						.getTimeInMillis() - saveStartTime;
				long hour2 = recordElapsedTime / (60 * 60 * 1000);
				long min2 = ((recordElapsedTime % (60 * 60 * 1000)) / (60 * 1000));
				long second2 = ((recordElapsedTime % (60 * 60 * 1000)) % (60 * 1000) / 1000);
				// 已写满 30 个 512 字节的采样块，结束记录并上传
				if (saveStartTime != 0 && writeOffset == 15360) {
					recording = false;

					try {
						uploadRecording();
						timeView.setText("正在保存数据");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// uploadRecording reads saveStartTime before this reset, and the zero stops
					// the block above from firing again for the same recording.
					saveStartTime = 0;
				}

				timeView.setText(String.format("%1$02d:%2$02d", min, second));
			} else if (msg.what == 11) {
				Integer sample = (Integer) msg.obj;

				// Values above 4096 are dropped without advancing the sweep position.
				if (sample <= 4096) {
					sampleCount++;

					// The trace is a fixed 1024-point sweep: the first pass appends points with x
					// equal to sweepIndex, and later passes overwrite in place, so the 1025th
					// accepted sample replaces point 0.
					if (seriesData.size() == 1024) {
						seriesData.beginUpdate();
						seriesData.get(sweepIndex).setSingleValue(sample);
						seriesData.endUpdate();
					} else {
						seriesData.beginUpdate();
						seriesData.add(
								(double) sweepIndex,
								new double[] { sample });
						seriesData.endUpdate();
					}

					// At the last point, the counters wrap; sweepIndex becomes -1 so the increment
					// below starts the next sweep at 0, and the extra endUpdate pairs with the
					// beginUpdate opened when a sweep reaches index 0.
					if (sweepIndex == 1023) {
						sampleCount = 0;
						seriesData.endUpdate();
						sweepIndex = -1;
					}

					if (sweepIndex == 0) {
						seriesData.beginUpdate();
					}

					pointSeries.setValue((double) (sampleCount + 1));

					sweepIndex++;
				}
			}

			super.handleMessage(msg);
		}
	};

	void startEcgService() {
		Intent serviceIntent = new Intent(getApplicationContext(),
				AirECGService.class);
		startService(serviceIntent);
	}

	void stopEcgService() {
		Intent serviceIntent = new Intent(getApplicationContext(),
				AirECGService.class);
		stopService(serviceIntent);
	}

	/**
	 * writeOffset is the number of bytes written to the current recording file, and saveStartTime
	 * is the recording start in epoch milliseconds, with 0 meaning no recording is pending.
	 */
	String ecgDir = Environment.getExternalStorageDirectory() + "/ecg";
	int writeOffset = 0;
	long saveStartTime = 0;

	/**
	 * Stores the file path and the start time in seconds through DeviceStore, then uploads the
	 * file on a new thread and updates the save button on the UI thread when the upload call
	 * returns.
	 */
	void uploadRecording() throws Exception {

		if (ecgFile != null) {
			DeviceStore recordHelper = new DeviceStore(
					HeartFragment.this);
			// Captured here because the caller zeroes saveStartTime right after this method
			// returns, while the thread still needs the value.
			final long recordStart = saveStartTime;
			recordHelper.addEcgRecord(ecgFile.getAbsolutePath(), (int) (recordStart / 1000));

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The date pattern holds a literal %20, so the space between date and time
						// is sent URL-encoded in the path.
						String ret = HttpUtil.uploadFile(
								"http://api.example/home/device/uploadEcgValue/uid/"
										+ SettingsStore.getInstance(HeartFragment.this).loadUserId()
										+ "/date/"
										+ new SimpleDateFormat(
												"yyyy-MM-dd%20HH:mm:ss")
												.format(new Date(recordStart)), ecgFile);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								recording = false;
								saveButton.setText("保存成功,重新记录");
							}
						});

						System.out.println("$$$$" + ret);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	/**
	 * Copies only the 512 sample bytes that follow the 14-byte header; len is not used.
	 */
	void writeToFile(byte[] data, int len) {
		if (ecgFile != null) {


			byte[] sampleData = new byte[512];

			System.arraycopy(data, 14, sampleData, 0, sampleData.length);

			try {
				if (!ecgFile.exists()) {
					ecgFile.createNewFile();
				}
				// The file is reopened for every packet and written at writeOffset, so consecutive
				// packets land back to back: the 30th block ends at 15360.
				RandomAccessFile raf = new RandomAccessFile(ecgFile, "rw");
				raf.seek(writeOffset);
				raf.write(sampleData);

				writeOffset += sampleData.length;
				raf.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.heart);
		findViewById(R.id.backbtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();

					}
				});

	
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Presses while a recording is running are ignored; each new recording gets a
				// fresh timestamped file and restarts writeOffset at 0.
				if (!recording) {

					SimpleDateFormat sdf = new SimpleDateFormat("yyyMMddHHmmss");

					ecgFile = new File(ecgDir + "/ecg" + sdf.format(new Date())
							+ ".data");
					writeOffset = 0;
					recording = true;
					saveStartTime = Calendar.getInstance().getTimeInMillis();
					saveButton.setText("正在记录数据");
				}
			}
		});
		
		firstData = true;

		// ecgFile names the directory only long enough to create it, then is replaced by a
		// timestamped file path.
		ecgFile = new File(ecgDir);
		if (!ecgFile.exists()) {
			ecgFile.mkdirs();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyMMddHHmmss");

		ecgFile = new File(ecgDir + "/ecg" + sdf.format(new Date()) + ".data");

		IntentFilter intent = new IntentFilter();
		timeView = (TextView) findViewById(R.id.time);
		timeView.setText("连接设备中");
		intent.addAction("LovefitAir.DATA_AIRSCALE.ECG");
		intent.addAction("LovefitAir.DATA_AIRSCALE.ECG.RES");
		ReceiverUtil.registerForApp(this, ecgReceiver, intent);
		initChart();

		startServiceTask = new TimerTask() {

			@Override
			public void run() {
				startEcgService();
			}
		};

		// The service starts after a 2-second delay; if onStop cancels the timer before then, it
		// never starts.
		timer.schedule(startServiceTask, 2000);

		sampleDispatcher = new SampleDispatcher();
		sampleDispatcher.start();
		super.onCreate(savedInstanceState);
	}

	ConcurrentLinkedQueue<Integer> pendingSamples = new ConcurrentLinkedQueue<Integer>();

	/**
	 * Drains up to 10 samples per cycle, then sleeps 3 ms per sample posted, which paces the chart
	 * at about 333 samples per second; a 256-sample packet takes about 768 ms to drain.
	 */
	class SampleDispatcher extends Thread {

		@Override
		public void run() {

			super.run();

			while (!isInterrupted()) {
				try {

					int index = 0;
					for (; index < 10;) {
						if (pendingSamples.size() > 0) {
							Integer sample = pendingSamples.poll();

							if (sample == null) {
								break;
							}

							handler.obtainMessage(11,
									sample).sendToTarget();
							index++;
						} else {
							break;
						}
					}

					try {

						// When nothing was drained, index is 0 and the sleep is zero.
						Thread.sleep(index * 3);
					} catch (InterruptedException e) {
						// An interrupt during the sleep ends the thread; otherwise the loop
						// condition sees the interrupt flag.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	SampleDispatcher sampleDispatcher;
	private TimerTask startServiceTask;
	ChartView chartView;
	ChartPointCollection seriesData;
	ChartSeries series;

	@Override
	public void onStop() {

		// Drops queued chunk and sample messages so that none are handled after the screen stops.
		handler.removeCallbacksAndMessages(null);
		timer.cancel();
		super.onStop();
	}

	private void initChart() {
		chartView = (ChartView) findViewById(R.id.chartView3);

		ChartArea axis = (ChartArea) chartView
				.getAreas().get(0);
		axis.getHorizontalAxis().getLinePaint().setColor(Color.DKGRAY);
		axis.getVerticalAxis().getLinePaint().setColor(Color.DKGRAY);

		 series = (ChartSeries) chartView.getSeries().get(
				0);

		seriesData = series.getPoints();

	}

	/**
	 * 1024 bytes is enough for one 626-byte packet plus part of an overlapping chunk.
	 */
	private byte[] packetBuffer = new byte[1024];
	private int packetLength = 0;
	boolean packetInProgress = false;
	boolean packetReady = false;
	int sampleValue = 0;
	boolean recording = false;

	private void parsePacket(byte[] data) {
		// 包头字节数
		int headerByteLen = 14;
		// 心电电压值
		int ecgSampleByteLen = 512;
		int recordByteLen = 96;
		int statusByteLen = 2;
		int verifyByteLen = 2;
		if (data == null) {
			return;
		}
		System.out.println(HexUtil.toHexString(data));

		// A packet starts only on a chunk that begins with the header; other chunks are ignored
		// until one arrives.
		if (!packetInProgress) {

			// 包头为 0xA7 0xB8 0x00
			if (data.length >= 3 && (data[0] & 0xff) == 0xa7 && (data[1] & 0xff) == 0xb8
					&& (data[2] & 0xff) == 0x00) {
				// If a chunk would overflow the buffer, assembly is reset and the chunk is
				// discarded.
				if (packetLength + data.length > packetBuffer.length) {
					packetLength = 0;
					return;
				}
				packetInProgress = true;
				packetReady = false;
				System.arraycopy(data, 0, packetBuffer, packetLength, data.length);
				packetLength = packetLength + data.length;
			}

		} else {
			if (packetLength + data.length > packetBuffer.length) {
				packetInProgress = false;
				packetLength = 0;
				return;
			}
			System.arraycopy(data, 0, packetBuffer, packetLength, data.length);
			packetLength = packetLength + data.length;

			// Completion is checked only when a later chunk arrives, so a header chunk alone never
			// completes a packet, even if it is 626 bytes or longer.
			if (packetLength >= headerByteLen + ecgSampleByteLen + recordByteLen + statusByteLen + verifyByteLen) {
				packetInProgress = false;
				packetReady = true;
				// Only the length is reset; the buffer still holds the finished packet, which is
				// read below.
				packetLength = 0;

			}
		}

		if (true == packetReady) {
			packetReady = false;
			
			if (recording) {
				writeToFile(packetBuffer, headerByteLen + ecgSampleByteLen
						+ recordByteLen + statusByteLen + verifyByteLen);
			}
			
			// 这里处理心电采样信息
			for (int i = headerByteLen; i < headerByteLen + ecgSampleByteLen;) 
			{
					// Samples are little-endian 16-bit values: the bytes 0x34 and 0x12 give 0x12 *
					// 256 + 0x34 = 4660.
					sampleValue = (packetBuffer[i + 1] & 0xff) * 256 + (packetBuffer[i] & 0xff);

					i = i + 2;
					pendingSamples.add(sampleValue);
					
			}	

			for (int i = headerByteLen + ecgSampleByteLen; i < headerByteLen + ecgSampleByteLen
					+ recordByteLen;) {
				i = i + 3;
			}

			for (int i = headerByteLen + ecgSampleByteLen
					+ recordByteLen; i < headerByteLen + ecgSampleByteLen
							+ recordByteLen + verifyByteLen;) {
				int value1 = (packetBuffer[i] & 0xff) * 256 + (packetBuffer[i + 1] & 0xff);
				i = i + 2;
			}


		}
	}

	/**
	 * sweepIndex is the next chart x position, from 0 to 1023; sampleCount counts accepted samples
	 * in the current sweep.
	 */
	private int sweepIndex = 0;
	int sampleCount = 0;

	@Override
	public void onDestroy() {
		// Interrupting the dispatcher ends its thread; the service is stopped along with it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (ecgReceiver != null) {
			unregisterReceiver(ecgReceiver);
		}
		stopEcgService();
		sampleDispatcher.interrupt();
		super.onDestroy();
	}

	/**
	 * The point starts at x 10, and its value is set to sampleCount + 1 for each accepted sample.
	 */
	DataPoint pointSeries = new DataPoint(
			10.0, 0.0);



}
