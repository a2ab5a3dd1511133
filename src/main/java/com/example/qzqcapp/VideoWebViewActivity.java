/*
 * Hosts a web video site inside a WebView and surrounds it with a four-button tab bar, a search
 * bar and an options menu. Each tab or search click rebuilds `url` from string resources plus the
 * stored openid and loads it. The WebViewClient keeps navigation inside the WebView, switches the
 * tab highlight and search bar for each page, and logs finished play pages to the t_videolog
 * table. The xWebChromeClient drives the progress bar and full-screen video, keeping the playing
 * view in xCustomView; onKeyDown and the double-tap listener read it to decide whether Back or a
 * tap should leave full screen.
 */
package com.example.qzqcapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.activity.ActivitySupport;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.util.DbUtil;
import com.example.util.TimestampTool;
import com.example.zxing.activity.CaptureActivity;

import java.net.URLEncoder;
import java.util.UUID;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" }) public class VideoWebViewActivity extends ActivitySupport
{
	
	private WebView webView;
	private EditText et_search;
	// Request code for CaptureActivity; onActivityResult reacts only to results carrying this
	// code.
	public static final int SCAN_CODE = 1;
	// url is the page last loaded by onCreate, a tab click or a search, and the Refresh menu
	// reloads it. Links followed inside a page do not change it, because shouldOverrideUrlLoading
	// uses its own parameter. title is set in onPageFinished.
	private String url, title;
	private static final String DEBUG_TAG = null;
	private Button b_search;
	private LinearLayout b_return, b_home, b_screen, b_record, tab_bar,
	        search_bar;
	private ImageButton tab_return, tab_home, tab_screen, tab_record;
	private FrameLayout videoview;
	// xCustomView is non-null exactly while a full-screen video view is shown. onShowCustomView
	// sets it together with its callback, and onHideCustomView clears it.
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private View xCustomView;
	private xWebChromeClient xwebchromeclient;
	// One listener instance, attached to each full-screen view so that a double tap leaves full
	// screen.
	private onDoubleClick doubleClick = new onDoubleClick();
	
	public boolean inCustomView()
	{
		return (xCustomView != null);
	}
	
	// Delegates to the chrome client so Back and double tap share the same teardown. It does
	// nothing when no full-screen view is showing.
	public void hideCustomView()
	{
		xwebchromeclient.onHideCustomView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		webView.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		webView.onResume();
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run first: it requests the no-title feature before setContentView, which that call
		// requires, and it finds every view the listeners below use.
		initSettings();
		url = getIntent().getStringExtra("urlStr");
		webView.loadUrl(url);
		// TabHost返回按钮设置监听器
		b_return.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				resetImg();
				tab_return.setImageResource(R.drawable.tab_return1);
				try
				{
					// Disables the button so a second tap cannot start another FirstActivity
					// before finish takes effect.
					b_return.setClickable(false);
					// 将程序跳转到程序tabhost的代码块
					Intent startTabhost = new Intent();
					startTabhost.setClass(VideoWebViewActivity.this,
					        FirstActivity.class);
					startTabhost.putExtra("CurrentTab", "0"); // 设置TabHost中ID为0的TabButton获得焦点
					startActivity(startTabhost);
					finish();
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		});
		
		b_home.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				resetImg();
				tab_home.setImageResource(R.drawable.tab_home1);
				search_bar.setVisibility(View.VISIBLE);
				try
				{
					// Home URL is videofirst + video_home + openid, with the openid appended bare,
					// so "abc" follows the resource text directly.
					url = getString(R.string.videofirst)
					        + getString(R.string.video_home)
					        + sp.getString("openid", "");
					webView.loadUrl(url);
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		});
		
		b_screen.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				resetImg();
				tab_screen.setImageResource(R.drawable.tab_screen1);
				search_bar.setVisibility(View.GONE);
				try
				{
					// Unlike home, the screen URL wraps the openid in single quotes, so openid abc
					// is appended as 'abc'.
					url = getString(R.string.videofirst)
					        + getString(R.string.video_screen) + "'"
					        + sp.getString("openid", "") + "'";
					webView.loadUrl(url);
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		});
		b_record.setOnClickListener(new OnClickListener()
		{
			
			public void onClick(View v)
			{
				resetImg();
				tab_record.setImageResource(R.drawable.tab_record1);
				try
				{
					Intent mIntent = new Intent();
					mIntent.setClass(VideoWebViewActivity.this, History.class);
					// 1、启动查询
					startActivity(mIntent);
					// 销毁当前页面
					VideoWebViewActivity.this.finish();
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		});
		
		// 视频点击查询
		b_search.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					resetImg();
					tab_screen.setImageResource(R.drawable.tab_screen1);
					search_bar.setVisibility(View.GONE);
					// The search text is URL-encoded as UTF-8 and quoted, so "a b" becomes 'a+b'.
					// An encoding exception falls into the catch below and no page loads.
					url = getString(R.string.videofirst)
					        + getString(R.string.video_search)
					        + sp.getString("openid", "")
					        + getString(R.string.video_search1) + "'"
					        + URLEncoder.encode(et_search.getText().toString(), "UTF-8") + "'";
					webView.loadUrl(url);
				}
				catch (Exception ex)
				{
					Log.e(DEBUG_TAG, ex.toString());
				}
			}
		});
	}
	
	private void showDialog(String messageStr)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(messageStr);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	// 扫一扫的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code is ignored. Only the "result" extra of a
		// successful scan is shown.
		if (requestCode == SCAN_CODE && resultCode == RESULT_OK)
		{
			showDialog(data.getStringExtra("result"));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids Menu.FIRST, +1 and +2 must match the cases in onOptionsItemSelected.
		menu.add(Menu.FIRST, Menu.FIRST, 1, "刷新");
		menu.add(Menu.FIRST, Menu.FIRST + 1, 2, "扫一扫");
		menu.add(Menu.FIRST, Menu.FIRST + 2, 3, "退出登录");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		switch (item.getItemId())
		{
		
			case Menu.FIRST:
				webView.loadUrl(url);
				break;
			case Menu.FIRST + 1:
				intent = new Intent();
				intent.setClass(this, CaptureActivity.class);
				startActivityForResult(intent, SCAN_CODE);
				break;
			case Menu.FIRST + 2:
				isunlogin();
				break;
		}
		// Returns the superclass result for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void initSettings()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qzqc_videowebview);
		videoview = (FrameLayout) findViewById(R.id.video_view);
		webView = (WebView) findViewById(R.id.webView);
		tab_bar = (LinearLayout) findViewById(R.id.l1);
		search_bar = (LinearLayout) findViewById(R.id.l2);
		b_return = (LinearLayout) findViewById(R.id.id_return);
		b_home = (LinearLayout) findViewById(R.id.id_home);
		b_screen = (LinearLayout) findViewById(R.id.id_screen);
		b_record = (LinearLayout) findViewById(R.id.id_record);
		b_search = (Button) findViewById(R.id.b_video_serch);
		et_search = (EditText) findViewById(R.id.video_serch);
		
		tab_return = (ImageButton) findViewById(R.id.id_tab_return);
		tab_home = (ImageButton) findViewById(R.id.id_tab_home);
		tab_screen = (ImageButton) findViewById(R.id.id_tab_screen);
		tab_record = (ImageButton) findViewById(R.id.id_tab_record);
		
		webView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The app cache is capped at 1024*1024*10 = 10,485,760 bytes. onReachedMaxAppCacheSize
		// raises the limit when a page needs more.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		// One private "database" directory serves both Web SQL storage and the geolocation
		// database.
		String dir = this.getApplicationContext().getDir("database",
		        Context.MODE_PRIVATE).getPath();
		
		webSettings.setDatabasePath(dir);
		webSettings.setGeolocationEnabled(true);
		
		webSettings.setGeolocationDatabasePath(dir);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		xwebchromeclient = new xWebChromeClient();
		// The client is kept in a field so hideCustomView can call its onHideCustomView.
		webView.setWebChromeClient(xwebchromeclient);
		webView.setWebViewClient(mWebViewClient);
	}
	
	private WebViewClient mWebViewClient = new WebViewClient()
	{
		
		// Loads every requested URL in this same WebView and returns true, so links never leave
		// the app. The url parameter shadows the field, which stays unchanged.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			webView.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
		        String description, String failingUrl)
		{
			// Replaces the page body with a not-found message by running a javascript: URL in the
			// WebView.
			view.loadUrl("javascript:document.body.innerHTML=\"Page NO FOUND！\"");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		public void onPageFinished(WebView view, String url)
		{
			// Only pages whose URL contains "play.jsp?openid=" after its first character are
			// logged. Search and home pages add no history row.
			title = webView.getTitle();
			// 没播放视频页面不添加记录
			if (url.indexOf("play.jsp?openid=") > 0)
			{
				try
				{
					// 转义单引号，避免标题破坏SQL语句
					String dbStr = "select *  from t_videolog where videotitle ='"
					        + String.valueOf(title).replace("'", "''") + "'";
					// Single quotes in the title are doubled so the SQL literal stays closed:
					// O'Neil becomes 'O''Neil'. A null title becomes "null" through
					// String.valueOf. A row is inserted only when DbUtil.ischeck returns true for
					// this query. The ContentValues insert stores the title unescaped.
					if (DbUtil.ischeck(context, dbStr, 1, title))
					{
						ContentValues cv = new ContentValues();
						// Each logged visit gets a fresh random UUID as its id.
						cv.put("videoid", UUID.randomUUID().toString());
						cv.put("videotitle", title);
						cv.put("createtime",
						        TimestampTool.getCurrentDateTime());
						cv.put("videurl", url);
						// 如果没记录添加视频记录
						DbUtil.Insert(context, "t_videolog", cv);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			super.onPageFinished(view, url);
			Log.i("Finished", url);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// 视频播放页面和视频搜索页面的显示效果
			if (url.indexOf("play.jsp?openid=") > 0
			        || url.indexOf("search.jsp?") > 0)
			{
				// 重置按钮背景
				resetImg();
				// Play and search pages highlight the screen tab and hide the search bar. Every
				// other URL highlights home and shows the search bar. This runs on each page
				// start, so it overrides whatever highlight a click handler set.
				tab_screen.setImageResource(R.drawable.tab_screen1);
				search_bar.setVisibility(View.GONE);
			}
			else
			{
				resetImg();
				tab_home.setImageResource(R.drawable.tab_home1);
				search_bar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}
		
	};
	
	public class xWebChromeClient extends WebChromeClient
	{
		private Bitmap xdefaultvideo;
		private View xprogressvideo;
		private CustomViewCallback myCallback = null;
		
		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// The window progress scale runs 0 to 10000, so page progress 50 becomes 5000. The
			// separate myBar uses the raw 0 to 100 value and is hidden at exactly 100.
			setProgress(progress * 100);
			ProgressBar pb = (ProgressBar) findViewById(R.id.myBar);
			if (progress == 100)
			{
				pb.setVisibility(View.GONE);
			}
			else
			{
				if (View.GONE == pb.getVisibility())
				{
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(progress);
			}
			super.onProgressChanged(view, progress);
		}
		
		public void onReceivedTitle(WebView view, String title)
		{
			setTitle(title);
			super.onReceivedTitle(view, title);
		}
		
		// 配置权限 （在WebChromeClinet中实现）：网页要取得位置时先问用户
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
		        final GeolocationPermissions.Callback callback)
		{
			// The page's location request waits until the user answers. The third invoke argument
			// is false, so the choice is not retained for later requests from this origin.
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoWebViewActivity.this);
			builder.setTitle("提示");
			builder.setMessage(origin + " 要取得您的位置，是否允许？");
			builder.setPositiveButton("允许", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					callback.invoke(origin, true, false);
				}
			});
			builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					callback.invoke(origin, false, false);
				}
			});
			builder.create().show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		
		// 扩充数据库的容量（在WebChromeClinet中实现）
		public void onExceededDatabaseQuota(String url,
		        String databaseIdentifier, long currentQuota,
		        long estimatedSize, long totalUsedQuota,
		        WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, so a 5 MB estimate yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		// 扩充缓存的容量
		public void onReachedMaxAppCacheSize(long spaceNeeded,
		        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the space needed, following the same doubling rule as the database
			// quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
		
		/**
		 * 视频加载时显示的进度视图
		 */
		public View getVideoLoadingProgressView()
		{
			// Inflated once on first use and then reused for every later video.
			if (xprogressvideo == null)
			{
				LayoutInflater inflater = LayoutInflater
				        .from(VideoWebViewActivity.this.context);
				xprogressvideo = inflater.inflate(
				        R.layout.qzqc_video_loading_progress, null);
			}
			return xprogressvideo;
		}
		
		/**
		 * 视频默认海报图片
		 */
		public Bitmap getDefaultVideoPoster()
		{
			// Decoded once on first use and cached for later calls.
			if (xdefaultvideo == null)
			{
				xdefaultvideo = BitmapFactory.decodeResource(
				        VideoWebViewActivity.this.getResources(),
				        R.drawable.welcome1);
			}
			return xdefaultvideo;
		}
		
		/**
		 * 视频播放全屏时调用此方法.
		 */
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// The tab bar, full-screen flag, landscape lock and hidden WebView are applied before
			// the check below. Unlike the other steps, they are applied even when the new view is
			// refused.
			tab_bar.setVisibility(View.GONE);
			// 设置全屏
			setFullScreen();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.GONE);
			// Only one custom view at a time: if one is already showing, the new one is refused at
			// once through its own callback.
			if (xCustomView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				// Storing both the view and its callback lets onHideCustomView undo exactly this
				// view later.
				videoview.addView(view);
				xCustomView = view;
				// 实现双击退出全屏
				xCustomView.setOnTouchListener(doubleClick);
				xCustomViewCallback = callback;
				videoview.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * 视频播放退出全屏会被调用的
		 */
		public void onHideCustomView()
		{
			// The early return makes repeated calls harmless, for example Back pressed after a
			// double tap has already exited.
			if (xCustomView == null) // 不是全屏播放状态
				return;
			// 退出全屏
			quitFullScreen();
			
			// Undoes onShowCustomView in reverse. The view is removed and the field nulled before
			// the player is told it was hidden, and only then are the WebView and tab bar shown
			// again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			videoview.removeView(xCustomView);
			xCustomView = null;
			videoview.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
			
			tab_bar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back has three levels. In full screen it exits full screen. With history it goes back
		// one page. Otherwise it clears session cookies, cache and history, blanks the page, and
		// returns to FirstActivity on tab 0.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		
		{
			if (inCustomView())
			{
				hideCustomView();
				return true;
			}
			else if (webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
			else
			{
				// createInstance must precede getInstance, or there is no sync manager to start.
				CookieSyncManager.createInstance(this);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().removeSessionCookie();
				webView.clearCache(true);
				webView.clearHistory();
				// Loading empty HTML blanks the view, so the old page is no longer displayed.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				clearCacheFolder(getCacheDir(), System.currentTimeMillis());
				Intent startTabhost = new Intent();
				startTabhost.setClass(VideoWebViewActivity.this,
				        FirstActivity.class);
				startTabhost.putExtra("CurrentTab", "0"); // 设置TabHost中ID为0的TabButton获得焦点
				startActivity(startTabhost);
				finish();
				return true;
			}
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// 重置选中状态
	private void resetImg()
	{
		// Sets all four icons to their "0" images. Every caller then sets exactly one icon to its
		// "1" image to mark the active tab.
		tab_return.setImageResource(R.drawable.tab_return0);
		tab_home.setImageResource(R.drawable.tab_home0);
		tab_screen.setImageResource(R.drawable.tab_screen0);
		tab_record.setImageResource(R.drawable.tab_record0);
	}
	
	// 全屏
	private void setFullScreen()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	// 退出全屏
	private void quitFullScreen()
	{
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Masks only the full-screen bit out of the current flags and leaves the others intact.
		// FLAG_LAYOUT_NO_LIMITS is then cleared separately.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	// 双击退出全屏
	class onDoubleClick implements View.OnTouchListener
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only ACTION_DOWN counts as a tap. A first tap, or one more than 1000 ms after the
			// last recorded tap, stores the time and shows a hint. A second tap within 1000 ms
			// exits full screen. Returning true consumes every touch, so the video view's own
			// touch handling never runs.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (System.currentTimeMillis() - mExitTime > 1000)
				{
					// 第一次点击，记录时间并提示
					mExitTime = System.currentTimeMillis();
					DisplayToast("在点一次退出全屏");
				}
				else
				{
					hideCustomView();
				}
			}
			return true;
		}
	}
	
}
