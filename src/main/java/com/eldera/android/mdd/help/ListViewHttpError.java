/*
 * Volley error listener for XListView screens: on a failed request it first stops the list's
 * refresh and load-more states, then dismisses the loading dialog if one was given.
 */
package com.eldera.android.mdd.help;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldera.android.mdd.view.XListView;

public class ListViewHttpError implements Response.ErrorListener{
	public MyLoadingDialog dlg = null;
	private XListView listView;
	public ListViewHttpError(MyLoadingDialog dlg,XListView listView){
		this.dlg = dlg;
		this.listView = listView;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
		listView.stopRefresh();
		listView.stopLoadMore();
		
		try {
			// A null error message throws here; the catch still dismisses the dialog.
			if (error.getMessage().equals(
					"com.android.volley.TimeoutError")) {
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
