/*
 * Robolectric tests of the account screens: login, registration, password reset, profile editing,
 * the mine tab and the agreement page. They run real activities against the server started by
 * AppTest. Each test types into views and clicks, follows started intents with next, and reads
 * toasts. It then checks the server directly with call, so both what the UI showed and what the
 * server stored are asserted. Several tests push a table of inputs through one form and expect
 * each row's toast in turn. Tests whose screens make network calls end with noWorkerLeft, which
 * waits for the app's worker threads to finish.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.view.View;

import com.dorvazo.kl_gtp.activity.BDHYActivity;
import com.dorvazo.kl_gtp.activity.BuyActivity;
import com.dorvazo.kl_gtp.activity.ChongZhiActivity;
import com.dorvazo.kl_gtp.activity.EditUserActivity;
import com.dorvazo.kl_gtp.activity.ForgetPassActivity;
import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.RegisterActivity;
import com.dorvazo.kl_gtp.activity.ResetPassActivity;
import com.dorvazo.kl_gtp.activity.TiXianFlowActivity;
import com.dorvazo.kl_gtp.activity.TxXianActivity;
import com.dorvazo.kl_gtp.activity.WoDeFABu;
import com.dorvazo.kl_gtp.activity.XiHuanActivity;
import com.dorvazo.kl_gtp.activity.YongHuXy;
import com.dorvazo.kl_utils.TokenUtils;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Robolectric's legacy ImageDecoder lacks SDK 35's file nCreate, which ImageView.setImageURI reaches. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Opens the descriptor as a FileInputStream and passes it to the shadow's input-stream
         * decoder with a 4096-byte buffer, so file sources decode the same way stream sources do.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) throws IOException {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
        }
    }

    /**
     * Fetches the user record for a token straight from the server; its data object carries fields
     * such as loginAccount, name and headImg.
     */
    private static JsonObject user(String token) {
        return call("/gtp/user/get", token);
    }

    /**
     * Polls through waitFor, because the label is filled by a network answer that arrives from
     * another thread.
     */
    private static void waitText(Activity activity, int id, String expected) {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    /**
     * Registration opens EditUserActivity with form=reg. The token the app stored must match the
     * static copy and belong to the new account on the server.
     */
    @Test
    public void registerFromLoginSavesTokenAndOpensProfile() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.itRegister);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.ieEmail, "new@example.com");
        type(register, R.id.iePass, "secret1");
        type(register, R.id.ieRePass, "secret1");
        click(register, R.id.ibRegister);

        // started waits for the intent, because the screen moves on only after the server answers.
        Intent edit = started(register);
        assertEquals(EditUserActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("reg", edit.getStringExtra("form"));
        assertEquals("注册成功", toast());
        // Arguments are evaluated left to right: TokenUtils.token is read first, then getToken
        // rereads the preferences, so this compares the held token with the stored one.
        assertEquals(TokenUtils.token, TokenUtils.getToken(register));
        assertEquals("new@example.com", user(TokenUtils.token).getAsJsonObject("data").get("loginAccount").getAsString());
        noWorkerLeft();
    }

    @Test
    public void loginFromMineTabSetsTokenAndReturnsOk() {
        // tab stores auth and selects the mine tab; before login, the name label shows the
        // placeholder text.
        ActivityController<MainActivity> main = tab(R.id.navigation_notifications);
        waitText(main.get(), R.id.mine_name, "未登录");
        click(main.get(), R.id.mine_login);
        LoginActivity login = next(main.get(), LoginActivity.class);
        type(login, R.id.ieEmail, BUYER);
        type(login, R.id.iePass, "buyer123");
        click(login, R.id.ibLogin);

        // Login finishes with RESULT_OK only after the server answers, so the test waits for
        // finishing instead of checking right after the click.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", toast());
        assertEquals(TokenUtils.token, TokenUtils.getToken(login));
        assertEquals(BUYER, user(TokenUtils.token).getAsJsonObject("data").get("loginAccount").getAsString());
        // The logged-in name appears only after MainActivity is paused and resumed; the wait
        // covers the fetch that follows.
        main.pause().resume();
        waitText(main.get(), R.id.mine_name, "小李");
        noWorkerLeft();
    }

    /**
     * The reset code arrives by mail: the server writes each mail as a file in the outbox folder,
     * named with the address followed by "_".
     */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.ieEmail, BUYER);
        click(login, R.id.itForgetPass);
        Activity forget = next(login, ForgetPassActivity.class);
        assertEquals(BUYER, text(forget, R.id.ieEmail));
        click(forget, R.id.ib_send);
        ResetPassActivity reset = next(forget, ResetPassActivity.class);
        assertEquals("邮件发送成功，请登录邮箱查看验证码", toast());

        Path mail;
        try (Stream<Path> mails = Files.list(Paths.get(System.getProperty("standin.outbox", "target/outbox")))) {
            // Takes the last matching file in path order; get throws, failing the test, if no mail
            // was written for this address.
            mail = mails.filter(p -> p.getFileName().toString().startsWith(BUYER + "_")).max(Path::compareTo).get();
        }
        // The code is the six digits after the fixed phrase in the mail; find returns false,
        // failing the test, when the phrase is absent.
        Matcher code = Pattern.compile("验证码是：(\\d{6})").matcher(Files.readString(mail));
        assertTrue(code.find());
        type(reset, R.id.ie_code, code.group(1));
        type(reset, R.id.ie_word, "newpass1");
        type(reset, R.id.ie_re_word, "newpass1");
        click(reset, R.id.ib_submit);
        assertEquals("密码重置成功", toast());
        assertTrue(reset.isFinishing());
        // 10000 is login success and 10001 login failure, so the new password works and the old
        // one no longer does.
        assertEquals(10000, call("/gtp/user/login", null, "loginAccount", BUYER, "loginPassword", "newpass1").get("code").getAsInt());
        assertEquals(10001, call("/gtp/user/login", null, "loginAccount", BUYER, "loginPassword", "buyer123").get("code").getAsInt());
        noWorkerLeft();
    }

    /**
     * FileImageDecoder lets ImageView decode the picked avatar file under Robolectric.
     */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void newAccountEditsProfileFromMineTabWithAvatarAsBase64() throws Exception {
        // Registers and logs in directly on the server, skipping the screens, so the test starts
        // from a new account.
        call("/gtp/user/reg", null, "loginAccount", "new@example.com", "loginPassword", "buyer123", "reLoginPassword", "buyer123");
        String token = login("new@example.com");
        MainActivity main = tab(R.id.navigation_notifications).get();
        click(main, R.id.mine_edit);
        EditUserActivity edit = next(main, EditUserActivity.class);
        // A new account's name field is editable; once a name has been saved, the assertion
        // further down expects it not to be focusable.
        assertTrue(edit.findViewById(R.id.ieName).isFocusable());

        click(edit, R.id.itUpload);
        // The upload button launches an activity from the picture selector library; the test
        // answers it instead of running it.
        Intent picker = started(edit);
        assertTrue(picker.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        File png = File.createTempFile("head", ".png");
        png.deleteOnExit();
        // Copies a known PNG from the test data folder so its bytes can be compared with what the
        // server ends up storing.
        Files.copy(Paths.get(System.getProperty("standin.data", "stubs/server/data"), "files", "cover.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalMedia media = new LocalMedia();
        media.setCompressPath(png.getPath());
        // receiveResult delivers the selection as if the picker had returned RESULT_OK with this
        // single item.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        type(edit, R.id.ieName, "小张");
        type(edit, R.id.ieDesc, "爱弹吉他");
        click(edit, R.id.ibSub);
        assertEquals("提交成功", toast());
        assertTrue(edit.isFinishing());

        JsonObject data = user(token).getAsJsonObject("data");
        assertEquals("小张", data.get("name").getAsString());
        // headImg is a URL served by the server; its bytes must equal the file's, showing that the
        // avatar was sent and stored unchanged.
        try (InputStream in = new URL(data.get("headImg").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        click(main, R.id.mine_edit);
        EditUserActivity again = next(main, EditUserActivity.class);
        // Reopening loads the saved profile from the server, so the test waits for the description
        // before reading the name.
        waitText(again, R.id.ieDesc, "爱弹吉他");
        assertEquals("小张", text(again, R.id.ieName));
        assertFalse(again.findViewById(R.id.ieName).isFocusable());
        noWorkerLeft();
    }

    @Test
    public void agreementOpensFromRegisterAndFromAuthDialog() {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.yhxy);
        YongHuXy agreement = next(register, YongHuXy.class);
        click(agreement, R.id.ivNavigateBefore);
        assertTrue(agreement.isFinishing());

        MainActivity main = open(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.read_agreement).performClick();
        assertEquals(YongHuXy.class.getName(), started(main).getComponent().getClassName());
        // The dialog stays open after the agreement starts, so the choice is still pending when
        // the user returns.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void mineTabShowsUserAndMembershipStartsEntriesAndLogsOut() {
        String token = login(SELLER);
        MainActivity activity = tab(R.id.navigation_notifications).get();
        waitText(activity, R.id.mine_name, "老王");
        waitText(activity, R.id.mine_free_time, "会员时间：2099-12-31");
        assertEquals(View.GONE, activity.findViewById(R.id.mine_login).getVisibility());

        // Each row holds the view id, the expected activity class and the expected type extra;
        // null means the intent carries no such extra.
        Object[][] entries = {{R.id.mine_edit, EditUserActivity.class, null}, {R.id.mine_cz, ChongZhiActivity.class, null},
                {R.id.mine_hy, BuyActivity.class, null}, {R.id.mine_bdhy, BDHYActivity.class, null}, {R.id.mine_fabu, WoDeFABu.class, null},
                {R.id.mine_like, XiHuanActivity.class, "1"}, {R.id.mine_collect, XiHuanActivity.class, "2"},
                {R.id.mine_buy, XiHuanActivity.class, "3"}, {R.id.mine_tx, TxXianActivity.class, null},
                {R.id.mine_tx_flow, TiXianFlowActivity.class, null}};
        // started consumes each intent, so the next row sees only the intent from its own click.
        for (Object[] entry : entries) {
            click(activity, (Integer) entry[0]);
            Intent intent = started(activity);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getStringExtra("type"));
        }

        click(activity, R.id.mine_out);
        assertEquals("已退出登录", toast());
        assertEquals("", TokenUtils.token);
        assertEquals("", TokenUtils.getToken(activity));
        // Logging out also ends the session on the server: the old token now gets code -2.
        assertEquals(-2, user(token).get("code").getAsInt());
        waitText(activity, R.id.mine_name, "未登录");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_login).getVisibility());
    }

    @Test
    public void registerChecksRunInWrittenOrder() {
        RegisterActivity register = open(RegisterActivity.class);
        String[][] steps = {{"", "", "", "邮箱不能为空"}, {"new@", "", "", "邮箱格式不准确"}, {"new@example.com", "", "", "密码不能为空"},
                {"new@example.com", "abc", "", "确认密码不能为空"}, {"new@example.com", "abc", "abd", "两次密码不一致"},
                {"new@example.com", "abc", "abc", "最小6位密码"}, {SELLER, "abcdef", "abcdef", "该邮箱已注册"}};
        for (String[] step : steps) {
            type(register, R.id.ieEmail, step[0]);
            type(register, R.id.iePass, step[1]);
            type(register, R.id.ieRePass, step[2]);
            click(register, R.id.ibRegister);
            assertEquals(step[3], toast());
        }
        // No row got past validation: no activity started, and no account exists with the short
        // password (login answers 10001).
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(10001, call("/gtp/user/login", null, "loginAccount", "new@example.com", "loginPassword", "abc").get("code").getAsInt());
    }

    @Test
    public void resetChecksRunInWrittenOrder() {
        ResetPassActivity reset = open(ResetPassActivity.class);
        String[][] steps = {{"", "", "", "验证码不能为空"}, {"123456", "", "", "密码不能为空"}, {"123456", "abc", "", "确认密码不能为空"},
                {"123456", "abc", "abd", "两次密码不一致"}, {"123456", "abc", "abc", "最小6位密码"},
                {"123456", "abcdef", "abcdef", "验证码错误或已失效"}};
        for (String[] step : steps) {
            type(reset, R.id.ie_code, step[0]);
            type(reset, R.id.ie_word, step[1]);
            type(reset, R.id.ie_re_word, step[2]);
            click(reset, R.id.ib_submit);
            assertEquals(step[3], toast());
        }
        assertFalse(reset.isFinishing());
    }

    @Test
    public void loginChecksRunInWrittenOrder() {
        LoginActivity login = open(LoginActivity.class);
        String[][] steps = {{"", "", "账户不能为空"}, {BUYER, "", "密码不能为空"}, {BUYER, "wrong1", "账号或密码错误"}};
        for (String[] step : steps) {
            type(login, R.id.ieEmail, step[0]);
            type(login, R.id.iePass, step[1]);
            click(login, R.id.ibLogin);
            assertEquals(step[2], toast());
        }
        assertFalse(login.isFinishing());
        assertEquals("", TokenUtils.token);
    }

    @Test
    public void editProfileChecksRunInWrittenOrder() {
        String token = login(BUYER);
        EditUserActivity edit = open(EditUserActivity.class, "form", "reg");
        // The description is filled from the server's record, while the name field is expected to
        // start empty.
        waitText(edit, R.id.ieDesc, "刚学吉他");
        assertEquals("", text(edit, R.id.ieName));
        String[][] steps = {{"", "", "昵称不能为空"}, {"六个字的名字", "", "昵称最长五个字符"},
                {"小张", "这条小尾巴一共有十六个字符长的呀", "小尾巴最长15个字符"}};
        for (String[] step : steps) {
            type(edit, R.id.ieName, step[0]);
            type(edit, R.id.ieDesc, step[1]);
            click(edit, R.id.ibSub);
            assertEquals(step[2], toast());
        }
        assertEquals("小李", user(token).getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void notLoggedInAnswerSendsToLogin() {
        EditUserActivity edit = open(EditUserActivity.class);
        assertEquals("请先登录", toast());
        type(edit, R.id.ieName, "小张");
        click(edit, R.id.ibSub);
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), started(edit).getComponent().getClassName());
    }
}
