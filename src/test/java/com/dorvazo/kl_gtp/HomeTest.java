/*
 * Exercises the home tab of MainActivity and the screens it opens: the recommended page, the hot,
 * newest, artist and uploader lists, search with its history file, and opening a tab file. Data
 * comes from the server started on port 8070, which tests stop and restart to check failure paths.
 * The helpers page, filled and row take a test from a pager page to a laid-out list row. The field
 * main is set by each page call and read by drawn and the tests, so page must run before either
 * uses it.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvazo.kl_gtp.activity.BookConfigListActivity;
import com.dorvazo.kl_gtp.activity.MainActivity;
import com.dorvazo.kl_gtp.activity.SearchActivity;
import com.dorvazo.kl_gtp.activity.SearchListActivity;
import com.dorvazo.kl_gtp.activity.SpecialListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Reassigned on every page call; drawn draws whichever activity was opened last.
     */
    private MainActivity main;

    /** Native graphics measure text as a device does: a tile's new name lays the screen out again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recommendedShowsRowsOfThreeAndAlbumTiles() {
        View page;
        synchronized (server) { // the stand-in answers under this lock: none comes before the screen is laid out and drawn
            page = page(0);
            drawn();
            page.findViewById(R.id.zj_img1).performClick(); // before the albums have come: nothing opens
        }
        // Waiting happens outside the lock so the server can now answer and fill the rows.
        RecyclerView rows = filled(page);
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = row(rows, 1);
        // The tile's tag holds a book id, and name asks the server for that book, so the shown
        // title must match server data.
        String id = row.findViewById(R.id.img3).getTag().toString();
        assertEquals(name(id), text(row, R.id.text3));
        row.findViewById(R.id.img3).performClick();
        opensTab(main);

        int[] tiles = {R.id.zj_text1, R.id.zj_text2, R.id.zj_text3, R.id.zj_text4, R.id.zj_text5, R.id.zj_text6};
        String[] albums = {"民谣精选", "古典吉他", "指弹入门", "校园回忆", "节日金曲", "婚礼现场"};
        // The drawn call always returns true, so the condition hinges on the sixth tile's text; it
        // redraws the screen on every poll until the album names arrive.
        waitFor(() -> drawn() && !text(page, R.id.zj_text6).isEmpty());
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(albums[i], text(page, tiles[i]));
        }
        page.findViewById(R.id.zj_img5).performClick();
        BookConfigListActivity album = next(main, BookConfigListActivity.class);
        assertEquals("节日金曲", text(album, R.id.search_title));
        // The extra follows the clicked tile: zj_img5 yields "zj5".
        assertEquals("zj5", album.getIntent().getStringExtra("type"));
        RecyclerView books = filled(album.getWindow().getDecorView());
        assertEquals(3, books.getAdapter().getItemCount());
        assertEquals("致爱丽丝", text(row(books, 0), R.id.title));
        row(books, 2).performClick();
        opensTab(album);
        noWorkerLeft();
    }

    @Test
    public void backToHomeShowsItsFiveTabsOnceOverItsOwnPages() {
        main = tab(R.id.navigation_dashboard).get();
        // Going back from the dashboard re-creates the home tab; idling the main looper runs the
        // pending fragment transactions before the checks.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tl_tab)).getTabCount());
        ViewPager pager = main.findViewById(R.id.vp_content);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // Page 0's view must sit directly in the pager, and the activity's own fragment manager
        // must hold exactly one fragment, so home pages are not added a second time.
        assertEquals(pager, page.getParent());
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        filled(page);
    }

    @Test
    public void pagesEndTheirRefreshWithoutTheServerAndLoadMoreAsksForTheMissedPageAgain() {
        // With the server down, each of the five pages' first load fails, and its refresh must
        // still end.
        server.stop();
        main = tab(R.id.navigation_home).get();
        ViewPager pager = main.findViewById(R.id.vp_content);
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i);
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            waitFor(() -> page.getView() != null);
            ends(page.getView().findViewById(R.id.refreshLayout), false);
        }
        // Restarted on the same port so the app's requests reach it again.
        server = standin.server.StandInServer.start(8070);
        View hot = page(1);
        RecyclerView list = filled(hot);
        RefreshLayout layout = hot.findViewById(R.id.refreshLayout);
        // Stopping the server after the first 15 rows makes the next load-more fail.
        server.stop();
        ends(layout, true);
        server = standin.server.StandInServer.start(8070);
        // After the restart, load-more must fetch the missed second page: 15 + 3 = 18 rows, not a
        // skipped or duplicated page.
        assertTrue(more(layout));
        waitFor(() -> list.getAdapter().getItemCount() == 18);
    }

    @Test
    public void hotTabPagesFifteenMostViewedFirstUntilNoMoreAndARefreshStartsOver() {
        View page = page(1);
        RecyclerView list = filled(page);
        RefreshLayout layout = page.findViewById(R.id.refreshLayout);
        // The first page holds 15 rows, most viewed first; the top book has 101 views.
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("雪绒花", text(row(list, 0), R.id.title));
        assertEquals("101", text(row(list, 0), R.id.look_num));
        assertTrue(more(layout));
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("小星星", text(row(list, 17), R.id.title));
        // The third pull finds no data left: the test expects a toast, and the next more returns
        // false.
        assertTrue(more(layout));
        assertEquals("没有更多啦!", toast());
        assertFalse(more(layout));
        // A refresh drops back to the first 15 rows and makes loading more possible again.
        assertTrue(layout.autoRefresh());
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertTrue(more(layout));
    }

    @Test
    public void newestTabListsNewestFirstAndHeadsOnlyTheFirstBookOfEachDateWhileScrolling() {
        // All newest books are fetched at once (page size 100) to compute which rows must carry a
        // date header.
        JsonArray books = call("/gtp/book/list", null, "belong", "1", "orderByType", "1", "pageSize", "100").getAsJsonArray("data");
        RecyclerView list = filled(page(2));
        assertEquals(18, list.getAdapter().getItemCount());
        assertEquals("卡农", text(row(list, 0), R.id.title));
        assertEquals("婚礼进行曲", text(row(list, 17), R.id.title));
        for (int step = 0; step < 100; step++) {
            // The first 50 steps scroll up by 40 px each; the last 50 scroll down 40 px each, 2000
            // px in all, so holders are recycled between rows of different dates.
            list.scrollBy(0, step < 50 ? -40 : 40);
            lay(list);
            // List positions are assumed to follow the server order of the fetched array.
            for (int i = 0; i < books.size(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                String date = books.get(i).getAsJsonObject().get("createdAt").getAsString();
                // A book opens a date group when it is first or its createdAt differs from the
                // previous one; if books 3 and 4 share a date, only book 3 shows the header.
                boolean first = i == 0 || !date.equals(books.get(i - 1).getAsJsonObject().get("createdAt").getAsString());
                // Rows off screen have no holder and are skipped.
                if (holder != null) {
                    // A recycled holder must hide the header again when its new row is not first
                    // of its date.
                    assertEquals(first, holder.itemView.findViewById(R.id.timeFlagDiv).getVisibility() == View.VISIBLE);
                    assertTrue(!first || date.equals(text(holder.itemView, R.id.timeFlag)));
                }
            }
        }
    }

    @Test
    public void artistRowOpensTheArtistsTabs() {
        RecyclerView list = filled(page(3));
        assertEquals("林川", text(row(list, 0), R.id.title));
        assertEquals("曲谱：6", text(row(list, 0), R.id.qpCount));
        row(list, 0).performClick();
        SpecialListActivity artist = next(main, SpecialListActivity.class);
        // The artist screen is opened with form "YSJ", the uploader screen in the next test with
        // "YHSC".
        assertEquals("YSJ", artist.getIntent().getStringExtra("form"));
        RecyclerView books = filled(artist.getWindow().getDecorView());
        assertEquals(6, books.getAdapter().getItemCount());
        assertEquals("阿兰布拉宫的回忆", text(row(books, 5), R.id.title));
        row(books, 5).performClick();
        opensTab(artist);
    }

    @Test
    public void uploaderRowOpensBookDetails() {
        RecyclerView list = filled(page(4));
        assertEquals("老王", text(row(list, 0), R.id.title));
        assertEquals("上传曲谱：3", text(row(list, 0), R.id.qpCount));
        row(list, 0).performClick();
        SpecialListActivity uploader = next(main, SpecialListActivity.class);
        assertEquals("YHSC", uploader.getIntent().getStringExtra("form"));
        RecyclerView books = filled(uploader.getWindow().getDecorView());
        assertEquals(3, books.getAdapter().getItemCount());
        assertEquals("卡农指弹版", text(row(books, 0), R.id.title));
        row(books, 0).performClick();
        // An uploader's book opens a detail screen carrying its id instead of the viewer.
        assertEquals("101", next(uploader, UserBookDetailActivity.class).getIntent().getStringExtra("bookId"));
    }

    @Test
    public void searchOpensResultsAndRemembersTheWord() {
        page(0);
        main.findViewById(R.id.search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.searchmlist_hot);
        // The test expects the word at child index 1 of the hot-word group.
        assertEquals("黄昏", ((TextView) hot.getChildAt(1)).getText().toString());
        type(search, R.id.et_searchtext_search, "卡农");
        click(search, R.id.searchmlist_search);
        SearchListActivity results = next(search, SearchListActivity.class);
        assertEquals("卡农 的搜索结果", text(results, R.id.search_title));
        RecyclerView list = filled(results.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("卡农", text(row(list, 0), R.id.title));
        row(list, 0).performClick();
        opensTab(results);
        // Opening a result must have written the searched word into the history file.
        assertEquals("卡农", history());
    }

    @Test
    public void openingATabDownloadsItCountsTheViewAndHandsItToAViewer() throws Exception {
        RecyclerView list = filled(page(1));
        row(list, 0).performClick();
        Intent view = opensTab(main);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The first hot row showed 101 views; opening it must raise book 9's count to 102 on the
        // server.
        waitFor(() -> call("/gtp/book/get", null, "id", "9").getAsJsonObject("data").get("lookCount").getAsInt() == 102);
        // The data URI must end in the percent-encoded book name plus ".gp5", and the viewer must
        // be allowed to read it.
        assertTrue(view.getData().toString().endsWith("/%E9%9B%AA%E7%BB%92%E8%8A%B1.gp5"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The copy saved in the app's files directory must match the server's data file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/t09.gp5")),
                Files.readAllBytes(new File(main.getFilesDir(), "雪绒花.gp5").toPath()));
        // The loading prompt must close once the file has been handed off.
        waitFor(() -> !prompt.isShowing());
    }

    @Test
    public void openingWithoutTheServerToastsAndDismisses() {
        RecyclerView list = filled(page(1));
        server.stop();
        row(list, 0).performClick();
        // A failed download shows a toast and closes the prompt, and no viewer is started.
        assertEquals("打开曲谱失败", toast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchHistoryKeepsFifteenDistinctWordsNewestFirst() throws Exception {
        // Seeds 17 entries with w1 repeated: w1, w2, w1, then w3 to w16.
        StringBuilder words = new StringBuilder("w1,w2,w1");
        for (int i = 3; i <= 16; i++) {
            words.append(",w").append(i);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "gtp/historyWords.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), words.toString().getBytes("UTF-8"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // All 17 stored entries are shown, duplicate included, until a new search rewrites the
        // file.
        assertEquals(17, ((ViewGroup) search.findViewById(R.id.searchmlist_history)).getChildCount());
        type(search, R.id.et_searchtext_search, "new");
        click(search, R.id.searchmlist_search);
        // Worked case: "new" goes first, the second w1 is dropped, and the list is cut to 15
        // words, so w15 and w16 fall off.
        assertEquals("new,w1,w2,w3,w4,w5,w6,w7,w8,w9,w10,w11,w12,w13,w14", history());
    }

    private String history() {
        try {
            return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gtp/historyWords.txt").toPath()), "UTF-8");
        } catch (Exception e) {
            // IO failures become assertion errors, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** MainActivity past the first start, its home tab showing page index of the pager. */
    private View page(int index) {
        // Each call opens the home tab afresh and replaces main.
        main = tab(R.id.navigation_home).get();
        ViewPager pager = main.findViewById(R.id.vp_content);
        pager.setCurrentItem(index);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // The fragment's view may only exist after the pager has created it, so this waits instead
        // of reading it at once.
        waitFor(() -> page.getView() != null);
        return page.getView();
    }

    /** Draws the screen into a bitmap, as a frame on a device does. */
    private boolean drawn() {
        View screen = main.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so the window must already be laid out;
        // returning true lets this sit inside waitFor conditions.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Pulls up for the next page once the layout is idle; false when it has no more data. */
    private static boolean more(RefreshLayout layout) {
        // Waiting for the idle state keeps a refresh or load still running from being what makes
        // autoLoadMore decline.
        waitFor(() -> layout.getState() == RefreshState.None);
        return layout.autoLoadMore();
    }

    private static RecyclerView filled(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Blocks until at least one row has arrived; the adapter is assumed to be set already.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests the move; the explicit measure and layout attach the
        // holder, so the lookup below is not null.
        list.scrollToPosition(position);
        lay(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void lay(RecyclerView list) {
        int exactly = View.MeasureSpec.EXACTLY;
        // A fixed 480 x 800 box gives every test the same set of visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(800, exactly));
        list.layout(0, 0, 480, 800);
    }

    private static String text(View root, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The tab viewer was started. */
    private static Intent opensTab(Activity from) {
        // Takes the intent started from the given activity and requires a view action.
        Intent intent = started(from);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private static String name(String id) {
        // Asks the server for the book with this id and returns its name.
        return call("/gtp/book/get", null, "id", id).getAsJsonObject("data").get("name").getAsString();
    }
}
