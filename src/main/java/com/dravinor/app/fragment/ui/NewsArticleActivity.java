/*
 * Shows one article and lets the user favorite, share and comment on it. onStart fetches the
 * article by key on a worker thread and posts the outcome to mHandler, whose callbacks call
 * refresh. refresh either renders and caches the result, or falls back to the locally cached row
 * when offline or when the fetch fails. After each page load, a script is injected into the
 * WebView so that tapping an image opens a gallery through JavascriptInterface. voArticle,
 * inputStr and commentResult are written by worker threads and then read when the handler
 * callbacks run.
 */
package com.dravinor.app.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravinor.app.BaseDetailActivity;
import com.dravinor.app.HandApplication;
import com.dravinor.app.R;
import com.dravinor.app.db.ArticleContentDB;
import com.dravinor.app.fragment.bean.ArticleContentDao;
import com.dravinor.app.interfases.EventHandler;
import com.dravinor.app.tools.GlobalTools;
import com.dravinor.app.tools.TaskHandler;
import com.dravinor.app.utils.ActivityUtils;
import com.dravinor.app.utils.NetUtil;
import com.dravinor.app.utils.ShareUtils;
import com.dravinor.app.utils.StringUtil;
import com.dravinor.app.utils.WarnUtils;
import com.dravinor.app.view.RoundProgressBar;
import com.dravinor.app.view.image.ImageShowActivity;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class NewsArticleActivity extends BaseDetailActivity implements
		EventHandler {

	@ViewInject(id = R.id.rl_root)
	RelativeLayout rl_root;
	@ViewInject(id = R.id.article_title)
	TextView titleText;
	@ViewInject(id = R.id.text_come_from)
	TextView textSrc;
	@ViewInject(id = R.id.text_click)
	TextView text_click;
	@ViewInject(id = R.id.txt_comment)
	TextView txt_comment;
	@ViewInject(id = R.id.progress_wait2)
	RoundProgressBar waitLay;
	@ViewInject(id = R.id.webView1)
	WebView wv;
	@ViewInject(id = R.id.collect)
	ImageView collect;

	@ViewInject(id = R.id.linear_comments)
	RelativeLayout linear_comments;

	@ViewInject(click = "btnFavOrDigg", id = R.id.linear_collect)
	LinearLayout btnCollect;

	@ViewInject(click = "btnShare", id = R.id.linear_share)
	LinearLayout btnSend;

	@ViewInject(click = "comment", id = R.id.linear_comment)
	LinearLayout linear_comment;
	private GlobalTools globalTool;
	/**
	 * Stays null until a fetch returns or dataFromDB rebuilds it from the cache; refresh treats a
	 * non-null state as a failed fetch.
	 */
	private ArticleContentDao voArticle = null;
	/**
	 * Article key from the "key" extra; it drives fetching, the cache query, comments and
	 * favorites.
	 */
	private String aid = null;
	private String content_api = null;

	
	/**
	 * 1 means the article is favorited, anything else means it is not; seeded by buildUI and
	 * flipped by btnFavOrDigg.
	 */
	private int isCollect = 0;
	final static int PROGRESS_DIALOG_CONNECTING = 1000;

	public HandlerTask mHandler = new HandlerTask(this);
	/**
	 * True while network images are blocked; the page's text renders first and images are
	 * unblocked once progress reaches 100.
	 */
	boolean blockLoadingNetworkImage = false;
	String content = "";

	/**
	 * arg1 values that tell HandlerTask which worker sent a message.
	 */
	private static final int REFRESH = 1;
	private static final int COMMENT_OK = 4;
	private Context mContext;

	/**
	 * inputStr is set by the popup's OK button before ToComment starts its thread; commentResult
	 * is set by that thread and read later in CommentOK.
	 */
	private String inputStr = null;
	private String commentResult =null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_article);
		initTitleBarForLeft("详情");
		
		if (this.getIntent() != null) {
			aid = this.getIntent().getStringExtra("key");
			content_api = this.getIntent().getStringExtra("content_api");
		}
		mContext = this;
		// The WebView must be configured before buildUI loads content into it.
		initWebview();
		
		/**
		 * 点击弹出对话框
		 */
		linear_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (HandApplication.user == null
						|| HandApplication.user.getOpenid().isEmpty()) {
					// 没有登录
					ActivityUtils.to(NewsArticleActivity.this, LoginActivity.class);
					WarnUtils.toast(NewsArticleActivity.this, "请先登录");
				} else {
					// Constructing the popup shows it at once; no reference to it is kept.
					new PopupWindows(NewsArticleActivity.this, linear_comment);
				}
				
				
			}
		});
		/**
		 * 点击进去评论列表
		 */
		linear_comments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The comment list opened from here always uses type "article", while comment()
				// takes the type from the loaded article.
				bundle.putString("id", aid);
				bundle.putString("type", "article");
				ActivityUtils.to(mContext, CommentActivity.class,bundle);
			}
		});
	}

	/**
	 * Three outcomes: article with a state means a server-side failure and only a toast; article
	 * without a state is rendered and cached; no article falls back to the cache.
	 */
	protected void refresh() {
		if (voArticle != null
				&& voArticle.getState() != null) {
			WarnUtils.toast(mContext, "网络异常,获取数据失败,请稍后再试!");
		} else if (voArticle != null) {
			buildUI();
			saveData();
		} else {
			dataFromDB();
		}
	}

	protected void getArtical() {

		// A network state of 0 is treated as offline, which goes straight to the cache.
		if (NetUtil.getNetworkState(mContext) != 0) {
			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						voArticle = globalTool.getNewsById(
								aid, content_api);
						msg.what = 268435457;
						// Both branches tag arg1 with REFRESH, so either handler callback takes
						// the article path; the exception branch also puts the error text in obj,
						// which onTaskFailed shows as a toast.
						msg.arg1 = REFRESH;
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e.getMessage();
						msg.arg1 = REFRESH;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			WarnUtils.toast(getApplicationContext(), "你的网络不通!");
			dataFromDB();
		}
	}

	/**
	 * The script joins every img src into one comma-terminated string and binds each image's
	 * click, through a closure, to its own index. With two images a and b, imgurl becomes "a,b,",
	 * and tapping b calls openImage("a,b,", 1). The closure reads imgurl at click time, so it sees
	 * the full list.
	 */
	private void addImageClickListner() {
		wv.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl='';"
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "imgurl+=objs[i].src+',';"
				+ " objs[i].onclick=(function(j){"
				+ "return function(){"
				+ "window.imagelistner.openImage(imgurl,j);"
				+ "}; "
				+ "})(i);  "
				+ "}"
				+ "} )()");
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebview() {
		wv.getSettings().setSupportZoom(true);
		// JavaScript is needed for the injected click script; "imagelistner" must match the name
		// the script calls.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true); // 适应屏幕
		wv.getSettings().setUseWideViewPort(true); // 适应屏幕
		wv.getSettings().setDomStorageEnabled(true);
		wv.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistner");

		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images stay blocked until onProgressChanged sees 100 and unblocks them once.
		wv.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		wv.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				waitLay.setProgress(progress);
				if (progress >= 100) {
					waitLay.setVisibility(View.GONE);
					if (blockLoadingNetworkImage) {
						wv.getSettings().setBlockNetworkImage(false);
						blockLoadingNetworkImage = false;
					}
				}
			}
		});

		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// JavaScript is re-enabled at both page start and finish before the script is
				// injected.
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// Each finished load replaces the DOM, so the image click handlers are attached
				// again.
				addImageClickListner();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to an external app via ACTION_VIEW, and returning true
				// keeps the WebView from navigating itself. If no app can open the link, the error
				// is only printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GlobalTools is created before getArtical uses it, so the article is fetched again each
		// time the activity starts.
		globalTool = new GlobalTools(this);
		if (aid != null) {
			getArtical();
		}
	}

	/**
	 * Offers to reload or quit; recreate rebuilds the activity, and its onStart then fetches
	 * again.
	 */
	public void setOpenLoad(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络无响应")
				.setMessage("网络长时间无响应,是否重新加载?")
				.setPositiveButton("重新加载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) mContext).recreate();
								dialog.dismiss();
							}
						})
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}

						}).show();
	}

	public void btnShare(View v) {
		if (voArticle != null) {
			// Falls back to an empty image URL when the article has none; the shared title is read
			// from the displayed view.
			String imageUrl = "";
			if (voArticle.getIndexpic() != null) {
				imageUrl = voArticle.getIndexpic();
			}
			ShareUtils.shareSdk(this, titleText.getText().toString(), imageUrl,
					voArticle.getKey(), null);
		}
	}

	public void comment(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("type", voArticle.getInfo_class());
		bundle.putString("id", aid);
		ActivityUtils.to(this, CommentActivity.class,bundle);
	}

	/**
	 * Logged-out users are sent to login. Otherwise the icon and isCollect flip right after
	 * FavOrDigg is called, and the type falls back to "article" when the article or its info class
	 * is missing.
	 */
	public void btnFavOrDigg(View v) {
		if (HandApplication.user == null
				|| StringUtil.isEmpty(HandApplication.user.getOpenid())) {
			// 没有登录
			ActivityUtils.to(this, LoginActivity.class);
		} else {
			if (isCollect == 1) {
				// 取消收藏
				FavOrDigg("NOCOLLECT", aid, voArticle == null || StringUtil.isEmpty(voArticle.getInfo_class()) ? "article"
						: voArticle.getInfo_class());
				collect.setBackgroundResource(R.drawable.ic_collect);
				isCollect = 0;
			} else {
				// 收藏
				FavOrDigg("COLLECT", aid, voArticle == null || StringUtil.isEmpty(voArticle.getInfo_class()) ? "article"
						: voArticle.getInfo_class());
				collect.setBackgroundResource(R.drawable.ic_collected);
				isCollect = 1;
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void buildUI() {
		this.content = voArticle.getContent();
		// Only &quot; entities in the title are turned back into quotes.
		titleText.setText(voArticle.getTitle().replace("&quot;", "\""));
		String src;
		// The source line is the create time plus the source, or the app name when there is no
		// source; with no create time the line is empty.
		if (voArticle.getCreatetime() == null) {
			src = "";
		} else
			src = voArticle.getCreatetime() + " "
					+ (voArticle.getSource() == null ? getResources().getString(R.string.app_name) : voArticle.getSource());
		textSrc.setText(src);
		// The comment count is hidden when it is null, "0" or empty.
		if (voArticle.getComment() == null || voArticle.getComment().equals("0") || voArticle.getComment().equals("")) {
			txt_comment.setVisibility(View.GONE);
		} else {
			txt_comment.setText(voArticle.getComment());
			txt_comment.setVisibility(View.VISIBLE);
		}

		// The HTML is loaded with base URL about:blank after passing through wrapHtml.
		wv.loadDataWithBaseURL("about:blank", wrapHtml(content), "text/html",
				"utf-8", null);
		isCollect = voArticle.getIscollect();
		if (isCollect == 1) {
			collect.setBackgroundResource(R.drawable.ic_collected);
		} else {
			collect.setBackgroundResource(R.drawable.ic_collect);
		}

		// A missing click count is shown as "0".
		text_click.setText(voArticle.getClick() == null ? "0" : voArticle.getClick());
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped and destroyed before the activity's own teardown.
		wv.stopLoading();
		wv.destroy();
		super.onDestroy();
	}

	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * This annotation is what exposes openImage to page JavaScript on newer Android versions.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img, int position) {
			ArrayList<String> imgsUrl = new ArrayList<String>();
			// Java's split drops trailing empty strings, so "a,b," yields just a and b.
			for (String s : img.split(",")) {
				imgsUrl.add(s);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("infos", imgsUrl);
			intent.putExtra("pos", position);
			intent.setClass(context, ImageShowActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	/**
	 * Both callbacks hide the progress dialog first and then route by arg1.
	 */
	static class HandlerTask extends TaskHandler<NewsArticleActivity> {

		public HandlerTask(NewsArticleActivity activity) {
			super(activity);
		}

		@Override
		public void onTaskOk(NewsArticleActivity activity, Message msg) {
			super.onTaskOk(activity, msg);
			activity.hideProgressDialog();
			switch (msg.arg1) {
			case REFRESH:
				activity.refresh();
				break;
			case COMMENT_OK:
				activity.CommentOK();
				break;
			}
		}

		@Override
		public void onTaskFailed(NewsArticleActivity activity, Message msg) {
			super.onTaskFailed(activity, msg);
			activity.hideProgressDialog();
			// On failure, only an article fetch falls back to the cache; the toast shows obj for
			// every failure.
			if (msg.arg1 == REFRESH) {
				activity.dataFromDB();
			}
			WarnUtils.toast(activity, String.valueOf(msg.obj));
		}
	}

	@Override
	public void openHtml(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 按文章key查询的条件，单引号转义
	 */
	private String keyWhere() {
		// Single quotes are doubled for the SQL literal, so the key a'b becomes key = 'a''b'.
		return "key = '" + (aid == null ? null : aid.replace("'", "''")) + "'";
	}

	private void dataFromDB() {
		// Exactly one cached row is required; zero or several rows hide the spinner and show a
		// toast. The query runs twice, and the copy leaves out the collect flag, info class and
		// state.
		if ((HandApplication.finalDB.findAllByWhere(ArticleContentDB.class,
				keyWhere())).size() == 1) {
			for (ArticleContentDB item : HandApplication.finalDB
					.findAllByWhere(ArticleContentDB.class, keyWhere())) {
				voArticle = new ArticleContentDao();
				voArticle.setTitle(item.getTitle());
				voArticle.setSource(item.getSource());
				voArticle.setCreatetime(item.getCreatetime());
				voArticle.setContent(item.getContent());
				voArticle.setAuthor(item.getAuthor());
				voArticle.setClick(item.getClick());
				voArticle.setComment(item.getComment());
				voArticle.setDesc(item.getDesc());
				voArticle.setIndexpic(item.getIndexpic());
				voArticle.setKey(item.getKey());
			}
			if (voArticle != null) {
				buildUI();
			}

		} else {
			waitLay.setVisibility(View.GONE);
			WarnUtils.toast(mContext, "未能获取到数据,请查看您的网络连接!");
		}

	}

	private void saveData() {
		// When the table already has rows, the row for this key is deleted before saving, so this
		// path leaves one row per key, as dataFromDB requires.
		if ((HandApplication.finalDB.findAll(ArticleContentDB.class)).size() == 0) {
			saveDataForItem();
		} else {
			HandApplication.finalDB.deleteByWhere(ArticleContentDB.class, keyWhere());
			saveDataForItem();
		}

	}

	private void saveDataForItem() {

		if (voArticle != null) {
			ArticleContentDB item = new ArticleContentDB();
			item.setTitle(voArticle.getTitle());
			item.setAuthor(voArticle.getAuthor());
			item.setSource(voArticle.getSource());
			item.setIndexpic(voArticle.getIndexpic());
			item.setContent(voArticle.getContent());
			item.setCreatetime(voArticle.getCreatetime());
			item.setClick(voArticle.getClick());
			item.setDesc(voArticle.getDesc());
			item.setKey(voArticle.getKey());
			item.setComment(voArticle.getComment());

			HandApplication.finalDB.save(item);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// Back first walks the WebView's history, but only on a non-repeated press; otherwise the
		// activity finishes when back() returns false.
		if (wv.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			wv.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!back()) {
				finish();
			}
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	public void onNetChange() {
		// Only the offline state (0) produces a toast.
		switch (NetUtil.getNetworkState(this)) {
		case 0:
			WarnUtils.toast(mContext, "当前无网络!");
			break;

		default:
			break;
		}
	}

	/**
	 * 提交评论
	 */
	private void ToComment() {

		// Empty input sends obj with a failure text; otherwise the server result is kept in
		// commentResult and arg1 is set to COMMENT_OK. It uses the logged-in user's openid, since
		// the popup opens only after the login check.
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					if (inputStr == null || inputStr.equals("")) {
						msg.obj = "提交失败!";
						msg.what = 268435458;
					} else {
						commentResult = globalTool.ToComment(aid,inputStr,HandApplication.user.getOpenid());
						msg.what = 268435457;
						msg.arg1 = COMMENT_OK;
					}
				} catch (Exception e) {
					msg.obj = e.getMessage();
				}

				mHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 提交评论后
	 */
	private void CommentOK() {
		// A null result from the server shows nothing.
		if (commentResult != null) {
			WarnUtils.toast(getApplicationContext(), commentResult);
		}
	}
	
	/**
	 * A full-screen, focusable comment editor that is shown at the bottom of the parent as soon as
	 * it is constructed.
	 */
	public class PopupWindows extends PopupWindow {

	    public PopupWindows(Context mContext, View parent) {

	        View view = View.inflate(mContext, R.layout.activity_comment_write, null);
	        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
	        LinearLayout ll_popup = view.findViewById(R.id.ll_popup);
	        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

	        setInputMethodMode(INPUT_METHOD_NEEDED);  
	        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
	        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
	        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
	        // A non-null background, together with focusable and outside-touchable, lets touches
	        // outside the popup dismiss it.
	        setBackgroundDrawable(new BitmapDrawable());
	        setFocusable(true);
	        setOutsideTouchable(true);
	        setContentView(view);
	        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	        update();

	        
	        
	        LinearLayout btnCancel = view.findViewById(R.id.linear_cancel);
	        LinearLayout btnOK = view.findViewById(R.id.linear_ok);
	        final EditText edtInput = view.findViewById(R.id.edt_input);
	        btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	        
	        btnOK.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (TextUtils.isEmpty(edtInput.getText().toString().trim())) {
						WarnUtils.toast(NewsArticleActivity.this, "请输入评论内容");
					} else {
						// Input is trimmed before the length check, so "a " becomes "a", is 1
						// character long and is rejected.
						inputStr = edtInput.getText().toString().trim();
						if (inputStr.length() < 2) {
							WarnUtils.toast(NewsArticleActivity.this, "评论内容最少2个字！");
						} else {
							ToComment();
							dismiss();
						}
						
					}
					
				}
			});
	        
	        

	    }

	}
	
	
}
