package com.pritatix.network.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.pritatix.network.R
import com.pritatix.network.lastReloadAd
import org.json.JSONArray
import java.io.File

/**
 * The return-to-app image ad: shows the first cached ad of ads_loops (cacheDir/pritatix/ads_<id>)
 * and closes on a tap or after a few seconds.
 */
class LoadingActivity : BaseActivity() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_loading)
        lastReloadAd = (System.currentTimeMillis() / 1000).toInt()
        val image = findViewById<ImageView>(R.id.loadingImg)
        try {
            val ads = JSONArray(CommUrlApi.getLocalKV(this, "ads_loops"))
            for (i in 0 until ads.length()) {
                val file = File(cacheDir, "pritatix" + File.separator + "ads_" + ads.getJSONObject(i).get("id"))
                if (file.exists()) {
                    image.setImageBitmap(BitmapFactory.decodeFile(file.path))
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        image.setOnClickListener { finish() }
        handler.postDelayed({ finish() }, 3000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
