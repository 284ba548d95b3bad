package com.pritatix.network.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.pritatix.network.R
import com.pritatix.network.handler.PostCallback
import com.pritatix.network.ui.CommUrlApi
import com.pritatix.network.ui.CustomDialog
import java.util.UUID

/**
 * The logged-in account (one session for the whole app) and small UI helpers. The session lives
 * in the default MMKV: username, password, token and expiry.
 */
object Utils {
    /** The version this build shows and reports ("1.1.23" in MyFragment and ShareFragment). */
    private const val APP_VERSION = "1.1.23"

    fun saveUserInform(username: String, password: String, token: String, expireTime: String) {
        val mmkv = Requests.mmkv
        mmkv.encode("username", username)
        mmkv.encode("password", password)
        mmkv.encode("token", token)
        mmkv.encode("expire_time", expireTime)
    }

    /** Ends the whole session: this one and the copy the Kotlin log in keeps in CommUrlApi's store. */
    fun clearUserInform(context: Context) {
        for (key in listOf("username", "password", "token", "expire_time")) {
            Requests.mmkv.removeValueForKey(key)
        }
        for (key in listOf("user_token", "user_level", "level_name", "user_endtime", "user_nick")) {
            CommUrlApi.setLocalKV(context, key, "")
        }
    }

    fun getLoginStatus(): Boolean = !getToken().isNullOrEmpty()

    fun getUsername(): String = Requests.mmkv.decodeString("username") ?: "未登录"

    fun getPassword(): String = Requests.mmkv.decodeString("password", "")!!

    fun setPassword(password: String) {
        Requests.mmkv.encode("password", password)
    }

    fun getToken(): String? = Requests.mmkv.decodeString("token")

    fun getExpireTime(): String = Requests.mmkv.decodeString("expire_time", "")!!

    /** A random id made on first use and kept: the share code and the WebSocket device_id. */
    fun getDeviceID(): String {
        var id = Requests.mmkv.decodeString("device_id")
        if (id.isNullOrEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
            Requests.mmkv.encode("device_id", id)
        }
        return id
    }

    fun getIP(): String = Requests.mmkv.decodeString("user_ip", "")!!

    /** A promotion runs while the backend has left an event message. */
    fun isStartNewEvent(): Boolean = !Requests.mmkv.decodeString("new_event_message").isNullOrEmpty()

    /** True when the backend config names a newer version, compared part by part as numbers. */
    fun getAppUpdateState(): Boolean {
        val latest = Requests.mmkv.decodeString("app_version", "")!!.split(".")
        val current = APP_VERSION.split(".")
        for (i in 0 until maxOf(latest.size, current.size)) {
            val part = latest.getOrNull(i)?.toIntOrNull() ?: 0
            val own = current.getOrNull(i)?.toIntOrNull() ?: 0
            if (part != own) return part > own
        }
        return false
    }

    fun showDialog(context: Context, title: String, content: String?, button: String, listener: View.OnClickListener) {
        showDialog(context, title, content, null, button, null, listener)
    }

    fun showDialog(
        context: Context, title: String, content: String?, left: String?, right: String,
        leftListener: View.OnClickListener?, rightListener: View.OnClickListener
    ) {
        val dialog = CustomDialog(context, R.style.AlertDialogStyle)
        dialog.setTitle(title)
        dialog.setContent(content)
        dialog.setLeftButtonText(left)
        dialog.setRightButtonText(right)
        dialog.setLeftButtonClickListener(leftListener)
        dialog.setRightButtonClickListener(rightListener)
        dialog.showDialog()
    }

    fun openUri(context: Context, uri: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun clipboardUtil(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** Posts this process's log to the backend; the callback always runs, on the main thread. */
    fun uploadLogNow(activity: Activity, callback: PostCallback) {
        Thread {
            val log = try {
                Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "500", "--pid", android.os.Process.myPid().toString()))
                    .inputStream.bufferedReader().readText()
            } catch (e: Exception) {
                "logcat unavailable: " + e.message
            }
            val result = Requests.postForm("api/v1/auth/log", mapOf("device_id" to getDeviceID(), "version" to APP_VERSION, "log" to log))
            activity.runOnUiThread { callback.onPostComplete(result) }
        }.start()
    }
}
