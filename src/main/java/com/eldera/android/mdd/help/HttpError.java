/*
 * Volley error listener that dismisses the given loading dialog when a request fails, whether the
 * error is a timeout, another error, or has a null message that makes the comparison throw.
 */
package com.eldera.android.mdd.help;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HttpError implements Response.ErrorListener{

	public MyLoadingDialog dlg = null;
	
	public HttpError(MyLoadingDialog dlg) {
		this.dlg = dlg;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		try {
			if (error.getMessage().equals("com.android.volley.TimeoutError")) {
				if(dlg != null){
					dlg.dismiss();
				}
			} else {
				if(dlg != null){
					dlg.dismiss();
				}
			}
		} catch (Exception e) {
			if(dlg != null){
				dlg.dismiss();
			}
		}
	}

}
