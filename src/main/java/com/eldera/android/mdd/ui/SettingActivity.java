/*
 * Settings screen that shows the installed version name, switches between login and logout, and
 * checks for, downloads and installs an update. A tap on the update row queues a Volley JSON
 * request. Its success listener compares the server version with the installed one and posts
 * UPDATA_CLIENT to handler2, which shows the upgrade dialog. Confirming that dialog starts a
 * thread that downloads the apk, checks its package name and signers against the installed app,
 * waits, and opens the installer. Failures on either path reach handler2 as toasts, and logout
 * clears the user data and broadcasts a list refresh.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.CheckUpdateHelpClass;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.model.VersionInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 功能描述：设置功能模块
 */
public class SettingActivity extends BaseActivity {

	/** 登录/退出按钮 */
	private Button login_out_btn;

	/** 用户信息 */
	private UserModel user;

	/** 用户dao */
	private User_DAO dao;

	/** 版本号 */
	private TextView version_text;

	/** 请求客户端 */
	private RequestQueue mQueue;

	/** 字符请求 */
	private StringRequest stringRequest;

	/** Json请求 */
	private JsonObjectRequest request;

	/** 更新下载地址 */
	private String updateApkPath = "";

	/** 更新说明 */
	private String updateApkcontent = "";

	/** 通知用户升级 */
	private final int UPDATA_CLIENT = 0;

	/** 获取更新信息失败 */
	private final int GET_UNDATAINFO_ERROR = 1;

	/** 下载错误 */
	private final int DOWN_ERROR = 2;

	/** 服务器上的版本号 */
	private String version = "";

