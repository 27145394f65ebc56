/*
 * Shows the user's profile page: a header with the stored user's avatar and nickname, a
 * collapsible group, and buttons that open other screens. onCreateView builds the view and a
 * User_DAO, and onResume reloads the user from that DAO each time the page returns so the header
 * reflects a login or logout done elsewhere. Click handling runs through one onClick switch on
 * view ids. Some targets first check for a stored user and send the user to LoginActivity when
 * there is none.
 */
package com.eldera.android.mdd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.help.ActivityAnimator;
import com.eldera.android.mdd.help.FragmentBase;
import com.eldera.android.mdd.help.GbbHelpClass;
import com.eldera.android.mdd.help.Options;
import com.eldera.android.mdd.model.UserModel;
import com.eldera.android.mdd.ui.LoginActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.SettingActivity;
import com.eldera.android.mdd.ui.WebViewActivity;
import com.eldera.android.mdd.ui.YKStatisticsActivity;

public class MeFragment extends FragmentBase {

    private LinearLayout zc_layout;
    private RelativeLayout user_info_layout;
    private SimpleDraweeView user_logo;
    private TextView nickname;
    /**
     * Last user row read from dao; null means no stored user, which the click handlers treat as
     * signed out.
     */
    private UserModel userModel;

    private User_DAO dao;

    private Button zc_btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fresco.initialize(getActivity());
        View view = inflater.inflate(R.layout.fragment_me, null);
        // Created here rather than at field declaration because it needs the Activity, which is
        // only available once the fragment is attached.
        dao = new User_DAO(getActivity());
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // dao and the views are only assigned after onCreateView, so this guard skips the refresh
        // if onResume runs before they exist.
        if (dao != null && nickname != null && user_logo != null){
            this.userModel = dao.findByAll();
            // The hierarchy is reset on every resume so both the signed-in and signed-out branches
            // start from the same placeholder styling.
            user_logo.setHierarchy(Options.getGenericDraweeHierarchyToUserLogo(getActivity()));
            if (userModel != null){
                nickname.setText(userModel.getU_nickname());
                // Tap-to-retry is off for a real avatar, so tapping the image reaches the header
                // click handler instead of retrying the load.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(userModel.getU_icon()).setTapToRetryEnabled(false).build();
                user_logo.setController(controller);
            }else {
                nickname.setText("未登录");
                // An empty URI leaves only the hierarchy's placeholder visible as the signed-out
                // avatar.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri("").setTapToRetryEnabled(true).build();
                user_logo.setController(controller);
            }
        }
    }

    @Override
    public void initLayout(View view) {
        user_info_layout = (RelativeLayout) view.findViewById(R.id.user_info_layout);
        user_logo = (SimpleDraweeView) view.findViewById(R.id.user_logo);
        nickname = (TextView) view.findViewById(R.id.nickname);
        zc_layout = (LinearLayout) view.findViewById(R.id.zc_layout);
        zc_btn = (Button) view.findViewById(R.id.zc_btn);
        // The header takes a third of the screen height, for example 1920 pixels gives 640.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, GbbHelpClass.getHeight(getActivity())/3);
        user_info_layout.setLayoutParams(layoutParams);
    }

    @Override
    public void initListener(View view) {
        // Every button routes to this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.zc_btn).setOnClickListener(this);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        view.findViewById(R.id.btn3).setOnClickListener(this);
        view.findViewById(R.id.btn4).setOnClickListener(this);
        view.findViewById(R.id.btn5).setOnClickListener(this);
        view.findViewById(R.id.user_info_layout).setOnClickListener(this);
        view.findViewById(R.id.click_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The animator is used only on the LoginActivity paths, by looking up
        // slideTopBottomAnimation by name and invoking it on the current Activity.
        ActivityAnimator activityAnim = new ActivityAnimator();
        switch (view.getId()){
            case R.id.user_info_layout:
                // The user is re-read on every click rather than trusting the field, so a login
                // completed since onResume is honoured.
                userModel = dao.findByAll();
                if (userModel != null){
                    startAnimActivity(SettingActivity.class, null, null);
                }else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    try {
                        // If the reflective lookup or call throws, the stack trace is printed and
                        // the login screen is still shown, just without the slide animation.
                        activityAnim.getClass().getMethod("slideTopBottomAnimation", Activity.class).invoke(activityAnim, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Same behaviour as the header click: settings for a stored user, login otherwise.
            case R.id.click_layout:
                userModel = dao.findByAll();
                if (userModel != null){
                    startAnimActivity(SettingActivity.class, null, null);
                }else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    try {
                        activityAnim.getClass().getMethod("slideTopBottomAnimation", Activity.class).invoke(activityAnim, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Toggles the group's visibility and swaps the right-hand arrow icon to match its new
            // state.
            case R.id.zc_btn:
                if (zc_layout.getVisibility() == View.VISIBLE){
                    setCollectBtn(R.drawable.personal_page_closed);
                    zc_layout.setVisibility(View.GONE);
                }else {
                    setCollectBtn(R.drawable.personal_page_opened);
                    zc_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn1:
                Intent it = new Intent();
                it.setAction("my_optional");
                // Nothing is started here; whoever registered for this action decides what
                // happens.
                getActivity().sendBroadcast(it);
                break;

            case R.id.btn2:
                // This local shadows the field, so the field keeps its earlier value after this
                // branch.
                UserModel userModel = dao.findByAll();
                if (userModel != null){
                    startAnimActivity(YKStatisticsActivity.class,
                            null, null);
                }else {
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                    try {
                        activityAnim.getClass().getMethod("slideTopBottomAnimation", Activity.class).invoke(activityAnim, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Unlike the header, this button opens settings without checking for a stored user.
            case R.id.btn3:
                startAnimActivity(SettingActivity.class,
                        null, null);
                break;
            case R.id.btn4:
                // Keys and values are parallel arrays, so the page address is passed under "url"
                // and the title under "name".
                startAnimActivity(WebViewActivity.class,
                        new String[]{"url", "name"},
                        new String[]{"http://api.newsapp.example/news/spaecial196.html", "意见反馈"});
                break;
            case R.id.btn5:
                startAnimActivity(WebViewActivity.class, new String[]{"url", "name"},
                        new String[]{"http://api.newsapp.example/news/spaecial195.html", "帮助中心"});
                break;
        }
    }

    /**
     * Sets the collect button's left icon to me_icon1 and its right icon to the given drawable.
     */
    private void setCollectBtn(int id){
        Drawable d = getResources().getDrawable(id);
        // setCompoundDrawables draws with the bounds already on each drawable, so both are sized
        // to their minimum dimensions first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        Drawable d2 = getResources().getDrawable(R.drawable.me_icon1);
        d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
        zc_btn.setCompoundDrawables(d2, null, d, null);
    }
}
