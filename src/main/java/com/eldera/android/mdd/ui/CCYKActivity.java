/*
 * Screen for entering a buy or sell order on one domain: it receives the domain model and optional
 * prefilled quantity and price through the Intent, validates the form, submits the order as a GET
 * URL through a Volley queue, and on a "200" reply updates the local holdings table, broadcasts a
 * refresh and closes itself. The buy or sell choice lives in salebuy and is toggled through a
 * small picker dialog; a sell of exactly the held quantity goes through a confirmation dialog
 * first. num and price are reread from the fields on submit and read again by the response
 * listener.
 */
package com.eldera.android.mdd.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.MyDialog;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CCYKActivity extends BaseActivity{
	/**
	 * Supplies the name, code, total count and held quantity used in validation.
	 */
	private DoMainModel doMainModel;
	private TextView state;
	private String price;//价格
	private EditText num_edit;
	private String num; //数量
	private EditText price_edit;//价格
	private String name;//域名名称
	private User_Prop_DAO dao;
	private Optional_Domain_DAO o_dao;
	//买卖标识  1买入 0卖出
	private int salebuy = 1;
	private MyDialog dialog;
	private RequestQueue mQueue; 
	private StringRequest stringRequest;
	private String domaincode;
	private String uid ="";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccyk);
    	mQueue = Volley.newRequestQueue(getApplicationContext());
		dao = new User_Prop_DAO(getApplicationContext());
		o_dao = new Optional_Domain_DAO(getApplicationContext());
		
		// The "domain" extra must be present; without it the next line throws a
		// NullPointerException.
		doMainModel = (DoMainModel)getIntent().getSerializableExtra("domain");
		name = doMainModel.getD_domain()+ doMainModel.getD_domainfix();
		num = getIntent().getStringExtra("num");
	    price = getIntent().getStringExtra("price");
	    uid =  Storage.getString(getApplicationContext(), "uid");
	    domaincode = doMainModel.getD_code();
		// Called after name, num and price are assigned, since initLayout writes them into the
		// title and fields.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so no request is processed after the screen is gone.
		mQueue.stop();
	}
	
	@Override
	public void initLayout() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(name);
		state = (TextView)findViewById(R.id.state);
		num_edit  = (EditText)findViewById(R.id.num_edit);
		price_edit  = (EditText)findViewById(R.id.price_edit);
		num_edit.setText(num);
		price_edit.setText(price);
		// Starts in buy mode, matching the initial salebuy of 1.
		state.setText("买入");
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		state.setOnClickListener(this);
		num_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the field whenever its whole content is a single "0", so input cannot
				// start with zero; the setText fires this watcher again with "", which does not
				// match, so it does not loop.
				if(s.toString().equals("0"))
					num_edit.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		price_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as the quantity field.
				if(s.toString().equals("0"))
					price_edit.setText("");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.save:
			// Checks run in order: empty fields, non-numeric text, zero or negative values, then
			// quantity against total count; each failure shows a toast and sends nothing. Example:
			// quantity 5 with total count 3 passes the first three checks and is rejected by the
			// last.
			num = num_edit.getText().toString();
			price = price_edit.getText().toString();
			if (num.equals("")||price.equals("")) {
				ShowToast("请输入数量或价格!");
				return;
			}
			if(!GbbHelpClass.isNumeric(num)||!GbbHelpClass.isNumeric(price)){
				ShowToast("输入格式有误!");
				return;
			}
			// Both values are parsed as int here, so a price such as "1.5" makes Integer.parseInt
			// throw NumberFormatException.
			if(Integer.parseInt(num)<=0||Integer.parseInt(price)<=0){
				ShowToast("输入不能为0!");
				return;
			}
			if(Integer.parseInt(num)<=doMainModel.getD_totalcount()){
				// Selling the whole holding clears the record afterwards, so a confirmation dialog
				// comes first. A buy of the same quantity goes straight through.
				if (salebuy == 0 && doMainModel.getNum()==Integer.parseInt(num)) {
					showSellAllDialog();
				}else{					
					showLoadingDialog(this,"正在提交");
					httpRequest(salebuy, domaincode, num,price);
				}
			}else{
				ShowToast("输入数量不能大于域名总数量!");
			}
			break;
		// These three ids come from the picker built by showDialog: the first sets buy, the second
		// sell, the third only closes it; dialog is set because those views exist only after
		// showDialog ran.
		case R.id.item_popupwindows_camera:
			salebuy = 1;
			state.setText("买入");
			dialog.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			salebuy = 0;
			state.setText("卖出");
			dialog.dismiss();
			break;
		case R.id.item_popupwindows_cancel:
			dialog.dismiss();
			break;
		case R.id.state:
			showDialog();
			break;
		default:
			break;
		}

	}
	//选择状态
	private void showDialog() {
		// A new picker is built on each tap and replaces the previous reference in dialog; taps on
		// its items come back to onClick.
		View parentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_user_logo_or_bg, null);
		dialog = new MyDialog(this, parentView, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		parentView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		parentView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		parentView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

	}
	//提交
	private void httpRequest(int salebuy,String domaincode,String mount,String price) {
		// If encoding throws, datas stays empty and the URL is built with no parameters.
		String[] datas = {};
		try {
			// Only dtime is URL-encoded as UTF-8; the other values are appended as they are.
			datas = new String[] { "uid="+Storage.getString(getApplicationContext(), "uid"),"token="+Storage.getString(getApplicationContext(), "token"),
					 "dtime="+URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),"utype="+Storage.getString(getApplicationContext(), "utype"),
					 "salebuy="+salebuy,  "domaincode="+domaincode, "mount="+mount, "price="+price};
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String path = GbbHelpClass.getUrl("/userprop/add_domainprop", datas);
		stringRequest = new StringRequest(path,l, new HttpError(dlg));
		// Timeout from AnalysisJsonUtil.overtime, one retry, backoff multiplier 1.0 so the retry
		// keeps the same timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
		mQueue.add(stringRequest);
	}
	
	Response.Listener<String> l = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			try {
				JSONObject jsonObject = new JSONObject(s);
				String code = jsonObject.getString("code");
				// Any other code shows the server's message and only closes the loading dialog.
				if (code.equals("200")) {
					int num1 = Integer.parseInt(num);
					float price1 = Float.parseFloat(price);
					// The parsed entry's amount decides the outcome: above 0 stores it with the
					// submitted flag, quantity and price; 0 or less removes the holding for this
					// domain code.
					PropModel goBuyModel = AnalysisJsonUtil.analysisGetCCYK(o_dao, doMainModel, s);
						if (goBuyModel.getPl_amount()>0) {
							goBuyModel.setPl_salebuy(salebuy);
							goBuyModel.setPl_amount(num1);
							goBuyModel.setPl_price(price1);
							dao.addModel(goBuyModel);
						}else{
							//移除出持仓
							dao.deleteModelToCode(domaincode);
						}

					//通知刷新自选列表
					Intent i = new Intent();
					i.setAction("refresh_optional_list");
					CCYKActivity.this.sendBroadcast(i);
					// Closes the loading dialog and the screen 1000 ms after the broadcast is
					// sent.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (dlg != null) {
								dlg.dismiss();
							}
							backAnimActivity();
						}
					}, 1000);
				}else {
					String message = jsonObject.getString("message");
					ShowToast(message);
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dlg!=null) {
					dlg.dismiss();
				}
			}

		}
	};
	/**
	 * Shown only for a sell whose quantity equals the held quantity; "是" submits with the current
	 * salebuy, num and price, and a touch outside does not close the dialog.
	 */
	protected void showSellAllDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");
		builer.setMessage("您的卖出数量等于持仓数量,卖出后交易记录将清除,是否继续操作?");
		builer.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog(CCYKActivity.this,"正在提交");
				httpRequest(salebuy, domaincode, num,price);
			}
		});
		builer.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builer.create().dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

}
