/*
 * Tests the rules that the certification, role-selection and album-upload screens keep: which step
 * a certification resumes at, which empty or partial input each screen refuses, and what each
 * role's audit state allows. Each test calls AppRun.server() first. It logs in, starts a screen
 * through AppRun, edits server records between starts through Api.find or AppServer.table, and
 * asserts on toasts, visibility and the stored records. form opens the album screen with one
 * picture already uploaded and lets its tag requests settle. Filling, tag picking, waiting and
 * icon reading come from CertificationTest.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_RenZheng_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_SelectUserType_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_UpLoadAlbums;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_UpLoadSuccess_Activity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

import server.Api;
import server.AppServer;

import static com.cydaria.administrator.yaopai.AppRun.tap;
import static com.cydaria.administrator.yaopai.AppRun.type;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules the certification and album screens rest on: resumed steps, refused input, audit states. */
@RunWith(RobolectricTestRunner.class)
public class CertificationRulesTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    static Activity certify() {
        // Each call starts a new screen for user type "HZS", so it reads the user record as it is
        // at that moment; the first test edits that record between calls and gets a different step
        // each time.
        return AppRun.start(WoDe_Sign_RenZheng_Activity.class, new Intent().putExtra("userType", "HZS"));
    }

    @Test
    public void certificationResumesAtTheAccountsStepAndRefusesEmptyFields() throws Exception {
        AppRun.login("13800000001", "123456");
        Activity first = certify();
        // The dimmed icon serves as the sign that the screen has chosen its step, so the tap below
        // reaches a screen that has finished loading.
        AppRun.waitFor(() -> ((ImageView) first.findViewById(R.id.iv_renzheng)).getImageAlpha() == 100); // the later steps dim
        tap(first, R.id.rl_next);
        toast("请先补全信息");
        // a complete profile resumes at the real name
        JsonObject me = Api.find("users", "1");
        // The object Api.find returns is changed in place, so the next screen started sees the new
        // CityId without any request from the test.
        me.addProperty("CityId", "410105");
        Activity second = certify();
        AppRun.waitFor(() -> second.findViewById(R.id.sl_renzheng).isShown());
        assertFalse(second.findViewById(R.id.ll_detail).isShown());
        tap(second, R.id.rl_next);
        toast("请先填写姓名和证件号");
        type(second, R.id.et_relname, "李小雨");
        type(second, R.id.et_idcard, "410105199001011234");
        tap(second, R.id.rl_next);
        toast("请先上传照片");
        // A refused step writes nothing: RealName is still unset even though a name and an ID
        // number were typed.
        assertNull(Api.str(me, "RealName"));
        // a real name under review resumes at the works
        me.addProperty("RealNameState", "Pending");
        Activity third = certify();
        AppRun.waitFor(() -> third.findViewById(R.id.ll_shenhe).isShown());
        tap(third, R.id.rl_next);
        toast("请先添加图片");
    }

    @Test
    public void uploadOffersTheCertifiedRolesAndRefusesEmptyForms() throws Exception {
        // 木子摄影: photographer approved, model refused, make-up artist under review
        AppRun.login("13800000003", "123456");
        Activity roles = AppRun.start(WoDe_Sign_SelectUserType_Activity.class, new Intent());
        AppRun.waitFor(() -> roles.findViewById(R.id.mote_sign).isShown() && roles.findViewById(R.id.iv_sys_sign).isShown() && roles.findViewById(R.id.iv_hzs_sign).isShown());
        // The refused model role still shows its row but not its upload icon; the approved and
        // under-review roles show theirs.
        assertFalse(roles.findViewById(R.id.iv_mote_sign).isShown());
        tap(roles, R.id.mote_sign);
        AppRun.waitText(roles, "您还没进行认证");
        tap(roles, R.id.iv_hzs_sign);
        // The role under review still opens the picture editor; its refusal comes later, from the
        // server.
        Activity edit = AppRun.next(roles);
        tap(edit, R.id.btn_next);
        toast("请先添加图片");
        Activity sys = form("SYS");
        tap(sys, R.id.tv_next);
        toast("作品名称不能为空");
        // the venue may be left out: the album has none ("Null"); a price may end in its dot
        CertificationTest.fill(sys, "无场地写真");
        // A price ending in its dot is accepted and stored with two decimals: "1999." becomes
        // "1999.00".
        type(sys, R.id.et_price, "1999.");
        tap(sys, R.id.tv_next);
        // A started activity is the sign that the album was saved; getNextStartedActivity also
        // removes it from the queue.
        AppRun.waitFor(() -> Shadows.shadowOf(sys).getNextStartedActivity() != null);
        assertEquals("Null", Api.str(Api.find("albums", "17").getAsJsonObject("Detail"), "PlaceType"));
        assertEquals("1999.00", Api.str(Api.find("albums", "17"), "Price"));
        Activity hzs = form("HZS");
        type(hzs, R.id.et_hzs_biaoti, "舞台妆");
        type(hzs, R.id.et_hzs_desc, "年会");
        tap(hzs, R.id.tv_next);
        toast("请选择标签");
        // under review: the server takes no album yet
        CertificationTest.tags(hzs, R.id.ll_hzs_tag, "舞台妆");
        tap(hzs, R.id.tv_next);
        // The upload starts, but after settling no next screen has opened and the table holds 4
        // albums.
        toast("正在上传中，请稍后");
        CertificationTest.settle();
        assertNull(Shadows.shadowOf(hzs).peekNextStartedActivity());
        assertEquals(4, AppServer.table("makeupArtistAlbums").size());
    }

    @Test
    public void screensWaitForWhatTheyShow() throws Exception {
        // a model under review has no model page to open yet
        AppRun.login("13800000001", "123456");
        // An audit row with State "0" for Role "Mote" makes the model role show as under review
        // (the shenheing icon).
        AppServer.table("audits").add(JsonParser.parseString("{\"UserId\":\"1\",\"Role\":\"Mote\",\"State\":\"0\"}"));
        Activity centre = AppRun.start(WoDe_Sign_Activity.class, new Intent());
        AppRun.waitFor(() -> CertificationTest.icon(centre, R.id.mote_sign) == R.mipmap.shenheing);
        tap(centre, R.id.mote_moka);
        CertificationTest.settle();
        assertNull(Shadows.shadowOf(centre).peekNextStartedActivity());
        // no network: no tag lists to pick from, no album to share
        AppRun.offline("http", "https");
        Activity sys = form("SYS"), mote = form("MOTE");
        for (int row : new int[]{R.id.ll_fenlei, R.id.ll_fengge, R.id.ll_chengshi}) tap(sys, row);
        tap(mote, R.id.ll_hzs_tag);
        assertNull(Shadows.shadowOf(sys).peekNextStartedActivity());
        assertNull(Shadows.shadowOf(mote).peekNextStartedActivity());
        // The share tap has no assertion: the test passes as long as sharing without a network
        // throws nothing.
        tap(AppRun.start(WoDe_Sign_UpLoadSuccess_Activity.class, new Intent().putExtra("albumsId", "1").putExtra("userType", "SYS")), R.id.rl_share);
    }

    @Test
    public void tagPickerTakesATagWithinAnotherAndShowsReusedCellsAsTheyAre() throws Exception {
        // The extra tag's name contains another tag's name ("外景模特"), so the picker must pick whole
        // tags, not text matches.
        AppServer.table("moteTags").add(JsonParser.parseString("{\"Id\":\"m5\",\"Name\":\"外景模特写真\"}"));
        Activity mote = form("MOTE");
        tap(mote, R.id.ll_hzs_tag);
        Activity picker = AppRun.next(mote);
        GridView g = picker.findViewById(R.id.gv_tags);
        View[] cells = new View[5];
        // The cells are kept before clicking. Positions 4 and 1 are clicked in that order, and the
        // form later lists them in that order, joined by ", ".
        for (int i = 0; i < 5; i++) cells[i] = g.getChildAt(i);
        for (int i : new int[]{4, 1}) g.performItemClick(cells[i], i, 0);
        // a selected cell reused for a tag not chosen
        TextView reused = g.getAdapter().getView(2, cells[1], g).findViewById(R.id.tv_desc);
        assertEquals(0xFF999999, reused.getCurrentTextColor());
        tap(picker, R.id.tv_next);
        CertificationTest.deliver(mote, picker);
        assertEquals("外景模特写真, 外景模特", AppRun.text(mote, R.id.tv_hzs_tag));
    }

    /** The album form as WoDe_Sign_EditImage_Activity opens it, after an upload of one picture. */
    static Activity form(String userType) throws Exception {
        // The one picture's URL is given twice: as the single upload and as the only entry of the
        // imageId list.
        Activity form = AppRun.start(WoDe_Sign_UpLoadAlbums.class, new Intent().putExtra("userType", userType)
                .putExtra("singleQiNiuUrl", "http://img.photoapp.example/k.jpeg")
                .putExtra("imageId", new ArrayList<>(Arrays.asList("http://img.photoapp.example/k.jpeg"))));
        // Lets the form's tag-list requests answer before the caller taps any tag row.
        CertificationTest.settle();
        return form;
    }
}
