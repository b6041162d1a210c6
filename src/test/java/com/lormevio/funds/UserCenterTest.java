/*
 * Exercises the mine tab, the profile, nickname, set-password, retrieve-password and more screens
 * against a BackendStub restarted per test. Tests skip the login UI by asking the stub for a
 * session and writing its appId, token and mobile into preferences. They then drive
 * Robolectric-built screens and assert on both the views and the stub's user records. Those
 * records are live JsonObjects that the tests also edit to steer the server's answers.
 * Asynchronous results are polled with ServiceFragmentTest.await, which idles the main looper
 * between checks, and screens started by clicks are consumed in order through next.
 */
package com.lormevio.funds;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.fundgz.R;
import com.lormevio.stub.BackendStub;
import com.lormevio.ui.dialog.UpdateDialog;
import com.lormevio.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lormevio.funds.ServiceFragmentTest.await;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, profile, passwords and the more page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Recreated for every test, so user records edited by one test, such as a password or
     * nickname, do not carry into the next.
     */
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Logs in without the UI: the stub creates a session for the stored user, and its appId and
     * accessToken go into the preference keys the app checks, plus the mobile number the profile
     * shows. No LoginSuccessEvent is posted here; a test that needs open views to refresh posts it
     * itself.
     */
    private void login(String mobile) {
        JsonObject login = stub.login(stub.findUser(mobile));
        PreferenceUtils.putString("appId", login.get("appId").getAsString());
        PreferenceUtils.putString("accessToken", login.get("accessToken").getAsString());
        PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", mobile);
    }


    /**
     * Compares against the latest toast only, so a toast with the same text shown earlier would
     * satisfy it at once; the update test resets ShadowToast before a step for that reason.
     */
    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call removes the intent it checks, so several clicks need one call each, in click
     * order. With nothing queued, getComponent fails on null instead of giving an assertion
     * message.
     */
    private static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mineTabAndProfileShowTheServerUserAndItsNicknameChange() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment mine = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView mineNickname = mine.getView().findViewById(R.id.tv_user_nickname);
        // logged out: entries with a login rule open the login box, the others their screen
        assertEquals("点击登录", mineNickname.getText().toString());
        // While logged out, an entry with a login rule shows the login box dialog fragment instead
        // of its screen.
        mine.getView().findViewById(R.id.tv_my_deposition).performClick();
        // Showing a dialog fragment commits a transaction; executing pending ones makes the box
        // visible to findFragmentByTag.
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("NORMAL_LOGIN_BOX") != null);
        mine.getView().findViewById(R.id.tv_user_center_more).performClick();
        next(UserMoreActivity.class);

        login("13800000001");
        // The event makes the fragment fetch the user from the stub. The nickname reaching both
        // the view and LOCAL_USER_NICKNAME shows the fetched profile is also stored.
        AppEventBus.getInstance().post(new LoginSuccessEvent());
        await(() -> "小张".equals(mineNickname.getText().toString()));
        assertEquals("小张", PreferenceUtils.getString("LOCAL_USER_NICKNAME"));

        mine.getView().findViewById(R.id.panel_user_center_head).performClick();
        // The screen is built from the intent the header click recorded, so it gets exactly the
        // extras the fragment sends.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next(UserInfoActivity.class)).setup().get();
        await(() -> "小张".equals(text(info, R.id.usercenter_nickname)));
        assertEquals("13800000001", text(info, R.id.usercenter_mobilenumber));
        assertEquals("修改登录密码", text(info, R.id.tv_aboutPwd));

        info.findViewById(R.id.usercenter_nickname_layout).performClick();
        UserNicknameActivity edit = Robolectric.buildActivity(UserNicknameActivity.class, next(UserNicknameActivity.class)).setup().get();
        assertEquals("小张", text(edit, R.id.et_nickname));
        type(edit, R.id.et_nickname, "老张");
        edit.findViewById(R.id.tv_save).performClick();
        // isFinishing turns true when the save round trip ends and the screen closes itself. The
        // next three checks run with no further polling, so the stub record, the profile and the
        // mine tab must already hold the new nickname.
        await(edit::isFinishing);
        assertEquals("老张", BackendStub.str(stub.findUser("13800000001"), "nickname"));
        assertEquals("老张", text(info, R.id.usercenter_nickname));
        assertEquals("老张", mineNickname.getText().toString());

        // logged in, the deposit records entry opens its screen
        mine.getView().findViewById(R.id.tv_my_deposition).performClick();
        next(PaymentRecordsActivity.class);
    }

    /**
     * The int passed to newIntent is the from type: with 0 the user stays logged in and lands on
     * home, with 1 the user is logged out and lands on home.
     */
    @Test
    public void setPasswordValidatesThenRoutesByFromType() throws Exception {
        login("13800000002");
        JsonObject user = stub.findUser("13800000002");
        SetPwdActivity page = Robolectric.buildActivity(SetPwdActivity.class,
                SetPwdActivity.newIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        // These submits are checked with no waiting, so the toasts come from local validation. A
        // three-character password fails the format rule first, and a mismatched repeat fails
        // next. The stub's empty pwd afterwards shows no password was set.
        type(page, R.id.et_pwd, "abc");
        type(page, R.id.et_rePwd, "abc");
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码须为6-16位字母和数字组合", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_pwd, "abc123");
        type(page, R.id.et_rePwd, "abc124");
        page.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("", BackendStub.str(user, "pwd"));

        type(page, R.id.et_rePwd, "abc123");
        page.findViewById(R.id.tv_submit).performClick();
        await(page::isFinishing);
        assertEquals("abc123", BackendStub.str(user, "pwd"));
        next(FundHomeActivity.class);
        assertTrue(PreferenceUtils.isLoggedIn(page));

        // a password is set now: the server's text for its 500
        SetPwdActivity again = Robolectric.buildActivity(SetPwdActivity.class,
                SetPwdActivity.newIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        // User 2 has a password now, so the stub refuses the request and its error text becomes
        // the toast, leaving the screen open.
        type(again, R.id.et_pwd, "xyz789");
        type(again, R.id.et_rePwd, "xyz789");
        again.findViewById(R.id.tv_submit).performClick();
        awaitToast("已设置过登录密码");
        assertFalse(again.isFinishing());

        // fromType 1 logs out after setting it
        user.addProperty("pwd", "");
        // user is the stub's own record, as the pwd read earlier showed, so clearing it here lets
        // the very same screen's retry succeed.
        again.findViewById(R.id.tv_submit).performClick();
        await(again::isFinishing);
        assertEquals("xyz789", BackendStub.str(user, "pwd"));
        assertFalse(PreferenceUtils.isLoggedIn(again));
        next(FundHomeActivity.class);
    }

    /**
     * Each step fills one field and submits, expecting the message for the first field still empty
     * or malformed, which pins the check order: account, ID number, phone, then code.
     */
    @Test
    public void retrievePasswordChecksInOrderCountsDownAndSubmits() throws Exception {
        RetrievePwdActivity page = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        EditText account = page.findViewById(R.id.include_account).findViewById(R.id.et_item_input);
        EditText idCard = page.findViewById(R.id.include_certificate).findViewById(R.id.et_item_input);
        EditText phone = page.findViewById(R.id.include_phone).findViewById(R.id.et_item_input);
        EditText pin = page.findViewById(R.id.include_pin).findViewById(R.id.et_item_input);
        TextView pinButton = page.findViewById(R.id.include_pin).findViewById(R.id.btn_item_input);
        String[][] steps = {{"", "请输入公积金账号"}, {"440300112233", "请输入身份证号"}, {"440399", "身份证号格式不正确"},
                {"440301199202021234", "请输入手机号"}, {"1390000", "手机号格式不正确"}, {"13900000003", "请输入验证码"}};
        // fields[i] receives steps[i][0], and earlier values stay set, so each submit sees every
        // earlier field valid. For example, step 2 puts a six-digit value into idCard with the
        // account filled, and expects the ID format message.
        EditText[] fields = {account, account, idCard, idCard, phone, phone};
        for (int i = 0; i < steps.length; i++) {
            fields[i].setText(steps[i][0]);
            page.findViewById(R.id.tv_confirm).performClick();
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }

        pinButton.performClick();
        // The button is disabled at once on click, before the code request completes.
        assertFalse(pinButton.isEnabled());
        // The stub keeps issued codes under "sms:" plus the mobile number, which later lets the
        // test type the real one.
        await(() -> stub.codes.containsKey("sms:13900000003"));
        awaitToast(RuntimeEnvironment.getApplication().getString(R.string.send_mobile_pin_success));
        // The looper's clock is advanced without waiting. After 10 s the label shows 50 seconds
        // left, so the countdown started at 60; 51 s more passes its end, re-enabling the button
        // and restoring its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50秒后重新获取", pinButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(pinButton.isEnabled());
        assertEquals("获取", pinButton.getText().toString());

        // The wrong code is one that differs from the issued one: 111111 when the issued code is
        // 000000, and 000000 otherwise.
        pin.setText("000000".equals(stub.codes.get("sms:13900000003")) ? "111111" : "000000");
        page.findViewById(R.id.tv_confirm).performClick();
        awaitToast("验证码错误");
        assertFalse(page.isFinishing());
        pin.setText(stub.codes.get("sms:13900000003"));
        page.findViewById(R.id.tv_confirm).performClick();
        await(page::isFinishing);
        assertEquals("密码已发送到您的手机", ShadowToast.getTextOfLatestToast());

        // The account row's own button is a separate path that opens the count query screen.
        page.findViewById(R.id.include_account).findViewById(R.id.btn_item_input).performClick();
        next(QueryCountActivity.class);
    }

    @Test
    public void galleryPhotoIsUploadedToTheBackend() throws Exception {
        // Setup for the gallery path: a session for the upload, storage permission, a picker
        // registered for ACTION_PICK of images so the app finds one, and a 40x40 JPEG in the cache
        // dir as the picked file.
        login("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "gallery.example.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.usercenter_changeheadphoto).performClick();
        // The change-photo click shows an AlertDialog list; position 1 is the gallery action,
        // which starts the picker for a result.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(null, 1, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeding RESULT_OK with the file URI completes the pick. The app uploads the image, and
        // the stub records an icon path starting with user/icon/, the mobile and an underscore.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("头像上传成功!");
        String icon = BackendStub.str(stub.findUser("13800000001"), "icon");
        assertTrue(icon.startsWith("user/icon/13800000001_"));
    }

    /**
     * Before any check the page shows the version text it holds locally. A click fetches the
     * server config and shows UpdateDialog, and a page built later shows the server's newer
     * version from the cache.
     */
    @Test
    public void checkUpdateShowsTheDialogOrTheToastOncePerThreeSeconds() throws Exception {
        UserMoreActivity more = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
        assertEquals("当前版本 2.9.0", text(more, R.id.gjj_user_center_version));
        assertEquals("已是最新版本", text(more, R.id.gjj_version_server));
        more.findViewById(R.id.usercenter_version_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        // the server's version is cached for the next visit
        UserMoreActivity later = Robolectric.buildActivity(UserMoreActivity.class).setup().get();
        assertEquals("发现新版本 2.9.1", text(later, R.id.gjj_version_server));

        // With the server's versioncode lowered to 290, the next check reports the app as up to
        // date by toast instead of a dialog.
        stub.data.getAsJsonObject("appConfig").getAsJsonObject("app").addProperty("versioncode", 290);
        later.findViewById(R.id.usercenter_version_layout).performClick();
        awaitToast("已是最新版本");
        // Keeps the loading dialog from the last check. A click within three seconds of it must
        // show no toast and no new dialog, and that loading dialog must be closed.
        Dialog loading = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        later.findViewById(R.id.usercenter_version_layout).performClick();
        // A real sleep gives any network thread time to answer, and idle runs whatever it posted,
        // so no toast afterwards means the click did nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertFalse(loading.isShowing());
    }

    @Test
    public void logoutWithoutPasswordRemindsToSetOne() throws Exception {
        login("13800000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // User 2 has no password, so the profile offers to set one; awaiting that label also
        // ensures the profile has loaded.
        await(() -> "设置登录密码".equals(text(info, R.id.tv_aboutPwd)));
        info.findViewById(R.id.tv_loginout).performClick();
        FragmentManager fm = info.getSupportFragmentManager();
        fm.executePendingTransactions();
        // The reminder is registered under the tag LoginDialogFragment, not its own class name.
        // Logout waits for its choice, so the session is still stored.
        RemindSetpwdFragment remind = (RemindSetpwdFragment) fm.findFragmentByTag("LoginDialogFragment");
        assertTrue(PreferenceUtils.isLoggedIn(info));

        // Choosing to set a password starts SetPwdActivity with FROM_TYPE 1, which logs out after
        // setting, and dismisses the reminder.
        remind.getView().findViewById(R.id.tv_setPwd).performClick();
        assertEquals(1, next(SetPwdActivity.class).getIntExtra("FROM_TYPE", 0));
        fm.executePendingTransactions();
        assertNull(fm.findFragmentByTag("LoginDialogFragment"));

        info.findViewById(R.id.tv_loginout).performClick();
        fm.executePendingTransactions();
        ((RemindSetpwdFragment) fm.findFragmentByTag("LoginDialogFragment")).getView().findViewById(R.id.tv_exit).performClick();
        assertFalse(PreferenceUtils.isLoggedIn(info));
        assertEquals("", PreferenceUtils.getString("LOCAL_USER_NICKNAME"));
        assertTrue(info.isFinishing());
    }
}
