/*
 * Shows the user's tickets in a list, loaded from a URL stored in shared preferences, with every
 * view built in code over the inflated layout. onCreate builds the header, the list and the
 * loading overlay in that order, shows the overlay and starts a TicketListTask. The task reads the
 * URL, fetches and parses the response off the main thread, then on the main thread hands the rows
 * to ticketAdapter and calls updateUI. updateUI binds the adapter, hides the overlay and stretches
 * the list toward bottom_line. The same reload runs when a result arrives for request code 10087,
 * and build_alert and build_alert2 draw one- and two-button modal dialogs sized from the screen
 * width. The lateinit views are assigned only by the three layout methods, so those must run
 * before showLoading, hideLoading, updateUI or updateList.
 */
package com.pritatix.network.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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

class TicketActivity : BaseActivity() {
    /**
     * Created in list_layout. updateUI binds ticketAdapter to it, and updateList may replace its
     * layout params to make it taller.
     */
    private lateinit var nodeList: ListView
    /**
     * Public because TicketListTask is a nested class with no outer reference and reaches the
     * adapter through the activity it is passed. It is assigned in head_layout, so head_layout
     * must have run before any task reaches onPostExecute.
     */
    lateinit var ticketAdapter: TicketAdapter
    /**
     * Full-screen dimmed overlay built by loading_layout. It starts hidden and is toggled by
     * showLoading and hideLoading.
     */
    private lateinit var loading_node_bg: FrameLayout
    /**
     * Zero-height marker pinned to the bottom of the content area. updateList compares its bottom
     * edge with the list's bottom edge to find unused space below the list.
     */
    private lateinit var bottom_line: TextView
    /**
     * Header strip created in head_layout, holding the back icon and the title.
     */
    private lateinit var head_bg :FrameLayout

