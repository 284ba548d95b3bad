/*
 * Post-execute callback that sets the shared key to "code" and, when that JSON field parses to
 * zero, starts an info task and stores the toady value locally under last_video_reward.
 */
package com.pritatix.network.ui

import android.content.Context
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class RewardTaskOnPostExecuteLambda(private val key: Ref.ObjectRef<String>, private val jsonObj: Ref.ObjectRef<JSONObject>, private val task: MainActivity.RewardTask)
    : () -> Unit {
    override fun invoke() {
        key.element = "code"
        if (Integer.parseInt(jsonObj.element.get(key.element).toString()) == 0) {
            CommUrlApi.InfoTask().execute(task._this as Context)
            CommUrlApi.setLocalKV(task._this as Context, "last_video_reward", CommUrlApi.toady)
        }
    }
}
