package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.usercenter.LoginManager;

import com.gardevel.tool.R;
import com.google.gson.JsonObject;
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.Accounts;
import stubserver.StubServer;

/** 个人资料 保存: nickname, sex and birthday go to the server and into the stored login. */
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
        waitFor("the save answer", () -> "资料昵称".equals(LoginManager.INSTANCE.getLoginInfo().getUserInfo().getNickname()));

        assertEquals(2, LoginManager.INSTANCE.getLoginInfo().getUserInfo().getSex());
        assertEquals("1990-5-3", LoginManager.INSTANCE.getLoginInfo().getUserInfo().getBirth());
        JsonObject user = Accounts.find("tester");
        assertEquals("资料昵称", user.get("nickname").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
    }
}
