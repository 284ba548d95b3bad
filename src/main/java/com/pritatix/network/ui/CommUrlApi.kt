package com.pritatix.network.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import com.pritatix.network.handler.V2RayServiceManager
import com.pritatix.network.util.Requests
import com.pritatix.network.util.Utils
import org.json.JSONObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Kotlin screens' backend calls and local store (SharedPreferences "com.pritatix.network").
 * Their endpoint URLs (api_*) come from the backend config at Requests.domain; the session is the
 * one kept by Utils.
 */
object CommUrlApi {
    private const val PREFS = "com.pritatix.network"
    private const val INFO_INTERVAL = 300
    private const val UPDATE_INTERVAL = 600
    private var lastInfo = 0L
    private var lastUpdate = 0L

    fun getLocalKV(context: Context, key: String): String =
        context.getSharedPreferences(PREFS, 0).getString(key, "").toString()

    fun setLocalKV(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFS, 0).edit().putString(key, value).commit()
    }

    /** url with the common identity parameters, then [extra] (which starts with "&" or is ""). */
    fun build_url(context: Context, url: String, extra: String): String {
        val sep = if (url.contains("?")) "&" else "?"
        return url + sep + "platform=android&deviceid=" + Utils.getDeviceID() +
            "&token=" + URLEncoder.encode(Utils.getToken() ?: "", "UTF-8") + extra
    }

    /** Blocking GET; the body, or "" on any failure. */
    fun getAction(context: Context, url: String): String = try {
        Requests.requestUtil.get(build_url(context, url, ""))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /** Blocking form POST; the body, or "" on any failure. */
    fun postContents(context: Context, url: String, body: String): String = try {
        Requests.requestUtil.post(build_url(context, url, ""), body)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    fun canOpenUrl(context: Context, url: String): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(context.packageManager) != null

    fun openUrl(context: Context, url: String) = Utils.openUri(context, url)

    fun openCustomUrl(context: Context, url: String) = Utils.openUri(context, url)

    fun isLogin(context: Context): Boolean = Utils.getLoginStatus()

    /** VIP while the session's expiry ("yyyy-MM-dd HH:mm:ss") lies ahead. */
    fun isVip(context: Context): Boolean = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(Utils.getExpireTime())!!.after(Date())
    } catch (e: Exception) {
        false
    }

    fun doLogin(context: Context, account: String, mail: String, passwd: String): String =
        account(context, "api_login", account, mail, passwd)

    fun doRegister(context: Context, account: String, mail: String, passwd: String): String =
        account(context, "api_register", account, mail, passwd)

    /** Logs in or registers; a code 0 reply becomes the app's session. */
    private fun account(context: Context, key: String, account: String, mail: String, passwd: String): String {
        val body = "account=" + URLEncoder.encode(account, "UTF-8") + "&mail=" + URLEncoder.encode(mail, "UTF-8") +
            "&passwd=" + URLEncoder.encode(passwd, "UTF-8")
        val result = postContents(context, api(context, key), body)
        try {
            val json = JSONObject(result)
            if (json.get("code").toString() == "0") {
                Utils.saveUserInform(json.getString("username"), passwd, json.getString("token"), json.getString("endtime"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /** Stores each field of a device/code info object (code, share_num, share_mz, recomm_code ...). */
    fun updateInfo(context: Context, json: String) {
        try {
            val info = JSONObject(json)
            for (key in info.keys()) {
                setLocalKV(context, key, info.get(key).toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateUserInfo(context: Context, json: String) = updateInfo(context, json)

    fun getInfo(context: Context): String = getAction(context, api(context, "api_info"))

    fun getUserInfo(context: Context): String = getAction(context, api(context, "api_userinfo"))

    fun getRules(context: Context): String = getAction(context, api(context, "api_rules"))

    fun bindRecomm(context: Context, code: String): String =
        postContents(context, api(context, "api_bind"), "code=" + URLEncoder.encode(code, "UTF-8"))

    /** The node config of the line stored in area_id / country_id. */
    fun getNode(context: Context): String = getAction(
        context, api(context, "api_node") + "?area_id=" + getLocalKV(context, "area_id") +
            "&country_id=" + getLocalKV(context, "country_id")
    )

    fun switchNode(context: Context, nodes: String) = V2RayServiceManager.switchNode(context, nodes)

    fun getMyInfoInterval(context: Context) {
        val now = System.currentTimeMillis() / 1000
        if (lastInfo + INFO_INTERVAL > now) return
        lastInfo = now
        InfoTask().execute(context.applicationContext)
    }

    fun getUpdateInterval(context: Context) {
        val now = System.currentTimeMillis() / 1000
        if (lastUpdate + UPDATE_INTERVAL > now) return
        lastUpdate = now
        val app = context.applicationContext
        Thread { loadConfig(app) }.start()
    }

    /** The endpoint under [key]; fetched with the config first when not yet known. */
    private fun api(context: Context, key: String): String {
        if (getLocalKV(context, key) == "") loadConfig(context)
        return getLocalKV(context, key)
    }

    /**
     * Fetches the config (api_* URLs, texts, reload_* ...) and stores every field; the Java screens
     * read the app version and the event message from MMKV.
     */
    private fun loadConfig(context: Context) {
        updateInfo(context, getAction(context, Requests.domain + "api/config"))
        for (key in listOf("app_version", "new_event_message")) {
            Requests.mmkv.encode(key, getLocalKV(context, key))
        }
    }

    /** Refreshes the stored info: the user's when logged in, else the device's. */
    class InfoTask : AsyncTask<Context, Void, String>() {
        override fun doInBackground(vararg params: Context): String {
            val context = params[0]
            return if (isLogin(context)) {
                getUserInfo(context).also { updateUserInfo(context, it) }
            } else {
                getInfo(context).also { updateInfo(context, it) }
            }
        }
    }
}
