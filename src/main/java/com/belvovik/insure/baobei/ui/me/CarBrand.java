/*
 * Shows the car brand list for the car-info flow. initView wires up the back button and the list,
 * then fetches the brands through HttpManager with a loading dialog that stays up until the
 * request finishes. A successful response is parsed into CarBrandListAdapter. Back, whether from
 * the button or the system key, returns to CarInfo.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.CarBrandBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.xutils.common.Callback;

/**
 * Lists the car brands. Picking one opens CarType with the brand id in the "brand" extra.
 */
public class CarBrand extends AppCompatActivity implements View.OnClickListener {
    private Dialog progressDialog;
    private CarBrandListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.car_brand);
        initView();
    }

    private void initView() {
        progressDialog = ProgressDialog.createLoadingDialog(this);
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.title_car_brand);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        ListView brandList = (ListView) findViewById(R.id.car_brand_list);
        adapter = new CarBrandListAdapter(this);
        brandList.setAdapter(adapter);
        brandList.setOnItemClickListener(itemClickListener);

        getCarBrandList();
    }

    @Override
    public void onClick(View v) {
        // 只有返回键注册了点击
        ActivitySwitch.backActivity(this, CarInfo.class);
    }

    /**
     * The dialog is shown before the request and dismissed only in onFinished, which xUtils calls
     * after success, error or cancel alike, so every outcome closes it.
     */
    private void getCarBrandList() {
        progressDialog.show();
        HttpManager.getInstance().getCarInfoList(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A response that reports failure, or JSON that fails to parse, leaves the
                    // list as it was (empty on first load) with no message to the user; only
                    // network errors get a notice, via HttpError.
                    if (JsonUtil.isSuccess(result)) {
                        adapter.updateData(JsonUtil.getCarBrandList(result));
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

    @Override
    public void onBackPressed() {
        // super finishes this screen, then backActivity brings CarInfo forward with
        // FLAG_ACTIVITY_CLEAR_TOP, closing any screens above it in the task.
        super.onBackPressed();
        ActivitySwitch.backActivity(this, CarInfo.class);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition returns the adapter's item, which must be a CarBrandBean for this
            // cast to hold.
            CarBrandBean brandBean = (CarBrandBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(CarBrand.this, CarType.class);
            // CarType receives the brand number, not the record id.
            intent.putExtra("brand", brandBean.getBrandId());
            ActivitySwitch.startActivity(CarBrand.this, intent);
        }
    };
}
