package com.zenrivo.zenrivo;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.zenrivo.activity.ChangeNameActivity;
import com.zenrivo.zenrivo.activity.PersonalFileActivity;
import com.zenrivo.zenrivo.thread.RequestGetUser;
import com.zenrivo.zenrivo.wheelweiget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the profile, its pickers, avatar and saving, and the name change. */
public class ProfileTest extends AppTestSupport {
    /** The profile screen as the mine page opens it, after HomeActivity's user fetch. */
    private PersonalFileActivity profile(JSONObject account) throws Exception {
        String token = account.getString("token");
        String email = account.getJSONObject("user").getString("email");
        app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).edit().putString("token", token)
                .putString("email", email).commit();
        new RequestGetUser(token, email).execute();
        return start(PersonalFileActivity.class, new Intent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View picker(PersonalFileActivity profile, int row) {
        click(profile, row);
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Drags the wheel by the given number of items, forward (up) when positive. */
    private static void drag(View picker, int wheelId, int items) {
        WheelView wheel = picker.findViewById(wheelId);
        long time = SystemClock.uptimeMillis();
        float y = 0;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
        int last = wheel.getCurrentItem();
        for (int moved = 0, moves = 0; moved < Math.abs(items) && moves < 3000; moves++) {
            y -= Math.signum(items) * 4;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0, y, 0));
            if (wheel.getCurrentItem() != last) {
                moved++;
                last = wheel.getCurrentItem();
            }
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /** The number of days the day wheel offers: dragged to its end. */
    private static int days(View picker) {
        drag(picker, R.id.wv_right, 40);
        return ((WheelView) picker.findViewById(R.id.wv_right)).getCurrentItem() + 1;
    }

    @Test
    public void birthdayPickerOffersTheMonthsRealNumberOfDays() throws Exception {
        PersonalFileActivity profile = profile(registered("13900008888", "pw"));
        assertEquals("1970/01/01", text(profile, R.id.tv_birth));
        View picker = picker(profile, R.id.ll_birth);
        drag(picker, R.id.wv_center, 1);
        assertEquals(28, days(picker));
        picker.findViewById(R.id.btn_picker_ok).performClick();
        assertEquals("1970/2/28", text(profile, R.id.tv_birth));
        picker = picker(profile, R.id.ll_birth);
        assertEquals(28, days(picker));
        drag(picker, R.id.wv_left, 30);
        assertEquals(29, days(picker));
        drag(picker, R.id.wv_left, -4);
        assertEquals(29, days(picker));
        drag(picker, R.id.wv_left, 1);
        assertEquals(28, days(picker));
        drag(picker, R.id.wv_left, -81);
        assertEquals(29, days(picker));
        drag(picker, R.id.wv_center, 2);
        assertEquals(30, days(picker));
        drag(picker, R.id.wv_center, 8);
        assertEquals(31, days(picker));
        picker.findViewById(R.id.btn_picker_ok).performClick();
        assertEquals("2016/12/31", text(profile, R.id.tv_birth));
    }

    @Test
    public void editsTheProfileAndSavesTheChangedFields() throws Exception {
        PersonalFileActivity profile = profile(registered("13900009999", "pw"));
        assertEquals("未填写", text(profile, R.id.tv_name));
        assertEquals("男", text(profile, R.id.tv_gender));
        assertEquals("0cm", text(profile, R.id.tv_height));
        assertEquals("0kg", text(profile, R.id.tv_weight));

        View picker = picker(profile, R.id.ll_gender);
        drag(picker, R.id.wv_center, 1);
        picker.findViewById(R.id.btn_picker_ok).performClick();
        picker = picker(profile, R.id.ll_height);
        drag(picker, R.id.wv_center, 75);
        picker.findViewById(R.id.btn_picker_ok).performClick();
        picker = picker(profile, R.id.ll_weight);
        drag(picker, R.id.wv_center, 500);
        picker.findViewById(R.id.btn_picker_ok).performClick();
        assertEquals("179kg", text(profile, R.id.tv_weight));

        click(profile, R.id.ll_name);
        Intent toName = next(profile);
        ChangeNameActivity changeName = start(ChangeNameActivity.class, toName);
        type(changeName, R.id.et_name, "小蓝");
        click(changeName, R.id.tv_save);
        shadowOf(profile).receiveResult(toName, RESULT_OK, shadowOf(changeName).getResultIntent());
        assertEquals("小蓝", text(profile, R.id.tv_name));

        click(profile, R.id.iv_back);
        assertTrue(profile.isFinishing());
        assertEquals(RESULT_OK, shadowOf(profile).getResultCode());
        assertEquals("小蓝", app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).getString("nickname", ""));

        PersonalFileActivity again = start(PersonalFileActivity.class, new Intent());
        assertEquals("小蓝", text(again, R.id.tv_name));
        assertEquals("女", text(again, R.id.tv_gender));
        assertEquals("175cm", text(again, R.id.tv_height));
        assertEquals("179kg", text(again, R.id.tv_weight));
        assertEquals("1970/01/01", text(again, R.id.tv_birth));
    }

    @Test
    public void avatarComesFromGalleryOrCameraThroughTheCrop() throws Exception {
        PersonalFileActivity profile = profile(registered("13900001010", "pw"));
        click(profile, R.id.wa_pc_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = next(profile);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        click(profile, R.id.wa_pc_avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = next(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(profile).receiveResult(camera, RESULT_OK, null);
        Intent crop = next(profile);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", photo));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView avatar = profile.findViewById(R.id.wa_pc_avatar);
        assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        assertEquals("获取图片成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeNameReturnsOnlyANewNonEmptyName() {
        Intent withName = new Intent(app, ChangeNameActivity.class).putExtra("name", "旧名");
        ChangeNameActivity changeName = start(ChangeNameActivity.class, withName);
        type(changeName, R.id.et_name, "新名");
        click(changeName, R.id.tv_save);
        assertEquals(RESULT_OK, shadowOf(changeName).getResultCode());
        assertEquals("新名", shadowOf(changeName).getResultIntent().getStringExtra("name1"));

        for (String typed : new String[]{"旧名", ""}) {
            changeName = start(ChangeNameActivity.class, withName);
            type(changeName, R.id.et_name, typed);
            click(changeName, R.id.tv_save);
            assertTrue(changeName.isFinishing());
            assertEquals(RESULT_CANCELED, shadowOf(changeName).getResultCode());
        }
    }
}
