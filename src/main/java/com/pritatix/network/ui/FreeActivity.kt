/*
 * Builds a full-screen exchange page in code on top of layout_line: a header with the stored coin
 * balance, a three-column grid of exchange items, an exchange button, HTML notes, a loading
 * overlay and dialog overlays. Every view is sized and placed as a fraction of the screen size in
 * dp. onCreate builds the views, then ListTask fetches the item list off the main thread and, back
 * on the main thread, replaces itemList, sets a new adapter and selects an item. Grid taps go to
 * selectItem, which moves the highlight and sets selectIndex; the button runs doAction, which
 * checks login and the item's notice before ExchangeTask calls the item's apiurl. selectIndex and
 * itemList are the state the tasks and handlers share, and the clickable loading overlay covers
 * the screen while either task runs.
 */
package com.pritatix.network.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.pritatix.network.R

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The nested task classes get this activity through execute(this) and cast it back, since a nested
 * class without inner holds no reference to the activity.
 */
class FreeActivity : BaseActivity() {

    /**
     * Index into itemList of the chosen item. It starts at 0 and is moved by selectItem, and by
     * ListTask to the last on-sale item. It can be past the end of the list until a long enough
     * list arrives, which is why doAction and onPostExecute check it against the size.
     */
    private var selectIndex: Int = 0
    var _this:FreeActivity = this

    private lateinit var vipGridView:GridView
    /**
     * Created anew by each ListTask result that carries a list, so it must not be read before a
     * list has loaded.
     */
    lateinit var vipAdapter:FreeAdapter
    private lateinit var buyVipBtn:TextView
    /**
     * Full-screen loading overlay from loading_layout, toggled by showLoading and hideLoading. It
     * is clickable and added after the grid and button, so while shown it takes the taps meant for
     * them.
     */
    private lateinit var loading_node_bg:FrameLayout
    /**
     * Holds the items shown in the grid. onCreate sets it to an empty list before the first load
     * so the size check in doAction works, and ListTask replaces the whole list rather than adding
     * to it.
     */
    private lateinit var itemList:ArrayList<FreeItem>
    private lateinit var head_bg:FrameLayout
    /**
     * Set to 1 while the loading overlay is shown and 0 once it is hidden; only showLoading and
     * hideLoading write it.
     */
    private var loading:Int = 0
    /**
     * Reads a string from the app's private preferences file (mode 0 is MODE_PRIVATE). A missing
     * key yields the empty default, and the string template turns the nullable result into a
     * non-null String.
     */
    fun getLocalKV(context: Context, key:String):String{
        var str = context.getSharedPreferences("com.pritatix.network", 0).getString(key, ""); //读取
        return "$str"
    }

    /**
     * Writes a string to the same preferences file; commit() writes synchronously on the calling
     * thread, and its success flag is not checked.
     */
    fun setLocalKV(context: Context, key: String, value: String) {
        var shared: SharedPreferences

        shared = context.getSharedPreferences("com.pritatix.network", 0)
        val editor = shared.edit() //获取编辑器

        editor.putString(key, value) //存入String类型的值

        editor.commit() //提交刷新数据
    }

