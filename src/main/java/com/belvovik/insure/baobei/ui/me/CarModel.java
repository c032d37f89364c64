/*
 * Final step of choosing a car. Both requests show the loading dialog until xUtils calls
 * onFinished. The models list and the adapter's names are filled together and in the same order,
 * so a row position indexes straight into models. A tap sends that model's link to the server and,
 * once the server accepts it, stores the name and link locally.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.CarModelBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.xutils.common.Callback;

import java.util.ArrayList;

/**
 * Lists the models of the series in the "hierarchy" extra. Picking one saves its carTypeLink as the
 * car's type and returns to CarInfo.
 */
public class CarModel extends AppCompatActivity implements View.OnClickListener {
    private Dialog progressDialog;
    /**
     * Kept parallel to the adapter's names: entry i of this list is row i on screen.
     */
    private ArrayList<CarModelBean> models = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.car_model);
        initView();
    }

    private void initView() {
        progressDialog = ProgressDialog.createLoadingDialog(this);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.title_car_model);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        ListView modelList = (ListView) findViewById(R.id.car_model_list);
        // 行布局与品牌列表共用，只显示车型名称
        adapter = new ArrayAdapter<>(this, R.layout.car_type_list, R.id.car_name);
        modelList.setAdapter(adapter);
        modelList.setOnItemClickListener(itemClickListener);

        // Missing extras arrive as null and are passed to the request as they are.
        getCarModelList(getIntent().getStringExtra("hierarchy"), getIntent().getStringExtra("brand"));
    }

    /**
     * Closes only this screen and returns to the one beneath it, unlike a successful pick, which
     * jumps back to CarInfo.
     */
    @Override
    public void onClick(View v) {
        // 只有返回键注册了点击
        finish();
    }

    private void getCarModelList(String hierarchy, String brand) {
        progressDialog.show();
        HttpManager.getInstance().getCarNameList(hierarchy, brand, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        // models is replaced before the adapter is touched; if parsing throws,
                        // neither one changes, so the rows and models still match.
                        models = JsonUtil.getCarModelList(result);
                        // Clearing first drops the previous names; each add then notifies the
                        // list, since ArrayAdapter's notifyOnChange is on by default.
                        adapter.clear();
                        for (CarModelBean bean : models) {
                            adapter.add(bean.getName());
                        }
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Only the car type (the model's carTypeLink) is sent; the empty fields stay unchanged.
     */
    private void updateCarType(final CarModelBean model) {
        progressDialog.show();
        HttpManager.getInstance().updateUserCarInfo("", model.getCarTypeLink(), "", "", "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Local copies are written only after the server confirms, so a failed update
                // leaves the saved name and link untouched.
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_update_car_info_success);
                    // The name and the link are saved together so they describe the same model.
                    MySharedPreferences.getInstance().saveCarName(model.getName());
                    MySharedPreferences.getInstance().saveCarTypeLink(model.getCarTypeLink());
                    // This finishes CarModel and brings CarInfo forward with
                    // FLAG_ACTIVITY_CLEAR_TOP, which also closes the brand and series screens if
                    // they sit above CarInfo in the task.
                    ActivitySwitch.backActivity(CarModel.this, CarInfo.class);
                } else {
                    // On a rejected update the screen stays open so that another model can be
                    // picked; network errors go to HttpError instead.
                    ToastUtil.shortShow(R.string.alert_update_car_info_failed);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HttpError.showHttpError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateCarType(models.get(position));
        }
    };
}
