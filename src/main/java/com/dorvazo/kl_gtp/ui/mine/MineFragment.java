/*
 * The mine tab. onCreateView inflates the layout and wires every entry to start its screen, and
 * load fills in the user's name, head image and membership time from the server. load runs on each
 * onResume and after logout: when the user call answers 10000 it hides the login entry and shows
 * logout, and otherwise it does the reverse. The free-time request is chained inside the user
 * callback, so it starts only once the user is known. view and activity are set in onCreateView
 * and read later by every click and callback.
 */
package com.dorvazo.kl_gtp.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.dorvazo.kl_gtp.R;
import com.dorvazo.kl_gtp.activity.BDHYActivity;
import com.dorvazo.kl_gtp.activity.BuyActivity;
import com.dorvazo.kl_gtp.activity.ChongZhiActivity;
import com.dorvazo.kl_gtp.activity.EditUserActivity;
import com.dorvazo.kl_gtp.activity.LoginActivity;
import com.dorvazo.kl_gtp.activity.TiXianFlowActivity;
import com.dorvazo.kl_gtp.activity.TxXianActivity;
import com.dorvazo.kl_gtp.activity.WoDeFABu;
import com.dorvazo.kl_gtp.activity.XiHuanActivity;
import com.dorvazo.kl_gtp.model.User;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.TokenUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.RequestParams;

/**
 * Mine tab: who is logged in, the membership time, and one entry for each of the user's screens.
 * It reloads in onResume, so a login or logout made elsewhere is seen when it shows again.
 */
public class MineFragment extends Fragment {

    private Activity activity;
    private MineViewModel mineViewModel;
    /**
     * The inflated root. open and load find their views through it, so both need onCreateView to
     * have run first.
     */
    private View view;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mineViewModel =
                ViewModelProviders.of(this).get(MineViewModel.class);
        // Must be assigned before the open calls below, which look up their views in it.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Captured once and used later by clicks and network callbacks for intents, toasts and
        // token storage.
        activity = getActivity();
        open(R.id.mine_login, LoginActivity.class, null);
        open(R.id.mine_edit, EditUserActivity.class, null);
        open(R.id.mine_fabu, WoDeFABu.class, null);
        // XiHuanActivity reads the string extra "type": "1" likes, "2" collects, "3" purchases.
        open(R.id.mine_like, XiHuanActivity.class, "1");
        open(R.id.mine_collect, XiHuanActivity.class, "2");
        open(R.id.mine_buy, XiHuanActivity.class, "3");
        open(R.id.mine_tx, TxXianActivity.class, null);
        open(R.id.mine_tx_flow, TiXianFlowActivity.class, null);
        open(R.id.mine_cz, ChongZhiActivity.class, null);
        open(R.id.mine_hy, BuyActivity.class, null);
        open(R.id.mine_bdhy, BDHYActivity.class, null);
        // Logout sends the current in-memory token, and the tab changes only inside the success
        // callback.
        view.findViewById(R.id.mine_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                params.add("token", TokenUtils.token);
                NetUtils.userOut(params, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto bean) {
                        // The stored and the in-memory token are both cleared, so later requests
                        // go out without a session.
                        TokenUtils.saveToken("", activity);
                        TokenUtils.token = "";
                        Toast.makeText(activity, "已退出登录", Toast.LENGTH_SHORT).show();
                        // Reloading redraws the tab from the server's answer for the cleared
                        // session, without leaving the tab.
                        load();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first show right after onCreateView, so every return to the tab picks
        // up state changed on other screens.
        load();
    }

    /**
     * With a null type no extra is added, so the target gets no "type" extra at all.
     */
    private void open(int id, final Class<?> cls, final String type) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Intent is built on each tap, so one entry's extra never carries over to
                // another.
                Intent intent = new Intent(activity, cls);
                if (type != null) {
                    intent.putExtra("type", type);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Any answer but 10000 shows the login entry; free-time is only asked for a logged-in user,
     * because its -2 answer opens the login screen by itself.
     */
    private void load() {
        // The views are looked up on each call and captured by the callbacks below.
        final TextView tvName = view.findViewById(R.id.mine_name);
        final TextView tvFreeTime = view.findViewById(R.id.mine_free_time);
        final ImageView ivHead = view.findViewById(R.id.mine_head);
        NetUtils.getUser(activity, new HttpRequestBack() {
            @Override
            public void success(ResponseDto bean) {
                boolean login = 10000 == bean.getCode();
                // Both entries get their visibility set before the early return, so each state
                // sets both of them.
                view.findViewById(R.id.mine_login).setVisibility(login ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.mine_out).setVisibility(login ? View.VISIBLE : View.GONE);
                // The old picture is cleared first, so a user without a head image, or a
                // logged-out tab, shows no stale picture.
                ivHead.setImageBitmap(null);
                if (!login) {
                    tvName.setText("未登录");
                    tvFreeTime.setText("");
                    return;
                }
                // bean.getData() is turned into JSON and back into a User, which converts whatever
                // type the parser produced into this class.
                final User user = GsonUtil.stringToBean(GsonUtil.beanToString(bean.getData()), User.class);
                tvName.setText(user.getName());
                // A blank head image keeps the view cleared.
                if (!StringUtils.isBlank(user.getHeadImg())) {
                    // The bitmap is fetched off the main thread and only set on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = DeviceUtils.getHttpBitmap(user.getHeadImg());
                            ivHead.post(new Runnable() {
                                @Override
                                public void run() {
                                    ivHead.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }).start();
                }
                // Reached only after a 10000 answer to the user call.
                NetUtils.getFreeTime(activity, new HttpRequestBack() {
                    @Override
                    public void success(ResponseDto dto) {
                        if (10000 == dto.getCode()) {
                            // Null or empty data shows "无" after the label; any other value is
                            // shown as the server sent it.
                            tvFreeTime.setText("会员时间：" + (dto.getData() == null || "".equals(dto.getData()) ? "无" : dto.getData()));
                        } else {
                            // Any other code shows the server's message in place of the time.
                            tvFreeTime.setText(dto.getMsg());
                        }
                    }
                });
            }
        });
    }
}
