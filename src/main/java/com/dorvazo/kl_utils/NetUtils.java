/*
 * Static wrappers that each send one HTTP request to a fixed backend and hand the parsed reply to
 * a caller-supplied HttpRequestBack. Each method builds a fresh AsyncHttpClient, in many cases
 * adds a "token" header read from TokenUtils.token at call time, and issues a GET or POST with the
 * caller's RequestParams. On a reply it decodes the body as UTF-8 and turns it into a ResponseDto
 * through GsonUtil. Every outcome reaches the caller through success, including transport failures
 * and local exceptions, which setRequestError turns into a ResponseDto with code -1. Many methods
 * that receive an Activity intercept a server code of -2: they show a log-in toast and open a
 * login activity instead of calling back. No call order is needed between methods; the only shared
 * state is the static URL strings and the token.
 */
package com.dorvazo.kl_utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import com.dorvazo.kl_utils.model.ResponseDto;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Holds no instance state and caches no client, so a timeout or header set in one method never
 * carries over into another request.
 */
public class NetUtils {
    /**
     * Root of every endpoint. Path-only fields such as REGISTER, USER_LOGIN and BOOK_LIST are
     * joined with BASE_URL inside the methods at call time. Fields written as BASE_URL + path are
     * joined once, when the class initializes. Reassigning BASE_URL at runtime would therefore
     * change only the path-only endpoints.
     */
    private static String BASE_URL = "http://api.example:8070";
    private static String REGISTER = "/gtp/user/reg";
    private static String UPLOAD_GTP = "/upload/gtp";
    private static String UPLOAD_IMG = "/upload/image";
    private static String UPLOAD_MEDIA = "/upload/media";
    private static String USER_EDIT = "/gtp/user/edit";
    /**
     * Unlike its neighbours, this value already includes BASE_URL, so getUser passes it to the
     * client as is. Prefixing BASE_URL again at the call site would put the host into the URL
     * twice.
     */
    private static String USER_GET = BASE_URL + "/gtp/user/get";

    /**
     * These three are path-only and are joined with BASE_URL inside login, sendEmail and
     * resetWord.
     */
    private static String USER_LOGIN = "/gtp/user/login";
    private static String FORGET_EMAIL = "/gtp/user/send-forget-email";
    private static String RESET_WORD = "/gtp/user/reset-word";

    /**
     * This is the last path-only constant. Every field from GET_BOOK_OPT down is a complete URL
     * that the methods pass straight to the client.
     */
    private static String BOOK_LIST = "/gtp/book/list";
    /**
     * From here on, the endpoints are complete URLs that are fixed once the class has initialized.
     */
    private static String GET_BOOK_OPT = BASE_URL + "/gtp/user/get-book-opt";
    private static String BOOK_OPT = BASE_URL + "/gtp/user/book-opt";
    private static String BOOK_OPT_CANCEL = BASE_URL + "/gtp/user/book-opt-cancel";
    private static String FREE_TIME = BASE_URL + "/gtp/user/free-time";

    private static String USER_BOOK_ADD = BASE_URL + "/gtp/book/add";

    private static String LIST_USER_BOOK = BASE_URL + "/gtp/book/list-user-book";
    private static String GET_BOOK = BASE_URL + "/gtp/book/get";
    private static String COMMENT_LIST = BASE_URL + "/gtp/comment/list";
    private static String COMMENT_SEND = BASE_URL + "/gtp/comment/add";

    private static String BUY_BOOK_CHECK = BASE_URL + "/gtp/amount/buy-book-check";
    private static String BUY_BOOK = BASE_URL + "/gtp/amount/buy-book";
    private static String CHECK_OPEN = BASE_URL + "/gtp/user/check-open";
    private static String DEL_BOOK = BASE_URL + "/gtp/book/del";
    private static String APPLY_TX = BASE_URL + "/gtp/user/apply_tx";
    private static String CREATED_CZ = BASE_URL + "/gtp/amount/created-cz";
    private static String LIST_OPT = BASE_URL + "/gtp/book/list-opt";
    private static String OUT_LIST = BASE_URL + "/gtp/amount/out-list";
    private static String VIEW = BASE_URL + "/gtp/book/view";
    private static String BUY_HUI_YUAN = BASE_URL + "/gtp/amount/buy-huiyuan";
    private static String BANG_DING_HUI_YUAN = BASE_URL + "/gtp/amount/is-bang-ding-hui-yuan";
    private static String USER_OUT = BASE_URL + "/gtp/user/out";
    private static String IS_OUT = BASE_URL + "/gtp/user/is-out";
    private static String GO_BANG_DING_HUI_YUAN = BASE_URL + "/gtp/user/bang-ding-hui-yuan";

