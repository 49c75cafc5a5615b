/*
 * Shows a book's title and price. On the buy button it calls the subclass's btnPickBySelect and
 * then posts a buy request with the book id. The userBook and the handler belong to the caller: on
 * success the book is changed in place and a what=1 message tells the caller to redraw from it. On
 * any other code the server's message is shown and the dialog stays open for another try.
 */
package com.dorvazo.kl_gtp.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.model.UserBook;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

/**
 * Purchase dialog for one user book, paid in G coins. A successful buy marks the book bought, adds
 * one to its buy count and sends what=1 to the handler so the detail redraws.
 */
public abstract class Dialogchoosephoto extends Dialog {

    /**
     * Context for the request and for the toasts.
     */
    private final Activity activity;
    private final UserBook userBook;
    private final Handler handler;

    public Dialogchoosephoto(Activity activity, UserBook userBook, Handler handler) {
        super(activity);
        this.activity = activity;
        this.userBook = userBook;
        this.handler = handler;
    }

    /** Called when the buy button is pressed, before the purchase is sent. */
    public abstract void btnPickBySelect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy);
        ((TextView) findViewById(R.id.buy_title)).setText("曲谱：" + userBook.getTitle());
        ((TextView) findViewById(R.id.buy_price)).setText("售价：" + userBook.getSaleAmount() + " G币");
        findViewById(R.id.buy_cancel).setOnClickListener(v -> dismiss());
        // btnPickBySelect runs first, before the request goes out.
        findViewById(R.id.buy_ok).setOnClickListener(v -> {
            btnPickBySelect();
            buy();
        });
    }

    private void buy() {
        RequestParams params = new RequestParams();
        // The id is sent as the string parameter bookId.
        params.add("bookId", userBook.getId() + "");
        NetUtils.buyBook(activity, params, new HttpRequestBack() {
            @Override
            public void success(ResponseDto data) {
                // Only code 10000 takes the success branch; the book is updated before the message
                // is sent, so the redraw sees the new state.
                if (10000 == data.getCode()) {
                    Toast.makeText(activity, "购买成功", Toast.LENGTH_LONG).show();
                    userBook.setIsBuy("1");
                    // buyCount is parsed, incremented and stored back as a string, so "4" becomes
                    // "5".
                    userBook.setBuyCount(Integer.valueOf(userBook.getBuyCount()) + 1 + "");
                    // The message goes to the caller's handler, whose looper decides which thread
                    // runs the redraw.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                    dismiss();
                } else {
                    Toast.makeText(activity, data.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
