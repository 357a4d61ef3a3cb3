/*
 * Shows the nickname saved in the "linkinfo" preferences and wires four rows of the page to open
 * other screens. The name is refreshed from the preferences in onResume and again whenever the
 * pager marks the page visible.
 */
package com.zenrivo.zenrivo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivo.zenrivo.R;
import com.zenrivo.zenrivo.activity.ActiveActivity;
import com.zenrivo.zenrivo.activity.MyDeviceActivity;
import com.zenrivo.zenrivo.activity.PersonCenterActivity;
import com.zenrivo.zenrivo.activity.PersonalFileActivity;

/**
 * Shows the nickname from "linkinfo" and opens the profile, device, connection-state and
 * personal-centre screens.
 */
public class FragmentMine extends Fragment {
    private TextView tv_nickname;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mine, container, false);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        openOnClick(view, R.id.tv_personfile, PersonalFileActivity.class);
        openOnClick(view, R.id.tv_device, MyDeviceActivity.class);
        openOnClick(view, R.id.tv_active, ActiveActivity.class);
        openOnClick(view, R.id.tv_personcenter, PersonCenterActivity.class);
        return view;
    }

    /**
     * The target class is final so the anonymous listener can capture it; getActivity() is looked
     * up on each click rather than stored.
     */
    private void openOnClick(View view, int id, final Class<? extends Activity> screen) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showNickname();
    }

    /**
     * The nickname may change while the page is kept (the user fetch, the profile screen), so it
     * is read again each time the page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView, while tv_nickname is still null; onResume
        // covers that first showing.
        if (isVisibleToUser && tv_nickname != null) {
            showNickname();
        }
    }

    private void showNickname() {
        // Reads the preference on each call, so a nickname saved elsewhere shows up; a missing key
        // shows an empty name.
        tv_nickname.setText(getActivity().getSharedPreferences("linkinfo", Activity.MODE_PRIVATE)
                .getString("nickname", ""));
    }
}