    /**
     * Reads from the app's private preferences file "com.pritatix.network". A key that was never
     * stored yields the "" default, which getTicketList treats as no URL. TicketListTask keeps its
     * own copy that reads the same file.
     */
    fun getLocalKV(context: Context, key: String): String {
        return context.getSharedPreferences("com.pritatix.network", Context.MODE_PRIVATE).getString(key, "").toString()
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns. It goes to the
     * same file that both getLocalKV copies read.
     */
    fun setLocalKV(context: Context, key: String, value: String) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("com.pritatix.network", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Builds the header and creates the empty adapter. Sizes are fractions of the screen in dp,
     * converted back to pixels. Example at 1080×2340 px and density 3.0 (360×780 dp): the header
     * is 54.6 dp tall, which is 163 px after toInt truncation, and the title is 108 dp wide
     * starting 126 dp from the left.
     */
    fun head_layout() {
        // Width and height are divided by density, so they are dp values. Every applyDimension
        // call below multiplies them back by density to get pixels.
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        // The window background gets the same colour as the header, so areas no view covers match
        // the header.
        window.decorView.setBackgroundColor(Color.parseColor("#1D222E"))

        head_bg = FrameLayout(this@TicketActivity)
        head_bg.setBackgroundColor(Color.parseColor("#1D222E"))
        var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.LEFT

        // Full screen width: the dp width times density gives back roughly widthPixels, apart from
        // float truncation.
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            width.toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * height).toFloat(), resources.displayMetrics
        ).toInt()
        // Added before the list and the loading overlay, so views added later by list_layout and
        // loading_layout draw above it.
        addContentView(head_bg, layoutParams)

        var img_back = ImageView(this@TicketActivity)
        img_back.setImageResource(R.drawable.back)//动态添加图片
        // Tapping the icon calls finish(). This is the only way shown to leave the screen, because
        // onBackPressed ignores the back key.
        img_back.setOnClickListener{
            finish()
        }
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        layoutParams.gravity = Gravity.LEFT
        // Width and height are both 0.07 of the screen height, so the icon is a square exactly as
        // tall as the header.
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * height).toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * height).toFloat(), resources.displayMetrics
        ).toInt()

        head_bg.addView(img_back, layoutParams)

        var head_title = TextView(this@TicketActivity)
        head_title.setText("我的订单")
        head_title.setTextColor(Color.parseColor("#FCF1DE"))
        head_title.setGravity(Gravity.CENTER)

        // setTextSize(float) takes sp, so the title size scales with screen width. At 360 dp it is
        // 16.2 sp.
        val textSizePx = 0.045 * width
        head_title.setTextSize(textSizePx.toFloat())


        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
            )
        layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00f).toFloat(), resources.displayMetrics
        ).toInt()
        // A left margin of 35% plus a width of 30% leaves 35% on the right, which centres the
        // title horizontally in the header.
        layoutParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.35).toFloat(), resources.displayMetrics
        ).toInt()

        layoutParams.gravity = Gravity.LEFT
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.30).toFloat(), resources.displayMetrics
        ).toInt()
        // The title box is 0.08 of the screen height, slightly taller than the 0.07 header that
        // holds it.
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (height*0.08).toFloat(), resources.displayMetrics
        ).toInt()
        head_bg.addView(head_title, layoutParams)


        // The adapter starts with an empty list, so it already exists when TicketListTask hands
        // it the rows.
        ticketAdapter = TicketAdapter(this@TicketActivity)
        //2.生成数据
        var nodes = ArrayList<TicketItem>(0)

        // Starts the adapter with no rows. updateUI sets it on nodeList only after a load
        // finishes.
        ticketAdapter.setList(nodes)
    }

    /**
     * Adds a dimmed full-screen overlay with a centred card: title band, message, cancel button on
     * the left and confirm button on the right. Each call adds a new overlay view. A tap hides
     * that overlay with View.GONE instead of removing it, then runs the matching callback.
     */
    fun build_alert2(title:String,msg:String,cancel:String,sure:String,cancel_callback:()->Unit,sure_callback:()->Unit){
        // Everything in the dialog is sized from the width in dp. At 360 dp the card is 288×216
        // dp, the title band is 36 dp tall and each button is 144×36 dp.
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels
        val density_dpi = resources.displayMetrics.density

        var showing_node = FrameLayout(this@TicketActivity)
        showing_node.setBackgroundColor(Color.argb(160, 0, 0, 0))
        // A clickable full-screen view consumes touches, so while the overlay is visible the list
        // underneath cannot be tapped.
        showing_node.setClickable(true)
        showing_node.setVisibility(View.VISIBLE)
        var showing_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        showing_layoutParams.gravity = Gravity.CENTER

        // addContentView stacks the overlay above every view added earlier, including the loading
        // overlay.
        addContentView(showing_node, showing_layoutParams)
        //主窗口
        var node_bg = FrameLayout(this@TicketActivity)
        node_bg.setBackgroundColor(Color.parseColor("#2D3344"))
        // Makes the card clickable too, so taps on its empty areas stop at the card.
        node_bg.setClickable(true)
        node_bg.setVisibility(View.VISIBLE)
        var bg_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        bg_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.8).toFloat(), resources.displayMetrics
        ).toInt()
        // The card height is also derived from width, not height, so its 0.8:0.6 shape stays the
        // same on any screen height.
        bg_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.6).toFloat(), resources.displayMetrics
        ).toInt()

        bg_layoutParams.gravity = Gravity.CENTER
        var shape = GradientDrawable()

//        对角
        var radius = (0.02*width).toFloat()
        shape.setCornerRadius(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (radius), resources.displayMetrics
            ).toInt().toFloat()
        )

        var color = "#2D3344"
        shape.setColor(Color.parseColor(color))
        node_bg.setBackground(shape)

        showing_node.addView(node_bg, bg_layoutParams)


        //标题
        var tv_title = TextView(this@TicketActivity)
        tv_title.setText(title)
        tv_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        tv_title.setTextColor(Color.parseColor("#FCF1DE"))
        // 0.055 of the width as sp, so 19.8 sp at 360 dp.
        tv_title.setTextSize((width*0.055).toFloat())
        tv_title.setSingleLine(true)
        tv_title.setGravity(Gravity.CENTER)

        var title_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        title_layoutParams.gravity = Gravity.LEFT

        title_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.8).toFloat(), resources.displayMetrics
        ).toInt()
        title_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        var title_shape = GradientDrawable()

