/*
 * Shows the device battery level and sensor status using the "battery" and "state" values stored
 * in the "linkinfo" shared preferences. Nothing is fetched here, so the screen shows whatever was
 * last written to those keys. Characters 4 to 7 of the state string each set one or two status
 * labels to running or faulty text.
 */
package com.zenrivo.zenrivo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;

public class MyDeviceActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstances){
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_device);

        findView();
    }

    private void findView(){
        SharedPreferences sharedPreferences = getSharedPreferences("linkinfo", MODE_PRIVATE);
        // If no value is stored, the battery label shows "0%".
        int battery = sharedPreferences.getInt("battery",0);
        String statestr =  sharedPreferences.getString("state","");

        TextView view = findViewById(R.id.tv_deviceid);



        TextView tv_battery = findViewById(R.id.tv_battery);
        tv_battery.setText(battery+"%");
        TextView tv_eyes = findViewById(R.id.tv_eyes);
        TextView tv_temperature = findViewById(R.id.tv_temperature);
        TextView tv_neck = findViewById(R.id.tv_neck);
        TextView tv_light = findViewById(R.id.tv_light);
        TextView tv_uv = findViewById(R.id.tv_uv);
        TextView tv_step = findViewById(R.id.tv_step);
        // Each character of the state string flags a sensor as "1" (running) or "0" (faulty)
        if(!statestr.equals("")){
            if(statestr.substring(0,1).equals("1")){

            }else if(statestr.substring(0,1).equals("0")){

            }
            // Index 4 drives the step label, index 5 the UV and light labels, index 6 the eyes and
            // temperature labels, and index 7 the neck label. Any character other than "1" or "0"
            // leaves that label unchanged. For example, "00001101" marks step, UV, light and neck
            // as running, and eyes and temperature as faulty.
            if(statestr.substring(4,5).equals("1")){
               tv_step.setText("正常运行");
            }else if(statestr.substring(4,5).equals("0")){
                tv_step.setText("工作异常");
            }
            // A single flag sets two labels at once, so those two sensors always show the same
            // status.
            if(statestr.substring(5,6).equals("1")){
                tv_uv.setText("正常运行");
                tv_light.setText("正常运行");
            }else if(statestr.substring(5,6).equals("0")){
                tv_uv.setText("工作异常");
                tv_light.setText("工作异常");
            }
            if(statestr.substring(6,7).equals("1")){
                tv_eyes.setText("正常运行");
                tv_temperature.setText("正常运行");
            }else if(statestr.substring(6,7).equals("0")){
                tv_eyes.setText("工作异常");
                tv_temperature.setText("工作异常");
            }
            if(statestr.substring(7,8).equals("1")){
                tv_neck.setText("正常运行");
            }else if(statestr.substring(7,8).equals("0")){
                tv_neck.setText("工作异常");
            }
        }


        TextView tv_disbond = findViewById(R.id.tv_disbond);
        tv_disbond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDeviceActivity.this.finish();
            }
        });
    }

}
