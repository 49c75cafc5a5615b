/*
 * Drives the app's money screens under Robolectric: recharge, buying membership, the pay-success
 * page, binding a membership code, withdrawing coins and the paged list of withdrawal records.
 * Each test logs a test user in through the inherited helpers and opens a screen, either directly
 * or from the Mine tab. It then taps and types into the screen's views and checks the toast and
 * whether the screen finished; where the effect should last, it also reads the server's own
 * answers back with the login token. Payment goes through PayTask, whose payV2 answers
 * resultStatus 6001 and leaves the order unpaid, unless a test installs PaidPayTask, which answers
 * 9000.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvazo.kl_gtp.activity.BDHYActivity;
import com.dorvazo.kl_gtp.activity.BuyActivity;
import com.dorvazo.kl_gtp.activity.ChongZhiActivity;
import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.PaySuccess;
import com.dorvazo.kl_gtp.activity.TiXianFlowActivity;
import com.dorvazo.kl_gtp.activity.TxXianActivity;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTest {

    /** Makes the billing stand-in answer paid, for the tests of what a paid order does. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            return Map.of("resultStatus", "9000", "memo", "", "result", "");
        }
    }

    /** Opens the Mine tab of the started app, taps the entry and returns the screen it starts. */
    private static <T extends Activity> T fromMine(int entry, Class<T> type) {
        MainActivity main = tab(R.id.navigation_notifications).get();
        click(main, entry);
        // next gives back the screen that the tap started, typed as the caller asks; the tests
        // also call it without using the result, just to check which screen opened.
        return next(main, type);
    }

    /**
     * Unwraps the data object of a server answer, used here to read the seller's gtpAmount
     * balance; endpoints whose data is a plain string or an array are read through call directly
     * instead.
     */
    private static JsonObject data(String path, String token) {
        return call(path, token).getAsJsonObject("data");
    }

    /**
     * With the default PayTask answering 6001, a recharge of the 50 amount reaches payment and
     * reports 支付失败 (payment failed), and the recharge screen stays open.
     */
    @Test
    public void rechargeCreatesAnOrderThatStaysUnpaid() {
        login(BUYER);
        ChongZhiActivity cz = fromMine(R.id.mine_cz, ChongZhiActivity.class);
        click(cz, R.id.amount50);
        click(cz, R.id.chong_zhi);
        assertEquals("支付失败", toast());
        assertFalse(cz.isFinishing());
    }

    /**
     * BuyActivity checks login when the button is tapped, not when the screen opens. The same
     * instance first refuses with 请先登录 and sends the user to LoginActivity, then after
     * login(BUYER) it goes on to payment and, unpaid, stays open.
     */
    @Test
    public void buyingMembershipNeedsLoginAndStaysUnpaid() {
        BuyActivity buy = fromMine(R.id.mine_hy, BuyActivity.class);
        click(buy, R.id.ljgm_but);
        assertEquals("请先登录", toast());
        next(buy, LoginActivity.class);

        login(BUYER);
        click(buy, R.id.ljgm_but);
        assertEquals("支付失败", toast());
        assertFalse(buy.isFinishing());
    }

    /**
     * The shadow takes effect only because com.alipay.sdk.app is listed in instrumentedPackages;
     * Robolectric otherwise leaves classes outside the Android framework uninstrumented, and the
     * unpaid payV2 would run.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidRechargeAndMembershipCloseTheirScreens() {
        login(BUYER);
        ChongZhiActivity cz = open(ChongZhiActivity.class);
        // The amount is checked before any payment: with none chosen the tap gives 请选择充值金额. Only
        // after amount10 is picked does the paid answer lead to 充值成功 and the screen finishing.
        click(cz, R.id.chong_zhi);
        assertEquals("请选择充值金额", toast());
        click(cz, R.id.amount10);
        click(cz, R.id.chong_zhi);
        assertEquals("充值成功", toast());
        assertTrue(cz.isFinishing());

        // A paid membership starts PaySuccess and finishes BuyActivity.
        BuyActivity buy = open(BuyActivity.class);
        click(buy, R.id.ljgm_but);
        next(buy, PaySuccess.class);
        assertTrue(buy.isFinishing());
    }

    @Test
    public void paySuccessShowsTheUnboundCodeToCopy() {
        login(BUYER);
        PaySuccess pay = open(PaySuccess.class);
        // bd_div is not visible when the screen opens, so the test waits for it to appear before
        // reading hy_code.
        waitFor(() -> pay.findViewById(R.id.bd_div).getVisibility() == View.VISIBLE);
        // This is the same code that bindingTheCodeMakesTheAccountAMember binds; the label shows
        // it after the 会员码： prefix, while copying puts the bare code on the clipboard.
        assertEquals("会员码： HY202406010001", text(pay, R.id.hy_code));
        click(pay, R.id.copy);
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) pay.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HY202406010001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(pay, R.id.login_bd);
        next(pay, LoginActivity.class);
        noWorkerLeft();
    }

    @Test
    public void bindingTheCodeMakesTheAccountAMember() {
        String token = login(BUYER);
        BDHYActivity bind = fromMine(R.id.mine_bdhy, BDHYActivity.class);
        type(bind, R.id.hy_code, "HY202406010001");
        click(bind, R.id.bd_but);
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        // After binding, free-time answers the date 365 days from today as LocalDate.toString
        // writes it (year-month-day), and is-bang-ding-hui-yuan then answers an empty data string.
        assertEquals(LocalDate.now().plusDays(365).toString(), call("/gtp/user/free-time", token).get("data").getAsString());
        assertEquals("", call("/gtp/amount/is-bang-ding-hui-yuan", token).get("data").getAsString());
    }

    /**
     * An empty field gives 请输入会员码 (enter the code) and an unknown code such as HY000 gives 会员码无效
     * (invalid code); neither finishes the screen.
     */
    @Test
    public void bindRefusesABlankOrUnknownCode() {
        login(BUYER);
        BDHYActivity bind = open(BDHYActivity.class);
        click(bind, R.id.bd_but);
        assertEquals("请输入会员码", toast());
        type(bind, R.id.hy_code, "HY000");
        click(bind, R.id.bd_but);
        assertEquals("会员码无效", toast());
        assertFalse(bind.isFinishing());
    }

    /**
     * SELLER starts with 150 coins, as withdrawFormChecksInOrder sees after a refused request, so
     * withdrawing the 50 amount leaves 100.
     */
    @Test
    public void withdrawingTakesTheCoinsAndListsTheRequest() {
        String token = login(SELLER);
        TxXianActivity tx = fromMine(R.id.mine_tx, TxXianActivity.class);
        click(tx, R.id.amount50);
        type(tx, R.id.password_input, "seller123");
        type(tx, R.id.zfb_account, "wang@alipay.example");
        type(tx, R.id.zfb_yz_name, "王某");
        click(tx, R.id.apply_tx);
        assertEquals("提现申请成功，请耐心等待", toast());
        assertTrue(tx.isFinishing());
        assertEquals("100", data("/gtp/user/get", token).get("gtpAmount").getAsString());
        // The new request is the first entry of out-list, and status 1 is what it carries here.
        // Its four fields are joined into one string so that a mismatch shows all of them in one
        // failure message.
        JsonObject first = call("/gtp/amount/out-list", token).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("50 1 wang@alipay.example 王某", first.get("gtpAmount").getAsString() + " " + first.get("status").getAsString()
                + " " + first.get("zfbAccount").getAsString() + " " + first.get("zfbYzName").getAsString());
    }

    /**
     * The form gives one toast per tap and checks in a fixed order: amount chosen, password
     * present, Alipay account, real name. Only once everything is filled is the password itself
     * judged wrong, and the balance stays at 150.
     */
    @Test
    public void withdrawFormChecksInOrder() {
        String token = login(SELLER);
        TxXianActivity tx = open(TxXianActivity.class);
        click(tx, R.id.apply_tx);
        assertEquals("请选择提现金额", toast());
        click(tx, R.id.amount10);
        click(tx, R.id.apply_tx);
        assertEquals("密码不能为空", toast());
        type(tx, R.id.password_input, "wrong1");
        click(tx, R.id.apply_tx);
        assertEquals("提现到款支付宝账户不能为空", toast());
        type(tx, R.id.zfb_account, "wang@alipay.example");
        click(tx, R.id.apply_tx);
        assertEquals("支付宝真实姓名不能为空", toast());
        type(tx, R.id.zfb_yz_name, "王某");
        click(tx, R.id.apply_tx);
        assertEquals("密码错误", toast());
        assertFalse(tx.isFinishing());
        assertEquals("150", data("/gtp/user/get", token).get("gtpAmount").getAsString());
    }

    /**
     * Fifteen requests made straight through call, plus the two records the seller already has
     * (the status test sees 3 rows after one request), give 17 rows. The first page shows 15, one
     * load-more brings the other 2, and a second load-more finds nothing and toasts 没有更多啦!.
     */
    @Test
    public void withdrawalRecordsArePaged() {
        String token = login(SELLER);
        for (int i = 0; i < 15; i++) {
            call("/gtp/user/apply_tx", token, "type", "1", "password", "seller123", "zfbAccount", "a", "zfbYzName", "b");
        }
        TiXianFlowActivity flow = fromMine(R.id.mine_tx_flow, TiXianFlowActivity.class);
        ListView list = flow.findViewById(R.id.listView_xh);
        RefreshLayout refresh = flow.findViewById(R.id.refreshLayout_xh);
        // Waiting also for RefreshState.None makes sure the layout has finished its current load,
        // so the next autoLoadMore starts from an idle state.
        waitFor(() -> list.getAdapter().getCount() == 15 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 17 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有更多啦!", toast());
    }

    /**
     * One new request plus the seller's two earlier ones give three rows, one per status: pending,
     * rejected and paid, in that order; only the rejected row shows examine_reason.
     */
    @Test
    public void withdrawalRecordsShowStatusIconsAndReason() {
        String token = login(SELLER);
        call("/gtp/user/apply_tx", token, "type", "1", "password", "seller123", "zfbAccount", "a", "zfbYzName", "b");
        TiXianFlowActivity flow = open(TiXianFlowActivity.class);
        ListView list = flow.findViewById(R.id.listView_xh);
        waitFor(() -> list.getAdapter().getCount() == 3);
        int[] icons = {R.drawable.ic_deng_dai_shen_he, R.drawable.ic_ju_jue, R.drawable.ic_wan_cheng};
        String[] states = {"待审核", "审核拒绝", "已打款"};
        View row = null;
        for (int i = 0; i < 3; i++) {
            row = list.getAdapter().getView(i, row, list); // each row reuses the one before, as a scrolled list does
            ImageView icon = row.findViewById(R.id.image_status);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertTrue(((TextView) row.findViewById(R.id.remark)).getText().toString().startsWith(states[i]));
            // Row 2 is built from row 1's view, where the reason was shown, so this check also
            // proves that the adapter hides the reason again and replaces the icon when it reuses
            // a row.
            assertEquals(i == 1, row.findViewById(R.id.examine_reason).getVisibility() == View.VISIBLE);
        }
        // The reason is read from a freshly built row 1 (null convertView), so the check does not
        // depend on reuse; the text carries the 原因： prefix before the server's reason.
        assertEquals("原因：支付宝账户与姓名不符",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.examine_reason)).getText().toString());
    }
}