//        对角
        title_shape.setCornerRadii(
            floatArrayOf(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
        )
        color = "#F2AA36"
        title_shape.setColor(Color.parseColor(color))
        tv_title.setBackground(title_shape)

        node_bg.addView(tv_title, title_layoutParams)


        //内容
        var tv_msg = TextView(this@TicketActivity)
        tv_msg.setText(msg)
        tv_msg.setTextColor(Color.parseColor("#FCF1DE"))
        tv_msg.setTextSize((width*0.04).toFloat())
        tv_msg.setSingleLine(false)
        tv_msg.setGravity(Gravity.CENTER)

        var msg_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        msg_layoutParams.gravity = Gravity.CENTER
        msg_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.7).toFloat(), resources.displayMetrics
        ).toInt()
        // The message box is 252×144 dp at 360 dp and centred in the 216 dp card. That leaves 36
        // dp above and below it, the same as the title band and the button height.
        msg_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.4).toFloat(), resources.displayMetrics
        ).toInt()
        node_bg.addView(tv_msg, msg_layoutParams)

        //确定
        var button_sure = TextView(this@TicketActivity)
        button_sure.setText(sure)
        button_sure.setTextColor(Color.rgb(255, 255, 255))
        button_sure.setTextSize((width * 0.05).toFloat())
        button_sure.setGravity(Gravity.CENTER)
        var sure_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // A top margin of half the width plus a height of 0.1 of the width puts the button's
        // bottom at 0.6 of the width, exactly the card's bottom edge (180 + 36 = 216 dp at 360
        // dp).
        sure_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.5).toFloat(), resources.displayMetrics
        ).toInt()
        // The confirm button starts 0.4 of the width in, where the 0.4-wide cancel button ends.
        // Together they fill the card's 0.8 of the width.
        sure_layoutParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.4).toFloat(), resources.displayMetrics
        ).toInt()
        sure_layoutParams.gravity = Gravity.LEFT
        sure_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.4).toFloat(), resources.displayMetrics
        ).toInt()
        sure_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        var button_sure_shape = GradientDrawable()
        // Only the third pair, bottom-right, is rounded, matching the card's bottom-right corner
        // under this button.
        button_sure_shape.setCornerRadii(
            floatArrayOf(
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                0.0f,
                0.0f
            )
        )
        color = "#F2AA36"
        button_sure_shape.setColor(Color.parseColor(color))
        button_sure.setBackground(button_sure_shape)
        node_bg.addView(button_sure, sure_layoutParams)

        //取消
        var button_cancel = TextView(this@TicketActivity)
        button_cancel.setText(cancel)
        button_cancel.setTextColor(Color.rgb(255, 255, 255))
        button_cancel.setTextSize((width * 0.05).toFloat())
        button_cancel.setGravity(Gravity.CENTER)
        var cancel_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        cancel_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.5).toFloat(), resources.displayMetrics
        ).toInt()
        // The cancel button sits flush with the card's left edge.
        cancel_layoutParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00  ).toFloat(), resources.displayMetrics
        ).toInt()
        cancel_layoutParams.gravity = Gravity.LEFT
        cancel_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.4).toFloat(), resources.displayMetrics
        ).toInt()
        cancel_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        var button_cancel_shape = GradientDrawable()
        // Only the fourth pair, bottom-left, is rounded, matching the card's bottom-left corner.
        button_cancel_shape.setCornerRadii(
            floatArrayOf(
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat()
            )
        )
        color = "#F2AA36"
        button_cancel_shape.setColor(Color.parseColor(color))
        button_cancel.setBackground(button_cancel_shape)
        node_bg.addView(button_cancel, cancel_layoutParams)

        //分割线
        var left_div = TextView(this@TicketActivity)
        left_div.setBackgroundColor(Color.parseColor("#FFFFFF"))

        var ld_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // The rule's top margin is 1 dp less than the buttons' top margin and it is 1 dp tall, so
        // it lies directly on top of both buttons as a line across the card. At 360 dp it sits at
        // 179 dp.
        ld_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.5-1).toFloat(), resources.displayMetrics
        ).toInt()
        ld_layoutParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00  ).toFloat(), resources.displayMetrics
        ).toInt()
        ld_layoutParams.gravity = Gravity.LEFT
        ld_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.8).toFloat(), resources.displayMetrics
        ).toInt()
        ld_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (1.0f), resources.displayMetrics
        ).toInt()
        node_bg.addView(left_div, ld_layoutParams)

        var center_div = TextView(this@TicketActivity)
        center_div.setBackgroundColor(Color.parseColor("#FFFFFF"))

        var cd_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        cd_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5*width).toFloat(), resources.displayMetrics
        ).toInt()
        // A 1 dp wide, button-tall line centred horizontally falls on the boundary between the two
        // 0.4-wide buttons.
        cd_layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        cd_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (1.0f), resources.displayMetrics
        ).toInt()
        cd_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        node_bg.addView(center_div, cd_layoutParams)

        // Hiding the overlay comes before the callback, so a callback that opens another dialog
        // shows it without the old one still visible.
        button_sure.setOnClickListener {
            //弹窗
            showing_node.setVisibility(View.GONE)
            sure_callback()
        }
        button_cancel.setOnClickListener {
            //弹窗
            showing_node.setVisibility(View.GONE)
            cancel_callback()
        }
    }

    /**
     * Single-button form of build_alert2 with the same overlay, card, title and message sizes. The
     * title text is 0.05 of the width here instead of 0.055, and one confirm button spans the full
     * card width.
     */
    fun build_alert(title:String,msg:String,sure:String,sure_callback:()->Unit){
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels
        val density_dpi = resources.displayMetrics.density

        var showing_node = FrameLayout(this@TicketActivity)
        showing_node.setBackgroundColor(Color.argb(160, 0, 0, 0))
        showing_node.setClickable(true)
        showing_node.setVisibility(View.VISIBLE)
        var showing_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        showing_layoutParams.gravity = Gravity.CENTER

        addContentView(showing_node, showing_layoutParams)
        //主窗口
        var node_bg = FrameLayout(this@TicketActivity)
        node_bg.setBackgroundColor(Color.parseColor("#2D3344"))
        node_bg.setClickable(true)
        node_bg.setVisibility(View.VISIBLE)
        var bg_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        bg_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.8).toFloat(), resources.displayMetrics
        ).toInt()
        bg_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.6).toFloat(), resources.displayMetrics
        ).toInt()

        bg_layoutParams.gravity = Gravity.CENTER
        var shape = GradientDrawable()

