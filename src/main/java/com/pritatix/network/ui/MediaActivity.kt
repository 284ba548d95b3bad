/*
 * Plays one full-screen ad video with a countdown label over it, and opens the ad's link when the
 * video is tapped. onCreate builds the views, picks a cached video by rotating through a JSON list
 * kept in shared preferences, and sets the source. The surface callback then prepares the player,
 * and onPrepared starts playback and, on the first run only, a one-second Timer. Timer ticks reach
 * mHandler on the main thread, which counts down only while the video plays. The flags and
 * play_positon let onResume rebuild the player and resume where it stopped. Back presses are
 * swallowed.
 */
package com.pritatix.network.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pritatix.network.R
import com.pritatix.network.lastReloadAd
import java.io.File
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

class MediaActivity : BaseActivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, SurfaceHolder.Callback {
    private lateinit var player:MediaPlayer
    /**
     * Playback position in milliseconds, saved when the surface is destroyed and sought to on
     * every prepare; it stays 0 until then.
     */
    private var play_positon = 0
    private lateinit var holder: SurfaceHolder
    private lateinit var surface_view:SurfaceView
    /**
     * 0 until the first onPrepared, then 1; it keeps the countdown from being started twice and
     * tells onResume that the player needs rebuilding.
     */
    private var is_init = 0
    /**
     * 1 while the SurfaceView's surface exists, set in surfaceCreated and cleared in
     * surfaceDestroyed.
     */
    private var is_surface_create = 0

    private lateinit var loadingClose:TextView
    private lateinit var loadingImg:ImageView

    // 读取本地KV
    public fun getLocalKV(context: Context, key: String): String {
        // Returns the default "" when the key was never stored, which callers treat as "no value".
        val share = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        return share.getString(key, "").toString()
    }

    // 设置本地KV
    public fun setLocalKV(context: Context, key: String, value: String) {
        val share = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        var editor = share.edit()
        editor.putString(key, value)
        // commit writes synchronously on the calling thread, so the value is on disk before the
        // method returns; its boolean result is not checked.
        editor.commit()
    }


    // 销毁，并记录播放的位置
    override fun surfaceDestroyed(p0: SurfaceHolder?) {
        is_surface_create = 0
        if (player.isPlaying()) {
            // stop() leaves the player in the Stopped state, so it can't simply be started again;
            // onResume resets it and sets its source before the next prepare.
            play_positon = player.getCurrentPosition()
            player.stop()
        }
    }

    // 主要在这里播放
    override fun onPrepared(p0: MediaPlayer?) {
        Log.e("TAG","player onPrepared")
        // A second prepare after resume skips this block, because the Timer can't be scheduled
        // again and the countdown already holds its progress.
        if(is_init == 0) {
            // 首次准备好时按视频时长开始倒计时
            remain = player.getDuration() / 1000
            // Both counters take the whole seconds of the duration, for example 15500 ms gives 15,
            // so 15 ticks of playing time pass before remain reaches 0.
            min_remain = player.getDuration() / 1000
            loadingClose.setText("广告" + min_remain + "秒后结束")
            timer.schedule(object:TimerTask() {
                override fun run() {
                    mHandler.sendEmptyMessage(1003)
                }
            },0,1000)
        }
        is_init = 1
        // The seek comes before start so that a rebuilt player continues from the saved position
        // instead of from 0.
        player.seekTo(play_positon)
        player.start()
    }

    // 完成的回调
    override fun onCompletion(p0: MediaPlayer?) {
        Log.e("TAG","player onCompletion")
    }

