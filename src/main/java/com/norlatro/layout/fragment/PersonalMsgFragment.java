/*
 * Lets the signed-in user view and edit their profile: nickname, birthday, email, address and
 * avatar. onCreateView picks a portrait or landscape layout, binds widgets, then sets listeners
 * and callbacks, then starts a load task whose callback fills the views and seeds editInfo. Each
 * row click opens a dialog or picker that writes both the shown view and editInfo. A new avatar
 * goes from a camera or album activity through onActivityResult, is decoded at reduced size, shown
 * at once and uploaded, and the returned URL is stored in editInfo. Commit checks the email, saves
 * editInfo and, on success, updates the cached user and closes the page.
 */
package com.norlatro.layout.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.task.UserInfoSaveTask;
import com.norlatro.layout.task.AvatarUploadTask;
import com.norlatro.layout.task.UserInfoLoadTask;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.dialog.afterlogin.GetPhotoDialog;
import com.norlatro.layout.dialog.afterlogin.MsgInputDialog;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.util.DataTimeSelectUtil;
import com.norlatro.layout.util.KeyboardUtils;
import com.norlatro.layout.util.PermissionRequester;
import com.norlatro.layout.util.ValidationUtil;
import com.norlatro.layout.widget.CircleImageView;
import com.yzleru.photoalbum_camera.camera.Camera2$PortPluginActivity;
import com.yzleru.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import java.util.ArrayList;

/**
 * @Description: 个人信息编辑页面
 */
public class PersonalMsgFragment extends BaseFragment2 implements View.OnClickListener{

    //原数据
    UserInfo userInfo;

    /**
     * Extra profile fields (email, address) as returned by the load task; set only in the load
     * callback.
     */
    UserOtherInfo otherInfo;
    /**
     * 编辑信息
     */
    UserMsgEditInfo editInfo;

    /** 头像 */
    CircleImageView avatarView;

    /** 头像图片 */
    Bitmap avatarBitmap;

    /** 生日 */
    private String birthday = "1991-4-5";
    /**
     * Chosen picture source: 1 for camera, anything else (default 2) for the album. It is kept in
     * a field because launchPhotoPicker may run later, from the permission callback.
     */
    private int photoSource = 2;

    ImageView headIcon;
    RelativeLayout headItem,nicknameItem,birthdayItem,emailItem,addressItem;
    TextView nicknameView,birthdayView,emailView,addressView;
    EditText nicknameInput,emailInput;

    Button commitButton;

    /**
     * Created in initListener and handed to the tasks. All three hide the loading layout first,
     * whatever the result.
     */
    ActionCallBack loadCallback,saveCallback,uploadCallback;

    /**
     * At most one task of each kind runs: starting a new one cancels the previous one, so a late
     * result from an older request cannot reach the callbacks.
     */
    UserInfoLoadTask userInfoLoadTask;
    UserInfoSaveTask userInfoSaveTask;
    AvatarUploadTask avatarUploadTask;

    /**
     * One helper serves both the birthday date picker and the address city picker. Its results
     * come back through the SelectCallback set in initData.
     */
    DataTimeSelectUtil dateSelectUtil;

    private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout XML is looked up by name at runtime, so the landscape and portrait files must
        // both define every widget name used in initView.
        mContentView = (GlobalConfig.screenType == ScreenType.SCREEN_LAND
                ? ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_msg_edit_land")
                : ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_personal_msg_edit") );

        imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);