	/** 当前版本号 */
	private String versionname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// One queue serves the activity's whole life: httpRequest adds to it, the update listener
		// cancels on it, and onDestroy stops it.
		mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new User_DAO(getApplicationContext());
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is derived again from the user table on every resume, so returning from
		// LoginActivity after a login shows the logout text; the null check covers a resume before
		// the button has been found.
		if (login_out_btn != null) {
			// 获取用户信息
			user = dao.findByAll();
			if (user != null) {
				login_out_btn.setText("退出当前账号");
			} else {
				login_out_btn.setText("登录");
			}
		}

	}

	@Override
	public void initLayout() {
		setTitle("系统设置");
		login_out_btn = (Button) findViewById(R.id.login_out_btn);
		version_text = (TextView) findViewById(R.id.version);
		// The two trailing spaces are appended to whatever getVersion returns, which is an empty
		// string when the package lookup fails.
		version_text.setText(getVersion() + "  ");
	}

	@Override
	public void initListener() {
		login_out_btn.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.update_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.update_layout:
			// The loading dialog dlg stays up until the success or error listener dismisses it.
			showLoadingDialog(SettingActivity.this, "检查中...");
			httpRequest();
			break;
		case R.id.login_out_btn:
			// 获取用户信息
			user = dao.findByAll();
			if (user != null) {
				showLoginOut();
			} else {
				Intent in = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(in);
				ActivityAnimator activityAnim = new ActivityAnimator();
				// The animation method is found by name through reflection; if it is missing or
				// fails, only a stack trace is printed and the login screen has still been
				// started.
				try {
					activityAnim.getClass()
							.getMethod("slideTopBottomAnimation",
									Activity.class)
							.invoke(activityAnim, SettingActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		String version = "";
		try {

			PackageManager manager = this.getPackageManager();

			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 弹出退出登录警告
	protected void showLoginOut() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");
		builer.setMessage("确定退出账号?");

		// Confirming removes the user row, blanks the stored uid, token and dtime rather than
		// removing the keys, empties the optional-domain and user-prop tables, then broadcasts
		// refresh_optional_list so receivers of that action can rebuild.
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
				// 删除用户表，退出登录
				dao.deleteModel();
				// 清除本地存储token
				Storage.saveString(getApplicationContext(), "uid", "");
				Storage.saveString(getApplicationContext(), "token", "");
				Storage.saveString(getApplicationContext(), "dtime", "");
				// 删除自选表中的数据
				Optional_Domain_DAO domain_dao = new Optional_Domain_DAO(
						getApplicationContext());
				domain_dao.deleteModel();
				// 自选新增属性
				User_Prop_DAO prop_dao = new User_Prop_DAO(
						getApplicationContext());
				prop_dao.deleteModel();
				// The label is set here because closing a dialog in the same activity does not run
				// onResume again.
				login_out_btn.setText("登录");
				Intent intent = new Intent();
				// 发送广播刷新自选列表
				intent.setAction("refresh_optional_list");
				sendBroadcast(intent);
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	// 执行http请求,检查更新
	private void httpRequest() {
		// 服务器升级请求地址及返回参数
		String path = AnalysisJsonUtil.updateUrl;
		// With a null body, Volley's JsonObjectRequest sends a GET.
		request = new JsonObjectRequest(path, null, updateListener,
				errorListener);
		// 8000 ms first timeout and one retry; Volley grows the timeout by timeout times 1.0, so
		// the retry waits 16000 ms before errorListener runs.
		request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		mQueue.add(request);
	}

	Response.Listener<JSONObject> updateListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (dlg != null) {
				dlg.dismiss();
			}
			// 取消请求
			mQueue.cancelAll(request);
			try {
				VersionInfo versionInfo = AnalysisJsonUtil
						.analysisUpdate(response);
				// Parsing errors, or a null version reaching the equals call, land in the catch
				// and post GET_UNDATAINFO_ERROR.
				version = versionInfo.getVersion();
				updateApkPath = versionInfo.getUrl();
				updateApkcontent = versionInfo.getDescription();
				// 获取当前版本号
				versionname = CheckUpdateHelpClass
						.getVersionName(getApplicationContext());
				// Any difference counts as an update, not only a higher one: installed 2.0 against
				// server 2.1 shows the dialog, and so would server 1.9.
				if (!version.equals(versionname)) {
					// The same directory and name are rebuilt by the cancel button in downLoadApk;
					// version 2.1 gives mddForAndroid2.1.apk.
					File apkFile = new File(
							GbbHelpClass.getSDPath() + "/mddForAndroid/download",
							"mddForAndroid" + version + ".apk");
					// An apk left from an earlier download of this version is deleted before the
					// upgrade dialog is shown.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler2.sendMessage(msg);
				} else {
					ShowToast("已是最新版本!");
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler2.sendEmptyMessage(GET_UNDATAINFO_ERROR);
			}
		}
	};

	/** 更新请求的错误监听器 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("TAG", error.getMessage(), error);
			try {
				// A null message throws inside the try. The catch then shows the same toast, so a
				// missing message is handled like a timeout. Any other error reports that the update
				// information could not be fetched.
				if (error.getMessage().equals(
						"com.android.volley.TimeoutError")) {
					if (dlg != null) {
						dlg.dismiss();
					}
					ShowToast("网络不给力!");
				} else {
					if (dlg != null) {
						dlg.dismiss();
					}
					handler2.sendEmptyMessage(GET_UNDATAINFO_ERROR);
				}
			} catch (Exception e) {
				if (dlg != null) {
					dlg.dismiss();
				}
				ShowToast("网络不给力!");
			}
		}
	};

	/**
	 * 消息处理 handler
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The three codes map to the upgrade dialog and two failure toasts; DOWN_ERROR comes
			// from the download thread, and this handler, created with the activity, runs the
			// toast on the thread that created it.
			switch (msg.what) {
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 获取更新信息失败
				ShowToast("获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				// 下载apk失败
				ShowToast("下载新版本失败");
				break;
			}
		}
	};

	// 弹出版本升级对话框
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(updateApkcontent);
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		// Neither the back key nor a touch outside closes the dialog, so the user must pick a
		// button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void showNoUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage("当前是最新版本!");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	// 从服务器中下载APK
	protected void downLoadApk() {
		final ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		// Cancel deletes the apk file for this version and dismisses pd; the worker thread keeps
		// running but finds pd no longer showing and skips installing.
		pd.setButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						File file = new File(
								GbbHelpClass.getSDPath() + "/mddForAndroid/download",
								"mddForAndroid" + version + ".apk");
						if (file.exists()) {
							file.delete();
						}
						pd.dismiss();
					}
				});
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The helper receives pd together with the download url and the server version
					// string.
					File file = CheckUpdateHelpClass.getFileFromServer(
							updateApkPath, pd, version);
					// A file whose package name or signer set differs from the installed app is
					// deleted, and the thrown exception takes the DOWN_ERROR path.
					if (!hasSameSigner(file)) {
						file.delete();
						throw new IllegalStateException(
								"package signature mismatch");
					}
					// During this three second pause a tap on cancel dismisses pd, after which
					// isShowing is false and nothing is installed.
					sleep(3000);
					if (pd.isShowing()) {// 取消下载后不再安装
						installApk(file);
					}
					pd.dismiss();
				} catch (Exception e) {
					// Any failure, including the signature mismatch, dismisses the progress dialog
					// and reports through handler2.
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler2.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验下载的apk与当前应用包名及签名一致
	private boolean hasSameSigner(File file) {
		// Every failure returns false instead of throwing, so an unreadable archive counts as a
		// mismatch.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// A null result means the file could not be parsed as a package; a different package
			// name also rejects it.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Signers are compared as sets, ignoring order and repeats: archive {A,B} against
			// installed {B,A} matches, while {A} against {A,B} does not.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 安装下载apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The intent is started from the download thread, only after the signer check has passed.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