    // 错误的回调
    override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
        Log.e("TAG","player onError")
        // The ad can't play, so the countdown would never run out: the screen closes. Returning
        // true marks the error as handled, so MediaPlayer does not go on to call onCompletion.
        finish()
        return true
    }

    // 信息的回调
    override fun onInfo(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
        Log.e("TAG","player onInfo")
        // Returning true only marks the info event as handled; nothing else reacts to it.
        return true
    }


    // 显示的回调
    override fun onResume() {
        super.onResume()
        Log.e("TAG","player onResume")
        if(is_init == 1) {
            Log.e("TAG","player seekTo:" + play_positon)
            // play_init resets the player and sets the source again. The surface callback then
            // prepares it and seeks to play_positon: it fires later when the surface was
            // destroyed, and is called here when the surface is still there.
            createSurface()
            play_init()
            if(is_surface_create == 1) {
                surfaceCreated(holder)
            }
        }
    }

    // 重新启动回调
    override fun onRestart() {
        super.onRestart()
        Log.e("TAG","player onRestart")
        if(is_surface_create == 0) {
            // Only re-registers the callback when the surface was lost, so surfaceCreated runs
            // again once the new surface appears.
            createSurface()
        }
    }

    // 暂停的回调
    override fun onPause() {
        super.onPause()
        Log.e("TAG","player onPause")
        if(is_init == 1) {
            if(player.isPlaying()) {
            }
        }
    }

    // 创建回调
    override fun surfaceCreated(p0: SurfaceHolder?) {
        Log.e("TAG","player surfaceCreated")
        is_surface_create = 1
        // The display must be attached before prepareAsync, so the video frames go to this
        // surface.
        player.setDisplay(p0)
        try {
            player.prepareAsync()
        } catch (e: IllegalStateException) {
            // play_init set no source (it failed, or the cached file is gone), so the ad can't play.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        }
    }

    override fun surfaceChanged(p0: SurfaceHolder?, p1: Int, p2: Int, p3: Int) {
    }

    // 创建
    fun createSurface() {
        Log.e("TAG","player createSurface")
        holder = surface_view.getHolder()
        // Registering the activity routes surfaceCreated, surfaceChanged and surfaceDestroyed
        // here; onPrepared follows only after surfaceCreated calls prepareAsync.
        holder.addCallback(this)
    }

    // 初始化
    fun play_init() {
        try{
            // reset() is needed before setDataSource on a player that was already used. A cached
            // file is read from cacheDir/pritatix/videos_<id>, and the bundled asset is used when
            // no ads_id was chosen.
            player.reset()
            if(ads_id != "") {
                var file_path = cacheDir.toString() + File.separator + "pritatix" + File.separator + "videos_" + ads_id
                var file = File(file_path)
                // When the file is missing no source is set, and the later prepareAsync throws
                // IllegalStateException, which surfaceCreated turns into onError.
                if (file.exists()) {
                    player.setDataSource(file_path)
                }
            } else {
                var afd = assets.openFd("ad_video.mp4")
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                afd.close()
            }
        }catch (e: Exception) {
            // Failures are only logged here; they come back as the IllegalStateException path in
            // surfaceCreated.
            e.printStackTrace()
        }
    }

    /**
     * Defaults that onPrepared overwrites before the first tick; remain counts the seconds until
     * the end and min_remain the seconds still shown in the label.
     */
    private var remain = 8
    private var min_remain = 4
    /**
     * 1 makes the activity finish when remain hits 0; onCreate sets it to 1.
     */
    private var auto_close = 1
    /**
     * ACTION_VIEW target opened on a tap of the video, from the chosen list entry or else from the
     * stored api_reward_action.
     */
    private var action = ""

    /**
     * Timer runs its task on a background thread, so each tick only posts message 1003 and the UI
     * work happens in mHandler.
     */
    private var timer = Timer()
    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * Looper and handleMessage may touch views and the player.
     */
    private val mHandler = object:Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                1003 -> {
                    if(remain == 0) {
                        if(auto_close == 1) {
                            finish()
                        } else {
                            loadingClose.setText("关闭广告")
                        }
                        // A cancelled Timer stops its thread for good, so no further ticks arrive
                        // after the countdown ends.
                        timer.cancel()
                    } else if(remain > 0) {
                        if (is_init == 1) {
                            // Ticks while the video is paused, buffering or not yet prepared
                            // neither change the label nor count down, so the countdown measures
                            // playing time only.
                            if (player.isPlaying()) {
                                if(min_remain > 0) {
                                    loadingClose.setText("广告"+min_remain+"秒后结束")
                                    min_remain = min_remain-1
                                } else {
                                    loadingClose.setText("点击跳过广告")
                                }
                                loadingClose.visibility = View.VISIBLE
                                remain = remain - 1
                            }
                        }
                    }
                }
            }
        }
    }

    private var ads_id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 显示loading视图
        setContentView(R.layout.layout_loading);
        // 记录广告最近加载时间
        lastReloadAd = (System.currentTimeMillis() / 1000).toInt()
        // Screen size in dp; every size and margin below is a fraction of widthDp and is turned
        // back into pixels with applyDimension.
        var widthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        var heightDp = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        var context = this

        surface_view = SurfaceView(context)
        createSurface()
        player = MediaPlayer()
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
        player.setOnPreparedListener(this)
        player.setOnInfoListener(this)
        var layout_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layout_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f, resources.displayMetrics).toInt()
        layout_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f, resources.displayMetrics).toInt()
        layout_param.gravity = Gravity.LEFT
        // Converting widthDp back gives about widthPixels again, so the SurfaceView covers the
        // whole screen over the loading layout.
        layout_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,widthDp, resources.displayMetrics).toInt()
        layout_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,heightDp, resources.displayMetrics).toInt()
        addContentView(surface_view,layout_param)

        loadingImg = findViewById(R.id.loadingImg)
        loadingClose = TextView(context)
        loadingClose.setSingleLine()
        loadingClose.setTextColor(Color.parseColor("#FFFFFF"))
        loadingClose.setTextSize((widthDp * 0.03).toFloat())
        loadingClose.gravity = Gravity.CENTER
        layout_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layout_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.05).toFloat(), resources.displayMetrics).toInt()
        // With a 1080 px screen at density 2.75, widthDp is about 392.7, so the label starts about
        // 788 px from the left and, at 0.22 width, ends near 1025 px, 5% from the right edge.
        layout_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.73).toFloat(), resources.displayMetrics).toInt()
        layout_param.gravity = Gravity.LEFT
        layout_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.22).toFloat(), resources.displayMetrics).toInt()
        layout_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.07).toFloat(), resources.displayMetrics).toInt()
        var gradientDrawable = GradientDrawable()
        var corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.015).toFloat(), resources.displayMetrics).toInt()
        gradientDrawable.setColor(Color.parseColor("#C0000000"))
        gradientDrawable.cornerRadius = corner.toFloat()
        loadingClose.setBackground(gradientDrawable)
        // Added after the SurfaceView, so it is drawn on top of the video.
        addContentView(loadingClose,layout_param)
        var loadingText = TextView(context)
        loadingText.setSingleLine()
        loadingText.text = "看广告加时长"
        loadingText.setTextColor(Color.parseColor("#FFFFFF"))
        loadingText.setTextSize((widthDp * 0.03).toFloat())
        loadingText.gravity = Gravity.CENTER
        layout_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layout_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.05).toFloat(), resources.displayMetrics).toInt()
        layout_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.05).toFloat(), resources.displayMetrics).toInt()
        layout_param.gravity = Gravity.LEFT
        layout_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.22).toFloat(), resources.displayMetrics).toInt()
        layout_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.07).toFloat(), resources.displayMetrics).toInt()
        gradientDrawable = GradientDrawable()
        corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(widthDp * 0.015).toFloat(), resources.displayMetrics).toInt()
        gradientDrawable.setColor(Color.parseColor("#C015BE78"))
        gradientDrawable.cornerRadius = corner.toFloat()
        loadingText.setBackground(gradientDrawable)
        addContentView(loadingText,layout_param)
        loadingClose.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
            }
        })


        // 轮流选择已缓存的广告视频
        var video_index = 0
        if(getLocalKV(context, "video_index") != "") {
            video_index = getLocalKV(context, "video_index").toInt()
        }
        var videos_loops = getLocalKV(context, "videos_loops")
        action = getLocalKV(context, "api_reward_action")
        if(videos_loops != "") {
            var videos_loop_arr = JSONArray(videos_loops)
            if(videos_loop_arr.length() > 0) {
                // For example video_index 5 with 3 entries gives start_index 2 and last_index 4,
                // so the loop checks entries 2, 0 and 1 and stops at the first one whose file is
                // cached.
                var start_index = video_index % videos_loop_arr.length()
                var last_index = videos_loop_arr.length() + start_index - 1
                for(index in start_index..last_index) {
                    // Each entry must carry "id" and "action"; JSONObject.get throws when either
                    // is missing.
                    var json_item = JSONObject(videos_loop_arr.get(index % videos_loop_arr.length()).toString())
                    var file_path = cacheDir.toString() + File.separator + "pritatix" + File.separator + "videos_" + json_item.get("id")
                    var file = File(file_path)
                    if (file.exists()){
                        Log.e("TAG",file_path + " exists")
                        ads_id = json_item.get("id").toString()
                        action = json_item.get("action").toString()
                        // The stored counter is the read value plus one, whichever entry matched,
                        // so the next launch starts its search one entry further on.
                        setLocalKV(context,"video_index",(video_index+1).toString())
                        break;
                    } else {
                        Log.e("TAG",file_path + " not exists")
                    }
                }
            }
        }
        // 初始化播放
        play_init()
        auto_close = 1
        // 点击视频打开广告链接
        surface_view.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                var intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                var url = Uri.parse(action);
                Log.e("TAG",action)
                intent.setData(url)
                startActivity(intent)
            }
        })
    }

    override fun onBackPressed() {
        // nothing
    }

    // 销毁时停止计时并释放播放器
    override fun onDestroy() {
        timer.cancel()
        // Drops 1003 messages still queued, so handleMessage can't run on the player after it is
        // released.
        mHandler.removeCallbacksAndMessages(null)
        // The surface may go after the activity, so its callback is removed before the release.
        holder.removeCallback(this)
        player.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when(keyCode) {
            // Returning true consumes the back key, and together with the empty onBackPressed the
            // ad can't be left this way.
            KeyEvent.KEYCODE_BACK -> true
            else -> false
        }
    }
}
