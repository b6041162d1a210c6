/*
 * Shows and edits the signed-in user's profile. A pull-to-refresh fetches the profile from the
 * user API, fills in the avatar, mobile number, nickname and password label, and copies those
 * fields into preferences so the static helpers can read them. Changing the avatar follows a
 * chain: the picker's action, a permission request, then the camera or gallery, then
 * onActivityResult. That method resolves a file path, shrinks the image with compressImage, and
 * hands it to showPhotoPreview for display and multipart upload. The pwdType field chooses which
 * password page opens and whether logout first shows a reminder dialog.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.NickNameChangedEvent;
import com.lormevio.common.AppEventBus;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;
import com.lormevio.ui.PhotoPicker;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.DensityUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PermissionHelper;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        PermissionHelper.PermissionCallbacks,PhotoPicker.PickListener{

    private SimpleDraweeView avatarView;
    private TextView mobileNumberView;
    private TextView nicknameView;
    private PhotoPicker photoPicker;
    /**
     * Path of the image last prepared by compressImage. uploadPhoto reads this field instead of
     * taking a parameter, so it must be assigned before showPhotoPreview runs.
     */
    private String photoPath;

    private RefreshLayout refreshLayout;
    private TextView pwdTextView;
    /**
     * 0 means no login password is set; any other value means one exists. It is seeded from
     * LocalCache, replaced by each successful load, and read by openPwdPage and onLogoutClick.
     */
    private int pwdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);
        initToolbar();
        initViews();
        // Both ids go to onClick. The avatar and nickname rows get their listeners in initViews.
        setClickListeners(R.id.tv_loginout,R.id.tv_aboutPwd);
    }

    private void initToolbar(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_user_center_title));
        setSupportActionBar(toolbar);
    }

    private void initViews(){
        // The cached value lets the password link and logout path behave correctly before the
        // network refresh returns. The default 0 treats the user as having no password.
        pwdType= LocalCache.getInt("LOCAL_PWD_TYPE", 0);

        photoPicker=new PhotoPicker(this);
        photoPicker.init();
        photoPicker.setPickListener(this);

        avatarView= (SimpleDraweeView) findViewById(R.id.usercenter_photo);
        {
            // Turns the drawable name saved by initDefaultPhoto into a resource id at runtime, so
            // the placeholder stays the same across launches.
            int defDrawable = getResources().getIdentifier(PreferenceUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY")
                    ,"drawable",getPackageName());
            avatarView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this,defDrawable));
        }

        mobileNumberView=(TextView) findViewById(R.id.usercenter_mobilenumber);
        nicknameView=(TextView)findViewById(R.id.usercenter_nickname);

        findViewById(R.id.usercenter_changeheadphoto).setOnClickListener(this);
        findViewById(R.id.usercenter_nickname_layout).setOnClickListener(this);

        pwdTextView=(TextView)findViewById(R.id.tv_aboutPwd);

        refreshLayout = (RefreshLayout) findViewById(R.id.usercenter_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });

        // autoRefresh triggers the listener above, so loadUserInfo runs once when the screen
        // opens, but only for a logged-in user.
        if(isLoggedIn()) refreshLayout.autoRefresh();
    }

    public static void initDefaultPhoto(){
        // Chooses one of the six default avatars at random, only when nothing is stored yet. It
        // stores the drawable name rather than the id so initViews can resolve it with
        // getIdentifier.
        if(TextUtils.isEmpty(PreferenceUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"))){
            String [] photos=new String[]{
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_1),
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_2),
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_3),
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_4),
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_5),
                    ListUtils.getDrawableName(R.drawable.gjj_default_photo_6),
            };

            // nextInt(photos.length) returns 0 to 5 here, so any result is a valid index.
            PreferenceUtils.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY",photos[new Random().nextInt(photos.length)]);
        }
    }

    private void loadUserInfo(){
        // Every path ends the refresh spinner: here when logged out, and in both callbacks
        // otherwise.
        if(!isLoggedIn()){
            refreshLayout.finishRefresh(null);
            return;
        }

        // bindUntilEvent ties the request to the activity lifecycle so it stops at DESTROY.
        // RxSchedulers supplies the threading for the call and the callbacks.
        RetrofitClient.getInstance().create(UserApiService.class)
                .getUserInfo("")
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.<GjjUserInfo>applySchedulers())
                .subscribe(new ApiCallback<GjjUserInfo>() {
                    @Override
                    public void onSuccess(GjjUserInfo data, String msg) {
                        refreshLayout.finishRefresh(null);
                        showUserInfo(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        refreshLayout.finishRefresh(null);
                        // Any error code, not only a lost connection, shows the not-connected
                        // toast.
                        showToast(R.string.gjj_network_not_connected);
                    }
                });
    }

    private void showUserInfo(GjjUserInfo userInfo){
        // A null result leaves the views and caches as they were.
        if (userInfo != null) {
            String photo = userInfo.CICON;
            // An empty icon keeps the current image or placeholder instead of loading an empty
            // URL.
            if (!TextUtils.isEmpty(photo)) {
                setImageFromUri(avatarView, PreferenceUtils.getImageUrl(photo));
            }

            mobileNumberView.setText(userInfo.CMOBILENO);

            nicknameView.setText(userInfo.UGCCNICKID);

            // Stores the server value so later password and logout clicks use it. For example,
            // ISETPASS 0 shows the set-password label and 1 shows the change-password label.
            pwdType=userInfo.ISETPASS;
            if(pwdType==0) {
                pwdTextView.setText(R.string.set_login_pwd);
            }else {
                pwdTextView.setText(R.string.change_login_pwd);
            }

            // Copies the profile into preferences for the static readers below. The password type
            // goes to LocalCache instead, the store that initViews reads.
            PreferenceUtils.putString("LOCAL_USER_INFO_PHOTO_KEY",userInfo.CICON);
            PreferenceUtils.putString("LOCAL_USER_INFO_ACTNAME_KEY",userInfo.CREALNAME);
            PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY",userInfo.CMOBILENO);
            PreferenceUtils.putString("LOCAL_USER_NICKNAME",userInfo.UGCCNICKID);
            LocalCache.putInt("LOCAL_PWD_TYPE",userInfo.ISETPASS);
        }
    }

    /**
     * Blanks the four profile keys written by showUserInfo. The chosen default photo and
     * LOCAL_PWD_TYPE are not touched.
     */
    public static void clearUserInfoCache(){
        PreferenceUtils.putString("LOCAL_USER_INFO_PHOTO_KEY","");
        PreferenceUtils.putString("LOCAL_USER_INFO_ACTNAME_KEY","");
        PreferenceUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY","");
        PreferenceUtils.putString("LOCAL_USER_NICKNAME","");
    }

    /**
     * Empties the stored appId and accessToken as well as the profile fields.
     */
    public static void clearAccountCache(){
        PreferenceUtils.putString("appId","");
        PreferenceUtils.putString("accessToken","");
        clearUserInfoCache();
    }

    public static String getLocalMobileNo(Context context){
        // Returns "" whenever PreferenceUtils reports no login, whatever the cache still holds.
        if(PreferenceUtils.isLoggedIn(context)) {
            return PreferenceUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY", "");
        }

        return "";
    }

    /**
     * 获取本地用户昵称
     * @param context
     * @return
     */
    public static String getLocalNickname(Context context){
       // Unlike getLocalMobileNo, this returns the cached value without checking login state.
       return PreferenceUtils.getString("LOCAL_USER_NICKNAME","");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.usercenter_changeheadphoto:{
                photoPicker.show(getString(R.string.gjj_user_center_choose_photo));
            }
            break;
            case R.id.usercenter_nickname_layout:{
                // Passes the cached nickname, which onChangeNickName keeps in step with edits.
                UserNicknameActivity.start(this,PreferenceUtils.getString("LOCAL_USER_NICKNAME",""));
            }
            break;
            case R.id.tv_aboutPwd:{
                openPwdPage();
            }
            break;
            case R.id.tv_loginout:{
                onLogoutClick();
            }
            break;
        }
    }

    private void openPwdPage(){
        // With no password the set-password screen opens; otherwise the change-password screen
        // opens.
        if(pwdType==0) {
            startActivity(SetPwdActivity.newIntent(this,0));
        }else {
            openActivity(ChangePwdActivity.class);
        }
    }

    private void onLogoutClick(){

        // Without a login password, logout is handed to the reminder dialog instead of running at
        // once.
        if(pwdType==0) {
            RemindSetpwdFragment.showRemindDialog(getSupportFragmentManager());
        }else {
            logout();
        }
    }

    public void logout(){
        // Credentials are cleared before LogOutEvent and the broadcast are sent, so anything
        // reading preferences when they arrive already sees the logged-out state. setPackage
        // limits the broadcast to this app.
        clearAccountCache();

        AppEventBus.getInstance().post(new LogOutEvent());

        Intent intent = new Intent("com.lormevio.push.ACCOUT_EXIT");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onPickAction(int action) {
        // Action 1 is the camera path (request 123, camera plus storage) and action 2 is the
        // gallery path (request 124, storage only). onPermissionsGranted maps these codes back to
        // openCamera and openGallery.
        switch (action){
            case 1:{
                PermissionHelper.with(this)
                        .rationale("拍照需要相机和访问照片的权限")
                        .requestCode(123)
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA})
                        .request();
            }
            break;

            case 2:{
                PermissionHelper.with(this)
                        .rationale("需要访问照片的权限")
                        .requestCode(124)
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .request();
            }
            break;
        }
    }

    protected void openGallery(){
        // Request code 11 sends the result to the gallery branch of onActivityResult. The
        // resolveActivity check shows a toast instead of starting an intent that no app can
        // handle.
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getAlbum.setType("image/*");
        if (getAlbum.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(getAlbum, 11);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    protected void openCamera(){

         // Mounted external storage is needed because the capture target lives in the public DCIM
         // folder.
         if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showToast("无法访问SD卡");
            return;
        }

        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A fixed file name means each capture overwrites the previous one. onActivityResult
        // rebuilds the same path to find the photo.
        File cameraImageFile = new File(getPhotoDir(), "photo366.jpg");
        // 5L << 20 is 5,242,880 bytes.
        getImageByCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5L << 20);// 5M

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri cameraImageUri = Uri.fromFile(cameraImageFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }else {
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri cameraImageUri = FileProvider.getUriForFile(this, DensityUtils.getFileProviderAuthority(), cameraImageFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        if (getImageByCamera.resolveActivity(getPackageManager()) != null) {
            // Request code 10 selects the camera branch when the result comes back.
            startActivityForResult(getImageByCamera, 10);
        } else {
            showToast("手机中未安装拍照应用.");
        }
    }

    @SuppressLint("NewApi")
    private File getPhotoDir() {
        File photoDir = null;
        // From API 8 on, the public DCIM directory is used. The older branch builds an app folder
        // on external storage and creates it if needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            photoDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            photoDir = new File(Environment.getExternalStorageDirectory()
                    + "/data/com.lormevio.funds/");
            if (!photoDir.exists())
                photoDir.mkdirs();
        }
        return photoDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled pick, do nothing.
        switch (resultCode){
            case RESULT_OK:{
                 switch (requestCode) {
                    case 10:
                        // 拍照后调整图片的方向
                        File cameraFile = new File(getPhotoDir(), "photo366.jpg");
                        // A missing file means nothing was written to the output Uri, so the flow
                        // stops with a toast.
                        if (!cameraFile.exists()) {
                            showToast(R.string.get_picture_failed);
                            break;
                        }

                        // rotate=true applies the EXIF orientation before encoding, so the
                        // uploaded image matches how the photo was taken.
                        photoPath = compressImage(cameraFile.getAbsolutePath(),
                                "photo366_thumbnail.jpg", true);
                        showPhotoPreview(photoPath);

                        break;

                    case 11: {
                        // 检查原图大小并进行缩小图片
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            String pathFromUri = getPathFromUri(selectedImage);
                            if (pathFromUri == null) {
                                showToast(R.string.get_picture_failed);
                                break;
                            }
                            File galleryFile = new File(pathFromUri);
                            // 5 << 20 is 5,242,880 bytes. Larger picks are refused outright rather
                            // than compressed.
                            if (galleryFile.length() > (5 << 20)) {
                                showToast("图片尺寸不能超过5M");
                                break;
                            } else {
                                photoPath = compressImage(pathFromUri, "photo366_thumbnail.jpg", true);
                                showPhotoPreview(photoPath);
                            }
                        }
                        break;
                    }
                }
            } break;
        }
    }

    private void showPhotoPreview(String filePath){
        // The thumbnail is rewritten at the same path each time, so the Fresco cache entry for
        // that Uri is evicted first. Without that, the previous avatar could be shown. The upload
        // starts straight after the image is displayed.
        Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(filePath)));

        avatarView.setImageURI(Uri.fromFile(new File(filePath)));
        uploadPhoto();
    }

    private String getPathFromUri(Uri uri){
         String path = null;
         if (uri.toString().startsWith("file:///")) {
             try {
                 BitmapFactory.Options options = new BitmapFactory.Options();
                 options.inJustDecodeBounds = true;
                 BitmapFactory.decodeFile(uri.getPath(), options);
                 path = uri.getPath();
             } catch (Exception e) {
                 showToast("无法读取该文件夹图片，请选择其他图片");
             }
         } else {
             String[] proj = { MediaStore.Images.Media.DATA };
             Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
             if (cursor != null && cursor.moveToFirst()) {
                 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                 path = cursor.getString(column_index);
                 cursor.close();
             } else if (cursor != null) {
                 cursor.close();
             }
         }
         return path;
    }

    /**
     * Files of at most 200 KiB (204800 bytes) come back under their own path untouched, so
     * photoPath may point at the picked or captured file rather than the cache copy. Larger files
     * are decoded, squared, rotated and re-encoded into the cache directory under newFileName,
     * which overwrites the previous result.
     */
    private String compressImage(String oldPath, String newFileName,boolean rotate){

        File file = new File(oldPath);
        long inLength = file.length();

        String newPath = oldPath;

        if (inLength <= (200 << 10)) {
            return newPath;
        }
        if (inLength == 0) {
            return null;
        }

        File newFile = new File(getCacheDir(), newFileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(newFile);
        } catch (FileNotFoundException e1) {
            // If the cache file cannot be opened, the original path is returned and that file is
            // uploaded instead.
            return newPath;
        }

        ByteArrayOutputStream keepInLimitSizeOutStream = new ByteArrayOutputStream();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, opts);
        // Zero bounds mean the file could not be decoded as an image. The empty cache file is
        // deleted and the original path returned.
        if (opts.outWidth == 0 || opts.outHeight == 0) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            newFile.delete();
            return newPath;
        }

        // Only the reported bounds are made square here, so the sample size comes from the shorter
        // side. The actual crop happens in cropSquare.
        if (opts.outWidth > opts.outHeight) {
            opts.outWidth = opts.outHeight;
        } else {
            opts.outHeight = opts.outWidth;
        }

        int inWidth = opts.outWidth;
        int inHeight = opts.outHeight;
        // 规定宽高最大为200
        int maxWidth = 200;
        // Example: a 4000x3000 photo becomes a 3000 square, and ceil(3000/200) = 15 gives
        // inSampleSize 15. BitmapFactory rounds that down to the power of two 8, decoding to
        // 500x375.
        int scaleW = (int) Math.ceil(1.0f * inWidth / maxWidth);
        int maxHeight = 200;
        int scaleH = (int) Math.ceil(1.0f * inHeight / maxHeight);
        int sampleSize = Math.max(scaleW, scaleH);
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        //裁剪
        Bitmap bitmap = cropSquare(BitmapFactory.decodeFile(oldPath, opts));
        if(rotate) {
            // Rotation is applied after cropping, so on the square it changes orientation, not
            // size.
            bitmap = rotateBitmap(getExifRotation(oldPath), bitmap);
        }

        // Starts at quality 100 and lowers it by 10 per pass until the JPEG is at most 204,800
        // bytes.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, keepInLimitSizeOutStream);
        int keepInlen = keepInLimitSizeOutStream.toByteArray().length;
        while (keepInlen > (200 << 10)) {
            quality -= 10;
            keepInLimitSizeOutStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, keepInLimitSizeOutStream);
            keepInlen = keepInLimitSizeOutStream.toByteArray().length;
        }
        try {
            out.write(keepInLimitSizeOutStream.toByteArray());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the final bitmap is recycled here; cropSquare recycles its own scaled intermediate.
        bitmap.recycle();
        newPath = newFile.getAbsolutePath();
        return newPath;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flipped or other orientations,
     * and files that fail to read, give 0.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotateBitmap(int orientationDegree, Bitmap bm) {
        // A null input is passed through as null. Passing filter=true to createBitmap smooths the
        // rotated pixels.
        if (bm == null) {
            return null;
        }

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    private void uploadPhoto(){

        showLoadingDialog();

        MultipartBuilder multipartBuilder=new MultipartBuilder();
        // The form part is named icon and uses photoPath as its file name, with the file sent as
        // image/jpeg.
        multipartBuilder.addFormDataPart("icon",photoPath, RequestBody.create(MediaType.parse("image/jpeg"),new File(photoPath)));

        NetClient.postMultipart(getApplicationContext(),
                AppConfig.getInstance().getUploadPhotoUrl()
                ,multipartBuilder,
                new NetCallback() {
                    @Override
                    public void onResponse(RequestMsg msg) {

                        dismissLoadingDialog();
                        // Only code 1 counts as success. HeadPhotoChangedEvent is then posted for
                        // any subscribers that show the avatar.
                        if(msg.getCode()==1){
                            showToast("头像上传成功!");
                            AppEventBus.getInstance().post(new HeadPhotoChangedEvent());
                        }else{
                            showToastOrDefault(msg.getDesc(),R.string.gjj_friendly_error_toast);
                        }
                    }
                });
    }

    private void setImageFromUri(ImageView imageView, String uriString) {
        imageView.setImageURI(Uri.parse(uriString));
    }

    // 按短边缩放后居中裁剪为正方形
    private Bitmap cropSquare(Bitmap bitmap){
        if(bitmap==null) return null;

        int width=bitmap.getWidth();
        int height=bitmap.getHeight();

        // The side length is one pixel less than the shorter edge. Example: 500x375 gives len 374
        // and longSide 500*374/375 = 498. The image is scaled to 498x374 and cropped from x=62,
        // y=0 to a 374 square.
        int len = Math.min(width, height) - 1;
        if(width<=len || height<=len) return bitmap;

        int longSide = (Math.max(width, height) * len / Math.min(width, height));
        int w = width > height ? longSide : len;
        int h = width > height ? len : longSide;

        Bitmap scaleBitmap=null;
        try {
            scaleBitmap= Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (Exception e) {
            // Any scaling failure returns null instead of a bitmap.
            return null;
        }

        // Centres the crop on the longer axis; the offset on the shorter axis is 0.
        int x = (w - len) / 2;
        int y = (h - len) / 2;
        Bitmap bmpRet = null;
        try {
            bmpRet = Bitmap.createBitmap(scaleBitmap, x, y, len, len);
            scaleBitmap.recycle();
        } catch (Exception e) {
            bmpRet = null;
        }
        return bmpRet;
    }

    @Subscribe
    public void onChangeNickName(NickNameChangedEvent event){
        PreferenceUtils.putString("LOCAL_USER_NICKNAME",event.getNickname());
        nicknameView.setText(event.getNickname());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // Hands the system's permission results to PermissionHelper, with this activity as the
         // callback target.
         PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode){
            case 123:{
                openCamera();
            }
            break;
            case 124:{
                openGallery();
            }
            break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
         // If either request is denied, no picker opens. Instead a settings dialog explains which
         // permission is missing.
         switch (requestCode){
            case 123:{
                PermissionHelper.showSettingsDialog(this,
                        "没有相机权限无法更换头像，请到设置中打开相机权限^-^",
                        R.string.setting, R.string.cancel,null, perms);
            }
            break;
            case 124:{
                PermissionHelper.showSettingsDialog(this,
                        "没有访问照片权限无法更换头像，请到设置中打开存储空间权限^-^",
                        R.string.setting, R.string.cancel,null, perms);
            }
            break;
        }
    }
}
