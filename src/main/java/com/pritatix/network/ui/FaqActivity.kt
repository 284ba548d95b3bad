/*
 * Shows a list of frequently asked questions built entirely from code-created views, stacked with
 * addContentView: a header bar, a full-width ListView, a hidden loading mask and, on demand, modal
 * dialogs. onCreate builds the header, list and mask in that order, shows the mask and starts
 * FaqListTask. The task reads the "api_faq" address from shared preferences, fetches it through
 * CommUrlApi off the main thread and parses its "data" array into question rows. Back on the main
 * thread the task hands the rows to listAdapter and calls updateUI, which attaches the adapter,
 * hides the mask and stretches the list down to the bottom of the screen. Tapping a question
 * inserts or removes an answer row beneath it, and a result for request code 10087 repeats the
 * whole load.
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
import android.view.ViewGroup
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
 * Every size in this class is taken from the screen in dp: w and h are the pixel width and height
 * divided by density, each size is a fraction of them, and applyDimension turns that back into
 * pixels before toInt truncates it.
 */
class FaqActivity : BaseActivity() {
    private lateinit var head_bg: FrameLayout
    /**
     * Full-screen mask that loading_layout creates as GONE; showLoading and hideLoading only
     * toggle its visibility, so loading_layout must run before either of them.
     */
    private lateinit var loading_node_bg: FrameLayout
    private lateinit var nodeList: ListView
    /**
     * Written by FaqListTask through its _this reference and set on nodeList only in updateUI;
     * until then nodeList has no adapter and shows no rows.
     */
    lateinit var listAdapter: FaqAdapter
    /**
     * Zero-height view that list_layout pins to the bottom of the content frame; updateList
     * compares the list's bottom edge against it.
     */
    private lateinit var bottom_line: TextView

    /**
     * Reads from the private preferences file "com.pritatix.network" (mode 0 is MODE_PRIVATE); a
     * missing key yields the default "", and the string template turns the nullable result into a
     * non-null String.
     */
    fun getLocalKV(context: Context, key: String): String {
        return "${context.getSharedPreferences("com.pritatix.network", 0).getString(key, "")}"
    }

    /**
     * commit writes the change to disk before it returns, on whichever thread calls it.
     */
    fun setLocalKV(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences("com.pritatix.network", 0).edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun head_layout() {
        // rh is the header's share of the screen height; list_layout uses the same 0.07 as the
        // list's top margin, so the list begins right where the header ends.
        val rh = 0.07
        // Example: 1080 x 2340 px at density 3 gives w = 360 and h = 780, so the header is 0.07 *
        // 780 = 54.6 dp, which applyDimension turns into 163.8 px and toInt truncates to 163.
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        // The decor view takes the same color as the header and the list, so any area the
        // absolutely sized views leave uncovered shows that color too.
        window.decorView.setBackgroundColor(Color.parseColor("#1D222E"))
        head_bg = FrameLayout(this)
        head_bg.setBackgroundColor(Color.parseColor("#1D222E"))
        val head_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_bg_param.gravity = Gravity.LEFT
        head_bg_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, resources.displayMetrics).toInt()
        head_bg_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (rh*h).toFloat(), resources.displayMetrics).toInt()
        // addContentView stacks the header above the layout_line content set in onCreate; the
        // views added later (list, mask, dialogs) are drawn above it in the order they are added.
        this.addContentView(head_bg,head_bg_param)

