/*
 * Builds a login and register screen in code, sizing each view as a fraction of the screen's width
 * or height in dp, and sends the typed account and password to CommUrlApi on an AsyncTask. The
 * register and login buttons built by account_layout call doRegister or doLogin. Those validate
 * both fields, show the loading overlay built by loading_layout, and start RegisterTask or
 * LoginTask with the activity itself as the parameter. Each task reads the fields through that
 * activity and calls CommUrlApi. Back on the main thread it hides the overlay, parses the JSON
 * reply, saves the returned fields with CommUrlApi.setLocalKV and reports through build_alert.
 * onCreate must run head_layout, account_layout and loading_layout before any button works,
 * because those steps assign the lateinit fields that the validators and showLoading read.
 */
package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.pritatix.network.R

import org.json.JSONException
import org.json.JSONObject

/**
 * Stacks every view it shows on top of the layout_line content with addContentView. Views added
 * later lie above earlier ones, so the loading overlay covers the form and each alert covers both.
 */
class LoginActivity : BaseActivity() {

    /**
     * Holds the input rows and buttons. It is assigned in account_layout, and because it is
     * lateinit, reading it before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var account_bg: FrameLayout
    private lateinit var head_bg: FrameLayout
    private lateinit var phone_bg: FrameLayout
    /**
     * The full-screen dimmed layer from loading_layout. showLoading and hideLoading only switch
     * its visibility, so it must be built before either of them runs.
     */
    private lateinit var loading_node_bg: FrameLayout
    /**
     * The line of text under the spinner. showLoading overwrites it on every call, so the text set
     * in loading_layout shows only until the first request.
     */
    private lateinit var _progress_tip_text: TextView
    /**
     * Both edits are assigned in account_layout. They are read by the validators here and, through
     * _this, by doRequest in both tasks.
     */
    private lateinit var passwdEdit: EditText
    private lateinit var accountEdit: EditText
    private lateinit var lineTip: TextView
    private lateinit var indicator: TextView

    /**
     * head_layout writes these as 0.3 and 0.06 of the screen's dp width and height. There,
     * segHeight becomes the logo's top margin.
     */
    private var segWidth: Float = 0.0f
    private var segHeight: Float = 0.0f

    var selectIndex: Int = 0

    /**
     * Reads from the com.pritatix.network preferences file in mode 0, which is private. A missing
     * key yields the empty-string default.
     */
    fun getLocalKV(context: Context, key: String): String {
        val sharePre = context.getSharedPreferences("com.pritatix.network", 0)
        return sharePre.getString(key,"").toString()
    }

