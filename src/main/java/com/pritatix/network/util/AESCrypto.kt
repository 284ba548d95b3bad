package com.pritatix.network.util

import android.util.Base64
import org.json.JSONTokener
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The backend sends some "data" fields as Base64 of AES/CBC/PKCS5Padding ciphertext of a JSON text.
 */
object AESCrypto {
    const val KEY = "pritatix#net2024"
    const val IV = "0102030405060708"

    /**
     * Returns the decrypted JSONObject or JSONArray; throws on a malformed value.
     */
    @JvmStatic
    fun decrypt(data: String): Any {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
        val plain = String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charsets.UTF_8)
        return JSONTokener(plain).nextValue()
    }
}