    /**
     * These endpoints are fetched by the four GET methods near the end, which take no params and
     * send only the token header.
     */
    private static String CAI_NI_LIKE = BASE_URL + "/gtp/book/cai-ni-like";
    private static String ZHUAN_JI = BASE_URL + "/gtp/book/zhuan-ji";
    private static String YI_SHU_JIA = BASE_URL + "/gtp/book/yi-shu-jia";
    private static String USER_UPLOAD = BASE_URL + "/gtp/book/user-upload";
    private static String BOOK_CONFIG_LIST = BASE_URL + "/gtp/book/book-config-list";

    /**
     * POSTs the caller's form fields to BASE_URL + REGISTER with no token header. Every server
     * reply goes to the callback unchanged, including -2, because this method has no Activity to
     * redirect with.
     */
    public static void register(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            // A new client per call, with the library's default timeouts because none is set here.
            AsyncHttpClient client = new AsyncHttpClient();
            // post returns at once and the handler runs when the request completes, so this method
            // returns before any callback fires.
            client.post(BASE_URL + REGISTER, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        // The raw body is decoded as UTF-8 before Gson parsing. A null body makes
                        // this constructor throw, and the catch below reports that as code -1.
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        // The server's code, message and payload reach the caller unchanged. The
                        // caller must inspect the code to tell a server-side error from success.
                        httpRequestBack.success(responseDto);
                    } catch (Throwable throwable) {
                        // Catches parse errors and also anything thrown by the callback itself. In
                        // the latter case, the callback is called a second time, now with code -1.
                        setRequestError(httpRequestBack, throwable);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Transport errors and non-2xx statuses arrive here. The status, headers and
                    // any error body are discarded, and only the throwable's message is passed on.
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            // Catches exceptions raised synchronously while the request is built or dispatched. In
            // that case the callback runs on the calling thread before this method returns.
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to the user-edit path with the token header. A -2 reply redirects
     * to login instead of reaching the callback, so in that case the caller receives no completion
     * signal at all.
     */
    public static void editUser(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // A path-only constant, joined with BASE_URL here at call time.
            String url = NetUtils.BASE_URL + NetUtils.USER_EDIT;
            // The token is read while the request is being built, so it must be set before this
            // call. Later changes to TokenUtils.token do not affect a request that is already
            // issued.
            client.addHeader("token", TokenUtils.token);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        // -2 is the not-logged-in signal. For example, a reply with code -2 shows
                        // the toast and starts the login screen, and success is never called. Any
                        // other code, whether 0 or an error value, goes to the callback.
                        if (-2 == responseDto.getCode()) {
                            // The passed Activity is the toast's context. It must still be usable
                            // when the reply arrives, which may be long after this method
                            // returned.
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                            // The target is named by package and class, so the action does not
                            // choose the activity. If that activity is not installed,
                            // startActivity throws and the catch below reports it as code -1.
                            ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(componentName);
                            // Launched from the Activity's context with no extra flags. This code
                            // does not finish the current Activity.
                            activity.startActivity(intent);
                        } else {
                            httpRequestBack.success(responseDto);
                        }
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs the user record with only the token header. It takes an Activity but does not act on
     * -2: that reply goes to the callback like any other, so the caller must handle an expired
     * login itself.
     */
    public static void getUser(final Activity activity, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            // USER_GET already includes BASE_URL, and this overload sends no query parameters.
            client.get(NetUtils.USER_GET,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to the login path with no -2 handling. The token travels as a form
     * field rather than a header. It is added to the caller's own RequestParams object, so reusing
     * that object afterwards will carry the token field too.
     */
    public static void login(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = BASE_URL + USER_LOGIN;
            // A null params object throws here. The outer catch reports it as code -1 before any
            // request is sent.
            params.add("token", TokenUtils.token);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        httpRequestBack.success(responseDto);
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to the forget-email path with no token header. Even so, it
     * redirects to login on a -2 reply, the same way the token-bearing methods do.
     */
    public static void sendEmail(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = BASE_URL + FORGET_EMAIL;
            // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes, so a stalled request fails only
            // after that long. Only this method and subUserBook change the timeout; every other
            // method keeps the client default.
            client.setTimeout(30 * 60 * 1000);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        if (-2 == responseDto.getCode()) {
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                            ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(componentName);
                            activity.startActivity(intent);
                        } else {
                            httpRequestBack.success(responseDto);
                        }
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same flow as sendEmail against the reset path, but with the client's default timeout. No
     * token header is sent, and a -2 reply opens the login screen instead of calling back.
     */
    public static void resetWord(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = BASE_URL + RESET_WORD;
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        if (-2 == responseDto.getCode()) {
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                            ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(componentName);
                            activity.startActivity(intent);
                        } else {
                            httpRequestBack.success(responseDto);
                        }
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to the book-list path without a token. Every reply, -2 included,
     * goes to the callback, since there is no Activity to redirect with.
     */
    public static void listGtp(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(BASE_URL + BOOK_LIST, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        httpRequestBack.success(responseDto);
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs with the token header. A -2 reply redirects to login through the passed Activity; any
     * other code goes to the callback.
     */
    public static void getBookOpt(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            // On a GET, params are encoded into the query string. For example, a single field id=5
            // becomes GET_BOOK_OPT + "?id=5".
            client.get(NetUtils.GET_BOOK_OPT, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs params as a form to BOOK_OPT with the token header. A -2 reply opens the login screen;
     * other replies go to the callback.
     */
    public static void bookOpt(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.BOOK_OPT, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same POST-with-token and -2 redirect flow, aimed at BOOK_OPT_CANCEL. It shares no state with
     * bookOpt, so the two can be in flight at once.
     */
    public static void bookOptCancel(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.BOOK_OPT_CANCEL, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Takes no caller params and builds its own RequestParams that holds only the token. The token
     * is therefore sent twice: once as a header and once as a query field. A -2 reply redirects to
     * login.
     */
    public static void getFreeTime(final Activity activity, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            RequestParams params = new RequestParams();
            // Reads the same static token as the header line above, so both copies carry the same
            // value for this request.
            params.add("token", TokenUtils.token);
            client.get(NetUtils.FREE_TIME, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to USER_BOOK_ADD with the token header and an extended timeout. A
     * -2 reply redirects to login; other replies go to the callback.
     */
    public static void subUserBook(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            // 60 * 30 * 1000 is the same 1,800,000 ms as in sendEmail, written in the other order.
            // The request can run up to 30 minutes before it fails with a timeout.
            client.setTimeout(60 * 30 * 1000);
            client.post(NetUtils.USER_BOOK_ADD, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                        if (-2 == responseDto.getCode()) {
                            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                            ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(componentName);
                            activity.startActivity(intent);
                        } else {
                            httpRequestBack.success(responseDto);
                        }
                    } catch (Throwable throwable) {
                        setRequestError(httpRequestBack, throwable);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    setRequestError(httpRequestBack, throwable);
                }
            });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs the list with params in the query and the token header. The Activity parameter is not
     * used, so a -2 reply reaches the callback instead of opening login.
     */
    public static void listUserGtp(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.LIST_USER_BOOK, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs book details with the token header and query params. It has no Activity, so every reply
     * code, -2 included, is left to the callback.
     */
    public static void getBookDetails(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.GET_BOOK, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }


    /**
     * GETs the comment list with query params and no token header. Every reply goes to the
     * callback.
     */
    public static void loadComment(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(NetUtils.COMMENT_LIST, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs with the token header and query params. A -2 reply redirects to login; any other code
     * goes to the callback.
     */
    public static void checkBuyBook(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.BUY_BOOK_CHECK, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }


    /**
     * POSTs the caller's params to BUY_BOOK with the token. On -2 it redirects to login and never
     * calls back, so a caller waiting on this result sees nothing in that case.
     */
    public static void buyBook(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.BUY_BOOK, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs with the token header and query params. As in getUser, the Activity is not used, so a
     * -2 reply is delivered to the callback.
     */
    public static void checkOpen(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.CHECK_OPEN, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }


    /**
     * POSTs to DEL_BOOK with the token header. A -2 reply redirects to login; other codes go to
     * the callback.
     */
    public static void delBook(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.DEL_BOOK, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to APPLY_TX with the token header. A -2 reply redirects to login
     * instead of calling back.
     */
    public static void applyTx(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.APPLY_TX, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to CREATED_CZ with the token header, with the same -2 redirect as
     * the other Activity-taking POST methods.
     */
    public static void createdCZ(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.CREATED_CZ, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs with the token header but has no Activity and no -2 check. A -2 reply reaches the
     * callback like any other code.
     */
    public static void buyHuiyuan(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.BUY_HUI_YUAN, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs with the token header and query params. A -2 reply redirects to login through the
     * Activity; other codes go to the callback.
     */
    public static void listUserOpt(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.LIST_OPT, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);

                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same GET-with-token and -2 redirect flow as listUserOpt, against OUT_LIST.
     */
    public static void listOutFlow(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.OUT_LIST, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);

                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs the caller's params to VIEW with no token header. Every reply goes to the callback.
     */
    public static void viewCount(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(NetUtils.VIEW, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }


    /**
     * POSTs params to COMMENT_SEND with the token header. A -2 reply opens login instead of
     * calling back, while loadComment, which reads the same comments, sends no token.
     */
    public static void fbComment(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.COMMENT_SEND, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);

                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs to BANG_DING_HUI_YUAN with no token header and no -2 check. goBangDingHuiYuan, in
     * contrast, sends the token and redirects on -2.
     */
    public static void bangdinghuiyuan(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(NetUtils.BANG_DING_HUI_YUAN, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");

                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs with the token header. It has no -2 check, so every reply code goes to the callback.
     */
    public static void userOut(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.USER_OUT, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");

                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same token-header POST as userOut, aimed at IS_OUT, with all reply codes left to the
     * callback.
     */
    public static void isOut(RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.IS_OUT, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");

                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * POSTs params to GO_BANG_DING_HUI_YUAN with the token header. A -2 reply redirects to login;
     * other codes go to the callback.
     */
    public static void goBangDingHuiYuan(final Activity activity, RequestParams params, final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.post(NetUtils.GO_BANG_DING_HUI_YUAN, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                if (-2 == responseDto.getCode()) {
                                    Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
                                    ComponentName componentName = new ComponentName("com.dorvazo.kl_gtp", "com.dorvazo.kl_gtp.activity.LoginActivity");
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setComponent(componentName);
                                    activity.startActivity(intent);
                                } else {
                                    httpRequestBack.success(responseDto);
                                }
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * GETs with only the token header and no query params. Every reply goes to the callback.
     */
    public static void caiNiLike(final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.CAI_NI_LIKE,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same no-params, token-header GET as caiNiLike, against ZHUAN_JI.
     */
    public static void zhuanJi(final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.ZHUAN_JI,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same no-params, token-header GET, against YI_SHU_JIA. The reply goes to the callback
     * whatever its code.
     */
    public static void yishujia(final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.YI_SHU_JIA,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Same no-params, token-header GET, against USER_UPLOAD. No -2 handling is done here.
     */
    public static void userUpload(final HttpRequestBack httpRequestBack) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", TokenUtils.token);
            client.get(NetUtils.USER_UPLOAD,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * 获取数据配置选项列表
     */
    public static void bookConfigList(RequestParams params, final HttpRequestBack httpRequestBack) {
        // POSTs the caller's params with no token header, and all reply codes go to the callback.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // BOOK_CONFIG_LIST is already a full URL, so it is used without prefixing BASE_URL.
            client.post(BOOK_CONFIG_LIST, params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                String result = new String(bytes, "UTF-8");
                                ResponseDto responseDto = GsonUtil.stringToBean(result, ResponseDto.class);
                                httpRequestBack.success(responseDto);
                            } catch (Throwable throwable) {
                                setRequestError(httpRequestBack, throwable);
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            setRequestError(httpRequestBack, throwable);
                        }
                    });
        } catch (Throwable throwable) {
            setRequestError(httpRequestBack, throwable);
        }
    }

    /**
     * Turns any local or transport failure into the same shape as a server reply, so callers have
     * a single path to handle. It is package-private, so other classes in this package can reuse
     * the -1 convention. A null callback makes the final line throw, and because this runs inside
     * catch blocks, that exception escapes the handler.
     */
    static void setRequestError(HttpRequestBack httpRequestBack, Throwable throwable) {
        ResponseDto responseDto = new ResponseDto();
        // -1 marks failures raised on the client side. A server reply of -2 never passes through
        // here.
        responseDto.setCode(-1);
        // This is null when the throwable was created without a message, so callers displaying msg
        // should expect null.
        responseDto.setMsg(throwable.getMessage());
        // Failures are reported through success rather than a separate error method, so callers
        // must check for code -1 to tell them apart from real replies.
        httpRequestBack.success(responseDto);
    }
}
