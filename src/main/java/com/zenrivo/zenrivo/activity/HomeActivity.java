/*
 * Runs the app's main screen and its link to a Bluetooth LE wearable. The screen has a three-page
 * ViewPager whose tab bar follows both swipes and taps. At start it saves the login token and
 * email from the intent into the "linkinfo" preferences, then fetches the user profile in the
 * background. It scans for a device by advertised name, connects, and on service discovery turns
 * on notifications and reads the sensor characteristics; a self-reposting runnable repeats the
 * reads every ten seconds. Parsed readings build up in one shared JSONObject, which is run through
 * Algorithm and inserted into the SQLite "glassdata" table once it holds enough keys.
 */
package com.zenrivo.zenrivo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.adapter.ViewPagerHomeAdapter;
import com.zenrivo.zenrivo.bluetooth.BluetoothLeClass;
import com.zenrivo.zenrivo.thread.RequestGetUser;
import com.zenrivo.zenrivo.tools.Algorithm;
import com.zenrivo.zenrivo.tools.Configurations;
import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {
	private ImageView iv_mine,iv_monitor,iv_report;
    private TextView tv_mine,tv_monitor,tv_report;
    private View vw_mine,vw_monitor,vw_report;

	private ViewPagerHomeAdapter pagerAdapter;
	private ViewPager viewPager = null;
	private ImageView[] ivArray = new ImageView[3];
	private int[] drawables = { R.drawable.monitor_icon, R.drawable.report_icon,
			R.drawable.mine };
	/**
	 * Shared by the UI code and the Bluetooth callbacks, which write the keys token, email,
	 * nickname, link, battery and state into the "linkinfo" file.
	 */
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;

	private SQLiteDatabase db;
	/**
	 * Drives the periodic read runnable; onPause and onBackPressed remove its pending posts to
	 * stop the cycle.
	 */
	Handler handler = new Handler();
	Handler handler_3 = new Handler();
	Handler handler_4 = new Handler();
	Handler handler_5 = new Handler();

	private String token = "", email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		// The preferences and editor must be set before threadTask, which writes through the
		// editor at once.
		mySharedPreferences = getSharedPreferences("linkinfo",
				Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		threadTask();
		mBLE = new BluetoothLeClass(this);
		// finish() does not end onCreate, so the listeners and database are still set up after a
		// failed initialize.
		if (!mBLE.initialize()) {
			finish();
		}
		mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
		mBLE.setOnDataAvailableListener(mOnDataAvailable);
		initDatabase();
	}
	private void initView() {
		tv_mine=findViewById(R.id.tv_mine);
		tv_monitor=findViewById(R.id.tv_monitor);
		tv_report=findViewById(R.id.tv_report);
		iv_mine=findViewById(R.id.iv_mine);
		iv_monitor=findViewById(R.id.iv_monitor);
		iv_report=findViewById(R.id.iv_report);
		vw_mine=findViewById(R.id.vw_mine);
		vw_monitor=findViewById(R.id.vw_monitor);
		vw_report=findViewById(R.id.vw_report);
		viewPager = findViewById(R.id.viewpager);
			initViewPager();
	}
	private void initViewPager() {
		pagerAdapter = new ViewPagerHomeAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter); 
		// Keeps one page on each side of the current page alive, so from the middle page all three
		// stay created.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				resetView();
				setView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		LinearLayout ll_mine = findViewById(R.id.ll_mine);
		LinearLayout ll_report = findViewById(R.id.ll_report);
		LinearLayout ll_monitor = findViewById(R.id.ll_monitor);
		// Tab indices match the pager order: monitor 0, report 1, mine 2.
		ll_mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				setView(2);
			}
		});

		ll_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				setView(1);
			}
		});

		ll_monitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetView();
				setView(0);
			}
		});
	}

	/**
	 * Puts every tab in its unselected look, so setView only has to highlight one.
	 */
	private void resetView() {
		tv_mine.setTextColor(getResources().getColor(R.color.text_gray));
		tv_report.setTextColor(getResources().getColor(R.color.text_gray));
		tv_monitor.setTextColor(getResources().getColor(R.color.text_gray));
		vw_mine.setBackgroundColor(getResources().getColor(R.color.transparent));
		vw_report.setBackgroundColor(getResources().getColor(R.color.transparent));
		vw_monitor.setBackgroundColor(getResources().getColor(R.color.transparent));
		iv_mine.setImageResource(R.drawable.mine);
		iv_report.setImageResource(R.drawable.report_icon);
		iv_monitor.setImageResource(R.drawable.monitor_icon);
	}
	/**
	 * Any i other than 0, 1 or 2 leaves every tab unselected and the page unchanged.
	 */
	private void setView(int i) {
		if (i == 0) {
			vw_monitor.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.view_blue));
			tv_monitor.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			iv_monitor.setImageResource(R.drawable.monitor_chose_icon);
			viewPager.setCurrentItem(0);
		} else if (i == 1) {
			vw_report.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.view_blue));
			tv_report.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			iv_report.setImageResource(R.drawable.report_chose_icon);
			viewPager.setCurrentItem(1);
		} else if (i == 2) {
			vw_mine.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.view_blue));
			iv_mine.setImageResource(R.drawable.mine_chose_icon);
			tv_mine.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
			viewPager.setCurrentItem(2);
		}
	}
	/**
	 * Needs the starting intent to carry "token" and "email" extras; commit() writes them
	 * synchronously before the profile request starts.
	 */
	private void threadTask() {
		Bundle bundle = getIntent().getExtras();
		token = bundle.getString("token");
		email = bundle.getString("email");
		editor.putString("token", token);
		editor.putString("email", email);
		editor.commit();	
			
		// 获取用户数据
		new RequestGetUser(token, email) {
			@Override
			protected void onPostExecute(JSONObject jsonObject) {
				super.onPostExecute(jsonObject);
				if (jsonObject != null) {
					Toast.makeText(HomeActivity.this, "用户数据已更新",
							Toast.LENGTH_SHORT).show();
					editor.putString("nickname",
							jsonObject.optString("nickname", ""));
					editor.commit();
				} else {
					Toast.makeText(HomeActivity.this, "用户数据更新失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
		checkBlue();
		refreshData();
	}

	private void refreshData() {
		handler.postDelayed(runnable, SCAN_PERIOD);
	}
	
	@Override
	protected void onPause() {
		// Stops scanning and waits 500 ms on the main thread between disconnect and close, so the
		// disconnect can be handled before the connection is released.
		scanLeDevice(false);
		mBLE.disconnect();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mBLE.close();
		handler.removeCallbacks(runnable);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause closed the connection, so a fresh scan is needed to find and reconnect to the
		// device.
		scanLeDevice(true);
		handler.postDelayed(runnable, SCAN_PERIOD);
	}

	@Override
	protected void onDestroy() {
		Log.d(getLocalClassName(), "停止连接并准备销毁...");
		mBLE.disconnect();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mBLE.close();
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		handler.removeCallbacks(runnable);
		super.onBackPressed();
	}
	
	/**
	 * 蓝牙部分
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Lets the delayed stop call stopLeScan only when no earlier match has already stopped the
	 * scan.
	 */
	private boolean mScanning;
	Handler mHandler = new Handler();
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Ten seconds, used both as the scan timeout and as the interval between read passes.
	 */
	private static final long SCAN_PERIOD = 10000;
	private BluetoothLeClass mBLE;
	/**
	 * Stays empty until a scan match, and the runnable skips reads until then.
	 */
	private String deviceAddress = "";

	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";
	
	/**
	 * Compared against UUID.toString(), which gives lowercase hex, so these strings must stay
	 * lowercase.
	 */
	private static final String all_data = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private static final String step_count = "0000ffc2-0000-1000-8000-00805f9b34fb";
	private static final String step_control = "0000ffc3-0000-1000-8000-00805f9b34fb";
	private static final String neck_state = "0000ffc1-0000-1000-8000-00805f9b34fb";
	private static final String Ultraviolet_rays = "0000ffd1-0000-1000-8000-00805f9b34fb";
	private static final String temperature_humidity = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final String Battery = "0000ffb1-0000-1000-8000-00805f9b34fb";
	/**
	 * Holds the latest value of each reading across callbacks; keys are overwritten, never
	 * removed, so the key count only grows.
	 */
	private JSONObject jsonObject = new JSONObject();

	/**
	 * Ends the activity if the platform lacks BLE or has no adapter. If Bluetooth is off it asks
	 * to enable it, but the scan starts at once without waiting for the answer.
	 */
	private void checkBlue() {
		// 蓝牙连接
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			scanLeDevice(true);
		}
	}

	/**
	 * Reposts itself before reading, so an exception from displayGattServices does not break the
	 * ten-second cycle.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				handler.postDelayed(this, SCAN_PERIOD);
				if (deviceAddress != null && deviceAddress != "") {
					displayGattServices(mBLE.getSupportedGattServices());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * On enable, a stop is scheduled SCAN_PERIOD later; the mScanning check lets an earlier stop
	 * from a device match make that delayed stop do nothing.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			Log.d(getLocalClassName(), "开始搜索...");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mScanning) {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			Log.d(getLocalClassName(), "结束搜索...");
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// The work runs on the main thread, so a toast appears for every advertisement that
			// has no name.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (device != null && device.getName() != null) {
						// The advertised name may contain a 0x10 character, so it is stripped
						// before matching "ZENRIVOGlass".
						if (device.getName().replace("\u0010", "")
								.contains("ZENRIVOGlass")) {
							// On a match it keeps the address, stops scanning, waits one second on
							// the main thread, then connects; the address lets the periodic
							// runnable begin reading.
							deviceAddress = device.getAddress();
							Toast.makeText(HomeActivity.this,
									"检测到Akeso眼镜，正在获取数据", Toast.LENGTH_SHORT)
									.show();
							scanLeDevice(false);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mBLE.connect(device.getAddress());
						}
					} else {
						Toast.makeText(HomeActivity.this, "没有检测到设备，请打开设备后重新检测",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * False until displayGattServices finishes one full pass; that first pass logs details and
	 * enables notifications, later passes only read. Volatile because the GATT callback clears it
	 * while the main thread reads it.
	 */
	private volatile boolean mConfig = false;

	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {
		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			mConfig = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayGattServices(mBLE.getSupportedGattServices());
				}
			});
			editor.putString("link", "link_true");
			editor.commit();
		}
	};

	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Each branch handles one characteristic by its UUID and adds keys to the shared
			// jsonObject; one read can fill several keys.
			Log.e(getPackageName(),
					"收到数据：" + gatt.getDevice().getName() + " read "
							+ characteristic.getUuid().toString() + " -> "
							+ Util.bytesToHexString(characteristic.getValue()));
			byte[] bytes = characteristic.getValue();
			try {
				if (characteristic.getUuid().toString().equals(temperature_humidity)) {
					Log.e(getPackageName(), bytes[0] + " 温度 "
							+ bytes[1] + " 湿度 ");
					jsonObject.put("temperature", bytes[0]);
					jsonObject.put("humidity", bytes[1]);
				}
				if (characteristic.getUuid().toString().equals(Battery)) {
					Log.e(getPackageName(), bytes[0] + " 电量 ");
					jsonObject.put("battery", bytes[0]);
					
					Log.e(getPackageName(), bytes[1] + " 各个状态 ");
					jsonObject.put("state", bytes[1]);
					// The state byte is stored in preferences as a bit string from Util.byteToBit,
					// beside the raw battery byte.
					byte statebyte = bytes[1];
					String statestr=Util.byteToBit(statebyte);
					editor.putInt("battery", bytes[0]);
					editor.putString("state", statestr);
					editor.commit();
				}

				if (characteristic.getUuid().toString().equals(step_count)) {
					// Three unsigned bytes, high byte first, like the light reading below.
					int steps = (bytes[0] & 0xFF) << 16 | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF);
					// For example bytes 0x00, 0x01, 0x2C give 256 + 44 = 300 steps.
					Log.e(getPackageName(), steps
							+ " 步数 ");
					jsonObject.put("step_count", steps);
				}
				if (characteristic.getUuid().toString().equals(neck_state)) {
					Log.e(getPackageName(), bytes[0] + " 颈部角度 ");
					jsonObject.put("neck_state", bytes[0]);
				}

				// UV_var is the first byte; Lux_var joins bytes 1 and 2 high byte first, so 0x01,
				// 0xF4 give 256 + 244 = 500.
				if (characteristic.getUuid().toString()
						.equals(Ultraviolet_rays)) {
					Log.e(getPackageName(), "" + bytes[0]
							+ bytes[1] + bytes[2] + " 紫外线uv ");
					jsonObject.put("Ultraviolet_rays", bytes[0] + bytes[1]
							+ bytes[2]);
					jsonObject.put("UV_var", bytes[0]);
					// low byte is unsigned so it does not overwrite the high byte
					jsonObject.put("Lux_var", (bytes[1] << 8 | (bytes[2] & 0xFF)));
				}
				Log.i(getPackageName(), "解析数据：" + jsonObject.toString());
				
				// Example: temperature and humidity add 2 keys, battery and state 2 more,
				// step_count and neck_state reach 6, and a save follows. Since "time" is then
				// added and keys stay, every later read saves again.
				if (jsonObject.length() >= 6) {
					FileTool.writeToSDCard(jsonObject.toString(),
							"GlassData.txt");
					jsonObject.put("time", System.currentTimeMillis());
					insertData(jsonObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.e(getPackageName(), "onCharWrite " + gatt.getDevice().getName()
					+ " read " + characteristic.getUuid().toString() + " -> "
					+ Util.bytesToHexString(characteristic.getValue()));
		}
	};

	/**
	 * Called after service discovery and by the periodic runnable; the reads it issues are what
	 * make onCharacteristicRead fire.
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			if (!mConfig) {
				// service
				int serviceType = gattService.getType();
				Log.e(getLocalClassName(),
						"-->service type:" + Util.getServiceType(serviceType));
				Log.e(getLocalClassName(),
						"-->includedServices size:"
								+ gattService.getIncludedServices().size());
				Log.e(getLocalClassName(),
						"-->service uuid:" + gattService.getUuid());
			}
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				// Takes characteristics whose UUID contains "ff" but not "ffe", so the all_data
				// characteristic (ffe1) is skipped while ones like ffc1 or ffd1 pass.
				if (gattCharacteristic.getUuid().toString().contains("ff")
						&& !gattCharacteristic.getUuid().toString()
								.contains("ffe")) {
					// characteristic
					Log.e(getLocalClassName(),
							"---->char uuid:" + gattCharacteristic.getUuid());
					int charProperty = gattCharacteristic.getProperties();

					if (!mConfig) {
						// Permissions
						int charaPermission = gattCharacteristic
								.getPermissions();
						Log.e(getLocalClassName(),
								"---->char permission:"
										+ Util.getCharPermission(charaPermission));
						Log.e(getLocalClassName(),
								"---->char property:"
										+ Util.getCharPropertie(charProperty));
						if (Util.getCharPropertie(charProperty).contains(
								"NOTIFY")) {
							// Waits are placed after each GATT request so the next request is only
							// issued once the stack is idle.
							mBLE.setCharacteristicNotification(
									gattCharacteristic, true);
							mBLE.waitIdle(250);
						}
					}
					if (Util.getCharPropertie(charProperty).contains("NOTIFY")
							&& !gattCharacteristic.getUuid().toString()
									.contains("ffe")) {
						// Every pass reads every notifying characteristic again, and that
						// refreshes the stored readings.
						mBLE.readCharacteristic(gattCharacteristic);
						mBLE.waitIdle(150);
					}
					// characteristic value
					byte[] data = gattCharacteristic.getValue();
					if (data != null && data.length > 0) {
						Log.e(getLocalClassName(), "---->char value:"
								+ new String(data));
					}
				}
			}
		}
		// Set only after all services have been walked, so notifications are enabled once per
		// discovery.
		if (!mConfig) {
			mConfig = true;
		}
	}

	private void initDatabase() {
		// The file sits under Configurations.PATH_DATABASE; "create table if not exists" keeps
		// existing rows when the activity is created again.
		db = this.openOrCreateDatabase(Configurations.PATH_DATABASE
				+ "data.db", MODE_PRIVATE, null);
		ContentValues glassvalues = new ContentValues();
		glassvalues.put("time", System.currentTimeMillis());
		glassvalues.put("content", "");
		String glassTable = "glassdata";
		String sql = "create table if not exists " + glassTable
				+ "(time double primary key,"
				+ "VisionLoad double,NeckLoad double,disp_VisionLoad integer,disp_NeckLoad integer,"
				+ "content varchar(255),indoor integer,"
				+ "date integer,month integer,year integer" + ")";
		db.execSQL(sql);
	}

	/**
	 * Algorithm.input_out turns the raw readings into load values; any key it does not return is
	 * stored as 0.
	 */
	private void insertData(JSONObject jsonObject) {
		jsonObject = Algorithm.input_out(
				HomeActivity.this, jsonObject);
		ContentValues values = new ContentValues();
		values.put("VisionLoad", jsonObject.optDouble("VisionLoad", 0));
		values.put("NeckLoad", jsonObject.optDouble("NeckLoad", 0));
		values.put("disp_VisionLoad",
				jsonObject.optInt("disp_VisionLoad", 0));
		values.put("disp_NeckLoad", jsonObject.optInt("disp_NeckLoad", 0));
		values.put("indoor", jsonObject.optInt("indoor", 0));
		// time is the primary key, so a row with a time already present is rejected, and
		// SQLiteDatabase.insert returns -1 instead of throwing.
		values.put("time", jsonObject.optLong("start_time",
				System.currentTimeMillis()));
		// date is the day of the month; Calendar.MONTH counts from zero, so January is stored as
		// 0.
		values.put("date", Calendar.getInstance().get(Calendar.DATE));
		values.put("month", Calendar.getInstance().get(Calendar.MONTH) + 0);
		values.put("year", Calendar.getInstance().get(Calendar.YEAR));
		db.insert("glassdata", null, values);
	}
}
