/*
 * Two checks of the profile screen after a real login. The first edits nickname, sex and birthday,
 * saves, and compares the login manager's stored user info with the stub account. Picking the
 * female radio shows up as sex 2 locally and gender 2 on the server. The second writes a small
 * JPEG where the crop step leaves its picture and hands the screen the crop result, so the upload
 * path runs without a camera or gallery.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import app.util.FileUtils;

import app.usercenter.LoginManager;

import com.gardevel.tool.R;
import com.jaldevex.install.MyApplication;
import com.google.gson.JsonObject;
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Accounts;
import stubserver.State;
import stubserver.StubServer;

/** 个人资料 保存: nickname, sex and birthday go to the server and into the stored login; the avatar is uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileSaveTest {

    @Test
    public void profileIsSaved() {
        StubServer.ensureStarted();
        StubServer.resetState();
        UserLogin.login("tester", "123456");

        AppUserInfoActivity profile = Robolectric.buildActivity(AppUserInfoActivity.class).setup().get();
        type(profile, R.id.nickname_content, "资料昵称");
        click(profile, R.id.info_female_radio);
        type(profile, R.id.birth_content, "1990-5-3");
        click(profile, R.id.save_info);
        // The stored nickname changing is the signal that the save answer was applied. The other
        // fields are checked after it.
        waitFor("the save answer", () -> "资料昵称".equals(LoginManager.INSTANCE.getLoginInfo().getUserInfo().getNickname()));

        // The female radio becomes sex 2 in the stored user info.
        assertEquals(2, LoginManager.INSTANCE.getLoginInfo().getUserInfo().getSex());
        assertEquals("1990-5-3", LoginManager.INSTANCE.getLoginInfo().getUserInfo().getBirth());
        JsonObject user = Accounts.find("tester");
        assertEquals("资料昵称", user.get("nickname").getAsString());
        // The stub account keeps the same value under gender.
        assertEquals(2, user.get("gender").getAsInt());
    }

    /** The crop screen's picture goes up with the login's token; the server's answer shows and keeps the image. */
    @Test
    public void avatarIsUploaded() throws Exception {
        StubServer.ensureStarted();
        StubServer.resetState();
        UserLogin.login("tester", "123456");
        // External storage is reported as mounted before the picture directory is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The test runs under the plain Application class, so this field stays unset unless it is
        // assigned here.
        MyApplication.appContext = RuntimeEnvironment.getApplication(); // as MyApplication.onCreate sets it

        AppUserInfoActivity profile = Robolectric.buildActivity(AppUserInfoActivity.class).setup().get();
        // crop.jpg in the picture directory is the file this test places for the screen. Parent
        // directories are created first.
        File crop = new File(FileUtils.getPictureDir(), "crop.jpg");
        crop.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crop)) {
            // A 16 by 16 ARGB bitmap compressed as JPEG at quality 90 gives a small, valid image
            // file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 2 with RESULT_OK is fed straight in as the crop step's result. With a null
        // intent, the picture can only come from the file.
        profile.onActivityResult(2, Activity.RESULT_OK, null);
        waitFor("the upload's answer", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        String uid = Accounts.find("tester").get("uid").getAsString();
        // The stub keeps uploaded bytes per uid in its avatars map. A non-empty entry proves the
        // file body arrived.
        assertTrue(State.<String, byte[]>map("avatars").get(uid).length > 0);
        // The account's avatar URL is rewritten to one built from the uid.
        assertTrue(Accounts.find("tester").get("avatar").getAsString().startsWith("https://account.example/avatar/" + uid));
    }
}