    /**
     * Writes to the same preferences file and mode that getLocalKV reads, so a value stored here
     * comes back there under the same key. commit() writes synchronously on the calling thread,
     * and its boolean result is dropped.
     */
    fun setLocalKV(context: Context, key: String, value: String) {
        val sp = context.getSharedPreferences("com.pritatix.network", 0)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * The checks run in order and stop at the first failure, which shows one alert and returns
     * false: first an empty field, then a length outside 6 to 30. Length counts the chars of the
     * Editable, so "abcde" (5) fails, "abcdef" (6) passes and any 31-char entry fails. Each
     * alert's callback is empty, so confirming only hides the alert.
     */
    fun isValidAccount(): Boolean {
        if (accountEdit.getText().isEmpty()) {
            build_alert("提示", "账号不能为空", "确定") {
            }
            return false;
        }

        if (accountEdit.getText().length > 30 || accountEdit.getText().length < 6) {
            build_alert("提示","账号格式错误，账号须为6-30个字符","确定"){
            }
            return false;
        }

        return true;
    }

    /**
     * Applies the same two checks, in the same order as isValidAccount, to passwdEdit. Because the
     * empty test runs first, an empty password gets its own message instead of the length message.
     */
    fun isValidPasswd(): Boolean {
        if (passwdEdit.getText().isEmpty()) {
            build_alert("提示","密码不能为空","确定") {
            }
            return false;
        }

        if (passwdEdit.getText().length > 30 || passwdEdit.getText().length < 6) {
            build_alert("提示","密码格式错误，密码须为6-30个字符","确定") {
            }
            return false;
        }

        return true;
    }

    /**
     * An account failure returns before the password is checked, so one tap shows at most one
     * alert. The request starts only after both checks pass. Unlike doLogin, nothing is stored
     * before the request.
     */
    fun doRegister() {
        if (!isValidAccount()) {
            return;
        }

        if (!isValidPasswd()) {
            return;
        }

        // The overlay goes up before the task starts. Within this class, only the tasks'
        // onPostExecute calls hideLoading to take it down again.
        showLoading("注册中..");

        // Passes this activity as the task's only parameter. doInBackground depends on that,
        // because it casts the parameter back to LoginActivity.
        RegisterTask().execute(this);
    }

    /**
     * A nested, not inner, class, so it has no implicit reference to the activity and reaches it
     * only through the Context passed to execute. Its lateinit fields are filled during
     * doInBackground and onPostExecute. AsyncTask allows one execute per instance, and doRegister
     * creates a new task on each call.
     */
    class RegisterTask : AsyncTask<Context, Void, String>() {
        lateinit var context: Context;
        lateinit var _this: LoginActivity;
        lateinit var jsonObj: JSONObject;
        override fun onPreExecute() {
        }

        /**
         * Reads both fields when the request is made, not when the button was tapped. It passes
         * them with an empty mail argument to CommUrlApi.doRegister. The returned string is the
         * raw reply that onPostExecute parses; an empty string there leads to the busy alert.
         */
        fun doRequest(context: Context): String {
            val account = _this.accountEdit.getText().toString();
            val mail = "";
            val passwd = _this.passwdEdit.getText().toString();
            return CommUrlApi.doRegister(context, account, mail, passwd);
        }

        /**
         * Runs on the worker thread. params[0] must be the LoginActivity itself, because the cast
         * throws ClassCastException for any other Context. Assigning _this here is what lets
         * onPostExecute reach the activity afterwards.
         */
        override fun doInBackground(vararg params: Context): String {
            context = params[0];

            _this = context as LoginActivity;

            return doRequest(context);
        }

        /**
         * Runs on the main thread. Code 0 stores the returned fields, shows the server message and
         * closes the screen when it is confirmed. A nonzero code with "msg" shows that message.
         * Everything else falls through to the generic busy alert at the end: an empty reply, no
         * "code", a nonzero code without "msg", or any JSONException.
         */
        override fun onPostExecute(result: String) {
            // The overlay is hidden first, so it goes away on every path, including the parse
            // failures that end in the busy alert.
            _this.hideLoading();

            // An empty reply is never parsed and drops straight to the busy alert after the if.
            if (result.length > 0) {
                try {
                    jsonObj = JSONObject(result);

                    if (jsonObj.has("code")) {
                        // The code may arrive as a JSON number or a string. toString and then
                        // toInt accept both, so 0 and "0" both count as success.
                        if (jsonObj.get("code").toString().toInt() == 0) {

                            // Each field is stored only when present, and nothing is removed. A
                            // field the reply omits keeps whatever value was stored earlier under
                            // its key. Keys map as: token to user_token, level to user_level,
                            // level_name to level_name, endtime to user_endtime, username to
                            // user_nick.
                            if (jsonObj.has("token")) {
                                CommUrlApi.setLocalKV(_this,"user_token",jsonObj.get("token").toString());
                            }

                            if (jsonObj.has("level")) {
                                CommUrlApi.setLocalKV(_this,"user_level",jsonObj.get("level").toString());
                            }

                            if (jsonObj.has("level_name")) {
                                CommUrlApi.setLocalKV(_this, "level_name",jsonObj.get("level_name").toString())
                            }

                            if (jsonObj.has("endtime")) {
                                CommUrlApi.setLocalKV(_this, "user_endtime",jsonObj.get("endtime").toString())
                            }

                            if (jsonObj.has("username")) {
                                CommUrlApi.setLocalKV(_this,"user_nick",jsonObj.get("username").toString());
                            }

                            // code_info goes to CommUrlApi.updateInfo as a string. If it is a
                            // nested object, toString hands over its JSON text.
                            if (jsonObj.has("code_info")) {
                                CommUrlApi.updateInfo(_this, jsonObj.get("code_info").toString());
                            }

                            // "msg" is read here without a has() check. If it is absent, get()
                            // throws JSONException and the catch below runs. The values already
                            // saved stay saved, the screen stays open, and the generic busy alert
                            // is shown instead.
                            // The screen closes when the alert is confirmed. The return below
                            // keeps the fall-through alert from also being shown.
                            _this.build_alert("提示",jsonObj.get("msg").toString(),"确定") {
                                _this.finish();
                            }

                            return;
                        } else {
                            // A failure code with msg shows that text and returns, and the empty
                            // callback leaves the screen open for another try. For example,
                            // {"code":1,"msg":"x"} shows x, while {"code":1} skips this branch and
                            // ends in the busy alert.
                            if (jsonObj.has("msg")) {
                                _this.build_alert("提示",jsonObj.get("msg").toString(),"确定") {
                                }

                                return;
                            }

                        }
                    }
                } catch (e: JSONException) {
                    // Only JSONException is caught here. The stack trace is printed, and control
                    // continues to the busy alert below.
                    e.printStackTrace()
                }
            }

            //网络通知
            _this.build_alert("提示","服务器繁忙，请稍后再试","确定") {
            }
        }
    }

    /**
     * Unlike doRegister, this stores the typed account under account_default before sending the
     * request. account_layout therefore prefills that account on the next visit, even if this
     * login then fails.
     */
    fun doLogin() {
        if (!isValidAccount()) {
            return;
        }

        if (!isValidPasswd()) {
            return;
        }

        CommUrlApi.setLocalKV(this,"account_default",accountEdit.getText().toString());

        showLoading("登录中..");

        // Like doRegister, this passes the activity itself, which LoginTask.doInBackground casts
        // back.
        LoginTask().execute(this);
    }

    /**
     * Has the same structure and lifecycle as RegisterTask, but its request goes to
     * CommUrlApi.doLogin. It also keeps lateinit fields that are filled on first use, one task per
     * tap.
     */
    class LoginTask : AsyncTask<Context, Void, String>() {
        lateinit var context: Context;
        lateinit var _this: LoginActivity;
        lateinit var jsonObj: JSONObject;
        override fun onPreExecute() {
        }

        /**
         * Reads the fields at request time and sends an empty mail argument, as
         * RegisterTask.doRequest does. The raw reply string is what onPostExecute receives.
         */
        fun doRequest(context: Context): String {
            val account = _this.accountEdit.getText().toString();
            val mail = "";
            val passwd = _this.passwdEdit.getText().toString();
            return CommUrlApi.doLogin(context, account, mail, passwd);
        }

        /**
         * params[0] must be the LoginActivity, or the cast throws. Setting _this here is what
         * onPostExecute relies on.
         */
        override fun doInBackground(vararg params: Context): String {
            context = params[0];

            _this = context as LoginActivity;

            return doRequest(context);
        }

        /**
         * Has the same branches and outcomes as RegisterTask.onPostExecute. For example,
         * {"code":0,"token":"t","msg":"m"} stores only user_token, shows m and closes the screen
         * once confirmed.
         */
        override fun onPostExecute(result: String) {
            _this.hideLoading();

            if (result.length > 0) {
                try {
                    jsonObj = JSONObject(result);

                    if (jsonObj.has("code")) {
                        // Accepts 0 either as a number or as the string "0", because the value is
                        // turned into text before toInt.
                        if (jsonObj.get("code").toString().toInt() == 0) {

                            if (jsonObj.has("token")) {
                                CommUrlApi.setLocalKV(_this,"user_token",jsonObj.get("token").toString());
                            }

                            if (jsonObj.has("level")) {
                                CommUrlApi.setLocalKV(_this,"user_level",jsonObj.get("level").toString());
                            }

                            // username is written before level_name here, the reverse of
                            // RegisterTask. Each key is set on its own, so the stored result is
                            // the same.
                            if (jsonObj.has("username")) {
                                CommUrlApi.setLocalKV(_this,"user_nick",jsonObj.get("username").toString());
                            }

                            if (jsonObj.has("level_name")) {
                                CommUrlApi.setLocalKV(_this, "level_name",jsonObj.get("level_name").toString())
                            }

                            if (jsonObj.has("endtime")) {
                                CommUrlApi.setLocalKV(_this, "user_endtime",jsonObj.get("endtime").toString())
                            }

                            if (jsonObj.has("code_info")) {
                                CommUrlApi.updateInfo(_this,jsonObj.get("code_info").toString());
                            }

                            // msg has no has() guard here either, so its absence has the same
                            // outcome described in RegisterTask.onPostExecute.
                            _this.build_alert("提示",jsonObj.get("msg").toString(),"确定") {
                                _this.finish();
                            }

                            return;
                        } else {
                            // A failure code with msg shows it and keeps the screen open. A
                            // failure code without msg falls through to the busy alert.
                            if (jsonObj.has("msg")) {
                                _this.build_alert("提示",jsonObj.get("msg").toString(),"确定") {
                                }

                                return;
                            }

                        }
                    }
                } catch (e: JSONException) {
                    // A malformed reply lands here and then in the busy alert. Fields saved before
                    // the exception stay saved.
                    e.printStackTrace()
                }
            }

            //网络通知
            _this.build_alert("提示","服务器繁忙，请稍后再试","确定") {
            }
        }
    }

    /**
     * Builds a new modal alert from views on every call and lays it over the current content with
     * addContentView, above everything added earlier. Sizes are fractions of dw, the screen width
     * in dp, which applyDimension turns back into pixels. For example, 1080 px at density 3 gives
     * dw = 360, so the box is 288 dp (864 px) wide and 216 dp tall. Confirming only sets the
     * overlay to GONE, so each call leaves one more hidden layer in the content view.
     */
    fun build_alert(title: String, msg: String, sure: String, sure_callback: () -> Unit) {
        val cw: Int = resources.displayMetrics.widthPixels;
        val ch: Int = resources.displayMetrics.heightPixels;

        // Dividing pixels by density gives dp. Here dh feeds only the box's upward offset.
        val dw: Float = cw / resources.displayMetrics.density;
        val dh: Float = ch / resources.displayMetrics.density;

        val cover_alert_node_bg = FrameLayout(this@LoginActivity)
        cover_alert_node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // The clickable backdrop takes every touch, so the form underneath cannot be tapped while
        // the alert shows. It has no listener, so a tap outside the box does nothing.
        cover_alert_node_bg.setClickable(true);
        cover_alert_node_bg.setVisibility(View.VISIBLE);
        val cover_alert_node_bg_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        cover_alert_node_bg_param.gravity = Gravity.CENTER;
        addContentView(cover_alert_node_bg, cover_alert_node_bg_param)

        val cover_alert_node = FrameLayout(this@LoginActivity)
        cover_alert_node.setBackgroundColor(Color.parseColor("#2D3344"));
        cover_alert_node.setClickable(true);
        cover_alert_node.setVisibility(View.VISIBLE);
        val titleParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The negative margin of 0.1*dh lifts the centered box. With dh = 780 dp it moves up 78
        // dp.
        titleParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0 - 1 * 0.1 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.6 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.gravity = Gravity.CENTER;
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        // This drawable replaces the plain color set above and rounds all four corners by 0.02*dw,
        // which is 7.2 dp when dw is 360.
        val bgColor = GradientDrawable()
        bgColor.setCornerRadius(cornerRadius.toFloat())
        bgColor.setColor(Color.parseColor("#2D3344"));
        cover_alert_node.setBackground(bgColor);
        cover_alert_node_bg.addView(cover_alert_node, titleParam)

        val title_node = TextView(this@LoginActivity)
        title_node.setText(title);
        title_node.setBackgroundColor(Color.parseColor("#F2AA36"));
        title_node.setTextColor(Color.parseColor("#FCF1DE"));
        // setTextSize with one argument takes sp, so the title scales with screen width: 0.05*360
        // gives 18 sp.
        title_node.setTextSize((0.05 * dw).toFloat())
        title_node.setSingleLine(true)
        title_node.setGravity(Gravity.CENTER)
        val titleParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        titleParam1.gravity = Gravity.LEFT
        titleParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val cornerRadius1 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor1 = GradientDrawable()
        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the first two are rounded, so the title band follows the box's upper corners.
        bgColor1.setCornerRadii(
            floatArrayOf(
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                0f,
                0f,
                0f,
                0f
            )
        )
        bgColor1.setColor(Color.parseColor("#F2AA36"));
        title_node.setBackground(bgColor1);
        cover_alert_node.addView(title_node, titleParam1)

        val msg_node = TextView(this@LoginActivity)
        msg_node.setText(msg);
        msg_node.setTextColor(Color.parseColor("#FCF1DE"));
        msg_node.setTextSize((0.04 * dw).toFloat())
        msg_node.setSingleLine(false)
        msg_node.setGravity(Gravity.CENTER)
        // The 0.7*dw by 0.4*dw message area is centered in the 0.8*dw by 0.6*dw box. That leaves
        // 0.1*dw above it for the title band and 0.1*dw below for the button. Long text wraps,
        // because single line is off.
        val contentParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        contentParam.gravity = Gravity.CENTER;
        contentParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.7 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        contentParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        cover_alert_node.addView(msg_node, contentParam)

        val sure_node = TextView(this@LoginActivity)
        sure_node.setText(sure);
        sure_node.setTextColor(Color.rgb(255, 255, 255));
        sure_node.setTextSize((0.05 * dw).toFloat())
        sure_node.setGravity(Gravity.CENTER)
        val sureParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A top margin of 0.5*dw plus a height of 0.1*dw ends at 0.6*dw, the box height, so the
        // button fills the bottom strip across the full 0.8*dw width.
        sureParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        sureParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        sureParam.gravity = Gravity.LEFT;
        sureParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        sureParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor2 = GradientDrawable()
        val cornerRadius2 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        // Only the bottom-left and bottom-right pairs are set, so the button's lower corners match
        // the box.
        bgColor2.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                cornerRadius2 * 1f,
                cornerRadius2 * 1f,
                cornerRadius2 * 1f,
                cornerRadius2 * 1f
            )
        )
        bgColor2.setColor(Color.parseColor("#F2AA36"));
        sure_node.setBackground(bgColor2);
        cover_alert_node.addView(sure_node, sureParam)