//        对角
        var radius = (0.02*width).toFloat()
        shape.setCornerRadius(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (radius), resources.displayMetrics
            ).toInt().toFloat()
        )

        var color = "#2D3344"
        shape.setColor(Color.parseColor(color))
        node_bg.setBackground(shape)

        showing_node.addView(node_bg, bg_layoutParams)


        //标题
        var tv_title = TextView(this@TicketActivity)
        tv_title.setText(title)
        tv_title.setBackgroundColor(Color.parseColor("#F2AA36"))
        tv_title.setTextColor(Color.parseColor("#FCF1DE"))
        tv_title.setTextSize((width*0.05).toFloat())
        tv_title.setSingleLine(true)
        tv_title.setGravity(Gravity.CENTER)

        var title_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        title_layoutParams.gravity = Gravity.LEFT

        title_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.8).toFloat(), resources.displayMetrics
        ).toInt()
        title_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        var title_shape = GradientDrawable()

//        对角
        title_shape.setCornerRadii(
            floatArrayOf(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
        )
        color = "#F2AA36"
        title_shape.setColor(Color.parseColor(color))
        tv_title.setBackground(title_shape)

        node_bg.addView(tv_title, title_layoutParams)


        //内容
        var tv_msg = TextView(this@TicketActivity)
        tv_msg.setText(msg)
        tv_msg.setTextColor(Color.parseColor("#FCF1DE"))
        tv_msg.setTextSize((width*0.04).toFloat())
        tv_msg.setSingleLine(false)
        tv_msg.setGravity(Gravity.CENTER)

        var msg_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        msg_layoutParams.gravity = Gravity.CENTER
        msg_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.7).toFloat(), resources.displayMetrics
        ).toInt()
        msg_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width * 0.4).toFloat(), resources.displayMetrics
        ).toInt()
        node_bg.addView(tv_msg, msg_layoutParams)

        //确定
        var button_sure = TextView(this@TicketActivity)
        button_sure.setText(sure)
        button_sure.setTextColor(Color.rgb(255, 255, 255))
        button_sure.setTextSize((width * 0.05).toFloat())
        button_sure.setGravity(Gravity.CENTER)
        var sure_layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        sure_layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.5).toFloat(), resources.displayMetrics
        ).toInt()
        sure_layoutParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00  ).toFloat(), resources.displayMetrics
        ).toInt()
        sure_layoutParams.gravity = Gravity.LEFT
        // The button spans the full 0.8 of the width, the same as the card.
        sure_layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (width*0.8).toFloat(), resources.displayMetrics
        ).toInt()
        sure_layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        var button_sure_shape = GradientDrawable()
        // All four values after the top pairs are non-zero, so both bottom corners are rounded to
        // match the card.
        button_sure_shape.setCornerRadii(
            floatArrayOf(
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (radius), resources.displayMetrics
                ).toInt().toFloat()
            )
        )
        color = "#F2AA36"
        button_sure_shape.setColor(Color.parseColor(color))
        button_sure.setBackground(button_sure_shape)
        node_bg.addView(button_sure, sure_layoutParams)

        button_sure.setOnClickListener {
            //弹窗
            showing_node.setVisibility(View.GONE)
            sure_callback()
        }
    }

    /**
     * Any result for request code 10087 triggers a reload, whatever resultCode or data are. Other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == 10087){
            //更新列表
            showLoading()
            // A fresh task is created for each reload because an AsyncTask instance can be
            // executed only once.
            TicketListTask().execute(this@TicketActivity)
        }
    }

    /**
     * Adds bottom_line and the list. The list sits under the header and is sized to the screen
     * height minus the header and the status bar height.
     */
    fun list_layout() {
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        // The zero-height marker is anchored with Gravity.BOTTOM. Its getBottom therefore gives
        // the bottom of the content container, which updateList uses.
        bottom_line = TextView(this@TicketActivity)
        var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            width.toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00).toFloat(), resources.displayMetrics
        ).toInt()
        addContentView(bottom_line, layoutParams)

        nodeList = ListView(this@TicketActivity)
        // A divider height of 0 removes the gaps between rows.
        nodeList.setDividerHeight(0)
        nodeList.setBackgroundColor(Color.parseColor("#1D222E"))

        // Looks up the platform's bar heights by resource name in the "android" package.
        // navigation_bar_height and status_bar_height are both read here.
        val resourceId: Int =
            getResources().getIdentifier("navigation_bar_height", "dimen", "android")
        val resourceId2: Int = getResources().getIdentifier("status_bar_height", "dimen", "android")
        val density = resources.displayMetrics.density
        val navi = getResources().getDimensionPixelSize(resourceId).toFloat() / density
        // Status bar height in dp, subtracted from the list height below.
        val status = getResources().getDimensionPixelSize(resourceId2).toFloat() / density

        layoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        // The top margin equals the header height (0.07 of the height), so the list starts just
        // below the header.
        layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.07 * height).toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.gravity = Gravity.TOP

        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            width.toFloat(), resources.displayMetrics
        ).toInt()
        // Example at 780 dp tall with a 24 dp status bar: 0.93 × 780 − 24 = 701.4 dp, so the list
        // ends at 54.6 + 701.4 = 756 dp. updateList may later extend it toward bottom_line.
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.93 * height - status).toFloat(), resources.displayMetrics
        ).toInt()

        // Added before loading_layout runs, so the loading overlay draws above the list.
        addContentView(nodeList, layoutParams)
    }

    /**
     * Builds the loading overlay: a dim full-screen layer holding a rounded card with a spinner
     * and a label. At 360×780 dp the card is 180×144 dp.
     */
    fun loading_layout() {
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        loading_node_bg = FrameLayout(this@TicketActivity)
        loading_node_bg.setBackgroundColor(Color.argb(160, 0, 0, 0))
        // Starts hidden. onCreate calls showLoading right after this method runs.
        loading_node_bg.setVisibility(View.GONE)
        // Being clickable, the visible overlay takes all touches, so the list and the header
        // cannot be used during a load.
        loading_node_bg.setClickable(true)

        var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER

        addContentView(loading_node_bg, layoutParams)

        var load_back = FrameLayout(this@TicketActivity)
        load_back.setBackgroundColor(Color.argb(128, 0, 0, 0))
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.00).toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.5 * width).toFloat(), resources.displayMetrics
        ).toInt()
        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.4 * width).toFloat(), resources.displayMetrics
        ).toInt()

        layoutParams.gravity = Gravity.CENTER

        val shape = GradientDrawable()

