/*
 * Robolectric tests of login, password reset, WeChat sign-in with bind or register, and the
 * refusals along each path. Tests type into fields and tap views by id through AppRun, and wait
 * for asynchronous results with AppRun.waitFor and AppRun.toast. Outcomes are checked both in the
 * app's saved preferences, read by sp, and in server state through Api.sessions and UserApi. setUp
 * resets the server, clears the WeChat account the login screen receives and clears the sent SMS
 * codes, so no test sees another's code or account.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.controller.activity.BindUser_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Bind_Registered_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.SearchPassWordActivity;
import com.cydaria.administrator.yaopai.controller.fragment.Main_Wode_Fragment;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import server.Api;
import server.AppServer;
import server.UserApi;

import static com.cydaria.administrator.yaopai.AppRun.type;
import static com.cydaria.administrator.yaopai.AppRun.tap;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in, forgotten password, WeChat bind and register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // With no account set, tapping the WeChat button ends in the authorisation-cancelled
        // toast, as wechatRefusals checks.
        UMShareAPI.weixinAccount = null;
        UserApi.smsCodes.clear();
    }

    static Object sp(String key, Object def) {
        // The default is returned when the key is absent, so tests pick a default unlike the
        // expected value to make a missing key fail the assertion.
        return SPUtils.getParam(UiUtils.getContext(), key, def);
    }

    /** Types phone and password on the login screen and taps 登录. */
    static void submit(Activity login, String phone, String password) {
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        tap(login, R.id.iv_login);
    }

    /** Asks for an SMS code on the screen and returns the one the server sent. */
    static String code(Activity a, String tel) throws Exception {
        // The old code is removed first, so the wait below ends only on a newly sent one.
        UserApi.smsCodes.remove(tel);
        tap(a, R.id.tv_getnum);
        AppRun.waitFor(() -> UserApi.smsCodes.containsKey(tel));
        return UserApi.smsCodes.get(tel);
    }

    @Test
    public void loginFromMineTab() throws Exception {
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        Activity login = AppRun.next(main);
        assertTrue(login instanceof Login_Activity);
        AppRun.offline("http");
        submit(login, "13800000001", "123456");
        // The test waits for the messenger token before it checks the saved login state.
        AppRun.waitFor(() -> "im-1".equals(RongIM.token));
        assertTrue((Boolean) sp("islogin", false));
        // The password is not kept on the device, and the session token maps to user 1 on the
        // server.
        assertEquals("", sp("password", ""));
        assertEquals("1", Api.sessions.get(sp("sessionToken", "")));
        assertEquals("im-1", sp("imToken", ""));
        assertEquals("小雨", sp("Name", ""));
        // The login screen closes, and the main screen is left on the Mine tab showing the user's
        // city.
        assertTrue(login.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_menu_wode)).isChecked());
        AppRun.waitText(main, "郑州,河南");
    }

    @Test
    public void loginRefusals() throws Exception {
        Login_Activity login = AppRun.start(Login_Activity.class, new Intent());
        // An empty password is refused at once, so the latest toast is read directly; the wrong
        // password needs a server reply, so it is checked through AppRun.toast.
        submit(login, "13800000001", "");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, "13800000001", "654321");
        toast("请输入正确的账号和密码");
        assertFalse((Boolean) sp("islogin", false));
        assertFalse(login.isFinishing());
        // A refused login creates no server session.
        assertTrue(Api.sessions.isEmpty());
    }

    @Test
    public void resetPassword() throws Exception {
        Login_Activity login = AppRun.start(Login_Activity.class, new Intent());
        tap(login, R.id.tv_forget);
        Activity reset = AppRun.next(login);
        assertTrue(reset instanceof SearchPassWordActivity);
        type(reset, R.id.et_username, "13800000001");
        type(reset, R.id.et_password, "abc12345");
        String code = code(reset, "13800000001");
        toast("已发送验证码");
        TextView getnum = reset.findViewById(R.id.tv_getnum);
        // After sending, the button is disabled and shows a countdown such as 59s, and the wait
        // confirms that it ticks.
        assertFalse(getnum.isEnabled());
        String left = getnum.getText().toString();
        assertTrue(left, left.matches("\\d+s"));
        AppRun.waitFor(() -> !getnum.getText().toString().equals(left));
        type(reset, R.id.et_num, code);
        tap(reset, R.id.iv_login);
        toast("修改成功");
        // The server now holds the new password.
        assertEquals("abc12345", UserApi.byLoginName("13800000001").get("Password").getAsString());
        Activity again = AppRun.next(reset);
        assertTrue(again instanceof Login_Activity);
        // The old password is refused and the new one logs in.
        submit(again, "13800000001", "123456");
        toast("请输入正确的账号和密码");
        submit(again, "13800000001", "abc12345");
        AppRun.waitFor(() -> (Boolean) sp("islogin", false));
    }

    @Test
    public void resetPasswordRefusals() throws Exception {
        SearchPassWordActivity reset = AppRun.start(SearchPassWordActivity.class, new Intent());
        // A malformed phone and the password abc are each refused before any code is sent.
        type(reset, R.id.et_username, "12345");
        type(reset, R.id.et_password, "abc12345");
        tap(reset, R.id.tv_getnum);
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_username, "13800000001");
        type(reset, R.id.et_password, "abc");
        tap(reset, R.id.tv_getnum);
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        assertTrue(UserApi.smsCodes.isEmpty());
        // With no code typed, the submit is refused on the device.
        tap(reset, R.id.iv_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_password, "abc12345");
        String code = code(reset, "13800000001");
        // Picks whichever of two values differs from the real code, so the typed code is always
        // wrong.
        type(reset, R.id.et_num, code.equals("000000") ? "111111" : "000000");
        tap(reset, R.id.iv_login);
        toast("请输入正确的验证码");
        // A wrong code leaves the password unchanged.
        assertEquals("123456", UserApi.byLoginName("13800000001").get("Password").getAsString());
        // a phone with no account gets no code
        type(reset, R.id.et_username, "13900000000");
        tap(reset, R.id.tv_getnum);
        toast("该账户已存在");
        assertFalse(UserApi.smsCodes.containsKey("13900000000"));
    }

    /** Signs in with WeChat on the login screen and returns the bind screen it leads to. */
    static Activity wechat() throws Exception {
        // These keys form the account data that the WeChat sign-in hands to the login screen.
        Map<String, String> account = new HashMap<>();
        account.put("openid", "wx-open-1");
        account.put("screen_name", "微信用户");
        account.put("gender", "1");
        UMShareAPI.weixinAccount = account;
        Login_Activity login = AppRun.start(Login_Activity.class, new Intent());
        tap(login, R.id.tv_weixin);
        // The WeChat info is saved as soon as the button is tapped, before the login screen
        // finishes.
        assertFalse(((String) sp("weixinInfo", "")).isEmpty());
        AppRun.waitFor(login::isFinishing);
        Activity bind = AppRun.next(login);
        assertTrue(bind instanceof BindUser_Activity);
        return bind;
    }

    @Test
    public void wechatBindsExistingAccount() throws Exception {
        Activity bindUser = wechat();
        // btn_bind on the choice screen leads to bind mode, shown by the label and the hidden code
        // row.
        tap(bindUser, R.id.btn_bind);
        Activity bind = AppRun.next(bindUser);
        assertTrue(bind instanceof Bind_Registered_Activity);
        assertEquals("绑定", ((TextView) bind.findViewById(R.id.btn_bind)).getText().toString());
        assertFalse(bind.findViewById(R.id.ll_num).isShown());
        type(bind, R.id.et_username, "13800000006");
        type(bind, R.id.et_password, "123456");
        AppRun.offline("http");
        tap(bind, R.id.btn_bind);
        AppRun.waitFor(() -> "im-6".equals(RongIM.token));
        assertEquals("", sp("password", ""));
        assertEquals("6", Api.sessions.get(sp("sessionToken", "")));
        // The WeChat openid is now stored on account 6, and that account's id, name and messenger
        // token are saved on the device.
        assertEquals("wx-open-1", UserApi.byLoginName("13800000006").get("OpenId").getAsString());
        assertEquals("6", sp("Id", ""));
        assertEquals("阿满", sp("Name", ""));
        assertEquals("im-6", sp("imToken", ""));
        // Both the bind form and the choice screen before it close.
        assertTrue(bind.isFinishing());
        assertTrue(bindUser.isFinishing());
        // log out, then WeChat logs the bound account in, with no bind screen
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        AppRun.waitText(main, "阿满");
        tap(main, R.id.iv_set);
        Activity set = AppRun.next(main);
        tap(set, R.id.btn_logout);
        // Confirms the logout popup, as in the settings test.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        Activity login = AppRun.next(set);
        tap(login, R.id.tv_weixin);
        AppRun.waitFor(login::isFinishing);
        // A bound openid logs in directly: no bind screen is started and the isThird preference is
        // true.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue((Boolean) sp("isThird", false));
        MainActivity again = AppRun.start(MainActivity.class, new Intent());
        tap(again, R.id.rb_menu_wode);
        // The Mine tab then shows account 6's city.
        AppRun.waitText(again, "杭州,浙江");
    }

    @Test
    public void wechatRegistersNewAccount() throws Exception {
        Activity bindUser = wechat();
        // btn_unbind leads to register mode, whose button is labelled for register and bind.
        tap(bindUser, R.id.btn_unbind);
        Activity bind = AppRun.next(bindUser);
        assertEquals("注册并绑定", ((TextView) bind.findViewById(R.id.btn_bind)).getText().toString());
        type(bind, R.id.et_username, "13900000009");
        String code = code(bind, "13900000009");
        type(bind, R.id.et_num, code);
        type(bind, R.id.et_password, "pass9999");
        tap(bind, R.id.btn_bind);
        // The new account keeps the typed password and the openid, and the session points at its
        // id.
        AppRun.waitFor(() -> (Boolean) sp("islogin", false));
        JsonObject u = UserApi.byLoginName("13900000009");
        assertEquals("pass9999", u.get("Password").getAsString());
        assertEquals(u.get("Id").getAsString(), Api.sessions.get(sp("sessionToken", "")));
        assertEquals("wx-open-1", u.get("OpenId").getAsString());
        assertTrue(bindUser.isFinishing());
        // the Mine tab tells the messenger of the new user, who has no avatar yet
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        tap(main, R.id.rb_menu_wode);
        AppRun.waitText(main, "13900000009");
        // getUserInfo is called directly to see what the tab gives the messenger: the phone as the
        // name and no portrait.
        UserInfo me = ((Main_Wode_Fragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getUserInfo(u.get("Id").getAsString());
        assertEquals("13900000009", me.name);
        assertNull(me.portraitUri);
    }

    @Test
    public void wechatRefusals() throws Exception {
        Login_Activity login = AppRun.start(Login_Activity.class, new Intent());
        // With no WeChat account set, the tap is cancelled and nothing is started.
        tap(login, R.id.tv_weixin);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // Without the registered extra, the screen is in register mode, where an existing phone
        // gets no code.
        Activity bind = AppRun.start(Bind_Registered_Activity.class, new Intent());
        type(bind, R.id.et_username, "13800000002");
        tap(bind, R.id.tv_getnum);
        toast("该账户已存在");
        assertFalse(UserApi.smsCodes.containsKey("13800000002"));
        type(bind, R.id.et_username, "13900000008");
        code(bind, "13900000008");
        // A malformed code is refused and no account is created.
        type(bind, R.id.et_num, "x");
        type(bind, R.id.et_password, "pass8888");
        tap(bind, R.id.btn_bind);
        toast("请输入正确的验证码");
        assertNull(UserApi.byLoginName("13900000008"));
        // With registered set to true the screen is in bind mode; a wrong password there neither
        // logs in nor stores an openid on any user.
        Activity existing = AppRun.start(Bind_Registered_Activity.class, new Intent().putExtra("registered", true));
        type(existing, R.id.et_username, "13800000002");
        type(existing, R.id.et_password, "wrong99");
        tap(existing, R.id.btn_bind);
        toast("请输入正确的账号和密码");
        assertFalse((Boolean) sp("islogin", false));
        assertFalse(AppServer.table("users").toString().contains("OpenId"));
        // with the network down the overlay goes and says so: the code check (http), the register (https), the bind (https)
        for (Object[] t : new Object[][]{{"http", false}, {"https", false}, {"https", true}}) {
            AppRun.offline();
            AppRun.offline((String) t[0]);
            // Each round reuses the code sent earlier in this test for the same phone, so the code
            // field is filled.
            Activity a = AppRun.start(Bind_Registered_Activity.class, new Intent().putExtra("registered", (Boolean) t[1]));
            type(a, R.id.et_username, "13900000008");
            type(a, R.id.et_num, UserApi.smsCodes.get("13900000008"));
            type(a, R.id.et_password, "pass8888");
            // Cleared so that the toast check cannot be met by an earlier round's message.
            ShadowToast.reset();
            tap(a, R.id.btn_bind);
            toast("网络连接失败");
            // The loading overlay must be hidden again after the failure.
            assertFalse(a.findViewById(R.id.rl_loading).isShown());
        }
        // No round created the account.
        assertNull(UserApi.byLoginName("13900000008"));
    }
}
