/*
 * Feeds HomeActivity simulated glasses over Robolectric's Bluetooth shadows and checks where each
 * reading ends up. Readings go to the "linkinfo" preferences, to GlassData.txt on external
 * storage, and to the data.db database. The other tests cover the monitor list, the device screen
 * and the connection screen, setting up each one's input first. The monitor list is fed by writing
 * GlassData.txt and advancing the clock, and the other two screens read values put straight into
 * linkinfo. Algorithm.input_out is called directly to compare vision load over two time gaps.
 */
package com.zenrivo.zenrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.zenrivo.activity.ActiveActivity;
import com.zenrivo.zenrivo.activity.HomeActivity;
import com.zenrivo.zenrivo.activity.MyDeviceActivity;
import com.zenrivo.zenrivo.tools.Algorithm;
import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 5, 6, 7, 9 and 10: the glasses' readings and the screens that show them. */
public class GlassesTest extends AppTestSupport {
    /**
     * Adds one readable, notifying characteristic with the given 16-bit id, placed in the
     * Bluetooth base UUID, and with the given raw bytes. Each int is narrowed to a byte, so values
     * above 127 wrap to negative bytes.
     */
    private static void reading(BluetoothGattService service, String id, int... bytes) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
    }

    @Test
    public void storesTheGlassesReadingsAndTheReportShowsThem() throws Exception {
        HomeActivity home = home(registered("13900006666", "pw"));
        // A made-up address is enough, since the shadow creates the device on request.
        BluetoothDevice glasses = bluetooth().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(glasses).setName("ZENRIVOGlass");
        // The scan result goes straight to the one LE scan callback the app registered. The test
        // relies on the app reacting to this device name by connecting.
        shadowOf(bluetooth()).getSingleLeScanCallback().onLeScan(glasses, -40, new byte[0]);
        // The first GATT connection the app opened on this device.
        BluetoothGatt gatt = shadowOf(glasses).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The second byte, 45, is expected as humidity.
        reading(service, "fff1", 25, 45);
        // 80 is expected as battery and 0b00001011 as the state string "00001011".
        reading(service, "ffb1", 80, 0b00001011);
        reading(service, "ffc1", 96);
        // Three bytes 1, 2, 3 are expected as step_count 0x010203, which is 66051, read high byte
        // first.
        reading(service, "ffc2", 1, 2, 3);
        // The first byte, 3, is UV_var. Then 0x01 and 0x2C make Lux_var 0x012C, which is 300.
        reading(service, "ffd1", 3, 0x01, 0x2C);
        shadowOf(gatt).addDiscoverableService(service);
        // The service must be discoverable before the connection is reported, so the app's
        // discovery finds the readings.
        shadowOf(gatt).notifyConnection(glasses.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences linkinfo = app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE);
        assertEquals("link_true", linkinfo.getString("link", ""));
        assertEquals(80, linkinfo.getInt("battery", 0));
        assertEquals("00001011", linkinfo.getString("state", ""));
        JSONObject file = new JSONObject(FileTool.readFromSDCard("GlassData.txt"));
        assertEquals(45, file.getInt("humidity"));
        assertEquals(96, file.getInt("neck_state"));
        assertEquals(3, file.getInt("UV_var"));
        assertEquals(300, file.getInt("Lux_var"));
        assertEquals(0x010203, file.getInt("step_count"));

        // The row the readings produced supplies the load values the report page must show.
        SQLiteDatabase db = home.openOrCreateDatabase("data.db", 0, null);
        Cursor row = db.rawQuery("select disp_VisionLoad, disp_NeckLoad from glassdata", null);
        assertTrue(row.moveToFirst());
        // Opening the report page makes it read the stored loads.
        click(home, R.id.ll_report);
        assertEquals("用眼负荷：" + row.getInt(0), ((TextView) home.findViewById(R.id.tv_visionload)).getText().toString());
        assertEquals("颈椎负荷：" + row.getInt(1), ((TextView) home.findViewById(R.id.tv_neckload)).getText().toString());
        row.close();
        db.close();
    }

    /** The vision load that an indoor reading adds when the one before it was taken at lastReading. */
    private double loadAddedSince(long lastReading) throws Exception {
        // The first call gives an indoor reading (Lux_var 0) taken at lastReading. The second one
        // is taken now, and the difference is what the second reading adds.
        double before = Algorithm.input_out(app, new JSONObject().put("Lux_var", 0).put("time", lastReading))
                .getDouble("VisionLoad");
        JSONObject now = new JSONObject().put("Lux_var", 0).put("time", Calendar.getInstance().getTimeInMillis());
        return Algorithm.input_out(app, now).getDouble("VisionLoad") - before;
    }

    @Test
    public void visionLoadGrowsWithTheTimeSinceTheLastIndoorReading() throws Exception {
        // Readings one hour apart must add positive load.
        double afterAnHour = loadAddedSince(Calendar.getInstance().getTimeInMillis() - 3600000);
        double atOnce = loadAddedSince(Calendar.getInstance().getTimeInMillis());
        assertTrue(afterAnHour > 0);
        // The hour gap must add over a thousand times the load of readings taken back to back. The
        // message shows both values when this fails.
        assertTrue(afterAnHour + " vs " + atOnce, afterAnHour > 1000 * atOnce);
    }

    /** Shows the group's header value and colour, then its advice's start and colour. */
    private void assertGroup(ExpandableListView list, int group, String value, int headerColor, String advice,
            int adviceColor) {
        // The adapter builds fresh views, so group and child views are asked for directly and no
        // row needs to be expanded.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View header = adapter.getGroupView(group, false, null, list);
        assertEquals(value, ((TextView) header.findViewById(R.id.tv_data)).getText().toString());
        // Resource colours are resolved first, because the backgrounds hold plain colour ints.
        assertEquals(app.getResources().getColor(headerColor),
                ((ColorDrawable) header.findViewById(R.id.ll_background).getBackground()).getColor());
        // Only the first child of each group is checked. Its text must begin with the advice, and
        // more may follow.
        TextView child = (TextView) adapter.getChildView(group, 0, true, null, list);
        assertTrue(child.getText().toString(), child.getText().toString().startsWith(advice));
        assertEquals(app.getResources().getColor(adviceColor), ((ColorDrawable) child.getBackground()).getColor());
    }

    private static void glassData(String json) {
        // The monitor refreshes from this file, not from Bluetooth.
        FileTool.writeToSDCard(json, "GlassData.txt");
        // Moving the clock 5 s ahead runs any delayed refresh, so the list shows the new file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void monitorShowsEachReadingWithTheAdviceAndColourOfItsRange() throws Exception {
        HomeActivity home = home(registered("13900007777", "pw"));
        ExpandableListView list = home.findViewById(R.id.main_expandablelistview);
        // Red marks an out-of-range reading and blue a normal one.
        int red = R.color.red_background;
        int blue = R.color.blue_black;

        // Each value sits one step outside an edge, and the next file puts it one step inside.
        // Humidity goes 39 then 40, light 9 then 10, UV 5 then 4, and neck 97 then 96.
        glassData("{\"humidity\":39,\"Lux_var\":9,\"UV_var\":5,\"neck_state\":97}");
        assertGroup(list, 0, "39%", red, "您目前的眼周湿度过干", red);
        assertGroup(list, 1, "9", red, "您目前所处环境光强过弱", red);
        assertGroup(list, 2, "5", red, "您目前所处环境UV指数过强", red);
        assertGroup(list, 3, "角度过低", red, "您目前颈椎状态过低", red);

        glassData("{\"humidity\":40,\"Lux_var\":10,\"UV_var\":4,\"neck_state\":96}");
        assertGroup(list, 0, "40%", blue, "您目前的眼周湿度适宜", blue);
        assertGroup(list, 1, "10", blue, "您目前所处环境光强适当", blue);
        assertGroup(list, 2, "4", blue, "您目前所处环境UV指数适当", blue);
        assertGroup(list, 3, "正常", blue, "您目前颈椎状态良好", blue);

        // UV_var is left out here, so group 2 is not checked. 60 is the top of the blue humidity
        // range, and neck 98 counts as too high.
        glassData("{\"humidity\":60,\"Lux_var\":500,\"neck_state\":98}");
        assertGroup(list, 0, "60%", blue, "您目前的眼周湿度适宜", blue);
        // Strong light turns the header red, but its advice keeps the blue background.
        assertGroup(list, 1, "500", red, "您目前所处环境光强过强", blue);
        assertGroup(list, 3, "角度过高", red, "您目前颈椎状态过高", red);

        // 61 turns humidity red. Light at 501 looks the same as at 500.
        glassData("{\"humidity\":61,\"Lux_var\":501}");
        assertGroup(list, 0, "61%", red, "您目前的眼周湿度过湿", red);
        assertGroup(list, 1, "501", red, "您目前所处环境光强过强", blue);
    }

    @Test
    public void deviceShowsBatteryAndEachSensorsState() {
        // The state string is made with Util.byteToBit, the same form the Bluetooth test reads
        // back from linkinfo.
        app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).edit().putInt("battery", 80)
                .putString("state", Util.byteToBit((byte) 0b00001011)).commit();
        MyDeviceActivity device = start(MyDeviceActivity.class, new Intent());
        int[] rows = {R.id.tv_battery, R.id.tv_step, R.id.tv_uv, R.id.tv_light, R.id.tv_eyes, R.id.tv_temperature,
                R.id.tv_neck};
        // Battery is shown as a percentage, then one state text for each of the six sensors, in
        // the same order as the row ids above.
        String[] shown = {"80%", "正常运行", "工作异常", "工作异常", "正常运行", "正常运行", "正常运行"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], ((TextView) device.findViewById(rows[i])).getText().toString());
        }
    }

    @Test
    public void connectionStateShowsFailedConnectingAndConnected() {
        String[] links = {"link_false", "linking", "link_true"};
        String[] shown = {"链接失败，请您重新尝试链接。", "正在连接中…", "连接成功…"};
        // "linking" and "link_true" share the same image, and only the text tells them apart.
        int[] images = {R.drawable.connect_failed, R.drawable.connecting, R.drawable.connecting};
        for (int i = 0; i < links.length; i++) {
            // A new activity is started for each value, so each one reads the saved link state on
            // creation.
            app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).edit().putString("link", links[i]).commit();
            ActiveActivity active = start(ActiveActivity.class, new Intent());
            assertEquals(shown[i], ((TextView) active.findViewById(R.id.tv_state)).getText().toString());
            assertEquals(images[i],
                    shadowOf(((ImageView) active.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId());
        }
    }
}
