/*
 * Checks HomeActivity with an account that has a nickname set on the server. The tests cover the
 * user fetch at startup and what it saves: a toast, the linkinfo preferences and UserData.txt.
 * They also cover how the pager and the three tabs stay in step, and the screens the mine page
 * opens. Every test goes through accountNamed(), which registers and then names the account over
 * HTTP before the home screen starts.
 */
package com.zenrivo.zenrivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivo.zenrivo.activity.ActiveActivity;
import com.zenrivo.zenrivo.activity.HomeActivity;
import com.zenrivo.zenrivo.activity.MyDeviceActivity;
import com.zenrivo.zenrivo.activity.PersonCenterActivity;
import com.zenrivo.zenrivo.activity.PersonalFileActivity;
import com.zenrivo.zenrivo.tools.FileTool;
import com.zenrivo.zenrivo.tools.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 8 and 13: the home screen, its user fetch and pages, the mine page's screens. */
public class HomeTest extends AppTestSupport {
    /**
     * Each test registers the same phone, which only works because every test gets a fresh
     * WebService.
     */
    private JSONObject accountNamed(String nickname) throws Exception {
        JSONObject account = registered("13900005555", "pw");
        // The nickname is posted to "me" with the token and email. The fetch on the home screen
        // then returns it.
        Util.makePostRequestwithtoken(new JSONObject().put("nickname", nickname).toString(), API + "me",
                account.getString("token"), account.getJSONObject("user").getString("email"));
        return account;
    }

    @Test
    public void fetchesTheUserAndKeepsTokenAndNickname() throws Exception {
        JSONObject account = accountNamed("小蓝");
        home(account);
        // Idling runs the posted result of the startup fetch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户数据已更新", ShadowToast.getTextOfLatestToast());
        // The nickname and the token are both expected in linkinfo after a fetch succeeds.
        assertEquals("小蓝", app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).getString("nickname", ""));
        assertEquals(account.getString("token"),
                app.getSharedPreferences("linkinfo", Activity.MODE_PRIVATE).getString("token", ""));
        assertEquals("小蓝", new JSONObject(FileTool.readFromSDCard("UserData.txt")).getString("nickname"));
    }

    @Test
    public void saysSoWhenTheUserFetchFails() throws Exception {
        JSONObject account = accountNamed("小蓝");
        // The proxy still points at the stopped port, so the fetch fails.
        service.stop();
        home(account);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户数据更新失败", ShadowToast.getTextOfLatestToast());
    }

    private static void assertTab(HomeActivity home, int text, int icon, int drawable, int color) {
        // The tab's text colour and its icon's resource show whether the tab is selected.
        assertEquals(home.getResources().getColor(color), ((TextView) home.findViewById(text)).getCurrentTextColor());
        assertEquals(drawable, shadowOf(((ImageView) home.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchesPagesByTabAndSwipe() throws Exception {
        HomeActivity home = home(accountNamed("小蓝"));
        ViewPager pager = home.findViewById(R.id.viewpager);
        click(home, R.id.ll_report);
        // A tab click moves the pager. The report tab is page 1.
        assertEquals(1, pager.getCurrentItem());
        assertTab(home, R.id.tv_report, R.id.iv_report, R.drawable.report_chose_icon, R.color.white);
        assertTab(home, R.id.tv_monitor, R.id.iv_monitor, R.drawable.monitor_icon, R.color.text_gray);
        // This placeholder is expected while no glasses data has been stored for the report.
        assertEquals("暂无数据", ((TextView) home.findViewById(R.id.tv_visionload)).getText().toString());

        // Swiping is simulated with setCurrentItem. The tabs must follow it just as they follow
        // clicks.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(home, R.id.tv_mine, R.id.iv_mine, R.drawable.mine_chose_icon, R.color.white);
        assertTab(home, R.id.tv_report, R.id.iv_report, R.drawable.report_icon, R.color.text_gray);

        // Clicking monitor goes back to page 0 and selects its tab.
        click(home, R.id.ll_monitor);
        assertEquals(0, pager.getCurrentItem());
        assertTab(home, R.id.tv_monitor, R.id.iv_monitor, R.drawable.monitor_chose_icon, R.color.white);
    }

    @Test
    public void minePageShowsTheNicknameAndOpensItsScreens() throws Exception {
        HomeActivity home = home(accountNamed("小蓝"));
        click(home, R.id.ll_mine);
        // The mine page shows the nickname saved by the fetch.
        assertEquals("小蓝", ((TextView) home.findViewById(R.id.tv_nickname)).getText().toString());
        int[] rows = {R.id.tv_personfile, R.id.tv_device, R.id.tv_active, R.id.tv_personcenter};
        Class<?>[] screens = {PersonalFileActivity.class, MyDeviceActivity.class, ActiveActivity.class,
                PersonCenterActivity.class};
        Intent opened = null;
        // Each row click starts one screen. The loop ends holding the last intent, the one to
        // PersonCenterActivity.
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            opened = next(home);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        PersonCenterActivity center = start(PersonCenterActivity.class, opened);
        // The title is expected as the first child of the content view.
        TextView title = (TextView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("个人中心", title.getText().toString());
    }
}
