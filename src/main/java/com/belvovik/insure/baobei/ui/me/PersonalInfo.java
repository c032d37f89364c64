/*
 * Shows the signed-in user's profile and drives each edit from it. updateUserInfo() renders the
 * fields from MySharedPreferences, while onRefresh fetches the profile from the server, writes it
 * to MySharedPreferences and renders again, so onCreate first shows cached values and then fresh
 * ones. Rows open ChangeNick, GenderSetting and ChangePassword. The photo opens SelectPicDialog,
 * whose choice starts the camera or gallery; onActivityResult then scales the picture, previews it
 * and uploads it, after which updateUserInfo(String) stores the returned URL. Logout and unbind
 * each ask for confirmation first, clear MySharedPreferences on success and go back to Login. A
 * single loading dialog field is shared by these requests.
 */
package com.belvovik.insure.baobei.ui.me;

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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.UserInfoBean;
import com.belvovik.insure.baobei.network.HttpError;
import com.belvovik.insure.baobei.network.HttpManager;
import com.belvovik.insure.baobei.ui.MainActivity;
import com.belvovik.insure.baobei.ui.login.Login;
import com.belvovik.insure.baobei.utils.ActivitySwitch;
import com.belvovik.insure.baobei.utils.AsyncImageLoader;
import com.belvovik.insure.baobei.utils.BitmapUtil;
import com.belvovik.insure.baobei.utils.JsonUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;
import com.belvovik.insure.baobei.utils.ToastUtil;
import com.belvovik.insure.baobei.view.ConfirmDialog;
import com.belvovik.insure.baobei.view.ProgressDialog;
import com.belvovik.insure.baobei.view.SelectPicDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人信息界面
 */
