/*
 * Builds a full-screen, code-only screen that loads a grouped list of lines from a JSON service
 * and lets the user pick one. onCreate lays out the header, list and loading overlay in that
 * order, then starts NodeListTask. NodeListTask reads the "api_lines" URL from preferences,
 * fetches and flattens the groups into rows on a worker thread, and on the main thread hands them
 * to lineAdapter and calls updateUI. A row tap opens a login or VIP prompt (whose return, request
 * 10087, reloads the list), toggles a group open or closed, or stores the chosen ids and runs
 * SwitchNodeTask, which finishes the screen on a non-empty answer. The lateinit views and
 * lineAdapter are shared by all of these, so each must be built before the first method that
 * touches it.
 */
package com.pritatix.network.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.pritatix.network.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every size on this screen is a fraction of the screen measured in dp, converted back to pixels
 * with TypedValue.applyDimension, so the layout scales with the device and not with any XML
 * resource.
 */
class LineActivity() : BaseActivity() {
    /**
     * Each lateinit view below is assigned by exactly one layout method: head_bg by head_layout,
     * bottom_line and nodeList by list_layout, loading_node_bg by loading_layout. Touching one
     * before its method has run throws UninitializedPropertyAccessException.
     */
    private lateinit var head_bg: FrameLayout
    private lateinit var bottom_line: TextView
    private lateinit var nodeList : ListView
    private lateinit var loading_node_bg : FrameLayout

    /**
     * Not private because NodeListTask is a nested (not inner) class and reaches the adapter only
     * through its _this reference.
     */
    lateinit var lineAdapter : LineAdapter

    /**
     * Reads from the "com.pritatix.network" preferences file. A missing key comes back as "", which
     * callers such as getNodeList treat as "not set".
     */
    fun getLocalKV(context: Context, key: String): String {
        val prefs = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        return prefs.getString(key, "").toString()
    }

    /**
     * The block is Kotlin's apply scope function on the Editor, not Editor.apply(); the write is
     * done by commit(), which saves synchronously on the calling thread and returns a Boolean that
     * is dropped here.
     */
    fun setLocalKV(context: Context, key: String, value: String): Unit {
        val prefs = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
        prefs.edit().apply() {
            putString(key, value)
            commit()
        }
    }

