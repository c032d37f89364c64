/*
 * Shows and edits the user's car details: name, plate number, purchase date, insurance date and
 * photo. onCreate fills the views from the MySharedPreferences cache through setCarInfo, then
 * calls onRefresh. onRefresh fetches the server copy, saves it to the cache and runs setCarInfo
 * again, so the views are always read from the cache. A photo goes through onActivityResult, then
 * uploadImg, then uploadCarinfo with the returned url. A date goes from a SelectDateDialog
 * listener straight to uploadCarinfo. The shared progressDialog is closed by uploadCarinfo's
 * onFinished. The name and plate rows open CarBrand and ChangeCarNumber instead of editing here.
 */
package com.belvovik.insure.baobei.ui.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.UserCarInfoBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.BitmapUtil;
import com.belvovik.insure.baobei.utils.DateUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ProgressDialog;
import com.belvovik.insure.baobei.view.SelectDateDialog;
import com.belvovik.insure.baobei.view.SelectPicDialog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * onClick handles the back button, the car image and the four rows. It also handles the take and
 * choose buttons inside SelectPicDialog, because that dialog is built with this activity as its
 * click listener.
 */
public class CarInfo extends ActionBarActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set only when the car image is clicked. The take and choose cases dismiss it, which is safe
     * to call because those buttons exist only inside this dialog.
     */
    private SelectPicDialog picDialog;
    private SelectDateDialog dateDialog;

    private Dialog progressDialog;
    private SwipeRefreshLayout refreshLayout;

    private ImageView carImage;
    private TextView carPurchaseTime, carInsureTime;
    private TextView carName, carNumber;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery result from a camera result.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.car_info);
        initView();
        setCarInfo();
        onRefresh();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setText(R.string.me_car_info);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        carImage = (ImageView) findViewById(R.id.car_image);
        carImage.setOnClickListener(this);

        RelativeLayout carTyle = (RelativeLayout) findViewById(R.id.layout_car_type);
        carTyle.setOnClickListener(this);
        RelativeLayout carLicense = (RelativeLayout) findViewById(R.id.layout_car_license);
        carLicense.setOnClickListener(this);
        RelativeLayout carBuyDate = (RelativeLayout) findViewById(R.id.layout_car_buy_date);
        carBuyDate.setOnClickListener(this);
        RelativeLayout carInsuranceDate = (RelativeLayout) findViewById(R.id.layout_car_insurance_date);
        carInsuranceDate.setOnClickListener(this);

        carName = (TextView) findViewById(R.id.car_name);
        carNumber = (TextView) findViewById(R.id.car_carNumber);
        carPurchaseTime = (TextView) findViewById(R.id.car_purchaseTime);
        carInsureTime = (TextView) findViewById(R.id.car_insureTime);
        // One loading dialog is shared by the image upload and the car info update. It can be
        // shown by one request and closed by another.
        progressDialog = ProgressDialog.createLoadingDialog(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(this, MainActivity.class);
                break;
            // These ids belong to the buttons of SelectPicDialog. The dialog is dismissed right
            // after the camera or gallery intent is started.
            case R.id.btn_take_photo:
                takePhoto();
                picDialog.dismiss();
                break;
            case R.id.btn_choose_photo:
                selectPhoto();
                picDialog.dismiss();
                break;
            case R.id.car_image:
                picDialog = new SelectPicDialog(CarInfo.this, this);
                picDialog.show();
                break;
            case R.id.layout_car_type:
                ActivitySwitch.startActivity(this, CarBrand.class);
                break;
            case R.id.layout_car_license:
                ActivitySwitch.startActivity(this, ChangeCarNumber.class);
                break;
            case R.id.layout_car_buy_date:
                // A new dialog is built on every click. dateDialog holds the open one so the
                // listener can dismiss it. purchaseDateListener sends the purchase date and
                // insureDateListener the insurance date.
                dateDialog = new SelectDateDialog(this, purchaseDateListener);
                dateDialog.show();
                break;
            case R.id.layout_car_insurance_date:
                dateDialog = new SelectDateDialog(this, insureDateListener);
                dateDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * 拍照
     */
    protected void takePhoto() {
        // No output file is given, so the camera returns only a small bitmap in the "data" extra,
        // which the TAKE_PICTURE case reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * 选择图片
     */
    protected void selectPhoto() {
        // Picks from the external image store. The returned content Uri is turned into a file path
        // through the DATA column in onActivityResult.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, CHOOSE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed camera or gallery screen is ignored, so the current image and the
        // server data stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // No cursor, no row or no DATA column gives no picture, as a cancelled pick.
                        if (c == null) break;
                        int columnIndex = c.moveToFirst() ? c.getColumnIndex(filePathColumn[0]) : -1;
                        String picturePath = columnIndex < 0 ? null : c.getString(columnIndex);
                        // The cursor is closed as soon as the path is read, because only the path
                        // is needed to decode the file.
                        c.close();
                        Bitmap photo = BitmapFactory.decodeFile(picturePath);
                        if (photo == null) break;
                        // The scaled bitmap is both shown and written to the upload file, so the
                        // uploaded picture matches the preview.
                        photo = BitmapUtil.BitmapScale(photo);
                        carImage.setImageDrawable(new BitmapDrawable(getResources(), photo));
                        // A failure to write the file lands in the catch below and shows the
                        // update-failed toast. The preview has already changed by then.
                        File file = BitmapUtil.bitmapToFile(this, photo);
                        uploadImg(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.shortShow(R.string.alert_update_car_info_failed);
                    }
                    break;
                case TAKE_PICTURE:
                    try {
                        // Reads the thumbnail from the "data" extra, which is filled because
                        // takePhoto set no output file.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        photo = BitmapUtil.BitmapScale(photo);
                        carImage.setImageDrawable(new BitmapDrawable(getResources(), photo));
                        File file = BitmapUtil.bitmapToFile(this, photo);
                        uploadImg(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.shortShow(R.string.alert_update_car_info_failed);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sends only the purchase date. The image and insurance arguments are empty, so
     * uploadCarinfo's success branch updates only the purchase-date view and cache.
     */
    private SelectDateDialog.onDateSelectedListener purchaseDateListener = new SelectDateDialog.onDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            dateDialog.dismiss();
            uploadCarinfo("", DateUtil.getFullDate(date), "");
        }
    };

    /**
     * Same as purchaseDateListener, but only the third argument is filled, so only the insurance
     * date is saved on success.
     */
    private SelectDateDialog.onDateSelectedListener insureDateListener = new SelectDateDialog.onDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            dateDialog.dismiss();
            uploadCarinfo("", "", DateUtil.getFullDate(date));
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivitySwitch.backActivity(this, MainActivity.class);
    }

    /**
     * A two-step upload. The file is posted first, then the "url" from its JSON reply goes to
     * uploadCarinfo with empty dates. The loading dialog stays up across both requests. A null
     * file sends nothing and shows no dialog.
     */
    private void uploadImg(File file) {
        if (file != null) {
            progressDialog.show();
            HttpManager.getInstance().uploadImg(file, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (JsonUtil.isSuccess(result)) {
                            JSONObject obj = new JSONObject(result);
                            // A reply without "url" makes getString throw, and the catch closes
                            // the dialog. Otherwise the dialog stays open for the second request.
                            uploadCarinfo(obj.getString("url"), "", "");
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressDialog.dismiss();
                    HttpError.showHttpError(ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Left empty so the dialog stays up after a successful upload. uploadCarinfo's
                // onFinished closes it once the second request ends.
                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * An argument is treated as changed only when it is non-empty. After the server reports
     * success, each changed value is written to the cache and, for the dates, to its view. For
     * example, a picked insurance date arrives as ("", "", date) and only carInsureTime and its
     * cache entry change. The image url goes only to the cache, because the view already shows the
     * local bitmap.
     */
    private void uploadCarinfo(final String imgPath, final String purchaseTime, final String insureTime) {
        HttpManager.getInstance().updateUserCarInfo("", "", imgPath, purchaseTime, insureTime, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    if (!imgPath.isEmpty()) {
                        MySharedPreferences.getInstance().saveCarPic(imgPath);
                    }
                    if (!purchaseTime.isEmpty()) {
                        carPurchaseTime.setText(purchaseTime);
                        MySharedPreferences.getInstance().saveCarPurchaseTime(purchaseTime);
                    }
                    if (!insureTime.isEmpty()) {
                        carInsureTime.setText(insureTime);
                        MySharedPreferences.getInstance().saveCarInsureTime(insureTime);
                    }
                    ToastUtil.shortShow(R.string.alert_update_car_info_success);
                } else {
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
                // Closes the shared dialog for both the image path and the date path, whatever the
                // outcome.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * An empty cached value leaves the layout's text or image as it is, so missing data never
     * blanks a view. Runs on create and again after each successful refresh.
     */
    private void setCarInfo() {
        String name = MySharedPreferences.getInstance().getCarName();
        if (!name.isEmpty()) {
            carName.setText(name);
        }

        String number = MySharedPreferences.getInstance().getCarNumber();
        if (!number.isEmpty()) {
            carNumber.setText(number);
        }

        String purchaseTime = MySharedPreferences.getInstance().getCarPurchaseTime();
        if (!purchaseTime.isEmpty()) {
            carPurchaseTime.setText(purchaseTime);
        }

        String insureTime = MySharedPreferences.getInstance().getCarInsureTime();
        if (!insureTime.isEmpty()) {
            carInsureTime.setText(insureTime);
        }

        String carPic = MySharedPreferences.getInstance().getCarPic();
        if (!carPic.isEmpty()) {
            // The cached picture is a URL, which the xUtils image loader binds to the view.
            x.image().bind(carImage, carPic);
        }
    }

    /**
     * Called by a swipe and directly from onCreate. A successful reply replaces the whole cache
     * from the bean, then setCarInfo redraws from it. A non-success reply is ignored without a
     * message. onFinished stops the swipe spinner whatever the outcome.
     */
    @Override
    public void onRefresh() {
        //获取用户车辆信息
        HttpManager.getInstance().getUserCarInfo(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (JsonUtil.isSuccess(result)) {
                        UserCarInfoBean carInfoBean = JsonUtil.getCarInfo(result);
                        MySharedPreferences.getInstance().saveCarInfo(carInfoBean);
                        setCarInfo();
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
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