public class PersonalInfo extends AppCompatActivity implements View.OnClickListener
        , SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a
     * gallery pick from a camera shot.
     */
    private static final int CHOOSE_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;

    private Dialog progressDialog;

    private TextView phoneNum;
    private TextView nickName;
    private TextView sex;
    private TextView iccid;
    private ImageView photoView;

    private AsyncImageLoader asyncImageLoader;

    /**
     * Rebuilt on each tap of the photo; the take and choose cases in onClick dismiss it, so it
     * must already exist by the time they run.
     */
    private SelectPicDialog picDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field so that unbindClick can dismiss it before starting the unbind request.
     */
    private ConfirmDialog unbindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addActivity(this);

        setContentView(R.layout.personal_info);

        initView();

        // Renders the cached profile at once, before the network reply from onRefresh arrives.
        updateUserInfo();

        // Called directly, so the refresh indicator is not switched on here; its onFinished still
        // sets it off.
        onRefresh();
    }


    private void initView() {
        asyncImageLoader = new AsyncImageLoader(this);

        TextView personalInfo = (TextView) findViewById(R.id.action_bar_title);
        personalInfo.setText(R.string.me_personal_info);

        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        RelativeLayout nick = (RelativeLayout) findViewById(R.id.layout_me_info_nick);
        nick.setOnClickListener(this);

        RelativeLayout sexLayout = (RelativeLayout) findViewById(R.id.layout_me_info_six);
        sexLayout.setOnClickListener(this);

        RelativeLayout pwd = (RelativeLayout) findViewById(R.id.layout_me_info_pwd);
        pwd.setOnClickListener(this);

        Button logout = (Button) findViewById(R.id.btn_logout);
        logout.setOnClickListener(this);

        Button unbindDevice = (Button) findViewById(R.id.btn_unbind_device);
        unbindDevice.setOnClickListener(this);

        progressDialog = ProgressDialog.createLoadingDialog(this);

        photoView = (ImageView) findViewById(R.id.me_photo);
        photoView.setOnClickListener(this);

        phoneNum = (TextView) findViewById(R.id.me_info_account);
        nickName = (TextView) findViewById(R.id.text_nick);
        sex = (TextView) findViewById(R.id.text_sex);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        iccid = (TextView) findViewById(R.id.text_iccid);

        progressDialog = ProgressDialog.createLoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivitySwitch.backActivity(PersonalInfo.this, MainActivity.class);
                break;
            // These ids are not wired in initView; they reach this listener through the
            // SelectPicDialog built in the me_photo case, which receives this activity.
            case R.id.btn_take_photo:
                takePhoto();
                picDialog.dismiss();
                break;
            case R.id.btn_choose_photo:
                selectPhoto();
                picDialog.dismiss();
                break;
            case R.id.me_photo:
                // A new dialog is built on every tap and is passed this activity as its click
                // listener.
                picDialog = new SelectPicDialog(this, this);
                picDialog.show();
                break;
            case R.id.layout_me_info_nick:
                ActivitySwitch.startActivity(PersonalInfo.this, ChangeNick.class);
                break;
            case R.id.layout_me_info_six:
                ActivitySwitch.startActivity(PersonalInfo.this, GenderSetting.class);
                break;
            case R.id.layout_me_info_pwd:
                ActivitySwitch.startActivity(PersonalInfo.this, ChangePassword.class);
                break;
            case R.id.btn_logout:
                // The confirm action goes to logoutClick, which runs logOut.
                ConfirmDialog logOutdialog = new ConfirmDialog(this, logoutClick,R.string.logout_title,R.string.logout_content);
                logOutdialog.show();
                break;
            case R.id.btn_unbind_device:
                unbindDialog = new ConfirmDialog(this, unbindClick,R.string.unbind_dialog_title,R.string.unbind_dialog_content);
                unbindDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls super, then also hands back to MainActivity through ActivitySwitch and finishes
        // this activity.
        super.onBackPressed();
        ActivitySwitch.backActivity(PersonalInfo.this, MainActivity.class);
        finish();
    }

    private View.OnClickListener logoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logOut();
        }
    };

    private View.OnClickListener unbindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the confirmation before the loading dialog is shown for the unbind request.
            unbindDialog.dismiss();
            unbindUserDeviceInfo();
        }
    };

    /**
     * 用户退出登录 接口
     */
    private void logOut() {
        // The shared loading dialog; onFinished hides it after either outcome.
        progressDialog.show();
        HttpManager.getInstance().logOut(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    // Resets the stored fragment id to -1 and wipes the saved preferences before
                    // going to Login; a reply not judged successful leaves everything as it was.
                    MyApplication.getInstance().setCurrentFragmentId(-1);
                    MySharedPreferences.getInstance().clearAll();
                    ActivitySwitch.backActivity(PersonalInfo.this, Login.class);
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

    //本界面下拉刷新功能
    @Override
    public void onRefresh() {
        // Used both by the swipe gesture and by onCreate.
        HttpManager.getInstance().getUserInfo(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    try {
                        // A parse failure is only printed, so the cached values and the screen
                        // stay as before, and onFinished still stops the spinner.
                        UserInfoBean userInfo = JsonUtil.getUserInfo(result);

                        // Saved before rendering because updateUserInfo() reads only from
                        // MySharedPreferences, never from the bean.
                        MySharedPreferences.getInstance().saveUserInfo(userInfo);

                        updateUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                // Runs after success or error alike, so the swipe spinner stops in both cases.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 更新用户个人信息界面
     */
    private void updateUserInfo() {
        iccid.setText(MySharedPreferences.getInstance().getICCID());
        phoneNum.setText(MySharedPreferences.getInstance().getMobileNo());
        nickName.setText(MySharedPreferences.getInstance().getNickName());

        String sexStr = MySharedPreferences.getInstance().getSex();
        // Only "0" and "1" change the label; an empty or any other value leaves whatever the sex
        // view already shows.
        if (sexStr.length() > 0) {
            if (sexStr.equals("0")) {
                sex.setText(R.string.me_info_gender_woman);
            } else if (sexStr.equals("1")) {
                sex.setText(R.string.me_info_gender_man);
            }
        }
        String photoPath = MySharedPreferences.getInstance().getHeadImgPath();
        // An empty saved path leaves the current image in place, as updatePhoto skips it.
        updatePhoto(photoPath);
    }

    protected void takePhoto() {
        // Without EXTRA_OUTPUT, the camera returns a small Bitmap in the result extras under
        // "data", which the TAKE_PICTURE case reads.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePhotoIntent, TAKE_PICTURE);
    }

    protected void selectPhoto() {
        // Picks from external images; onActivityResult resolves the returned Uri to a file path.
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePictureIntent, CHOOSE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery returns another result code, and then nothing happens.
        if (resultCode == RESULT_OK) {
            Bitmap photo = null;
            try {
                switch (requestCode) {
                    case CHOOSE_PICTURE:
                        Uri imgUri = data.getData();
                        // Asks the provider for the DATA column, the image's file path, because
                        // BitmapFactory.decodeFile takes a path rather than a Uri.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        //获取选中图片的路径
                        Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
                        // No cursor, no row or no DATA column gives no picture, as a cancelled pick.
                        if (cursor == null) break;
                        // -1 marks both an empty cursor and a missing column, so the single check
                        // on the next line covers both cases.
                        int column_index = cursor.moveToFirst() ? cursor.getColumnIndex(proj[0]) : -1;
                        String picturePath = column_index < 0 ? null : cursor.getString(column_index);
                        // Closed as soon as the path is read, before any decoding starts.
                        cursor.close();
                        photo = BitmapFactory.decodeFile(picturePath);
                        if (photo == null) break;
                        // Scaled before both the preview and the file written for upload, so the
                        // server receives the same image the user sees.
                        photo = BitmapUtil.BitmapScale(photo);
                        photoView.setImageDrawable(new BitmapDrawable(getResources(), photo));

                        // The variable declared here stays in scope for the TAKE_PICTURE case,
                        // which only assigns it.
                        File imgFile = BitmapUtil.bitmapToFile(this, photo);
                        uploadImg(imgFile);
                        break;
                    case TAKE_PICTURE:
                        Bundle extras = data.getExtras();
                        // The camera result is a thumbnail Bitmap taken from the extras; no file
                        // path is involved.
                        photo = (Bitmap) extras.get("data");
                        photo = BitmapUtil.BitmapScale(photo);
                        photoView.setImageDrawable(new BitmapDrawable(getResources(), photo));
                        imgFile = BitmapUtil.bitmapToFile(this, photo);
                        uploadImg(imgFile);
                        break;
                }
            } catch (IOException e) {
                // An IOException from this block shows the change-info failure toast and skips the
                // upload, though the preview may already show the new picture.
                e.printStackTrace();
                ToastUtil.shortShow(R.string.alert_cahnge_user_info_fail);
            }
        }
    }

    /**
     * 上传图像
     *
     * @param file 用户要上传的头像文件
     */
    private void uploadImg(File file) {
        // A null file is ignored, with no dialog and no message.
        if (file != null) {
            progressDialog.show();

            HttpManager.getInstance().uploadImg(file, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (JsonUtil.isSuccess(result)) {
                            JSONObject obj = new JSONObject(result);
                            // The upload reply's "url" becomes the new head image path sent in the
                            // profile update; a missing key throws JSONException, which the catch
                            // below handles.
                            updateUserInfo(obj.getString("url"));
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

                // After a successful upload the loading dialog is left showing on purpose; the
                // follow-up request in updateUserInfo(String) dismisses it in its onFinished.
                // Every other path dismisses it above, as no follow-up request runs.
                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(final String photoPath) {
        // Only the third argument, the photo path, is filled; GenderSetting uses the second one
        // for sex.
        HttpManager.getInstance().updateUserInfo("", "", photoPath, "", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_cahnge_user_info_success);
                    MySharedPreferences.getInstance().saveHeadImgPath(photoPath);
                } else {
                    ToastUtil.shortShow(R.string.alert_cahnge_user_info_fail);
                }

                // Re-read on both outcomes. After success it is the new URL; after failure it is
                // the old path, so the local preview from onActivityResult is replaced by the
                // previous photo, unless the stored path is empty and updatePhoto leaves the
                // preview.
                String photo = MySharedPreferences.getInstance().getHeadImgPath();
                updatePhoto(photo);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error skips the re-render, so the local preview stays in place.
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
     * 解绑设备接口
     */
    private void unbindUserDeviceInfo() {
        progressDialog.show();
        HttpManager.getInstance().unbindUserDeviceInfo(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Success wipes the saved preferences and leaves for Login; failure only shows a
                // toast and stays here.
                if (JsonUtil.isSuccess(result)) {
                    ToastUtil.shortShow(R.string.alert_unbind_success);
                    MySharedPreferences.getInstance().clearAll();
                    ActivitySwitch.backActivity(PersonalInfo.this, Login.class);
                } else {
                    ToastUtil.shortShow(R.string.alert_unbind_failed);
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

    //网络加载用户头像
    private void updatePhoto(String photoPaht) {
        // 正方形，圆角5个dp
        // xUtils 的 circular() 是圆形
        if (photoPaht.length() > 0) {
            // A 120dp square target with 5dp corners, drawn round by setCircular(true), with the
            // default photo shown while loading and on failure; for example, at a density of 2.0,
            // dip2px(120) gives about 240 pixels.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                            // 圆角5dp
                    .setRadius(DensityUtil.dip2px(5))
                            // 如果ImageView的大小不是定义为wrap_content, 不要crop.
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    .setLoadingDrawableId(R.mipmap.ic_me_info_default_photo)
                    .setFailureDrawableId(R.mipmap.ic_me_info_default_photo)
                            // 使用缓存
                    .setUseMemCache(true)
                            // 是否忽略GIF格式的图片
                    .setIgnoreGif(false)
                    .setCircular(true)
                    .build();
            // Loads into photoView asynchronously; the memory cache allows an unchanged URL to be
            // rebound quickly after a refresh.
            x.image().bind(photoView, photoPaht, imageOptions);
        }
    }
}
