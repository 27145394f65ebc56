/*
 * Base fragment that gives subclasses a reused toast, an info log, a loading dialog, two-step view
 * setup and activity launching with string extras plus a stack animation. Subclasses supply
 * initLayout and initListener, which init calls in that order on the same root view. The dialog
 * made by showLoadingDialog is kept in the public dlg field, so callers can pass it to HttpError
 * or ListViewHttpError to be dismissed when a request fails.
 */
package com.eldera.android.mdd.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldera.android.mdd.ui.R;

public abstract class FragmentBase extends Fragment implements View.OnClickListener {

	Toast mToast;
	public MyLoadingDialog dlg = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract void initLayout(View root);

	public abstract void initListener(View root);

	/**
	 * One Toast is created on first use and then reused, so a new message replaces the one
	 * showing; its duration is set by whichever overload creates it first.
	 */
	public void ShowToast(final String text) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	public void ShowToast(final int text) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	public void ShowLog(final String msg) {
		Log.i("LOL_LOG", msg);
	}
	
	public void showLoadingDialog(Context context,String message){
		try {
			// Any failure while inflating or showing is swallowed, so the dialog may not appear
			// and dlg may still hold an earlier dialog.
			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading, null);
			dlg = new MyLoadingDialog(getActivity(),view, R.style.MyDialog);
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
			TextView message_text = (TextView) view.findViewById(R.id.message);
			message_text.setText(message);
		} catch (Exception e) {
		}
	}
	
	public void init(View view){
		initLayout(view);
		initListener(view);
	}
	
	public void startAnimActivity(Class<?> cla, String[] key, String[] value) {
		Intent in = new Intent(getActivity(), cla);
		if (key != null && value != null) {
			// Keys and values pair by index, so value must be at least as long as key.
			for (int i = 0; i < key.length; i++) {
				in.putExtra(key[i], value[i]);
			}
		}
		startActivity(in);
		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			// Runs after startActivity so the animation applies to the transition just started;
			// reflection failures are only printed.
			activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
