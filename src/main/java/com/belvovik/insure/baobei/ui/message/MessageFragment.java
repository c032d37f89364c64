/*
 * Shows a list of pushed messages. After the host activity is created, initView builds the action
 * bar and the list, and then one request asks HttpManager for page currentPage (1) with a page
 * size of 20. A successful reply is parsed by JsonUtil and handed to MessageListAdapter, which
 * replaces everything it showed before. A loading dialog is shown just before the request and
 * dismissed when it finishes. The action bar's right-hand button opens MessageSetting.
 */
package com.belvovik.insure.baobei.ui.message;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.MessageBean;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.xutils.common.Callback;

/**
 * 消息
 */
public class MessageFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private MainActivity mainActivity;
    private ArrayList<MessageBean> listData;
    private Dialog progressDialog;

    private MessageListAdapter adapter;
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.message_layout, container, false);
        // The cast means this fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must run before the request, because the request and its callback use
        // progressDialog and adapter, which are created in initView; in the other order both would
        // still be null.
        initView();

        getBaiduCloudNews(String.valueOf(currentPage));
    }

    private void initView() {
        progressDialog = ProgressDialog.createLoadingDialog(mainActivity);
        TextView title = (TextView) mView.findViewById(R.id.action_bar_title);
        title.setText(R.string.menu_message);
        ImageView btnSetting = (ImageView) mView.findViewById(R.id.action_bar_btn_right);
        btnSetting.setVisibility(View.VISIBLE);
        btnSetting.setImageResource(R.mipmap.icn_message_setting);
        btnSetting.setOnClickListener(this);
        listData = new ArrayList<>();
        ListView list = (ListView) mView.findViewById(R.id.message_list);

        adapter = new MessageListAdapter(mainActivity);
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_btn_right:
                ActivitySwitch.startActivity(mainActivity, MessageSetting.class);
                break;
        }
    }

    /**
     * The parameter hides the field of the same name and carries the page number as a string. Only
     * a reply that JsonUtil.isSuccess accepts changes the list. A parse error is printed, and
     * errors and cancels do nothing, so after a failure the list keeps whatever it showed before,
     * which on first load is nothing.
     */
    private void getBaiduCloudNews(String currentPage) {
        progressDialog.show();
        HttpManager.getInstance().getUserBaiduCloudNews(currentPage, "20", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        // This replaces the adapter's rows rather than appending, so loading page
                        // 2 would show only page 2.
                        adapter.setListData(JsonUtil.getNews(result));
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
                // The dialog shown before the request is closed here, after success, error or
                // cancel alike.
                progressDialog.dismiss();
            }
        });
    }
}
