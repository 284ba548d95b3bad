package com.pritatix.network.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.pritatix.network.R
import com.pritatix.network.lastReloadAd
import java.io.File

/**
 * The return-to-app image ad: shows the cached ad (cacheDir/pritatix/ads_<id>) whose id
 * AngApplication found and handed on, and closes on a tap or after a few seconds.
 */
class LoadingActivity : BaseActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loading)
        lastReloadAd = (System.currentTimeMillis() / 1000).toInt()
        val image = findViewById<ImageView>(R.id.loadingImg)
        val file = File(cacheDir, "pritatix" + File.separator + "ads_" + intent.getStringExtra("id"))
        image.setImageBitmap(BitmapFactory.decodeFile(file.path))
        image.setOnClickListener { finish() }
        handler.postDelayed({ finish() }, 3000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
