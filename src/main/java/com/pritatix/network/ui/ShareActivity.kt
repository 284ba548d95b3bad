/*
 * Shows the referral screen: the numbered views are built in code and added over the XML layout,
 * their text taken from SharedPreferences values that this class and CommUrlApi read and write.
 * The share link is built from the stored base and code and drawn as a QR bitmap with a centred
 * logo. The user can save the QR to the gallery, copy the code or link, and bind a referrer code.
 * Three AsyncTasks call CommUrlApi off the main thread, then cast their Context argument back to
 * ShareActivity to refresh views. onCreate must build the views (layout_init) before any listener,
 * updateUI or task touches them.
 */
package com.pritatix.network.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.pritatix.network.R

import java.io.File
import java.io.IOException
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each view field below is lateinit and is assigned in layout_init, onCreate or loading_layout.
 * Reading one before its builder has run throws UninitializedPropertyAccessException, which is why
 * the build order in onCreate matters.
 */
class ShareActivity : BaseActivity() {
    private lateinit var loadingClose: ImageView
    private lateinit var myshare: FrameLayout
    private lateinit var qrcodeView: ImageView
    private lateinit var saveQr: TextView
    private lateinit var copyLink: TextView
    /**
     * Rebuilt from the stored base and code in updateUI and again in each share button's handler,
     * so it always reflects whatever is stored at that moment.
     */
    private lateinit var apiShare: String
    private lateinit var sharecodeTxt: TextView
    /**
     * Holds the referrer code the user types. BindTask reads it and, on success, locks it;
     * updateNum also locks it whenever recomm_code is stored.
     */
    private lateinit var myRecommEdit: EditText
    private lateinit var setCommText: TextView
    private lateinit var loadingNodeBg: FrameLayout
    private lateinit var progressTipText: TextView
    /**
     * Dimmed full-screen overlay holding the rules table. The two rules links only make it
     * visible, and UpdateRules fills it with rows.
     */
    private lateinit var rulesFrame:FrameLayout

    /**
     * Reads from the app's private preferences file. A missing key falls back to the default "",
     * so callers treat "" as "not set".
     */
    fun getLocalKV(context: Context, key: String):String {
        val sp = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        return sp.getString(key, "").toString()
    }

