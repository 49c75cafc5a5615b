/*
 * Checks the NetUtils wrapper end to end against the local test server. Each public method is
 * called once, and its HttpRequestBack must receive the ResponseDto code that the server gives;
 * with the server stopped, each must receive code -1 and a message. all() fills an ordered map
 * from an endpoint label to the expected code and the call, ask() runs one call and waits for its
 * callback, and the tests walk the map in insertion order. That order matters because the calls
 * share server and login state.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;

import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class NetUtilsTest extends AppTest {
    /**
     * LinkedHashMap keeps the calls in the order all() adds them, and later calls depend on what
     * earlier ones did.
     */
    private final Map<String, Object[]> calls = new LinkedHashMap<>();

    /**
     * Builds RequestParams from alternating keys and values, e.g. p("bookId", "101") adds
     * bookId=101; an odd number of arguments throws ArrayIndexOutOfBoundsException when the last
     * key looks for its value.
     */
    private static RequestParams p(String... kv) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            params.add(kv[i], kv[i + 1]);
        }
        return params;
    }

    /**
     * Stores the expected code and the call as an Object pair; ask later casts the second element
     * back to the callback consumer.
     */
    private void on(String endpoint, int code, Consumer<HttpRequestBack> call) {
        calls.put(endpoint, new Object[]{code, call});
    }

    /** Every public NetUtils method once, with the parameters its caller sends, in an order the server can follow. */
    private void all(Activity a) {
        on("reg", 10000, b -> NetUtils.register(p("loginAccount", "new@example.com", "loginPassword", "abc123", "reLoginPassword", "abc123"), b));
        on("login", 10000, b -> NetUtils.login(p("loginAccount", BUYER, "loginPassword", "buyer123"), b));
        on("user/get", 10000, b -> NetUtils.getUser(a, b));
        // The name 小李 set here is what the buyer's user/get answers at the end.
        on("user/edit", 10000, b -> NetUtils.editUser(a, p("name", "小李", "remark", "改过"), b));
        on("send-forget-email", 10000, b -> NetUtils.sendEmail(a, p("loginAccount", BUYER), b));
        // reset-word, book/add and book/del are expected to answer 10001, not 10000, with the
        // parameters given here.
        on("reset-word", 10001, b -> NetUtils.resetWord(a, p("code", "none", "loginPassword", "abc123"), b));
        on("book/list", 10000, b -> NetUtils.listGtp(p("pageNum", "1", "pageSize", "15", "belong", "1"), b));
        on("get-book-opt", 10000, b -> NetUtils.getBookOpt(a, p("bookId", "101"), b));
        on("book-opt", 10000, b -> NetUtils.bookOpt(a, p("bookId", "101", "type", "2"), b));
        on("book-opt-cancel", 10000, b -> NetUtils.bookOptCancel(a, p("bookId", "101", "type", "2"), b));
        on("free-time", 10000, b -> NetUtils.getFreeTime(a, b));
        on("book/add", 10001, b -> NetUtils.subUserBook(a, p("title", "新谱", "saleAmount", "10"), b));
        on("list-user-book", 10000, b -> NetUtils.listUserGtp(a, p("pageNum", "1", "pageSize", "15", "belong", "2"), b));
        on("book/get", 10000, b -> NetUtils.getBookDetails(p("id", "101"), b));
        on("comment/list", 10000, b -> NetUtils.loadComment(p("pageNum", "1", "pageSize", "15", "bookId", "101"), b));
        on("buy-book-check", 10000, b -> NetUtils.checkBuyBook(a, p("bookId", "101"), b));
        on("buy-book", 10000, b -> NetUtils.buyBook(a, p("bookId", "101"), b));
        on("check-open", 10000, b -> NetUtils.checkOpen(a, p("bookId", "101"), b));
        on("book/del", 10001, b -> NetUtils.delBook(a, p("bookId", "101"), b));
        on("apply_tx", 10000, b -> NetUtils.applyTx(a, p("password", "buyer123", "type", "1", "zfbAccount", BUYER, "zfbYzName", "李"), b));
        on("created-cz", 10000, b -> NetUtils.createdCZ(a, p("type", "1"), b));
        // TokenUtils.token is read when the lambda runs inside ask, not when all() builds the map,
        // so it sees whatever token the earlier calls left.
        on("buy-huiyuan", 10000, b -> NetUtils.buyHuiyuan(p("token", TokenUtils.token, "deviceFlag", "x"), b));
        on("list-opt", 10000, b -> NetUtils.listUserOpt(a, p("pageNum", "1", "pageSize", "15", "type", "3"), b));
        on("out-list", 10000, b -> NetUtils.listOutFlow(a, p("pageNum", "1", "pageSize", "15"), b));
        on("view", 10000, b -> NetUtils.viewCount(p("id", "101"), b));
        on("comment/add", 10000, b -> NetUtils.fbComment(a, p("content", "好谱", "bookId", "101"), b));
        on("is-bang-ding-hui-yuan", 10000, b -> NetUtils.bangdinghuiyuan(p("token", TokenUtils.token), b));
        on("bang-ding-hui-yuan", 10000, b -> NetUtils.goBangDingHuiYuan(a, p("orderNo", "HY202406010001"), b));
        on("is-out", 10000, b -> NetUtils.isOut(p("token", TokenUtils.token), b));
        // These four methods take only the callback, so method references fit the Consumer
        // directly.
        on("cai-ni-like", 10000, NetUtils::caiNiLike);
        on("zhuan-ji", 10000, NetUtils::zhuanJi);
        on("yi-shu-jia", 10000, NetUtils::yishujia);
        on("user-upload", 10000, NetUtils::userUpload);
        on("book-config-list", 10000, b -> NetUtils.bookConfigList(p("pageNum", "1", "pageSize", "15", "pType", "zj1"), b));
        // user/out is added last, after every call that sends the login token.
        on("user/out", 10000, b -> NetUtils.userOut(p("token", TokenUtils.token), b));
    }

    /**
     * A lambda cannot assign a local variable, so the answer goes into a one-element array, and
     * waitFor holds the test until the callback has stored a ResponseDto. The unchecked cast
     * undoes the Object[] storage in calls.
     */
    @SuppressWarnings("unchecked")
    private static ResponseDto ask(Object call) {
        ResponseDto[] answer = new ResponseDto[1];
        ((Consumer<HttpRequestBack>) call).accept(dto -> answer[0] = dto);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void everyMethodHandsBackItsEndpointsAnswer() {
        String token = login(BUYER);
        all(open(LoginActivity.class));
        // One entry per on() call in all(); a label added twice would replace the earlier entry
        // and drop the count below 35.
        assertEquals(35, calls.size());
        // The endpoint label is the assertion message, so a wrong code names the call that gave
        // it.
        calls.forEach((endpoint, c) -> assertEquals(endpoint, c[0], ask(c[1]).getCode()));
        // what the calls left on the server
        assertEquals(-2, call("/gtp/user/get", token).get("code").getAsInt());
        String buyer = login(BUYER);
        assertEquals("小李", call("/gtp/user/get", buyer).getAsJsonObject("data").get("name").getAsString());
        // 70 is the buyer's balance after the purchase, withdrawal and other charges made by the
        // sequence.
        assertEquals("70", call("/gtp/user/get", buyer).getAsJsonObject("data").get("gtpAmount").getAsString());
        assertEquals(10000, call("/gtp/user/login", null, "loginAccount", "new@example.com", "loginPassword", "abc123").get("code").getAsInt());
    }

    @Test
    public void aFailedRequestBecomesCodeMinusOne() {
        login(BUYER);
        all(open(LoginActivity.class));
        server.stop();
        calls.forEach((endpoint, c) -> {
            ResponseDto dto = ask(c[1]);
            assertEquals(endpoint, -1, dto.getCode());
            assertNotNull(endpoint, dto.getMsg());
        });
        // Starts a new server on port 8070 and stores it in the inherited server field, so that
        // later tests have one to talk to.
        server = standin.server.StandInServer.start(8070);
    }
}