        // Order matters: initView binds the widgets the listeners use, and initListener creates
        // loadCallback before initData passes it to the load task. Swapping them would hand the
        // task a null callback.
        initBaseView();
        initView();
        initListener();
        initData();
        return mContentView;
    }

    private void initData(){
        dateSelectUtil = new DataTimeSelectUtil(getContext());
        dateSelectUtil.startLoading();
        dateSelectUtil.setSelectCallback(new DataTimeSelectUtil.SelectCallback() {
            @Override
            public void selectTime(String time) {
                // The picked date also becomes the picker's start value the next time the birthday
                // row is tapped.
                birthday = time;
                birthdayView.setText(birthday);
                editInfo.setBirthday(birthday);
            }

            @Override
            public void selectAddress(String address) {

                addressView.setText(address);
                editInfo.setAddress(address);
            }
        });

        // editInfo holds only what changed or was loaded. Fields left unset are passed to the save
        // task as they are.
        editInfo = new UserMsgEditInfo();
        if(userInfoLoadTask != null){
            userInfoLoadTask.cancel();
            userInfoLoadTask = null;
        }
        // The loading layout stays up until loadCallback calls hideEmptyLayout.
        showLoading();
        userInfoLoadTask = new UserInfoLoadTask(getContext());
        userInfoLoadTask.load(loadCallback);
    }

    private void initListener(){
        headItem.setOnClickListener(this);
        nicknameItem.setOnClickListener(this);
        birthdayItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        addressItem.setOnClickListener(this);

        commitButton.setOnClickListener(this);

        loadCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                hideEmptyLayout();
                // resultCode 1 means success in every callback of this class.
                if(resultCode == 1){
                    // The user comes from UserManager's cache, not from the task result. The
                    // result carries only the other info. If the cache is empty the views keep
                    // their hints.
                    userInfo = UserManager.getUserInfo();
                    otherInfo = (UserOtherInfo) data;
                    if(userInfo == null)return;

                    // Falls back to the user name when no nickname is set. For example, a null
                    // nickname with user name "abc" shows "abc" in both the label and the input.
                    nicknameView.setText(userInfo.getNikeName() != null ? userInfo.getNikeName() : userInfo.getUserName()); //绑定时原昵称
                    nicknameInput.setText(userInfo.getNikeName() != null ? userInfo.getNikeName() : userInfo.getUserName()); //绑定时原昵称

                    // Only a value with exactly three dash-separated parts, such as "1991-4-5", is
                    // accepted. Anything else leaves the default birthday and editInfo unchanged.
                    if(!TextUtils.isEmpty(userInfo.getBirthday()) && userInfo.getBirthday().split("-").length == 3){
                        birthday = userInfo.getBirthday();
                        birthdayView.setText(userInfo.getBirthday()); //绑定时原生日
                        editInfo.setBirthday(birthday);
                    }


                    if(!TextUtils.isEmpty(otherInfo.getOther_email())){
                        emailView.setText(otherInfo.getOther_email()); //绑定原邮箱
                        emailInput.setText(otherInfo.getOther_email());
                    }

                    if(!TextUtils.isEmpty(otherInfo.getOther_address())){
                        addressView.setText(otherInfo.getOther_address()); //绑定时原地址
                        editInfo.setAddress(otherInfo.getOther_address());
                    }

                    // Only http or https URLs are handed to the image loader and copied into
                    // editInfo. Any other value shows the default head drawable and leaves the
                    // editInfo image unset.
                    if(userInfo.getAvatarPicture() != null
                            && (userInfo.getAvatarPicture().startsWith("http://")
                             || userInfo.getAvatarPicture().startsWith("https://"))){

                        imageLoader.loadImage(userInfo.getAvatarPicture(), avatarView,true,
                                ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_default_head"),1);
                        editInfo.setImage(userInfo.getAvatarPicture());
                    }else {
                        avatarView.setImageDrawable(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_default_head"));
                    }

                }else {
                    // On a load failure the page closes, so it is never edited with missing data.
                    ToastUtils.show("(MIXSDK)个人信息加载失败，返回再试一次！");
                    ((Float$TransPluginActivity)getActivity()).goChildFragmentBack();
                }
            }
        };
        saveCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                hideEmptyLayout();
                if(resultCode == 1){
                    if(userInfo != null){
                        // Only birthday and nickname are copied into the cached user. Email,
                        // address and avatar live outside UserInfo here.
                        userInfo.setBirthday(editInfo.getBirthday());
                        userInfo.setNikeName(editInfo.getNickname());
                        UserManager.setUserInfo(userInfo);
                    }

                    ToastUtils.show("(MIXSDK)保存成功");
                    // Result code 17 is how the page reports a successful save to its host
                    // activity. On failure nothing is set and the page stays open.
                    getActivity().setResult(17);
                    ((Float$TransPluginActivity)getActivity()).goChildFragmentBack();
                }
            }
        };
        uploadCallback = new ActionCallBack() {
            @Override
            public void onActionResult(int resultCode, Object data) {
                hideEmptyLayout();
                if(resultCode == 1){
                    // On success the task's data is the uploaded image URL, which then replaces
                    // the editInfo image. On failure the previous image value stays in editInfo.
                    String url = (String) data;
                    editInfo.setImage(url);
                }
            }
        };
    }

    @Override
    public void clearInput() {
        super.clearInput();
        // The null checks allow this to be called before initView has bound the inputs.
        if(emailInput != null)emailInput.setText("");
        if(nicknameInput != null)nicknameInput.setText("");
    }

    private void initView(){
        headIcon = (ImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_listitem_left_icon_head");
        headItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_item_head");
        nicknameItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_item_nickname");
        birthdayItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_item_birthday");
        emailItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_item_email");
        addressItem = (RelativeLayout) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_rlay_item_address");

        avatarView = (CircleImageView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_iv_head");
        nicknameView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_nickname");
        birthdayView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_birthday");
        emailView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_email");
        addressView = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_tv_address");
        nicknameInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_et_nickname");
        emailInput = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_et_email");

        commitButton = (Button) ReflectResource.getInstance(getContext()).getWidgetView(mContentView,"mixsdk_btn_commit");

        // Hints show until real text is set. The nickname and email click handlers compare the
        // label text against these same strings.
        nicknameView.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_nickname"));
        birthdayView.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_birthday"));
        emailView.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_email"));
        addressView.setHint(ReflectResource.getInstance(getContext()).getString("lable_input_hint_address"));

        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity)getActivity()).goChildFragmentBack();
            }
        });
        setTitleText("个人信息");
        // Keeps the keyboard from switching to full-screen extract mode, which matters mostly in
        // the landscape layout.
        nicknameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        emailInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private void choosePhotoSource(int source){
        photoSource = source;
        /* 判断权限是否通过
         * 针对android的不同版本做出不同的关于请求权限的操作 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //再次进行判断 判断是否拥有targetSDK23
            if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){
                //请求多权限
                PermissionRequester.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new ActionCallBack() {
                    @Override
                    public void onActionResult(int resultCode, Object data) {

                        // If either permission is refused, nothing happens and the user stays on
                        // the page.
                        if(1 == resultCode){
                            launchPhotoPicker();
                        }
                    }
                });
            }else{
                //直接运行
                launchPhotoPicker();
            }
        }else{
            //直接运行
            launchPhotoPicker();
        }
    }

    private void launchPhotoPicker(){
        Intent intent;
        int requestCode;
        // The request codes differ so onActivityResult can tell the sources apart: 1000 for the
        // camera, 120 for the album.
        if(photoSource == 1){
            intent = new Intent(getContext(),Camera2$PortPluginActivity.class);
            requestCode = 1000;
        }else {
            intent = new Intent(getContext(),PhotoAlbum$PortPluginActivity.class);
            intent.putExtra("request_pa_issingle_select",true);
            intent.putExtra("request_pa_select_list_num",6);
            requestCode = 120;
        }
        startActivityForResult(intent,requestCode);
    }

    /**
     * 图片的具体加载
     * @param imagePath
     */
    private void loadAvatarFile(String imagePath){
        // The file is decoded twice: first only its size is read, then it is decoded at a sample
        // size fitted to the screen.
        Logger.i("imagePath=" + imagePath);

        // The old avatar bitmap is freed before the new one is decoded, which keeps two full
        // bitmaps from being in memory at once.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
        avatarBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Resources r = getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // The screen's pixel size is the target, so a photo is never decoded much larger than can
        // be shown.
        options.inSampleSize = calculateInSampleSize(options,dm.widthPixels,dm.heightPixels);
        options.inJustDecodeBounds = false;
        avatarBitmap = BitmapFactory.decodeFile(imagePath, options);
        avatarView.setImageBitmap(avatarBitmap);

        // Cancelling a running upload means only the latest picked image can set the editInfo URL.
        if(avatarUploadTask != null){
            avatarUploadTask.cancel();
            avatarUploadTask = null;
        }
        // This loading layout is dismissed by uploadCallback.
        showLoading("加载图片");
        avatarUploadTask = new AvatarUploadTask(getContext());
        avatarUploadTask.upload(avatarBitmap,uploadCallback);
    }

    /**
     * Description: 计算照片的缩放比例;
     * <br/>
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        // The longer side of the image is divided by the matching screen side, with integer
        // division. For example, a 4000x3000 photo on a 1080x1920 screen gives 4000/1080 = 3. A
        // 1000x3000 photo on the same screen gives 3000/1920 = 1, so there is no downsampling.
        final int width = options.outWidth;
        // 1 means full size, and it stays 1 when the image already fits within both bounds.
        // BitmapFactory rounds a value like 3 down to a power of two when it decodes.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            if (width > height){
                inSampleSize = width/reqWidth;
            }else {
                inSampleSize = height/reqHeight;
            }
        }
        return inSampleSize;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2000 carries one path under "extra_result_items", from either the camera
        // (1000) or the album (120).
        if(requestCode == 1000 && resultCode == 2000 ){
            String imagePath = data.getStringExtra("extra_result_items");
            loadAvatarFile(imagePath);
        }else if(requestCode == 120 && resultCode == 2000) {
            String imagePath = data.getStringExtra("extra_result_items");
            loadAvatarFile(imagePath);
        }else if(requestCode == 120 && resultCode == 2002) {
            // Result code 2002 returns a list of paths. They are only printed, and the avatar does
            // not change.
            ArrayList<String> imagePathList = (ArrayList<String>) data.getSerializableExtra("extra_result_items_array");
            for(String imagepath :imagePathList){
                System.out.println("imagePathList=" + imagepath);

            }
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
         // Widgets are matched by id rather than by reference, so each row's id must be unique in
         // the layout.
         if(headItem.getId() == viewId){
             KeyboardUtils.hideKeyboard(getContext(),headItem);
             DialogManager.getInstance().showGetPhotoDialog(getContext(), new GetPhotoDialog.SelectPhoto() {
                 @Override
                 public void openCamera() {
                     choosePhotoSource(1);
                 }

                 @Override
                 public void openPhotoAlbum() {
                     choosePhotoSource(2);
                 }
             });
         }else if(nicknameItem.getId() == viewId){
             String value = nicknameView.getText().toString();
             // If the label still shows the hint text, the dialog opens empty instead of prefilled
             // with the hint.
             value = ReflectResource.getInstance(getContext()).getString("lable_input_hint_nickname").equals(value) ? "" : value;
             DialogManager.getInstance().showMsgInputDialog(getContext(),value,"请输入您的昵称！",15,1,new MsgInputDialog.MsgCallBack() {
                 @Override
                 public void msgResult(String text) {
                     nicknameView.setText(text);
                     nicknameInput.setText(text);
                     editInfo.setNickname(text);
                 }
             });

         }else if(birthdayItem.getId() == viewId){
             KeyboardUtils.hideKeyboard(getContext(),birthdayItem);

             String value = birthdayView.getText().toString();
             // Tapping the row starts the picker from the shown date when it has three dash parts.
             // Otherwise it uses the last stored birthday, starting from the "1991-4-5" default.
             if(value.split("-").length == 3)birthday = value;
             dateSelectUtil.showTimePicker(birthday);
         }else if(emailItem.getId() == viewId){

             showLoading();
             String value = emailView.getText().toString();
             value = ReflectResource.getInstance(getContext()).getString("lable_input_hint_email").equals(value) ? "" : value;
             DialogManager.getInstance().showMsgInputDialog(getContext(),value,"请输入您的邮箱！",50,2,new MsgInputDialog.MsgCallBack() {
                 @Override
                 public void msgResult(String text) {
                     emailView.setText(text);
                     emailInput.setText(text);
                     editInfo.setEmail(text);
                 }
             });
         }else if(addressItem.getId() == viewId){
             KeyboardUtils.hideKeyboard(getContext(),addressItem);
             // The chosen city reaches addressView and editInfo through selectAddress in initData.
             dateSelectUtil.showCityPicker();
         }else if(commitButton.getId() == viewId){
             KeyboardUtils.hideKeyboard(getContext(),commitButton);
             // The inline inputs take priority over the dialog values, but an empty nickname keeps
             // whatever editInfo already has.
             String nickname = nicknameInput.getText().toString();
             if(!TextUtils.isEmpty(nickname)){
                 editInfo.setNickname(nickname);
             }

             String email = emailInput.getText().toString();
             // An empty email is allowed and leaves editInfo unchanged. A non-empty invalid one
             // stops the commit before any save task starts.
             if(!TextUtils.isEmpty(email)){
                 if(!ValidationUtil.isEmail(email)){
                     ToastUtils.show("(MIXSDK)请输入正确的邮箱！");
                     return;
                 }
                 editInfo.setEmail(email);
             }

             if(userInfoSaveTask != null){
                 userInfoSaveTask.cancel();
                 userInfoSaveTask = null;
             }
             // The loading layout is dismissed by saveCallback.
             showLoading();
             userInfoSaveTask = new UserInfoSaveTask(getContext());
             userInfoSaveTask.save(editInfo,saveCallback);
         }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is freed by hand because the field still holds the last decoded avatar.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }

        // Cancelling any running task stops its callback from touching views after the fragment is
        // gone.
        if(userInfoLoadTask != null)userInfoLoadTask.cancel();
        if(userInfoSaveTask != null)userInfoSaveTask.cancel();
        if(avatarUploadTask != null)avatarUploadTask.cancel();

        dateSelectUtil.destroy();
        avatarView.recycle();
    }
}
