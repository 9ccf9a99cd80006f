package com.calnovo.baseapplication.common.presentation.splash.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ten.carcraftmag.R

/**
 * The launcher: shows the splash while the start-up checks run.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }
}
