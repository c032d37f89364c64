/*
 * Lists the car series for the brand passed in the "brand" extra and lets the user pick one. The
 * list is fetched from the server and handed to CarTypeListAdapter. A tap opens CarModel with the
 * item's brand and series id. The back button and the system back both return to CarBrand.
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
import com.belvovik.insure.baobei.bean.CarTypeBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;

import org.json.JSONException;
import org.xutils.common.Callback;

public class CarType extends AppCompatActivity implements View.OnClickListener {
    private Dialog progressDialog;

    private TextView title;
    private ListView carList;
    private CarTypeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.car_type);
        initView();
    }

    private void initView() {
        progressDialog = ProgressDialog.createLoadingDialog(this);
        title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.title_car_type);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        carList = (ListView) findViewById(R.id.car_type_list);
        adapter = new CarTypeListAdapter(this);
        carList.setAdapter(adapter);
        // Rows are read back through parent.getItemAtPosition, so the adapter must hold
        // CarTypeBean items.
        carList.setOnItemClickListener(itemClickListener);

        //请求数据
        String brandStr = getIntent().getStringExtra("brand");
        // An empty brand skips the request, so the list stays empty and no loading dialog appears.
        if (brandStr.length() > 0) {
            getCarTypeList(brandStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, so no id check is needed.
        ActivitySwitch.backActivity(this, CarBrand.class);
    }

    private void getCarTypeList(String brand) {
        // Shown before the request and closed in onFinished, whatever the outcome.
        progressDialog.show();
        HttpManager.getInstance().getCarTypeList(brand, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        // The adapter is replaced only on a successful parse. A failed request or
                        // parse leaves the old list, with the error shown.
                        adapter.updateData(JsonUtil.getCarTypeList(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported through the same error display as a network
                    // failure.
                    HttpError.showHttpError(e);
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
        super.onBackPressed();
        ActivitySwitch.backActivity(this, CarBrand.class);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CarTypeBean infoBean = (CarTypeBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(CarType.this, CarModel.class);
            intent.putExtra("brand", infoBean.getBrand());
            // The series id is passed under the key "hierarchy", next to the brand under "brand".
            intent.putExtra("hierarchy", infoBean.getSeriesId());
            ActivitySwitch.startActivity(CarType.this, intent);
        }
    };
}
