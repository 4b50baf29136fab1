/*
 * Shows the tutorials screen by inflating its bound layout and setting it as content, with no
 * further logic.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle

import app.base.AppBaseActivity
import com.jaldevex.install.databinding.ActivityTutorialsWebBinding

class TutorialsWebActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTutorialsWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
