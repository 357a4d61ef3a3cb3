/*
 * Shows four readings (eye-area humidity, ambient light, UV index and neck state) as an expandable
 * list whose headers and advice text follow values read from a JSON file. A Handler-driven
 * Runnable rereads GlassData.txt through FileTool every five seconds, replaces the fragment's
 * jsonObject and tells the inner adapter to redraw, while lifecycle methods start and stop that
 * polling. The adapter takes group order from the parent list and map built in initData. Both
 * getGroupView and getChildView read the same jsonObject keys with optInt and colour rows red or
 * blue against fixed thresholds. The inflated root view is cached and reused when the view is
 * recreated.
 */
package com.zenrivo.zenrivo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.tools.FileTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentMonitor extends Fragment {

    /**
     * Cached root view. onCreateView inflates only while this is null, so the list, adapter and
     * listeners are set up once per fragment instance.
     */
    protected View rootView = null;
    private final String[] array = {"Hello", "World", "Android", "is", "Awesome",
            "World", "Android", "is", "Awesome", "World", "Android", "is", "Awesome", "World",
            "Android", "is", "Awesome"};
    ExpandableListView mainlistview = null;

    /**
     * Group titles in display order. Positions 0 to 3 here are what getChildView's groupPosition
     * branches rely on, and each title must also be a key of map, or getChildrenCount gets a null
     * list.
     */
    List<String> parent = null;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that created the
     * fragment; the runnable and all its reposts run there.
     */
    Handler handler = new Handler();
    /**
     * Current readings. The runnable replaces this field with a new object on each successful
     * parse, and both view methods read it directly, so new values appear after
     * notifyDataSetChanged.
     */
    JSONObject jsonObject = new JSONObject();
    /**
     * Receives the initial empty object; the adapter keeps that reference in jsondata and uses it
     * only as a non-null check in getGroupView.
     */
    MyAdapter myAdapter = new MyAdapter(jsonObject);


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached view from its old container lets onCreateView return it again,
        // since a view cannot be added while it still has a parent.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void loaddata() {
        // The first read waits five seconds; after that the runnable reposts itself.
        handler.postDelayed(runnable,5000);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On later calls the cached view, adapter and listeners are returned unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_monitor, container, false);
            mainlistview = rootView.findViewById(R.id.main_expandablelistview);
            // Null removes the default arrow; expansion state is shown by the iv_itemmore image
            // instead.
            mainlistview.setGroupIndicator(null);

            // Must run before setAdapter, because the adapter's counts read parent and map.
            initData();

            mainlistview.setAdapter(myAdapter);
            mainlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {

                    ImageView iv_itemmore = v.findViewById(R.id.iv_itemmore);

                    // The listener sees the state before the toggle: a collapsed group is about to
                    // open, so it gets the x icon, and an open one gets seemore. getGroupView sets
                    // the same icons from isExpanded on each redraw.
                    if (!parent.isGroupExpanded(groupPosition)) {
                        iv_itemmore.setImageResource(R.drawable.x);

                    } else

                        iv_itemmore.setImageResource(R.drawable.seemore);
                    // Returning false leaves the expand or collapse to the list's default
                    // handling.
                    return false;
                }
            });

            mainlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {

                }
            });
        }


        return rootView;


    }

    Map<String, List<String>> map = null;

    /**
     * 初始化数据
     */
    public void initData() {
        // Schedules polling; parent and map are filled synchronously right after, well before the
        // five-second delay ends.
        loaddata();
        parent = new ArrayList<String>();
        parent.add("眼周湿度");
        parent.add("环境光强");
        parent.add("UV指数");
        parent.add("颈椎状态");
        // Each group gets one child holding default advice, which getChildView shows only until a
        // reading branch replaces it.
        map = new HashMap<String, List<String>>();
        List<String> list1 = new ArrayList<String>();
        list1.add("您目前的眼周湿度适宜，请您继续保持，长时间使用电子设备时不要忘记眨眼哦。");
        map.put("眼周湿度", list1);
        List<String> list2 = new ArrayList<String>();
        list2.add("您目前所处环境光强适当，可以安心在此环境中工作生活。");
        map.put("环境光强", list2);
        List<String> list3 = new ArrayList<String>();
        list3.add("您目前所处环境UV指数适当，可以安心在此环境中工作生活。");
        map.put("UV指数", list3);
        List<String> list4 = new ArrayList<String>();
        list4.add("您目前颈椎状态良好，请您继续保持");
        map.put("颈椎状态", list4);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending post, so no read runs until onResume posts again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(runnable,5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts so the runnable does not touch the adapter after the fragment is
        // gone.
        handler.removeCallbacks(runnable);

    }




    class MyAdapter extends BaseExpandableListAdapter {
        private JSONObject jsondata;
        public MyAdapter(JSONObject jsonObject){
            this.jsondata = jsonObject;
        }


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = parent.get(groupPosition);
            // Looks up by title, so the order of parent decides which advice list a position gets.
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Ids are plain positions, which hasStableIds declares stable because the lists never
            // change after initData.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Qualified because the parameter named parent, the list's ViewGroup, hides the field
            // here.
            String key = FragmentMonitor.this.parent.get(groupPosition);
            String info = map.get(key).get(childPosition);
            View v;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);



                v = li.inflate(R.layout.layout_children, null);

            } else {
                v = convertView;
            }
            TextView tv = v.findViewById(R.id.second_textview);
            tv.setText(info);
            // Each branch overwrites the default text with a message picked from the current
            // reading.
            if (groupPosition == 0){

                // optInt falls back to 0, so a missing humidity reads below 40 and shows the red
                // too-dry message. 40 to 60 inclusive is normal: 61 takes this branch and 39 the
                // next.
                if (jsonObject.optInt("humidity",0) > 60){
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                    tv.setText("您目前的眼周湿度过湿，请您保持室内空气流通，并打开空调除湿。");
                }else if(jsonObject.optInt("humidity",0) < 40) {
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                    tv.setText("您目前的眼周湿度过干，处理不当会严重威胁眼部健康。" +
                            "请您打开加湿器改善室内空气湿度，用1分钟的时间做20次完全瞬目，" +
                            "并用温毛巾热敷眼部10分钟。如您感觉眼睛干涩症状严重，可适当补充人工" +
                            "泪液滴眼液缓解症状，如长期使用，请您选用无防腐剂的人工泪液制剂。");


                }else{
                    tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    tv.setText("您目前的眼周湿度适宜，请您继续保持，长时间使用电子设备时不要忘记眨眼哦。");
                }
            }else if(groupPosition == 1){
                // A missing key reads as 0, below 10, and gives the too-dark message. 10 to 499 is
                // normal, and 500 and up is too bright.
                if (jsonObject.optInt("Lux_var")<10){
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                    tv.setText("您目前所处环境光强过弱，如您在这样的环境中长时间用眼，尤其是使用电子设备或者近距离阅读文字，会造成眼部不适和视疲劳，请您加设光线柔和的台灯或者改善室内照明亮度。");

                }else if(jsonObject.optInt("Lux_var")<500){
                    tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    tv.setText("您目前所处环境光强适当，可以安心在此环境中工作生活。");
                }else{
                    tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    tv.setText("您目前所处环境光强过强，如在此环境中长时间近距离用眼可能会造成眼睛眩光和视疲劳，如为室内请您改善照明环境，为灯具加设灯罩，如为室外请您佩戴墨镜保护眼睛。");

                }
            }else if(groupPosition == 2){
                // A missing UV value reads as 0 and gives the normal message; 5 is the first value
                // shown as too strong.
                if (jsonObject.optInt("UV_var")>=5){
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                    tv.setText("您目前所处环境UV指数过强，请您佩戴具有过滤紫外线功能的镜片保护眼睛，同时涂擦防晒霜，减少外出活动时间。");
                }else{
                    tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    tv.setText("您目前所处环境UV指数适当，可以安心在此环境中工作生活。");
                }
            }else if(groupPosition == 3){
                // Only 96 gives the normal message on blue. 97 gives the too-low message, and
                // every other value, including 0 for a missing key, gives the too-high one.
                if (jsonObject.optInt("neck_state") == 97){
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                    tv.setText("您目前颈椎状态过低，请您在工作和学习时注意坐姿，尽量减少低头的角度和时间，并在工作1h后，活动颈部肌肉。");
                }else if(jsonObject.optInt("neck_state") == 96){
                    tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    tv.setText("您目前颈椎状态良好，请您继续保持");
                }else{
                    tv.setText("您目前颈椎状态过高，请您在工作和学习时严格注意坐姿，减少抬头的角度和时间，并在工作30分钟后，活动颈部肌肉。");
                    tv.setBackgroundColor(getResources().getColor(R.color.red_background));
                }
            }else{
                tv.setBackgroundColor(getResources().getColor(R.color.blue_black));
            }
            return tv;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = parent.get(groupPosition);
            // initData adds one entry per title, so each group has one child.
            return map.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses the recycled header when given. Icons, text and colours below are set on
            // every call for the four known titles, so nothing carries over from another group.
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(R.layout.layout_parent, null);

            }

            ImageView iv_itemmore = view.findViewById(R.id.iv_itemmore);

            if (isExpanded) {
                iv_itemmore.setImageResource(R.drawable.x);

            } else
                iv_itemmore.setImageResource(R.drawable.seemore);
            TextView tv_data = view.findViewById(R.id.tv_data);
            TextView tv = view.findViewById(R.id.tv_parenttitle);
            tv.setText(FragmentMonitor.this.parent.get(groupPosition));
            String text =  FragmentMonitor.this.parent.get(groupPosition);
            ImageView iv_itemlogo = view.findViewById(R.id.iv_itemlogo);
            LinearLayout ll_background = view.findViewById(R.id.ll_background);
            // The icon is chosen by title text, so renaming a title in initData needs the same
            // change here.
            if (text.equals("眼周湿度")) {
                iv_itemlogo.setImageResource(R.drawable.eyes);
            } else if (text.equals("环境光强")) {
                iv_itemlogo.setImageResource(R.drawable.light);
            } else if (text.equals("UV指数")) {
                iv_itemlogo.setImageResource(R.drawable.uv);
            } else if (text.equals("颈椎状态")) {
                iv_itemlogo.setImageResource(R.drawable.neck);
            }
            // jsondata is the object passed in at construction and is not reassigned here; the
            // values shown come from the fragment's current jsonObject.
            if (jsondata != null){
                if (text.equals("眼周湿度")) {
                    // For example, humidity 65 shows "65%" on red, 50 shows "50%" on blue, and a
                    // missing key shows "0%" on red.
                    tv_data.setText(jsonObject.optInt("humidity") + "%");
                    if (jsonObject.optInt("humidity",0)<=60&&jsonObject.optInt("humidity",0)>=40){
                        ll_background.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    }else{
                        ll_background.setBackgroundColor(getResources().getColor(R.color.red_background));
                    }
                } else if (text.equals("环境光强")) {
                    tv_data.setText(jsonObject.optInt("Lux_var")+"");
                    // In the header, lux from 10 to 499 is normal, as in the advice below.
                    if (jsonObject.optInt("Lux_var")>=10&&jsonObject.optInt("Lux_var")<500){
                        ll_background.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    }else{
                        ll_background.setBackgroundColor(getResources().getColor(R.color.red_background));
                    }
                } else if (text.equals("UV指数")) {
                    tv_data.setText(jsonObject.optInt("UV_var")+"");
                    // The header uses the same cut-off of 5 as the child advice.
                    if (jsonObject.optInt("UV_var")>=5){
                        ll_background.setBackgroundColor(getResources().getColor(R.color.red_background));
                    }else{
                        ll_background.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    }
                } else if (text.equals("颈椎状态")) {
                    // The label and colour follow the same 96/97 split as getChildView; only 96
                    // stays blue.
                    tv_data.setText(jsonObject.optInt("neck_state")==96?"正常":jsonObject.optInt("neck_state")==97?"角度过低":"角度过高");
                    if (jsonObject.optInt("neck_state")!=96){
                        ll_background.setBackgroundColor(getResources().getColor(R.color.red_background));
                    }else{
                        ll_background.setBackgroundColor(getResources().getColor(R.color.blue_black));
                    }
                }
            }

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposted before reading, so the five-second cycle continues even when the read
                // or parse below throws.
                handler.postDelayed(this,5000);
                String jsondatastr = FileTool.readFromSDCard("GlassData.txt");
                // An empty result logs and leaves the previous readings in place.
                if (jsondatastr.equals(null)||jsondatastr.equals("")){
                    Log.e("null json","there is no data from ZenrivoGlass");
                }else{
                    // Malformed text makes the constructor throw, and the catch keeps the old
                    // jsonObject.
                    jsonObject = new JSONObject(jsondatastr);
                    Log.e("加载数据",jsondatastr);
                    // Redraws headers and children from the new object; the adapter reads
                    // jsonObject itself, so no data is passed to it.
                    myAdapter.notifyDataSetChanged();
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };



}
