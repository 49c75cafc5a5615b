/*
 * Shows the detail screen for one user-uploaded score, with its video, its comments and buttons to
 * like, collect, buy, open or comment on it. initData fetches the detail on a worker thread and
 * replaces the shared userBook field, then posts message 1 to the main-thread handler, which
 * redraws every detail view from that object and starts the video the first time. Comments come
 * from a refresh layout: a refresh loads page 1 and each load more requests the next page, sharing
 * pageNum. Like, collect and comment callbacks change userBook or the comment list and then post
 * message 1 or 2 so the views catch up.
 */
package com.dorvazo.kl_gtp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvazo.kl_gtp.activity.ChongZhiActivity;
import com.dorvazo.kl_gtp.adapter.BaseRecyclerAdapter;
import com.dorvazo.kl_gtp.adapter.SmartViewHolder;
import com.dorvazo.kl_gtp.model.Comment;
import com.dorvazo.kl_gtp.model.GBookDto;
import com.dorvazo.kl_gtp.model.UserBook;
import com.dorvazo.kl_gtp.model.UserBookRequest;
import com.dorvazo.kl_gtp.other.Dialogchoosephoto;
import com.dorvazo.kl_gtp.utils.AndroidBug5497Workaround;
import com.dorvazo.kl_gtp.utils.GtpUtils;
import com.dorvazo.kl_utils.DeviceUtils;
import com.dorvazo.kl_utils.GsonUtil;
import com.dorvazo.kl_utils.HttpRequestBack;
import com.dorvazo.kl_utils.NetUtils;
import com.dorvazo.kl_utils.StringUtils;
import com.dorvazo.kl_utils.model.ResponseDto;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Every click handler reads the single userBook field, so before the detail request succeeds they
 * all act on the empty object created at construction.
 */
public class UserBookDetailActivity extends AppCompatActivity {

