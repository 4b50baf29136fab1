/*
 * Subclasses JPush's JCommonService without adding any behavior of its own.
 */
package com.jaldevex.install.urora

import cn.jpush.android.service.JCommonService

class JSupportService : JCommonService()
