/*
 * Click callback that closes the Jiguang verification login authorization screen whenever the view
 * it is attached to is tapped.
 */
package com.jaldevex.install.ui.user

import android.content.Context
import android.view.View

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback

object DismissClickCallback : JVerifyUIClickCallback {
    override fun onClicked(context: Context?, view: View?) {
        JVerificationInterface.dismissLoginAuthActivity()
    }
}
