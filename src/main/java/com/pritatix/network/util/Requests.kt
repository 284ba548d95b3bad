/*
 * Sends form posts to a backend base URL kept in MMKV through one shared OkHttp client, which adds
 * a bearer token whenever a session exists. Each endpoint wrapper goes through call, which
 * launches on the owner's lifecycle scope, runs postForm on the IO dispatcher, and then hands the
 * string to the callback back on the scope's main dispatcher. Because postForm turns every
 * exception into a code -1 JSON text, a failure still reaches the callback. The launches are tied
 * to the owner's lifecycle, so a callback may never run once that owner is destroyed.
 */
package com.pritatix.network.util

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.pritatix.network.handler.PostCallback
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The Java version's backend calls. Each call taking a LifecycleOwner runs off the main thread and
 * hands the reply to its callback on the main thread; a failed request hands on
 * {"code":-1,"msg":<reason>} instead.
 */
object Requests {
    /** MMKV key of the backend base URL (ending in "/"). */
    const val DOMAIN_KEY = "api_domain"

    val mmkv: MMKV get() = MMKV.defaultMMKV()

    /**
     * Read afresh for each request, so a base URL stored later takes effect on the next call; the
     * default applies only while none is stored.
     */
    val domain: String get() = mmkv.decodeString(DOMAIN_KEY, "https://api.pritatix.example/")!!

    val requestUtil = RequestUtil

    object RequestUtil {
        private val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = Utils.getToken()
                val request = if (token.isNullOrEmpty()) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()

        /** Blocking GET; returns the body, throws on a network error or a non-2xx reply. */
        fun get(url: String): String = execute(Request.Builder().url(url).build())

        /** Blocking POST of an already encoded form body ("a=b&c=d"). */
        fun post(url: String, body: String): String = execute(
            Request.Builder().url(url).post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType())).build()
        )

        private fun execute(request: Request): String {
            client.newCall(request).execute().use {
                // A non-2xx status becomes an exception, so postForm reports it as code -1 just
                // like a network failure.
                if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                // use closes the response once the body has been read, which frees its connection.
                return it.body!!.string()
            }
        }
    }

    /** Blocking form POST to domain + path; a failure becomes {"code":-1,"msg":...}. */
    fun postForm(path: String, params: Map<String, String>): String = try {
        // Only values are URL-encoded and keys are joined as they are, so keys must stay plain
        // form-safe names; for example, {a="x y"} becomes a=x+y.
        requestUtil.post(domain + path, params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") })
    } catch (e: Exception) {
        JSONObject().put("code", -1).put("msg", "网络错误：" + e.message).toString()
    }

    private fun call(owner: LifecycleOwner, path: String, params: Map<String, String>, cb: PostCallback, after: (String) -> Unit = {}) {
        owner.lifecycleScope.launch {
            // after runs on the IO thread before the callback, so the login's session is already
            // stored when its callback fires.
            val result = withContext(Dispatchers.IO) { postForm(path, params).also(after) }
            cb.onPostComplete(result)
        }
    }

    /** Logs in (or refreshes the login); a successful reply becomes the app's session. */
    fun login(
        owner: LifecycleOwner, username: String, password: String, deviceId: String, channel: String,
        version: String, ip: String, isRefresh: Boolean, cb: PostCallback
    ) {
        val params = mapOf(
            "username" to username, "password" to password, "device_id" to deviceId, "channel" to channel,
            "version" to version, "ip" to ip, "is_refresh" to isRefresh.toString()
        )
        call(owner, "api/v1/auth/login", params, cb) { result ->
            try {
                val json = JSONObject(result)
                // Only code 1000 decrypts the data field into the session object and stores it;
                // any other code, or a malformed reply, is printed and leaves the stored session
                // as it was.
                if (json.getInt("code") == 1000) {
                    val data = AESCrypto.decrypt(json.getString("data")) as JSONObject
                    Utils.saveUserInform(data.getString("username"), password, data.getString("token"), data.getString("expire_time"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initVisitor(owner: LifecycleOwner, context: Context, cb: PostCallback) =
        call(owner, "api/v1/auth/visitor", mapOf("device_id" to Utils.getDeviceID(), "package" to context.packageName), cb)

    fun payOrder(owner: LifecycleOwner, index: Int, payType: String, cb: PostCallback) =
        call(owner, "api/v1/auth/order/create", mapOf("index" to index.toString(), "pay_type" to payType), cb)

    /**
     * A null order number is sent as an empty value rather than as the text null.
     */
    fun getOrderResult(owner: LifecycleOwner, orderNumber: String?, cb: PostCallback) =
        call(owner, "api/v1/auth/order/status", mapOf("order_number" to (orderNumber ?: "")), cb)

    fun logOut(owner: LifecycleOwner, cb: PostCallback) =
        call(owner, "api/v1/auth/logout", mapOf("device_id" to Utils.getDeviceID()), cb)

    fun modifyPwd(owner: LifecycleOwner, newPassword: String, cb: PostCallback) =
        call(owner, "api/v1/auth/password", mapOf("password" to newPassword), cb)

    fun deleteAccount(owner: LifecycleOwner, password: String, cb: PostCallback) =
        call(owner, "api/v1/auth/delete", mapOf("password" to password), cb)

    fun referrerID(owner: LifecycleOwner, recommendId: String, cb: PostCallback) =
        call(owner, "api/v1/auth/referrer", mapOf("device_id" to Utils.getDeviceID(), "recommend_id" to recommendId), cb)

    fun getUrl(owner: LifecycleOwner, cb: PostCallback) {
        owner.lifecycleScope.launch { GetUrlTask(cb).run() }
    }

    fun getVipList(owner: LifecycleOwner) {
        owner.lifecycleScope.launch { GetVipListTask().run() }
    }

    fun initIp(owner: LifecycleOwner) {
        owner.lifecycleScope.launch { InitIpTask().run() }
    }

    /** Reports the install once; InstalledPostCallback sets "first_open" when the backend accepts it. */
    fun reportInstall(owner: LifecycleOwner, androidId: String) {
        // The flag is set only by the callback on acceptance, so each call reports again until the
        // backend has accepted one report.
        if (mmkv.decodeBool("first_open", false)) return
        owner.lifecycleScope.launch { InitIpWithCallbackTask(InstalledPostCallback(androidId, owner)).run() }
    }
}
