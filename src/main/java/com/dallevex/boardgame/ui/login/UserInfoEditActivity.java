/*
 * Runs a profile editing screen for the signed-in user: it fills its labels from UserPrefs and
 * asks GameUserInfoApi for the credit score and any matchmaking wait, then lets the user change
 * avatar, nickname, sex and signature. Each change entry point first checks the network, then
 * opens a centered, dimmed PopupWindow; confirming sends the value through UserApi, and only a
 * reply code of 200 writes it back to UserPrefs and the label. The avatar takes a longer path:
 * camera or picker, then a crop activity, then an upload through OssModule, then
 * UserApi.updateAvatar with the stored path. Request codes 1 to 4 tie each startActivityForResult
 * call to its branch in onActivityResult, and the fixed files in storageDir carry the image
 * between those steps.
 */
package com.dallevex.boardgame.ui.login;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.boardgame.R;
import com.dallevex.boardgame.api.GameUserInfoApi;
import com.dallevex.boardgame.api.UserApi;
import com.dallevex.boardgame.api.entity.GameUserInfoVowrapper;
import com.dallevex.boardgame.ui.login.loginentity.UserInfo;
import com.dallevex.boardgame.util.UiUtils;
import com.dallevex.boardgame.util.UserPrefs;
import com.dallevex.oss.OssModule;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.ui.BaseActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.NetworkUtil;
import com.jy.base.util.StringUtils;
import com.jy.base.util.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen state lives in the view fields set by initViews, which every popup and API callback below
 * writes to, so initViews must run before any of them.
 */
public class UserInfoEditActivity extends BaseActivity {

    ImageView profileImage;
    TextView nicknameText,maleText,femaleText,signatureText,titleText,idText,reputationText,remainTimeText;
    /**
     * Holds the signature text as it was before the latest edit, so the signature watcher can roll
     * back an edit that goes over the length limit.
     */
    CharSequence previousText;

