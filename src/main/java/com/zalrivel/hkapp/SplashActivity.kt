package com.zalrivel.hkapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorvivel.rnupdate.CUpdateManager

/**
 * The launcher: applies a staged bundle, then opens MainActivity.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CUpdateManager.initLocal(this)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