	private RefreshLayout mRefreshLayout;
	private Activity activity;
	private BaseRecyclerAdapter<Comment> mAdapter;
	/**
	 * Static, so all instances of this screen share one object; here only its page size is read,
	 * by load more.
	 */
	private static UserBookRequest userBookRequest=new UserBookRequest();
	private Handler handler;
	private TextView remark;
	private TextView userName;
	EditText etComment;
	private ImageView ivCollectionCount;
	private ImageView headImg;
	private ImageView ivLove;
	private TextView tvLove;
	private TextView tvCollectionCount;
	private ImageView ivBuy;
	private TextView tvBuy;
	private LinearLayout open_book;
	TextView tvTitle;
	TextView tvDescription;
	boolean misAppbarExpand = true;
	PromptDialog promptDialog;
	/**
	 * Replaced whole when the detail arrives; like and collect callbacks change it in place and
	 * then post message 1 so the views reflect the change.
	 */
	private UserBook userBook=new UserBook();
	/**
	 * Last comment page requested: refresh sets it to 1 and each load more adds one before sending
	 * its request.
	 */
	private Integer pageNum=1;
	private JCVideoPlayerStandard videoPlayer;
	/**
	 * Lets only the first message 1 set up and start the video; later message 1s, such as after a
	 * like, only update the text and icons.
	 */
	private boolean firstPlay=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_book_detail);
		AndroidBug5497Workaround.assistActivity(this);
		if (getSupportActionBar()!=null)
			getSupportActionBar().hide();
		activity=this;
		//状态栏颜色
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, which is why this block
			// needs Android M or newer.
			getWindow().setStatusBarColor(getResources().getColor(R.color.blackF7F7F7));
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		promptDialog=new PromptDialog(activity);
		DeviceUtils.setStatusBarFullTransparent(this);

		// Built on the main thread without a Looper argument, so it runs on the main looper and
		// worker-thread callbacks can update views through it. Message 1 redraws the detail from
		// userBook; message 2 reloads the comment list after a comment is posted.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				 switch (msg.what){
					 case 1://刷新详情
						 tvTitle.setText(userBook.getTitle());
						tvDescription.setText(userBook.getRemark());
						 // A non-blank flag selects the highlighted icon: isLike "1" after a like
						 // shows ic_dianzan_activity, and null after a cancel shows ic_dianzan.
						 if (!StringUtils.isBlank(userBook.getIsLike())){
							 ivLove.setImageResource(R.drawable.ic_dianzan_activity);
						 }else{
							 ivLove.setImageResource(R.drawable.ic_dianzan);
						 }
						 if (!StringUtils.isBlank(userBook.getIsColl())){
							 ivCollectionCount.setImageResource(R.drawable.ic_shoucang_activity);
						 }else{
							 ivCollectionCount.setImageResource(R.drawable.ic_shoucang);
						 }
						 if (!StringUtils.isBlank(userBook.getIsBuy())){
							 ivBuy.setImageResource(R.drawable.ic_gouwuche_activity);
						 }else{
							 ivBuy.setImageResource(R.drawable.ic_gouwuche);
						 }

						 // The counts are kept as decimal strings, which userOpt parses with
						 // Integer.valueOf when it adds or removes one.
						 tvLove.setText(userBook.getLikeCount());
						 tvCollectionCount.setText(userBook.getCollCount());
						 tvBuy.setText(userBook.getBuyCount());
						 remark.setText(userBook.getUseRemark());
						 userName.setText(userBook.getUserName());


						if (firstPlay){
							firstPlay=false;
							try {
								videoPlayer= findViewById(R.id.videoPlayer);
								videoPlayer.setUp(userBook.getMediaUrl()
										, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, userBook.getTitle());
								videoPlayer.startVideo();
							}catch (Throwable e){
								System.out.println(e);
							}
						}

						break;
					 case 2:
						 // autoRefresh fires the refresh listener, which reloads page 1 so the
						 // newly posted comment appears in the list.
						 mRefreshLayout.autoRefresh();
						 etComment.clearFocus();
						 break;
				 }


				return true;
			}
		});
		initView();
		initData();
	}

	/**
	 * Reads the book id from the launching intent and requests the detail on a new thread that
	 * runs its own message loop.
	 */
	private void initData() {
		 String bookId = getIntent().getStringExtra("bookId");
		 new Thread(new Runnable() {
			 @Override
			 public void run() {
				 // prepare gives this worker thread a Looper so the Toast in the failure branch
				 // can be shown from it. loop() then blocks the thread until the answer quits it.
				 Looper.prepare();
				 RequestParams paramers = new RequestParams();
				 paramers.add("id",bookId);
				 NetUtils.getBookDetails(paramers, new HttpRequestBack() {
					 @Override
					 public void success(ResponseDto data) {
						 // Quits the Looper of the thread running this callback, which ends the
						 // Looper.loop call below when that thread is the worker.
						 Looper.myLooper().quitSafely();
						 if (10000==data.getCode()){
							 // Turning the generic data back into JSON and parsing it again
							 // converts it into a typed UserBook.
							 userBook= GsonUtil.stringToBean(GsonUtil.beanToString(data.getData()),UserBook.class);

							 //头像图片
							 Bitmap bitmap= DeviceUtils.getHttpBitmap(userBook.getHeadImg());
							 // View.post runs the setImageBitmap call on the UI thread, since
							 // views may be changed only there.
							 headImg.post(new Runnable() {
								 @Override
								 public void run() {
									 headImg.setImageBitmap(bitmap);
								 }
							 });
							 Message message =new Message();
							 message.what=1;
							 handler.sendMessage(message);
						 }else {
							 // A code other than 10000 leaves userBook as it was and only shows
							 // the server's message.
							 Toast.makeText(activity, data.getMsg(), Toast.LENGTH_SHORT).show();
						 }

					 }
				 });
				 Looper.loop();
			 }
		 }).start();
	}


	/**
	 * Binds the views, sets up the comment list and its paging, wires every button, and starts the
	 * first comment refresh.
	 */
	private void initView() {
		 tvTitle = findViewById(R.id.tvTitle);
		tvDescription = findViewById(R.id.tvDescription);
		tvLove = findViewById(R.id.tvLove);
		tvCollectionCount = findViewById(R.id.tvCollectionCount);
		tvBuy = findViewById(R.id.tvBuy);
		ivLove = findViewById(R.id.ivLove);
		ivBuy = findViewById(R.id.ivBuy);
		ivCollectionCount = findViewById(R.id.ivCollectionCount);
		remark = findViewById(R.id.remark);
		userName = findViewById(R.id.userName);
		headImg = findViewById(R.id.headImg);

		etComment=findViewById(R.id.etComment);
		open_book=findViewById(R.id.open_book);

		RecyclerView mRecyclerView = findViewById(R.id.listView_xh);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// Each row shows a Comment's head image, user name, update time and content in the
		// comment_itme_list layout.
		mRecyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<Comment>(R.layout.comment_itme_list) {
			@Override
			protected void onBindViewHolder(SmartViewHolder holder, Comment model, int position) {
				holder.imageNet(R.id.headImg, model.getHeadImg());
				holder.text(R.id.userName, model.getUserName());
				holder.text(R.id.date, model.getUpdatedAt());
				holder.text(R.id.content, model.getContent());
			}
		});
		// Refresh always restarts at page 1 with 15 items and clears any earlier no-more-data
		// state. Load more continues from the page refresh set.
		mRefreshLayout = findViewById(R.id.refreshLayout_xh);

		//加载更多事件
		mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore(refreshLayout));

		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				RequestParams paramers = new RequestParams();
				pageNum=1;
				paramers.add("pageNum", ""+pageNum);
				paramers.add("pageSize", "15");
				// The book's id comes with the screen, so comments load before the detail arrives.
				paramers.add("bookId",getIntent().getStringExtra("bookId"));
				NetUtils.loadComment(paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						// Any other code ends the refresh as failed and leaves the current list
						// unchanged.
						if (10000==data.getCode()){
							List<Comment> comments = GsonUtil.stringToList(GsonUtil.beanToString(data.getData()), Comment.class);
							// refresh replaces the list instead of adding to it; resetNoMoreData
							// allows load more again after an earlier empty page ended paging.
							mAdapter.refresh(comments);
							refreshLayout.finishRefresh();
							refreshLayout.resetNoMoreData();
						}else{
							refreshLayout.finishRefresh(false);
						}
					}
				});
			}
		});
		mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		//自动刷新
		mRefreshLayout.autoRefresh();

		findViewById(R.id.ivReply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				fbComment();
			}
		});
		// The like icon and its count text both call userOpt("1"), and the collect pair below both
		// call userOpt("2").
		ivLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				userOpt("1");
			}
		});
		tvLove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				userOpt("1");
			}
		});
		ivCollectionCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				userOpt("2");
			}
		});
		tvCollectionCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				userOpt("2");
			}
		});
		//购物
		ivBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				// A non-blank isBuy stops here with a notice. Otherwise buy() runs, which goes on
				// only when isBuy is null, so an empty-string isBuy does nothing.
				if (!StringUtils.isBlank(userBook.getIsBuy())){
					Toast.makeText(activity,"您已购买过了",Toast.LENGTH_LONG).show();
				}else {
					buy();
				}
			}
		});
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.click_anim));
				if (!StringUtils.isBlank(userBook.getIsBuy())){
					Toast.makeText(activity,"您已购买过了",Toast.LENGTH_LONG).show();
				}else{
					buy();
				}

			}
		});

		//调用GTP
		open_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends this book's id to checkOpen and shows a loading prompt while the server
				// decides whether the user may open it.
				RequestParams paramers = new RequestParams();
				paramers.add("bookId",userBook.getId()+"");

				promptDialog.showLoading("正在打开...");
				NetUtils.checkOpen(activity, paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						// Code -2 means the user must log in: LoginActivity is opened by its
						// explicit component name, the prompt is closed after a delay and the
						// video is released.
						if (-2==data.getCode()){//登录检查
							Toast.makeText(activity,"请先登录",Toast.LENGTH_LONG).show();

							ComponentName comp = new ComponentName("com.dorvazo.kl_gtp",
									"com.dorvazo.kl_gtp.activity.LoginActivity");
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setComponent(comp);
							activity.startActivity(intent);
							if (getSupportActionBar()!=null)
								getSupportActionBar().hide();

							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(() -> promptDialog.dismiss());
								}
							};
							// Dismisses the loading prompt half a second later, on the main thread.
							Timer timer = new Timer();
							timer.schedule(task, 500);

							if (videoPlayer!=null)
								videoPlayer.release();
							return ;
						}
						// Code 10000 builds a GBookDto from the book's id, score URL, format and
						// name, then hands it to GtpUtils.showGtp together with the loading
						// prompt.
						if (10000==data.getCode()){//打开

							GBookDto gBookDto=new GBookDto();
							gBookDto.setId(userBook.getId()+"");
							gBookDto.setGtpUrl(userBook.getGtpUrl());
							gBookDto.setGtpFormat(userBook.getGtpFormat());
							gBookDto.setName(userBook.getName());
							GtpUtils.showGtp(activity,gBookDto,promptDialog);
							if (videoPlayer!=null)
								videoPlayer.release();
						}else{
							// Any other code shows the server's message, offers the purchase
							// dialog and closes the loading prompt after 500 ms.
							Toast.makeText(activity,data.getMsg(),Toast.LENGTH_LONG).show();
							buyGtp();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(() -> promptDialog.dismiss());
								}
							};
							Timer timer = new Timer();
							timer.schedule(task, 500);
						}
					}
				});
			}
		});
	}

	//立即购买
	private void buy() {
		// Only a null isBuy leads to the purchase dialog.
		if (userBook.getIsBuy()==null){
			buyGtp();
		}
	}

	//购买GTP
	private void buyGtp() {
		// The prompt text includes the book's sale amount, and only the confirm button calls
		// checkoutBuy.
		String price="该曲谱售 "+userBook.getSaleAmount()+" G币，";
		MessageDialog.show((AppCompatActivity) activity, "提示",price+"是否购买该曲谱？" +
				"\r\n" +
				"\r\n注：1.您所购买的曲谱均为其他用户制作上传并自行定义销售G币，平台会认真审核每一位用户上传的吉他谱。 "
				, "立即购买", "取消")
				.setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
					@Override
					public boolean onClick(BaseDialog baseDialog, View v) {

						return false;
					}
				})
				.setOnOkButtonClickListener(new OnDialogButtonClickListener() {
					@Override
					public boolean onClick(BaseDialog baseDialog, View v) {

						checkoutBuy();
						return false;
					}
				});
	}

