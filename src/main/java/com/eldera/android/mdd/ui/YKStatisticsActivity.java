/*
 * Shows a holdings profit-and-loss summary above a list of held domains. On each resume a
 * background task loads every locally stored domain, then a Volley request fetches the user's
 * holdings from the server. The response listener keeps the local domains whose code matches a
 * holding, copies price and amount onto them and saves them back. It then totals held-position
 * profit, its rate, today's profit and market value from locally stored trade records and writes
 * them into the list header. Pull-to-refresh reloads and refetches, the refresh button only
 * refetches, and the share button posts a watermarked screenshot of the list.
 */
package com.eldera.android.mdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.mdd.adapter.YKStatisticsAdapter;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.AnalysisJsonUtil;
import com.eldera.android.mdd.help.BaseActivity;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.HttpError;
import com.eldera.android.mdd.help.NetUtil;
import com.eldera.android.mdd.help.ShareUtil;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.model.PropModel;
import com.eldera.android.mdd.view.XListView;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class YKStatisticsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private User_Prop_DAO p_dao;
    private Search_Domain_DAO search_domain_dao;
    /**
     * Domains read by findByAll in MyAsyn; this is the source matched against server holdings, and
     * it is replaced by a new list on each load rather than cleared.
     */
    private ArrayList<DoMainModel> doMainModelList;
    /**
     * Domains that matched a server holding, in the order of doMainModelList. The adapter holds
     * this same list object, so the code only clears and refills it and never reassigns it.
     */
    private ArrayList<DoMainModel> doMainModels;
    /**
     * Holdings parsed from the last successful response; each one carries a domain code, a price
     * and an amount.
     */
    private ArrayList<PropModel> propModelList;
    /**
     * Scratch list of the locally stored trade records for the domain currently being totalled,
     * overwritten for each domain.
     */
    private ArrayList<PropModel> propModels;
    private YKStatisticsAdapter adapter;
    private TextView ccyk_text;
    private TextView ccykl_text;
    private TextView dryk_text;
    private TextView ymsz_text;
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    private XListView xListView;
    /**
     * Header inflated in initLayout; it holds the four summary text views.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ykstatistics);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        search_domain_dao = new Search_Domain_DAO(getApplicationContext());
        p_dao = new User_Prop_DAO(getApplicationContext());
        doMainModelList = new ArrayList<DoMainModel>();
        doMainModels = new ArrayList<DoMainModel>();
        propModelList = new ArrayList<PropModel>();
        propModels = new ArrayList<PropModel>();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still queued are no longer processed once the
        // activity is gone.
        mQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the list exists its own refresh indicator is shown, otherwise a loading dialog.
        // Either way MyAsyn reloads the local domains before the request, and the response
        // handling dismisses the dialog and stops the indicator.
        if (xListView != null) {
            xListView.startRefresh();
        } else {
            showLoadingDialog(YKStatisticsActivity.this, "正在查询...");
        }
        new MyAsyn().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The first two list positions carry no domain, so position 2 maps to index 0 of
        // doMainModels, position 3 to index 1, and so on.
        if (position > 1) {
            DoMainModel doMainModel = doMainModels.get(position - 2);
            Intent in = new Intent(getApplicationContext(), MyCCYKActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("domain", doMainModel);
            in.putExtras(bundle);
            startActivity(in);
            ActivityAnimator activityAnim = new ActivityAnimator();
            try {
                // The transition animation is invoked by reflection after startActivity; if it
                // fails the exception is only printed and the new screen still opens.
                activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initLayout() {
        view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_ykstatistics, null);
        ccyk_text = (TextView) view.findViewById(R.id.ccyk_text);
        ccykl_text = (TextView) view.findViewById(R.id.ccykl_text);
        dryk_text = (TextView) view.findViewById(R.id.dryk_text);
        ymsz_text = (TextView) view.findViewById(R.id.ymsz_text);
        xListView = (XListView) findViewById(R.id.list);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setRefreshTime(GbbHelpClass.getTime3());
        xListView.setXListViewListener(this);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        xListView.addHeaderView(view);
        adapter = new YKStatisticsAdapter(getApplicationContext(), doMainModels);
        xListView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            case R.id.share_btn:
                addShare();
                break;
            case R.id.refresh_btn:// 刷新
                // Only the request is rerun here; doMainModelList from the last MyAsyn load is
                // reused, so domains stored since then are not matched.
                xListView.startRefresh();
                getOptionalList();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // When getAPNType returns -1 no request is made, and the indicator is stopped at once so
        // it does not keep spinning.
        if (NetUtil.getAPNType(getApplicationContext()) != -1) {
            new MyAsyn().execute();
        } else {
            xListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetUtil.getAPNType(getApplicationContext()) != -1) {
        }
    }

    class MyAsyn2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    class MyAsyn extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // A new list replaces the old one, which a response on the main thread may still read.
            doMainModelList = search_domain_dao.findByAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the main thread after the load has finished, so the request is sent
            // only once the new doMainModelList is in place.
            getOptionalList();
        }
    }

    private void getOptionalList() {
        String uid = Storage.getString(getApplicationContext(), "uid");
        String[] datas = null;
        try {
            // dtime is URL-encoded because it is sent as a query value. UTF-8 is always supported,
            // but if the exception were thrown no request would be queued.
            datas = new String[]{
                    "uid=" + uid,
                    "token=" + Storage.getString(getApplicationContext(), "token"),
                    "dtime=" + URLEncoder.encode(Storage.getString(getApplicationContext(), "dtime"), "utf-8"),
                    "utype=" + Storage.getString(getApplicationContext(), "utype"),
            };
            String path = GbbHelpClass.getUrl("/userprop/get_userporp/" + uid, datas);
            stringRequest = new StringRequest(path, getOptionalList_l, new HttpError(dlg));
            // One retry after AnalysisJsonUtil.overtime. Volley adds the timeout times the
            // multiplier, so with 1.0 the retry waits twice as long as the first try.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(AnalysisJsonUtil.overtime, 1, 1.0f));
            mQueue.add(stringRequest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    Response.Listener<String> getOptionalList_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // The refresh time is updated before parsing, so it also changes when the response
            // carries an error code.
            xListView.setRefreshTime(GbbHelpClass.getTime3());
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(s);
                ShowLog(s);
                final String code = jsonObject.getString("code");
                // Any code other than the string "200" is treated as a server-side failure and
                // shown through the message field.
                if (code.equals("200")) {
                    propModelList.clear();
                    propModelList = AnalysisJsonUtil.analysisGetOptionalToYKStatistics(s);
                    doMainModels.clear();
                    // Each local domain is checked against every holding. A match takes the
                    // holding's price and amount and is added to doMainModels, while domains
                    // without a holding are left out. Example: holdings for A and C against local
                    // A, B, C give A, C.
                    for (DoMainModel doMainModel : doMainModelList)
                        for (PropModel propModel:propModelList) {
                            if (propModel.getPl_domaincode().equals(doMainModel.getD_code())) {
                                doMainModel.setPj_price(propModel.getPl_price());
                                doMainModel.setNum(propModel.getPl_amount());
                                doMainModels.add(doMainModel);
                                // The matched price and amount are written back to local storage,
                                // so other screens that read the domain see them.
                                search_domain_dao.updateDomain(doMainModel);
                            }
                        }

                    try {
                        float ljyk = 0;
                        float dryk = 0;
                        float sz = 0;
                        float z_cb = 0;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        if (doMainModels.size() > 0) {
                            for (DoMainModel doMainModel:doMainModels) {
                                // Totals use locally stored trade records, not the server amounts
                                // set above.
                                propModels = p_dao.findByCode(doMainModel.getD_code());
                                if (propModels.size() > 0) {
                                    float cb = 0;
                                    int num = 0;
                                    int pj_ym_num = 0;
                                    float dg_dryk = 0;
                                    for (PropModel propModel:propModels) {
                                        // A salebuy of 1 counts as a buy. Any other value counts
                                        // as a sale and lowers the held quantity without changing
                                        // the average price.
                                        if (propModel.getPl_salebuy() == 1) {
                                            num += propModel.getPl_amount();
                                            pj_ym_num += propModel.getPl_amount();
                                            cb += propModel.getPl_amount() * propModel.getPl_price();
                                        } else {
                                            num -= propModel.getPl_amount();
                                        }
                                    }
                                    // Average buy price uses only bought quantity. Example: buy 10
                                    // at 5 and 10 at 7 gives cb 120, pj_ym_num 20, pj_price 6; a
                                    // later sale of 5 leaves num 15. With no buys it counts as 0.
                                    float pj_price = pj_ym_num > 0 ? cb / pj_ym_num : 0;
                                    // The cost of the quantity still held is added up so that the
                                    // rate below can be computed over all domains.
                                    z_cb += pj_price * num;
                                    for (PropModel propModel:propModels) {
                                        if (propModel.getPl_salebuy() == 1) {
                                            try {
                                                // Only the date part of pl_dtime before the first
                                                // space is parsed. When daysBetween gives at least
                                                // 1, the record is valued against the close price,
                                                // otherwise against the average buy price. Example:
                                                // current 8, close 7.5, average 6 and amount 10 add
                                                // 5 or 20.
                                                if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()), sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
                                                    dg_dryk += (doMainModel.getD_currentprice() - doMainModel.getD_closeprice()) * propModel.getPl_amount();
                                                } else {
                                                    dg_dryk += (doMainModel.getD_currentprice() - pj_price) * propModel.getPl_amount();
                                                }
                                            } catch (ParseException e) {
                                                // A record whose date fails to parse adds nothing to
                                                // today's profit, while the other records still
                                                // count.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                if (GbbHelpClass.daysBetween(sdf.parse(GbbHelpClass.getTime2()), sdf.parse(propModel.getPl_dtime().split(" ")[0])) >= 1) {
                                                    // Sales use the same two cases as buys but subtract,
                                                    // so a sold amount cancels its share of today's
                                                    // profit.
                                                    dg_dryk -= (doMainModel.getD_currentprice() - doMainModel.getD_closeprice()) * propModel.getPl_amount();
                                                } else {
                                                    dg_dryk -= (doMainModel.getD_currentprice() - pj_price) * propModel.getPl_amount();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Held profit uses the net quantity. Example: current 8,
                                    // average 6 and 15 still held add 30.
                                    ljyk += (doMainModel.getD_currentprice() - pj_price) * num;
                                    dryk += dg_dryk;
                                    sz += num * doMainModel.getD_currentprice();
                                } else {
                                    // A domain with no local records stays listed but adds zero to
                                    // every total.
                                    ljyk += 0;
                                    dryk += 0;
                                    sz += 0;
                                }
                            }
                            // z_cb is the cost of the quantities still held, at their average
                            // buy price. Example: sz 150 and z_cb 120 give 0.25, shown as
                            // "25.00%". Without a cost (no local records) the rate is 0.
                            float ccykl = z_cb != 0 ? (sz - z_cb) / z_cb : 0;
                            // Positive values are shown in red, while zero and negative values are
                            // shown in green.
                            if (ljyk > 0) ccyk_text.setTextColor(getResources().getColor(R.color.red));
                            else ccyk_text.setTextColor(getResources().getColor(R.color.green));
                            // DecimalFormat with "#" prints a whole number using half-even
                            // rounding, so 12.5 shows "12" and 13.5 shows "14".
                            ccyk_text.setText(new DecimalFormat("#").format(ljyk));
                            // The rate becomes a percentage rounded half-up to two places; for
                            // example, 0.25 becomes 25.00.
                            BigDecimal bd = new BigDecimal(ccykl * 100);
                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                            ccykl_text.setText(bd + "%");
                            if (ccykl > 0) ccykl_text.setTextColor(getResources().getColor(R.color.red));
                            else ccykl_text.setTextColor(getResources().getColor(R.color.green));
                            if (dryk > 0) dryk_text.setTextColor(getResources().getColor(R.color.red));
                            else dryk_text.setTextColor(getResources().getColor(R.color.green));
                            dryk_text.setText(new DecimalFormat("#").format(dryk));
                            ymsz_text.setText(new DecimalFormat("#").format(sz));
                        } else {
                            // With no matched domains, all four figures are reset to a grey "0" so
                            // values from an earlier refresh do not remain.
                            ccyk_text.setTextColor(getResources().getColor(R.color.grey));
                            ccykl_text.setTextColor(getResources().getColor(R.color.grey));
                            dryk_text.setTextColor(getResources().getColor(R.color.grey));
                            ymsz_text.setTextColor(getResources().getColor(R.color.grey));
                            ccyk_text.setText("0");
                            ccykl_text.setText("0");
                            dryk_text.setText("0");
                            ymsz_text.setText("0");
                        }
                    } catch (Exception e) {
                        // A runtime failure while totalling only dismisses the dialog. The code
                        // below still runs, so the refresh stops and the list is still updated.
                        if (dlg != null) {
                            dlg.dismiss();
                        }
                    }
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    xListView.stopRefresh();
                    // The adapter is normally created in initLayout over doMainModels. Because
                    // that list was refilled in place, a notify is enough to redraw it.
                    if (adapter == null) {
                        adapter = new YKStatisticsAdapter(getApplicationContext(), doMainModels);
                        xListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String error_message = jsonObject.getString("message");
                    // The server's message text is shown as is, and the list keeps the rows from
                    // the previous successful response.
                    ShowToast(error_message);
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    xListView.stopRefresh();
                }
            } catch (JSONException e) {
                // Unparseable JSON or a missing code or message key ends here, and the dialog and
                // indicator are cleared so the screen does not stay busy.
                e.printStackTrace();
                if (dlg != null) {
                    dlg.dismiss();
                }
                xListView.stopRefresh();
            }
        }
    };

    private void addShare() {
        // The list is captured through its drawing cache, which covers only the rows currently
        // drawn.
        xListView.setDrawingCacheEnabled(true);
        xListView.buildDrawingCache();
        // The capture is copied before the cache is turned off, because disabling the cache can
        // discard the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(xListView.getDrawingCache());
        xListView.setDrawingCacheEnabled(false);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        String content = "";
        String title = "#" + getString(R.string.app_name) + "#";
        String url = "";
        // The screenshot and the watermark drawable are combined by GbbHelpClass, and the result
        // is shared under the app name wrapped in "#".
        UMImage mUMImgBitmap = new UMImage(getApplicationContext(), GbbHelpClass.createBitmap(bitmap, bm, 0));
        ShareUtil.addShare(YKStatisticsActivity.this, title, content, url, mUMImgBitmap, true);
    }
}