        //返回
        var head_back = ImageView(this)
        head_back.setImageResource(R.drawable.back)
        head_back.setOnClickListener {
            finish()
        }
        val back_on_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        back_on_param.gravity = Gravity.LEFT
        // The back icon is a square whose side equals the header height, 0.07h.
        back_on_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (rh*h).toFloat(), resources.displayMetrics).toInt()
        back_on_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (rh*h).toFloat(), resources.displayMetrics).toInt()
        head_bg.addView(head_back,back_on_param)
        var head_title = TextView(this)
        head_title.setText("常见问题")
        head_title.setTextColor(Color.parseColor("#FCF1DE"))
        head_title.setGravity(Gravity.CENTER)
        // setTextSize with one argument takes sp, so the title scales with screen width: 0.045 *
        // 360 = 16.2 sp.
        head_title.setTextSize((w*0.045).toFloat())
        val head_title_param = FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_title_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        // The title spans 35% to 65% of the screen width and is therefore centered: with w = 360
        // it starts at 126 dp and is 108 dp wide.
        head_title_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.35).toFloat(),resources.displayMetrics).toInt()
        head_title_param.gravity = Gravity.LEFT
        head_title_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.3).toFloat(), resources.displayMetrics).toInt()
        head_title_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  (h*0.08).toFloat(), resources.displayMetrics).toInt()
        head_bg.addView(head_title,head_title_param)

        // The adapter is created here, empty, because FaqListTask hands its rows to it.
        // head_layout must therefore run before the task starts. The adapter is attached to
        // nodeList only later, in updateUI.
        listAdapter = FaqAdapter(this)
        listAdapter.setList(ArrayList<FaqItem>(0));
    }

    /**
     * Adds a modal two-button dialog above everything already on screen. Each call adds a new
     * overlay, and pressing either button hides that overlay and then runs the matching callback.
     */
    fun build_alert2(title:String,msg:String,cancel:String,sure:String,cancel_callback:()->Unit,sure_callback:()->Unit) {
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        // A 160/255 translucent black layer covering the screen; because it is clickable it
        // consumes touches, so the views underneath cannot be tapped while the dialog is visible.
        val node_bg = FrameLayout(this)
        node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0))
        node_bg.isClickable = true
        node_bg.visibility = View.VISIBLE
        val node_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        node_bg_param.gravity = Gravity.CENTER
        this.addContentView(node_bg, node_bg_param)

        var panel_bg = FrameLayout(this)
        panel_bg.setBackgroundColor(Color.parseColor("#2D3344"))
        panel_bg.isClickable = true
        panel_bg.visibility = View.VISIBLE
        val panel_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The MATCH_PARENT values given to the constructor are overwritten: the panel is 0.8w by
        // 0.6w, both taken from the width, which is 288 by 216 dp on a 360 dp screen.
        panel_bg_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.8).toFloat(), resources.displayMetrics).toInt()
        panel_bg_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.6).toFloat(), resources.displayMetrics).toInt()
        panel_bg_param.gravity = Gravity.CENTER
        var panel_shape = GradientDrawable()
        panel_shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat())
        panel_shape.setColor(Color.parseColor("#2D3344"))
        panel_bg.setBackground(panel_shape)
        node_bg.addView(panel_bg, panel_bg_param)


        var head_title = TextView(this)
        head_title.setText(title)
        head_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        head_title.setTextColor(Color.parseColor("#FCF1DE"))
        head_title.setTextSize((w*0.055).toFloat())
        head_title.setSingleLine(true)
        head_title.setGravity(Gravity.CENTER)
        val head_title_param = FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_title_param.gravity = Gravity.LEFT
        head_title_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.8).toFloat(), resources.displayMetrics).toInt()
        head_title_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.1).toFloat(), resources.displayMetrics).toInt()
        var title_shape = GradientDrawable()
        // cornerRadii takes x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
        // so only the title's two top corners are rounded, matching the panel's rounded top.
        title_shape.cornerRadii = floatArrayOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            0f,0f,0f,0f)
        title_shape.setColor(Color.parseColor("#F2AA36"))
        head_title.setBackground(title_shape)
        panel_bg.addView(head_title,head_title_param)

        //消息
        var head_msg = TextView(this)
        head_msg.setText(msg)
        head_msg.setTextColor(Color.parseColor("#FCF1DE"))
        head_msg.setTextSize((w*0.04).toFloat())
        head_msg.setSingleLine(false)
        head_msg.setGravity(Gravity.CENTER)
        val head_msg_param = FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_msg_param.gravity = Gravity.CENTER
        // The message box is 0.7w by 0.4w and centered in the panel, so on a 360 dp screen it runs
        // from 36 to 180 dp down and meets the button row at 0.5w.
        head_msg_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.7).toFloat(), resources.displayMetrics).toInt()
        head_msg_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.4).toFloat(), resources.displayMetrics).toInt()
        panel_bg.addView(head_msg,head_msg_param)

        //cancel按钮
        var act_cancel = TextView(this)
        act_cancel.setText(cancel)
        act_cancel.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF))
        act_cancel.setTextSize((w * 0.05).toFloat())
        act_cancel.setGravity(Gravity.CENTER)
        val act_cancel_param =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Both buttons sit at top 0.5w with height 0.1w, so they end at 0.6w, the panel's bottom
        // edge; cancel covers the left 0.4w of the panel and sure the right 0.4w.
        act_cancel_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.5).toFloat(), resources.displayMetrics).toInt()
        act_cancel_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
        act_cancel_param.gravity = Gravity.LEFT
        act_cancel_param.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.4).toFloat(), resources.displayMetrics).toInt()
        act_cancel_param.height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.1).toFloat(), resources.displayMetrics).toInt()
        panel_bg.addView(act_cancel, act_cancel_param)
        var cancel_shape = GradientDrawable()
        // Only the last pair, bottom-left, is rounded, so the cancel button follows the panel's
        // lower-left corner.
        cancel_shape.cornerRadii = floatArrayOf(
            0f, 0f, 0f, 0f,
            0f, 0f, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (w * 0.02).toFloat(),
                resources.displayMetrics
            ).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.02).toFloat(), resources.displayMetrics)
                .toInt().toFloat()
        )
        cancel_shape.setColor(Color.parseColor("#F2AA36"))
        act_cancel.setBackground(cancel_shape)


        //确定按钮
        var act_sure = TextView(this)
        act_sure.setText(sure)
        act_sure.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF))
        act_sure.setTextSize((w * 0.05).toFloat())
        act_sure.setGravity(Gravity.CENTER)
        val act_sure_param =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        act_sure_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.5).toFloat(), resources.displayMetrics).toInt()
        act_sure_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.4).toFloat(), resources.displayMetrics).toInt()
        act_sure_param.gravity = Gravity.LEFT
        act_sure_param.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.4).toFloat(), resources.displayMetrics).toInt()
        act_sure_param.height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.1).toFloat(), resources.displayMetrics).toInt()
        var sure_shape = GradientDrawable()
        // Only the third pair, bottom-right, is rounded, so the sure button follows the panel's
        // lower-right corner.
        sure_shape.cornerRadii = floatArrayOf(
            0f, 0f, 0f, 0f,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (w * 0.02).toFloat(),
                resources.displayMetrics
            ).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.02).toFloat(), resources.displayMetrics)
                .toInt().toFloat(), 0f, 0f
        )
        sure_shape.setColor(Color.parseColor("#F2AA36"))
        panel_bg.addView(act_sure, act_sure_param)
        act_sure.setBackground(sure_shape)




        var h_divider = TextView(this);
        h_divider.setBackgroundColor(Color.parseColor("#FFFFFF"));
        val h_divider_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The horizontal divider sits 1 dp above the button row and spans the full 0.8w panel
        // width.
        h_divider_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.5-1).toFloat(), resources.displayMetrics).toInt();
        h_divider_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt();
        h_divider_param.gravity = Gravity.LEFT
        h_divider_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.8).toFloat(), resources.displayMetrics).toInt();
        h_divider_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt();
        panel_bg.addView(h_divider,h_divider_param);

        var v_divider = TextView(this);
        v_divider.setBackgroundColor(Color.parseColor("#FFFFFF"));
        val v_divider_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centered horizontally in the 0.8w panel, the vertical divider falls at 0.4w, the seam
        // between the two buttons, and runs their full 0.1w height.
        v_divider_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.5).toFloat(), resources.displayMetrics).toInt();
        v_divider_param.gravity = Gravity.CENTER_HORIZONTAL
        v_divider_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt();
        v_divider_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.1).toFloat(), resources.displayMetrics).toInt();
        panel_bg.addView(v_divider,v_divider_param);

        // Each handler sets the overlay to GONE before it runs its callback; the overlay is only
        // hidden and stays in the view hierarchy.
        act_sure.setOnClickListener {
            node_bg.visibility = View.GONE
            sure_callback();
        }
        act_cancel.setOnClickListener {
            node_bg.visibility = View.GONE
            cancel_callback()
        }
    }

    /**
     * Builds the same overlay, panel, title and message as build_alert2, but with a single button
     * across the panel and no dividers.
     */
    fun build_alert(title:String,msg:String,sure:String,sure_callback:()->Unit) {
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        val node_bg = FrameLayout(this)
        node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0))
        node_bg.isClickable = true
        node_bg.visibility = View.VISIBLE
        val node_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        node_bg_param.gravity = Gravity.CENTER
        this.addContentView(node_bg, node_bg_param)

        var panel_bg = FrameLayout(this)
        panel_bg.setBackgroundColor(Color.parseColor("#2D3344"))
        panel_bg.isClickable = true
        panel_bg.visibility = View.VISIBLE
        val panel_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        panel_bg_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.8).toFloat(), resources.displayMetrics).toInt()
        panel_bg_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.6).toFloat(), resources.displayMetrics).toInt()
        panel_bg_param.gravity = Gravity.CENTER
        var panel_shape = GradientDrawable()
        panel_shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat())
        panel_shape.setColor(Color.parseColor("#2D3344"))
        panel_bg.setBackground(panel_shape)
        node_bg.addView(panel_bg, panel_bg_param)


        var head_title = TextView(this)
        head_title.setText(title)
        head_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        head_title.setTextColor(Color.parseColor("#FCF1DE"))
        head_title.setTextSize((w*0.05).toFloat())
        head_title.setSingleLine(true)
        head_title.setGravity(Gravity.CENTER)
        val head_title_param = FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_title_param.gravity = Gravity.LEFT
        head_title_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.8).toFloat(), resources.displayMetrics).toInt()
        head_title_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.1).toFloat(), resources.displayMetrics).toInt()
        var title_shape = GradientDrawable()
        title_shape.cornerRadii = floatArrayOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), resources.displayMetrics).toInt().toFloat(),
            0f,0f,0f,0f)
        title_shape.setColor(Color.parseColor("#F2AA36"))
        head_title.setBackground(title_shape)
        panel_bg.addView(head_title,head_title_param)

        //消息
        var head_msg = TextView(this)
        head_msg.setText(msg)
        head_msg.setTextColor(Color.parseColor("#FCF1DE"))
        head_msg.setTextSize((w*0.04).toFloat())
        head_msg.setSingleLine(false)
        head_msg.setGravity(Gravity.CENTER)
        val head_msg_param = FrameLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        head_msg_param.gravity = Gravity.CENTER
        head_msg_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.7).toFloat(), resources.displayMetrics).toInt()
        head_msg_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.4).toFloat(), resources.displayMetrics).toInt()
        panel_bg.addView(head_msg,head_msg_param)


        //确定按钮
        var act_sure = TextView(this)
        act_sure.setText(sure)
        act_sure.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF))
        act_sure.setTextSize((w * 0.05).toFloat())
        act_sure.setGravity(Gravity.CENTER)
        val act_sure_param =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        act_sure_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.5).toFloat(), resources.displayMetrics).toInt()
        act_sure_param.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt()
        act_sure_param.gravity = Gravity.LEFT
        // The single button spans the whole 0.8w panel width, and its radii round both bottom
        // pairs, so it fills the panel's lower edge.
        act_sure_param.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.8).toFloat(), resources.displayMetrics).toInt()
        act_sure_param.height =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.1).toFloat(), resources.displayMetrics).toInt()
        var sure_shape = GradientDrawable()
        sure_shape.cornerRadii = floatArrayOf(
            0f, 0f, 0f, 0f,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (w * 0.02).toFloat(),
                resources.displayMetrics
            ).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.02).toFloat(), resources.displayMetrics)
                .toInt().toFloat(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.02).toFloat(), resources.displayMetrics)
                .toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.02).toFloat(), resources.displayMetrics)
                .toInt().toFloat()
        )
        sure_shape.setColor(Color.parseColor("#F2AA36"))
        panel_bg.addView(act_sure, act_sure_param)
        act_sure.setBackground(sure_shape)



        // Hides the overlay before calling sure_callback; the overlay stays in the view hierarchy.
        act_sure.setOnClickListener {
            node_bg.visibility = View.GONE
            sure_callback();
        }
    }





    fun showLines(line_str: String) {

    }

    /**
     * Only request code 10087 is handled, whatever resultCode and data hold. A new FaqListTask
     * instance is created because an AsyncTask can be executed only once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 10087)
        {
            showLoading()
            FaqListTask().execute(this)
        }
    }

    fun list_layout() {
        val rh = 0.07
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        // bottom_line has zero height and gravity BOTTOM, so its bottom edge marks the bottom of
        // the content frame for updateList.
        bottom_line = TextView(this)
        val bottom_line_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bottom_line_param.gravity = Gravity.BOTTOM
        bottom_line_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, resources.displayMetrics).toInt();
        bottom_line_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt();
        this.addContentView(bottom_line, bottom_line_param)

        nodeList = ListView(this)
        nodeList.setBackgroundColor(Color.parseColor("#1D222E"))
        nodeList.setOnItemClickListener { parent, view, position, id ->
            var model=nodeList.getItemAtPosition(position) as FaqItem;
            // a question row toggles an answer row right below it
            if(model.region == 1) {
                // Example: with rows [Q1, Q2], tapping Q1 (position 0, state 0) gives [Q1, A1, Q2]
                // and sets Q1.state to 1; tapping Q1 again calls delData(1) and returns to [Q1,
                // Q2].
                if (model.state == 0) {
                    // The adapter is read back from nodeList; no row can be tapped before updateUI
                    // attaches it, since the list is empty until then.
                    var listAdapter = nodeList.adapter as FaqAdapter
                    model.state = 1
                    // The answer row copies q and a from its question; region is left as FaqItem
                    // constructs it, so the row acts as a question only if that value is 1.
                    var answer = FaqItem()
                    answer.q = model.q
                    answer.a = model.a
                    listAdapter.addData(position+1,answer)
                    listAdapter.notifyDataSetChanged()
                } else {
                    var listAdapter = nodeList.adapter as FaqAdapter
                    model.state = 0
                    // Removal assumes the answer is still at position + 1, where the branch above
                    // inserted it.
                    listAdapter.delData(position + 1)
                    listAdapter.notifyDataSetChanged()
                }
            }
        }


        var identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        var status_bar_id = resources.getIdentifier("status_bar_height", "dimen", "android");
        var nv_height = resources.getDimensionPixelSize(identifier);
        val status_bar_height = resources.getDimensionPixelSize(status_bar_id);
        // The status bar height is converted from px to dp, for example 72 px at density 3 is 24
        // dp.
        val status_bar_height_scaled = status_bar_height / resources.displayMetrics.density;
        val nodeList_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        nodeList_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (rh*h).toFloat(), resources.displayMetrics).toInt()
        nodeList_param.gravity = Gravity.TOP
        nodeList_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, resources.displayMetrics).toInt()
        // The height is 0.93h minus the status bar: with h = 780 and a 24 dp status bar, the 54.6
        // dp top margin plus 701.4 dp of height ends 756 dp down. updateList later adds any space
        // still left below.
        nodeList_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.93-status_bar_height_scaled).toFloat(), resources.displayMetrics).toInt()
        this.addContentView(nodeList,nodeList_param);
    }
    fun loading_layout() {
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        loading_node_bg = FrameLayout(this)
        loading_node_bg.setBackgroundColor(Color.argb(160,0,0,0))
        // The mask starts GONE; once shown it is clickable, so it takes the touches meant for the
        // header and the list.
        loading_node_bg.visibility = View.GONE
        loading_node_bg.isClickable=true
        val mask_bg_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mask_bg_param.gravity = Gravity.CENTER
        this.addContentView(loading_node_bg, mask_bg_param)

        val loading_node_bg2 = FrameLayout(this)
        loading_node_bg2.setBackgroundColor(Color.argb(128,0,0,0))
        val loading_node_bg2_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        loading_node_bg2_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, resources.displayMetrics).toInt();
        // The inner panel is 0.5w by 0.4w and centered, so it is 180 by 144 dp at w = 360.
        loading_node_bg2_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.5 * w).toFloat(), resources.displayMetrics).toInt();
        loading_node_bg2_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.4 * w).toFloat(), resources.displayMetrics).toInt();
        loading_node_bg2_param.gravity = Gravity.CENTER
        var panel_shape = GradientDrawable()
        panel_shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*w).toFloat(),resources.displayMetrics).toInt().toFloat())
        panel_shape.setColor(Color.parseColor("#2D3344"));
        loading_node_bg2.setBackground(panel_shape)

        loading_node_bg.addView(loading_node_bg2, loading_node_bg2_param)


        var loading_node = ProgressBar(this)
        loading_node.isIndeterminate=true
        loading_node.indeterminateDrawable = resources.getDrawable(R.drawable.loading_profile)
        val loading_node_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With CENTER gravity, a negative top margin moves the 0.15w spinner up by 0.055w (19.8 dp
        // at w = 360), and the label below is moved down by 0.095w, so the two stack inside the
        // panel.
        loading_node_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (-0.055 * w).toFloat(), resources.displayMetrics).toInt();
        loading_node_param.gravity = Gravity.CENTER
        loading_node_param.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * w).toFloat(),
            resources.displayMetrics
        ).toInt();
        loading_node_param.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * w).toFloat(),
            resources.displayMetrics
        ).toInt();

        loading_node_bg2.addView(loading_node, loading_node_param)


        var loading_node_wait = TextView(this)
        loading_node_wait.text = "数据载入中..."
        loading_node_wait.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF))
        // The label size follows the screen height instead of the width: 0.015 * 780 = 11.7 sp.
        loading_node_wait.setTextSize((h * 0.015).toFloat())
        loading_node_wait.gravity = Gravity.CENTER
        val loading_node_wait_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loading_node_wait_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.095 * w).toFloat(), resources.displayMetrics).toInt();
        loading_node_wait_param.gravity = Gravity.CENTER
        loading_node_wait_param.width =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.25 * w).toFloat(), resources.displayMetrics).toInt();
        loading_node_wait_param.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (w * 0.1).toFloat(),
            resources.displayMetrics
        ).toInt();

        loading_node_bg2.addView(loading_node_wait, loading_node_wait_param)

    }

    /**
     * Relies on loading_layout having assigned loading_node_bg; calling it earlier throws because
     * the field is lateinit.
     */
    fun showLoading() {
        loading_node_bg.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loading_node_bg.visibility = View.GONE
    }

    /**
     * Called from onPostExecute on the main thread after each completed load, including loads that
     * produced no rows, so the mask is hidden in every such case.
     */
    fun updateUI() {
        nodeList.adapter = listAdapter
        Log.e("TAG","setAdapter...${nodeList.adapter.count}")
        listAdapter.notifyDataSetChanged()
        hideLoading()
        // updateList runs after the adapter is set and the mask is hidden; it reads the edges left
        // by the last completed layout pass.
        updateList()
    }

    fun updateList() {
        val w = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val h = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        // The location arrays and logs only report positions; the decision below uses the bottom
        // properties of the two views.
        var bottom_line_location = IntArray(2)
        bottom_line.getLocationOnScreen(bottom_line_location);
        var list_location = IntArray(2)
        nodeList.getLocationOnScreen(list_location);
        Log.e("TAG","list_layout: ${bottom_line_location[1]} , ${list_location[1]}")
        Log.e("TAG","list_layout: ${bottom_line.bottom} , ${nodeList.bottom}")

        var identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        var status_bar_id = resources.getIdentifier("status_bar_height", "dimen", "android");

        val x_nv_height = resources.getDimensionPixelSize(identifier);

        val status_bar_height = resources.getDimensionPixelSize(status_bar_id);
        val status_bar_height_scaled = status_bar_height / resources.displayMetrics.density;

        // stretch the list down to the bottom marker when it ends above it
        var gap = (bottom_line.bottom - nodeList.bottom)/ resources.displayMetrics.density;
        // The bottoms are px values from the last layout pass; before any layout both are 0, which
        // gives a gap of 0 and no change. Example: bottom_line.bottom 2268 and nodeList.bottom
        // 2208 at density 3 give a gap of 20 dp, which is added to the 0.93h height.
        if(gap > 0f) {
            // New LayoutParams replace the old ones completely, so the top margin (0.07h, the same
            // as rh) and the width are recomputed as in list_layout.
            val nodeList_param = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            nodeList_param.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.07*h).toFloat(), resources.displayMetrics).toInt()
            nodeList_param.gravity = Gravity.TOP
            nodeList_param.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, resources.displayMetrics).toInt()
            nodeList_param.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.93-status_bar_height_scaled+gap).toFloat(), resources.displayMetrics).toInt()
            nodeList.layoutParams=nodeList_param
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_line)
        // The order matters: head_layout creates listAdapter, list_layout creates nodeList and
        // bottom_line, and loading_layout creates loading_node_bg, and showLoading and the task's
        // onPostExecute use all of them.
        head_layout()
        list_layout()
        loading_layout()
        // If execute throws, the exception is only printed, and the mask that showLoading already
        // displayed stays up.
        try {
            showLoading()
            FaqListTask().execute(this)
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
        CommUrlApi.getMyInfoInterval(this)
        CommUrlApi.getUpdateInterval(this)

    }

    /**
     * The empty override means the system back key does nothing on this screen; the header arrow,
     * which calls finish, is the way out.
     */
    override fun onBackPressed() {
    }

    /**
     * A nested class, not an inner one, so it reaches the activity only through the Context passed
     * to execute, which doInBackground casts to FaqActivity; any other Context fails that cast.
     */
    class FaqListTask() : AsyncTask<Context, Void, String>() {
        lateinit var context: Context
        lateinit var _this: FaqActivity
        /**
         * Holds the parsed reply; it is assigned only after a non-empty response parses.
         */
        lateinit var jsonObj: JSONObject
        // The rows are read into this list off the main thread; onPostExecute hands it to the
        // adapter. It stays null when the reply does not parse.
        var rows: MutableList<FaqItem>? = null

        /**
         * Uses the same file and default as FaqActivity.getLocalKV, so values written by either
         * one are visible to the other.
         */
        fun getLocalKV(context: Context, key: String): String {
            return "${context.getSharedPreferences("com.pritatix.network", 0).getString(key, "")}"
        }

        fun setLocalKV(context: Context, key: String, value: String) {
            val editor = context.getSharedPreferences("com.pritatix.network", 0).edit()
            editor.putString(key, value)
            editor.commit()
        }

        /**
         * Returns "" without any request when no "api_faq" address is stored. The list is then left
         * as it was, but updateUI still runs and hides the loading mask.
         */
        fun getList(context: Context): String {
            // The address is read through _this while the request goes through context;
            // doInBackground sets both to the same activity before calling this.
            var url = getLocalKV(_this,"api_faq")
            if(""==url) {
                return ""
            }
            // Runs on the AsyncTask worker thread. An empty response skips parsing and leaves rows
            // null, so onPostExecute does not touch the adapter's current list.
            var response = CommUrlApi.getAction(context,url);
            if(response.length>0) {
                try {
                    jsonObj = JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return ""
                }

                // The list is replaced only after the response parses, so an unparsable response
                // keeps the previous items.
                rows = mutableListOf()
                Log.e("TAG","getNodeList...")
                // "data" must be a JSONArray of JSONObjects. Any other "data" leaves the list
                // empty; an element of another type fails the cast below, which is not caught.
                if(jsonObj.optJSONArray("data") != null)
                {
                    var res = jsonObj.get("data") as JSONArray
                    Log.e("TAG","getNodeList...res${res.length()}")
                    // 0..length-1 is an empty range when the array has no elements; rows then
                    // stays an empty list, and that still replaces the adapter's list with an
                    // empty one.
                    for (i in 0..res.length()-1) {
                        var q = res.get(i) as JSONObject
                        var item = FaqItem()
                        // Every parsed row is a collapsed question: region 1 makes it respond in
                        // list_layout's click listener, and state keeps FaqItem's initial value,
                        // which that listener treats as collapsed when it is 0.
                        item.region=1
                        if(q.has("q")) {
                            // A missing key leaves the field as FaqItem constructs it; a JSON null
                            // becomes the text "null" through toString, and a number becomes its
                            // decimal text.
                            item.q = q.get("q").toString()
                        }
                        if(q.has("a")) {
                            item.a = q.get("a").toString()
                        }
                        rows!!.add(item)
                    }
                }
                // onPostExecute does not read the returned string; the data reaches the screen
                // only through rows.
                return response
            }
            return response
        }

        /**
         * Runs off the main thread; params[0] must be the FaqActivity that started the task, since
         * both fields below are taken from it.
         */
        override fun doInBackground(vararg params: Context): String {
            context = params[0];
            _this = context as FaqActivity
            return getList(context)
        }

        /**
         * Runs on the main thread, where the adapter and the views may be changed; a null rows
         * keeps the previous list, but updateUI still runs.
         */
        override fun onPostExecute(result: String) {
            rows?.let { _this.listAdapter.setList(it) }
            _this.updateUI()
        }

        override fun onPreExecute() {
        }
    }
}
