/*
 * Shows the latest rescue record for one help type and lets the user rate it once on a four-step
 * scale. helpType from the intent picks road rescue through queryRescueMessage or person rescue
 * through getPeopleRescue. Either query stores rescueId and then calls getRescueComment, whose
 * reply either turns on the rating buttons (type 0) or marks the stored rating (1 to 4). A rating
 * click calls saveRescueComment with that rescueId, so a rating depends on the query having set
 * it. One loading dialog is shared by all requests; for road rescue with a record, it stays open
 * until getRescueComment finishes.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class HelpHistory extends ActionBarActivity implements View.OnClickListener {

    /**
     * Filled with the parsed record list from the query reply.
     */
    private HelpListAdapter adapter;

    /**
     * 1 means road rescue and any other value means person rescue; the same number is sent as the
     * rescue type when a rating is saved.
     */
    private int helpType;  //用以区分救哥查询

    private ImageView evaluateBadImg;
    private ImageView evaluateNormalImg;
    private ImageView evaluateGoodImg;
    private ImageView evaluateVeryGoodImg;

    /**
     * Rating area, hidden until a record is found.
     */
    private LinearLayout evaluateLayout;
    private LinearLayout evaluateBadLayout;
    private LinearLayout evaluateNormalLayout;
    private LinearLayout evaluateGoodLayout;
    private LinearLayout evaluateVeryGoodLayout;

    private TextView textHelpType;
    /**
     * Empty-state text, shown on a non-success reply or on a success reply without a record.
     */
    private TextView noHistory;
    private Dialog progressDialog;
    /**
     * Id of the record being rated, taken from roadRescueRec.id or ecallRec.alarmId. It is null
     * until the query reply arrives and is sent with both the comment lookup and the save.
     */
    private String rescueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.help_history);
        // Defaults to 1, so an intent without the extra opens the road rescue history.
        helpType = getIntent().getIntExtra("help_type", 1);
        initView();
    }

    private void initView() {
        progressDialog = ProgressDialog.createLoadingDialog(this);

        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        ListView historyList = (ListView) findViewById(R.id.help_history_list);
        adapter = new HelpListAdapter(this);
        historyList.setAdapter(adapter);

        //初始化评价相关控件
        evaluateLayout = (LinearLayout) findViewById(R.id.evaluation_layout);

        evaluateBadLayout = (LinearLayout) findViewById(R.id.layout_evaluate_bad);
        evaluateNormalLayout = (LinearLayout) findViewById(R.id.layout_evaluate_normal);
        evaluateGoodLayout = (LinearLayout) findViewById(R.id.layout_evaluate_good);
        evaluateVeryGoodLayout = (LinearLayout) findViewById(R.id.layout_evaluate_very_good);

        noHistory = (TextView) findViewById(R.id.no_view);

        evaluateBadImg = (ImageView) findViewById(R.id.img_evaluate_bad);
        evaluateNormalImg = (ImageView) findViewById(R.id.img_evaluate_normal);
        evaluateGoodImg = (ImageView) findViewById(R.id.img_evaluate_good);
        evaluateVeryGoodImg = (ImageView) findViewById(R.id.img_evaluate_very_good);
        textHelpType = (TextView) findViewById(R.id.text_help_type);

        // The query starts only after every view above is found, because its callbacks write to
        // them.
        if (helpType == 1) {
            title.setText(R.string.help_popup_road);
            textHelpType.setText(R.string.help_car_evaluation);
            queryRescueMessage();
        } else {
            title.setText(R.string.help_popup_people);
            textHelpType.setText(R.string.help_people_evaluation);
            getPeopleRescue();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the help screen that matches the type is switched to.
        if (1 == helpType) {
            ActivitySwitch.backActivity(this, HelpCar.class);
        } else {
            ActivitySwitch.backActivity(this, HelpPeople.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.layout_evaluate_bad:
                // The pressed icon is shown before the server confirms. A failed or rejected save
                // resets all four icons (resetEvaluateIcons).
                evaluateBadImg.setImageResource(R.mipmap.ic_evaluation_bad_pressed);
                // Ratings run from 1 for bad to 4 for very good, the same numbers that
                // getRescueComment passes to SetEvaluate.
                saveRescueComment(String.valueOf(1), String.valueOf(helpType));
                break;
            case R.id.layout_evaluate_normal:
                evaluateNormalImg.setImageResource(R.mipmap.ic_evaluation_normal_pressed);
                saveRescueComment(String.valueOf(2), String.valueOf(helpType));
                break;
            case R.id.layout_evaluate_good:
                evaluateGoodImg.setImageResource(R.mipmap.ic_evaluation_well_pressed);
                saveRescueComment(String.valueOf(3), String.valueOf(helpType));
                break;
            case R.id.layout_evaluate_very_good:
                evaluateVeryGoodImg.setImageResource(R.mipmap.ic_evaluation_great_pressed);
                saveRescueComment(String.valueOf(4), String.valueOf(helpType));
                break;
            default:
                break;
        }
    }

    /**
     * mode is the rating type from the server. Only 0 (not yet rated) makes the four buttons
     * clickable. Values 1 to 4 mark that rating's icon and leave the buttons without listeners, so
     * a stored rating can't be changed. Any other value does nothing.
     */
    private void SetEvaluate(int mode) {
        switch (mode) {
            case 0:
                evaluateBadLayout.setOnClickListener(this);
                evaluateNormalLayout.setOnClickListener(this);
                evaluateGoodLayout.setOnClickListener(this);
                evaluateVeryGoodLayout.setOnClickListener(this);
                break;
            case 1:
                evaluateBadImg.setImageResource(R.mipmap.ic_evaluation_bad_pressed);
                break;
            case 2:
                evaluateNormalImg.setImageResource(R.mipmap.ic_evaluation_normal_pressed);
                break;
            case 3:
                evaluateGoodImg.setImageResource(R.mipmap.ic_evaluation_well_pressed);
                break;
            case 4:
                evaluateVeryGoodImg.setImageResource(R.mipmap.ic_evaluation_great_pressed);
                break;
            default:
                break;
        }
    }

    /** Every rating icon back to its unpressed image. */
    private void resetEvaluateIcons() {
        evaluateBadImg.setImageResource(R.mipmap.ic_evaluation_bad);
        evaluateNormalImg.setImageResource(R.mipmap.ic_evaluation_normal);
        evaluateGoodImg.setImageResource(R.mipmap.ic_evaluation_well);
        evaluateVeryGoodImg.setImageResource(R.mipmap.ic_evaluation_great);
    }

    /**
     * Person-rescue query: the record sits under ecallRec with its id in alarmId, and comments are
     * looked up with rescue type 2.
     */
    private void getPeopleRescue() {
        // Dismissed by this request's onFinished on every outcome; when a record exists,
        // getRescueComment's onFinished dismisses it as well.
        progressDialog.show();
        HttpManager.getInstance().queryPeopleRescueMessage("", new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("ecallRec")) {
                            noHistory.setVisibility(View.VISIBLE);
                        } else {
                            evaluateLayout.setVisibility(View.VISIBLE);
                            LogUtil.e(result);
                            rescueId = new JSONObject(result).getJSONObject("ecallRec").getString("alarmId");
                            // Fired before the list is filled; its answer decides whether the
                            // rating buttons become clickable.
                            getRescueComment(String.valueOf(2));
                            adapter.updateListData(JsonUtil.getHelpPeopleLog(result));
                        }
                    } else {
                        noHistory.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Road-rescue query: the record sits under roadRescueRec with its id in id, and comments are
     * looked up with rescue type 1.
     */
    private void queryRescueMessage() {
        progressDialog.show();
        HttpManager.getInstance().queryRescueMessage("", new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        JSONObject json = new JSONObject(result);
                        if (!json.has("roadRescueRec")) {
                            noHistory.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        } else {
                            // With a record, the dialog is left open here; getRescueComment's
                            // onFinished closes it.
                            evaluateLayout.setVisibility(View.VISIBLE);
                            rescueId = json.getJSONObject("roadRescueRec").getString("id");
                            getRescueComment(String.valueOf(1));
                            adapter.updateListData(JsonUtil.getHelpCarLog(result));
                        }
                    } else {
                        // queryRescueMessage's onFinished does nothing, so this branch, the one
                        // without a record and onError must close the dialog themselves.
                        noHistory.setVisibility(View.VISIBLE);
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * type is the rating from 1 to 4 as text, and rescueType is helpType as text. The save uses
     * rescueId as the record query left it.
     */
    private void saveRescueComment(String type, String rescueType) {
        progressDialog.show();
        HttpManager.getInstance().saveRescueComment(rescueId, type, rescueType, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a success reply keeps the pressed icon that onClick already set.
                if (JsonUtil.isSuccess(result)) {
                    // Rated now, so the record can't be rated again here.
                    evaluateBadLayout.setOnClickListener(null);
                    evaluateNormalLayout.setOnClickListener(null);
                    evaluateGoodLayout.setOnClickListener(null);
                    evaluateVeryGoodLayout.setOnClickListener(null);
                    ToastUtil.shortShow(R.string.alert_save_evaluation_success);
                } else {
                    // All four icons go back to unpressed, and the listeners stay set, so the user
                    // can pick a rating again.
                    resetEvaluateIcons();
                    ToastUtil.shortShow(R.string.alert_save_evaluation_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                resetEvaluateIcons();
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for the stored rating of rescueId and passes the reply's type, parsed to an int, to
     * SetEvaluate. A failed or non-success reply never reaches SetEvaluate, so the buttons stay
     * without listeners.
     */
    private void getRescueComment(String rescueType) {
        HttpManager.getInstance().getRescueComment(rescueId, rescueType, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        String evaluate = new JSONObject(result).getString("type");
                        SetEvaluate(Integer.valueOf(evaluate));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog that the road-rescue query left open; for person rescue, the
                // query's own onFinished closes it too.
                progressDialog.dismiss();
            }
        });
    }
}
