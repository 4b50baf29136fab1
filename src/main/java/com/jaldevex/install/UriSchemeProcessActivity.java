/*
 * Handles a URI-scheme launch by opening an activity of this same app and then closing itself.
 * onCreate applies the no-display theme, then launchPackage asks the package manager for this
 * package's matching activities, sorts them by display name and starts the first one in a new
 * task. onResume finishes, so this screen closes right after the launch.
 */
package com.jaldevex.install;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.List;

public class UriSchemeProcessActivity extends AppCompatActivity {

    public void launchPackage(String packageName){
        //启动指定包名中按显示名称排序后的第一个Activity
        Intent intent = new Intent();
        intent.setPackage(packageName);
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(packageManager));
        // If nothing matches, no activity is started, and onResume still finishes.
        if(resInfos.size() > 0) {
            ActivityInfo activityInfo = resInfos.get(0).activityInfo;
            ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            Intent launchIntent = new Intent("android.intent.action.MAIN");
            //在新任务中启动，必要时重置任务栈
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setComponent(componentName);
            startActivity(launchIntent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //如果是首次初始化则会走完整的Activity生命周期

        setTheme(R.style.Theme_Jaldevex_NoDisplay);
        // setTheme runs before super.onCreate, so the theme applies to the window being created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri_scheme_process);
        launchPackage(getPackageName());
    }

    //如果上述intent指向的Activity已在栈中就会接收到onNewIntent
    @Override
    @SuppressLint("MissingSuperCall")
    public void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; nothing is relaunched here.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
