/*
 * Application subclass that records whether this launch is the first since the stored version
 * marker changed, initializes MMKV, and tracks foreground and background switches through activity
 * lifecycle callbacks. Creating an activity or returning to the app fetches the remote notice at
 * most once per 300 seconds on a NoticeTask. That task writes the response fields into the
 * "com.pritatix.network" preferences file and raises the top-level isNeedShowNotice flag when the
 * notice id changes. Leaving and returning both call CommUrlApi's interval refreshes; returning
 * may also open LoadingActivity with the first ad whose file is already cached, unless the user is
 * a VIP or the reload interval has not passed.
 */
package com.pritatix.network

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager

import com.pritatix.network.ui.CommUrlApi
import com.pritatix.network.ui.LoadingActivity
import com.tencent.mmkv.MMKV

import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AngApplication : MultiDexApplication() {
    companion object {
        const val PREF_LAST_VERSION = "pref_last_version"
    }

    /**
     * 是否为第一次的标志
     */
    fun getFirstRun() = firstRun

    /**
     * 是否在后台运行
     */
    private var isRunInBackground = false
    private var appCount = 0 //已启动的Activity计数
    private var firstRun = false
    /**
     * Epoch seconds of the last notice fetch, shared by onActivityCreated and back2App; starting
     * at 0 means the first created activity always fetches.
     */
    private var lastLoadNotice = 0
    override fun onCreate() {
        super.onCreate()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val oldVer = prefs.getInt(PREF_LAST_VERSION, 0)
        // Any difference from the stored PREF_LAST_VERSION, including the default 0 on a fresh
        // install, marks a first run and stores this value, so the next launch reads as not first.
        val curVer = 15357111
        firstRun = (oldVer != curVer)

        if (firstRun) {
            prefs.edit().putInt(PREF_LAST_VERSION, curVer).apply()
        }
        // MMKV must be initialized before any MMKV instance is used, so this runs during
        // application startup.
        MMKV.initialize(this)
        initBackgroundCallBack()

    }

    /**
     * 注册Activity生命周期回调，用于判断前后台切换并定期拉取公告
     */
    private fun initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val cur_timestamp = (System.currentTimeMillis() / 1000).toInt()
                // Throttle of 300 seconds: with lastLoadNotice 1000, a time of 1299 skips the
                // fetch and 1300 starts it.
                if (lastLoadNotice + 300 <= cur_timestamp) {
                    lastLoadNotice = cur_timestamp

                    NoticeTask().execute(activity)

                }

            }

            override fun onActivityStarted(activity: Activity) {
                // When moving between activities, the new one starts before the old one stops, so
                // the count stays above 0 during in-app navigation.
                appCount++
                if (isRunInBackground) {
                    back2App(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                // Only when the last visible activity stops does the count reach 0 and the app
                // count as backgrounded.
                appCount--
                if (appCount == 0) {
                    leaveApp(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    private fun back2App(activity: Activity) {
        Log.e("TAG", "player back2App")
        this.isRunInBackground = false

        val cur_timestamp = (System.currentTimeMillis() / 1000).toInt()
        // Shares the throttle with onActivityCreated, so returning soon after a fetch does not
        // fetch again.
        if (lastLoadNotice + 300 <= cur_timestamp) {
            lastLoadNotice = cur_timestamp

            NoticeTask().execute(activity)

        }

        CommUrlApi.getMyInfoInterval(this)
        CommUrlApi.getUpdateInterval(this)
        val is_vip = CommUrlApi.isVip(this)

        // VIP users skip all of the ad reload logic below.
        if (is_vip) return
        // Default of 60 seconds; a non-empty reload_interval overrides it and must hold an integer
        // string, or toInt throws.
        var realtime = 60
        var reload_interval = CommUrlApi.getLocalKV(this, "reload_interval")
        if (reload_interval != "") {
            realtime = reload_interval.toInt()
        }
        // With lastReloadAd 1000 and realtime 60, a time of 1059 returns early and 1060 goes on.
        if (lastReloadAd + realtime > cur_timestamp) {
            return
        }

        var reload_ad = CommUrlApi.getLocalKV(this, "reload_ad")
        Log.e("TAG", "reload:$reload_ad")
        // ads_mode is set whenever the interval check passes, even if reload_ad then turns ads
        // off.
        CommUrlApi.setLocalKV(this, "ads_mode", "1")

        // An empty or "0" reload_ad turns the ad launch off; any other value must parse as an
        // integer.
        if (reload_ad != "" && reload_ad.toInt() != 0) {
            var ads = CommUrlApi.getLocalKV(this, "ads_loops")
            var id: String = ""

            var adsJsonObject: JSONObject
            // ads_loops must hold a JSON array of objects that each carry "id". The cached file
            // for an ad is cacheDir/pritatix/ads_<id>.
            var adsJsonArray = JSONArray(ads)
            // 查找第一个已缓存到本地的广告
            for (i in 0..adsJsonArray.length() - 1) {
                // An empty array gives the empty range 0..-1, so no ad is checked and id stays
                // empty.
                adsJsonObject = JSONObject(adsJsonArray.get(i).toString())
                val tmp_path =
                    this.cacheDir.toString() + File.separator + "pritatix" + File.separator + "ads_" + adsJsonObject.get(
                        "id"
                    )

                if (File(tmp_path).exists()) {
                    id = adsJsonObject.get("id").toString()
                    break
                }
            }

            // LoadingActivity is started only when some ad file was found, and it receives that
            // ad's id.
            if (id != "") {
                val intent = Intent(activity, LoadingActivity::class.java)
                intent.putExtra("id", id)
                activity.startActivity(intent)
            }
            Log.e("TAG", "back2app id:$id")
        }
    }

    private fun leaveApp(activity: Activity) {
        Log.e("TAG", "player leaveApp")
        this.isRunInBackground = true
        CommUrlApi.getMyInfoInterval(activity)
        CommUrlApi.getUpdateInterval(activity)
    }

    /**
     * Fetches the notice off the main thread; context is set in doInBackground, and jsonObj is set
     * in getUpdate before its fields are read.
     */
    class NoticeTask() : AsyncTask<Context, Void, String>() {
        lateinit var context: Context
        fun getVersionName(context: Context): String {
            val packageManager: PackageManager = context.getPackageManager()
            val packInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
            return packInfo.versionName
        }

        fun getUniqueId(context: Context): String {
            // Mode 0 is MODE_PRIVATE; every helper in this task reads and writes this same file.
            var settings = context.getSharedPreferences("com.pritatix.network", 0)
            var uniqueid = settings.getString("SUB_UNICODE", "")
            // The id is built once from ANDROID_ID followed by Build.SERIAL and committed at once;
            // later calls return the stored string even if those sources change.
            if (uniqueid.toString() == "") {
                val m_szAndroidID =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                val m_szDevIDShort = Build.SERIAL;
                var m_szLongID = m_szAndroidID + m_szDevIDShort;
                var editor = settings.edit()

                editor.putString("SUB_UNICODE", m_szLongID);
                editor.commit()
                return m_szLongID;
            } else {
                return uniqueid.toString()
            }
        }

        fun getInstallTime(context: Context): String {
            val settings: SharedPreferences
            var install_time: String = ""
            settings = context.getSharedPreferences("com.pritatix.network", 0)
            // Returns "" when nothing was stored, so the request then sends an empty f parameter.
            install_time = settings.getString("SUB_INSTALL_TIME", "").toString()
            return install_time
        }

        fun setInstallTime(context: Context, install_time: String): Unit {
            val settings: SharedPreferences
            settings = context.getSharedPreferences("com.pritatix.network", 0)

            var editor = settings.edit()

            editor.putString("SUB_INSTALL_TIME", install_time);
            editor.commit()

        }

        fun getLocalKV(context: Context, key: String): String {
            val settings: SharedPreferences

            var value: String = ""
            settings = context.getSharedPreferences("com.pritatix.network", 0)
            value = settings.getString(key, "").toString()
            return value
        }

        fun setLocalKV(context: Context, key: String, value: String): Unit {
            val settings: SharedPreferences
            settings = context.getSharedPreferences("com.pritatix.network", 0)
            var editor = settings.edit()
            editor.putString(key, value);
            editor.commit()
        }


        /**
         * Only the API 24+ branch zero-pads: month 3, day 5 gives "-03-05" there but "-3-5" in the
         * Calendar branch.
         */
        fun getToday(): String {
            if (Build.VERSION.SDK_INT >= 24) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                return sdf.format(Date())
            } else {
                val instance = Calendar.getInstance()
                return instance.get(Calendar.YEAR).toString() + "-" + (instance.get(Calendar.MONTH) + 1)
                    .toString() + "-" + instance.get(Calendar.DAY_OF_MONTH).toString()
            }

        }

        fun getUpdate(context: Context, update_domain: String): String {
            var result: String = ""
            var install_time = getInstallTime(context)
            // The query carries the app version, device id and the stored code and recomm_code
            // values.
            var url =
                update_domain + "?platform=android&ver=" + getVersionName(context) + "&deviceid=" + getUniqueId(
                    context
                ) + "&code=" + getLocalKV(context, "code") + "&recomm_code=" + getLocalKV(
                    context,
                    "recomm_code"
                ) + "&f=" + install_time
            Log.e("TAG", url)
            try {
                result = URL(url).readText(Charsets.UTF_8)
                Log.e("TAG", result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A failed or empty read leaves result empty, so nothing is parsed or stored.
            if (result.length <= 0) {
                return result
            }
            try {
                jsonObj = JSONObject(result)
            } catch (e: JSONException) {
                e.printStackTrace()
                return ""
            }

            // JSONObject.get throws JSONException for a missing key, and that is not caught here,
            // so the response must carry result, id, action and message; only non-empty values
            // overwrite the stored ones.
            if (jsonObj.get("result").toString() != "") {
                setLocalKV(context, "notice_result", jsonObj.get("result").toString())
            }
            if (jsonObj.get("id").toString() != "") {
                // 公告id变化时需要重新显示公告
                if (getLocalKV(context, "notice_id") != jsonObj.get("id").toString()) {
                    isNeedShowNotice = true
                    Log.e("TAG", "needShowNotice")
                }
                // Storing the id after the comparison means a repeat of the same id does not raise
                // the flag again.
                setLocalKV(context, "notice_id", jsonObj.get("id").toString())
            }
            if (jsonObj.get("action").toString() != "") {
                setLocalKV(context, "notice_action", jsonObj.get("action").toString())
            }
            if (jsonObj.get("message").toString() != "") {
                // Unlike the other fields, the message is saved through CommUrlApi.setLocalKV
                // rather than this task's own setter.
                CommUrlApi.setLocalKV(context, "notice_message", jsonObj.get("message").toString())
            }
            return result

        }

        lateinit var jsonObj: JSONObject
        /**
         * params[0] is the activity passed to execute; the !! throws if it is null.
         */
        override fun doInBackground(vararg params: Context?): String {
            context = params[0]!!
            var update_domain = getLocalKV(context, "api_notice")
            if (update_domain == "") return ""
            Log.e("TAG", "api_notice:$update_domain")
            getUpdate(params[0]!!, update_domain)


            // Always returns "", so onPostExecute has nothing to act on; results reach the app
            // only through stored preferences and isNeedShowNotice.
            return ""
        }

        override fun onPostExecute(result: String) {
        }

        override fun onPreExecute() {

        }
    }

}

/**
 * Starts true, so the flag is already set before any notice has been fetched.
 */
var isNeedShowNotice: Boolean = true
var lastReloadAd: Int = 0
var lastDownloadAd: Int = 0