//        对角
        val radius = (0.02*width).toFloat()
        shape.setCornerRadius(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (radius), resources.displayMetrics
            ).toInt().toFloat()
        )

        var color = "#2D3344"
        shape.setColor(Color.parseColor(color))
        load_back.setBackground(shape)

        loading_node_bg.addView(load_back, layoutParams)

        var progress_load = ProgressBar(this@TicketActivity)


        progress_load.setIndeterminate(true)
        // 获取自定义的drawable资源id
        val customDrawableId = R.drawable.loading_profile
        // 设置自定义的drawable样式
        progress_load.setIndeterminateDrawable(resources.getDrawable(customDrawableId))

        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // With CENTER gravity, a top margin shifts the centred child down and a negative one
        // shifts it up. The 54 dp spinner moves up by 19.8 dp at 360 dp width, and the label below
        // moves down by 34.2 dp, so the two stack inside the card.
        layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (-0.055 * width).toFloat(), resources.displayMetrics
        ).toInt()


        layoutParams.gravity = Gravity.CENTER

        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * width).toFloat(), resources.displayMetrics
        ).toInt()

        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.15 * width).toFloat(), resources.displayMetrics
        ).toInt()

        load_back.addView(progress_load, layoutParams)

        var load_text = TextView(this@TicketActivity)
        load_text.setText("数据载入中...")
        load_text.setTextColor(Color.rgb(255, 255, 255))
        // This text size comes from the screen height, not the width: 11.7 sp at 780 dp.
        load_text.setTextSize((0.015*height).toFloat())
        load_text.setGravity(Gravity.CENTER)


        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.095 * width).toFloat(), resources.displayMetrics
        ).toInt()


        layoutParams.gravity = Gravity.CENTER

        layoutParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.25 * width).toFloat(), resources.displayMetrics
        ).toInt()

        layoutParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            (0.1 * width).toFloat(), resources.displayMetrics
        ).toInt()

        load_back.addView(load_text, layoutParams)
    }

    /**
     * Requires loading_layout to have run, since loading_node_bg is lateinit.
     */
    fun showLoading() {
        loading_node_bg.setVisibility(View.VISIBLE)
    }

    fun hideLoading() {
        loading_node_bg.setVisibility(View.GONE)
    }

    fun showLines(line_str:String){
    }

    /**
     * Runs on the main thread from TicketListTask.onPostExecute, whether or not any rows were
     * read.
     */
    fun updateUI() {
        // Sets the adapter again on every load. With the same adapter object this rebinds it; the
        // notifyDataSetChanged below then refreshes the rows.
        nodeList.setAdapter(ticketAdapter)

        Log.e("TAG", "setAdapter..." + nodeList.adapter.getCount())
        ticketAdapter.notifyDataSetChanged()
        hideLoading()
        // updateList runs after the overlay is hidden and uses the view positions from the last
        // completed layout pass.
        updateList()

    }

    /**
     * Makes the list taller when space is left between its bottom and bottom_line. It never
     * shrinks the list.
     */
    fun updateList(){
        val width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val height = resources.displayMetrics.heightPixels / resources.displayMetrics.density
        val bottom = IntArray(2)
        // The on-screen positions are only logged. The resize below uses getBottom values instead.
        bottom_line.getLocationOnScreen(bottom)
        val list = IntArray(2)
        nodeList.getLocationOnScreen( list)

        Log.e("TAG", "list_layout: "+bottom[1]+" , "+list[1]);

        Log.e("TAG", "list_layout: "+bottom_line.getBottom()+" , "+nodeList.getBottom());

        val resourceId: Int =
            getResources().getIdentifier("navigation_bar_height", "dimen", "android")
        val resourceId2: Int = getResources().getIdentifier("status_bar_height", "dimen", "android")
        val density = resources.displayMetrics.density
        val navi = getResources().getDimensionPixelSize(resourceId).toFloat() / density
        val status = getResources().getDimensionPixelSize(resourceId2).toFloat() / density
        // Both views are children of the same content container, so their getBottom values share
        // one frame. Example: 2250 px − 2100 px at density 3.0 gives a 50 dp gap.
        val margin = (bottom_line.getBottom() - nodeList.getBottom()).toFloat() / resources.displayMetrics.density
        // A zero or negative gap leaves the list as it is.
        if (margin>0) {
            val layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            layoutParams.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                (0.07 * height).toFloat(), resources.displayMetrics
            ).toInt()
                layoutParams.gravity = Gravity.TOP

                layoutParams.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    width.toFloat(), resources.displayMetrics
                ).toInt()
                // The gap is added to the height list_layout used. With the 50 dp example and a 24
                // dp status bar at 780 dp, that is 725.4 − 24 + 50 = 751.4 dp.
                layoutParams.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (0.93 * height - status+margin).toFloat(), resources.displayMetrics
                ).toInt()

                // Replacing the params requests a new layout with the taller height.
                nodeList.setLayoutParams(layoutParams)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before the addContentView calls in the layout methods, which
        // stack their views on top of this layout.
        setContentView(R.layout.layout_line)

        // The order sets the drawing order (header, list, loading overlay on top) and assigns the
        // lateinit fields that showLoading and the task use.
        head_layout()
        list_layout()
        loading_layout()

        // The catch only covers exceptions thrown while starting the task. Exceptions inside
        // doInBackground happen on the background thread and do not reach it.
        try {
            showLoading()

            TicketListTask().execute(this@TicketActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // execute returns at once, so these calls run while the ticket list is still loading.
        CommUrlApi.getMyInfoInterval(this@TicketActivity)

        CommUrlApi.getUpdateInterval(this@TicketActivity)
    }

    //如果重写了这个方法，就会拦截到back键，如果要继续执行原有功能，需要加这句：super.onBackPressed();
    override fun onBackPressed() {
        //直接监听返回键事件，不会回退到上一个界面.
    }

    /**
     * Nested, not inner, so it holds no implicit reference to an activity. It must be executed
     * with the TicketActivity as its only argument, because doInBackground casts that argument.
     */
    class TicketListTask() : AsyncTask<Context, Void, String>() {
        /**
         * Assigned in doInBackground from the execute argument.
         */
        lateinit var context:Context
        /**
         * The same object as context, cast to TicketActivity. onPostExecute uses it to reach the
         * adapter and updateUI.
         */
        lateinit var  _this:TicketActivity
        // The rows are read into this list off the main thread; onPostExecute hands it to the
        // adapter. It stays null when no list could be read.
        var rows: MutableList<TicketItem>? = null
        override fun onPreExecute() {
        }

        /**
         * Same preferences file and lookup as TicketActivity.getLocalKV, so values written by
         * either helper are seen by both.
         */
        fun getLocalKV(context: Context, key: String): String {
            return context.getSharedPreferences("com.pritatix.network", Context.MODE_PRIVATE).getString(key, "").toString()
        }

        fun setLocalKV(context: Context, key: String, value: String) {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences("com.pritatix.network", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(key, value)
            editor.commit()
        }

        /**
         * Reassigned on each call from the parsed response. It is read only after that assignment
         * succeeds.
         */
        lateinit var jsonObj: JSONObject

        /**
         * Returns "" without reading any rows when no "api_tickets" value is stored or the
         * response is not valid JSON, so the previous list stays on screen in those cases.
         * Otherwise it returns the raw response after reading the rows.
         */
        fun getTicketList(context: Context): String {
            // Reads the URL through _this, which doInBackground sets before calling this method.
            val url = getLocalKV(_this, "api_tickets")
            if(url=="")return ""
            // An empty response skips all parsing. rows then stays null and the empty response is
            // returned, so onPostExecute keeps the current list.
            val response = CommUrlApi.getAction(context, url)
            //请求URL

            if (response.length > 0) {
                //有返回
                try {
                    // JSONObject(String) throws JSONException for text that is not a JSON object,
                    // including a top-level array.
                    jsonObj = JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return ""
                }
                // The list is replaced only after the response has parsed, so one failed request
                // never empties the list. A parsed response with no "data" key leaves the list
                // empty.
                rows = mutableListOf()
                Log.e("TAG", "getNodeList..." + "")
                // Without a "data" key the method returns the response with rows set to an empty
                // list, so the screen shows no tickets.
                if (jsonObj.has("data")) {
                    //有数据能
                    val res = jsonObj.get("data")
                    // A "data" value that is not a JSONArray counts as no tickets; the list stays
                    // empty. The array's elements must be JSONObjects, or the cast below throws
                    // ClassCastException out of doInBackground.
                    if(res !is JSONArray)return response
                    val node_list = res
                    Log.e("TAG", "getNodeList..." + "res" + node_list.length())
                    // Example: {"data":[{"id":7,"status":1}]} gives one TicketItem with id "7" and
                    // status "1", and the other fields are never set.
                    for (i in 0 until node_list.length()) {
                        val node = node_list.get(i) as JSONObject

                        //生成TicketItem对象
                        val ticket = TicketItem()
                        // Each field is optional and copied with toString, so numbers become their
                        // text form and a JSON null becomes "null".
                        if (node.has("id")) {
                            ticket.setId(node.get("id").toString())
                        }
                        if (node.has("ordno")) {
                            ticket.setOrdno(node.get("ordno").toString())
                        }
                        if (node.has("time")) {
                            ticket.setTime(node.get("time").toString())
                        }
                        if (node.has("status")) {
                            ticket.setStatus(node.get("status").toString())
                        }
                        if (node.has("statustxt")) {
                            ticket.setStatustxt(node.get("statustxt").toString())
                        }
                        if (node.has("rela_money")) {
                            ticket.setRela_money(node.get("rela_money").toString())
                        }
                        if (node.has("despt")) {
                            ticket.setDespt(node.get("despt").toString())
                        }

                        Log.e("TAG", "node..." + i)

                        // rows cannot be null here because it was set to a new list before the
                        // loop.
                        rows!!.add(ticket)

                    }

                }
            }
            // The returned text is the raw response. onPostExecute takes the rows from the rows
            // field, not from this value.
            return response //返回请求结果
        }

        /**
         * Runs on AsyncTask's background thread, so the network request and the parsing happen off
         * the main thread.
         */
        override fun doInBackground(vararg params: Context): String {
            // _this is set here, before getTicketList runs, because getTicketList reads
            // preferences through it.
            context = params.get(0)
            _this = context as TicketActivity
            return getTicketList(context)

        }

        /**
         * Runs on the main thread after doInBackground returns normally. A null rows skips
         * setList, so the adapter keeps its previous list.
         */
        override fun onPostExecute(result: String) {
            //必须要刷新一次
            rows?.let { _this.ticketAdapter.setList(it) }
            // updateUI is called even when nothing was read, which still hides the loading
            // overlay.
            _this.updateUI()
        }
    }
}
