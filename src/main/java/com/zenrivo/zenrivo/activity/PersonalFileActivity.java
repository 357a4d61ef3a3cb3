/*
 * Shows and edits a user profile: avatar, nickname, birthday, gender, height and weight. The saved
 * profile is read as JSON from a file into oldjson and shown in the text views. Each edit, made
 * through a wheel popup, the name screen or an image pick and crop, writes the new value to its
 * text view and to newjson. Pressing back sends newjson with the stored email and token in a
 * RequestPostUpdate, and closes the screen with RESULT_OK once the response is not refused. The
 * birthday popup keeps the day wheel matched to the month's length through the scroll listeners
 * and leap().
 */
package com.zenrivo.zenrivo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.thread.RequestPostUpdate;
import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.ImageTools;
import com.zenrivo.zenrivo.tools.PersonalData;
import com.zenrivo.zenrivo.wheelweiget.OnWheelChangedListener;
import com.zenrivo.zenrivo.wheelweiget.OnWheelScrollListener;
import com.zenrivo.zenrivo.wheelweiget.WheelView;
import com.zenrivo.zenrivo.wheelweiget.adapters.ArrayWheelAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the wheel listeners so this one activity instance can be registered on every wheel
 * the popups create and react to scroll start and end.
 */
public class PersonalFileActivity extends BaseActivity implements OnWheelChangedListener, OnWheelScrollListener {
	private CircleImageView wa_avatar;
	private WheelView wv_left;//年
	private WheelView wv_center;//月
	private WheelView wv_right;//日

	/**
	 * Popup selectors passed to showPopwindow; each value picks the switch branch that fills the
	 * shared popup layout.
	 */
	private final int tag_Birth = 0;
	private final int tag_Gender = 1;
	private final int tag_Height = 2;
	private final int tag_Weight = 3;


	private static final int SCALE = 5; 

	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * onActivityResult handles REQUEST_CODE, CHOOSE_PICTURE, CROP_PICTURE and namecode;
	 * REQUEST_CODE is used for both the gallery and the camera launch.
	 */
	private static final int REQUEST_CODE = 2;
	private static final int CROP = 2;
	private static final int CAMERA_CODE = 1;
	private static final int IMAGE_CODE = 0;
	private static final int CROP_PICTURE = 3;

	/**
	 * Holds the last cropped bitmap; it stays null until a crop result arrives, and only a
	 * non-null value is added to newjson on back.
	 */
	private Bitmap avatar;// 头像Bitmap
	private TextView tv_name;
	private TextView tv_birth;
	private TextView tv_gender;
	private TextView tv_height;
	private TextView tv_weight;

	/**
	 * myYear, myMonth and myDay are parsed from tv_birth when the birthday popup opens and set the
	 * initial wheel positions.
	 */
	private int myYear;
	private int myMonth;
	private int myDay;
	private int myHeight;
	private int myWeight;
	private String myGender;
	private String myNickname;

	/**
	 * Scroll flags for the three birthday wheels: set when a wheel starts scrolling and cleared
	 * when it stops, so leap() can wait until every wheel has come to rest.
	 */
	private boolean lefttag = false;
	private boolean centertag = false;
	private boolean righttag = false;

	private PersonalData data = new PersonalData();
	/**
	 * Year at wheel index 0: year = firstYear + index and index = year - firstYear, so 1990 sits
	 * at index 73.
	 */
	private int firstYear = 1917;
	/**
	 * Request code for ChangeNameActivity; its result carries the new name under "name1".
	 */
	private final int namecode = 1001;

