/*
 * Builds the profile tab inside MainActivity. It fills the phone number, nickname and head image
 * from values stored in MySharedPreferences, sends taps on the list rows to the matching
 * activities, and refreshes the stored alarm settings from the server. onCreateView inflates the
 * layout and keeps the host activity; onActivityCreated then binds the views, which needs mView to
 * exist, and starts the settings request. That request only writes to preferences and does not
 * change what this screen shows.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.WarningInfoBean;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.AsyncImageLoader;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.view.RoundImageView;

import java.io.IOException;

import org.json.JSONException;
import org.xutils.common.Callback;

public class AboutMeFragment extends Fragment implements View.OnClickListener{

    private MainActivity mainActivity;
    private View mView;

    private TextView phone, nick;
    private RoundImageView photo;
    private AsyncImageLoader asyncImageLoader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.about_me_layout, container, false);
        // The cast requires the host to be MainActivity; the reference serves as the Context for
        // the image loader and for starting activities.
        mainActivity = (MainActivity) getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getUserFortifySet();
    }

    private void initView() {
        RelativeLayout userPersonalInfo = (RelativeLayout) mView.findViewById(R.id.layout_personal);
        RelativeLayout carInfo = (RelativeLayout) mView.findViewById(R.id.layout_car_info);
        RelativeLayout myServer = (RelativeLayout) mView.findViewById(R.id.layout_my_server);
        RelativeLayout carAlert = (RelativeLayout) mView.findViewById(R.id.layout_alert);
        RelativeLayout aboutMe = (RelativeLayout) mView.findViewById(R.id.layout_about_me);

        userPersonalInfo.setOnClickListener(this);
        carInfo.setOnClickListener(this);
        carAlert.setOnClickListener(this);
        myServer.setOnClickListener(this);
        aboutMe.setOnClickListener(this);

        photo = (RoundImageView) mView.findViewById(R.id.photo);
        phone = (TextView) mView.findViewById(R.id.me_phone_num);
        nick = (TextView) mView.findViewById(R.id.me_nick);

        phone.setText(MySharedPreferences.getInstance().getMobileNo());
        nick.setText(MySharedPreferences.getInstance().getNickName());


        // An empty stored path skips image loading and leaves the layout's default picture.
        String photoPaht = MySharedPreferences.getInstance().getHeadImgPath();
        asyncImageLoader = new AsyncImageLoader(mainActivity);
        if (photoPaht.length() > 0) {
            Drawable cachedImage = null;
            try {
                // loadDrawable may hand back a drawable directly and may also call imageLoaded
                // later; both paths set the same view, so the picture appears whichever way it
                // arrives.
                cachedImage = asyncImageLoader.loadDrawable(photoPaht, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        photo.setImageDrawable(imageDrawable);
                    }
                });
            } catch (IOException e) {
                // An IOException leaves the default picture, and the error is only logged.
                e.printStackTrace();
            }

            if (cachedImage != null) {
                photo.setImageDrawable(cachedImage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //个人信息
            case R.id.layout_personal:
                ActivitySwitch.startActivity(mainActivity, PersonalInfo.class);
                break;

            //车辆信息
            case R.id.layout_car_info:
                ActivitySwitch.startActivity(mainActivity, CarInfo.class);
                break;

            //我的报警
            case R.id.layout_alert:
                ActivitySwitch.startActivity(mainActivity, StartWarning.class);
                break;

            //关于我们
            case R.id.layout_about_me:
                ActivitySwitch.startActivity(mainActivity, About.class);
                break;

            default:
                break;
        }
    }

    // 获取最新的报警设置
    private void getUserFortifySet() {
        // Errors and cancellations are ignored, so a failed request leaves the previously stored
        // settings as they were.
        HttpManager.getInstance().getUserFortifySet(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        // Start time, end time, on/off flag and week parameter are each saved
                        // separately; if parsing throws a JSONException it is logged and no
                        // further settings are saved.
                        WarningInfoBean warningInfoBean = JsonUtil.getWarningInfo(result);
                        MySharedPreferences.getInstance().saveWarningStartTime(warningInfoBean.getBeginTime());
                        MySharedPreferences.getInstance().saveWarningEndTime(warningInfoBean.getEndTime());
                        MySharedPreferences.getInstance().saveWarningStatus(warningInfoBean.getOpenFlag());
                        MySharedPreferences.getInstance().saveWarningWeekPara(warningInfoBean.getWeekPara());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