    /**
     * App-specific directory on external storage, built as a plain string. Each image step writes
     * to the same fixed file names below, so every new capture, pick or crop overwrites the last
     * one.
     */
    String storageDir = Environment.getExternalStorageDirectory() + "/Android/data/com.dallevex.boardgame/files/";
    File cameraFile = new File(storageDir, "IMAGE_FILE_NAME.jpg");//拍照获取文件
    File cropFile = new File(storageDir, "PHOTO_FILE_NAME.jpg");//裁剪获取文件
    File galleryFile = new File(storageDir, "IMAGE_GALLERY_NAME.jpg");//相册获取文件
    /**
     * Keeps the bitmap that the crop activity returned; it is written to cropFile before upload.
     */
    Bitmap croppedBitmap;
    ImageView backButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        // Views are looked up and filled right after the layout is set, so the click handlers
        // declared in the layout find non-null fields.
        initViews();
    }

    /**
     * Reads cached values from UserPrefs for an immediate display and starts the one network
     * request that fills the credit score and wait-time labels.
     */
    private void initViews() {
        profileImage = (ImageView)findViewById(R.id.img_profile);
        nicknameText = (TextView)findViewById(R.id.txt_nickname);
        this.titleText = (TextView)findViewById(R.id.title_text);
        idText=(TextView)findViewById(R.id.txt_id);
        signatureText = (TextView)findViewById(R.id.txt_signature);
        maleText=(TextView)findViewById(R.id.txt_sex_male);
        femaleText=(TextView)findViewById(R.id.txt_sex_female);
        this.reputationText = (TextView)findViewById(R.id.txt_reputation_value);
        reputationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the credit score opens a fixed in-app link through UiUtils.openUrl.
                String url = String.format("mcbox://2/15", BaseApp.getInstance().getLinkArgument());
                UiUtils.openUrl(UserInfoEditActivity.this, url);
            }
        });
        this.remainTimeText = (TextView)findViewById(R.id.txt_remain_time);
        // Runs only after reputationText and remainTimeText are assigned above, because its
        // callback writes to both of them.
        loadUserInfo();
        UiUtils.loadImage(this, UserPrefs.getAvatarUrl(), profileImage);
        // Sex "1" shows the male label and "2" the female label. Null or any other value leaves
        // both labels as the layout defines them.
        String sex = UserPrefs.getSex();
        if(sex != null)  {
            if(sex.equals("1")) {
                maleText.setVisibility(View.VISIBLE);
                femaleText.setVisibility(View.GONE);
            }
            else if(sex.equals("2")) {
                maleText.setVisibility(View.GONE);
                femaleText.setVisibility(View.VISIBLE);
            }
        }
        nicknameText.setText(UserPrefs.getNickname());
        // With no stored signature the label shows a default description string; changesignature
        // later reads this label, so that default text becomes the starting text of the edit box.
        if(TextUtils.isEmpty(UserPrefs.getSignature())) {
            signatureText.setText(getString(R.string.user_default_desc));
        }
        else {
            signatureText.setText(UserPrefs.getSignature());
        }
        idText.setText(UserPrefs.getUserId());
        titleText.setText("编辑资料");

        backButton = (ImageView)findViewById(R.id.title_left_button);
        UiUtils.addPressScaleEffect(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler. With no network it shows a toast and opens
     * nothing; the other change entry points below use the same check.
     */
    public void changeprofile(View view){
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT).show();
        }else{
            showPhotoDialog();
        }
    }

    public void changenickname(View view){
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT).show();
        }else{
            showNicknameDialog();
        }
    }

    public void changesex(View view){
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT).show();
        }else{
            // Passing true to the PopupWindow constructor makes it focusable, so it takes key and
            // touch input ahead of the activity.
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_change_sex, null);
            final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

            View rootView = getWindow().getDecorView();
            final RadioButton rbtn_male = (RadioButton) popView.findViewById(R.id.rbtn_male);
            final RadioButton rbtn_female = (RadioButton) popView.findViewById(R.id.rbtn_female);
            String sex = UserPrefs.getSex();
            // Pre-selects the radio button that matches the cached value. With no cached sex
            // neither button is checked.
            if("1".equals(sex)) {
                rbtn_male.setChecked(true);
            } else if("2".equals(sex)) {
                rbtn_female.setChecked(true);
            }
            Button confirmButton = (Button)popView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With neither button checked, confirm only closes the popup and sends no
                    // request.
                    if (rbtn_male.isChecked()) {
                        updateSex("1");
                    } else if (rbtn_female.isChecked()) {
                        updateSex("2");
                    }
                    popupWindow.dismiss();
                }
            });
            ImageView mClose = (ImageView)popView.findViewById(R.id.dialog_close);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            // Touches outside the popup close it. The interceptor returns false, so every touch
            // still goes through PopupWindow's normal handling.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Gives the window a background drawable, which PopupWindow needs on older platforms
            // before an outside touch or the back key will close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // Called only after showAtLocation, because the content view is attached to a window
            // only once the popup is shown, and dimBackground reads that window's layout params.
            dimBackground(popupWindow);
        }
    }

    public void changesignature(View view){
        if(!NetworkUtil.isNetworkConnected(this)){
            Toast.makeText(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT).show();
        }else{
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_change_signature, null);
            final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

            View rootView = getWindow().getDecorView();
            final EditText editText = (EditText) popView.findViewById(R.id.edit_change_signature);

            // Drops an insertion that is a single space or a single newline by returning an empty
            // string. Any other insertion, such as a pasted "a b", is kept as typed because
            // returning null keeps the source.
            editText.setFilters(new InputFilter[] { new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {

                    if (source.equals(" ") || source.toString().contentEquals("\n"))
                        return "";
                    return null;
                }
            } });
            // The label text is trimmed, and an empty result leaves the edit box empty; when no
            // signature is stored the label holds the default description, so that description is
            // prefilled.
            String currentSignature = signatureText.getText().toString().trim();
            if(currentSignature.length()>0){
                editText.setText(currentSignature);
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Records the text before each change so afterTextChanged can restore it.
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    int textLength = StringUtils.getDisplayLength(s);
                    // The limit of 60 is in the units returned by StringUtils.getDisplayLength.
                    // Restoring previousText fires this watcher again, but the restored text was
                    // within the limit, so the rollback does not repeat.
                    if(textLength > 60) {
                        editText.setText(previousText);
                        Toast.makeText(UserInfoEditActivity.this, "签名太长，不超过30个汉字，2个字母或数字算一个汉字", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            editText.setSelection(editText.getText().length());
            Button confirmButton = (Button)popView.findViewById(R.id.pop_btn_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String signature = editText.getText().toString();
                    LogUtils.logger.debug(signature);
                    // An empty signature sends no request, yet the popup still closes and the
                    // label keeps its old text.
                    updateSignature(signature);
                    popupWindow.dismiss();
                }
            });
            ImageView mClose = (ImageView)popView.findViewById(R.id.dialog_close);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            dimBackground(popupWindow);
        }
    }
    public void showNicknameDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_change_nickname, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        View rootView = getWindow().getDecorView();
        final EditText editText = (EditText) popView.findViewById(R.id.edit_change_nickname);
        // Prefills the box with the current nickname and puts the cursor after it, so the user
        // edits rather than retypes.
        String currentNickname = nicknameText.getText().toString().trim();
        if(currentNickname.length()>0){
            editText.setText(currentNickname);
        }
        editText.setSelection(editText.getText().length());
        Button btn_nickname = (Button)popView.findViewById(R.id.pop_btn_confirm);
        btn_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = editText.getText().toString();
                // A blank or all-space nickname keeps the popup open and returns focus to the box.
                if(nickname.trim().length() < 1){
                    Toast.makeText(UserInfoEditActivity.this, "请输入昵称", Toast.LENGTH_SHORT).show();
                    editText.setFocusable(true);
                    editText.requestFocus();
                    return;
                }
                // The untrimmed text is validated, so leading or trailing spaces fail the pattern;
                // for example " abc" is rejected even though "abc" passes. isValidName shows its
                // own toast on failure.
                boolean isValidName=isValidName(nickname);
                if(!isValidName){
                    editText.setFocusable(true);
                    editText.requestFocus();

                }else{
                    // The trimmed nickname must measure from 6 to 24 in getDisplayLength units.
                    // The popup closes only when the update is sent; a name out of range keeps it
                    // open after the toast.
                    int nicknameLength = StringUtils.getDisplayLength(nickname.trim());
                    if(nicknameLength < 6) {
                        Toast.makeText(getApplicationContext(), "昵称太短，不能少于3个汉字", Toast.LENGTH_SHORT).show();
                    }else if(nicknameLength > 24) {
                        Toast.makeText(getApplicationContext(), "昵称太长，不能超过12个汉字", Toast.LENGTH_SHORT).show();
                    }else if(nicknameLength >= 6 && nicknameLength <= 24 ){
                        updateNickname(nickname.trim());
                        LogUtils.logger.debug(nickname);
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(), "昵称需要3-12个汉字，两个字母或数字算一个汉字", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        ImageView mClose = (ImageView)popView.findViewById(R.id.dialog_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        dimBackground(popupWindow);
    }
    /**
     * Sends "1" or "2". A null value sends nothing. The UI changes only after the server replies.
     */
    public void updateSex(String sex) {
        if(sex != null) {
            UserApi.updateSex(new Api.ApiListener() {
                @Override
                public void onSuccess(Api.ApiResult result, Object... extra) {
                    handleResult((UserInfo)result, extra);
                }
                public void handleResult(UserInfo userInfo, Object... extra) {
                    // The listener receives the reply code at extra[0] and the server message at
                    // extra[1]. Only code 200 counts as success; any other code shows a failure
                    // toast.
                    int code = (int)extra[0];
                    String msg = (String) extra[1];
                    LogUtils.logger.debug("uploadFile" + msg + "--"+code);
                    if(code == 200) {
                        int sex = userInfo.getSex();
                        // Stores the sex the server returned, not the value that was sent, as a
                        // string. Values other than 1 or 2 are stored but change neither label.
                        UserPrefs.setSex(Integer.toString(sex));
                        if(sex == 1) {
                            maleText.setVisibility(View.VISIBLE);
                            femaleText.setVisibility(View.GONE);
                        }
                        else if(sex == 2) {
                            maleText.setVisibility(View.GONE);
                            femaleText.setVisibility(View.VISIBLE);
                        }
                        // Calls Api.notifySuccess with 103 after a successful profile change; the
                        // signature, nickname and avatar updates make the same call.
                        Api.notifySuccess(103, null);
                    } else {//其他异常
                        Toast.makeText(UserInfoEditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                        LogUtils.logger.debug(msg + "--"+code);
                    }
                }
                @Override
                public void onError(int errorCode, String errorMsg, Object... extra) {
                    Toast.makeText(UserInfoEditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
                @Override
                public boolean isCanceled() {
                    // Reports the request as canceled once the activity is finishing.
                    return isFinishing();
                }
            }, sex);
        }
    }
    public void updateSignature(String signature) {
        // Empty or null signatures are not sent.
        if(!TextUtils.isEmpty(signature)) {
            UserApi.updateSignature(new Api.ApiListener() {
                @Override
                public void onSuccess(Api.ApiResult result, Object... extra) {
                    handleResult((UserInfo)result, extra);
                }
                public void handleResult(UserInfo userInfo, Object... extra) {
                    int code = (int)extra[0];
                    String msg = (String) extra[1];
                    LogUtils.logger.debug(msg + "--"+code);
                    if(code == 200) {
                        String signature = userInfo.getSignature();
                        UserPrefs.setSignature(signature);
                        signatureText.setText(signature);
                        Api.notifySuccess(103, null);
                    } else {//其他异常
                        Toast.makeText(UserInfoEditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                        LogUtils.logger.debug(msg + "--"+code);
                    }
                }
                @Override
                public void onError(int errorCode, String errorMsg, Object... extra) {
                    Toast.makeText(UserInfoEditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
                @Override
                public boolean isCanceled() {
                    return isFinishing();
                }
            }, signature);
        }
    }

    public void updateNickname(String nickname) {
        if(nickname != null) {
            UserApi.updateNickName(new Api.ApiListener() {
                @Override
                public void onSuccess(Api.ApiResult result, Object... extra) {
                    handleResult((UserInfo)result, extra);
                }
                public void handleResult(UserInfo userInfo, Object... extra) {
                    int code = (int)extra[0];
                    String msg = (String) extra[1];
                    LogUtils.logger.debug(msg + "--"+code);
                    // A reply code other than 200 leaves the stored nickname and label unchanged
                    // and shows no toast.
                    if(code == 200) {
                        String newName = userInfo.getNickName();
                        UserPrefs.setNickname(newName);
                        nicknameText.setText(newName);
                        Api.notifySuccess(103, null);
                    }
                }
                @Override
                public void onError(int errorCode, String errorMsg, Object... extra) {
                    // For any error code other than 200 the server's own message is shown; an
                    // error that still carries code 200 gets the generic failure toast.
                    if(errorCode != 200) {
                        Toast.makeText(UserInfoEditActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(UserInfoEditActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public boolean isCanceled() {
                    return isFinishing();
                }
            }, nickname);
        }
    }


    /**
     * Asks for camera and storage permissions and builds the popup only when all three are already
     * granted. On the first tap without permissions, only the system permission request appears,
     * and the user taps again after granting.
     */
    public void showPhotoDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_window_selectpic, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);

        View rootView = getWindow().getDecorView();
        TextView cameraText = (TextView)popView.findViewById(R.id.txt_pic_pz);
        requestPermissions();
        if (hasPermissions()) {
            cameraText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(UserInfoEditActivity.this,
                                "com.dallevex.boardgame.provider", cameraFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    }
                    try {
                        // Request code 1 marks a camera result. With no camera app, the exception
                        // is only logged and the popup still closes.
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    popupWindow.dismiss();
                }
            });

            TextView galleryText = (TextView)popView.findViewById(R.id.txt_pic_xc);
            galleryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // The picker result returns as request code 4 from API 24 on and as code 2
                    // below that. onActivityResult converts a code 4 URI before cropping.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri imageUri = FileProvider.getUriForFile(UserInfoEditActivity.this,
                                "com.dallevex.boardgame.provider", galleryFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivityForResult(intent, 4);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            startActivityForResult(intent, 2);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    popupWindow.dismiss();
                }
            });
            ImageView mClose = (ImageView)popView.findViewById(R.id.dialog_close);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            dimBackground(popupWindow);
        }
    }

    /**
     * Dims the activity behind an already shown popup. The popup's outermost view carries
     * WindowManager.LayoutParams, so the method finds that view, edits its params and pushes them
     * back through WindowManager.
     */
    public static void dimBackground(PopupWindow popupWindow) {
        View container = null;
        try {
            container = popupWindow.getContentView();
            // Climbs parents until the next one is not a View, which stops at the popup window's
            // root. If the content view is null, the exception is caught, container stays null,
            // and nothing is dimmed.
            while (container.getParent() != null && container.getParent() instanceof View) {
                container = (View) container.getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(container != null){

            WindowManager wm = (WindowManager) popupWindow.getContentView()
                    .getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
                    .getLayoutParams();
            // The assignment replaces the window's flags with FLAG_DIM_BEHIND alone; dimAmount 0.7
            // darkens the content behind to 70 percent.
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm.updateViewLayout(container, p);
        }

    }

    /**
     * Shows progress dialog 0, uploads the file with OssModule, then passes the stored path to
     * UserApi.updateAvatar. Every success, error and failure branch closes dialog 0; progress
     * callbacks only log.
     */
    private void uploadAvatar(String filePath) {
        if(filePath != null) {
            displayDialog(0, null, "正在上传头像...");
            // The date pattern contains slashes, so the key nests by month, day and time in the
            // default time zone. The key takes the form
            // boardgame/face/<yyyyMM>/<dd>/<HHmmss>/<id>.jpg, where id comes from UserPrefs.getId.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM/dd/HHmmss", Locale.ENGLISH);
            String userId = UserPrefs.getId();
            String dateStr = dateFormat.format(new Date().getTime());
            String key = String.format(Locale.ENGLISH, "%s/%s/%s.jpg", "boardgame/face", dateStr, userId);
            LogUtils.logger.debug("头像地址key"+key);
            OssModule module = getModule(OssModule.class);
            // The object-store upload must succeed before the profile update is sent; its
            // onSuccess path is what the server receives.
            module.upload("boardgame", key, filePath, new OssModule.UploadListener() {
                @Override
                public void onProgress(int id, String url, int progress) {
                    LogUtils.logger.debug("onUploadProgresstoken:"+id+"progress:"+progress);
                }

                @Override
                public void onSuccess(int id, String path, String url) {
                    LogUtils.logger.info("onUploadCompletetoken:"+id + "url:"+url);
                    // Tells the server the new avatar path. On reply code 200 it reloads the image
                    // from the URL the server returns.
                    UserApi.updateAvatar(new Api.ApiListener() {
                        @Override
                        public void onSuccess(Api.ApiResult result, Object... extra) {
                            handleResult((UserInfo)result, extra);
                        }
                        public void handleResult(UserInfo userInfo, Object... extra) {
                            int code = (int)extra[0];
                            String msg = (String) extra[1];
                            LogUtils.logger.debug(msg + code);
                            if(code == 200) {
                                String avatarUrl = userInfo.getAvatarUrl();
                                // An empty URL in the reply leaves the cached avatar unchanged,
                                // though the image view is still reloaded with it.
                                if(!TextUtils.isEmpty(avatarUrl)) {
                                    UserPrefs.setAvatarUrl(avatarUrl);
                                }
                                LogUtils.logger.debug("返回头像地址"+avatarUrl);
                                UiUtils.loadImage(UserInfoEditActivity.this, avatarUrl, profileImage);
                                hideDialog(0);
                                Api.notifySuccess(103, null);
                            } else {
                                Toast.makeText(UserInfoEditActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                                hideDialog(0);
                            }
                        }
                        @Override
                        public void onError(int errorCode, String errorMsg, Object... extra) {
                            Toast.makeText(UserInfoEditActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                            LogUtils.logger.info("uploadFile" + errorMsg + "--"+errorCode);
                            hideDialog(0);
                        }
                        @Override
                        public boolean isCanceled() {
                            // Unlike the field updates, this returns false whatever the activity's
                            // state.
                            return false;
                        }
                    }, path);
                }

                @Override
                public void onFailure(int id, String msg, String error) {
                    LogUtils.logger.info("uploadFileonUploadFailed");
                    Toast.makeText(UserInfoEditActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    hideDialog(0);
                }
            });
        }
    }

    /**
     * Fills the credit score and matchmaking wait for the user id from UserPrefs.getUserIdAsLong.
     */
    private void loadUserInfo() {
        GameUserInfoApi.getGameUserInfo(new Api.ApiListener() {
            @Override
            public void onSuccess(Api.ApiResult result, Object... extra) {
                handleResult((GameUserInfoVowrapper)result, extra);
            }

            public void handleResult(GameUserInfoVowrapper gameUserInfoVowrapper, Object... extra) {
                // The credit score shows 0 when the reply or its score is absent.
                int creditScore = 0;
                if(gameUserInfoVowrapper != null && gameUserInfoVowrapper.gameUserInfoVo != null && gameUserInfoVowrapper.gameUserInfoVo.gameUserInfo.creditScore != null) {
                    creditScore = gameUserInfoVowrapper.gameUserInfoVo.gameUserInfo.creditScore;
                }

                // A non-null remainderMinutes shows the wait label with that many minutes;
                // otherwise the label is hidden.
                if(gameUserInfoVowrapper != null && gameUserInfoVowrapper.gameUserInfoVo != null && gameUserInfoVowrapper.gameUserInfoVo.remainderMinutes != null) {
                    int remainTime = gameUserInfoVowrapper.gameUserInfoVo.remainderMinutes;
                    remainTimeText.setVisibility(View.VISIBLE);
                    remainTimeText.setText(remainTime + "分钟后才可以进行匹配");
                } else {
                    remainTimeText.setVisibility(View.GONE);
                }
                reputationText.setText("" + creditScore);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object... extra) {}

            @Override
            public boolean isCanceled() {
                return false;
            }
        }, UserPrefs.getUserIdAsLong());
    }

    /**
     * Routes the four image request codes: 1 camera and 2 picker both lead to a crop, 3 is the
     * crop result that is uploaded, and 4 is the picker from API 24 on, which is converted before
     * the crop. Other codes go only to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is ignored completely, and super is not called for it.
        if (requestCode != 0) {
            switch (requestCode) {
                case 1:
                    // A result code of 0 is Activity.RESULT_CANCELED. Each branch then hides
                    // progress dialog 0 and returns without calling super.
                    if (resultCode == 0) {
                        hideDialog(0);
                        return;
                    }else {
                        // The photo was written to cameraFile through EXTRA_OUTPUT, so the
                        // returned Intent is not read. The file is wrapped again as the capture
                        // step wrapped it.
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(this, "com.dallevex.boardgame.provider", cameraFile);
                            cropImage(uri);
                        } else {
                            cropImage(Uri.fromFile(cameraFile));
                        }
                    }
                    break;
                case 2:
                    if (resultCode == 0) {
                        hideDialog(0);
                        return;
                    } else {
                        // A picker result with no Intent starts no crop.
                        if (data != null) {
                            cropImage(data.getData());
                        }
                        break;
                    }
                case 3:
                    if (resultCode == 0) {
                        hideDialog(0);
                        return;
                    } else {
                        // With return-data set, the crop activity hands back the bitmap in the
                        // "data" extra, which is written to cropFile as a JPEG at quality 100 and
                        // then uploaded. When no bitmap comes back, the file written through
                        // EXTRA_OUTPUT is uploaded instead.
                        if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                croppedBitmap = extras.getParcelable("data");

                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(cropFile);
                                    // JPEG at quality 100 is written over cropFile. The stream is
                                    // closed before the upload, so the uploader reads a complete
                                    // file.
                                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    LogUtils.logger.debug("data mCropFile path"+cropFile.getAbsolutePath());
                                    uploadAvatar(cropFile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                            }

                        } else {
                            LogUtils.logger.debug("file mCropFile path"+cropFile.getAbsolutePath());
                            uploadAvatar(cropFile.getAbsolutePath());
                        }
                    }
                    break;
                case 4: {
                    if (resultCode == 0) {
                        hideDialog(0);
                        return;
                    } else {
                        // Converts the picked content URI to a file path, then wraps it in a
                        // FileProvider URI so the crop activity can be granted access. A URI with
                        // no file path, or a file outside the provider's paths, goes to the crop
                        // activity as it was picked.
                        Uri pickedUri = data.getData();
                        String filePath = UriUtils.getPath(this, pickedUri);
                        Uri uri = pickedUri;
                        if (filePath != null) {
                            try {
                                File pickedFile = new File(filePath);
                                uri = FileProvider.getUriForFile(this, "com.dallevex.boardgame.provider", pickedFile);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                        // The chosen URI goes on to cropImage, which resolves it again below API
                        // 24.
                        cropImage(uri);
                        break;
                    }
                }
            }
            // Reached after every request code except 0, unless a cancel branch returned early.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Starts the system crop activity on the given image with request code 3, asking for a square
     * 250 by 250 result both in the Intent and in cropFile. A null URI is only logged.
     */
    public void cropImage(Uri uri) {

        if (uri == null) {
            Log.e("error", "The uri is not exist.");
            return;
        }

        final Intent intent = new Intent("com.android.camera.action.CROP");

        //delete exist output file
        if (cropFile.exists()) {
            cropFile.delete();

        } else {
            cropFile.getParentFile().mkdirs();
        }

        //set output file
        try {
            cropFile.createNewFile();

        } catch (IOException e) {
        }

        // From API 24 on, the source is passed with read and write grants, while the output target
        // is a file URI for cropFile.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri destUri = Uri.fromFile(cropFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri destUri = Uri.fromFile(cropFile);
            // Between API 19 and 23 the source URI is turned into a file URI through its resolved
            // path before it is handed to the crop activity; one with no path is handed as it is.
            if (Build.VERSION.SDK_INT >= 19 ) {
                String path = UriUtils.getPath(this, uri);
                intent.setDataAndType(path != null ? Uri.fromFile(new File(path)) : uri, "image/*");
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        }
        // aspectX and aspectY of 1 force a square; return-data true asks for the bitmap in the
        // "data" extra, which case 3 prefers over the file.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        try {
            // If the device has no crop activity, the exception is only logged and nothing is
            // uploaded.
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for camera, read-storage and write-storage permissions together, only when at least one
     * is missing. The result arrives asynchronously, so the caller's hasPermissions check right
     * after still sees the old state.
     */
    private void requestPermissions() {
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, new String[]{
                            //相机权限
                            Manifest.permission.CAMERA,
                            //存储权限
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }
    /**
     * Below API 23 permissions are granted at install, so it returns true. From API 23 it returns
     * true only if all three are granted.
     */
    private Boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Checks a nickname against the allowed characters and shows a toast on failure.
     */
    protected boolean isValidName(CharSequence charSequence) {
        if (charSequence != null && !"".equals(charSequence)) {
            // Accepts one or more ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5. For
            // example "abc中" passes, while "a_b" or "a b" fails.
            Matcher matcher = Pattern.compile("^[a-zA-Z0-9\u4E00-\u9FA5]+$").matcher(charSequence);
            boolean isValid = false;
            if (!matcher.matches()) {
                isValid = false;
                Toast.makeText(getApplicationContext(), "请输入汉字，字母，或数字", Toast.LENGTH_SHORT).show();
            } else {

                isValid = true;

            }
            return isValid;
        }
        // Null or empty input counts as valid here; the nickname dialog rejects blank names before
        // this call.
        return true;
    }
}
