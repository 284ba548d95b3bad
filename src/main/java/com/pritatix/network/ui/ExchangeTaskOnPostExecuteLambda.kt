/*
 * Post-execute callback that writes "code" into the shared key holder, reads that field from the
 * shared JSON holder, and starts an info task when the value parses to zero.
 */
package com.pritatix.network.ui

import android.content.Context
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ExchangeTaskOnPostExecuteLambda(private val key: Ref.ObjectRef<String>, private val jsonObj: Ref.ObjectRef<JSONObject>, private val task: MainActivity.ExchangeTask)
    : () -> Unit {
    override fun invoke() {
        key.element = "code"
        // A missing or non-numeric code field throws here instead of being skipped.
        if (Integer.parseInt(jsonObj.element.get(key.element).toString()) == 0) {
            CommUrlApi.InfoTask().execute(task._this as Context)
        }
    }
}