	private String[] dialog_items_avatar = null;
	private boolean datachange = false;//判断数据是否改变
	/**
	 * oldjson holds the profile as loaded; newjson collects only the edited fields and is the body
	 * sent on back.
	 */
	private JSONObject oldjson = new JSONObject();
	private JSONObject newjson = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personfile);

		// If the file text is not valid JSON, oldjson stays the empty object from its initializer,
		// and findView falls back to its optString defaults.
		try {
			oldjson = new JSONObject(FileTool.readFromSDCard("UserData.txt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//先等老数据读出来再findview
		findView();
	}
	//所有Findview在此处，方便调用。
	private void findView() {
		// Item order matters: showDialog treats index 0 as the gallery and index 1 as the camera.
		dialog_items_avatar = getResources().getStringArray(R.array.dialog_add_avatar);
		wa_avatar = findViewById(R.id.wa_pc_avatar);
		wa_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wa_avatar.setEnabled(false);
				showDialog();
			}
		});

		try {
			// The "avatar" field holds JSON text of its own; its "url" is loaded into the avatar
			// view with Picasso. A missing field or url throws here and leaves the layout's
			// default image.
			JSONObject avatarjson = new JSONObject(oldjson.getString("avatar"));
			String url = avatarjson.getString("url");

			// Also skips the literal "null", which JSONObject.getString returns for a JSON null
			// value.
			if(url!=null && !url.equals("") && !url.equals("null")) {
				Picasso.with(this).load(url).into(wa_avatar);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Email and token from the "linkinfo" preferences go with the update request; the editor
		// is reused in onPostExecute to store the saved nickname.
		final SharedPreferences sharedPreferences = getSharedPreferences("linkinfo", MODE_PRIVATE);
		final String email = sharedPreferences.getString("email", "");
		final String token = sharedPreferences.getString("token", "");		

		final SharedPreferences.Editor editor = sharedPreferences.edit();

		tv_name = findViewById(R.id.tv_name);
		tv_birth = findViewById(R.id.tv_birth);
		tv_gender = findViewById(R.id.tv_gender);
		tv_height = findViewById(R.id.tv_height);
		tv_weight = findViewById(R.id.tv_weight);
		//将null替换为默认值
		try {		
			// Each JSON null is replaced so the views and popups get parseable values. getString
			// throws on a missing key, so one absent field skips the checks after it; the
			// optString defaults below then supply the display values.
			if(oldjson.getString("nickname").equals("null"))
				oldjson.put("nickname","未填写");
			if(oldjson.getString("weight").equals("null"))
				oldjson.put("weight",0);
			if(oldjson.getString("height").equals("null"))
				oldjson.put("height",0);
			if(oldjson.getString("gender").equals("null"))
				oldjson.put("gender","男");
			if(oldjson.getString("birthday").equals("null"))
				oldjson.put("birthday","1970/01/01");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String birthday = oldjson.optString("birthday","1970/01/01");
		// Rebuilds the date from fixed positions, so any one-character separators become slashes:
		// "1985-03-07" gives "1985/03/07". A string shorter than 10 characters throws
		// StringIndexOutOfBoundsException here.
		birthday = birthday.substring(0,4)+"/"+birthday.substring(5,7)+"/"+birthday.substring(8,10);

		tv_name.setText(oldjson.optString("nickname", "未填写"));
		tv_birth.setText(birthday);
		tv_gender.setText(oldjson.optString("gender","男"));
		// The "cm" and "kg" suffixes are part of the text; the height and weight popups split them
		// off to find the starting wheel index.
		tv_height.setText(oldjson.optString("height","0")+"cm");
		tv_weight.setText(oldjson.optString("weight","0")+"kg");
		ImageView iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fields the user changed are in newjson; unchanged values from oldjson are
				// not sent again. The activity finishes only in onPostExecute, so it stays open
				// until the update request returns, and after a failed one.
				if(avatar!=null)
					try {
						newjson.put("avatar",avatar);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// onPostExecute runs after the request completes; when refused returns true the
				// handler returns early and the activity stays open.
				RequestPostUpdate r = new RequestPostUpdate(newjson,token,email){
					@Override
					protected void onPostExecute(JSONObject jsonObject) {
						super.onPostExecute(jsonObject);
						if (refused(jsonObject, "保存失败")) {
							return;
						}
						// Only after an accepted save is the shown nickname written to "linkinfo";
						// commit writes it synchronously before finish.
						editor.putString("nickname",tv_name.getText().toString());
						editor.commit();
						setResult(RESULT_OK);
						finish();
					}
				};
				r.execute();
			}
		});
		LinearLayout ll_name = findViewById(R.id.ll_name);
		ll_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current name goes to ChangeNameActivity as "name"; the reply comes back in
				// onActivityResult under namecode.
				Intent intent = new Intent(PersonalFileActivity.this,ChangeNameActivity.class);
				//传值
				intent.putExtra("name",tv_name.getText());
				startActivityForResult(intent,namecode);
			}
		});
		LinearLayout ll_birth = findViewById(R.id.ll_birth);
		ll_birth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopwindow(tag_Birth);
			}
		});
		LinearLayout ll_gender = findViewById(R.id.ll_gender);
		ll_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopwindow(tag_Gender);
			}
		});
		LinearLayout ll_height = findViewById(R.id.ll_height);
		ll_height.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopwindow(tag_Height);
			}
		});
		LinearLayout ll_weight = findViewById(R.id.ll_weight);
		ll_weight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopwindow(tag_Weight);
			}
		});
	}

	/**
	 * Builds a bottom popup from inner_pop and fills it per tag. Every branch reuses the layout's
	 * wv_center wheel and btn_picker_ok button and sets its own confirm listener, which writes the
	 * value to the matching text view and to newjson, then dismisses.
	 */
	private void showPopwindow(final int tag) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		View view = inflater.inflate(R.layout.inner_pop, null);
		// 创建PopupWindow对象
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		pw.setFocusable(true);
		//设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		pw.setBackgroundDrawable(dw);
		//设置弹出窗体动画效果
		pw.setAnimationStyle(R.style.PopupAnimation);
		//设置好参数之后再show
		pw.showAtLocation((View) findViewById(R.id.ll_birth), Gravity.BOTTOM, 0, 0);

		// pop window消失监听方法  
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			public void onDismiss() {  
				// 自动消失，不需要dismiss方法  
			}  
		});
		//设置button
		TextView tv_innertitle = view.findViewById(R.id.tv_pc_innertitle);
		// Each call inflates a fresh popup, so only the listener set by the chosen tag's branch is
		// on this button.
		Button btn_finish = view.findViewById(R.id.btn_picker_ok);
		Button btn_gender_cancel = view.findViewById(R.id.btn_gender_cancel);
		btn_gender_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pw.dismiss();
			}
		});
		switch (tag) {
		case tag_Birth:
			tv_innertitle.setText("生日");

			// The year wheel covers firstYear to firstYear+99. With firstYear = 1917 that is 1917 to
			// 2016, and wheel index = year - 1917.
			String leftdata[] = new String[100];
			for(int i = 0;i<100;i++)
				leftdata[i] = (i+firstYear)+"";

			//获取中日期
			String centerdata[] = new String[12];
			// Month labels "1" to "12" sit at indices 0 to 11, so month = index + 1.
			for(int i=0;i<12;i++)
				centerdata[i] = (i+1)+"";

			//获取右日期
			String rightdata[] = new String[31];
			// Starts with all 31 days; leap() below replaces this list with the real length of the
			// month.
			for(int i = 0 ;i<31;i++)
				rightdata[i] = (i+1)+"";

			//分出时间
			String birth = tv_birth.getText().toString();
			// Splitting on "/" and parsing handles both the padded "1985/03/07" from findView and
			// the unpadded "1985/3/7" written by the confirm button.
			String birtharray[] = birth.split("/");
			myYear = Integer.parseInt(birtharray[0]);
			myMonth = Integer.parseInt(birtharray[1]);
			myDay = Integer.parseInt(birtharray[2]);

			//末尾滚动改变日期，由于value为0-11，正常应为1-12，因此所有值-1。


			//初始化左右滚轮

			wv_left = view.findViewById(R.id.wv_left);
			wv_left.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), leftdata));
			// Index is year - firstYear, so 1990 opens at index 73.
			wv_left.setCurrentItem((myYear-firstYear)); // 初始化时显示的数据
			wv_left.setVisibleItems(5);

			wv_left.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_left.setDrawShadows(false);

			// Only the year wheel wraps: past 2016 it shows 1917 again.
			wv_left.setCyclic(true);

			wv_center = view.findViewById(R.id.wv_center);
			wv_center.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), centerdata));
			wv_center.setCurrentItem((myMonth-1)); // 初始化时显示的数据
			wv_center.setVisibleItems(5);
			wv_center.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_center.setDrawShadows(false);

			wv_center.setCyclic(false);

			wv_right = view.findViewById(R.id.wv_right);
			wv_right.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), rightdata));
			// The day wheel is cut to the real length of the month here, and again after the
			// month or year wheel finishes scrolling.
			wv_right.setCurrentItem(myDay-1); // 初始化时显示的数据
			wv_right.setVisibleItems(5);
			wv_right.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_right.setDrawShadows(false);

			wv_right.setCyclic(false);
			// leap() calls setDay, which resets the day wheel to index 0, so the day is set again
			// on the next line; for 1990 with month 2, leap chooses 28 days.
			leap();
			wv_right.setCurrentItem(myDay-1);

			//滚动监听
			wv_left.addChangingListener(this);
			wv_right.addChangingListener(this);
			wv_center.addChangingListener(this);

			wv_center.addScrollingListener(this);
			wv_right.addScrollingListener(this);

			wv_left.addScrollingListener(this);

			btn_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The date is built from wheel indices, not text, and is stored unpadded:
					// indices 73, 4 and 6 give "1990/5/7".
					int year = firstYear+wv_left.getCurrentItem();
					int month = wv_center.getCurrentItem()+1;
					int day = wv_right.getCurrentItem()+1;

					tv_birth.setText(year+"/"+month+"/"+day);
					pw.dismiss();
					try {
						newjson.put("birthday",year+"/"+month+"/"+day);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case tag_Gender:
			// Index 0 is "男" and index 1 is "女"; any text other than "男" starts the wheel on index
			// 1.
			String[] genderdata = new String[]{"男","女"};
			final WheelView wv_center_gender = view.findViewById(R.id.wv_center);
			wv_center_gender.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), genderdata));
			if(tv_gender.getText().toString().equals(genderdata[0]))
				wv_center_gender.setCurrentItem(0); // 初始化时显示的数据
			else
				wv_center_gender.setCurrentItem(1); // 初始化时显示的数据
			wv_center_gender.setVisibleItems(5);
			wv_center_gender.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_center_gender.setDrawShadows(false);

			wv_center_gender.setCyclic(false);

			//滚动监听
			wv_center_gender.addScrollingListener(this);
			wv_center_gender.addChangingListener(this);
			//初始条目为当前显示的性别
			String gender = tv_gender.getText().toString();
			if(gender.equals("男"))
				wv_center_gender.setCurrentItem(0);
			else
				wv_center_gender.setCurrentItem(1);
			btn_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// The text view shows the label, while newjson gets the index, 0 or 1.
						if(wv_center_gender.getCurrentItem() == 0){
							tv_gender.setText("男");
							pw.dismiss();
							newjson.put("gender",0);
						}
						else{
							tv_gender.setText("女");
							pw.dismiss();
							newjson.put("gender",1);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			break;
		case tag_Height://身高
			// 150 entries from "100cm" to "249cm"; index = height - 100.
			String[] heightdata = new String[150];
			for(int i = 0;i<150;i++)
				heightdata[i] = (i+100)+"cm";

			final WheelView wv_center_height = view.findViewById(R.id.wv_center);
			wv_center_height.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), heightdata));
			String height = tv_height.getText().toString();
			// "170cm" splits to "170", so the wheel opens at index 70.
			int height_index = Integer.parseInt(height.split("cm")[0]) - 100;
			wv_center_height.setCurrentItem(height_index); // 初始化时显示的数据
			wv_center_height.setVisibleItems(5);
			wv_center_height.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_center_height.setDrawShadows(false);

			wv_center_height.setCyclic(false);

			//滚动监听
			wv_center_height.addScrollingListener(this);
			wv_center_height.addChangingListener(this);

			btn_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Converts back: index 70 + 100 = 170, stored in newjson as a number.
					int height = wv_center_height.getCurrentItem() + 100;
					tv_height.setText(height+"cm");
					pw.dismiss();
					try {
						newjson.put("height", height);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case tag_Weight://体重
			// 150 entries from "30kg" to "179kg"; index = weight - 30, so "65kg" opens at index
			// 35.
			String[] weightdata = new String[150];
			for(int i = 0;i<150;i++)
				weightdata[i] = (i+30)+"kg";

			final WheelView wv_center_weight = view.findViewById(R.id.wv_center);
			wv_center_weight.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), weightdata));
			String weight = tv_weight.getText().toString();
			int weight_index = Integer.parseInt(weight.split("kg")[0]) - 30;
			wv_center_weight.setCurrentItem(weight_index); // 初始化时显示的数据
			wv_center_weight.setVisibleItems(5);
			wv_center_weight.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
			wv_center_weight.setDrawShadows(false);

			wv_center_weight.setCyclic(false);

			//滚动监听
			wv_center_weight.addScrollingListener(this);
			wv_center_weight.addChangingListener(this);

			btn_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Index + 30 restores kilograms; index 35 stores 65 as a number.
					int weight = wv_center_weight.getCurrentItem() + 30;
					tv_weight.setText(weight+"kg");
					pw.dismiss();
					try {
						newjson.put("weight", weight);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	/**
	 * Flags which birthday wheel began moving and logs its index under tag "123". Checks compare
	 * by identity with the birthday fields, so wheels from the other popups, each freshly
	 * inflated, set no flag.
	 */
	@Override
	public void onScrollingStarted(WheelView wheel) {
		if (wheel == wv_right) {
			this.righttag = true;
			Log.d("123",wv_right.getCurrentItem()+"");
		}
		if (wheel == wv_center) {
			this.centertag = true;
			Log.d("123",wv_center.getCurrentItem()+"");
		}
		if (wheel == wv_left) {
			this.lefttag = true;
			Log.d("123",wv_left.getCurrentItem()+"");
		}
	}

	/**
	 * Clears the stopped wheel's flag; when the month or year wheel stops and no other wheel is
	 * still moving, leap() rebuilds the day list. A stopped day wheel triggers no rebuild.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel == wv_right) {
			this.righttag = false;
			if(!isScrolling()){
			}
		}
		if (wheel == wv_center) {
			this.centertag = false;
			if(!isScrolling()){
				leap();
			}
		}
		if (wheel == wv_left) {
			this.lefttag = false;
			if(!isScrolling()){
				leap();
			}
		}
	}

	/**
	 * True while any of the three birthday wheels is between scroll start and scroll end.
	 */
	private boolean isScrolling(){
		if(lefttag || centertag || righttag)
			return true;
		else
			return false;
	}
	/**
	 * Reads the 0-based month index and the year from the wheels and sets the day count. Leap
	 * years divide by 4 but not 100, or by 400, so 2000 and 2016 qualify. Index 1 is February,
	 * indices 0, 2, 4, 6, 7, 9 and 11 get 31 days, the rest 30.
	 */
	private void leap(){
		int centernum = wv_center.getCurrentItem();
		int leftnum = (wv_left.getCurrentItem()+firstYear);
		//闰年
		if((leftnum%4 == 0 && leftnum%100!=0) || (leftnum%400 == 0)){
			if(centernum == 1){
				setDay(29);
			}else if(centernum == 0 || centernum == 2 || centernum == 4 || centernum == 6 || centernum == 7 || centernum == 9 || centernum == 11){
				setDay(31);
			}else{
				setDay(30);
			}
		}
		//非闰年
		else{
			if(centernum == 1){
				setDay(28);
			}else if(centernum == 0 || centernum == 2 || centernum == 4 || centernum == 6 || centernum == 7 || centernum == 9 || centernum == 11){
				setDay(31);
			}else{
				setDay(30);
			}
		}
	}

	/**
	 * Replaces the day adapter with "1" to num and moves the wheel to the first day, so after each
	 * month or year scroll the selection drops to day 1.
	 */
	private void setDay(int num){
		String rightdata[] = new String[num];
		for(int i = 0 ;i<num;i++)
			rightdata[i] = (i+1)+"";
		wv_right.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), rightdata));
		wv_right.setCurrentItem(0);
		wv_right.setVisibleItems(5);
		wv_right.setShadowColor(R.color.transparent, R.color.transparent, R.color.transparent);
		wv_right.setDrawShadows(false);
		Log.d("123",wv_right.getCurrentItem()+"");
	}

	/**
	 * Acts only on RESULT_OK, so a cancelled picker, camera, cropper or name screen changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {// 结果码为RESULT_OK时
			switch (requestCode) {
			// The chosen image's URI is sent to the cropper for a 500 by 500 result.
			case CHOOSE_PICTURE: 
				// 裁剪图片
				Uri chosenUri = null;
				// data为空，表示没有返回数据

				if(data!=null) { 
					chosenUri = data.getData();
					System.out.println("Data");
				} else {
					Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
				cropImage(chosenUri, 500, 500, CROP_PICTURE);
				break;
			// Both gallery and camera launches return here. With EXTRA_OUTPUT set, the camera's
			// result intent may be null, so the URI is rebuilt from the file name saved in "temp"
			// before the capture.
			case REQUEST_CODE:
				//裁剪照片
				Uri uri = null;
				if(data!=null) { 
					if(data.getData()!=null) {
						uri = data.getData();
					}
					System.out.println("Data");
				} else {
					System.out.println("File");
					SharedPreferences sp = getSharedPreferences("temp",Context.MODE_PRIVATE);
					String fileName = sp.getString("tempName", "");
					File temp = new File(Environment.getExternalStorageDirectory(), fileName);
					uri = Uri.fromFile(temp);
				}
				cropImage(uri, 500, 500, CROP_PICTURE);
				break;
			case CROP_PICTURE: 
				Bitmap photo = null;
				// The crop result may carry a file URI or, because return-data was requested, a
				// bitmap under "data"; the file path is tried first and the extra is the fallback.
				Uri photoUri = data.getData();
				if(photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
				if(photo == null) {
					Bundle extra = data.getExtras();
					if(extra != null) {
						photo = (Bitmap)extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				// The bitmap is shown at once, but it reaches the request only on back, through
				// the avatar field.
				wa_avatar.setImageBitmap(photo);
				avatar = photo;
				Toast.makeText(this, "获取图片成功", Toast.LENGTH_SHORT).show();
				break;
			case namecode:
				// The new name goes into newjson and the visible name view; the back handler later
				// copies that view's text into preferences after an accepted save.
				String newname = data.getExtras().getString("name1");
				try {
					newjson.put("nickname",newname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				TextView tv_name = findViewById(R.id.tv_name);
				tv_name.setText(newname);
				break;
			}
		}
	}



	/**
	 * Offers gallery or camera; both launch with REQUEST_CODE, so either image goes through
	 * cropImage and then returns as CROP_PICTURE.
	 */
	private void showDialog(){
		wa_avatar.setEnabled(true);
		AlertDialog.Builder b=new AlertDialog.Builder(this).setTitle("设置头像").setCancelable(false)
				.setItems(dialog_items_avatar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 从相册选择
							// 激活系统图库，选择一张图片
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
							.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									REQUEST_CODE);
							break;
						case 1://拍照
							// Before each capture the previous photo named in "temp" is deleted
							// and a new time-based name is committed, so onActivityResult can find
							// the file when the camera returns no data.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							SharedPreferences sp = getSharedPreferences("temp", Context.MODE_PRIVATE);
							//删除上一张照片
							String path = Environment.getExternalStorageDirectory().getAbsolutePath();
							ImageTools.deletePhotoAtPathAndName(path, sp.getString("tempName", ""));
							String fileName = System.currentTimeMillis() + ".jpg";
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("tempName", fileName);
							editor.commit();

							Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		b.show();
	}

	/**
	 * Asks a crop activity for a square, 1:1 JPEG of outputX by outputY; with return-data set, the
	 * bitmap may come back in the result extras, delivered under requestCode.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);		
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}




}
