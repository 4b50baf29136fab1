/*
 * Static accessors that return three fixed strings (an app id, a version label and a name) and
 * three values taken from helper classes in the core and utils packages. No state is kept, so each
 * call re-reads its source.
 */
package com.bytedance.sdk.openadsdk.a;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.i_2;
import com.bytedance.sdk.openadsdk.core.k;
import com.bytedance.sdk.openadsdk.core.p;
import com.bytedance.sdk.openadsdk.utils.aj;
import com.bytedance.sdk.openadsdk.utils.x;

public class a {
    /**
     * The value is returned as written, so callers receive exactly this literal.
     */
    public static String b() {
        return "YOUR_APP_ID";
    }

    public static String c() {
        return "3.3.0.1";
    }

    public static String a() {
        return "open_news";
    }

    public static String a(Context context) {
        return k.a(context);
    }

    public static String f() {
        return x.f(p.a());
    }

    public static String d() {
        return aj.g();
    }

    public static String e() {
        return i_2.d().g();
    }
}
