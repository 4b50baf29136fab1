// Stand-in for JPush/JCore (not served by any registry reachable here; plain stand-in, no push service): the service JPush asks apps to declare; it does nothing here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
