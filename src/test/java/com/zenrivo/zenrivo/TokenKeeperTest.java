package com.zenrivo.zenrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenrivo.zenrivo.activity.LoginActivity;
import com.zenrivo.zenrivo.module.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: the app's Application keeps the access token and logs out. */
@RunWith(RobolectricTestRunner.class)
public class TokenKeeperTest {
    @Test
    public void keepsTheAccessTokenAndTellsLoginAndExpiry() {
        AccessTokenKeeper app = (AccessTokenKeeper) RuntimeEnvironment.getApplication();
        assertFalse(AccessTokenKeeper.hasLogin());
        assertFalse(AccessTokenKeeper.isExpired(app));

        AccessTokenKeeper.writeAccessToken("t1", "Mon,01 Jan 2001 00:00:00 GMT");
        assertEquals("t1", AccessTokenKeeper.readToken());
        assertTrue(AccessTokenKeeper.hasLogin());
        assertTrue(AccessTokenKeeper.isExpired(app));

        AccessTokenKeeper.writeAccessToken("t2", "Fri,01 Jan 2100 00:00:00 GMT");
        assertFalse(AccessTokenKeeper.isExpired(app));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, app.getScreenWidth());

        AccessTokenKeeper.clearAndGotoHomePage();
        assertFalse(AccessTokenKeeper.hasLogin());
        assertEquals("", AccessTokenKeeper.readToken());
        assertFalse(AccessTokenKeeper.isExpired(app));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