    /**
     * commit() writes synchronously on the calling thread, so a getLocalKV call made right
     * afterwards already sees the new value. Its success flag is not checked.
     */
    fun setLocalKV(context: Context ,key: String, value: String){
        val sp = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Requests both storage permissions only while write access is not granted, using request code
     * 1. The user's answer arrives asynchronously through the activity's permission callback, so
     * the caller carries on without waiting for it.
     */
    fun reqPermission(context: Context){
        val REQUEST_EXTERNAL_STORAGE = 1
        val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        )
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e("TAG","ActivityCompat.requestPermissions")
            ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
        }
    }

    /**
     * Stateless helpers kept in a companion object, so they are called as QRCodeUtil.createQRImage
     * without an instance.
     */
    class QRCodeUtil {
        companion object {
            /**
             * Encodes content into a QR bit matrix, converts it to opaque black and white pixels,
             * and returns the result with the logo composited in the centre. If an IOException is
             * caught, the logo bitmap itself is returned in place of a QR.
             */
            fun createQRImage(
                content: String,
                widthPix: Int,
                heightPix: Int,
                logoBm: Bitmap,
                filePath: String
            ): Bitmap {
                try {
                    //配置参数
                    val hst = HashMap<EncodeHintType, Any>()
                    // UTF-8 lets non-ASCII content encode. Level H can recover about 30% of
                    // damaged codewords, which leaves room for the centre logo to cover part of
                    // the modules.
                    hst[EncodeHintType.CHARACTER_SET] = "utf-8"
                    hst[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                    //容错级别
                    val qrCodeWriter = QRCodeWriter()
                    // The matrix is read at the requested size, so each entry maps straight to one
                    // pixel of the output bitmap.
                    val bitMatrix = qrCodeWriter.encode(
                        content,
                        BarcodeFormat.QR_CODE, widthPix, heightPix, hst
                    )//生成二维码矩阵信息

                    //位矩阵转换为Bitmap()
                    val pixels = IntArray(widthPix * heightPix)
                    //下面这里按照二维码的算法，逐个生成二维码的图片，
                    //两个for循环是图片横列扫描的结果
                    for (y in 0 until heightPix) {
                        // Pixels are stored row-major. With widthPix 250, the module at x=3, y=2
                        // lands at index 2*250+3 = 503.
                        for (x in 0 until widthPix) {
                            if (bitMatrix[x, y]) {
                                // The literal exceeds Int's range as a Long, so toInt() is needed;
                                // 0xff000000 becomes -16777216 (opaque black) and 0xffffffff
                                // becomes -1 (opaque white).
                                pixels[y * widthPix + x] = 0xff000000.toInt()
                            } else {
                                pixels[y * widthPix + x] = 0xffffffff.toInt()
                            }
                        }
                    }
                    Log.e("TAG",widthPix.toString())
                    Log.e("TAG",heightPix.toString())
                    // The stride passed to setPixels equals widthPix, matching the row-major
                    // layout of the pixels array.
                    var bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888)
                    bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix)
                    // addLogo draws onto a new bitmap, so the plain QR bitmap is replaced by the
                    // composited one.
                    bitmap = addLogo(bitmap, logoBm)
                    return bitmap
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Only reached through the catch block. The caller then shows the logo in place of
                // a QR code.
                return logoBm
            }

            /**
             * 在二维码中间添加Logo图案
             */
            fun addLogo(src: Bitmap, logo: Bitmap): Bitmap {
                //获取图片的宽高
                val srcWidth = src.width
                val srcHeight = src.height
                val logoWidth = logo.width
                val logoHeight = logo.height
                // A zero-sized logo would make scaleFactor divide by zero, so the plain QR is
                // returned unchanged.
                if (logoWidth == 0 || logoHeight == 0) {
                    return src
                }

                //logo大小为二维码整体大小的1/5
                val scaleFactor = srcWidth * 1.0f / 5 / logoWidth
                // A fresh bitmap is drawn into, so src itself is never modified.
                var bitmap: Bitmap? = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
                try {
                    val canvas = Canvas(bitmap!!)
                    canvas.drawBitmap(src, 0f, 0f, null)
                    // Scaling about the centre keeps the logo centred. With src 250 and logo 100,
                    // the logo is drawn at 75 in scaled space, which maps to 125 + (75-125)*0.5 =
                    // 100, so it spans 100 to 150 around the centre point 125.
                    canvas.scale(scaleFactor, scaleFactor, srcWidth / 2f, srcHeight / 2f)
                    canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null)
                    canvas.save()
                    canvas.restore()
                } catch (e: Exception) {
                    bitmap = null
                    e.getStackTrace()
                }

                return bitmap!!
            }
        }
    }

    /**
     * The Context passed to execute must be a ShareActivity, because it is cast to one.
     * doInBackground runs on a worker thread; onPostExecute runs on the main thread, where
     * touching views is allowed.
     */
    class InfoTask : AsyncTask<Context?, Void?, String>() {
        lateinit var context: Context
        lateinit var jsonObj: JSONObject
        lateinit var _this:ShareActivity

        override fun doInBackground(vararg params: Context?): String {
            context = params[0]!!
            _this = context as ShareActivity
            // A stored user_token selects the user-info endpoint; without one, the general info
            // endpoint is used. Each response is handed to the matching CommUrlApi update call.
            val userToken=CommUrlApi.getLocalKV(context,"user_token")
            var result = ""
            if (userToken != ""){
                result = CommUrlApi.getUserInfo(context)
                CommUrlApi.updateUserInfo(context, result)
            }else{
                result = CommUrlApi.getInfo(context)
                CommUrlApi.updateInfo(context, result)
            }
            // onPostExecute does not read this string. The refresh there comes from updateNum
            // rereading stored values.
            return result
        }

        override fun onPreExecute() {
        }
        override fun onPostExecute(result: String) {
            // Reapplies share_num, share_mz and recomm_code from storage to the stats line and the
            // referrer field.
            _this.updateNum()
        }
    }

    /**
     * Fetches the rules text in the background. Parsing, storing and drawing all happen in
     * onPostExecute on the main thread.
     */
    class RulesTask : AsyncTask<Context?, Void?, String>() {
        lateinit var context: Context
        lateinit var jsonObj: JSONObject
        lateinit var _this:ShareActivity

        override fun doInBackground(vararg params: Context?): String {
            context = params[0]!!
            _this = context as ShareActivity
            return CommUrlApi.getRules(context)
        }

        override fun onPreExecute() {
        }

        override fun onPostExecute(result: String) {
            // An empty response neither stores anything nor calls UpdateRules, so the overlay gets
            // no rows on this launch.
            if (result != ""){
                try {
                    // Malformed JSON is logged, and the method returns before storage or the
                    // overlay is touched.
                    jsonObj = JSONObject(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return
                }
                // Each field is stored only when present and non-empty, so a missing or empty field
                // keeps the last stored copy.
                if (jsonObj.optString("rules") != ""){
                    CommUrlApi.setLocalKV(context,"rules",jsonObj.get("rules").toString())
                }
                if (jsonObj.optString("colors") != ""){
                    CommUrlApi.setLocalKV(context,"colors",jsonObj.get("colors").toString())
                }
                // UpdateRules reads the stored copies, so a response missing "rules" still draws
                // the previously stored table.
                _this.UpdateRules()
            }
        }
    }

    /**
     * Fills the stats line with share_num and share_mz; unset keys leave those spots blank. A
     * stored recomm_code means a referrer is already bound, so the field is filled, made read-only
     * and the bind button is hidden. Called from updateUI, InfoTask and BindTask.
     */
    fun updateNum(){
        val context:Context = this
        val shareNumStr = getLocalKV(context,"share_num")
        val shareMzStr = getLocalKV(context,"share_mz")
        sharecodeTxt.setText("已推广"+shareNumStr+"人,共"+shareMzStr+"个金币")
        val recommCode = getLocalKV(context,"recomm_code")
        if (recommCode != ""){
            myRecommEdit.setText(recommCode)
            // A null key listener blocks typing but leaves the field enabled. BindTask instead
            // sets isEnabled to false after a successful bind.
            myRecommEdit.keyListener = null
            setCommText.visibility = View.GONE
        }
    }

    private class BindTask : AsyncTask<Context?, Void?, String>() {
        lateinit var context: Context
        lateinit var jsonObj: JSONObject
        lateinit var _this:ShareActivity

        override fun doInBackground(vararg params: Context?): String {
            context = params[0]!!
            _this = context as ShareActivity
            // Sends the text currently in the field. On success, onPostExecute stores the field's
            // text again rather than anything taken from the response.
            return CommUrlApi.bindRecomm(context, _this.myRecommEdit.text.toString())
        }

        override fun onPreExecute() {
        }

        override fun onPostExecute(result: String) {
            // An empty response means no usable reply, so a busy toast is shown and the loading
            // overlay is still hidden at the end.
            if (result != ""){
                if (result.length > 0){
                    try {
                        jsonObj = JSONObject(result)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // The loading overlay shown by the bind click must be hidden on this early
                        // return too, or it would keep blocking the screen.
                        _this.hideLoading()
                        return
                    }
                    if (jsonObj.optString("code") != ""){
                        // Code 0 counts as success; a missing or non-numeric code does not. The
                        // code is persisted so updateNum and later launches keep the field locked.
                        if (jsonObj.optString("code").toIntOrNull() == 0){
                            CommUrlApi.setLocalKV(context,"recomm_code",_this.myRecommEdit.text.toString())
                            _this.myRecommEdit.isEnabled = false
                            _this.setCommText.visibility = View.GONE
                        }
                    }
                    // The server's msg is toasted whether or not the bind succeeded, so its
                    // wording is what tells the user the outcome.
                    if(jsonObj.has("msg")){
                        if (jsonObj.get("msg").toString() != "") {
                            Toast.makeText(context, jsonObj.get("msg").toString(), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                    _this.updateNum()
                }else{
                    Toast.makeText(context, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT)
                        .show()
                }
            }else{
                Toast.makeText(context, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT)
                    .show()
            }
            // Every path that does not return early ends here, which pairs with the showLoading in
            // the bind click handler.
            _this.hideLoading()
        }
    }

    /**
     * Builds every widget of the promo card, QR area and buttons in code. sw and sh are the screen
     * size in dp; each size is a fraction of them, converted back to pixels by applyDimension, so
     * the layout scales with the screen. Views are added with addContentView over the XML content,
     * and each one added later draws above the earlier ones.
     */
    fun layout_init(){
        // Example: a 1080 px wide screen at density 3 gives sw = 360 dp.
        val sw = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val sh = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        val context:Context = this

        val subBg = ImageView(context)

        val layoutSubBg = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Card top: 0.17 * 360 = 61.2 dp, which is 183.6 px at density 3 and truncates to 183 px.
        layoutSubBg.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.17).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutSubBg.gravity = Gravity.CENTER_HORIZONTAL
        // The card is 0.9 sw wide and centred horizontally. It is 0.5 sw tall, so it ends at 0.67
        // sw, and every label and field below sits inside that band.
        layoutSubBg.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.9).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutSubBg.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw * 0.5).toFloat(),
            resources.displayMetrics
        ).toInt()

        addContentView(subBg, layoutSubBg) // 增加布局
        val gradientDrawable = GradientDrawable()
        val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.02).toFloat(), resources.displayMetrics).toInt()
        // The blue card is the ImageView's background drawable with rounded corners of 0.02 sw.
        gradientDrawable.setColor(Color.parseColor("#4FC9FB"))
        gradientDrawable.cornerRadius = cornerRadius.toFloat()
        subBg.background = gradientDrawable


        val subGHT = TextView(context)
        subGHT.text = "推广信息"
        subGHT.setTextColor(Color.rgb(255, 255, 255))
        // TextView.textSize is in sp. 0.05 * 360 gives 18 sp, so text grows with screen width.
        subGHT.textSize = (sw*0.05).toFloat()
        subGHT.gravity = Gravity.CENTER_VERTICAL

        val layoutsubGHT = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The title shares the card's top edge and sits 0.13 sw from the left, like the other row
        // labels.
        layoutsubGHT.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.17).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.13).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT.gravity = Gravity.LEFT
        layoutsubGHT.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.3).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(subGHT, layoutsubGHT) // 增加布局

        val subGHT2 = TextView(context)
        subGHT2.text = "推广码"
        subGHT2.setTextColor(Color.rgb(255, 255, 255))
        subGHT2.textSize = (sw*0.045).toFloat()
        subGHT2.gravity = Gravity.CENTER_VERTICAL

        val layoutsubGHT2 = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The code row: its label is at 0.325 sw, the read-only code field at 0.335 sw and the
        // copy button at 0.34 sw.
        layoutsubGHT2.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.325).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT2.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.13).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT2.gravity = Gravity.LEFT
        layoutsubGHT2.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT2.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(subGHT2, layoutsubGHT2) // 增加布局


        val subGHT3 = TextView(context)
        subGHT3.text = "推荐人"
        subGHT3.setTextColor(Color.rgb(255, 255, 255))
        subGHT3.textSize = (sw*0.045).toFloat()
        subGHT3.gravity = Gravity.CENTER_VERTICAL

        val layoutsubGHT3 = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The referrer row is 0.125 sw below the code row; its edit field is at 0.46 sw and the
        // bind button at 0.465 sw.
        layoutsubGHT3.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.45).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT3.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.13).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT3.gravity = Gravity.LEFT
        layoutsubGHT3.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubGHT3.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(subGHT3, layoutsubGHT3) // 增加布局

        val subRule = ImageView(context)
        subRule.setImageResource(R.drawable.rule)
        val layoutSubRule = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The rules icon sits just left of the "view rules" text, at 0.535 sw against 0.575 sw.
        layoutSubRule.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.22).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutSubRule.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.535).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutSubRule.gravity = Gravity.LEFT
        layoutSubRule.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.055).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutSubRule.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.055).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(subRule, layoutSubRule)

        val subRuleTxt = TextView(context)
        subRuleTxt.text = "查看推广规则"
        subRuleTxt.setTextColor(Color.rgb(255, 255, 0))
        // This size is scaled by screen height rather than width, unlike the row labels.
        subRuleTxt.textSize = (sh*0.025).toFloat()
        subRuleTxt.gravity = Gravity.CENTER

        val layoutsubRuleTxt = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutsubRuleTxt.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.17).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubRuleTxt.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.575).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubRuleTxt.gravity = Gravity.LEFT
        layoutsubRuleTxt.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.35).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsubRuleTxt.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        // rulesFrame is assigned later in onCreate, but this listener only runs on a tap, after
        // onCreate has finished.
        subRuleTxt.setOnClickListener {
            rulesFrame.visibility = View.VISIBLE
        }
        addContentView(subRuleTxt, layoutsubRuleTxt)

        // The code is read once here. The copy button below copies this captured value, not a
        // fresh read.
        val mainCode = getLocalKV(context,"code")
        val myRStr = mainCode
        val myMainCode = EditText(context)
        myMainCode.setText(myRStr)
        myMainCode.setTextColor(Color.rgb(255, 255, 255))
        myMainCode.textSize = (sw*0.036).toFloat()
        myMainCode.gravity = Gravity.CENTER
        myMainCode.setSingleLine()
        // A null key listener makes the field read-only while still allowing text selection.
        myMainCode.setKeyListener(null)
        myMainCode.setPadding(0,0,0,0)

        val layoutmyMainCode = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutmyMainCode.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.335).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyMainCode.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.32).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyMainCode.gravity = Gravity.LEFT
        layoutmyMainCode.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.34).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyMainCode.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.085).toFloat(),
            resources.displayMetrics
        ).toInt()
        val myRecommEditBg = GradientDrawable()
        myRecommEditBg.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.045).toFloat(), resources.displayMetrics).toInt().toFloat()
        // #20000000 is black at alpha 0x20 (32/255), which gives a faint dark pill behind the
        // code.
        myRecommEditBg.setColor(Color.parseColor("#20000000"))
        myMainCode.background = myRecommEditBg

        addContentView(myMainCode, layoutmyMainCode)


        // Created before myRecommEdit so that the stored-code branch below can hide it. It is
        // added to the screen further down, after its position is set.
        setCommText = TextView(context)
        setCommText.text = "绑定"
        setCommText.setTextColor(Color.rgb(255, 255, 0))
        setCommText.setTextSize((sw*0.035).toFloat())
        setCommText.setGravity(Gravity.CENTER)

        val myRecomm = getLocalKV(context, "recomm_code")
        myRecommEdit = EditText(context)
        myRecommEdit.hint = "输入对方推广码"
        myRecommEdit.setHintTextColor(Color.parseColor("#80FFFFFF"))
        myRecommEdit.setTextColor(Color.rgb(255, 255, 255))
        myRecommEdit.setTextSize((sw*0.036).toFloat())
        myRecommEdit.setGravity(Gravity.CENTER)
        myRecommEdit.setSingleLine()
        // The cap-characters flag asks the keyboard for upper case. It does not change text that
        // is pasted or set in code.
        myRecommEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        // A stored referrer code means binding already happened, so the field is filled, made
        // read-only and the bind button is hidden.
        if (myRecomm != ""){
            myRecommEdit.setText(myRecomm)
            myRecommEdit.setKeyListener(null);
            setCommText.visibility = View.GONE
        }
        myRecommEdit.setPadding(0,0,0,0)

        val layoutmyRecommEdit = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutmyRecommEdit.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.46).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyRecommEdit.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.32).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyRecommEdit.gravity = Gravity.LEFT
        layoutmyRecommEdit.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.34).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutmyRecommEdit.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.085).toFloat(),
            resources.displayMetrics
        ).toInt()
        val recommdEditBg = GradientDrawable()
        recommdEditBg.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.045).toFloat(), resources.displayMetrics).toInt().toFloat()
        recommdEditBg.setColor(Color.parseColor("#20000000"))
        myRecommEdit.background = recommdEditBg

        // Only an empty string is rejected, so whitespace-only input still reaches the server.
        // showLoading depends on loading_layout, which runs later in onCreate; this handler only
        // fires on a tap after that.
        setCommText.setOnClickListener {
            if (myRecommEdit.text.toString() == ""){
                Toast.makeText(this@ShareActivity, "推广人不能为空", Toast.LENGTH_SHORT)
                    .show()
            }else{
                showLoading("提交中..")
                BindTask().execute(this@ShareActivity)
            }

        }
        addContentView(myRecommEdit, layoutmyRecommEdit)


        val copyTxt = TextView(context)
        copyTxt.text = "复制"
        copyTxt.setTextColor(Color.rgb(255, 255, 0))
        copyTxt.textSize = (sw*0.04).toFloat()
        copyTxt.gravity = Gravity.CENTER

        val layoutsCopyTxt = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutsCopyTxt.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.34).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsCopyTxt.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.7).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsCopyTxt.gravity = Gravity.LEFT
        layoutsCopyTxt.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.18).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsCopyTxt.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.075).toFloat(),
            resources.displayMetrics
        ).toInt()
        val copyBtnBg = GradientDrawable()
        copyBtnBg.cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.0375).toFloat(), resources.displayMetrics
        ).toInt().toFloat()
        copyBtnBg.setStroke(2, Color.parseColor("#FFFF00"))
        copyTxt.background = copyBtnBg
        copyTxt.setOnClickListener {
            // The clipboard gets only the code captured when the layout was built.
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", mainCode)
            cm.setPrimaryClip(mClipData)
            Toast.makeText(this@ShareActivity, "推广码已复制", Toast.LENGTH_SHORT)
                .show()
        }
        addContentView(copyTxt, layoutsCopyTxt)

        // The bind button gets its position here, after the edit field has been added, and is
        // added last in this row so it draws above the field.
        val layoutsSetCommText = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutsSetCommText.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.465).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsSetCommText.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.7).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsSetCommText.gravity = Gravity.LEFT
        layoutsSetCommText.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.18).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsSetCommText.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.075).toFloat(),
            resources.displayMetrics
        ).toInt()
        val setCommTextdBtnBg = GradientDrawable()
        setCommTextdBtnBg.cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.0375).toFloat(), resources.displayMetrics
        ).toInt().toFloat()
        setCommTextdBtnBg.setStroke(2, Color.parseColor("#FFFF00"))
        setCommText.background = setCommTextdBtnBg

        addContentView(setCommText, layoutsSetCommText)

        // The coin icon at 0.59 sw sits level with the stats line at 0.57 sw, because the icon is
        // shorter.
        val shareCoin = ImageView(context)
        shareCoin.setImageResource(R.drawable.count)
        val layoutshareCoin = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutshareCoin.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.59).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshareCoin.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.12).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshareCoin.gravity = Gravity.LEFT
        layoutshareCoin.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.05).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshareCoin.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.05).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(shareCoin, layoutshareCoin)

        // Left blank here; updateNum fills it once updateUI runs.
        sharecodeTxt = TextView(context)
        sharecodeTxt.text = ""
        sharecodeTxt.setTextColor(Color.rgb(255, 255, 255))
        sharecodeTxt.textSize = (sh*0.021).toFloat()
        sharecodeTxt.gravity = Gravity.CENTER_VERTICAL
        val layoutssharecodeTxt = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutssharecodeTxt.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.57).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutssharecodeTxt.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.18).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutssharecodeTxt.gravity = Gravity.LEFT
        layoutssharecodeTxt.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.7).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutssharecodeTxt.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.08).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(sharecodeTxt, layoutssharecodeTxt)

        val howGetCoinTxt = TextView(context)
        howGetCoinTxt.text = "如何获得?"
        howGetCoinTxt.setTextColor(Color.GREEN)
        howGetCoinTxt.textSize = (sw*0.04).toFloat()
        howGetCoinTxt.gravity = Gravity.CENTER_VERTICAL
        val layoutshowGetCoinTxt = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutshowGetCoinTxt.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.57).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshowGetCoinTxt.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.73).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshowGetCoinTxt.gravity = Gravity.LEFT
        layoutshowGetCoinTxt.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.2).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutshowGetCoinTxt.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.08).toFloat(),
            resources.displayMetrics
        ).toInt()
        // Opens the same rules overlay as the "view rules" link.
        howGetCoinTxt.setOnClickListener {
            rulesFrame.visibility = View.VISIBLE
        }
        addContentView(howGetCoinTxt, layoutshowGetCoinTxt)

        qrcodeView = ImageView(context)
        val layoutsqrcodeView = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The QR sits below the card. With sw 360 and sh 780 its top is 180 + 93.6 = 273.6 dp.
        layoutsqrcodeView.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.5 + sh*0.12).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsqrcodeView.gravity = Gravity.CENTER_HORIZONTAL
        // A square of 0.35 sh. updateUI renders the bitmap from the same expression, so the image
        // is shown at its native size.
        layoutsqrcodeView.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sh*0.35).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutsqrcodeView.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sh*0.35).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(qrcodeView, layoutsqrcodeView) // 增加布局


        saveQr = TextView(context)
        saveQr.text = "保存二维码"
        saveQr.setTextColor(Color.rgb(247, 106, 10))
        saveQr.textSize = (sh*0.022).toFloat()
        saveQr.gravity = Gravity.CENTER
        saveQr.setBackgroundResource(R.drawable.text_border)
        val layoutssaveQr = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The buttons start 0.03 sh below the QR: QR top (0.5 sw + 0.12 sh) plus QR height 0.35 sh
        // gives 0.5 sw + 0.47 sh.
        layoutssaveQr.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.5 + sh*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        // With CENTER_HORIZONTAL, FrameLayout centres the view and then shifts it by the margin.
        // At -0.23 sw and +0.23 sw, two 0.36 sw buttons leave a 0.1 sw gap; for sw 360 that is 36
        // dp.
        layoutssaveQr.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (-sw * 0.23).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutssaveQr.gravity = Gravity.CENTER_HORIZONTAL
        layoutssaveQr.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.36).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutssaveQr.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sh*0.05).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(saveQr, layoutssaveQr) // 增加布局


        copyLink = TextView(context)
        copyLink.text = "复制链接"
        copyLink.setTextColor(Color.rgb(247, 106, 10))
        copyLink.textSize = (sh*0.022).toFloat()
        copyLink.gravity = Gravity.CENTER
        copyLink.setBackgroundResource(R.drawable.text_border)
        val layoutscopyLink = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutscopyLink.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.5 + sh*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutscopyLink.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw * 0.23).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutscopyLink.gravity = Gravity.CENTER_HORIZONTAL
        layoutscopyLink.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.36).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutscopyLink.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sh*0.05).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(copyLink, layoutscopyLink) // 增加布局
    }

    /**
     * Builds the share link, renders it as a QR at the view's pixel size, shows it, and then
     * refreshes the stats line. It needs qrcodeView and sharecodeTxt from layout_init.
     */
    fun updateUI() {
        val context: Context = this
        // 获取屏幕的宽度
        val width = resources.displayMetrics.widthPixels
        val dpi = resources.displayMetrics.density

        var api_share = getLocalKV(context, "api_share")
        // A built-in base URL is used when none is stored.
        if (api_share == "") api_share =  "https://www.promo-site.example"
        // A stored base B and code C1 give "B/redirect?code=C1". With no stored code, the link
        // ends at "code=".
        apiShare = api_share + "/redirect?code=" + getLocalKV(context,"code")

        // 0.35 sh in dp converted to px. At a height of 2340 px and density 3, sh is 780, which
        // gives 273 dp and then 819 px.
        var widthPix = (resources.displayMetrics.heightPixels / resources.displayMetrics.density * 0.35).toFloat()
        widthPix = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            widthPix,
            resources.displayMetrics
        ).toInt().toFloat()

        var heightPix = (resources.displayMetrics.heightPixels / resources.displayMetrics.density * 0.35).toFloat()
        heightPix = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            heightPix,
            resources.displayMetrics
        ).toInt().toFloat()
        val filePath: String = Environment.getExternalStorageDirectory().toString() + File.separator + "pritatix" + File.separator + api_share // 图片存放路径
        // The on-screen QR uses this logo; the saved image uses the launcher icon instead.
        val logoBm = BitmapFactory.decodeResource(resources, R.drawable.c0)
        val qrcodeViewBm = QRCodeUtil.createQRImage(
            apiShare, widthPix.toInt(), heightPix.toInt(), logoBm,
            filePath
        )
        qrcodeView.setImageBitmap(qrcodeViewBm)

        updateNum()
    }
    /**
     * The order is fixed: views (layout_init), listeners, QR and stats (updateUI), rules overlay,
     * background tasks, and finally the loading overlay, so that every lateinit field exists
     * before anything touches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_share)
        // The back button from the XML layout closes the screen.
        loadingClose = findViewById<ImageView>(R.id.shareback)
        myshare = findViewById<FrameLayout>(R.id.myshare)

        // Must run before the listeners below, which dereference saveQr and copyLink.
        layout_init()

        loadingClose.setOnClickListener {
            finish()
        }

        saveQr.setOnClickListener(View.OnClickListener {
            // The permission request is asynchronous; the save below runs in this same tap
            // whatever the answer turns out to be.
            reqPermission( this )
            var api_share = getLocalKV(this, "api_share")
            if (api_share == "") api_share =  "https://www.promo-site.example"
            apiShare = api_share + "/redirect?code=" + getLocalKV(this,"code")
            val filePath: String = Environment.getExternalStorageDirectory().toString() + File.separator + "pritatix" + File.separator + api_share // 图片存放路径
            val codeContent = apiShare
            val drawable = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
            // The saved image is a fixed 250 x 250 px, whatever the screen size.
            val shareImg = QRCodeUtil.createQRImage(
                codeContent, 250, 250, drawable,
                filePath
            )

            // insertImage returns the new image's URI as a string, or null when the insert fails.
            // The toast picks its message from that.
            val url = MediaStore.Images.Media.insertImage(
                contentResolver, // ContentResolver
                shareImg,                // 图片
                "title",    // 图在相册中显示的标题
                "description"  // 描叙
            )
            Toast.makeText(this, if (url != null) "二维码已保存到相册" else "二维码保存失败", Toast.LENGTH_SHORT)
                .show()

        })

        // Rebuilds the link on each tap, so it reflects what is stored at that moment.
        copyLink.setOnClickListener(View.OnClickListener {
            var api_share = getLocalKV(this, "api_share")
            if (api_share == "") api_share =  "https://www.promo-site.example"
            apiShare = api_share + "/redirect?code=" + getLocalKV(this, "code")
            var api_share_text = getLocalKV(this, "api_share_text")
            // A built-in promo sentence is used when no api_share_text is stored.
            if (api_share_text == "") api_share_text =  "撸油管、刷INS、访推特,完美支持高清1080P视频,无任何流量限制,真正免费的加速器"

            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The clipboard gets the promo text, a single space, then the link.
            val mClipData = ClipData.newPlainText("Label", api_share_text + " " +apiShare)
            cm.setPrimaryClip(mClipData)
            Toast.makeText(this, "分享链接已复制", Toast.LENGTH_SHORT)
                .show()
        })

        // Runs after layout_init because it writes to qrcodeView and sharecodeTxt.
        updateUI()

        val context:Context = this
        // rule层
        rulesFrame = FrameLayout(context)
        rulesFrame.setBackgroundColor(Color.argb(128, 0, 0, 0))
        // Being clickable makes it consume taps, so widgets underneath do not react while it is
        // shown. A tap anywhere on it hides it again.
        rulesFrame.isClickable = true
        rulesFrame.visibility = View.GONE
        val layout1 = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT
        )
        layout1.gravity = Gravity.CENTER
        addContentView(rulesFrame, layout1)
        rulesFrame.setOnClickListener {
            rulesFrame.visibility = View.GONE
        }
        // Both tasks touch rulesFrame and the widgets in onPostExecute, and those are all assigned
        // by this point. AsyncTask.execute uses the default serial executor, so the two tasks run
        // one after the other.
        InfoTask().execute(context)
        RulesTask().execute(context)

        // Added last, so the loading layer covers even the rules overlay. It exists before any
        // bind tap can call showLoading.
        loading_layout()
        CommUrlApi.getUpdateInterval(context)

    }



    /**
     * Requires loading_layout to have run, since it writes to progressTipText and loadingNodeBg.
     */
    fun showLoading(msgTxt: String){
        progressTipText.text = msgTxt
        loadingNodeBg.visibility = View.VISIBLE
    }

    fun hideLoading(){
        loadingNodeBg.visibility = View.GONE
    }

    /**
     * Builds a full-screen transparent layer that is clickable, so it swallows touches while
     * visible. It has no click listener, so only hideLoading dismisses it. A small dark box in the
     * centre holds a spinner and a caption.
     */
    fun loading_layout(){
        val sw = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val sh = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        val context = this
        loadingNodeBg = FrameLayout(context)
        loadingNodeBg.setBackgroundColor(Color.argb(0, 0, 0, 0))
        loadingNodeBg.visibility = View.GONE
        loadingNodeBg.isClickable = true
        val layoutISBG = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT
        )
        layoutISBG.gravity = Gravity.CENTER
        addContentView(loadingNodeBg, layoutISBG)

        // The box is 0.23 sw by 0.25 sw and centred; its corners are rounded by 0.01 sw.
        val progressBg = FrameLayout(context)
        val layoutBG = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT
        )
        layoutBG.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.23).toFloat(), resources.displayMetrics
        ).toInt()
        layoutBG.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.25).toFloat(), resources.displayMetrics
        ).toInt()
        layoutBG.gravity = Gravity.CENTER
        val shape = GradientDrawable()
        val shapeRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.01).toFloat(), resources.displayMetrics
        ).toInt()
        shape.cornerRadius = shapeRadius.toFloat()
        shape.setColor(Color.parseColor("#80000000"))
        progressBg.background = shape

        loadingNodeBg.addView(progressBg,layoutBG)

        var progressView = ProgressBar(context)
        progressView.setIndeterminate(true) // 设置不显示进度
        progressView.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_profile)) // 设置背景，就是动画
        val layoutImageView = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Both children are centred, then shifted: the spinner up by 0.025 sw and the caption down
        // by 0.075 sw. For sw 360 that is -9 dp and +27 dp.
        layoutImageView.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (-sw * 0.025).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutImageView.gravity = Gravity.CENTER
        layoutImageView.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.12).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutImageView.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.12).toFloat(),
            resources.displayMetrics
        ).toInt()
        progressBg.addView(progressView, layoutImageView)

        progressTipText = TextView(context)
        // The default caption; showLoading replaces it with each call's message.
        progressTipText.text = "载入中..."
        progressTipText.setTextColor(Color.rgb(255, 255, 255))
        progressTipText.textSize = (sh*0.015).toFloat()
        progressTipText.gravity = Gravity.CENTER
        val layoutNetTipTxt = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutNetTipTxt.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw * 0.075).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutNetTipTxt.gravity = Gravity.CENTER
        layoutNetTipTxt.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.25).toFloat(),
            resources.displayMetrics
        ).toInt()
        layoutNetTipTxt.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (sw*0.10).toFloat(),
            resources.displayMetrics
        ).toInt()
        progressBg.addView(progressTipText, layoutNetTipTxt)
    }

    /**
     * Draws the stored rules as a table inside rulesFrame. rules must be a JSON array of rows,
     * each row an array of cell values; colors is an optional array of hex colours without "#",
     * one per row. JSONArray throws JSONException for text that is not an array, and nothing here
     * catches it. Each call adds views to rulesFrame; onCreate calls it once, through RulesTask.
     */
    fun UpdateRules(){
        val context:Context = this
        //获取本地kv
        val rules = getLocalKV(context, "rules")
        val colors = getLocalKV(context, "colors")
        if (rules != ""){
            val jsonRules = JSONArray(rules)
            // With no stored colours, "[]" is parsed, so no row gets a background.
            val jsonColor = JSONArray(if (colors == "") "[]" else colors)
            // An empty rules array adds nothing, leaving the overlay as a plain dim layer.
            if (jsonRules.length() > 0){
                var sw = resources.displayMetrics.widthPixels / resources.displayMetrics.density
                var sh = resources.displayMetrics.heightPixels / resources.displayMetrics.density
                //生成headTab
                val headTab = TextView(context)
                headTab.text = ""
                headTab.setTextColor(Color.rgb(255, 255, 255))
                headTab.textSize = (sh*0.02).toFloat()
                headTab.gravity = Gravity.CENTER
                headTab.setBackgroundColor(Color.parseColor("#CCCCCC"))
                val layoutHeadTab = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutHeadTab.topMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (sh*0.3).toFloat(), resources.displayMetrics
                ).toInt()
                layoutHeadTab.leftMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (sw*0.1).toFloat(), resources.displayMetrics
                ).toInt()
                layoutHeadTab.gravity = Gravity.LEFT
                layoutHeadTab.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (sw*0.8).toFloat(), resources.displayMetrics
                ).toInt()
                layoutHeadTab.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (sh*0.055 * jsonRules.length()).toFloat(), resources.displayMetrics
                ).toInt()
                rulesFrame.addView(headTab, layoutHeadTab)

                var index = 0
                while (index < jsonRules.length()) {
                    // Each row is turned back into text and reparsed, so a row must be an array or
                    // the text of one.
                    val jsonCell = JSONArray (jsonRules[index].toString())
                    var txtsIndex = 0
                    while (txtsIndex< jsonCell.length()){
                        Log.e("TAG",jsonCell.get(txtsIndex).toString())
                        //生成
                        val cellText = TextView(context)
                        cellText.text = jsonCell.get(txtsIndex).toString()
                        cellText.setTextColor(Color.rgb(255, 255, 255))
                        cellText.gravity = Gravity.CENTER
                        // Cells share the row width equally, by integer division in pixels. A
                        // width of 864 px split over 3 cells gives 288 px each.
                        cellText.width = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (sw*0.8).toFloat(), resources.displayMetrics
                        ).toInt() / jsonCell.length()
                        cellText.height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (sh*0.055).toFloat(), resources.displayMetrics
                        ).toInt()
                        cellText.textSize = (sh*0.02).toFloat()
                        // Colours are picked by row index. Rows past the end of colors get no
                        // background and show the grey block behind them.
                        if (index < jsonColor.length()){
                            var strokeWidth = 1
                            var roundRadius: Float = 0f //圆角半径
                            var strokeColor = Color.parseColor("#CACFD2")
                            // "#" plus an entry must form RRGGBB or AARRGGBB for parseColor;
                            // anything else throws IllegalArgumentException.
                            var fillColor: Int = Color.parseColor("#" + jsonColor [ index ].toString()) //内部填充颜色
                            val gd =  GradientDrawable()
                            gd.setColor(fillColor)
                            gd.cornerRadius = roundRadius
                            gd.setStroke(strokeWidth, strokeColor)
                            cellText.background = gd
                        }

                        val layoutcellText = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        layoutcellText.gravity = Gravity.LEFT
                        // pLeft is 0.1 sw, which centres the 0.8 sw table. For sw 360 and 3 cells,
                        // cell 1 starts at 36 + 288 * 1 / 3 = 132 dp.
                        val pLeft = (sw - (sw*0.8)) / 2
                        layoutcellText.leftMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (pLeft + (sw*0.8) * txtsIndex / jsonCell.length()).toFloat(), resources.displayMetrics
                        ).toInt()
                        // Rows stack downward from 0.3 sh in steps of 0.055 sh, matching the grey
                        // block's top edge and row height.
                        layoutcellText.topMargin = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (sh*0.3 + sh*0.055 * index).toFloat(), resources.displayMetrics
                        ).toInt()
                        // The index is incremented after the margins have been computed, so the
                        // view being added keeps this cell's position.
                        txtsIndex++
                        rulesFrame.addView(cellText, layoutcellText)

                    }
                    index++
                }
            }
        }
    }
}
