/*
 * Receives deep-link data and forwards it. onCreate reads the link properties and universal object
 * parcelled into the intent, passes the link's control parameters to startTargetActivity, marks
 * the link consumed and finishes in every case, so the activity never stays on screen.
 * startTargetActivity copies selected map entries into extras for LoadActivity, which passes them
 * on to MainActivity.
 */
package com.jaldevex.install;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import deeplink.sdk.DeepLinkSdk;
import deeplink.sdk.content.UniversalObject;
import deeplink.sdk.link.LinkProperties;

import java.util.HashMap;

public class MiddleActivity extends AppCompatActivity {
    /**
     * Some keys are renamed on the way: "title" becomes "name", "logo" becomes "img",
     * "androiddown" becomes "downurl", "android_size" becomes "filesize" and "format" becomes
     * "filetype". The other copied keys keep their names. Entries that are null or empty are left
     * out, so the receiver sees no extra rather than an empty one, and keys not read here are
     * dropped.
     */
    public void startTargetActivity(HashMap<String,String> hashMap, Class targetClass){
        String format = hashMap.get("format");
        String img = hashMap.get("logo");
        String name = hashMap.get("title");
        String addr = hashMap.get("androiddown");
        String size = hashMap.get("android_size");
        String id = hashMap.get("id");
        String introduction = hashMap.get("introduction");
        String labels = hashMap.get("tags");
        String type = hashMap.get("type");
        String android_version = hashMap.get("android_version");
        Intent intent = new Intent(this, targetClass);
        if(!TextUtils.isEmpty(name)) {
            intent.putExtra("name", name);
        }
        if(!TextUtils.isEmpty(img)) {
            intent.putExtra("img", img);
        }
        if(!TextUtils.isEmpty(addr)) {
            intent.putExtra("downurl", addr);
        }
        if(!TextUtils.isEmpty(size)) {
            intent.putExtra("filesize", size);
        }
        if(!TextUtils.isEmpty(format)) {
            intent.putExtra("filetype", format);
        }
        if(!TextUtils.isEmpty(id)) {
            intent.putExtra("id", id);
        }
        if(!TextUtils.isEmpty(introduction)) {
            intent.putExtra("introduction", introduction);
        }
        if(!TextUtils.isEmpty(labels)) {
            intent.putExtra("tags", labels);
        }
        if(!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type);
        }
        if(!TextUtils.isEmpty(android_version)) {
            intent.putExtra("android_version", android_version);
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LinkedME", "onCreate: MiddleActivity is called.");
        LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
        UniversalObject universalObject = getIntent().getParcelableExtra("lmUniversalObject");

        if (linkProperties != null) {
            Log.i("LinkedME-Demo", "Channel " + linkProperties.getChannel());
            Log.i("LinkedME-Demo", "control params " + linkProperties.getControlParams());
            Log.i("LinkedME-Demo", "link(深度链接) " + linkProperties.getLink());
            // 跳转到某个Activity
            HashMap<String,String> hashMap = linkProperties.getControlParams();
            startTargetActivity(hashMap, LoadActivity.class);

            // The link is consumed only after the target has been started, and only when link
            // properties were present.
            DeepLinkSdk.getInstance().consume();
        }
        // The universal object is only logged and plays no part in navigation.
        if (universalObject != null) {
            Log.i("LinkedME-Demo", "title " + universalObject.getTitle());
            Log.i("LinkedME-Demo", "control " + (linkProperties != null ? linkProperties.getControlParams() : null));
            Log.i("ContentMetaData", "metadata " + universalObject.getMetadata());
        }

        // Runs whether or not any data arrived, so a launch without link data just closes.
        finish();
    }
}
