/*
 * Robolectric tests that drive the score-sharing screens (community feed, publishing form, book
 * detail with comments, likes and collects, buying, the user's own posts) and check both what the
 * UI shows and what the server keeps. Each test logs in as needed, opens a screen, waits with
 * waitFor for the asynchronous loads to land, then acts on views or dialogs and compares toasts,
 * list rows, started intents and drawables. Server state is read back through call() with the
 * token that login() returns, so a UI action is only trusted once the server agrees. The private
 * helpers at the end read row text, measure comment rows, resolve icon resources, create sized
 * files in external storage and drive the file picker.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvazo.kl_gtp.activity.BookConfigListActivity;
import com.dorvazo.kl_gtp.activity.ChongZhiActivity;
import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.SearchListActivity;
import com.dorvazo.kl_gtp.activity.SpecialListActivity;
import com.dorvazo.kl_gtp.activity.TiXianFlowActivity;
import com.dorvazo.kl_gtp.activity.WoDeFABu;
import com.dorvazo.kl_gtp.activity.XiHuanActivity;
import com.dorvazo.kl_gtp.other.Dialogchoosephoto;
import com.dorvazo.kl_gtp.model.UserBook;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookTest extends AppTest {

    @Test
    public void communityFeedOpensDetailsAndAddChecksLogin() {
        MainActivity main = tab(R.id.navigation_dashboard).get();
        ListView list = main.findViewById(R.id.listView_xh);
        // The feed fills asynchronously, so the count is polled; the seeded data holds three
        // community books.
        waitFor(() -> list.getCount() == 3);
        assertEquals("卡农指弹版", rowText(list, 0, R.id.titile));
        assertEquals("老王", rowText(list, 0, R.id.author));
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout_xh)).autoLoadMore();
        // A load-more on a feed that already holds everything answers with the "no more" toast and
        // leaves the count at 3.
        assertEquals("没有更多啦!", toast());
        assertEquals(3, list.getCount());
        // Row 1 opens book "102", so the click passes that row's own book id.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(UserBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("bookId"));

        // No user is logged in yet, so add sends to login; the same button opens the publish form
        // once login(SELLER) has run.
        click(main, R.id.add);
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        login(SELLER);
        click(main, R.id.add);
        assertEquals(AddBookActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void publishedScoreAwaitsReview() throws IOException {
        String token = login(SELLER);
        MainActivity main = tab(R.id.navigation_dashboard).get();
        click(main, R.id.add);
        AddBookActivity add = next(main, AddBookActivity.class);
        // The files are created empty at these paths so the picker lists them, then real content
        // is copied in so the upload carries actual bytes.
        File score = storage("Download/tabs/song.gp5", 0), video = storage("DCIM/clip.mp4", 0);
        Files.copy(Paths.get("stubs/server/data/files/t01.gp5"), score.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/server/data/files/demo.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        pick(add, R.id.chose_gtp, "song.gp5");
        pick(add, R.id.chose_media, "clip.mp4");
        assertEquals(score.getPath(), text(add, R.id.chose_gtp));
        assertEquals(video.getPath(), text(add, R.id.chose_media));
        type(add, R.id.title, "新曲");
        type(add, R.id.desc, "第一次发布");
        type(add, R.id.amount, "30");
        click(add, R.id.upload_but);
        assertEquals("发布成功，请耐心等待审核", toast());
        assertTrue(add.isFinishing());

        // With belong "2" and form "wodefabu" the seller's own posts are listed, including
        // unreviewed ones; the new book is expected first.
        JsonObject book = call("/gtp/book/list-user-book", token, "belong", "2", "form", "wodefabu")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("新曲", book.get("title").getAsString());
        assertEquals("第一次发布", book.get("remark").getAsString());
        assertEquals(30, book.get("saleAmount").getAsInt());
        // An examineStatus of "0" marks the book as still awaiting review.
        assertEquals("0", book.get("examineStatus").getAsString());
        // The stored score must be byte-for-byte the file that was picked.
        try (InputStream in = new URL(book.get("gtpUrl").getAsString()).openStream()) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(score.toPath()), in.readAllBytes()));
        }
        // Without a token or form, the public list must not show the unreviewed book.
        assertFalse(call("/gtp/book/list-user-book", null, "belong", "2").toString().contains("新曲"));
    }

    @Test
    public void detailShowsBookVideoAndCommentsAndPostsOne() {
        String token = login(BUYER);
        MainActivity main = tab(R.id.navigation_dashboard).get();
        ListView list = main.findViewById(R.id.listView_xh);
        waitFor(() -> list.getCount() == 3);
        // Row 0 is "卡农指弹版", book 101.
        list.getChildAt(0).performClick();
        UserBookDetailActivity detail = next(main, UserBookDetailActivity.class);
        waitFor(() -> text(detail, R.id.tvTitle).equals("卡农指弹版"));
        assertEquals("原创改编，附演奏视频", text(detail, R.id.tvDescription));
        assertEquals("老王", text(detail, R.id.userName));
        assertEquals("1", text(detail, R.id.tvLove));
        assertTrue(((JCVideoPlayerStandard) detail.findViewById(R.id.videoPlayer)).url.endsWith("/files/demo.mp4"));
        RecyclerView comments = detail.findViewById(R.id.listView_xh);
        // Book 101 has two seeded comments; the newest is shown at position 0.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        assertEquals("谢谢，过几天上传", comment(comments, 0));

        type(detail, R.id.etComment, "学会了");
        click(detail, R.id.ivReply);
        assertEquals("发布评论成功", toast());
        // A successful post clears the input, and the new comment moves to the top both on screen
        // and in the server's list.
        assertEquals("", text(detail, R.id.etComment));
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals("学会了", comment(comments, 0));
        assertEquals("学会了", call("/gtp/comment/list", token, "bookId", "101").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("content").getAsString());
        noWorkerLeft();
    }

    @Test
    public void detailLoadsCommentsAndAnswersOpenBeforeItsDetailArrives() {
        UserBookDetailActivity detail;
        synchronized (server) { // the stand-in answers under this lock: nothing comes before comments are asked for and open is tapped
            detail = open(UserBookDetailActivity.class, "bookId", "101");
            // Idling the main looper for a second lets the activity finish its start-up and queue
            // its requests while no answer can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(detail, R.id.open_book);
        }
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), started(detail).getComponent().getClassName());
        RecyclerView comments = detail.findViewById(R.id.listView_xh);
        // Once answers flow again the comments still load, so tapping open early did not spoil the
        // comment request.
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
    }

    @Test
    public void listsEndTheirRefreshAndLoadMoreWithoutTheServer() {
        // With the server stopped every request fails, and each screen must still end its refresh
        // and load-more spinners.
        server.stop();
        Activity[] screens = {open(TiXianFlowActivity.class), open(WoDeFABu.class), open(XiHuanActivity.class, "type", "1"),
                tab(R.id.navigation_dashboard).get(), open(UserBookDetailActivity.class, "bookId", "101"),
                open(BookConfigListActivity.class, "title", "民谣精选", "type", "zj1"), open(SearchListActivity.class, "keyWord", "卡农"),
                open(SpecialListActivity.class, "title", "林川", "type", "ysj1", "form", "YSJ")};
        for (int i = 0; i < screens.length; i++) {
            // The array order matters: the first five screens use refreshLayout_xh and the rest
            // use refreshLayout; for example i = 4 is the detail screen and i = 5 is the config
            // list.
            RefreshLayout layout = screens[i].findViewById(i < 5 ? R.id.refreshLayout_xh : R.id.refreshLayout);
            // ends(layout, false) covers the refresh; ends(layout, true) covers the load-more,
            // which only the first four screens are checked for.
            ends(layout, false);
            if (i < 4) {
                ends(layout, true);
            }
        }
    }

    @Test
    public void buyingWithCoinsRefreshesDetailAndLetsItOpen() {
        String token = login(BUYER);
        UserBookDetailActivity detail = detail("102", "天空之城");
        // Buy first asks for confirmation; its positive button leads to the Dialogchoosephoto
        // purchase dialog, which appears after a wait.
        click(detail, R.id.ivBuy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialogchoosephoto);
        Dialog buy = ShadowDialog.getLatestDialog();
        // Book 102 costs 50 coins.
        assertEquals("售价：50 G币", ((TextView) buy.findViewById(R.id.buy_price)).getText().toString());
        buy.findViewById(R.id.buy_ok).performClick();
        assertEquals("购买成功", toast());
        assertFalse(buy.isShowing());
        // After buying, the count shows "1" and the cart icon switches to its active drawable.
        assertEquals("1", text(detail, R.id.tvBuy));
        assertEquals(R.drawable.ic_gouwuche_activity, icon(detail, R.id.ivBuy));
        // The server's coin balance is read back after the 50-coin purchase.
        assertEquals("50", call("/gtp/user/get", token).getAsJsonObject("data").get("gtpAmount").getAsString());

        click(detail, R.id.open_book);
        assertEquals(Intent.ACTION_VIEW, started(detail).getAction());
    }

    @Test
    public void myPostsShowReviewStateOpenAndDeleteAfterConfirming() {
        String token = login(SELLER);
        MainActivity main = tab(R.id.navigation_notifications).get();
        click(main, R.id.mine_fabu);
        WoDeFABu posts = next(main, WoDeFABu.class);
        ListView list = posts.findViewById(R.id.listView_xh);
        // The seller has four posts; only row 3 was rejected and shows its reason, while approved
        // rows hide not_pass.
        waitFor(() -> list.getCount() == 4);
        assertEquals("审核不通过：谱面与视频不一致，请修改后重新提交", rowText(list, 3, R.id.not_pass));
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.not_pass).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.not_pass).getVisibility());
        list.getChildAt(0).performClick();
        assertEquals("101", shadowOf(posts).getNextStartedActivity().getStringExtra("bookId"));

        // The negative button must leave the book in place; only the second tap, confirmed with
        // the positive button, deletes it.
        list.getChildAt(0).findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        list.getChildAt(0).findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", toast());
        // After deleting 101 the list reloads to three rows with 102 "天空之城" first.
        waitFor(() -> list.getCount() == 3);
        assertEquals("天空之城", rowText(list, 0, R.id.titile));
        assertEquals(3, call("/gtp/book/list-user-book", token, "belong", "2", "form", "wodefabu").getAsJsonArray("data").size());
        assertFalse(call("/gtp/book/list-user-book", null, "belong", "2").toString().contains("卡农指弹版"));
        // Row 2 is now the rejected post; building row 0 on its recycled view checks that not_pass
        // is hidden again rather than left visible.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.not_pass).getVisibility());

        // Every remaining post except the first is removed on the server directly, then the last
        // one is removed through the UI, so the list must be able to reload to empty.
        JsonArray left = call("/gtp/book/list-user-book", token, "belong", "2", "form", "wodefabu").getAsJsonArray("data");
        for (int i = 1; i < left.size(); i++) {
            call("/gtp/book/del", token, "bookId", left.get(i).getAsJsonObject().get("id").getAsString());
        }
        list.getChildAt(0).findViewById(R.id.del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void likesCollectsAndPurchasesListByTypeUnderTheirTitles() {
        String token = login(BUYER);
        // Type "2" collects 103 and buy-book buys 102; together with the buyer's existing like on
        // 101, each of the three lists holds exactly one book.
        call("/gtp/user/book-opt", token, "bookId", "103", "type", "2");
        call("/gtp/amount/buy-book", token, "bookId", "102");
        MainActivity main = tab(R.id.navigation_notifications).get();
        Object[][] entries = {{R.id.mine_like, "喜欢", "卡农指弹版"}, {R.id.mine_collect, "收藏", "大教堂"}, {R.id.mine_buy, "购买", "天空之城"}};
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            XiHuanActivity marked = next(main, XiHuanActivity.class);
            assertEquals(entry[1], text(marked, R.id.title_bar));
            ListView list = marked.findViewById(R.id.listView_xh);
            waitFor(() -> list.getCount() == 1);
            assertEquals(entry[2], rowText(list, 0, R.id.titile));
            list.getChildAt(0).performClick();
            assertEquals(UserBookDetailActivity.class.getName(), started(marked).getComponent().getClassName());
        }
        // Liking book 9 as well gives the likes list two rows, one per belong value.
        call("/gtp/user/book-opt", token, "bookId", "9", "type", "1");
        XiHuanActivity likes = open(XiHuanActivity.class, "type", "1");
        ListView list = likes.findViewById(R.id.listView_xh);
        waitFor(() -> list.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each row is built on the other row's recycled view, so both panels must switch
            // correctly in both directions: belong "1" shows text_con, anything else shows
            // media_con.
            View row = list.getAdapter().getView(i, list.getAdapter().getView(1 - i, null, list), list);
            boolean text = "1".equals(((UserBook) list.getAdapter().getItem(i)).getBelong());
            assertEquals(text, row.findViewById(R.id.text_con).getVisibility() == View.VISIBLE);
            assertEquals(!text, row.findViewById(R.id.media_con).getVisibility() == View.VISIBLE);
        }
        call("/gtp/user/book-opt-cancel", token, "bookId", "9", "type", "1");
        // With both likes cancelled, a refresh must empty the list.
        call("/gtp/user/book-opt-cancel", token, "bookId", "101", "type", "1");
        ends(likes.findViewById(R.id.refreshLayout_xh), false);
        assertEquals(0, list.getCount());
    }

    @Test
    public void publishFormChecksFilesAndFieldsInOrder() throws IOException {
        String token = login(SELLER);
        AddBookActivity add = open(AddBookActivity.class);
        // 1025*1024 = 1,049,600 bytes is just over 1 MiB (1,048,576), and 20481*1024 = 20,972,544
        // is just over 20 MiB (20,971,520), so each file trips its size limit by one KiB.
        storage("big.gp5", 1025 * 1024);
        storage("empty.gp5", 0);
        storage("song.gp5", 2048);
        storage("big.mp4", 20481 * 1024);
        storage("clip.mp4", 4096);
        // Each step picks a file or types into a field, then expects the next validation message,
        // so the order of the checks is fixed: score, score size, video, video size, title,
        // description, then price.
        String[][] steps = {{"", "请上传吉他谱"}, {"big.gp5", "上传文件过大，最大支持1M"}, {"empty.gp5", "文件大小为0"},
                {"song.gp5", "请上传展示视频"}, {"big.mp4", "上传文件过大，最大支持20M"}, {"clip.mp4", "请输入曲谱名"},
                {"title", "请输入描述"}, {"desc", "请输入售卖G币"}, {"9", "售卖G币在10-1000之间"}, {"1001", "售卖G币在10-1000之间"}};
        for (String[] step : steps) {
            if (step[0].contains(".")) {
                pick(add, step[0].endsWith("gp5") ? R.id.chose_gtp : R.id.chose_media, step[0]);
            } else if (!step[0].isEmpty()) {
                // Title and description are filled with their own key words; any other value is
                // typed into amount, where 9 and 1001 fall just outside 10 to 1000.
                type(add, step[0].equals("title") ? R.id.title : step[0].equals("desc") ? R.id.desc : R.id.amount, step[0]);
            }
            // Size and empty-file errors come as soon as the file is picked, so no upload tap is
            // made for those steps.
            if (!step[1].startsWith("上传文件过大") && !step[1].equals("文件大小为0")) {
                click(add, R.id.upload_but);
            }
            assertEquals(step[1], toast());
        }
        // Every step failed, so the form is still open and the seller's post count stays at 4.
        assertFalse(add.isFinishing());
        assertEquals(4, call("/gtp/book/list-user-book", token, "belong", "2", "form", "wodefabu").getAsJsonArray("data").size());
    }

    @Test
    public void commentMustBeOneTo500Characters() {
        String token = login(BUYER);
        UserBookDetailActivity detail = detail("101", "卡农指弹版");
        // Empty and blank-only text are rejected, 501 characters is too long, and exactly 500 is
        // accepted.
        String[][] steps = {{"", "评论内容不能为空"}, {"   ", "评论内容不能为空"}, {"字".repeat(501), "评论内容不能超过500个字符"}, {"字".repeat(500), "发布评论成功"}};
        for (String[] step : steps) {
            type(detail, R.id.etComment, step[0]);
            click(detail, R.id.ivReply);
            assertEquals(step[1], toast());
        }
        JsonArray all = call("/gtp/comment/list", token, "bookId", "101").getAsJsonArray("data");
        // Three comments: the two seeded ones plus the 500-character post, which is listed first.
        assertEquals(3, all.size());
        assertEquals(500, all.get(0).getAsJsonObject().get("content").getAsString().length());
    }

    @Test
    public void likeAndCollectToggleWithCounts() {
        String token = login(BUYER);
        UserBookDetailActivity detail = detail("101", "卡农指弹版");
        // The buyer already likes 101 at the start.
        assertEquals(R.drawable.ic_dianzan_activity, icon(detail, R.id.ivLove));
        // Tapping either the icon or its count toggles the state, so likes go 1 to 0 to 1 and
        // collects go 0 to 1 to 0 to 1, with the icon following each change.
        Object[][] steps = {{R.id.ivLove, R.id.tvLove, "0", R.drawable.ic_dianzan}, {R.id.tvLove, R.id.tvLove, "1", R.drawable.ic_dianzan_activity},
                {R.id.ivCollectionCount, R.id.tvCollectionCount, "1", R.drawable.ic_shoucang_activity},
                {R.id.tvCollectionCount, R.id.tvCollectionCount, "0", R.drawable.ic_shoucang},
                {R.id.ivCollectionCount, R.id.tvCollectionCount, "1", R.drawable.ic_shoucang_activity}};
        for (Object[] step : steps) {
            click(detail, (Integer) step[0]);
            waitFor(() -> text(detail, (Integer) step[1]).equals(step[2]));
            assertEquals(step[3], icon(detail, step[1].equals(R.id.tvLove) ? R.id.ivLove : R.id.ivCollectionCount));
        }
        JsonObject book = call("/gtp/book/get", token, "id", "101").getAsJsonObject("data");
        assertEquals("1", book.get("likeCount").getAsString());
        assertEquals("1", book.get("collCount").getAsString());
        assertEquals("1", book.get("isColl").getAsString());
    }

    @Test
    public void openRefusedOffersPurchaseAndShortCoinsSendToRecharge() {
        login(BUYER);
        UserBookDetailActivity detail = detail("103", "大教堂");
        click(detail, R.id.open_book);
        // Book 103 is not bought, so open shows a toast and a purchase offer.
        assertEquals("请先购买该曲谱", toast());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("余额不足，请先充值", toast());
        assertEquals(ChongZhiActivity.class.getName(), started(detail).getComponent().getClassName());
        // When the balance is too low, accepting the offer sends to recharge and never opens the
        // purchase dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof Dialogchoosephoto);
    }

    @Test
    public void secondPageOfCommentsIsEachBooksOwn() {
        String token = login(BUYER);
        for (String id : new String[]{"102", "103"}) {
            // Sixteen comments per book: a first page of 15 is shown and a load-more must bring
            // the sixteenth, the oldest "id-0", for that same book rather than the one loaded
            // before.
            for (int i = 0; i < 16; i++) {
                call("/gtp/comment/add", token, "bookId", id, "content", id + "-" + i);
            }
            UserBookDetailActivity detail = detail(id, null);
            RecyclerView comments = detail.findViewById(R.id.listView_xh);
            waitFor(() -> comments.getAdapter().getItemCount() == 15);
            ends(detail.findViewById(R.id.refreshLayout_xh), true);
            waitFor(() -> comments.getAdapter().getItemCount() == 16);
            assertEquals(id + "-0", comment(comments, 15));
        }
    }

    // ---- helpers

    private static UserBookDetailActivity detail(String id, String title) {
        UserBookDetailActivity detail = open(UserBookDetailActivity.class, "bookId", id);
        // Waiting for a non-empty title confirms the detail has loaded; a null title accepts any
        // title.
        waitFor(() -> !text(detail, R.id.tvTitle).isEmpty() && (title == null || text(detail, R.id.tvTitle).equals(title)));
        return detail;
    }

    private static String rowText(ListView list, int row, int id) {
        // Without populateItems the ListView has not made its child views and getChildAt returns
        // null.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String comment(RecyclerView list, int row) {
        // A 100,000-pixel-tall layout binds every row, so findViewHolderForAdapterPosition also
        // finds rows beyond one screen, such as row 15.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.content)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // Returns the resource id the drawable was created from, so it can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File storage(String path, long size) throws IOException {
        // setLength makes the file exactly size bytes; with 0 it creates or truncates to an empty
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Opens the file picker from the button, checks the named file, confirms and hands the result back. */
    private static void pick(Activity activity, int button, String name) {
        click(activity, button);
        // The picker is built from the intent the button sent, so it lists what the screen asked
        // for.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class, null);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // The path is the first space-separated part of the item's text; each listed file must
            // share the wanted suffix, for example ".gp5" for "song.gp5", even though mp4 files
            // sit in the same storage.
            File row = new File(list.getItemAtPosition(i).toString().split(" ")[0]);
            assertTrue(row.getName(), row.getName().endsWith(name.substring(name.indexOf('.'))));
            if (row.getName().equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        find(picker.getWindow().getDecorView(), Button.class, "确定").performClick();
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and intent back as the activity's result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first search that returns the first view of the given type; a non-null text also has
     * to match and assumes the view is a TextView, while null matches any text.
     */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
