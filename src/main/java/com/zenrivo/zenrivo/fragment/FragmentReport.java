/*
 * Reads the newest row of the "glassdata" table in data.db and shows its two load values, or a
 * placeholder when the table has no rows. The read runs in onResume and whenever the pager shows
 * the page.
 */
package com.zenrivo.zenrivo.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.tools.Configurations;

/**
 * Shows the vision and neck load of the latest row that HomeActivity stored in "glassdata".
 */
public class FragmentReport extends Fragment {
    private TextView tv_visionload, tv_neckload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_report, container, false);
        tv_visionload = view.findViewById(R.id.tv_visionload);
        tv_neckload = view.findViewById(R.id.tv_neckload);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showReport();
    }

    /**
     * The pager keeps neighbouring pages resumed, so the report is also read again each time
     * its page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped until onCreateView has set the views, since the pager may call this earlier.
        if (isVisibleToUser && tv_visionload != null) {
            showReport();
        }
    }

    private void showReport() {
        // Mode 0 is MODE_PRIVATE; the database is opened and closed on every showing rather than
        // kept open.
        SQLiteDatabase db = getActivity().openOrCreateDatabase(Configurations.PATH_DATABASE + "data.db", 0, null);
        Cursor cursor = db.rawQuery("select disp_VisionLoad, disp_NeckLoad from glassdata"
                + " order by time desc limit ?", new String[]{"1"});
        // Columns 0 and 1 follow the select order: vision load, then neck load.
        if (cursor.moveToFirst()) {
            tv_visionload.setText("用眼负荷：" + cursor.getInt(0));
            tv_neckload.setText("颈椎负荷：" + cursor.getInt(1));
        } else {
            tv_visionload.setText("暂无数据");
            tv_neckload.setText("");
        }
        cursor.close();
        db.close();
    }
}
