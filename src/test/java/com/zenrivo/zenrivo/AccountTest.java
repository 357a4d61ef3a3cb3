/*
 * Walks the account screens the way a user would: LoginActivity, IdentifyActivity,
 * SetPasswordActivity, ForgotPassActivity and ResetPasswordActivity. Robolectric does not hand
 * results back between screens on its own, so each test passes them back by hand. An activity's
 * result is read only after the screen it started has finished, and it is then given to the screen
 * below it. Verification codes come from lastCode(), so a code must be read after the request that
 * sends it and before any later one.
 */
package com.zenrivo.zenrivo;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.zenrivo.zenrivo.activity.ForgotPassActivity;
import com.zenrivo.zenrivo.activity.HomeActivity;
import com.zenrivo.zenrivo.activity.IdentifyActivity;
import com.zenrivo.zenrivo.activity.LoginActivity;
import com.zenrivo.zenrivo.activity.ResetPasswordActivity;
import com.zenrivo.zenrivo.activity.SetPasswordActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: sign-in, registration and password reset. */
public class AccountTest extends AppTestSupport {
    /**
     * Types both fields and presses the login button. The intent of the screen that opens is
     * returned, or null when sign-in starts nothing.
     */
    private Intent signIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_phonenumber, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.ll_login);
        return next(login);
    }

    @Test
    public void registersThenSignsIn() throws Exception {
        // Registration runs Login, then Identify, then SetPassword. Each intent is taken from
        // next() and fed to start(), so every screen gets exactly the extras its caller put in.
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.et_phonenumber, "13900001111");
        click(login, R.id.ll_register);
        Intent toIdentify = next(login);
        IdentifyActivity identify = start(IdentifyActivity.class, toIdentify);
        // The code typed here is the last one the local WebService printed, which the register
        // click on the login screen triggered.
        type(identify, R.id.et_identify, lastCode());
        click(identify, R.id.ll_nextstep);
        Intent toPassword = next(identify);
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, toPassword);
        type(setPassword, R.id.et_password, "secret1");
        click(setPassword, R.id.ll_nextstep);
        assertTrue(setPassword.isFinishing());
        assertEquals(RESULT_OK, shadowOf(setPassword).getResultCode());
        // This hands SetPassword's RESULT_OK back to IdentifyActivity with the same intent that
        // started it. IdentifyActivity is expected to finish with RESULT_OK in turn.
        shadowOf(identify).receiveResult(toPassword, RESULT_OK, null);
        assertTrue(identify.isFinishing());
        assertEquals(RESULT_OK, shadowOf(identify).getResultCode());
        // The login screen only shows its success toast once IdentifyActivity's result is
        // delivered.
        shadowOf(login).receiveResult(toIdentify, RESULT_OK, null);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());

        Intent toHome = signIn(login, "13900001111", "secret1");
        // The intent to IdentifyActivity carries the account JSON in its "data" extra. The home
        // intent must repeat that token and the user's email.
        JSONObject account = new JSONObject(toIdentify.getStringExtra("data"));
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals(account.getString("token"), toHome.getStringExtra("token"));
        assertEquals(account.getJSONObject("user").getString("email"), toHome.getStringExtra("email"));
        // Signing in must leave no User.txt on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "User.txt").exists());
    }

    @Test
    public void refusesWrongPasswordWrongCodeAndKnownPhone() throws Exception {
        // The phone is registered through direct HTTP calls first, so the login screen sees a
        // known number.
        registered("13900002222", "right");
        LoginActivity login = start(LoginActivity.class, new Intent());
        // With a wrong password no screen starts and the login screen stays open.
        assertNull(signIn(login, "13900002222", "wrong"));
        assertFalse(login.isFinishing());
        assertEquals("登录失败，请检查手机号和密码", ShadowToast.getTextOfLatestToast());

        // The phone field still holds the registered number, so registering it again is refused
        // and nothing starts.
        click(login, R.id.ll_register);
        assertNull(next(login));
        assertEquals("该手机号无法注册", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phonenumber, "13900003333");
        click(login, R.id.ll_register);
        Intent toIdentify = next(login);
        IdentifyActivity identify = start(IdentifyActivity.class, toIdentify);
        // Appending "9" makes the typed code differ from the one sent.
        type(identify, R.id.et_identify, lastCode() + "9");
        click(identify, R.id.ll_nextstep);
        assertNull(next(identify));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        JSONObject account = new JSONObject(toIdentify.getStringExtra("data"));
        // SetPasswordActivity is started directly with the account's token and email, after only a
        // wrong code was checked. Setting a password is then expected to fail, and the screen
        // stays open.
        SetPasswordActivity setPassword = start(SetPasswordActivity.class, new Intent()
                .putExtra("token", account.getString("token"))
                .putExtra("email", account.getJSONObject("user").getString("email")));
        type(setPassword, R.id.et_password, "secret1");
        click(setPassword, R.id.ll_nextstep);
        assertFalse(setPassword.isFinishing());
        assertEquals("设置密码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetsPasswordThenSignsInWithTheNewOne() throws Exception {
        // Resetting first fails for an unregistered number, then passes with a wrong code and with
        // the right one. Afterwards only the new password signs in.
        registered("13900004444", "old");
        ForgotPassActivity forgot = start(ForgotPassActivity.class, new Intent());
        type(forgot, R.id.et_phonenumber, "13900005555");
        click(forgot, R.id.ll_nextstep);
        assertNull(next(forgot));
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_phonenumber, "13900004444");
        click(forgot, R.id.ll_nextstep);
        Intent toReset = next(forgot);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, toReset);
        // The new password is typed once here. It stays in the field for the second attempt below,
        // where only the code changes.
        type(reset, R.id.et_identify, lastCode() + "9");
        type(reset, R.id.et_password, "new");
        click(reset, R.id.ll_nextstep);
        assertFalse(reset.isFinishing());
        assertEquals("重置密码失败", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_identify, lastCode());
        click(reset, R.id.ll_nextstep);
        assertEquals(RESULT_OK, shadowOf(reset).getResultCode());
        // The reset screen's result is passed back so ForgotPassActivity finishes with RESULT_OK.
        shadowOf(forgot).receiveResult(toReset, RESULT_OK, null);
        assertTrue(forgot.isFinishing());
        assertEquals(RESULT_OK, shadowOf(forgot).getResultCode());

        LoginActivity login = start(LoginActivity.class, new Intent());
        // The failed attempt starts nothing, so the next started intent after the second sign-in
        // is the home screen's.
        assertNull(signIn(login, "13900004444", "old"));
        assertEquals(HomeActivity.class.getName(), signIn(login, "13900004444", "new").getComponent().getClassName());
    }
}