    /**
     * Builds the top bar: a full-width strip 7% of the screen height tall, a square back icon of
     * the same height that finishes the activity, and the title text. It also creates lineAdapter,
     * which later methods rely on.
     */
    fun head_layout(): Unit{
        // Screen size in dp, e.g. 1080×2340 px at density 3 gives 360×780 dp; the header is then
        // 780 × 0.07 = 54.6 dp, which applyDimension turns back into 163.8 px and toInt truncates
        // to 163.
        val screenWidth : Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight : Float = (resources.displayMetrics.heightPixels / resources.displayMetrics.density)
        //背景颜色
        window.decorView.setBackgroundColor(Color.parseColor("#1D222E"))

        head_bg = FrameLayout(this)
        head_bg.setBackgroundColor(Color.parseColor("#1D222E"))
        val head_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        head_layoutParams.gravity = Gravity.LEFT
        // Width is the full screen width in dp converted back to pixels, so the strip spans the
        // whole screen.
        head_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            screenWidth.toFloat(),
            resources.displayMetrics
        ).toInt()
        head_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight * 0.07).toFloat(),
            resources.displayMetrics
        ).toInt()
        // addContentView stacks each new view above the ones added earlier, so the order in
        // onCreate decides what covers what.
        addContentView(head_bg, head_layoutParams)

        val back_view = ImageView(this)
        back_view.setImageResource(R.drawable.back)
        back_view.setOnClickListener({
            finish()
        })
        val back_viewParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        back_viewParams.gravity = Gravity.LEFT
        // The back icon's width and height both equal the header height, which makes it a square
        // tap target at the left edge.
        back_viewParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight * 0.07).toFloat(),
            resources.displayMetrics
        ).toInt()
        back_viewParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight * 0.07).toFloat(),
            resources.displayMetrics
        ).toInt()
        head_bg.addView(back_view,back_viewParams)

        //标题
        val tab_name = TextView(this)
        tab_name.setText("线路选择")
        tab_name.setTextColor(Color.parseColor("#FCF1DE"))
        tab_name.setGravity(Gravity.CENTER)
        // setTextSize with one argument takes sp, so on a 360 dp wide screen this is 16.2 sp.
        tab_name.setTextSize((screenWidth*0.045).toFloat())
        val tab_nameParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        tab_nameParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0).toFloat(),
            resources.displayMetrics
        ).toInt()
        // A 35% left margin plus a 30% width leaves 35% on the right too, which centers the title
        // horizontally.
        tab_nameParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.35).toFloat(),
            resources.displayMetrics
        ).toInt()
        tab_nameParams.gravity = Gravity.LEFT
        tab_nameParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.3).toFloat(),
            resources.displayMetrics
        ).toInt()
        tab_nameParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight*0.08).toFloat(),
            resources.displayMetrics
        ).toInt()
        head_bg.addView(tab_name,tab_nameParams)

        // The adapter is created here, not in list_layout, because NodeListTask hands its rows to
        // lineAdapter. head_layout must therefore run before any NodeListTask is executed. The local
        // list below shadows the nodeList ListView field, which is only assigned in list_layout.
        lineAdapter = LineAdapter(this)
        var nodeList: MutableList<LineItem> = mutableListOf<LineItem>()
        lineAdapter!!.setList(nodeList)
    }

    /**
     * Shows a modal two-button dialog built from plain views, added as a new dim full-screen layer
     * every time it is called. The box is 80% of the screen width wide and 60% of it tall, with
     * the title strip on top, the message in the middle, and cancel (left) and sure (right)
     * buttons along the bottom edge.
     */
    fun build_alert2(title:String,msg:String,cancel:String,sure:String,cancel_callback: () -> Unit,sure_callback: () -> Unit): Unit{
        val screenWidth : Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight : Float = (resources.displayMetrics.heightPixels / resources.displayMetrics.density)

        var activity: LineActivity = this

        val alert_bg = FrameLayout(activity)
        // Alpha 160 of 255 dims whatever lies below the dialog.
        alert_bg.setBackgroundColor(Color.argb(160,0,0,0))
        // A clickable full-screen layer consumes touches, so taps outside the box never reach the
        // list underneath.
        alert_bg.setClickable(true)
        alert_bg.setVisibility(View.VISIBLE)
        val alert_bgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        alert_bgParams.gravity = Gravity.CENTER
        // The overlay goes above every content view added so far, the loading overlay included.
        addContentView(alert_bg,alert_bgParams)


        val alert_layout = FrameLayout(activity)
        alert_layout.setBackgroundColor(Color.parseColor("#2D3344"))
        alert_layout.setClickable(true)
        alert_layout.setVisibility(View.VISIBLE)
        val head_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Both box dimensions come from the screen width, so the box keeps a 4:3 shape: 288×216 dp
        // on a 360 dp wide screen.
        head_layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.8).toFloat(),resources.displayMetrics).toInt()
        head_layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.6).toFloat(),resources.displayMetrics).toInt()
        head_layoutParams.gravity = Gravity.CENTER
        var head_bgDrawable = GradientDrawable()
        head_bgDrawable.setCornerRadius(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat()
        )
        head_bgDrawable.setColor(Color.parseColor("#2D3344"))
        alert_layout.setBackground(head_bgDrawable)
        alert_bg.addView(alert_layout,head_layoutParams)

        val alert_title = TextView(activity)
        alert_title.setText(title)
        alert_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        alert_title.setTextColor(Color.parseColor("#FCF1DE"))
        alert_title.setTextSize((screenWidth*0.055).toFloat())
        alert_title.setSingleLine(true)
        alert_title.setGravity(Gravity.CENTER)
        val alert_titleParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_titleParams.gravity = Gravity.LEFT
        alert_titleParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.8).toFloat(),resources.displayMetrics).toInt()
        alert_titleParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.1).toFloat(),resources.displayMetrics).toInt()
        var alert_titleDrawable = GradientDrawable()
        // cornerRadii takes x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
        // only the first two pairs are set, so the title strip rounds its top corners to match the
        // box.
        alert_titleDrawable.cornerRadii = floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            0.toFloat(),0.toFloat(),0.toFloat(),0.toFloat())
        alert_titleDrawable.setColor(Color.parseColor("#F2AA36"))
        alert_title.setBackground(alert_titleDrawable)
        alert_layout.addView(alert_title,alert_titleParams)

        val alert_msg = TextView(activity)
        alert_msg.setText(msg)
        alert_msg.setTextColor(Color.parseColor("#FCF1DE"))
        alert_msg.setTextSize((screenWidth*0.04).toFloat())
        alert_msg.setSingleLine(false)
        alert_msg.setGravity(Gravity.CENTER)
        val alert_msgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Centered in the 0.6w tall box, the 0.4w tall message spans from 0.1w to 0.5w, exactly
        // the space between the title strip (0 to 0.1w) and the buttons (0.5w to 0.6w).
        alert_msgParams.gravity = Gravity.CENTER
        alert_msgParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.7).toFloat(),resources.displayMetrics).toInt()
        alert_msgParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.4).toFloat(),resources.displayMetrics).toInt()
        alert_layout.addView(alert_msg,alert_msgParams)

        val alert_sure = TextView(activity)
        alert_sure.setText(sure)
        alert_sure.setTextColor(Color.rgb(255,255,255))
        alert_sure.setTextSize((screenWidth*0.05).toFloat())
        alert_sure.setGravity(Gravity.CENTER)
        val alert_sureParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Buttons start at 0.5w and are 0.1w tall, so their bottom lands on the box's 0.6w bottom
        // edge.
        alert_sureParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        // With the cancel button at left 0 and this one at left 0.4w, each 0.4w wide, the two
        // split the 0.8w box into equal halves.
        alert_sureParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.4).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_sureParams.gravity = Gravity.LEFT
        alert_sureParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.4).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_sureParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        var alert_sureDrawable = GradientDrawable()
        // Only the bottom-right pair is set, so the sure button rounds just the box's bottom-right
        // corner; the cancel button below rounds only the bottom-left.
        alert_sureDrawable.cornerRadii = floatArrayOf(
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            0.toFloat(),
            0.toFloat())
        alert_sureDrawable.setColor(Color.parseColor("#F2AA36"))
        alert_sure.setBackground(alert_sureDrawable)
        alert_layout.addView(alert_sure,alert_sureParams)

        val alert_cancel = TextView(activity)
        alert_cancel.setText(cancel)
        alert_cancel.setTextColor(Color.rgb(255,255,255))
        alert_cancel.setTextSize((screenWidth*0.05).toFloat())
        alert_cancel.setGravity(Gravity.CENTER)
        val alert_cancelParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_cancelParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_cancelParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_cancelParams.gravity = Gravity.LEFT
        alert_cancelParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.4).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_cancelParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        var alert_cancelDrawable = GradientDrawable()
        alert_cancelDrawable.cornerRadii = floatArrayOf(
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat())
        alert_cancelDrawable.setColor(Color.parseColor("#F2AA36"))
        alert_cancel.setBackground(alert_cancelDrawable)
        alert_layout.addView(alert_cancel,alert_cancelParams)

        val alert_heng_line = TextView(activity)
        alert_heng_line.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val alert_heng_lineParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A 1 dp line placed at 0.5w − 1 dp ends right where the buttons begin, drawing a rule
        // above them.
        alert_heng_lineParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5-1).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_heng_lineParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_heng_lineParams.gravity = Gravity.LEFT
        alert_heng_lineParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.8).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_heng_lineParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (1).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layout.addView(alert_heng_line,alert_heng_lineParams)

        val alert_shu_line = TextView(activity)
        alert_shu_line.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val alert_shu_lineParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_shu_lineParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        // The 0.8w box centers this 1 dp line at 0.4w, the boundary between the two buttons.
        alert_shu_lineParams.gravity = Gravity.CENTER_HORIZONTAL
        alert_shu_lineParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (1).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_shu_lineParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layout.addView(alert_shu_line,alert_shu_lineParams)

        // Both buttons hide the overlay before running their callback; the overlay is set GONE
        // rather than removed, so it stays in the view tree hidden.
        alert_sure.setOnClickListener({
            alert_bg.setVisibility(View.GONE)
            sure_callback()
        })

        alert_cancel.setOnClickListener({
            alert_bg.setVisibility(View.GONE)
            cancel_callback()
        })
    }

    /**
     * Single-button version of build_alert2 with the same box, title and message layout: one
     * button spans the full 0.8w width, rounds both bottom corners, and no divider lines are
     * drawn.
     */
    fun build_alert(title:String,msg:String,sure:String,sure_callback: () -> Unit): Unit{
        val screenWidth : Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight : Float = (resources.displayMetrics.heightPixels / resources.displayMetrics.density)

        var activity: LineActivity = this

        val alert_bg = FrameLayout(activity)
        alert_bg.setBackgroundColor(Color.argb(160,0,0,0))
        alert_bg.setClickable(true)
        alert_bg.setVisibility(View.VISIBLE)
        val alert_bgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        alert_bgParams.gravity = Gravity.CENTER
        addContentView(alert_bg,alert_bgParams)


        val alert_layout = FrameLayout(activity)
        alert_layout.setBackgroundColor(Color.parseColor("#2D3344"))
        alert_layout.setClickable(true)
        alert_layout.setVisibility(View.VISIBLE)
        val head_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        head_layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.8).toFloat(),resources.displayMetrics).toInt()
        head_layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.6).toFloat(),resources.displayMetrics).toInt()
        head_layoutParams.gravity = Gravity.CENTER
        var head_bgDrawable = GradientDrawable()
        head_bgDrawable.setCornerRadius(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat()
        )
        head_bgDrawable.setColor(Color.parseColor("#2D3344"))
        alert_layout.setBackground(head_bgDrawable)
        alert_bg.addView(alert_layout,head_layoutParams)

        val alert_title = TextView(activity)
        alert_title.setText(title)
        alert_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        alert_title.setTextColor(Color.parseColor("#FCF1DE"))
        alert_title.setTextSize((screenWidth*0.05).toFloat())
        alert_title.setSingleLine(true)
        alert_title.setGravity(Gravity.CENTER)
        val alert_titleParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_titleParams.gravity = Gravity.LEFT
        alert_titleParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.8).toFloat(),resources.displayMetrics).toInt()
        alert_titleParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.1).toFloat(),resources.displayMetrics).toInt()
        var alert_titleDrawable = GradientDrawable()
        alert_titleDrawable.cornerRadii = floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            0.toFloat(),0.toFloat(),0.toFloat(),0.toFloat())
        alert_titleDrawable.setColor(Color.parseColor("#F2AA36"))
        alert_title.setBackground(alert_titleDrawable)
        alert_layout.addView(alert_title,alert_titleParams)

        val alert_msg = TextView(activity)
        alert_msg.setText(msg)
        alert_msg.setTextColor(Color.parseColor("#FCF1DE"))
        alert_msg.setTextSize((screenWidth*0.04).toFloat())
        alert_msg.setSingleLine(false)
        alert_msg.setGravity(Gravity.CENTER)
        val alert_msgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_msgParams.gravity = Gravity.CENTER
        alert_msgParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.7).toFloat(),resources.displayMetrics).toInt()
        alert_msgParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.4).toFloat(),resources.displayMetrics).toInt()
        alert_layout.addView(alert_msg,alert_msgParams)

        val alert_sure = TextView(activity)
        alert_sure.setText(sure)
        alert_sure.setTextColor(Color.rgb(255,255,255))
        alert_sure.setTextSize((screenWidth*0.05).toFloat())
        alert_sure.setGravity(Gravity.CENTER)
        val alert_sureParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        alert_sureParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_sureParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_sureParams.gravity = Gravity.LEFT
        alert_sureParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.8).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_sureParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        var alert_sureDrawable = GradientDrawable()
        alert_sureDrawable.cornerRadii = floatArrayOf(
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat())
        alert_sureDrawable.setColor(Color.parseColor("#F2AA36"))
        alert_sure.setBackground(alert_sureDrawable)
        alert_layout.addView(alert_sure,alert_sureParams)

        alert_sure.setOnClickListener({
            alert_bg.setVisibility(View.GONE)
            sure_callback()
        })
    }

    /**
     * Request code 10087 is what the login and VIP prompts in the list click handler launch with.
     * resultCode is not checked, so returning from either screen by any route reloads the list
     * behind the loading overlay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode==10087){
            showLoading()
            // A fresh task object is needed for each load because an AsyncTask instance can only
            // be executed once.
            val obj = NodeListTask()
            obj.execute(this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Loads the line list off the main thread. Being a nested class, it keeps the activity only in
     * _this, which doInBackground takes from its argument, so execute must be passed the
     * LineActivity itself.
     */
    class NodeListTask(): AsyncTask<Context,Void,String>() {
        lateinit var context: Context
        /**
         * Holds the parsed response of the latest getNodeList call; it is only assigned once the
         * response is non-empty and parses.
         */
        lateinit var jsonObj: JSONObject
        lateinit var _this: LineActivity
        // The rows are read into this list off the main thread; onPostExecute hands it to the
        // adapter. It stays null when no list could be read.
        var rows: MutableList<LineItem>? = null

        fun getLocalKV(context: Context, key: String): String {
            val prefs = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
            return prefs.getString(key, "").toString()
        }

        fun setLocalKV(context: Context, key: String, value: String): Unit {
            val prefs = context.getSharedPreferences("com.pritatix.network", MODE_PRIVATE)
            prefs.edit().apply() {
                putString(key, value)
                commit()
            }
        }

        /**
         * Returns "" when no "api_lines" URL is stored or the response does not parse, and
         * otherwise the raw response. onPostExecute ignores this value and only uses rows, so an
         * empty or unparsable response leaves rows null and the adapter keeps its old list.
         */
        fun getNodeList(context: Context): String {
            // _this has already been set by doInBackground, so the lookup goes through the
            // activity; it is the same object as the context argument.
            var api_lines = getLocalKV(_this,"api_lines")
            if(api_lines==""){
                return ""
            }
            // Runs on the AsyncTask worker thread, so a slow request blocks only this task, not
            // the screen.
            var response = CommUrlApi.getAction(context,api_lines)
            if(response.length > 0) {
                try {
                    jsonObj = JSONObject(response)
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                    return ""
                }
                //清空
                rows = mutableListOf()
                Log.e("TAG", "getNodeList...")
                // Expected shape is res: an array of groups, each with cid, cname, open and a data
                // array of lines with id, name, enable and enable_desc. Any other res leaves the
                // list empty. Every group needs data and cid,
                // because both are read without a has() check. Numeric fields go through
                // toString().toInt(), so they must be whole numbers: 1 works, while 1.5 or text
                // throws NumberFormatException.
                if (jsonObj.optJSONArray("res") != null) {
                    // optJSONArray has just confirmed "res" is an array, so this cast holds.
                    val myJsonArray: JSONArray = jsonObj.get("res") as JSONArray
                    Log.e("TAG", "getNodeList...res" + myJsonArray.length())
                    // For an empty array the range 0..-1 is empty and no rows are added.
                    for (node_i in 0..myJsonArray.length() - 1) {
                        //一级
                        var myNode: JSONObject = myJsonArray.get(node_i) as JSONObject
                        var group = LineItem()
                        if (myNode.has("cid")) {
                            // toString().toInt() accepts both 3 and "3" from the JSON and gives 3.
                            group.cid = myNode.get("cid").toString().toInt()
                        }
                        if (myNode.has("cname")) {
                            group.cname = myNode.get("cname").toString()
                        }
                        if (myNode.has("open")) {
                            group.open = myNode.get("open").toString().toInt()
                        }
                        // Groups start collapsed (state 0); enable 0 matters only if a group has
                        // no lines, because the click handler then treats it like a disabled line.
                        group.state = 0
                        group.enable = 0
                        group.childs = mutableListOf()
                        val myLevel2: JSONArray = myNode.get("data") as JSONArray
                        for (level_i in 0..myLevel2.length() - 1) {
                            //二级
                            var myLevel2Node: JSONObject = myLevel2.get(level_i) as JSONObject
                            var line = LineItem()
                            if (myLevel2Node.has("id")) {
                                line.id = myLevel2Node.get("id").toString().toInt()
                            }
                            // Each line copies its group's cid, cname and open. The click handler
                            // collapses a group by passing its cid to delData, and its lines carry
                            // that same cid.
                            line.cid = group.cid
                            line.region = group.cid
                            line.open = group.open
                            line.cname = group.cname
                            if (myLevel2Node.has("name")) {
                                line.name = myLevel2Node.get("name").toString()
                            }
                            if (myLevel2Node.has("enable")) {
                                line.enable = myLevel2Node.get("enable").toString().toInt()
                            }
                            if (myLevel2Node.has("enable_desc")) {
                                line.enable_desc = myLevel2Node.get("enable_desc").toString()
                            }
                            line.state = 0
                            line.childs = mutableListOf()
                            group.childs.add(line)
                        }
                        // A group's id is its cid, read without a has() check.
                        group.id = myNode["cid"].toString().toInt()
                        Log.e("TAG", "node..." + node_i.toString())
                        // open picks how a group is flattened: 1 gives an expanded header followed
                        // by its lines, 2 gives the lines with no header, and any other value
                        // gives a collapsed header whose lines stay only in childs until it is
                        // tapped. For example, groups cid 3 (open 1, lines a, b) and cid 4 (open
                        // 0, line c) yield rows [g3, a, b, g4].
                        if (group.open == 1) {
                            group.open = 1
                            // state 1 marks the header as expanded, so the first tap on it
                            // collapses it.
                            group.state = 1
                            rows!!.add(group)
                            for (level2_i in 0..group.childs.size - 1) {
                                rows!!.add(group.childs[level2_i])
                            }
                        } else if (group.open == 2) {
                            for (level2_i in 0..group.childs.size - 1) {
                                rows!!.add(group.childs[level2_i])
                            }
                        } else {
                            rows!!.add(group)
                        }
                    }
                }
            }
            return response
        }

        override fun onPreExecute() {

        }

        /**
         * Runs on the worker thread; the context must be a LineActivity, otherwise the cast
         * throws.
         */
        override fun doInBackground(vararg p0: Context?): String {
            context = p0[0]!!
            _this = context as LineActivity
            return this.getNodeList(context)
        }

        /**
         * Runs on the main thread, so touching the adapter and views here is allowed. When rows is
         * null the adapter keeps its current list, but updateUI still runs and hides the loading
         * overlay.
         */
        override fun onPostExecute(result: String?) {
            rows?.let { _this.lineAdapter.setList(it) }
            _this.updateUI()
        }
    }

    /**
     * Asks CommUrlApi for a node list on a worker thread after the click handler has stored the
     * chosen line's ids; like NodeListTask it must be executed with the LineActivity itself.
     */
    class SwitchNodeTask(): AsyncTask<Context,Void,String>() {
        lateinit var context: Context
        lateinit var jsonObj: JSONObject
        lateinit var _this: LineActivity

        fun getNodeList(context: Context): String {
            var new_ip_list = CommUrlApi.getNode(context)
            return new_ip_list
        }

        override fun onPreExecute() {

        }
        override fun doInBackground(vararg p0: Context?): String {
            context = p0[0]!!
            _this = context as LineActivity
            return this.getNodeList(context)
        }

        /**
         * The loading overlay is hidden in every case. Only a non-empty result switches the node,
         * stores "init_node" and closes the screen; an empty one leaves the list open with nothing
         * else changed.
         */
        override fun onPostExecute(new_ip_list: String?) {
            _this.hideLoading()
            // doInBackground always returns a non-null String, so the !! holds.
            if(new_ip_list!!.length>0){
                CommUrlApi.switchNode(context,new_ip_list)
                CommUrlApi.setLocalKV(context,"init_node","2")
                _this.finish()
            }
        }
    }

    fun showLines(line_str: String): Unit{

    }

    /**
     * Builds the list under the header plus an invisible full-width, zero-height view pinned to
     * the bottom, which updateList uses as a marker for where the screen's content area ends.
     */
    fun list_layout(): Unit{
        val screenWidth : Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight : Float = (resources.displayMetrics.heightPixels / resources.displayMetrics.density)

        bottom_line = TextView(this)
        val bottom_lineParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        bottom_lineParams.gravity = Gravity.BOTTOM
        bottom_lineParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            screenWidth.toFloat(),
            resources.displayMetrics
        ).toInt()
        bottom_lineParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0.toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(bottom_line, bottom_lineParams)

        nodeList = ListView(this)
        nodeList.setDividerHeight(0)
        nodeList.setBackgroundColor(Color.parseColor("#1D222E"))
        // Reads the system's own status and navigation bar height dimensions by name from the
        // "android" package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarheight = resources.getDimensionPixelSize(resourceId)
        val resourceId2 = resources.getIdentifier("status_bar_height", "dimen", "android")
        navigationBarheight = (navigationBarheight/resources.displayMetrics.density).toInt()
        // Status bar height in dp, e.g. 72 px at density 3 gives 24 dp.
        val statusBarheight = resources.getDimensionPixelSize(resourceId2) / resources.displayMetrics.density
        val node_listParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        node_listParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight * 0.07).toFloat(),
            resources.displayMetrics
        ).toInt()
        node_listParams.gravity = Gravity.TOP
        node_listParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            screenWidth.toFloat(),
            resources.displayMetrics
        ).toInt()
        // The list fills the 93% below the header minus the status bar: with 780 dp of height and
        // a 24 dp status bar that is 725.4 − 24 = 701.4 dp.
        node_listParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenHeight * 0.93 - statusBarheight).toFloat(),
            resources.displayMetrics
        ).toInt()
        addContentView(nodeList, node_listParams)

        //点击线路
        nodeList.setOnItemClickListener { parent, view, position, id ->
            var item = nodeList.getItemAtPosition(position) as LineItem
                var activity: LineActivity = this
                if(!CommUrlApi.isLogin(this)){
                    // The row's enable_desc becomes the dialog message; the empty cancel callback
                    // only closes the dialog.
                    build_alert2("提示", item.enable_desc,"取消","立即登录",{
                    },{
                        val intent = Intent(activity, LoginActivity::class.java)
                        startActivityForResult(intent, 10087)
                    })
                }else {
                    if (item.childs.isEmpty()) {
                        if(item.enable==0){
                            build_alert2("提示", item.enable_desc,"取消","开通VIP",{
                            },{
                                val intent = Intent(activity, VipActivity::class.java)
                                startActivityForResult(intent, 10087)
                            })
                        }else{
                            //切换线路
                            setLocalKV(this,"area_id",item.id.toString())
                            setLocalKV(this,"area_name",item.cname.toString())
                            setLocalKV(this,"country_id",item.cid.toString())
                            showLoading()
                            val obj = SwitchNodeTask()
                            obj.execute(this)
                        }
                    } else {
                        if (item.state == 0) {
                            //展开
                            val lineAdapter_tmp: LineAdapter = nodeList.adapter as LineAdapter
                            item.state = 1
                            for (level2_i in 0..item.childs.size - 1) {
                                // Lines go in right after the header: a header at position 3 with
                                // two lines inserts them at 4 and 5, in childs order.
                                lineAdapter_tmp.addData(position + level2_i + 1, item.childs[level2_i])
                            }
                            lineAdapter_tmp.notifyDataSetChanged()
                        } else {
                            //收起
                            val lineAdapter_tmp: LineAdapter = nodeList.adapter as LineAdapter
                            item.state = 0
                            // delData receives the group's cid; the lines inserted by expanding
                            // share that cid.
                            lineAdapter_tmp.delData(item.cid.toInt())
                            lineAdapter_tmp.notifyDataSetChanged()
                        }
                    }
                }
        }
    }

    /**
     * Builds the blocking loading overlay, hidden until showLoading. Because onCreate adds it
     * after the header and list, it covers both, and being clickable it swallows taps while shown.
     */
    fun loading_layout(): Unit {
        val screenWidth : Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight : Float = (resources.displayMetrics.heightPixels / resources.displayMetrics.density)
        loading_node_bg = FrameLayout(this)
        loading_node_bg.setBackgroundColor(Color.argb(160,0,0,0))
        loading_node_bg.setVisibility(View.GONE)
        loading_node_bg.setClickable(true)
        val loading_node_bgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        loading_node_bgParams.gravity = Gravity.CENTER
        addContentView(loading_node_bg,loading_node_bgParams)

        val alert_layout = FrameLayout(this)
        alert_layout.setBackgroundColor(Color.argb(128,0,0,0))

        val alert_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        alert_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.5).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.4).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layoutParams.gravity = Gravity.CENTER
        var alert_layoutDrawable = GradientDrawable()
        alert_layoutDrawable.setCornerRadius(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(screenWidth*0.02).toFloat(),resources.displayMetrics).toInt().toFloat()
        )
        alert_layoutDrawable.setColor(Color.parseColor("#2D3344"))
        alert_layout.setBackground(alert_layoutDrawable)
        loading_node_bg.addView(alert_layout,alert_layoutParams)

        val progressBar = ProgressBar(this)
        progressBar.isIndeterminate = true
        progressBar.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_profile))
        val progparams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A negative top margin of 5.5% of the width lifts the centered spinner above the box's
        // middle, leaving room for the text placed 9.5% of the width below it.
        progparams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0-screenWidth*0.055).toFloat(),
            resources.displayMetrics
        ).toInt()
        progparams.gravity = Gravity.CENTER
        progparams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        progparams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.15).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layout.addView(progressBar,progparams)

        val login_msg = TextView(this)
        login_msg.setText("数据载入中...")
        login_msg.setTextColor(Color.rgb(255,255,255))
        // This size is in sp and follows the screen height, unlike the other sizes in the box: 780
        // dp gives 11.7 sp.
        login_msg.setTextSize((screenHeight*0.015).toFloat())
        login_msg.setGravity(Gravity.CENTER)
        val login_msgParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        login_msgParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.095).toFloat(),
            resources.displayMetrics
        ).toInt()
        login_msgParams.gravity = Gravity.CENTER
        login_msgParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.25).toFloat(),
            resources.displayMetrics
        ).toInt()
        login_msgParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (screenWidth*0.1).toFloat(),
            resources.displayMetrics
        ).toInt()
        alert_layout.addView(login_msg,login_msgParams)
    }

    /**
     * Visibility is a single flag, not a count, so one hideLoading clears the overlay however many
     * callers showed it; loading_layout must have run first.
     */
    fun showLoading(): Unit{
        loading_node_bg.setVisibility(View.VISIBLE)
    }

    fun hideLoading(): Unit{
        loading_node_bg.setVisibility(View.GONE)
    }

    /**
     * Called from NodeListTask.onPostExecute after each load. It attaches lineAdapter to the list
     * (the first attachment is what makes the rows appear), refreshes it, hides the loading
     * overlay and then lets updateList extend the list to the bottom marker.
     */
    fun updateUI(): Unit{
        nodeList.setAdapter(lineAdapter)
        Log.e("TAG","setAdapter..."+nodeList.adapter.count)
        lineAdapter.notifyDataSetChanged()
        hideLoading()
        updateList()
    }

    /**
     * Grows the list when its bottom ends above the zero-height bottom_line marker, so the list
     * reaches the bottom of the content area.
     */
    fun updateList(): Unit{
        val screenWidth: Float = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenHeight: Float =
            (resources.displayMetrics.heightPixels / resources.displayMetrics.density)
        val cur_locationOnScreen = IntArray(2)
        bottom_line.getLocationOnScreen(cur_locationOnScreen)
        val keyword_locationOnScreen = IntArray(2)
        nodeList.getLocationOnScreen(keyword_locationOnScreen)
        Log.e("TAG", "list_layout: ${cur_locationOnScreen[1]} , ${keyword_locationOnScreen[1]}")
        Log.e("TAG", "list_layout: ${bottom_line.getBottom()} , ${nodeList.getBottom()}")
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarheight = resources.getDimensionPixelSize(resourceId)
        val resourceId2 = resources.getIdentifier("status_bar_height", "dimen", "android")
        navigationBarheight = (navigationBarheight / resources.displayMetrics.density).toInt()
        val statusBarheight = resources.getDimensionPixelSize(resourceId2) / resources.displayMetrics.density
        // list height still missing to reach the bottom of the screen
        val extraWidth: Float =
            (bottom_line.getBottom() - nodeList.getBottom().toFloat()) / resources.displayMetrics.density

        // The gap is in dp: marker bottom 2200 px and list bottom 2100 px at density 3 add 33.3
        // dp. If neither view has been laid out yet both bottoms are 0, the gap is 0 and the
        // height stays; once extended the gap is 0, so later calls change nothing.
        if (extraWidth > 0) {
            val node_listParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            node_listParams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (screenHeight * 0.07).toFloat(),
                resources.displayMetrics
            ).toInt()
            node_listParams.gravity = Gravity.TOP
            node_listParams.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidth.toFloat(),
                resources.displayMetrics
            ).toInt()
            // The new height is the list_layout height plus the gap, recomputed from scratch
            // rather than added to the current height.
            node_listParams.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (screenHeight * 0.93 - statusBarheight + extraWidth).toFloat(),
                resources.displayMetrics
            ).toInt()
            nodeList.setLayoutParams(node_listParams)
        }
    }

    /**
     * The order is required: head_layout creates lineAdapter, list_layout creates nodeList and
     * bottom_line, and loading_layout creates the overlay that showLoading and the tasks use.
     * loading_layout also runs last so its overlay sits on top.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        head_layout()
        list_layout()
        loading_layout()
        // An exception while starting the load is printed and the activity carries on with an
        // empty list.
        try {
            showLoading()
            val obj = NodeListTask()
            obj.execute(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CommUrlApi.getMyInfoInterval(this)
        CommUrlApi.getUpdateInterval(this)
    }

    /**
     * Leaving this empty and not calling super means the system back action does nothing here;
     * only the header's back icon closes the screen.
     */
    override fun onBackPressed() {

    }

}