    /**
     * Adds the header bar, balance line, exchange button and notes directly to the content view.
     * Each is placed by FrameLayout margins from the top-left of the screen, in fractions of the
     * screen's dp size.
     */
    fun head_layout() {
        // Screen size in dp is pixels divided by density. Example: 1080x2340 px at density 3 gives
        // width 360 and height 780. Each size below is a fraction of these, turned back into
        // pixels by applyDimension, so 0.05 of width is 18 dp, or 54 px.
        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density

        head_bg = FrameLayout(this);
        head_bg.setBackgroundColor(Color.parseColor("#00000000"))
        var head_bg_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        head_bg_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width,resources.displayMetrics).toInt()
        // The header is 7% of screen height, which is 54.6 dp at a height of 780.
        head_bg_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,height*0.07f,resources.displayMetrics).toInt()
        head_bg_params.gravity = Gravity.LEFT
        addContentView(head_bg, head_bg_params)

        var backIcon = ImageView(this);
        backIcon.setImageResource(R.drawable.back)
        // The back icon is the only way to leave this screen by hand, because onBackPressed does
        // nothing.
        backIcon.setOnClickListener {
            finish()
        }
        var backIconParam = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        backIconParam.gravity = Gravity.LEFT
        backIconParam.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.01f,resources.displayMetrics).toInt()
        backIconParam.leftMargin= TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.05f,resources.displayMetrics).toInt()
        // The icon is a square whose side is 6% of screen height; the width is set first and then
        // copied to the height.
        backIconParam.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.06f,resources.displayMetrics).toInt()
        backIconParam.height = backIconParam.width
        head_bg.addView(backIcon, backIconParam)

        var titleView = TextView(this);
        titleView.setText("兑换VIP及永久免费")
        titleView.setTextColor(Color.parseColor("#FCF1DE"))
        titleView.setGravity(Gravity.CENTER)
        // setTextSize(float) takes sp, so text scales with screen width: 0.04 of 360 dp gives 14.4
        // sp.
        titleView.setTextSize(width*0.04f)

        var titleParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0f,resources.displayMetrics).toInt()
        // A left margin of 25% plus a width of 50% centres the title across the screen.
        titleParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.25f,resources.displayMetrics).toInt()
        titleParams.gravity = Gravity.LEFT
        titleParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,0.5f*width,resources.displayMetrics).toInt()
        titleParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.08f,resources.displayMetrics).toInt()
        head_bg.addView(titleView, titleParams)

        // The balance is read once, and the view that shows it is not kept, so nothing in this
        // class updates the line later.
        var share_mz = CommUrlApi.getLocalKV(this, "share_mz")

        var desc_left_txtView = TextView(this);
        desc_left_txtView.setText("需要使用雷币兑换，目前拥有"+share_mz+"个雷币")
        desc_left_txtView.setTextColor(Color.parseColor("#F2AA36"))
        desc_left_txtView.setGravity(Gravity.CENTER)
        desc_left_txtView.setTextSize(width*0.04f)

        var desc_left_Params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        desc_left_Params.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.06f,resources.displayMetrics).toInt()
        desc_left_Params.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.0f,resources.displayMetrics).toInt()
        desc_left_Params.gravity = Gravity.LEFT
        desc_left_Params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,width,resources.displayMetrics).toInt()
        desc_left_Params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.08f,resources.displayMetrics).toInt()
        // Added to the content view rather than the header, so it is placed from the top of the
        // screen at 6% of height, just under the header row.
        addContentView(desc_left_txtView, desc_left_Params)


        buyVipBtn = TextView(this);
        buyVipBtn.setText("立即使用雷币兑换")
        buyVipBtn.setBackgroundColor(Color.parseColor("#F3A925"))
        buyVipBtn.setTextColor(Color.parseColor("#FFFFFF"))
        buyVipBtn.setGravity(Gravity.CENTER)
        buyVipBtn.setTextSize(width*0.055f)

        var buyParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The button sits at 60% of screen height, below the notes block that spans 40% to 56%.
        buyParams.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.6f,resources.displayMetrics).toInt()
        buyParams.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.05f,resources.displayMetrics).toInt()
        buyParams.gravity = Gravity.LEFT
        buyParams.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,0.9f*width,resources.displayMetrics).toInt()
        buyParams.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.07f,resources.displayMetrics).toInt()

        var buyBackdr = GradientDrawable()
        // A corner radius of half the button height (3.5% against 7%) makes both ends fully round.
        buyBackdr.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,height*0.035f,resources.displayMetrics).toInt().toFloat())
        buyBackdr.setColor(Color.parseColor("#F3A925"))
        buyVipBtn.setBackground(buyBackdr)

        // Every tap reaches doAction, which decides whether to ask for login, show the item's
        // notice or start the exchange.
        buyVipBtn.setOnClickListener{
            Log.e("TAG","buy vip...")
            doAction()
        }
        addContentView(buyVipBtn, buyParams)

        var desc_title_txtView = TextView(this);
        desc_title_txtView.setText("兑换须知")
        desc_title_txtView.setTextColor(Color.parseColor("#FCF1DE"))
        desc_title_txtView.setGravity(Gravity.LEFT)
        desc_title_txtView.setTextSize(width*0.04f)

        var desc_title_Params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The grid ends at 40% of height (15% top margin plus 25% height), which is where this
        // heading starts.
        desc_title_Params.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.4f,resources.displayMetrics).toInt()
        desc_title_Params.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.05f,resources.displayMetrics).toInt()
        desc_title_Params.gravity = Gravity.LEFT
        desc_title_Params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,0.5f*width,resources.displayMetrics).toInt()
        desc_title_Params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.08f,resources.displayMetrics).toInt()
        addContentView(desc_title_txtView, desc_title_Params)


        // The notes text is rendered as HTML further down.
        var api_free_text:String = CommUrlApi.getLocalKV(this, "api_free_text")

        var desc_txtView = TextView(this);
        desc_txtView.setText(api_free_text)
        desc_txtView.setTextColor(Color.parseColor("#FCF1DE"))
        desc_txtView.setTextSize(height*0.018f)
        desc_txtView.setSingleLine(false)
        desc_txtView.setGravity(Gravity.LEFT)

        // The extra line spacing is passed in raw pixels, as 1% of the screen height in dp, with
        // no dp conversion.
        desc_txtView.setLineSpacing(height*0.01f, 1f)


        var desc_Params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        desc_Params.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.44f,resources.displayMetrics).toInt()
        desc_Params.leftMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.05f,resources.displayMetrics).toInt()
        desc_Params.gravity = Gravity.LEFT
        desc_Params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,0.9f*width,resources.displayMetrics).toInt()
        desc_Params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.12f,resources.displayMetrics).toInt()
        // From API 24 fromHtml takes a mode flag, and older versions have only the one-argument
        // form. Either call replaces the plain text set above with the styled text.
        if (Build.VERSION.SDK_INT.toFloat() >= Build.VERSION_CODES.N) {
            desc_txtView.setText(Html.fromHtml(api_free_text, Html.FROM_HTML_MODE_COMPACT))
        } else {
            desc_txtView.setText(Html.fromHtml(api_free_text))
        }

        addContentView(desc_txtView, desc_Params)
    }

    /**
     * Adds the item grid on top of the content view, starting at 15% of screen height and 25%
     * tall; rows that do not fit scroll inside it.
     */
    fun list_layout() {

        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density
        vipGridView = GridView(this)
        vipGridView.setBackgroundColor(Color.parseColor("#00000000"))

        // The column width is a third of the screen width; the three fixed columns then share the
        // grid's width under STRETCH_COLUMN_WIDTH.
        vipGridView.setColumnWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,width/3,resources.displayMetrics).toInt()
        )

        vipGridView.setNumColumns(3)

        vipGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)

        // GridView spacing is given in raw pixels, not dp, so the gap looks smaller on denser
        // screens.
        vipGridView.setHorizontalSpacing(5)
        vipGridView.setVerticalSpacing(5)
        var item_Params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        item_Params.topMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, height*0.15f,resources.displayMetrics).toInt()
        item_Params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,height*0.25f,resources.displayMetrics).toInt()
        addContentView(vipGridView, item_Params)
        // Grid taps pass the adapter position straight to selectItem.
        vipGridView.setOnItemClickListener { _, _, position, _ ->
            selectItem(position)
        }
    }

    /**
     * Shows a modal two-button dialog as an overlay added on top of every earlier view. The
     * dimmed, clickable backdrop swallows taps outside the box, so only the two buttons respond.
     */
    fun build_alert2(
        title:String, msg:String, cancel:String, sure:String,
        cancel_callback: () -> Unit,
        sure_callback: () -> Unit
    ) {

        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density

        var alert_bg = FrameLayout(this);
        alert_bg.setBackgroundColor(Color.argb(160, 0, 0, 0))
        alert_bg.setClickable(true)
        alert_bg.setVisibility(View.VISIBLE)

        var alert_bg_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        alert_bg_params.gravity = Gravity.CENTER
        addContentView(alert_bg, alert_bg_params)

        val alert_view = FrameLayout(this);
        alert_view.setBackgroundColor(Color.parseColor("#2D3344"))
        alert_view.setClickable(true)
        alert_view.setVisibility(View.VISIBLE)

        val alert_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The box is 80% by 60% of screen width; both sides are taken from the width. Example at
        // width 360: 288 by 216 dp.
        alert_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.6f,resources.displayMetrics).toInt()
        alert_view_params.gravity = Gravity.CENTER
        var alert_view_backdr = GradientDrawable()
        alert_view_backdr.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat())
        alert_view_backdr.setColor(Color.parseColor("#2D3344"))
        alert_view.setBackground(alert_view_backdr)
        alert_bg.addView(alert_view, alert_view_params)


        val alert_title_view = TextView(this);
        alert_title_view.setText(title)
        alert_title_view.setBackgroundColor(Color.parseColor("#F2AA36"))
        alert_title_view.setTextColor(Color.parseColor("#FCF1DE"))
        alert_title_view.setTextSize(width*0.055f)
        alert_title_view.setSingleLine(true)
        alert_title_view.setGravity(Gravity.CENTER)
        val alert_title_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_title_view_params.gravity = Gravity.LEFT
        alert_title_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_title_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.10f,resources.displayMetrics).toInt()
        val title_alert_view_backdr = GradientDrawable()
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // two top corners are rounded, so the title strip follows the box's rounded top.
        title_alert_view_backdr.setCornerRadii(floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            0f, 0f, 0f, 0f))
        title_alert_view_backdr.setColor(Color.parseColor("#F2AA36"))
        alert_title_view.setBackground(title_alert_view_backdr)
        alert_view.addView(alert_title_view, alert_title_view_params)


        val alert_msg_view = TextView(this);
        alert_msg_view.setText(msg)
        alert_msg_view.setTextColor(Color.parseColor("#FCF1DE"))
        alert_msg_view.setTextSize(width*0.04f)
        alert_msg_view.setSingleLine(false)
        alert_msg_view.setGravity(Gravity.CENTER)
        val alert_msg_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_msg_view_params.gravity = Gravity.CENTER
        // The message area is 70% by 40% of width and centred in the box, so it sits between the
        // title strip, which ends at 10%, and the buttons, which start at 50%.
        alert_msg_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.7f,resources.displayMetrics).toInt()
        alert_msg_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        alert_view.addView(alert_msg_view, alert_msg_view_params)


        val alert_sure_view = TextView(this);
        alert_sure_view.setText(sure)
        alert_sure_view.setTextColor(Color.rgb(255, 255, 255))
        alert_sure_view.setTextSize(width*0.05f)
        alert_sure_view.setGravity(Gravity.CENTER)
        val alert_sure_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The buttons start at 50% of width and are 10% high, so their bottom edge meets the box
        // bottom at 60%. Sure takes the right half, from 40% to 80%; cancel takes the left half,
        // from 0.
        alert_sure_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f,resources.displayMetrics).toInt()
        alert_sure_view_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        alert_sure_view_params.gravity = Gravity.LEFT
        alert_sure_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        alert_sure_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.1f,resources.displayMetrics).toInt()
        val sure_alert_view_backdr = GradientDrawable()
        // Only the bottom-right pair is set, matching the box's rounded corner on that side.
        sure_alert_view_backdr.setCornerRadii(floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            0f, 0f))
        sure_alert_view_backdr.setColor(Color.parseColor("#F2AA36"))
        alert_sure_view.setBackground(sure_alert_view_backdr)
        alert_view.addView(alert_sure_view, alert_sure_view_params)




        val alert_cancel_view = TextView(this);
        alert_cancel_view.setText(cancel)
        alert_cancel_view.setTextColor(Color.rgb(255, 255, 255))
        alert_cancel_view.setTextSize(width*0.05f)
        alert_cancel_view.setGravity(Gravity.CENTER)
        val alert_cancel_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_cancel_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f,resources.displayMetrics).toInt()
        alert_cancel_view_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        alert_cancel_view_params.gravity = Gravity.LEFT
        alert_cancel_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        alert_cancel_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.1f,resources.displayMetrics).toInt()
        val cancel_alert_view_backdr = GradientDrawable()
        // Only the bottom-left pair is set, for the left-hand button.
        cancel_alert_view_backdr.setCornerRadii(floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            0f, 0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat())
        )
        cancel_alert_view_backdr.setColor(Color.parseColor("#F2AA36"))
        alert_cancel_view.setBackground(cancel_alert_view_backdr)
        alert_view.addView(alert_cancel_view, alert_cancel_view_params)



        val alert_border_top_view = TextView(this);
        alert_border_top_view.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val alert_border_top_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_border_top_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f-1,resources.displayMetrics).toInt()
        alert_border_top_view_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        alert_border_top_view_params.gravity = Gravity.LEFT
        alert_border_top_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_border_top_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,resources.displayMetrics).toInt()
        alert_view.addView(alert_border_top_view, alert_border_top_view_params)

        val alert_border_mid_view = TextView(this);
        alert_border_mid_view.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val alert_border_mid_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // A white divider 1 dp wide, centred horizontally between the two buttons and as tall as
        // they are.
        alert_border_mid_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f,resources.displayMetrics).toInt()
        alert_border_mid_view_params.gravity = Gravity.CENTER_HORIZONTAL
        alert_border_mid_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,resources.displayMetrics).toInt()
        alert_border_mid_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.1f,resources.displayMetrics).toInt()
        alert_view.addView(alert_border_mid_view, alert_border_mid_view_params)

        // Each button hides the whole backdrop with GONE before its callback runs. The views stay
        // in the hierarchy, and each call to this method adds a fresh set.
        alert_sure_view.setOnClickListener {
            alert_bg.setVisibility(View.GONE)
            sure_callback()
        }

        alert_cancel_view.setOnClickListener {
            alert_bg.setVisibility(View.GONE)
            cancel_callback()
        }

    }

    /**
     * Single-button form of build_alert2 with the same box geometry. The one button spans the full
     * box width, and tapping it hides the backdrop and then runs sure_callback.
     */
    fun build_alert(
        title:String, msg:String, sure:String,
        sure_callback: () -> Unit
    ) {

        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density

        var alert_bg = FrameLayout(this);
        alert_bg.setBackgroundColor(Color.argb(160, 0, 0, 0))
        alert_bg.setClickable(true)
        alert_bg.setVisibility(View.VISIBLE)

        var alert_bg_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        alert_bg_params.gravity = Gravity.CENTER
        addContentView(alert_bg, alert_bg_params)

        val alert_view = FrameLayout(this);
        alert_view.setBackgroundColor(Color.parseColor("#2D3344"))
        alert_view.setClickable(true)
        alert_view.setVisibility(View.VISIBLE)

        val alert_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        alert_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.6f,resources.displayMetrics).toInt()
        alert_view_params.gravity = Gravity.CENTER
        var alert_view_backdr = GradientDrawable()
        alert_view_backdr.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat())
        alert_view_backdr.setColor(Color.parseColor("#2D3344"))
        alert_view.setBackground(alert_view_backdr)
        alert_bg.addView(alert_view, alert_view_params)


        val alert_title_view = TextView(this);
        alert_title_view.setText(title)
        alert_title_view.setBackgroundColor(Color.parseColor("#F2AA36"))
        alert_title_view.setTextColor(Color.parseColor("#FCF1DE"))
        // The title text is 5% of width here, against 5.5% in build_alert2.
        alert_title_view.setTextSize(width*0.05f)
        alert_title_view.setSingleLine(true)
        alert_title_view.setGravity(Gravity.CENTER)
        val alert_title_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_title_view_params.gravity = Gravity.LEFT
        alert_title_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_title_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.10f,resources.displayMetrics).toInt()
        val title_alert_view_backdr = GradientDrawable()
        title_alert_view_backdr.setCornerRadii(floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            0f, 0f, 0f, 0f))
        title_alert_view_backdr.setColor(Color.parseColor("#F2AA36"))
        alert_title_view.setBackground(title_alert_view_backdr)
        alert_view.addView(alert_title_view, alert_title_view_params)


        val alert_msg_view = TextView(this);
        alert_msg_view.setText(msg)
        alert_msg_view.setTextColor(Color.parseColor("#FCF1DE"))
        alert_msg_view.setTextSize(width*0.04f)
        alert_msg_view.setSingleLine(false)
        alert_msg_view.setGravity(Gravity.CENTER)
        val alert_msg_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_msg_view_params.gravity = Gravity.CENTER
        alert_msg_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.7f,resources.displayMetrics).toInt()
        alert_msg_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        alert_view.addView(alert_msg_view, alert_msg_view_params)


        val alert_sure_view = TextView(this);
        alert_sure_view.setText(sure)
        alert_sure_view.setTextColor(Color.rgb(255, 255, 255))
        alert_sure_view.setTextSize(width*0.05f)
        alert_sure_view.setGravity(Gravity.CENTER)
        val alert_sure_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        alert_sure_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f,resources.displayMetrics).toInt()
        alert_sure_view_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        alert_sure_view_params.gravity = Gravity.LEFT
        alert_sure_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.8f,resources.displayMetrics).toInt()
        alert_sure_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.1f,resources.displayMetrics).toInt()
        val sure_alert_view_backdr = GradientDrawable()
        // All four bottom values are set, rounding both bottom corners, since this button fills
        // the whole bottom row.
        sure_alert_view_backdr.setCornerRadii(floatArrayOf(
            0f,
            0f,
            0f,
            0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat())
        )
        sure_alert_view_backdr.setColor(Color.parseColor("#F2AA36"))
        alert_sure_view.setBackground(sure_alert_view_backdr)
        alert_view.addView(alert_sure_view, alert_sure_view_params)
        alert_sure_view.setOnClickListener {
            alert_bg.setVisibility(View.GONE)
            sure_callback()
        }
    }

    /**
     * Builds the loading overlay, hidden at first. It must exist before showLoading or hideLoading
     * runs, since both touch loading_node_bg.
     */
    fun loading_layout() {

        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density

        loading_node_bg = FrameLayout(this);
        loading_node_bg.setBackgroundColor(Color.argb(128, 0, 0, 0))
        loading_node_bg.setVisibility(View.GONE)
        // Clickable so that taps on the grid and the button beneath are consumed while data loads.
        loading_node_bg.setClickable(true)

        var loading_node_bg_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        loading_node_bg_params.gravity = Gravity.CENTER
        addContentView(loading_node_bg, loading_node_bg_params)

        val loading_node_view = FrameLayout(this);
        loading_node_view.setBackgroundColor(Color.argb(160, 0, 0, 0))

        val loading_node_view_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        loading_node_view_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        loading_node_view_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.5f,resources.displayMetrics).toInt()
        // A card 50% by 40% of width, centred on the screen.
        loading_node_view_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.4f,resources.displayMetrics).toInt()
        loading_node_view_params.gravity = Gravity.CENTER
        var loading_node_view_backdr = GradientDrawable()
        loading_node_view_backdr.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.02f,resources.displayMetrics).toInt().toFloat())
        loading_node_view_backdr.setColor(Color.parseColor("#2D3344"))
        loading_node_view.setBackground(loading_node_view_backdr)
        loading_node_bg.addView(loading_node_view, loading_node_view_params)

        var loading_bar = ProgressBar(this)
        loading_bar.setIndeterminate(true)
        loading_bar.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_profile))

        val loading_bar_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Under CENTER gravity the top margin shifts the child from the card's centre. The
        // negative margin lifts the spinner and the text's positive margin pushes the label down:
        // at width 360, up 19.8 dp and down 34.2 dp.
        loading_bar_params.topMargin= TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*(-0.055f),resources.displayMetrics).toInt()

        loading_bar_params.gravity = Gravity.CENTER
        loading_bar_params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.15f,resources.displayMetrics).toInt()
        loading_bar_params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.15f,resources.displayMetrics).toInt()
        loading_node_view.addView(
            loading_bar, loading_bar_params
        )

        var loading_txtView = TextView(this);
        loading_txtView.setText("数据载入中...")
        loading_txtView.setTextColor(Color.rgb(255, 255, 255))
        // The label size follows screen height: 1.5% of 780 gives 11.7 sp.
        loading_txtView.setTextSize(height*0.015f)
        loading_txtView.setGravity(Gravity.CENTER)
        val loading_txt_params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        loading_txt_params.topMargin= TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.095f,resources.displayMetrics).toInt()

        loading_txt_params.gravity = Gravity.CENTER
        loading_txt_params.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.25f,resources.displayMetrics).toInt()
        loading_txt_params.height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, width*0.1f,resources.displayMetrics).toInt()
        loading_node_view.addView(
            loading_txtView, loading_txt_params
        )
    }
    /**
     * The views are built in this order because addContentView stacks later views on top. The
     * loading overlay, added last, covers the header and grid, and dialogs added later cover it in
     * turn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_line)
        head_layout()
        list_layout()
        loading_layout()

        // itemList must be set before any tap reaches doAction or selectItem. The empty list makes
        // doAction return until the task fills it.
        itemList = ArrayList()
        try {
            showLoading()
            // The task receives this activity and casts it back. The overlay stays up until the
            // task's onPostExecute calls hideLoading.
            ListTask().execute(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Leaving out the super call keeps the back key from closing the screen; the header's back
     * icon calls finish instead.
     */
    override fun onBackPressed() {
        // 返回键不做处理
    }

    /**
     * Both branches run whatever the resultCode is, and super is called after them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // When request 10086 returns, the user is asked whether payment finished. Tapping the
            // confirm button starts InfoTask and closes this screen; the other button only hides
            // the dialog.
            10086 -> {
                build_alert2("提示", "是否已完成订单支付?",
                    "未支付", "支付完成",
                    {
                    },
                    {
                        CommUrlApi.InfoTask().execute(this)
                        this.finish()
                    }
                )
            }

            // Request 10087 is the login screen started by doAction; the list is loaded again,
            // with the overlay up, when it returns.
            10087 -> {
                showLoading();
                ListTask().execute(this)
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called on the main thread before each task starts; the overlay it shows is hidden only by
     * the tasks' onPostExecute.
     */
    fun showLoading() {
        loading = 1
        loading_node_bg.setVisibility(View.VISIBLE)
        Log.e("TAG", "VipTask showLoading")
    }

    /**
     * Called from both tasks' onPostExecute on the main thread, whatever the result.
     */
    fun hideLoading() {
        loading = 0
        loading_node_bg.setVisibility(View.GONE)
        Log.e("TAG", "VipTask hideLoading")
    }

    /**
     * Loads the exchange list in the background and hands it to itemList and vipAdapter on the
     * activity passed to execute().
     */
    class ListTask:AsyncTask<Context, Void, String>() {
        /**
         * These fields are set in doInBackground from the execute argument. onPostExecute reads
         * _this, which relies on doInBackground having run first, as AsyncTask guarantees.
         */
        lateinit var context: Context
        lateinit var _this:FreeActivity
        lateinit var jsonObj: JSONObject
        // The items and the index of the last one on sale are read here off the main thread.
        // items stays null when no list came back.
        var items: ArrayList<FreeItem>? = null
        /**
         * Index of the last item whose issale is 1, or -1 when no item is on sale.
         */
        var saleIndex = -1

        /**
         * Same preference read as the activity's helper, placed here because this nested class has
         * no activity reference of its own.
         */
        fun getLocalKV(context: Context, key:String):String{
            var str = context.getSharedPreferences("com.pritatix.network", 0).getString(key, ""); //读取
            return "$str"
        }

        fun setLocalKV(context: Context, key: String, value: String) {
            var shared: SharedPreferences

            shared = context.getSharedPreferences("com.pritatix.network", 0)
            val editor = shared.edit() //获取编辑器

            editor.putString(key, value) //存入String类型的值

            editor.commit() //提交刷新数据
        }

        override fun onPreExecute() {
            // 运行在UI线程中，在调用doInBackground()之前执行
        }

        /**
         * Runs on a worker thread; the cast requires execute to be given a FreeActivity.
         */
        override fun doInBackground(vararg params: Context): String{
            context = params[0]
            _this = context as FreeActivity
            return getVipList(context)
        }

        /**
         * Returns "" when no api_free address is stored or the body is not JSON; otherwise it
         * returns the raw response. items is only read when the body carries a "result" array.
         */
        fun getVipList(context:Context):String{
            // The list address comes from the stored api_free value.
            val _api = CommUrlApi.getLocalKV(context, "api_free")
            Log.e("TAG","_api:" + _api)

            if(_api == "") {
                return ""
            }

            val res = CommUrlApi.getAction(context, _api)

            // An empty response skips parsing and is returned as it is, leaving items null.
            if(res.length > 0) {

                try {
                    jsonObj = JSONObject(res)
                } catch (e: JSONException) {
                    e.printStackTrace();
                    return ""
                }

                // optJSONArray returns null when result is missing or is not an array; items then
                // stays null and onPostExecute leaves the screen unchanged.
                if(jsonObj.optJSONArray("result") != null){
                    items = ArrayList()
                    var List = jsonObj.get("result") as JSONArray
                    // Each entry becomes one FreeItem in the same order, so grid positions match
                    // the indexes of the JSON array.
                    for (i in 0..List.length() - 1){
                        var vipItem = List.get(i) as JSONObject
                        var vipDataItem = FreeItem()
                        // Every item loaded here gets typeindex 0.
                        vipDataItem.typeindex = 0;
                        if (vipItem.has("id")) {
                            // Numbers are read through toString and parseInt, so they may arrive
                            // as JSON numbers or as numeric strings. An absent key leaves the
                            // FreeItem field at its starting value.
                            vipDataItem.id = Integer.parseInt(vipItem.get("id").toString());
                        }
                        if (vipItem.has("apiurl")) {
                            vipDataItem.apiurl = vipItem.get("apiurl").toString();
                        }
                        if (vipItem.has("enable")) {
                            vipDataItem.enable = Integer.parseInt(vipItem.get("enable").toString());
                        }
                        if (vipItem.has("enable_desc")) {
                            vipDataItem.enable_desc = vipItem.get("enable_desc").toString();
                        }
                        if (vipItem.has("level")) {
                            vipDataItem.level = Integer.parseInt(vipItem.get("level").toString());
                        }

                        // ps is read with get and a cast, so every entry must carry a ps object;
                        // the title, price and sale fields come from it.
                        var vipPsItem = vipItem.get("ps") as JSONObject

                        if (vipPsItem.has("title")) {
                            vipDataItem.name = vipPsItem.get("title").toString();
                        }
                        if (vipPsItem.has("isprom")) {
                            vipDataItem.isprom = Integer.parseInt(vipPsItem.get("isprom").toString());
                        }
                        if (vipPsItem.has("issale")) {
                            vipDataItem.insale = Integer.parseInt(vipPsItem.get("issale").toString());
                        }
                        if (vipPsItem.has("sale_left")) {
                            // sale_left and sale_time are multiplied by 100 as they are read: a
                            // sale_left of 3 is stored as 300.
                            vipDataItem.insale_left = Integer.parseInt(vipPsItem.get("sale_left").toString()) * 100;
                        }
                        if (vipPsItem.has("sale_time")) {
                            vipDataItem.sale_time = Integer.parseInt(vipPsItem.get("sale_time").toString()) * 100;
                        }
                        if (vipPsItem.has("price")) {
                            // price becomes sale_price, the amount the exchange button shows.
                            vipDataItem.sale_price = Integer.parseInt(vipPsItem.get("price").toString());
                        }
                        if (vipPsItem.has("o_price")) {
                            vipDataItem.old_price = Integer.parseInt(vipPsItem.get("o_price").toString())
                        }
                        if (vipPsItem.has("mid_desc")) {
                            vipDataItem.mid_desc = vipPsItem.get("mid_desc").toString()
                        }
                        if (vipPsItem.has("right_desc")) {
                            vipDataItem.right_desc = vipPsItem.get("right_desc").toString()
                        }
                        // Later matches overwrite earlier ones: with issale 1 at indexes 1 and 3,
                        // saleIndex ends at 3.
                        if(vipDataItem.insale == 1) {
                            saleIndex = i
                        }
                        items!!.add(vipDataItem)
                    }
                }
            }
            return res
        }

        /**
         * Runs on the main thread after the load. A load without a list keeps what the screen
         * shows. selectItem also sets the button text from itemList.get, so it only runs when
         * itemList holds at least selectIndex + 1 items.
         */
        override fun onPostExecute(result:String) {
            Log.e("TAG", "VipTask onPostExecute " + _this.selectIndex)
            val items = items
            if (items != null) {
                // With nothing on sale, selectIndex keeps its old value. Example: an old index of
                // 4 and a new list of three items, none on sale, keeps 4. The selectItem call
                // below is then skipped, and doAction returns early until the user taps an item.
                if (saleIndex >= 0) _this.selectIndex = saleIndex
                _this.itemList = items
                // The adapter receives the same index that is then passed to selectItem.
                _this.vipAdapter = FreeAdapter(_this, R.layout.grid_item, _this.itemList)
                _this.vipAdapter.defaultIndex = _this.selectIndex
                // On a first load the grid had no adapter and so no child views yet. selectItem
                // below then finds no tiles to restyle and sets only the button text.
                _this.vipGridView.setAdapter(_this.vipAdapter)
                _this.vipAdapter.notifyDataSetChanged();
                if (_this.selectIndex < items.size) _this.selectItem(_this.selectIndex)
            }
            // Runs whether or not a list came back, so the overlay is hidden after every completed
            // load.
            _this.hideLoading()
        }
    }

    /**
     * Moves the highlight from the tile at selectIndex to the one at position and shows the new
     * price on the button. position must be a valid index into itemList, since the button text is
     * read from it in every case.
     */
    fun selectItem(position:Int) {

        var width = resources.displayMetrics.widthPixels/resources.displayMetrics.density
        var height = resources.displayMetrics.heightPixels/resources.displayMetrics.density

        // GridView has child views only for visible rows, indexed from firstVisiblePosition.
        // Example: first visible 3, old index 4 and new 5 give children 1 and 2. An item scrolled
        // out of view gives null, and then neither tile is restyled.
        val firstPosition = vipGridView.firstVisiblePosition
        val buyItem = vipGridView.getChildAt(selectIndex - firstPosition )
        val newItem = vipGridView.getChildAt( position - firstPosition )

        // Both tiles need a ViewHolder tag from the adapter. When old and new are the same tile,
        // it gets the plain style and then the highlight, so it ends up highlighted.
        if(buyItem != null && buyItem.getTag() != null && newItem != null && newItem.getTag() != null) {
            val oldHolder = buyItem.getTag() as FreeAdapter.ViewHolder
            val old_back = GradientDrawable()

            old_back.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.025f,resources.displayMetrics).toInt().toFloat())
            old_back.setStroke(2, Color.parseColor("#CCCCCC"))
            old_back.setColor(Color.parseColor("#212734"))
            oldHolder.mBlockView.setBackground(old_back);


            val newHolder = newItem.getTag() as FreeAdapter.ViewHolder
            val new_back = GradientDrawable()

            new_back.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width*0.025f,resources.displayMetrics).toInt().toFloat())
            new_back.setStroke(2, Color.parseColor("#F2AA36"))
            new_back.setColor(Color.parseColor("#20F2AA36"));
            newHolder.mBlockView.setBackground(new_back);

        }

        // Example: a sale_price of 50 sets the button text to 立即使用50雷币兑换.
        buyVipBtn.setText("立即使用"+itemList.get(position).sale_price+"雷币兑换")
        // selectIndex changes even when no tile was restyled, so the next call restyles starting
        // from this index.
        selectIndex = position
    }

    /**
     * The checks run in this order: an item must be loaded, the user must be signed in, and any
     * enable_desc notice is shown. Only after these does ExchangeTask start.
     */
    fun doAction() {
        Log.e("TAG", "doPay....")
        // With no item loaded there is nothing to exchange.
        if (selectIndex >= itemList.size) return
        val vipItem = itemList.get(selectIndex)
        val is_wx_install = CommUrlApi.canOpenUrl(this, "weixin://")
        val is_ali_install = CommUrlApi.canOpenUrl(this, "alipay://")
        val post_data:String = "&weixin=" + (if(is_wx_install) 1 else 0 ) + "&alipay=" + (if(is_ali_install) 1 else 0) + ""

        val loginState = CommUrlApi.isLogin(this)

        // When the user is not signed in, the sure button opens LoginActivity for request 10087,
        // whose return reloads the list in onActivityResult; the cancel button only closes the
        // dialog.
        if(loginState == false) {
            build_alert2("提示", "需要登录后才能购买",
                "以后再说", "立即登录",
                {
                },
                {
                    var intent = Intent(this, LoginActivity::class.java)
                    this.startActivityForResult(intent,10087)
                }
            )
            return
        }

        // A non-empty enable_desc is always shown first. After its button is tapped, the exchange
        // starts only when enable is 1; any other value leaves the notice as the whole response.
        if(vipItem.enable_desc != "") {
            build_alert("提示", vipItem.enable_desc,"确定",
                {
                    if(vipItem.enable == 1) {
                        showLoading()
                        ExchangeTask().execute(this)
                    }
                }
            )
            return

        }

        val _url = CommUrlApi.build_url(this, vipItem.apiurl, post_data)
        Log.e("TAG", _url)
                        // The overlay goes up before the task starts, so the grid cannot change
                        // selectIndex while doExchange reads it.
                        showLoading()
                        ExchangeTask().execute(this)

    }

    /**
     * Calls the chosen item's apiurl off the main thread and reports the JSON reply in a dialog.
     * Like ListTask, it gets the activity from the execute argument.
     */
    class ExchangeTask:AsyncTask<Context, Void, String>() {

        lateinit var context: Context
        lateinit var _this:FreeActivity
        lateinit var jsonObj: JSONObject

        override fun onPreExecute() {
            // 运行在UI线程中，在调用doInBackground()之前执行
        }

        override fun doInBackground(vararg params: Context): String {
            context = params[0]
            _this = context as FreeActivity
            return doExchange(context)
        }

        /**
         * Reads itemList and selectIndex on the worker thread; the loading overlay shown before
         * execute keeps taps from changing them in the meantime.
         */
        fun doExchange(context: Context): String {
            var vipItem = _this.itemList.get(_this.selectIndex)
            return CommUrlApi.getAction(context, vipItem.apiurl)
        }

        /**
         * Replies map to outcomes as follows. {"code":0,"msg":"ok"} shows ok and starts InfoTask
         * on confirm. {"code":1} with no msg shows nothing. A reply with no code, or one that is
         * not JSON, shows the network error dialog. An empty reply only hides the overlay.
         */
        override fun onPostExecute(result:String) {

            Log.e("TAG", "VipTask onPostExecute " + _this.selectIndex)
                        // Hidden on every path, including an empty reply.
                        _this.hideLoading()
            if(result.length > 0) {
                try {
                    val resObj = JSONObject(result);

                    // A code that is present and non-empty ends handling here. Code 0 counts as
                    // success whether or not a message is shown.
                    if(resObj.has("code") && resObj.get("code").toString() != "") {

                        if(resObj.has("msg") && resObj.get("msg").toString() != "") {
                            _this.build_alert("提示", resObj.get("msg").toString(),"确定",
                                {
                                    // The code is parsed when the dialog is confirmed, not when
                                    // the reply arrives.
                                    if(Integer.parseInt(resObj.get("code").toString()) == 0) {
                                        CommUrlApi.InfoTask().execute(_this)
                                    }
                                }
                            )

                        } else {

                            if(Integer.parseInt(resObj.get("code").toString()) == 0) {
                                CommUrlApi.InfoTask().execute(_this)
                            }
                        }

                        // Returning here skips the network error dialog below.
                        return
                    }
                } catch (e: JSONException) {
                    // A body that does not parse as JSON is logged and falls through to the error
                    // dialog.
                    e.printStackTrace();
                }
                        // Reached when the body is not JSON or has no usable code.
                        _this.build_alert("提示", "网络链接错误，请稍后再试","确定",
                            {
                            }
                        )

            }

        }
    }
}