//  选择G币购买曲谱
	public void checkoutBuy(){
		// Asks the server whether this book can be bought. With code 10000, data "0" opens the
		// recharge screen and "1" shows the purchase dialog, which receives userBook and the
		// handler. Other data values do nothing, and other codes show the server's message.
		RequestParams paramers = new RequestParams();
		paramers.add("bookId",userBook.getId()+"");
		NetUtils.checkBuyBook(activity, paramers, new HttpRequestBack( ) {
			@Override
			public void success(ResponseDto data) {
				if (10000==data.getCode()){//判断是否可以购买
					if ("0".equals(data.getData().toString())){//账户余额不足
						Intent intent = new Intent(activity,ChongZhiActivity.class);
						activity.startActivity(intent);
						if (getSupportActionBar()!=null)
							getSupportActionBar().hide();
						Toast.makeText(activity,"余额不足，请先充值",Toast.LENGTH_LONG).show();
					}else if ("1".equals(data.getData().toString())){//可以购买
						//弹出选择界面
						Dialogchoosephoto dialog=new Dialogchoosephoto(activity,userBook,handler) {
							@Override
							public void btnPickBySelect() {

							}
						};
						dialog.show();
					}
				}else{
					Toast.makeText(activity,data.getMsg(),Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	//点赞/收藏
	private void userOpt(String type){
		// Like and collect send the same bookId and type to the server; the current flag decides
		// between bookOpt and bookOptCancel.
		RequestParams paramers = new RequestParams();
		paramers.put("bookId",userBook.getId());
		paramers.put("type",type);

		// With likeCount "7" and isLike blank, bookOpt succeeds, isLike becomes "1" and likeCount
		// "8"; a second tap cancels and sets it back to "7". Failure codes change nothing, and
		// type values other than "1" or "2" send no request.
		if ("1".equals(type)){//点赞
			if (StringUtils.isBlank(userBook.getIsLike())){
				NetUtils.bookOpt(activity, paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						if (10000==data.getCode()){
							//点赞成功
							userBook.setIsLike("1");
							Message message=new Message();
							message.what=1;
							userBook.setLikeCount(Integer.valueOf(userBook.getLikeCount())+1+"");
							handler.sendMessage(message);
						}
					}
				});
			}else {
				NetUtils.bookOptCancel(activity, paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						if (10000==data.getCode()){
							//取消点赞成功
							userBook.setIsLike(null);
							Message message=new Message();
							message.what=1;
							userBook.setLikeCount(Integer.valueOf(userBook.getLikeCount())-1+"");
							handler.sendMessage(message);
						}
					}
				});
			}
		}else if ("2".equals(type)){//收藏
			// Collect follows the same pattern with isColl and collCount.
			if (StringUtils.isBlank(userBook.getIsColl())){
				NetUtils.bookOpt(activity, paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						if (10000==data.getCode()){
							//收藏成功
							userBook.setIsColl("1");
							Message message=new Message();
							message.what=1;
							userBook.setCollCount(Integer.valueOf(userBook.getCollCount())+1+"");
							handler.sendMessage(message);
						}
					}
				});
			}else {
				NetUtils.bookOptCancel(activity, paramers, new HttpRequestBack() {
					@Override
					public void success(ResponseDto data) {
						if (10000==data.getCode()){
							//取消收藏成功
							userBook.setIsColl(null);
							Message message=new Message();
							message.what=1;
							userBook.setCollCount(Integer.valueOf(userBook.getCollCount())-1+"");
							handler.sendMessage(message);
						}
					}
				});
			}
		}
	}

	/**
	 * Continues paging from pageNum with the page size taken from userBookRequest, after the 100
	 * ms delay.
	 */
	private void loadMore(RefreshLayout refreshLayout) {
		try {
			// The request is delayed 100 ms. It asks for the page after pageNum, which refresh resets.
			refreshLayout.getLayout().postDelayed(new Runnable() {
				@Override
				public void run() {
					pageNum=pageNum+1;
					RequestParams paramers = new RequestParams();
					paramers.add("pageNum", ""+pageNum);
					paramers.add("pageSize", ""+userBookRequest.getPageSize());
					paramers.add("bookId",getIntent().getStringExtra("bookId"));
					NetUtils.loadComment(paramers, new HttpRequestBack() {
						@Override
						public void success(ResponseDto data) {
							// The response code is not checked here: an empty or null list shows a
							// notice and finishes with no more data, which blocks further load
							// more until a refresh resets it.
							List<Comment> comments = GsonUtil.stringToList(GsonUtil.beanToString(data.getData()), Comment.class);
							if (comments!=null&&!comments.isEmpty()){
								mAdapter.loadMore(comments);
								refreshLayout.finishLoadMore();
							}else {
								Toast.makeText(activity,"没有更多啦!", Toast.LENGTH_SHORT).show();
								refreshLayout.finishLoadMoreWithNoMoreData();
							}
						}
					});
				}
			}, 100);

		}catch (Throwable throwable){
		}
	}

	/**
	 * Rejects blank content and content longer than 500 chars, counted as Java string length, then
	 * posts the content with the book id.
	 */
	private void fbComment() {
		String content = etComment.getText().toString();
		if (StringUtils.isBlank(content)){
			Toast.makeText(activity,"评论内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (content.length()>500){
			Toast.makeText(activity,"评论内容不能超过500个字符", Toast.LENGTH_LONG).show();
			return;
		}
		RequestParams paramers = new RequestParams();
		paramers.add("content", content);
		paramers.add("bookId",""+userBook.getId());

		NetUtils.fbComment(activity, paramers, new HttpRequestBack() {
			@Override
			public void success(ResponseDto data) {
				// On success the input is cleared, message 2 reloads comments on the main thread
				// and the soft keyboard is hidden.
				if (10000==data.getCode()){
					Toast.makeText(activity,"发布评论成功", Toast.LENGTH_LONG).show();
					etComment.setText("");
					Message message=new Message();
					message.what=2;
					handler.sendMessage(message);

					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}

				}else {
					Toast.makeText(activity,data.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		});

	}



	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// Releases the player, if the video was ever set up, when the screen is destroyed.
		super.onDestroy();
		if(videoPlayer!=null){
			videoPlayer.release();
		}
	}
	/**
	 * Restarts the video on return to this screen once the player exists; on the first resume it
	 * is still null, so nothing plays until the detail arrives.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (videoPlayer!=null){
			if (getSupportActionBar()!=null)
				getSupportActionBar().hide();
			videoPlayer.startVideo();
		}
	}

	/**
	 * Releases the player when the screen is no longer visible, for example when the login,
	 * recharge or score screen opens, and onResume starts it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (videoPlayer!=null){
			if (getSupportActionBar()!=null)
				getSupportActionBar().hide();
			videoPlayer.release();
		}
	}
}
