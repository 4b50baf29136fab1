/*
 * Hosts the four main tabs (home, install, discover, mine) in one container, creating each
 * fragment on first use and switching by hide and show. Launch and new intents go through
 * handleLaunchIntent, which either opens a tab or handles a VIEW intent that installs a file
 * (after the storage permission on Android M and later), a push JSON deeplink, or extras that
 * describe a download. A self-reposting task tries to show an ad every two minutes and defers it
 * to onResume while the activity is paused. Login-state observing starts only after the privacy
 * policy has been accepted, either now or on an earlier launch.
 */
package com.jaldevex.install.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.jaldevex.install.R;
import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.data.DownloadData;
import com.jaldevex.install.ui.home.DetailPageActivity;
import com.jaldevex.install.ui.install.DownloadTasksActivity;

import app.ads.AdHelper;
import app.analytics.ActivationReporter;
import app.base.AppBaseActivity;
import app.category.MainFragment;
import app.concurrent.TaskExecutors;
import app.data.download.ApkListFragment;
import app.store.core.data.download.DownloadManager;
import app.ranking.RankingFragment;
import app.state.StateObserver;
import app.ui.PromptDialog;
import app.usercenter.LoginManager;
import app.usercenter.UserCenterFragment;
import app.usercenter.UserSyncManager;
import app.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppBaseActivity {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * activity 是否在 Resumed 状态
     */
    public boolean isActivityResumed = true;

    /**
     * 恢复后要刷新
     */
    public boolean pendingRefresh = false;

    /**
     * 权限请求 code
     */
    private final int REQUEST_CODE_PERMISSIONS = 10000;

    /**
     * -1 means no tab is selected yet, so the first showFragment(0) is not skipped and
     * updateTabSelection has no old tab to reset.
     */
    public int currentTab = -1;

    /**
     * Indexed by tab position 0 to 3 and filled by bindViews; updateTabSelection relies on that
     * order.
     */
    public final TextView[] tabTextViews = new TextView[4];

    public final ImageView[] tabIcons = new ImageView[4];

    public final Gson gson = new Gson();

    /**
     * Forwards only real changes and treats status 1 as logged in.
     */
    public final StateObserver.Listener loginListener = (observer, state, changed) -> {
        if (changed) {
            observer.notifyLoginChanged(state.getStatus() == 1, this);
        }
    };


    /**
     * Holds the intent while the storage permission request is pending, so the result callback can
     * process it; handleViewIntent clears it.
     */
    public Intent pendingIntent = null;

    /**
     * Each tab fragment is null until its tab is first shown or onCreate takes it back from the
     * fragment manager.
     */
    public ApkListFragment installFragment;
    public MainFragment homeFragment;
    public RankingFragment discoverFragment;
    public UserCenterFragment mineFragment;

    /**
     * addTask returns a message to show; an empty one means the task was accepted, which is then
     * reported and confirmed. The task list screen opens in both cases.
     */
    public final void enqueueDownload(DownloadData data) {
        String downloadManagerHint = DownloadManager.getInstance().addTask(null, data);
        startActivityForResult(new Intent(this, DownloadTasksActivity.class), 1);
        if (TextUtils.isEmpty(downloadManagerHint)) {
            ActivationReporter.INSTANCE.send("下载", "深链", data.name);
            Toast.makeText(this, "已开始下载", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, downloadManagerHint, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Once the stored flag is set, the dialog is skipped and the login listener is registered at
     * once. Otherwise the asset is read on the IO pool and the dialog is shown on the main thread.
     * If reading fails, only a stack trace is printed, so no dialog appears and the listener is
     * not registered.
     */
    public final void showPrivacyPolicyIfNeeded() {
        if (!getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false)) {
            TaskExecutors.getInstance().getIoPool().execute(() -> {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("PrivacyPolicy.txt")))) {
                    StringBuilder message = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators; the text is later rendered as HTML.
                        message.append(line);
                    }

                    final String content = message.toString();
                    TaskExecutors.getInstance().getMainExecutor().execute(() -> {
                        showPrivacyDialog(content);
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        } else {
            StateObserver.observe(this.loginListener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the install tab is visible, it sees each touch first and can stop it from reaching
        // any view by returning false.
        if (installFragment != null && installFragment.isVisible()) {
            if (!installFragment.handleTouchEvent(ev)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 处理一些通过 "android.intent.action.VIEW" 而来的深链
     */
    public void handleViewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            // 安装待安装的包
            String path = Uri.decode(intent.getData().getEncodedPath());

            Log.e(TAG, "External jump file path:" + path);

            // Strips the prefix, which is 15 characters long, so "/external_files/a.apk" becomes
            // "/a.apk".
            if (path.startsWith("/external_files")) {
                path = path.substring(15);
            }

            // 清空防止重复调用
            intent.setData(null);

            DownloadManager.getInstance().installFile(this, path);
            ActivationReporter.INSTANCE.send("安装", "安装", new File(path).getName());
        } else if (intent.getExtras() != null) {
            // special 深链: jpush extras json 格式的深链
            String jsonExtra = intent.getStringExtra("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(jsonExtra)) {
                handleJPushExtras(jsonExtra);
            } else {
                final String gameName = intent.getStringExtra("name");
                if (!TextUtils.isEmpty(gameName)) {
                    // 开始下载
                    startDownloadFromIntent(intent);
                }
            }
        }
        // Runs on every path, so a handled or ignored intent is not replayed after a permission
        // result.
        pendingIntent = null;
    }

    public final void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A page extra takes priority and skips both the permission check and deeplink handling.
        int page = intent.getIntExtra("INTENT_SHOW_FRAGMENT", -1);
        if (page >= 0) {
            showFragment(page);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // Processed later in onRequestPermissionsResult, and only if the permission is
                // granted.
                pendingIntent = intent;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
            } else {
                handleViewIntent(intent);
            }
        } else {
            handleViewIntent(intent);
        }
    }

    /**
     * The JSON is read into a map with "type" and "value" keys. Type "0" opens a tab by index and
     * type "1" opens the detail page for the game id in value. Any other type, or a missing key,
     * is ignored.
     */
    public final void handleJPushExtras(String jsonExtra) {
        Map<String, String> extras = null;
        try {
            extras = gson.fromJson(jsonExtra, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extras == null) {
            // A parse failure is only logged.
            Log.e(TAG, "handleJPush: extras parse error.");
        } else {
            String deeplinkType = extras.get("type");
            String deeplinkValue = extras.get("value");
            if (deeplinkType != null && deeplinkValue != null) {
                switch (deeplinkType) {
                    case "0":
                        int page;
                        try {
                            page = Integer.parseInt(deeplinkValue);
                        } catch (NumberFormatException e) {
                            // A non-numeric value falls back to the home tab.
                            page = 0;
                        }
                        showFragment(page);
                        break;
                    case "1":
                        DetailPageActivity.Companion.launch(
                                this,
                                GameItemData.Companion.createEmptyData(deeplinkValue),
                                "",
                                -1
                        );
                        break;
                }
            }
        }
    }

    /**
     * Copies the download fields from the intent extras into a new DownloadData.
     */
    public final void startDownloadFromIntent(Intent startIntent) {
        DownloadData data = new DownloadData();

        data.name = startIntent.getStringExtra("name");
        data.img = startIntent.getStringExtra("img");
        data.downurl = startIntent.getStringExtra("downurl");
        data.filesize = startIntent.getStringExtra("filesize");
        data.filetype = startIntent.getStringExtra("filetype");
        data.gameid = startIntent.getStringExtra("id");
        data.tags = startIntent.getStringExtra("tags");
        data.type = startIntent.getStringExtra("type");
        data.android_version = startIntent.getStringExtra("android_version");

        // If the task list is not loaded yet, enqueueing waits for the loadTasks callback, so the
        // task is added after the stored tasks.
        if (DownloadManager.getInstance().isLoaded()) {
            enqueueDownload(data);
        } else {
            DownloadManager.getInstance().loadTasks(unused -> enqueueDownload(data));
        }
    }

    public final void checkLoginStatus() {
        // Login info must be loaded before it is checked for expiry.
        LoginManager.instance.loadLoginInfo(this);
        // Only a logged-in session that has expired is sent back to the main tab. Every other
        // case, including logged out, syncs the current token.
        if (!LoginManager.instance.isLoggedOut() && LoginManager.instance.isLoginExpired()) {
            Toast.makeText(this, "用户登录过期", Toast.LENGTH_LONG).show();
            LoginManager.instance.goToMainTab(this);
        } else {
            UserSyncManager.getInstance().syncLogin(LoginManager.instance.getLoginInfo().getToken());
        }
    }

    public final void bindViews() {
        tabTextViews[0] = findViewById(R.id.nav_tv_home);
        tabTextViews[1] = findViewById(R.id.nav_tv_install);
        tabTextViews[2] = findViewById(R.id.nav_tv_discover);
        tabTextViews[3] = findViewById(R.id.nav_tv_mine);

        tabIcons[0] = findViewById(R.id.nav_ic_home);
        tabIcons[1] = findViewById(R.id.nav_ic_install);
        tabIcons[2] = findViewById(R.id.nav_ic_discover);
        tabIcons[3] = findViewById(R.id.nav_ic_mine);

        // The text and the icon of a tab both open that tab; index is copied so each lambda
        // captures its own position.
        for (int i = 0; i < tabIcons.length; i++) {
            final int index = i;
            tabTextViews[i].setOnClickListener(v -> showFragment(index));
            tabIcons[i].setOnClickListener(v -> showFragment(index));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11000 goes to the home fragment only while it exists; otherwise it falls to the
        // final else.
        if (requestCode == 11000 && homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10999) {
            // Only result 999 deletes anything. For "/x/a_decrypt", both "/x/a_decrypt.apks" and
            // "/x/a_decrypt" are removed; other paths delete just the path itself.
            if (resultCode == 999) {
                String decodeFilePath = data.getStringExtra("KEY_DELETE_PATH");
                if (decodeFilePath != null) {
                    if (decodeFilePath.endsWith("_decrypt")) {
                        FileUtils.deleteRecursively(new File(decodeFilePath + ".apks"));
                    }
                    FileUtils.deleteRecursively(new File(decodeFilePath));
                }
            }
        } else if (requestCode == 20000) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // After returning from the install-permission screen, every entry in the download
                // manager's OBB map is installed once permission is granted. Below Android O
                // nothing happens.
                if (getPackageManager().canRequestPackageInstalls()) {
                    DownloadManager.getInstance().getObbMap().forEach((obbPath, installPaths) -> {
                        DownloadManager.getInstance().installFile(this, obbPath, installPaths);
                    });
                } else {
                    Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must come before showFragment, which colors tabs through the arrays filled here.
        bindViews();

        // A recreated activity takes back the tabs the manager restored instead of adding new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof MainFragment) homeFragment = (MainFragment) restored;
            else if (restored instanceof ApkListFragment) installFragment = (ApkListFragment) restored;
            else if (restored instanceof RankingFragment) discoverFragment = (RankingFragment) restored;
            else if (restored instanceof UserCenterFragment) mineFragment = (UserCenterFragment) restored;
        }
        // Runs after the restored fragments are taken back, so tab 0 is not added a second time.
        showFragment(0);

        // Runs after tab 0 is shown, so a page extra can switch to another tab.
        handleLaunchIntent(getIntent());

        checkLoginStatus();

        adTask = new Runnable() {
            @Override
            public void run() {
                if (isActivityResumed) {
                    AdHelper.showAd(MainActivity.this);
                    pendingRefresh = false;
                } else {
                    pendingRefresh = true;
                }
                // Reposts itself 120000 ms (two minutes) later, so the loop continues until it is
                // removed.
                TaskExecutors.getInstance().getMainHandler().postDelayed(this, 1000 * 120);
            }
        };

        // The first run comes two minutes after creation, not immediately.
        TaskExecutors.getInstance().getMainHandler().postDelayed(adTask, 1000 * 120);

        showPrivacyPolicyIfNeeded();
    }

    /** The ad loop posted in onCreate; removed when the activity is destroyed. */
    private Runnable adTask;

    @Override
    protected void onDestroy() {
        // Needed because the task reposts itself; without this the loop would keep running with
        // this activity after it is destroyed.
        TaskExecutors.getInstance().getMainHandler().removeCallbacks(adTask);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same routing as the launch intent.
        handleLaunchIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request can arrive with empty arrays, which would break the
        // grantResults[0] read below.
        if (permissions.length == 0) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Only one permission is requested, so only the first result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleViewIntent(pendingIntent);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isActivityResumed = true;
        // Shows the ad the loop skipped while paused.
        if (pendingRefresh) {
            AdHelper.showAd(this);
            pendingRefresh = false;
        }
    }

    /**
     * position must be 0 to 3 because the arrays have four entries. The old tab goes back to the
     * normal color and icon, and the new one gets the primary color and active icon.
     */
    public final void updateTabSelection(int position) {
        if (currentTab >= 0) {
            tabTextViews[currentTab].setTextColor(getResources().getColor(R.color.nav_text_color));

            // icon of the old tab
            if (currentTab == 0) {
                tabIcons[currentTab].setImageResource(R.drawable.ic_tab_nav1_normal);
            } else if (currentTab == 1) {
                tabIcons[currentTab].setImageResource(R.drawable.ic_tab_nav2_normal);
            } else if (currentTab == 2) {
                tabIcons[currentTab].setImageResource(R.drawable.ic_tab_nav3_normal);
            } else if (currentTab == 3) {
                tabIcons[currentTab].setImageResource(R.drawable.ic_tab_nav4_normal);
            }
        }

        tabTextViews[position].setTextColor(getResources().getColor(R.color.colorPrimary));

        // icon of the new tab
        if (position == 0) {
            tabIcons[position].setImageResource(R.drawable.ic_tab_nav1_active);
        } else if (position == 1) {
            tabIcons[position].setImageResource(R.drawable.ic_tab_nav2_active);
        } else if (position == 2) {
            tabIcons[position].setImageResource(R.drawable.ic_tab_nav3_active);
        } else if (position == 3) {
            tabIcons[position].setImageResource(R.drawable.ic_tab_nav4_active);
        }

        currentTab = position;
    }

    public void showFragment(int position) {
        // Reselecting the current tab does nothing, and it does not send the install-tab browse
        // event again.
        if (currentTab == position) return;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Hides every fragment in the manager, including restored ones, before showing the chosen
        // tab.
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }

        if (position == 0) {
            if (homeFragment == null) {
                homeFragment = new MainFragment();
                transaction.add(R.id.main_container, homeFragment);
            }
            transaction.show(homeFragment);
        } else if (position == 1) {
            if (installFragment == null) {
                installFragment = new ApkListFragment();
                transaction.add(R.id.main_container, installFragment);
            }
            transaction.show(installFragment);
            // Sent each time the install tab becomes the current tab.
            ActivationReporter.INSTANCE.send("浏览", "安装", "");
        } else if (position == 2) {
            if (discoverFragment == null) {
                discoverFragment = new RankingFragment();
                transaction.add(R.id.main_container, discoverFragment);
            }
            transaction.show(discoverFragment);
        } else if (position == 3) {
            if (mineFragment == null) {
                mineFragment = new UserCenterFragment();
                transaction.add(R.id.main_container, mineFragment);
            }
            transaction.show(mineFragment);
        }

        // commitNow applies the change at once, so isVisible checks such as the one in
        // dispatchTouchEvent see the new state right away.
        transaction.commitNow();
        updateTabSelection(position);
    }

    /**
     * The policy text is rendered as HTML inside a custom view.
     */
    public final void showPrivacyDialog(String privacyContent) {
        @SuppressLint("InflateParams")
        View dialogView = View.inflate(this, R.layout.dialog_privacy, null);
        ((TextView) dialogView.findViewById(R.id.tv_info)).setText(Html.fromHtml(privacyContent));

        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle("隐私政策");
        builder.setCustomView(dialogView);
        builder.setPositiveButton("同意", (d, which) -> {
            d.dismiss();
            // Accepting stores the flag so later launches skip the dialog, then starts login
            // observing.
            getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("SP_PRIVACY_KEY", true)
                    .apply();
            StateObserver.observe(loginListener);
        });
        builder.setNegativeButton("拒绝", (d, which) -> {
            // Rejecting closes the activity.
            finish();
        });

        Dialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it without a choice.
        dialog.setCancelable(false);
        dialog.show();
    }
}
