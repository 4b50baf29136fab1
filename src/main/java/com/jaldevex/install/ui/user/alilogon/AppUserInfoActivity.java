/*
 * Shows and edits the logged-in user's profile (username, nickname, sex, birth date, mobile,
 * avatar), taken from the LoginInfo held by LoginManager. Saving sends the profile edit, and a
 * rename when renaming is allowed and the name changed, through ResultThread workers. Replies
 * reach messageHandler on the main thread, which toasts the server message and, on success, writes
 * the on-screen values back through updateLocalUser. An avatar change is a chain of activity
 * results: a gallery pick (0) or camera capture (1) leads to a crop (2), whose file is re-encoded
 * to base64 and posted from a background thread, with the reply arriving as message 2. bindViews
 * looks up every view and then fills them, so it must run after setContentView.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jaldevex.install.R;
import com.jaldevex.install.data.LoginInfo;
import com.jaldevex.install.ui.user.BindingPhoneActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.analytics.ResultThread;
import app.usercenter.LoginManager;
import app.base.core.ui.usercenter.util.UserCenterUtil;
import app.base.core.ui.usercenter.util.DatePopup;
import app.util.FileUtils;
import app.base.core.ui.usercenter.util.PictureHelper;
import app.base.core.ui.usercenter.util.ImageEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the mobile and password rows, and as PictureHelper's callback,
 * whose method is left empty here.
 */
public class AppUserInfoActivity extends Activity implements View.OnClickListener, PictureHelper.Callback {
    public RoundImageView avatarImage;
    /**
     * Created anew by each showAvatarSheet call and kept so that onRequestPermissionsResult can
     * dismiss it; it stays null until the sheet has been shown once.
     */
    public BottomSheetDialog bottomSheetDialog;
    public RadioButton femaleButton;
    public RadioButton maleButton;
    public TextView birthText;
    /**
     * 1 when the stored user may change the username, else 0. fillUserInfo sets it and
     * saveUserInfo reads it to decide whether a rename request is sent.
     */
    public int canRename = 0;
    public TextView mobileText;
    public EditText nicknameEdit;
    /**
     * Passed to PictureHelper in onCreate; nothing in this class changes it from 0.
     */
    public int mode = 0;
    public PictureHelper pictureHelper;
    public RelativeLayout passwordRow;
    public ImageView bindPhoneIcon;
    public EditText usernameEdit;

    @Override
    public void onPictureCallback(int mode) {
    }

