/*
 * Drives the sign-up centre, the three certification steps, model cards and album uploads end to
 * end, and provides helpers that CertificationRulesTest reuses. setUp starts the server and
 * registers Gallery as the "media" provider, so picture Uris resolve to the files that picture()
 * writes into the Pictures folder. The helpers act the way the system would: gallery answers an
 * ACTION_PICK with such a Uri, select ticks files on the picture screen, deliver hands a finished
 * screen's result back, and tags drives the tag picker. The tests then read server records through
 * Api and SignApi, decode the uploaded bytes with colour, and compare them with near to tell which
 * picture landed where.
 */
package com.cydaria.administrator.yaopai;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydaria.administrator.yaopai.controller.activity.MainActivity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_EditImage_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_MoCard;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_RenZheng_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_ZiZhiShenHe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_UserDetail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.YaopaiActivity;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Api;
import server.SignApi;

import static com.cydaria.administrator.yaopai.AppRun.tap;
import static com.cydaria.administrator.yaopai.AppRun.type;
import static com.cydaria.administrator.yaopai.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Certification and signed albums: the centre, the three certification steps, album upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest {
    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // Registered under the authority "media", so MediaStore Uris built by gallery() are
        // answered by Gallery instead of a real gallery.
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
    }

    /** The device's gallery: answers the file path of a picture of the pictures folder. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores projection, selection and order, and always returns one row whose DATA column is
         * the Pictures file named by the Uri's last segment: a Uri ending in "me.jpg" yields
         * Pictures/me.jpg, whether or not that file exists.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{new File(pictures(), uri.getLastPathSegment()).getPath()});
            return c;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Gallery only supports reads: insert returns null, and delete and update report 0 rows.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * picture, select and Gallery all use this one folder, so a name written by picture() can be
     * found by the other two.
     */
    static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Puts a small one-colour JPEG into the device's pictures folder. */
    static void picture(String name, int color) throws Exception {
        // Creates the folder if it is missing. Each picture is 40×40 of one colour at JPEG quality
        // 95, so its centre stays close enough to the colour for near() to match it after
        // compression.
        pictures().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(pictures(), name));
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Logs in, opens the Mine tab and taps its row with that text; returns the screen it opens. */
    static Activity fromMine(String phone, String name, String row) throws Exception {
        AppRun.login(phone, "123456");
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_menu_wode).performClick();
        AppRun.waitText(main, name);
        AppRun.click(main, row);
        return AppRun.next(main);
    }

    static String next(Activity a) {
        // Takes the intent off the queue, so a second call sees the one after it. The regex
        // removes everything up to the last dot, so "x.y.WoDe_UserDetail_Activity" becomes
        // "WoDe_UserDetail_Activity".
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Whether the ImageView shows a loaded picture (not its white placeholder). */
    static boolean loaded(ImageView v) {
        return v.getDrawable() != null && !(v.getDrawable() instanceof ColorDrawable);
    }

    static int icon(Activity a, int id) {
        // Returns the resource id the ImageView's drawable was built from, so tests can compare it
        // with R.mipmap ids such as shenheing and renzhened.
        return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a role's button on the centre and returns the message its dialog shows (then closes it). */
    static String message(Activity centre, int id) {
        tap(centre, id);
        // Fails unless the role's dialog shows. Tapping rl_ok afterwards closes it, so the next
        // call starts with no dialog open.
        assertTrue(centre.findViewById(R.id.ll_dialog).isShown());
        String m = AppRun.texts(centre.findViewById(R.id.tv_title)).trim();
        tap(centre, R.id.rl_ok);
        return m;
    }

    /** Chooses, in the picker dialog that shows, the item of each level, then confirms. */
    static void choose(String... items) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Each item is looked up only after the previous one was clicked, so a later level can
        // come from a list that the earlier click filled; give the levels from the top down.
        for (String item : items) assertTrue(item, pickIn(root, item));
        AppRun.findText(root, "确定").performClick();
        AppRun.idle();
    }

    static boolean pickIn(View v, String item) {
        // Depth-first search: the first ListView whose adapter holds an item equal to the string
        // is clicked at that position with a null view, and the search stops.
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                if (item.equals(l.getAdapter().getItem(i))) {
                    l.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (pickIn(((ViewGroup) v).getChildAt(i), item)) return true;
        }
        return false;
    }

    /** Answers the screen's gallery request with a picture of the pictures folder, as the gallery app does. */
    static void gallery(Activity a, String name) {
        Intent asked = Shadows.shadowOf(a).getNextStartedActivity();
        // Fails if the screen's last started intent was not a pick. The result carries a content
        // Uri that Gallery resolves back to the file.
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
        Shadows.shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        AppRun.idle();
    }

    /** On SelectPictureActivity (opened by the screen), ticks the pictures with those names and confirms. */
    static void select(Activity a, String... names) {
        Activity picker = AppRun.next(a);
        // Positions follow the order listFiles returns; a click lands on the named picture only if
        // the picker's grid lists the folder in that same order. indexOf matches the File by path.
        List<File> shown = new ArrayList<>(Arrays.asList(pictures().listFiles()));
        GridView grid = picker.findViewById(R.id.gv_picture);
        for (String n : names) grid.performItemClick(null, shown.indexOf(new File(pictures(), n)), 0);
        tap(picker, R.id.btn_ok);
        deliver(a, picker);
    }

    /** Gives the screen the result of the one it started for a result, as the system does. */
    static void deliver(Activity a, Activity from) {
        // The picker's own intent is handed back as the request, with the result code and data it
        // set before finishing.
        Shadows.shadowOf(a).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        AppRun.idle();
    }

    /** On the tag picker the screen opened, taps the tags with those names, then "完成". */
    static void tags(Activity a, int row, String... names) {
        tap(a, row);
        Activity t = AppRun.next(a);
        GridView g = t.findViewById(R.id.gv_tags);
        for (String n : names) {
            // findText returns the text view inside the cell; the climb goes up to the grid's
            // direct child, because performItemClick and getPositionForView need the cell itself.
            View cell = AppRun.findText(g, n);
            while (cell.getParent() != g) cell = (View) cell.getParent();
            g.performItemClick(cell, g.getPositionForView(cell), 0);
        }
        tap(t, R.id.tv_next);
        deliver(a, t);
    }

    /** Fills a photographer's album form: name, category, styles, city, price, description and the counts 2..9. */
    static void fill(Activity form, String name) {
        type(form, R.id.et_albums_name, name);
        tags(form, R.id.ll_fenlei, "写真");
        tags(form, R.id.ll_fengge, "日系", "清新");
        tags(form, R.id.ll_chengshi, "北京");
        type(form, R.id.et_price, "1999");
        type(form, R.id.et_desc, "街头的午后");
        int[] counts = {R.id.et_time, R.id.et_dipian_num, R.id.et_jingxiu_num, R.id.et_fuzhuang_num, R.id.et_person_num, R.id.et_paishe_num, R.id.et_jiwei_num, R.id.et_changjing_num};
        // The eight counts get 2 to 9 in order, so et_time gets 2; the album test reads this back
        // as Duration "2".
        for (int i = 0; i < counts.length; i++) type(form, counts[i], String.valueOf(i + 2));
    }

    /** Picks the pictures on WoDe_Sign_EditImage_Activity, uploads them and returns the album form it opens. */
    static Activity uploadPictures(Activity edit, String... names) throws Exception {
        tap(edit, R.id.tv_add);
        select(edit, names);
        tap(edit, R.id.btn_next);
        // Uploading is asynchronous, so the next screen is waited for before AppRun.next takes it.
        AppRun.waitFor(() -> Shadows.shadowOf(edit).peekNextStartedActivity() != null);
        Activity form = AppRun.next(edit);
        settle(); // the form's tag lists load
        return form;
    }

    /** Lets a second of requests and answers pass. */
    static void settle() throws Exception {
        // Ten rounds of running queued main-thread work and then sleeping 30 ms let background
        // requests answer and their callbacks run on the main thread.
        for (int i = 0; i < 10; i++) {
            AppRun.idle();
            Thread.sleep(30);
        }
    }

    /** Draws the view once, as the phone's screen does (a picture fades in from its first draw). */
    static void shown(View v) {
        // Draws onto an offscreen bitmap of the view's size; the view must already be laid out,
        // because createBitmap rejects a width or height of 0.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The centre colour of a picture kept by the upload service, from its Url. */
    static int colour(String url) {
        // SignApi.files maps each uploaded URL to its bytes; the bytes are decoded and the middle
        // pixel is read.
        byte[] b = SignApi.files.get(url);
        Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
        return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
    }

    static boolean near(int c, int expected) {
        // The three colour channels' absolute differences are summed and must stay under 60; alpha
        // is ignored. For example, rgb(0,200,0) against pure green differs by 55 and counts as
        // near.
        return Math.abs(Color.red(c) - Color.red(expected)) + Math.abs(Color.green(c) - Color.green(expected)) + Math.abs(Color.blue(c) - Color.blue(expected)) < 60;
    }

    @Test
    public void centreShowsEachRolesAuditAndOpensWhatItAllows() throws Exception {
        // 木子摄影: photographer approved, model refused, make-up artist under review
        Activity centre = fromMine("13800000003", "木子摄影", "签约后台");
        assertTrue(centre instanceof WoDe_Sign_Activity);
        // Waits until both answered audits show before checking anything else.
        AppRun.waitFor(() -> icon(centre, R.id.hzs_sign) == R.mipmap.shenheing && icon(centre, R.id.sys_sign) == R.mipmap.renzhened);
        settle(); // the model's answer ("2") shows no change until tapped
        assertEquals(R.mipmap.lijirenzheng, icon(centre, R.id.mote_sign));
        assertEquals("已通过审核", message(centre, R.id.sys_sign));
        assertEquals("审核正在进行中，请耐心等待", message(centre, R.id.hzs_sign));
        // For the refused model role, both the card and the album entries give the not-certified
        // message.
        assertEquals("您还没进行认证", message(centre, R.id.mote_moka));
        assertEquals("您还没进行认证", message(centre, R.id.mote_albums));
        tap(centre, R.id.sys_albums);
        // The approved photographer's albums entry opens the picture editor with userType "SYS".
        Intent upload = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(WoDe_Sign_EditImage_Activity.class.getName(), upload.getComponent().getClassName());
        assertEquals("SYS", upload.getStringExtra("userType"));
        tap(centre, R.id.hzs_detail);
        assertEquals(WoDe_UserDetail_Activity.class.getSimpleName(), next(centre));
        tap(centre, R.id.mote_sign);
        Intent certify = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals("MOTE", certify.getStringExtra("userType"));
        // Tapping the refused role's certify button starts certification with userType "MOTE" and
        // finishes the centre.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void modelOpensOwnPageAndRemakesTheCard() throws Exception {
        // 光影阿杰 is also the certified model 小鹿
        Activity own = fromMine("13800000002", "光影阿杰", "签约后台");
        AppRun.waitFor(() -> icon(own, R.id.mote_sign) == R.mipmap.renzhened);
        tap(own, R.id.mote_moka);
        AppRun.waitFor(() -> Shadows.shadowOf(own).peekNextStartedActivity() != null);
        Activity page = AppRun.next(own);
        assertTrue(page instanceof MoTe_ZhuYe_Activity);
        AppRun.waitText(page, "小鹿");
        AppRun.click(page, "重新制作模卡");
        Activity card = AppRun.next(page);
        assertTrue(card instanceof WoDe_Sign_MoCard);
        ImageView cover = card.findViewById(R.id.iv_mainimage), sixth = card.findViewById(R.id.iv_image6);
        // The existing card's pictures are loaded before one is replaced. The checks below then
        // expect the cover and the fifth picture to keep their URLs while only the sixth is new.
        AppRun.waitFor(() -> loaded(cover) && loaded(sixth));
        // a new sixth picture; the others stay as they were
        picture("n6.jpg", Color.BLUE);
        tap(card, R.id.iv_image6);
        select(card, "n6.jpg");
        tap(card, R.id.tv_save);
        AppRun.waitFor(() -> Shadows.shadowOf(card).peekNextStartedActivity() != null);
        JsonObject mote = Api.find("motes", "2");
        assertEquals("http://img.photoapp.example/card2.jpg", Api.str(mote, "CardCover"));
        String[] six = Api.str(mote, "CardPictures").split(",");
        assertEquals("http://img.photoapp.example/card2_5.jpg", six[4]);
        // The sixth URL is a fresh upload whose pixels are the new blue picture.
        assertTrue(near(colour(six[5]), Color.BLUE));
    }

    @Test
    public void modelWithoutACardMakesOneThatHerPageShows() throws Exception {
        // Index 0 is used for the cover and indexes 1 to 6 for the six pictures; the checks below
        // compare slot i with colours[i + 1].
        int[] colours = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.GRAY};
        for (int i = 0; i < 7; i++) picture("c" + i + ".jpg", colours[i]);
        // 阿满 is the certified model 小雪, who has no card yet
        Activity centre = fromMine("13800000006", "阿满", "签约后台");
        AppRun.waitFor(() -> icon(centre, R.id.mote_sign) == R.mipmap.renzhened);
        tap(centre, R.id.mote_moka);
        AppRun.waitFor(() -> Shadows.shadowOf(centre).peekNextStartedActivity() != null);
        Activity page = AppRun.next(centre);
        AppRun.click(page, "制作模卡");
        Activity card = AppRun.next(page);
        tap(card, R.id.tv_save);
        // Saving with no pictures is refused.
        toast("请先补全模卡照片");
        int[] ids = {R.id.iv_mainimage, R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4, R.id.iv_image5, R.id.iv_image6};
        for (int i = 0; i < 7; i++) {
            tap(card, ids[i]);
            select(card, "c" + i + ".jpg");
        }
        // Each lambda captures that iteration's id; the save waits until all seven slots show a
        // loaded picture.
        for (int id : ids) AppRun.waitFor(() -> loaded(card.findViewById(id)));
        // Drawing once starts the pictures' fade-in, and settle lets it finish, so the Card
        // uploaded on save has the red cover at its centre.
        shown(card.findViewById(R.id.ll_mocard));
        settle(); // the pictures fade in
        tap(card, R.id.tv_save);
        AppRun.waitFor(() -> Shadows.shadowOf(card).peekNextStartedActivity() != null);
        Activity shown = AppRun.next(card);
        AppRun.waitFor(() -> near(AccountMineTest.centre(shown.findViewById(R.id.iv_mainimage)), Color.RED));
        JsonObject mote = Api.find("motes", "7");
        assertTrue(near(colour(Api.str(mote, "CardCover")), Color.RED));
        String[] six = Api.str(mote, "CardPictures").split(",");
        // Slot i of CardPictures holds picture c(i+1): c1 in slot 0, up to c6 in slot 5.
        for (int i = 0; i < 6; i++) assertTrue(near(colour(six[i]), colours[i + 1]));
        assertTrue(near(colour(Api.str(mote, "Card")), Color.RED)); // the card as drawn: the cover in its middle
    }

    @Test
    public void certifyingTakesProfileRealNameAndWorksThenShowsUnderReview() throws Exception {
        picture("me.jpg", Color.RED);
        picture("id.jpg", Color.YELLOW);
        picture("w1.jpg", Color.rgb(0, 200, 0));
        picture("w2.jpg", Color.BLUE);
        picture("w3.jpg", Color.MAGENTA);
        Activity centre = fromMine("13800000001", "小雨", "申请认证");
        // Before any certification, the photographer's albums entry is refused.
        assertEquals("您还没进行认证", message(centre, R.id.sys_albums));
        tap(centre, R.id.sys_sign);
        Activity r = AppRun.next(centre);
        assertTrue(r instanceof WoDe_Sign_RenZheng_Activity);
        AppRun.waitFor(() -> ((ImageView) r.findViewById(R.id.iv_renzheng)).getImageAlpha() == 100); // the later steps dim
        // step 1: profile
        tap(r, R.id.iv_avatar);
        gallery(r, "me.jpg");
        type(r, R.id.et_name, "小雨同学");
        tap(r, R.id.tv_sex);
        // Choosing "男" is stored as Sex "1", as checked below.
        choose("男");
        tap(r, R.id.tv_local);
        // Three levels are chosen, from province to district. The row shows only the district, and
        // the stored CityId becomes "410105".
        choose("河南", "郑州", "金水区");
        assertEquals("金水区", AppRun.texts(r.findViewById(R.id.tv_local)).trim());
        type(r, R.id.et_desc, "我爱拍照");
        tap(r, R.id.rl_next);
        JsonObject me = Api.find("users", "1");
        // Both conditions are needed: the step can change before the avatar upload has answered,
        // and the checks on the user below depend on that answer.
        AppRun.waitFor(() -> r.findViewById(R.id.sl_renzheng).isShown() && ShadowToast.showedToast("上传头像成功")); // the avatar's reply is in
        assertEquals("小雨同学", Api.str(me, "NickName"));
        assertEquals("1", Api.str(me, "Sex"));
        assertEquals("410105", Api.str(me, "CityId"));
        assertEquals("我爱拍照", Api.str(me, "Signature"));
        assertTrue(near(colour(Api.str(me, "Avatar")), Color.RED));
        // step 2: real name with an ID photo (the avatar is none; an upload that fails is said so)
        type(r, R.id.et_relname, "李小雨");
        type(r, R.id.et_idcard, "410105199001011234");
        tap(r, R.id.rl_next);
        toast("请先上传照片");
        // A refused step leaves no progress view showing.
        assertFalse(r.findViewById(R.id.rl_pb).isShown());
        tap(r, R.id.rl_idimage);
        gallery(r, "id.jpg");
        // The first submit fails while offline; the network is back before the tap below, which
        // then succeeds.
        failedUpload(r);
        tap(r, R.id.rl_next);
        AppRun.waitFor(() -> r.findViewById(R.id.ll_shenhe).isShown());
        assertEquals("Pending", Api.str(me, "RealNameState"));
        assertEquals("李小雨", Api.str(me, "RealName"));
        assertTrue(near(colour(Api.str(me, "IdNumberImages")), Color.YELLOW));
        // On the works step the next button reads "提交".
        assertEquals("提交", AppRun.texts(r.findViewById(R.id.tv_next)).trim());
        // step 3: three works, the first and the last swapped by dragging, uploaded in that order
        GridView grid = r.findViewById(R.id.dragGridView);
        // The last cell opens the picture screen; once three pictures are picked the grid has 5
        // cells.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        select(r, "w1.jpg", "w2.jpg", "w3.jpg");
        assertEquals(5, grid.getCount());
        // Dragging cell 0 onto cell 2 swaps them, so the picked order green, blue, magenta is
        // uploaded as magenta, blue, green, as the Works check below expects.
        drag(grid, 0, 2);
        failedUpload(r);
        tap(r, R.id.rl_next);
        AppRun.waitFor(() -> Shadows.shadowOf(r).peekNextStartedActivity() != null);
        Activity review = AppRun.next(r);
        assertTrue(review instanceof WoDe_Sign_ZiZhiShenHe_Activity);
        AppRun.waitText(review, "资料已提交，请耐心等待审核");
        JsonObject audit = SignApi.audit(Api.find("users", "1"), "Photographer");
        // State "0" is what the centre shows as under review, the icon that the reopened centre is
        // checked for below.
        assertEquals("0", Api.str(audit, "State"));
        String[] works = Api.str(audit, "Works").split(",");
        assertEquals(3, works.length);
        assertTrue(near(colour(works[0]), Color.MAGENTA) && near(colour(works[1]), Color.BLUE) && near(colour(works[2]), Color.rgb(0, 200, 0)));
        AppRun.click(review, "完成");
        Activity again = AppRun.next(review);
        AppRun.waitFor(() -> icon(again, R.id.sys_sign) == R.mipmap.shenheing);
        assertEquals("审核正在进行中，请耐心等待", message(again, R.id.sys_sign));
    }

    /** Taps "next" while Qiniu's upload host (http) is out of reach: the screen says so and lets the user go on. */
    static void failedUpload(Activity r) throws Exception {
        // Only the http scheme is cut. The call with no schemes at the end lifts that, so the
        // caller's next tap can upload.
        AppRun.offline("http");
        tap(r, R.id.rl_next);
        toast("上传失败");
        assertFalse(r.findViewById(R.id.rl_pb).isShown());
        // Waiting before going back online makes every upload already started end as a failure
        // rather than succeed late.
        settle(); // every picture's upload has ended
        AppRun.offline();
    }

    @Test
    public void photographerUploadsAnAlbumThatTheBookingListShows() throws Exception {
        picture("a1.jpg", Color.BLUE);
        picture("a2.jpg", Color.RED);
        Activity roles = fromMine("13800000002", "光影阿杰", "上传作品");
        AppRun.waitFor(() -> roles.findViewById(R.id.iv_sys_sign).isShown());
        tap(roles, R.id.iv_sys_sign);
        Activity form = uploadPictures(AppRun.next(roles), "a1.jpg", "a2.jpg");
        fill(form, "三里屯街拍");
        tags(form, R.id.ll_changdi, "外景");
        // The category picker is opened again and left with the back key; deliver passes its
        // result back, and 写真 stays among the stored tags.
        tap(form, R.id.ll_fenlei); // opened again and left with the back key: the category stays
        Activity again = AppRun.next(form);
        again.onBackPressed();
        deliver(form, again);
        // After switch_dipianquansong is tapped, the stored detail has OriginalSupport true and
        // MakeUpSupport false.
        tap(form, R.id.switch_dipianquansong);
        tap(form, R.id.tv_next);
        AppRun.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        Activity done = AppRun.next(form);
        AppRun.waitText(done, "三里屯街拍");
        AppRun.waitText(done, "街头的午后");
        JsonObject album = Api.find("albums", "17");
        assertEquals("2", Api.str(album, "UserId"));
        assertEquals("1999.00", Api.str(album, "Price"));
        // Tags keep the order they were picked in: category, styles, then city, each with its
        // server id. The venue 外景 is not a tag; it is stored as PlaceType "Exterior".
        assertEquals("[{\"Id\":\"102\",\"Name\":\"写真\"},{\"Id\":\"302\",\"Name\":\"日系\"},{\"Id\":\"304\",\"Name\":\"清新\"},{\"Id\":\"202\",\"Name\":\"北京\"}]", album.get("Tags").toString());
        JsonObject detail = album.getAsJsonObject("Detail");
        assertEquals("Exterior", Api.str(detail, "PlaceType"));
        assertEquals("2", Api.str(detail, "Duration"));
        assertTrue(detail.get("OriginalSupport").getAsBoolean() && !detail.get("MakeUpSupport").getAsBoolean());
        String cover = Api.str(album, "Cover");
        assertTrue(near(colour(cover), Color.BLUE));
        // The cover is the URL of the first photo (the blue a1); the second photo is the red a2.
        assertEquals(cover, Api.str(album.getAsJsonArray("Photos").get(0).getAsJsonObject(), "Url"));
        assertTrue(near(colour(Api.str(album.getAsJsonArray("Photos").get(1).getAsJsonObject(), "Url")), Color.RED));
        ImageView owner = done.findViewById(R.id.iv_avatar), image = done.findViewById(R.id.iv_image);
        AppRun.waitFor(() -> loaded(owner) && loaded(image));
        tap(done, R.id.rl_share);
        // The share records the album's title, and its target URL ends with the album's id, 17.
        assertEquals("三里屯街拍", ShareAction.lastShare.title);
        assertTrue(ShareAction.lastShare.targetUrl.endsWith("#/workDetail/17"));
        // the Booking tab's city list (北京) shows it
        Activity beijing = AppRun.start(YaopaiActivity.class, new Intent().putExtra("CityId", "202"));
        AppRun.waitText(beijing, "三里屯街拍");
    }

    @Test
    public void modelUploadsAnAlbumThatTheDiscoverPageShows() throws Exception {
        picture("m1.jpg", Color.GREEN);
        Activity centre = fromMine("13800000002", "光影阿杰", "签约后台");
        AppRun.waitFor(() -> icon(centre, R.id.mote_sign) == R.mipmap.renzhened);
        tap(centre, R.id.mote_albums);
        Activity form = uploadPictures(AppRun.next(centre), "m1.jpg");
        // The model form shows the ll_hzs block of title, description and tag fields.
        assertTrue(form.findViewById(R.id.ll_hzs).isShown());
        type(form, R.id.et_hzs_biaoti, "小鹿·春日");
        type(form, R.id.et_hzs_desc, "樱花树下");
        tags(form, R.id.ll_hzs_tag, "外景模特", "平面模特");
        tap(form, R.id.tv_next);
        AppRun.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        Activity done = AppRun.next(form);
        AppRun.waitText(done, "小鹿·春日");
        JsonObject album = Api.find("moteAlbums", "5");
        assertEquals("2", Api.str(album, "UserId"));
        assertEquals("0", Api.str(album, "State"));
        // The model tags are stored in the order they were picked, each with its server id.
        assertEquals("[{\"Id\":\"m2\",\"Name\":\"外景模特\"},{\"Id\":\"m1\",\"Name\":\"平面模特\"}]", album.get("Tags").toString());
        // the model's page in Discover lists it, under review
        Activity page = AppRun.start(MoTe_ZhuYe_Activity.class, new Intent().putExtra("moteId", "2"));
        ListView albums = page.findViewById(R.id.lv_makeuplist);
        // Header rows come first in the adapter, so head + 2 rows means two albums, and head + 1
        // is the second album.
        int head = albums.getHeaderViewsCount();
        AppRun.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == head + 2);
        // words joins the row's texts: the title, the state 未审核 and 0.
        assertEquals("『小鹿·春日』 未审核 0", words(albums.getAdapter().getView(head + 1, null, albums)));
    }

    /** The texts of a row, joined by spaces. */
    static String words(View v) {
        // A TextView gives its trimmed text; other leaves give "". Empty parts are skipped, and a
        // single space goes only between non-empty ones.
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString().trim();
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String w = words(((ViewGroup) v).getChildAt(i));
            if (!w.isEmpty()) b.append(b.length() > 0 ? " " : "").append(w);
        }
        return b.toString();
    }

    /** Drags a cell of the grid onto another the way a finger does: press, hold, move, lift. */
    static void drag(GridView grid, int from, int to) {
        // from and to are child indexes, so both cells must be on screen; each touch lands 5 px
        // inside the cell's top-left corner.
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // Holding for one second of main-looper time lets the press count as a long press before
        // the move; the lift then drops the cell on the target.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        AppRun.idle();
    }
}