        // Hides the whole overlay before running the callback, so a callback that calls finish()
        // or opens another alert starts with this one already gone.
        sure_node.setOnClickListener {
            cover_alert_node_bg.setVisibility(View.GONE)
            sure_callback()
        }
    }

    /**
     * Builds the alert the same way as build_alert, but splits the bottom strip into cancel on the
     * left and sure on the right, with white divider lines between them. The title text is a
     * little larger, at 0.055*dw. Each button hides the overlay and then runs its own callback.
     * Like build_alert, each call adds another layer that stays attached after it is hidden.
     */
    fun build_alert2(
        title: String,
        msg: String,
        cancel: String,
        sure: String,
        cancel_callback: () -> Unit,
        sure_callback: () -> Unit
    ) {
        val cw: Int = resources.displayMetrics.widthPixels;
        val ch: Int = resources.displayMetrics.heightPixels;

        val dw: Float = cw / resources.displayMetrics.density;
        val dh: Float = ch / resources.displayMetrics.density;

        val cover_alert_node_bg = FrameLayout(this@LoginActivity)
        cover_alert_node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0));
        cover_alert_node_bg.setClickable(true);
        cover_alert_node_bg.setVisibility(View.VISIBLE);
        val cover_alert_node_bg_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        cover_alert_node_bg_param.gravity = Gravity.CENTER;
        addContentView(cover_alert_node_bg, cover_alert_node_bg_param)

        val cover_alert_node = FrameLayout(this@LoginActivity)
        cover_alert_node.setBackgroundColor(Color.parseColor("#2D3344"));
        cover_alert_node.setClickable(true);
        cover_alert_node.setVisibility(View.VISIBLE);
        val titleParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        titleParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0 - 1 * 0.1 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.6 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam.gravity = Gravity.CENTER;
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor = GradientDrawable()
        bgColor.setCornerRadius(cornerRadius.toFloat())
        bgColor.setColor(Color.parseColor("#2D3344"));
        cover_alert_node.setBackground(bgColor);
        cover_alert_node_bg.addView(cover_alert_node, titleParam)

        val title_node = TextView(this@LoginActivity)
        title_node.setText(title);
        title_node.setBackgroundColor(Color.parseColor("#F2AA36"));
        title_node.setTextColor(Color.parseColor("#FCF1DE"));
        title_node.setTextSize((0.055 * dw).toFloat())
        title_node.setSingleLine(true)
        title_node.setGravity(Gravity.CENTER)
        val titleParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        titleParam1.gravity = Gravity.LEFT
        titleParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        titleParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val cornerRadius1 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor1 = GradientDrawable()
        bgColor1.setCornerRadii(
            floatArrayOf(
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                cornerRadius1 * 1f,
                0f,
                0f,
                0f,
                0f
            )
        )
        bgColor1.setColor(Color.parseColor("#F2AA36"));
        title_node.setBackground(bgColor1);
        cover_alert_node.addView(title_node, titleParam1)

        val msg_node = TextView(this@LoginActivity)
        msg_node.setText(msg);
        msg_node.setTextColor(Color.parseColor("#FCF1DE"));
        msg_node.setTextSize((0.04 * dw).toFloat())
        msg_node.setSingleLine(false)
        msg_node.setGravity(Gravity.CENTER)
        val contentParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        contentParam.gravity = Gravity.CENTER;
        contentParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.7 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        contentParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        cover_alert_node.addView(msg_node, contentParam)

        val sure_node = TextView(this@LoginActivity)
        sure_node.setText(sure);
        sure_node.setTextColor(Color.rgb(255, 255, 255));
        sure_node.setTextSize((0.05 * dw).toFloat())
        sure_node.setGravity(Gravity.CENTER)
        val sureParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // sure takes the right half: a left margin of 0.4*dw plus a width of 0.4*dw ends at
        // 0.8*dw, the box width. With dw = 360 it spans 144 to 288 dp.
        sureParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        sureParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        sureParam.gravity = Gravity.LEFT;
        sureParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        sureParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor2 = GradientDrawable()
        val cornerRadius2 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        // Only the bottom-right pair (indices 4 and 5) is rounded, matching the box corner this
        // button sits in.
        bgColor2.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                cornerRadius2 * 1f,
                cornerRadius2 * 1f,
                0f,
                0f
            )
        )
        bgColor2.setColor(Color.parseColor("#F2AA36"));
        sure_node.setBackground(bgColor2);
        cover_alert_node.addView(sure_node, sureParam)

        val cancel_node = TextView(this@LoginActivity)
        cancel_node.setText(cancel);
        cancel_node.setTextColor(Color.rgb(255, 255, 255));
        cancel_node.setTextSize((0.05 * dw).toFloat())
        cancel_node.setGravity(Gravity.CENTER)
        val cancelParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // cancel takes the left half, from 0 to 0.4*dw, at the same height as sure.
        cancelParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        cancelParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        cancelParam.gravity = Gravity.LEFT;
        cancelParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        cancelParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor3 = GradientDrawable()
        val cornerRadius3 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        // Only the bottom-left pair (indices 6 and 7) is rounded. The radius comes from
        // cornerRadius2, which is computed from the same 0.02*dw as cornerRadius3, so the value is
        // equal.
        bgColor3.setCornerRadii(
            floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                0f,
                0f,
                cornerRadius2 * 1f,
                cornerRadius2 * 1f
            )
        )
        bgColor3.setColor(Color.parseColor("#F2AA36"));
        cancel_node.setBackground(bgColor3);
        cover_alert_node.addView(cancel_node, cancelParam)

        val divide_node = TextView(this@LoginActivity)
        divide_node.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val divideParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The 1 dp line starts at 0.5*dw - 1 dp, so it ends exactly where the buttons begin and
        // separates them from the message.
        divideParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw - 1).toFloat(),
            resources.displayMetrics
        ).toInt()
        divideParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        divideParam.gravity = Gravity.LEFT
        divideParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        divideParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        ).toInt()
        cover_alert_node.addView(divide_node, divideParam)

        val divide_node1 = TextView(this@LoginActivity)
        divide_node1.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val divideParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        divideParam1.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        divideParam1.gravity = Gravity.CENTER_HORIZONTAL
        divideParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        ).toInt()
        divideParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        cover_alert_node.addView(divide_node1, divideParam1)

        // Each button hides the shared overlay and then runs only its own callback.
        sure_node.setOnClickListener {
            cover_alert_node_bg.setVisibility(View.GONE)
            sure_callback()
        }

        cancel_node.setOnClickListener {
            cover_alert_node_bg.setVisibility(View.GONE)
            cancel_callback()
        }
    }

    /**
     * Builds the form inside account_bg, which sits 0.28*dh from the top. Its children are stacked
     * by top margins: the account row at 0, the password row at 0.1*dh, register at 0.2*dh, login
     * at 0.3*dh and the forgot link at 0.38*dh. With dh = 780 dp, the form starts at 218.4 dp and
     * the login button sits 234 dp below that. This is where accountEdit and passwdEdit get
     * assigned.
     */
    fun account_layout() {
        val cw: Int = resources.displayMetrics.widthPixels;
        val ch: Int = resources.displayMetrics.heightPixels;

        val dw: Float = cw / resources.displayMetrics.density;
        val dh: Float = ch / resources.displayMetrics.density;

        account_bg = FrameLayout(this@LoginActivity)
        val logsParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        logsParam.gravity = Gravity.LEFT;
        logsParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.28 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        logsParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dw,
            resources.displayMetrics
        ).toInt()
        logsParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(account_bg, logsParam)

        //账号
        val accountTip = FrameLayout(this@LoginActivity)
        // The row is 0.8*dw wide and inset by 0.1*dw, which centers it horizontally. Its height of
        // 0.07*dh is the same unit used for the buttons.
        val logoParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        logoParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        logoParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        logoParam.gravity = Gravity.LEFT;
        logoParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        logoParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        account_bg.addView(accountTip, logoParam)

        val accountTipTitleNode = ImageView(this@LoginActivity)
        accountTipTitleNode.setImageResource(R.drawable.sign_account);
        val accountTipTitleParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A square icon with a side of 0.03*dh, set 0.02*dh from the top. That centers it in the
        // 0.07*dh row, since (0.07 - 0.03) / 2 = 0.02.
        accountTipTitleParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTipTitleParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.05 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTipTitleParam.gravity = Gravity.LEFT;
        accountTipTitleParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTipTitleParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTip.addView(accountTipTitleNode, accountTipTitleParam)

        accountEdit = EditText(this@LoginActivity)
        accountEdit.setHint("输入账号")
        accountEdit.setHintTextColor(Color.parseColor("#626875"));
        accountEdit.setTextColor(Color.rgb(255, 255, 255));
        accountEdit.setBackgroundColor(Color.parseColor("#00000000"));
        // The size is in sp and scales with screen height: 0.025*780 gives 19.5 sp.
        accountEdit.setTextSize((0.025 * dh).toFloat())
        accountEdit.setGravity(Gravity.CENTER_VERTICAL)
        accountEdit.setSingleLine()
        accountEdit.setPadding(0, 0, 0, 0)
        // The account is prefilled only when a value was stored, which doLogin does before each
        // request. Otherwise the hint stays visible.
        val acc_default = CommUrlApi.getLocalKV(this,"account_default")
        Log.e("TAG",acc_default)
        if(acc_default != "") {
            accountEdit.setText(acc_default);
        }
        val accountTipTitleParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The edit starts 0.05*dw after the icon's right edge. The icon ends at 0.05*dw + 0.03*dh
        // and the edit begins at 0.1*dw + 0.03*dh. For dw = 360 and dh = 780 these are 41.4 dp and
        // 59.4 dp.
        accountTipTitleParam1.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw + 0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTipTitleParam1.gravity = Gravity.LEFT;
        accountTipTitleParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTipTitleParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        accountTip.addView(accountEdit, accountTipTitleParam1)

        val lineTip1 = TextView(this@LoginActivity)
        lineTip1.setBackgroundColor(Color.parseColor("#2D3344"))
        val lineParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A top of 0.07*dh - 1 dp with a 1 dp height places the line on the row's last dp, as an
        // underline.
        lineParam1.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh - 1).toFloat(),
            resources.displayMetrics
        ).toInt()
        lineParam1.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        lineParam1.gravity = Gravity.LEFT
        lineParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        lineParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        ).toInt()
        accountTip.addView(lineTip1, lineParam1)

        //密码
        val passwdTip = FrameLayout(this@LoginActivity)
        // This row uses the same geometry as the account row, placed 0.1*dh lower. Its underline
        // is added before the icon and edit, so it is drawn beneath them.
        val passwdTipParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        passwdTipParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipParam.gravity = Gravity.LEFT;
        passwdTipParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        account_bg.addView(passwdTip, passwdTipParam)

        val lineTip2 = TextView(this@LoginActivity)
        lineTip2.setBackgroundColor(Color.parseColor("#2D3344"))
        val lineParam2 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        lineParam2.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh - 1).toFloat(),
            resources.displayMetrics
        ).toInt()
        lineParam2.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        lineParam2.gravity = Gravity.LEFT
        lineParam2.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        lineParam2.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        ).toInt()
        passwdTip.addView(lineTip2, lineParam2)

        val passwdTipTitleNode = ImageView(this@LoginActivity)
        passwdTipTitleNode.setImageResource(R.drawable.sign_password);
        val passwdTipTitleParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        passwdTipTitleParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipTitleParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.05 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipTitleParam.gravity = Gravity.LEFT;
        passwdTipTitleParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipTitleParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTip.addView(passwdTipTitleNode, passwdTipTitleParam)

        passwdEdit = EditText(this@LoginActivity)
        passwdEdit.setHint("输入密码")
        passwdEdit.setHintTextColor(Color.parseColor("#626875"));
        passwdEdit.setTextColor(Color.rgb(255, 255, 255));
        passwdEdit.setBackgroundColor(Color.parseColor("#00000000"));
        passwdEdit.setTextSize((0.025 * dh).toFloat())
        passwdEdit.setGravity(Gravity.CENTER_VERTICAL)
        passwdEdit.setSingleLine()
        // Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
        passwdEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        passwdEdit.setPadding(0, 0, 0, 0)
        val passwdTipTitleParam1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        passwdTipTitleParam1.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw + 0.03 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipTitleParam1.gravity = Gravity.LEFT;
        passwdTipTitleParam1.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTipTitleParam1.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        passwdTip.addView(passwdEdit, passwdTipTitleParam1)

        // Button Login
        val btn_regLogin = TextView(this@LoginActivity)
        btn_regLogin.setText("注册并登录")
        btn_regLogin.setGravity(Gravity.CENTER)
        btn_regLogin.setTextSize((0.022 * dh).toFloat())
        btn_regLogin.setTextColor(Color.parseColor("#FFFFFF"));
        val LoginParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        LoginParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.2 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        LoginParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        LoginParam.gravity = Gravity.LEFT;
        LoginParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        LoginParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bg_regLogin = GradientDrawable()
        // The radius of 0.035*dh is half the 0.07*dh button height, which makes the ends fully
        // round. The login button reuses it.
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.035 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        bg_regLogin.setCornerRadius(cornerRadius * 1f)
        bg_regLogin.setColor(Color.parseColor("#15BE78"));
        btn_regLogin.setBackground(bg_regLogin);
        // Taps go to doRegister, which validates both fields before making any request.
        btn_regLogin.setOnClickListener {
            doRegister();
        }
        account_bg.addView(btn_regLogin, LoginParam)

        // Button Login
        val btn_login = TextView(this@LoginActivity)
        btn_login.setText("登     录")
        btn_login.setGravity(Gravity.CENTER)
        btn_login.setTextSize((0.022 * dh).toFloat())
        btn_login.setTextColor(Color.parseColor("#FFFFFF"));
        val btnLogin = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        btnLogin.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.3 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        btnLogin.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        btnLogin.gravity = Gravity.LEFT;
        btnLogin.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.8 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        btnLogin.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bg_login = GradientDrawable()
        // No fill color is set, so only the outline shows. The stroke width of 1 passed to
        // setStroke is in pixels, not dp.
        bg_login.setCornerRadius(cornerRadius * 1f)
        bg_login.setStroke(1, Color.parseColor("#15BE78"))
        btn_login.setBackground(bg_login);
        btn_login.setOnClickListener {
            doLogin();
        }
        account_bg.addView(btn_login, btnLogin)

        // 忘记密码
        val account_forgetPasswd = TextView(this@LoginActivity)
        account_forgetPasswd.setText("忘记密码?")
        account_forgetPasswd.setTextSize((0.04 * dw).toFloat())
        account_forgetPasswd.setGravity(Gravity.CENTER)
        account_forgetPasswd.setTextColor(Color.parseColor("#FFFFFF"));
        val tryParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A top margin of 0.38*dh places the link 0.01*dh below the login button, which ends at
        // 0.3*dh + 0.07*dh.
        tryParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.38 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        tryParam.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        tryParam.gravity = Gravity.LEFT;
        tryParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dw,
            resources.displayMetrics
        ).toInt()
        tryParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.06 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        // api_forgot is read when the link is tapped, not when the layout is built, so a value
        // stored later is still picked up. With nothing stored, the tap does nothing.
        account_forgetPasswd.setOnClickListener {
            val f_url = CommUrlApi.getLocalKV(this,"api_forgot");
            if(f_url != "") {
                CommUrlApi.openCustomUrl(this,f_url);
            }
        }
        account_bg.addView(account_forgetPasswd, tryParam)
    }

    /**
     * Sets the window background, stores segWidth and segHeight, and adds the header strip, the
     * back image and the logo to the content view. Because it runs first in onCreate,
     * account_layout's form is drawn over the part of this header it overlaps.
     */
    fun head_layout() {
        val cw: Int = resources.displayMetrics.widthPixels;
        val ch: Int = resources.displayMetrics.heightPixels;

        val dw: Float = cw / resources.displayMetrics.density;
        val dh: Float = ch / resources.displayMetrics.density;

        // segHeight also sets where the logo starts, through top below. With dh = 780, the logo
        // begins 46.8 dp from the top.
        segWidth = (0.3 * dw).toFloat();
        segHeight = (0.06 * dh).toFloat();

        val top = segHeight

        // Sets the background on the decor view, so it sits behind the layout_line content and
        // every added view.
        getWindow().getDecorView().setBackgroundResource(R.drawable.bg);

        head_bg = FrameLayout(this@LoginActivity)

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.LEFT
        // The header strip starts at 0.17*dh and is 0.07*dh tall. With dh = 780 it spans 132.6 to
        // 187.2 dp. No children are added to it here.
        layoutParams.topMargin =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.17 * dh).toFloat(),
                resources.displayMetrics
            ).toInt()
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dw,
            resources.displayMetrics
        ).toInt()
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()

        addContentView(head_bg, layoutParams)

        //返回
        val backNode = ImageView(this@LoginActivity)
        backNode.setImageResource(R.drawable.back);
        // Tapping this image is one of the two ways the screen closes, since onBackPressed is
        // overridden to do nothing.
        backNode.setOnClickListener {
            //返回上级页面
            finish()
        }
        val backParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        backParam.gravity = Gravity.LEFT;
        backParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        backParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * dh).toFloat(),
            resources.displayMetrics
        ).toInt()
        // Added with no margins, so it sits in the top-left corner as a square with a side of
        // 0.07*dh.
        addContentView(backNode, backParam)

        //logo
        val parent_logo_L = ImageView(this@LoginActivity)
        parent_logo_L.setImageResource(R.drawable.logo_login);
        val logoParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        logoParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            top,
            resources.displayMetrics
        ).toInt()
        logoParam.gravity = Gravity.CENTER_HORIZONTAL;
        // The logo is a 0.25*dw square centered horizontally. With dw = 360 it is 90 dp wide and,
        // starting at 46.8 dp, it ends at 136.8 dp.
        logoParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.25 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        logoParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.25 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(parent_logo_L, logoParam)
    }

    /**
     * Builds the loading overlay once, hidden. It is added after account_layout's views, so when
     * shown it covers the form. showLoading and hideLoading reuse these views instead of creating
     * new ones.
     */
    fun loading_layout() {
        val cw: Int = resources.displayMetrics.widthPixels;
        val ch: Int = resources.displayMetrics.heightPixels;

        val dw: Float = cw / resources.displayMetrics.density;
        val dh: Float = ch / resources.displayMetrics.density;

        loading_node_bg = FrameLayout(this@LoginActivity)
        loading_node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0));
        loading_node_bg.setVisibility(View.GONE);
        // Being clickable, the full-screen layer takes every tap while visible. That keeps the
        // register and login buttons from firing again until hideLoading runs.
        loading_node_bg.setClickable(true);
        val logsParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        logsParam.gravity = Gravity.CENTER;
        addContentView(loading_node_bg, logsParam)

        val loading_node = FrameLayout(this@LoginActivity)
        loading_node.setBackgroundColor(Color.argb(160, 0, 0, 0));
        val loadingParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        loadingParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        loadingParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loadingParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loadingParam.gravity = Gravity.CENTER;
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.02 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        val bgColor = GradientDrawable()
        bgColor.setCornerRadius(cornerRadius.toFloat())
        bgColor.setColor(Color.parseColor("#2D3344"));
        // This rounded drawable replaces the translucent color set above, so the inner box is
        // opaque.
        loading_node.setBackground(bgColor);
        loading_node_bg.addView(loading_node, loadingParam)

        val progressBar = ProgressBar(this@LoginActivity)
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_profile));
        val loading_gif_param = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // With CENTER gravity, a negative top margin raises the spinner. With dw = 360, the 54 dp
        // spinner moves up 19.8 dp inside the 180 by 144 dp box.
        loading_gif_param.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (-0.055 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loading_gif_param.gravity = Gravity.CENTER;
        loading_gif_param.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loading_gif_param.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loading_node.addView(progressBar, loading_gif_param)

        _progress_tip_text = TextView(this@LoginActivity)
        _progress_tip_text.setText("数据载入中...")
        _progress_tip_text.setTextColor(Color.rgb(255, 255, 255));
        _progress_tip_text.setTextSize((0.015 * dh).toFloat())
        _progress_tip_text.setGravity(Gravity.CENTER)
        val progressParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The positive margin lowers the text by 0.095*dw, 34.2 dp when dw is 360, so it sits
        // below the raised spinner.
        progressParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.095 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        progressParam.gravity = Gravity.CENTER;
        progressParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.25 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        progressParam.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * dw).toFloat(),
            resources.displayMetrics
        ).toInt()
        loading_node.addView(_progress_tip_text, progressParam)
    }

    /**
     * Sets the text first and then shows the layer, so the new text is visible from the first
     * frame. It needs loading_layout to have run.
     */
    fun showLoading(str: String) {
        _progress_tip_text.setText(str);
        loading_node_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the layer. The tip text stays as it was until the next showLoading.
     */
    fun hideLoading() {
        loading_node_bg.setVisibility(View.GONE);
    }

    /**
     * The order is required. Each layout step stacks its views above the previous ones, and
     * loading_layout must come last so its overlay covers the form. The buttons, and through them
     * the tasks, rely on fields that these three steps assign.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The layout_line content is the base layer. Every later addContentView call stacks on top
        // of it.
        setContentView(R.layout.layout_line);

        head_layout();

        account_layout();

        loading_layout();
    }

    /**
     * This empty override makes the back key do nothing. The screen closes only through the back
     * image in head_layout or through finish() once the message of a successful login or
     * register is confirmed.
     */
    override public fun onBackPressed() {
        //禁用返回键
    }

    fun showLines(line_str: String) {
    }
}