    /**
     * Each message carries the server reply under the "json" key. Codes 1 (profile edit) and 3
     * (rename) read an integer status, where 1 means success; code 2 (avatar upload) reads a
     * boolean status. A reply that fails to parse, or lacks status or msg, is dropped with no
     * toast.
     */
    @SuppressLint({"HandlerLeak"})
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    if (what == 3) {
                        String json = message.getData().getString("json");
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(AppUserInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                            if (status == 1) {
                                updateLocalUser();
                            }
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    String json = message.getData().getString("json");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // org.json's getBoolean also accepts the strings "true" and "false", not
                        // only JSON booleans.
                        boolean success = jsonObject.getBoolean("status");
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(AppUserInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                        if (success) {
                            updateLocalUser();
                            // The reload waits one second. updateLocalUser keeps the stored avatar
                            // URL, so the same URL is loaded again, and the memory cache is
                            // skipped so the old in-memory image is not reused.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    RequestBuilder<Drawable> request = Glide.with(AppUserInfoActivity.this)
                                            .load(LoginManager.instance.getLoginInfo().getUserInfo().getAvatar());
                                    RequestOptions options = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
                                    request.apply(options);
                                    request.into(avatarImage);
                                }
                            }, 1000L);
                        }
                    } catch (JSONException e) {
                    }
                }
            } else {
                String json = message.getData().getString("json");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(AppUserInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                    if (status == 1) {
                        updateLocalUser();
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Copies the stored LoginInfo into the views. It runs from bindViews and again when the
     * bind-phone screen returns result 1. It never re-enables the username field, so once locked
     * the field stays locked while the activity lives.
     */
    public void fillUserInfo() {
        LoginInfo loginInfo = LoginManager.instance.getLoginInfo();
        usernameEdit.setText(loginInfo.getUserInfo().getUsername());
        nicknameEdit.setText(loginInfo.getUserInfo().getNickname());
        RequestBuilder<Drawable> request = Glide.with(this)
                .load(loginInfo.getUserInfo().getAvatar());
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
        request.apply(options);
        request.into(avatarImage);
        // Sex is coded 1 for male and 2 for female. Any other value, such as 0, leaves both
        // buttons unchecked.
        if (loginInfo.getUserInfo().getSex() == 1) {
            maleButton.setChecked(true);
        } else if (loginInfo.getUserInfo().getSex() == 2) {
            femaleButton.setChecked(true);
        } else {
            maleButton.setChecked(false);
            femaleButton.setChecked(false);
        }
        birthText.setText(loginInfo.getUserInfo().getBirth());
        mobileText.setText(loginInfo.getUserInfo().getMobile());
        // Converts the boolean couldRename into the 0/1 form that saveUserInfo tests.
        canRename = loginInfo.getUserInfo().getCouldRename() ? 1 : 0;
        // Locks the username field: no cursor, no focus, no keyboard input, and grey text.
        if (canRename == 0) {
            usernameEdit.setCursorVisible(false);
            usernameEdit.setFocusable(false);
            usernameEdit.setFocusableInTouchMode(false);
            usernameEdit.setInputType(InputType.TYPE_NULL);
            usernameEdit.setTextColor(Color.GRAY);
        }
    }

    /**
     * Writes nothing locally. LoginInfo changes only when a success reply reaches messageHandler.
     * Sex is encoded as the text "1", "2" or "0" and then parsed back to an int for the request.
     */
    public void saveUserInfo() {
        String sex;
        String username = usernameEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        String birth = birthText.getText().toString();
        if (maleButton.isChecked()) {
            sex = "1";
        } else {
            sex = femaleButton.isChecked() ? "2" : "0";
        }
        ResultThread resultThread = new ResultThread(this.messageHandler);
        // A rename request is sent only when renaming is allowed and the typed username differs
        // from the stored one, so an unchanged name costs no extra call.
        if (this.canRename == 1) {
            // The numbers 1 and 3 passed here are the same values the handler's branches test.
            resultThread.prepareEditUserInfo(1, LoginManager.instance.getLoginInfo().getToken(), nickname, Integer.parseInt(sex), birth);
            if (!username.equals(LoginManager.instance.getLoginInfo().getUserInfo().getUsername())) {
                ResultThread renameThread = new ResultThread(this.messageHandler);
                renameThread.prepareEditUsername(3, LoginManager.instance.getLoginInfo().getToken(), username);
                renameThread.start();
            }
        } else {
            resultThread.prepareEditUserInfo(1, LoginManager.instance.getLoginInfo().getToken(), nickname, Integer.parseInt(sex), birth);
        }
        // The profile thread and any rename thread run independently, so their replies may arrive
        // in either order. Each success calls updateLocalUser.
        resultThread.start();
    }

    /**
     * Rebuilds LoginInfo from the values on screen when the reply arrives, not the values at save
     * time. The script, token, uid, avatar, mobile and couldRename are taken from the stored copy.
     * The result is persisted through saveLoginInfo.
     */
    public void updateLocalUser() {
        LoginInfo loginInfo = LoginManager.instance.getLoginInfo();
        String username = usernameEdit.getText().toString();
        String nickname = nicknameEdit.getText().toString();
        String birth = birthText.getText().toString();
        int sex = maleButton.isChecked() ? 1 : femaleButton.isChecked() ? 2 : 0;
        LoginInfo.UserInfo userInfo = loginInfo.getUserInfo();
        LoginManager.instance.saveLoginInfo(this, loginInfo.copy(loginInfo.getScript(), loginInfo.getToken(), userInfo.copy(username, nickname, userInfo.getUid(), userInfo.getAvatar(), userInfo.getMobile(), birth, sex, userInfo.getCouldRename())));
    }

    /**
     * Asks a camera app to write a full-size photo to user_head_icon.jpg in the picture directory.
     * onActivityResult then crops that same file under request 1.
     */
    public final void openCamera() {
        File file = new File(FileUtils.getPictureDir(), "user_head_icon.jpg");
        Intent captureIntent;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.gardevel.tool.fileProvider", file);
        } else {
            captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            uri = Uri.fromFile(file);
        }
        // "output" is the key of MediaStore.EXTRA_OUTPUT, so the photo goes to the file rather
        // than coming back as a thumbnail.
        captureIntent.putExtra("output", uri);
        startActivityForResult(captureIntent, 1);
    }

    /**
     * Looks up and wires every view. fillUserInfo is called last because it needs all the fields
     * to be assigned.
     */
    public final void bindViews() {
        avatarImage = findViewById(R.id.user_head_img);
        avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUserInfoActivity.this.showAvatarSheet();
            }
        });
        bindPhoneIcon = findViewById(R.id.mobile_arrow);
        bindPhoneIcon.setOnClickListener(this);
        RelativeLayout mobileRow = findViewById(R.id.mobile_layout);
        mobileRow.setOnClickListener(this);
        passwordRow = findViewById(R.id.user_pass_layout);
        passwordRow.setOnClickListener(this);
        usernameEdit = findViewById(R.id.username_content);
        nicknameEdit = findViewById(R.id.nickname_content);
        birthText = findViewById(R.id.birth_content);
        mobileText = findViewById(R.id.mobile_content);
        maleButton = findViewById(R.id.info_male_radio);
        femaleButton = findViewById(R.id.info_female_radio);
        // The two buttons clear each other by hand: checking one unchecks the other. Clicking a
        // checked button does not uncheck it.
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUserInfoActivity.this.maleButton.isChecked()) {
                    AppUserInfoActivity.this.femaleButton.setChecked(false);
                }
            }
        });
        TextView logout = findViewById(R.id.user_logout);
        // Returns RESULT_OK to the caller after logging out, unlike the back button, which returns
        // 1 with extras.
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LoginManager.instance.logout(AppUserInfoActivity.this);
                AppUserInfoActivity.this.setResult(RESULT_OK);
                AppUserInfoActivity.this.finish();
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUserInfoActivity.this.femaleButton.isChecked()) {
                    AppUserInfoActivity.this.maleButton.setChecked(false);
                }
            }
        });
        // Opens a date popup seeded from the current birth text. The chosen date is written only
        // to birthText; it reaches the server on the next save.
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A final array lets the anonymous listener store results. Only slots 0 and 1 are
                // used, and only slot 1 is shown.
                final String[] dates = new String[10];
                String[] split;
                String currentBirth = AppUserInfoActivity.this.birthText.getText().toString();
                String initialDay;
                String initialYear;
                String initialMonth;
                // An empty or all-zero birth date, or one with fewer than three dash-separated
                // parts, opens the picker at 1985-1-1.
                if (currentBirth.equals("") || currentBirth.equals("0000-00-00") || (split = currentBirth.split("-")).length < 3) {
                    initialYear = "1985";
                    initialMonth = "1";
                    initialDay = "1";
                } else {
                    initialYear = split[0];
                    initialMonth = split[1];
                    initialDay = split[2];
                }
                DatePopup datePopup = new DatePopup(AppUserInfoActivity.this, initialYear, initialMonth, initialDay);
                datePopup.setAnimationStyle(R.style.popwindow_anim_style);
                datePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                // The listener is attached after the popup is shown. It still applies to
                // selections, which can only happen after it is visible.
                datePopup.setOnDateSelectListener(new DatePopup.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        Toast.makeText(AppUserInfoActivity.this, year + "-" + month + "-" + day, Toast.LENGTH_LONG).show();
                        // drop the trailing unit character of each part
                        String yearNumber = year.substring(0, year.length() - 1);
                        String monthNumber = month.substring(0, month.length() - 1);
                        String dayNumber = day.substring(0, day.length() - 1);
                        dates[0] = year + "-" + month + "-" + day;
                        dates[1] = yearNumber + "-" + monthNumber + "-" + dayNumber;
                        AppUserInfoActivity.this.birthText.setText(dates[1]);
                    }
                });
            }
        });
        findViewById(R.id.nickname_arrow);
        fillUserInfo();
    }

    /**
     * Decodes the picked image and saves it as JPEG at quality 100 to Icon/user_head_icon.jpg, a
     * different file from the camera's capture. It then reads the file back, encodes it to base64,
     * and posts it on a new thread. A null uri does nothing.
     */
    public void saveAvatarFromUri(Uri uri) {
        if (uri != null) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Writing happens only when external storage is mounted; otherwise no file is written
            // and the upload is skipped.
            if (Environment.getExternalStorageState().equals("mounted")) {
                File iconDir = new File(FileUtils.getPictureDir(), "Icon");
                if (!iconDir.exists()) {
                    iconDir.mkdirs();
                }
                File file = new File(iconDir, "user_head_icon.jpg");
                // The path is recorded before the write, so the upload below relies on the
                // file-exists check, not on the write succeeding.
                UserCenterUtil.putString("user_head_uri", file.getPath());
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (Environment.getExternalStorageState().equals("mounted")) {
                String path = UserCenterUtil.getString("user_head_uri");
                if (new File(path).exists()) {
                    final String avatarBase64 = ImageEncoder.encodeBase64(BitmapFactory.decodeFile(path));
                    // The network call runs off the main thread because Android throws on network
                    // access from the main thread. The reply is handed back through
                    // messageHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String token = LoginManager.instance.getLoginInfo().getToken();
                            try {
                                URLEncoder.encode(token, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                            }
                            BasicNameValuePair tokenPair = new BasicNameValuePair("token", token);
                            BasicNameValuePair imagePair = new BasicNameValuePair("img", avatarBase64);
                            BasicNameValuePair fromPair = new BasicNameValuePair("from", "feedearn");
                            BasicNameValuePair actionPair = new BasicNameValuePair("action", "avatar");
                            // The form carries four fields: token, img (the base64 image), from
                            // and action.
                            List params = new ArrayList();
                            params.add(tokenPair);
                            params.add(imagePair);
                            params.add(fromPair);
                            params.add(actionPair);
                            try {
                                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params);
                                HttpPost httpPost = new HttpPost("https://account.example/api.html");
                                httpPost.setEntity(urlEncodedFormEntity);
                                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                                // A null response or any exception sends code 0 with a
                                // network-failure text. A non-null response whose status is not
                                // 200 sends no message at all.
                                if (response == null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", "发送失败，请检查网络");
                                    message.setData(bundle);
                                    message.what = 0;
                                    messageHandler.sendMessage(message);
                                } else if (response.getStatusLine().getStatusCode() == 200) {
                                    String body = EntityUtils.toString(response.getEntity(), "utf-8");
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", body);
                                    message.setData(bundle);
                                    message.what = 2;
                                    messageHandler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", "发送失败，请检查网络");
                                message.setData(bundle);
                                message.what = 0;
                                messageHandler.sendMessage(message);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Request codes: 0 is the gallery pick, 1 the camera capture, 2 the crop and 3 the bind-phone
     * screen. Any result other than RESULT_OK (-1) is ignored, except the bind-phone codes 1 and
     * 2 for request 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 3 passes this guard with any result code, because the bind-phone screen reports
        // back with codes 1 and 2 rather than RESULT_OK.
        if (resultCode != RESULT_OK && requestCode != 3) {
            return;
        }

        if (requestCode != 0) {
            if (requestCode == 1) {
                File file = new File(FileUtils.getPictureDir(), "user_head_icon.jpg");
                // Rebuilds the same URI that openCamera gave the camera, so the crop reads the
                // captured photo.
                cropImage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? androidx.core.content.FileProvider.getUriForFile(this, "com.gardevel.tool.fileProvider", file)
                        : Uri.fromFile(file));
                return;
            }
            if (requestCode == 2) {
                // The crop wrote crop.jpg through the output URI that cropImage set, so it is read
                // from disk rather than from the intent.
                saveAvatarFromUri(Uri.fromFile(new File(FileUtils.getPictureDir(), "crop.jpg")));
                return;
            }

            if (requestCode == 3) {
                if (resultCode == 1) {
                    // Result 1 reloads the form from LoginInfo, for example to show a newly bound
                    // mobile number.
                    fillUserInfo();
                }
                if (resultCode == 2) {
                    Intent bindPhoneIntent = new Intent();
                    bindPhoneIntent.setClass(this, BindingPhoneActivity.class);
                    // Result 2 reopens the bind-phone screen under the same request code, so its
                    // next result comes back here.
                    startActivityForResult(bindPhoneIntent, 3);
                    return;
                }
                return;
            }
            return;
        }

        // Gallery pick: the result intent's image is resolved to a URI and sent on to the crop
        // step.
        Uri uri = FileUtils.getPickedImageUri(this, intent);

        cropImage(uri);
    }

    @Override
    public void onBackPressed() {
        // Returns code 1 with the stored username and avatar URL under "username" and "url". These
        // are the saved values, not unsaved edits on screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("username", LoginManager.instance.getLoginInfo().getUserInfo().getUsername());
        bundle.putString("url", LoginManager.instance.getLoginInfo().getUserInfo().getAvatar());
        intent.putExtras(bundle);
        setResult(1, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        // Whether or not a mobile number is shown, a click on the mobile row or its arrow opens
        // the bind-phone screen under request 3.
        if (id == R.id.mobile_layout || id == R.id.mobile_arrow) {
            if (!mobileText.getText().toString().equals("")) {
                intent = new Intent();
                intent.setClass(this, BindingPhoneActivity.class);
                startActivityForResult(intent, 3);
                return;
            }
            intent = new Intent();
            intent.setClass(this, BindingPhoneActivity.class);
            startActivityForResult(intent, 3);
        } else if (id == R.id.user_pass_layout) {
            intent = new Intent();
            // The password screen is started without a result, so its outcome never comes back
            // here.
            intent.setClass(this, AppModifyPassActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.app_user_info_activity);
        UserCenterUtil.trackPage("user_info");
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUserInfoActivity.this.finish();
            }
        });
        findViewById(R.id.save_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUserInfoActivity.this.saveUserInfo();
            }
        });
        // PictureHelper is set up before bindViews. The views are bound only after setContentView
        // inflates the layout.
        pictureHelper = new PictureHelper(this, mode);
        pictureHelper.setCallback(this);
        bindViews();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is the gallery storage request from showAvatarSheet and 300 the camera request. Any
        // other code is ignored. On denial the sheet is only dismissed.
        if (requestCode == 200) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                bottomSheetDialog.dismiss();
                return;
            }
            bottomSheetDialog.dismiss();
            Intent intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode != 300) {
        } else {
            // Only the first result is checked, which for request 300 is CAMERA, the first
            // permission in the request array.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                bottomSheetDialog.dismiss();
                return;
            }
            bottomSheetDialog.dismiss();
            openCamera();
        }
    }

    /**
     * Nothing is written to the bundle and super is not called, so this method saves no view
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    /**
     * Builds a new bottom sheet with gallery, camera and cancel choices. Each choice checks
     * permissions and either starts its action or requests permission, with the result continuing
     * in onRequestPermissionsResult.
     */
    public final void showAvatarSheet() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.AppTheme_BottomDialog);
        FileUtils.ensureDir();
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_picture_mode, null);
        TextView galleryText = sheetView.findViewById(R.id.picture_from_gallery);
        TextView cameraText = sheetView.findViewById(R.id.picture_from_camera);
        TextView cancelText = sheetView.findViewById(R.id.picture_cancel);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
        // Measuring with zero (UNSPECIFIED) specs gives the sheet's natural height. Used as the
        // peek height, this makes the whole sheet show at once.
        sheetView.measure(0, 0);
        behavior.setPeekHeight(sheetView.getMeasuredHeight());
        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
                } else {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    if (intent.resolveActivity(AppUserInfoActivity.this.getPackageManager()) != null) {
                        AppUserInfoActivity.this.startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(AppUserInfoActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
                    }
                }
                // The sheet is dismissed in both branches, including while the permission prompt
                // is pending. The later dismiss in onRequestPermissionsResult then acts on a
                // closed dialog.
                AppUserInfoActivity.this.bottomSheetDialog.dismiss();
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(AppUserInfoActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, 300);
                    // Here the sheet stays open until the permission result dismisses it.
                    return;
                }
                AppUserInfoActivity.this.bottomSheetDialog.dismiss();
                AppUserInfoActivity.this.openCamera();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUserInfoActivity.this.bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Starts the system crop activity for a square 150x150 JPEG written to crop.jpg, then
     * continues under request 2.
     */
    public void cropImage(Uri uri) {
        File file = new File(FileUtils.getPictureDir(), "crop.jpg");
        try {
            // Removes any earlier crop so that a stale crop.jpg cannot be uploaded. A failed
            // delete is only logged.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri outputUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to the output URI rather than
        // returned in the intent, which is where request 2 reads it.
        intent.putExtra("return-data", false);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }
}
