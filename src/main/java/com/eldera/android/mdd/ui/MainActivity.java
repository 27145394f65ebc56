/*
 * Hosts the app's four tab fragments and checks the server for a newer version at startup.
 * onCreate builds the fragments, registers a receiver that jumps back to the first tab, and queues
 * a Volley request. The JSON response stores splash-image settings and posts a message to
 * handler2, which shows an optional or a forced update dialog on the main thread. Confirming the
 * dialog starts a worker thread that downloads the apk, rejects it unless its package name and
 * signatures match this app, and then opens the installer. A second back press within 1.5 seconds
 * ends the process.
 */
package com.eldera.android.mdd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.fragment.HQFragment;
import com.eldera.android.mdd.fragment.IndexFragment;
import com.eldera.android.mdd.fragment.MeFragment;
import com.eldera.android.mdd.fragment.NewsFragment;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.CheckUpdateHelpClass;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Indexed 0 to 3 in the same order as mTabs, so showFragment pairs each button with the
	 * fragment at the same position.
	 */
	private Fragment fragments[];// 用来保存Fragment
	private Button[] mTabs;// 底部小图标
	private Button button1,button2,button3,button4;
	private Fragment fragment1,fragment2,fragment3,fragment4;
	/**
	 * Last tab chosen through onTabSelect; showFragment takes its own parameter and does not read
	 * this field.
	 */
	private int index;// 表示select的那个按钮
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press only warns.
	 */
	private long firstTime = 0;
	private String versionname ;
	private RequestQueue mQueue;	
	private JsonObjectRequest request;
	private StringRequest stringRequest;
	/**
	 * Filled from the version response, then read by the update dialog (content) and the download
	 * thread (path).
	 */
	private String updateApkPath = "", updateApkcontent = "";
	private MyReceiver receiver;

	/**
	 * Message codes switched on in handler2.
	 */
	private final int UPDATA_CLIENT = 0;
	private final int GET_UNDATAINFO_ERROR = 1;
	private final int DOWN_ERROR = 2;
	private final int COMPEL_UPDATE = 3;

	/**
	 * Server version string; it also names the downloaded file, e.g. version "2.3" gives
	 * mddForAndroid2.3.apk.
	 */
	private String version = "";

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state is handed on, so no old fragments are restored under the new ones below.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// Registered here and unregistered in onDestroy; any "my_optional" broadcast sends the
		// user back to the first tab.
		receiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("my_optional");
		registerReceiver(receiver, filter);
		
		mQueue= Volley.newRequestQueue(this);	
		mTabs=new Button[4];
		
		fragment1 = new IndexFragment();
		fragment2 = new NewsFragment();
		fragment3 = new HQFragment();
		fragment4 = new MeFragment();
		// The array holds the same instances as fragment1..4, so isAdded checks on the array see
		// the transaction committed in initLayout.
		fragments = new Fragment[] { fragment1, fragment2, fragment3,fragment4 };
		init();				
		// The update check runs once per creation of this activity, after the tabs are set up.
		httpRequest();
	}

	@Override
	public void initLayout() {
		button1=(Button)findViewById(R.id.btn1);
		button2=(Button)findViewById(R.id.btn2);
		button3=(Button)findViewById(R.id.btn3);
		button4=(Button)findViewById(R.id.btn4);
		mTabs[0] = button1;
		mTabs[1] = button2;
		mTabs[2] = button3;
		mTabs[3] = button4;
		// 把第一个选中
		mTabs[0].setSelected(true);
		// Only the first fragment is added at start; each other one is added the first time its
		// tab is shown.
		if (!fragments[0].isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_activity_fragment_layout, fragment1)
					.show(fragment1).commit();
		// if a Fragment is not added to activity before,
		// commit it and show it
		}
	}
	
	@Override
	public void initListener(){
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// 按钮点击事件
	public void onTabSelect(View view) {
		// Wired by view id; ids other than the four tab buttons match no case and change nothing.
		switch (view.getId()) {
		case R.id.btn1:
			index = 0;
			showFragment(index);
			break;
		case R.id.btn2:
			index = 1;
			showFragment(index);
			break;
		case R.id.btn3:
			index = 2;
			showFragment(index);
			break;
		case R.id.btn4:
			index = 3;
			showFragment(index);
			break;
		}

	}

	// 显示相应的Fragment
	public void showFragment(int index) {
		// 先得到Fragment的管理类
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		// Each branch selects one button, hides the other three fragments and adds the chosen one
		// only if it is absent; an index outside 0 to 3 matches no branch and the transaction is
		// never committed.
		if (index == 0) { // 第一个Fragment作为显示的
			mTabs[1].setSelected(false);
			mTabs[2].setSelected(false);
			mTabs[0].setSelected(true);
			mTabs[3].setSelected(false);
			// 把其他Fragment隐藏
			trx.hide(fragments[1]).hide(fragments[2]).hide(fragments[3]);

			// 再判断有没有添加进去这个Fragment
			if (!fragments[0].isAdded()) {
				trx.add(R.id.main_activity_fragment_layout, fragments[0]);
			}
			// 显示Fragment
			trx.show(fragments[0]).commit();

		} else if (index == 1) { // 第二个Fragment作为显示的
			mTabs[0].setSelected(false);
			mTabs[2].setSelected(false);
			mTabs[1].setSelected(true);
			mTabs[3].setSelected(false);
			trx.hide(fragments[0]).hide(fragments[2]).hide(fragments[3]);
			if (!fragments[1].isAdded()) {
				trx.add(R.id.main_activity_fragment_layout, fragments[1]);
			}
			trx.show(fragments[1]).commit();
		} else if (index == 2) { 
			mTabs[0].setSelected(false);
			mTabs[1].setSelected(false);
			mTabs[2].setSelected(true);
			mTabs[3].setSelected(false);
			trx.hide(fragments[0]).hide(fragments[1]).hide(fragments[3]);
			if (!fragments[2].isAdded()) {
				trx.add(R.id.main_activity_fragment_layout, fragments[2]);
			}
			trx.show(fragments[2]).commit();
		} else if (index == 3) { 
			mTabs[0].setSelected(false);
			mTabs[1].setSelected(false);
			mTabs[2].setSelected(false);
			mTabs[3].setSelected(true);
			trx.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]);
			if (!fragments[3].isAdded()) {
				trx.add(R.id.main_activity_fragment_layout, fragments[3]);
			}
			trx.show(fragments[3]).commit();
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Example: a press at 10000 ms with firstTime 0 differs by 10000, so only the toast
			// shows and firstTime becomes 10000; a press at 10800 then differs by 800 and kills
			// the process.
			if (secondTime - firstTime > 1500) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;
				flag = true;
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				flag = true;
			}
		}
		// True for the back key in both branches, so the default back handling never runs here;
		// any other key returns false.
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; mQueue.stop then halts the queue's cache and
		// network dispatchers.
		unregisterReceiver(receiver);
		mQueue.stop();
	}
	
	//注册 广播
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showFragment(0);
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void httpRequest(){
		String path = AnalysisJsonUtil.updateUrl;
		request = new JsonObjectRequest(path, null, l, el);
		// 8000 ms initial timeout, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(
				8000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}
	
	Response.Listener<JSONObject> l = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			mQueue.cancelAll(request);
			try {
				VersionInfo versionInfo = AnalysisJsonUtil.analysisUpdate(response);
				version = versionInfo.getVersion();
				updateApkPath = versionInfo.getUrl();	
				updateApkcontent = versionInfo.getDescription();
				versionname = CheckUpdateHelpClass.getVersionName(MainActivity.this);
				// Both branches write the same three splash-image keys, only in a different order;
				// the image version becomes a string by appending "".
				if(Storage.getString(getApplicationContext(), "loding_image_state_image_ver").equals("")){
					Storage.saveString(getApplicationContext(), "loding_image_state", versionInfo.getState());
					Storage.saveString(getApplicationContext(), "loding_image_state_image", versionInfo.getState_image());
					Storage.saveString(getApplicationContext(), "loding_image_state_image_ver", versionInfo.getState_image_ver() + "");
				}else{
					Storage.saveString(getApplicationContext(), "loding_image_state_image_ver", versionInfo.getState_image_ver() + "");
					Storage.saveString(getApplicationContext(), "loding_image_state", versionInfo.getState());
					Storage.saveString(getApplicationContext(), "loding_image_state_image", versionInfo.getState_image());
				}
				// Versions are compared as strings, so "1.10" and "1.1" differ. Matching
				// getLastver() shows the forced dialog unless that version is installed; otherwise
				// the optional one is offered only when the server version differs from the
				// installed version name.
				if(version.equals(versionInfo.getLastver()) && !version.equals(versionname)){
					Message msg = new Message();
					msg.what = COMPEL_UPDATE;
					handler2.sendMessage(msg);
				}else{
					if(!version.equals(versionname)){ 
						// A file left from an earlier download of this version is deleted before
						// the optional dialog is posted.
						File file = new File(GbbHelpClass.getSDPath() + "/mddForAndroid/download",
								"mddForAndroid" + version + ".apk");
						if (file.exists()) {
							file.delete();
						}
						Message msg = new Message();
						msg.what = UPDATA_CLIENT;
						handler2.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any parse or storage failure is only printed, and no dialog appears.
				e.printStackTrace();
			}
		}
	};
	
	Response.ErrorListener el = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try{
				// If getMessage() returns null, equals throws and the catch below shows the same
				// toast; any other non-timeout message shows nothing.
				if(error.getMessage().equals("com.android.volley.TimeoutError")){
					if(dlg != null){
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
				}
			}catch(Exception ex){
				if(dlg != null){
					dlg.dismiss();
				}
				ShowToast("网络不给力!");
			}
		}
	};

	/**
	 * Created on the main thread, so the download thread posts DOWN_ERROR here instead of showing
	 * toasts itself (Dialog.dismiss posts itself to the dialog's thread).
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// true selects the optional dialog; COMPEL_UPDATE below passes false for the forced
			// one.
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog(true);
				break;
			case GET_UNDATAINFO_ERROR:
				ShowToast("获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				// 下载apk失败
				ShowToast("下载新版本失败");
				break;
			case COMPEL_UPDATE:
				showUpdataDialog(false);
				break;
			}
		}
	};

	/**
	 * bool true offers an optional update whose text is the server description; false shows the
	 * forced message, and cancelling it kills the process. Back and outside touches are disabled,
	 * so one of the two buttons must be pressed.
	 */
	protected void showUpdataDialog(final boolean bool) {
		final AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		if(!bool){
			builer.setMessage("当前版本太低,请更新最新版本!\n点击取消退出程序!");
		}else{
			builer.setMessage(updateApkcontent);
		}
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 if(!bool){
					 android.os.Process.killProcess(android.os.Process.myPid());
					 System.exit(0);
				 }else{
				   builer.create().dismiss();
				 }
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();	
	}

	/**
	 * 显示版本更新通知对话框
	 */
	protected void showNoUpdataDialog() {
		final AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("当前是最新版本!");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 下载apk
	 */
	@SuppressWarnings("static-access")
	protected void downLoadApk() {
		final ProgressDialog pd; 
		pd = new ProgressDialog(this);
		// With back and outside touches disabled, the Cancel button is the only way to leave this
		// dialog.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(pd.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		// Cancel deletes the apk file for this version and dismisses pd; the worker checks
		// pd.isShowing() afterwards to skip installation.
		pd.setButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
			   File file = new File(GbbHelpClass.getSDPath() + "/mddForAndroid/download",
						"mddForAndroid" + version + ".apk");
			   if (file.exists()) {
				  file.delete();
			   }
			   pd.dismiss();
			}
		});
		pd.show();
		new Thread() {
			public void run() {
				try {
					// Blocks this worker thread until the helper returns the file or throws.
					File file = CheckUpdateHelpClass.getFileFromServer(updateApkPath,
							pd, version);
					// Waits another 3 seconds before checking; a Cancel press during this wait
					// still prevents installation.
					sleep(3000);
					// A mismatched apk is deleted, and the thrown exception goes to the catch,
					// which reports it like any download failure.
					if (!isSignedAsThisApp(file)) {
						if (file != null && file.exists()) {
							file.delete();
						}
						throw new SecurityException("apk signature mismatch");
					}
					if (pd.isShowing()) {// 取消下载后不再安装
						installApk(file);
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// Every failure, signature mismatch included, ends with pd dismissed and
					// handler2 showing the failure toast on the main thread.
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler2.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验下载的apk与当前应用包名和签名一致
	private boolean isSignedAsThisApp(File file) {
		// Returns false for a missing file, an archive the package manager cannot read, a
		// different package name, or an archive without signatures.
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compared as sets, so order is ignored: installed {A} against archive {A, B} gives
			// false, while {A, B} against {B, A} gives true.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);

		// Called from the download thread; the file URI with the package-archive MIME type lets
		// the system installer take the apk.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
