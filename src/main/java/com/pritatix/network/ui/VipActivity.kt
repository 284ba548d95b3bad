/*
 * Builds a paid-plan screen entirely in code and runs its purchase flow with the Play Billing
 * Library. onCreate lays out the static views, the plan grid and a loading overlay, creates the
 * billing client, then starts ListTask, which fills itemList from the "api_vips" URL and connects
 * billing. Once billing connects, queryPurchases queues purchased but unacknowledged items in
 * _purchases and reports them. A tap on the pay button goes doPay → TicketTask (server order,
 * stores the "googlenotify" URL) → querySkuDetails → launchBillingFlow → onPurchasesUpdated →
 * ConsumeTask (posts the token to that URL, then consumes the purchase). itemList, selectIndex,
 * _purchases, orderno and the loading overlay are shared by all of these steps, and the overlay is
 * raised before the network and billing steps and lowered by the callback that ends them.
 */
package com.pritatix.network.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import com.pritatix.network.R

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own billing listener: setListener(this) sends purchase results to
 * onPurchasesUpdated, and startConnection(this) sends setup and disconnect events to
 * onBillingSetupFinished and onBillingServiceDisconnected. The nested AsyncTask classes are not
 * inner classes, so each one reaches this activity by casting the Context passed to execute.
 */
class VipActivity:BaseActivity(),PurchasesUpdatedListener,
    BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * Holds the same reference as this. Inside an object expression such as the Handler below, a
     * bare this would name that object, while _this still names the activity.
     */
    var _this = this

    // Shows a payment alert when message 101 arrives
    var timer_handler: Handler = object : Handler() {
        // The no-argument Handler constructor used above binds to the looper of the thread that
        // builds the activity, which is the main thread. handleMessage therefore runs there and
        // may add views.
        override fun handleMessage(msg: Message) {
            if (msg.what == 101) {
                // getString returns null when the bundle has no "content" entry, and toString on
                // that null gives the text "null", which the alert then shows. The empty lambda
                // means the button only closes the alert.
                _this.build_alert("支付提示", msg.data.getString("content").toString(), "确定", {

                })
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Index of the plan the last doPay call acted on. openWebRetry reads it back when request code
     * 10086 returns, so a later change of selection does not affect that retry.
     */
    var _position: Int = 0

    /**
     * Header bar container. It is created in head_layout, and the back icon, title and order-list
     * entry are placed inside it.
     */
    private lateinit var head_bg: FrameLayout

    /**
     * Set to 1 by showLoading and to 0 by hideLoading, mirroring whether loading_node_bg is
     * visible. It is a flag, not a count, so one hide clears any number of earlier shows.
     */
    private var loading: Int = 0

    /**
     * Created in head_layout. selectItem rewrites its text with the chosen plan's price, so
     * head_layout has to run before the first selectItem call.
     */
    private lateinit var buyVipBtn: TextView

    /**
     * Position in itemList of the chosen plan, read by TicketTask, startGooglePay and selectItem.
     * It starts at 0 even while itemList is empty, which is why doPay and ListTask compare it with
     * itemList.size before indexing.
     */
    private var selectIndex: Int = 0
    private var orderno = ""
    
    /**
     * Reads a string from the app-private preferences file "com.pritatix.network". Because the
     * default passed to getString is "", a missing key comes back as "" rather than null.
     */
    fun getLocalKV(context: Context, key: String): String {
        val sp = context.getSharedPreferences("com.pritatix.network", Activity.MODE_PRIVATE)
        return sp.getString(key, "").toString()
    }

    /**
     * Writes one string to the same preferences file. commit writes synchronously on the calling
     * thread, unlike apply, and its boolean result is discarded.
     */
    fun setLocalKV(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences("com.pritatix.network", Activity.MODE_PRIVATE).edit()
        editor.putString(key,value)
        editor.commit()
    }

    /**
     * Full-screen loading overlay created by loading_layout. showLoading and hideLoading only
     * toggle its visibility, so calling either before loading_layout throws
     * UninitializedPropertyAccessException on this lateinit field.
     */
    private lateinit var loading_node_bg: FrameLayout


    /**
     * Builds the fixed parts of the screen over the base layout with addContentView, sizing and
     * placing each view as a fraction of the screen measured in dp. Views added later draw above
     * earlier ones, so everything here sits beneath the grid, the loading overlay and any alert
     * added afterwards.
     */
    fun head_layout() {
        // Screen size in dp, computed as pixels divided by density. A 1080×2340 px screen at
        // density 3.0 gives 360×780 dp. applyDimension with COMPLEX_UNIT_DIP below turns fractions
        // of these back into pixels: 0.9×360 = 324 dp becomes 972 px.
        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val base_screen_height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        
        window.decorView.setBackgroundColor(Color.parseColor("#F3F8FA"))

        val context = this

        //layout1
        head_bg = FrameLayout(context)
        // Fully transparent ARGB colour, so the bar shows the decor view's "#F3F8FA" background
        // behind it.
        head_bg.setBackgroundColor(Color.parseColor("#00000000"))
        val params1 = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        params1.gravity = Gravity.LEFT
        // The bar spans the whole screen width and 7% of its height. With a 780 dp height that is
        // 54.6 dp, converted to pixels and truncated to a whole number by toInt.
        params1.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,base_screen_width.toFloat(),resources.displayMetrics).toInt()
        params1.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(base_screen_height*0.07).toFloat(),resources.displayMetrics).toInt()
        addContentView(head_bg,params1)

        //back btn
        val image_view = ImageView(context)
        image_view.setImageResource(R.drawable.back)
        image_view.setOnClickListener {
            finish()
        }
        val iv_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        iv_params.gravity = Gravity.LEFT
        // The back icon is a square whose sides are 6% of the screen height. It is offset 1% of
        // the height down and 5% of the width in from the left edge.
        iv_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.01*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        iv_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        iv_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.06*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        iv_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.06*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        head_bg.addView(image_view,iv_params)

        //title
        val title_text = TextView(context)
        title_text.setText("开通VIP")
        title_text.setTextColor(Color.parseColor("#FCF1DE"))
        title_text.gravity = Gravity.CENTER
        // The float textSize setter takes scaled pixels, so 0.04 × 360 dp gives 14.4 sp. Text
        // therefore grows with screen width instead of using a fixed size.
        title_text.textSize = (0.04*base_screen_width).toFloat()
        val t_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        t_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        // A left margin of 0.35 plus a width of 0.3 of the screen width puts the title box's
        // centre at exactly half the width.
        t_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.35*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        t_params.gravity = Gravity.LEFT
        t_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.3*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        t_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(base_screen_height*0.08).toFloat(),resources.displayMetrics).toInt()
        head_bg.addView(title_text,t_params)
        //title end

        //list btn
        val lst_text = TextView(context)
        lst_text.setText("我的订单")
        lst_text.setTextColor(Color.parseColor("#FCF1DE"))
        lst_text.gravity = Gravity.CENTER
        lst_text.textSize = (0.04*base_screen_width).toFloat()
        val l_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        l_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        l_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.70*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        l_params.gravity = Gravity.LEFT
        l_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.3*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        l_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(base_screen_height*0.08).toFloat(),resources.displayMetrics).toInt()
        // The order-list entry only responds when the "api_tickets" preference is non-empty;
        // otherwise a tap does nothing. Logged-in users open TicketActivity with request code
        // 10088. Other users get a login prompt that opens LoginActivity with 10087.
        // onActivityResult handles both codes.
        lst_text.setOnClickListener {
            val api_tickets = CommUrlApi.getLocalKV(context,"api_tickets")
            if(api_tickets!="") {
                if(CommUrlApi.isLogin(context)) {
                    val intent = Intent(context, TicketActivity::class.java)
                    startActivityForResult(intent, 10088)
                } else {
                    build_alert2("提示","需要登录后才能查看","以后再说","立即登录",{

                    },{ 
                        val intent = Intent(context, LoginActivity::class.java)
                        startActivityForResult(intent,10087)
                    })
                }
            }
        }
        head_bg.addView(lst_text,l_params)
        //list btn end

        //vip state bar start
        val vip_state_text = TextView(context)
        // VIP status is read once, while the layout is built. Nothing in this class updates this
        // label after a purchase completes.
        if(CommUrlApi.isVip(context)) {
            vip_state_text.text = "您已开通VIP会员"
        }else{
            vip_state_text.text = "VIP套餐选择"
        }
        vip_state_text.setBackgroundColor(Color.parseColor("#2D3344"))
        vip_state_text.setTextColor(Color.parseColor("#F2AA36"))
        vip_state_text.gravity = Gravity.CENTER
        vip_state_text.textSize = (0.055*base_screen_width).toFloat()
        val vip_state_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_state_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_state_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_state_params.gravity = Gravity.LEFT
        vip_state_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.9*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_state_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.06*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        val shp = GradientDrawable()
        // The corner radius is half the bar height (0.03 against 0.06 of the screen height), which
        // rounds both ends into semicircles. The value is truncated to whole pixels before it is
        // set.
        shp.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt().toFloat()
        shp.setColor(Color.parseColor("#2D3344"))
        vip_state_text.background = shp
        addContentView(vip_state_text,vip_state_params)
        //vip state bar end

        //open vip text bar start
        val open_vip_bar_text = TextView(context)
        open_vip_bar_text.setText("开通雷霆VIP会员")
        open_vip_bar_text.setTextColor(Color.parseColor("#FCF1DE"))
        open_vip_bar_text.gravity = Gravity.LEFT
        open_vip_bar_text.textSize = (0.04*base_screen_width).toFloat()
        val open_vip_bar_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        open_vip_bar_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.2*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        open_vip_bar_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        open_vip_bar_params.gravity = Gravity.LEFT
        open_vip_bar_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        open_vip_bar_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.08*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(open_vip_bar_text,open_vip_bar_params)
        //open vip text bar end

        //vip power title bar start
        val vip_power_bar_text = TextView(context)
        vip_power_bar_text.setText("VIP会员权益")
        vip_power_bar_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_bar_text.gravity = Gravity.LEFT
        vip_power_bar_text.textSize = (0.04*base_screen_width).toFloat()
        val vip_power_bar_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // The benefits heading sits at 50% of the screen height. That is directly below the plan
        // grid, which list_layout places between 25% and 50%.
        vip_power_bar_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_bar_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_bar_params.gravity = Gravity.LEFT
        vip_power_bar_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_bar_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.08*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_bar_text,vip_power_bar_params)
        //vip power title bar end

        //vip power 0 start
        val power_0_img_view = ImageView(context)
        power_0_img_view.setBackgroundResource(R.drawable.power1)
        val power_0_btn_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        power_0_btn_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.56*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        // leftMargin is the icon's centre minus half its size. The 0.05h-wide icon is shifted left
        // by 0.025h so its centre lands at 0.14 of the width. The five icons use centres 0.14,
        // 0.32, 0.50, 0.68 and 0.86, a step of 0.18.
        power_0_btn_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.14*base_screen_width-0.025*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_0_btn_params.gravity = Gravity.LEFT
        power_0_btn_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_0_btn_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(power_0_img_view,power_0_btn_params)
        //vip power 0 end

        //vip power 1 start
        val power_1_img_view = ImageView(context)
        power_1_img_view.setBackgroundResource(R.drawable.power2)
        val power_1_btn_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        power_1_btn_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.56*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_1_btn_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.32*base_screen_width-0.025*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_1_btn_params.gravity = Gravity.LEFT
        power_1_btn_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_1_btn_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(power_1_img_view,power_1_btn_params)
        //vip power 1 end

        //vip power 2 start
        val power_2_img_view = ImageView(context)
        power_2_img_view.setBackgroundResource(R.drawable.power3)
        val power_2_btn_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        power_2_btn_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.56*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_2_btn_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width-0.025*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_2_btn_params.gravity = Gravity.LEFT
        power_2_btn_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_2_btn_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(power_2_img_view,power_2_btn_params)
        //vip power 2 end

        //vip power 3 start
        val power_3_img_view = ImageView(context)
        power_3_img_view.setBackgroundResource(R.drawable.power4)
        val power_3_btn_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        power_3_btn_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.56*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_3_btn_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.68*base_screen_width-0.025*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_3_btn_params.gravity = Gravity.LEFT
        power_3_btn_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_3_btn_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(power_3_img_view,power_3_btn_params)
        //vip power 3 end

        //vip power 4 start
        val power_4_img_view = ImageView(context)
        power_4_img_view.setBackgroundResource(R.drawable.power5)
        val power_4_btn_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        power_4_btn_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.56*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_4_btn_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.86*base_screen_width-0.025*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_4_btn_params.gravity = Gravity.LEFT
        power_4_btn_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        power_4_btn_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(power_4_img_view,power_4_btn_params)
        //vip power 4 end


        //vip power text start
        val vip_power_txt_0_text = TextView(context)
        // Ten labels are laid out in two rows of five. Each is 0.18 of the width wide and starts
        // at 0.05 + 0.18k, so label k is centred at 0.14 + 0.18k, under icon k. Labels 0–4 form
        // the first row and 5–9 the second.
        vip_power_txt_0_text.setText("全球线路")
        vip_power_txt_0_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_0_text.gravity = Gravity.CENTER
        vip_power_txt_0_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_0_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_0_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.62*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_0_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_0_params.gravity = Gravity.LEFT
        vip_power_txt_0_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_0_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_0_text,vip_power_txt_0_params)

        val vip_power_txt_1_text = TextView(context)
        vip_power_txt_1_text.setText("去广告")
        vip_power_txt_1_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_1_text.gravity = Gravity.CENTER
        vip_power_txt_1_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_1_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_1_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.62*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_1_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.23*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_1_params.gravity = Gravity.LEFT
        vip_power_txt_1_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_1_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_1_text,vip_power_txt_1_params)

        val vip_power_txt_2_text = TextView(context)
        vip_power_txt_2_text.setText("不限速")
        vip_power_txt_2_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_2_text.gravity = Gravity.CENTER
        vip_power_txt_2_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_2_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_2_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.62*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_2_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.41*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_2_params.gravity = Gravity.LEFT
        vip_power_txt_2_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_2_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_2_text,vip_power_txt_2_params)

        val vip_power_txt_3_text = TextView(context)
        vip_power_txt_3_text.setText("回国专线")
        vip_power_txt_3_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_3_text.gravity = Gravity.CENTER
        vip_power_txt_3_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_3_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_3_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.62*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_3_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.59*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_3_params.gravity = Gravity.LEFT
        vip_power_txt_3_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_3_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_3_text,vip_power_txt_3_params)

        val vip_power_txt_4_text = TextView(context)
        vip_power_txt_4_text.setText("全天候")
        vip_power_txt_4_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_4_text.gravity = Gravity.CENTER
        vip_power_txt_4_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_4_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_4_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.62*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_4_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.77*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_4_params.gravity = Gravity.LEFT
        vip_power_txt_4_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_4_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_4_text,vip_power_txt_4_params)

        val vip_power_txt_5_text = TextView(context)
        vip_power_txt_5_text.setText("自由切换")
        vip_power_txt_5_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_5_text.gravity = Gravity.CENTER
        vip_power_txt_5_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_5_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // The second row starts at 64% of the height instead of 62% and keeps the same five column
        // positions as the first.
        vip_power_txt_5_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.64*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_5_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_5_params.gravity = Gravity.LEFT
        vip_power_txt_5_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_5_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_5_text,vip_power_txt_5_params)

        val vip_power_txt_6_text = TextView(context)
        vip_power_txt_6_text.setText("极致清爽")
        vip_power_txt_6_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_6_text.gravity = Gravity.CENTER
        vip_power_txt_6_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_6_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_6_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.64*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_6_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.23*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_6_params.gravity = Gravity.LEFT
        vip_power_txt_6_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_6_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_6_text,vip_power_txt_6_params)

        val vip_power_txt_7_text = TextView(context)
        vip_power_txt_7_text.setText("不限流量")
        vip_power_txt_7_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_7_text.gravity = Gravity.CENTER
        vip_power_txt_7_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_7_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_7_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.64*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_7_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.41*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_7_params.gravity = Gravity.LEFT
        vip_power_txt_7_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_7_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_7_text,vip_power_txt_7_params)

        val vip_power_txt_8_text = TextView(context)
        vip_power_txt_8_text.setText("一键秒回国")
        vip_power_txt_8_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_8_text.gravity = Gravity.CENTER
        vip_power_txt_8_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_8_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_8_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.64*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_8_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.59*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_8_params.gravity = Gravity.LEFT
        vip_power_txt_8_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_8_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_8_text,vip_power_txt_8_params)

        val vip_power_txt_9_text = TextView(context)
        vip_power_txt_9_text.setText("技术支持")
        vip_power_txt_9_text.setTextColor(Color.parseColor("#FCF1DE"))
        vip_power_txt_9_text.gravity = Gravity.CENTER
        vip_power_txt_9_text.textSize = (0.015*base_screen_height).toFloat()
        val vip_power_txt_9_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        vip_power_txt_9_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.64*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_9_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.77*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_9_params.gravity = Gravity.LEFT
        vip_power_txt_9_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.18*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        vip_power_txt_9_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.03*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vip_power_txt_9_text,vip_power_txt_9_params)
        //vip power text end


        //buyVipBtn
        buyVipBtn = TextView(context)
        // Placeholder text until selectItem replaces it with the chosen plan's price.
        buyVipBtn.setText("立即支付开通")
        buyVipBtn.setBackgroundColor(Color.parseColor("#F3A925"))
        buyVipBtn.setTextColor(Color.parseColor("#FFFFFF"))
        buyVipBtn.gravity = Gravity.CENTER
        buyVipBtn.textSize = (0.055*base_screen_width).toFloat()
        val buyVipParams = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        buyVipParams.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.715*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        buyVipParams.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        buyVipParams.gravity = Gravity.LEFT
        buyVipParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.9*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        buyVipParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.07*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        val shpbtnVip = GradientDrawable()
        // A radius of half the 0.07h button height gives fully rounded ends, as for the status bar
        // above.
        shpbtnVip.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.035*base_screen_height).toFloat(),resources.displayMetrics).toInt().toFloat()
        shpbtnVip.setColor(Color.parseColor("#F3A925"))
        buyVipBtn.background = shpbtnVip
        // A tap starts doPay, which checks login and the plan's enable_desc before any order is
        // created.
        buyVipBtn.setOnClickListener {
            Log.e("TAG","buy vip...")
            doPay()
        }
        addContentView(buyVipBtn,buyVipParams)
        //buyVipBtn end

        //purchase notes title start
        val top_payment_text = TextView(context)
        top_payment_text.setText("购买须知")
        top_payment_text.setTextColor(Color.parseColor("#FCF1DE"))
        top_payment_text.gravity = Gravity.LEFT
        top_payment_text.textSize = (0.04*base_screen_width).toFloat()
        val top_payment_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        top_payment_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.82*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        top_payment_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        top_payment_params.gravity = Gravity.LEFT
        top_payment_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        top_payment_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.08*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(top_payment_text,top_payment_params)
        //purchase notes title end

        //vip notices
        val api_vips_text = CommUrlApi.getLocalKV(context,"api_vips_text")
        // Purchase notes come from the "api_vips_text" preference as HTML. A missing key yields ""
        // and an empty text view.
        val notices_text = TextView(context)
        // This plain-text assignment is overwritten by the Html.fromHtml result just below, so the
        // view ends up showing the rendered markup.
        notices_text.text = api_vips_text
        notices_text.setTextColor(Color.parseColor("#FCF1DE"))
        notices_text.textSize = (0.018*base_screen_height).toFloat()
        notices_text.setSingleLine(false)
        notices_text.gravity = Gravity.LEFT
        notices_text.setLineSpacing((0.01*base_screen_height).toFloat(),1.0f)
        val notices_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        notices_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.86*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        notices_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.05*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        notices_params.gravity = Gravity.LEFT
        notices_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.9*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        notices_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.12*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older devices use the
        // single-argument fromHtml, which is deprecated from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notices_text.text = Html.fromHtml(api_vips_text,Html.FROM_HTML_MODE_COMPACT)
        } else {
            notices_text.text = Html.fromHtml(api_vips_text)
        }
        addContentView(notices_text,notices_params)
        //vip notices end
    }


    /**
     * Created in list_layout. ListTask.onPostExecute installs a new adapter on it after each load
     * that returns a list.
     */
    private lateinit var vipGridView: GridView
    /**
     * Rebuilt from itemList on every list load. selectItem reads the ViewHolder tags its cells
     * carry.
     */
    lateinit var vipAdapter: VipAdapter
    /**
     * Starts as an empty list in onCreate and is replaced wholesale by ListTask when a "result"
     * array arrives.
     */
    private lateinit var itemList: ArrayList<VipItem>
    /**
     * Built in onCreate before ListTask starts, because ListTask.onPostExecute calls
     * connectToBilling, which reads it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Queue of purchases in the PURCHASED state that are not yet acknowledged. Index 0 is the one
     * being reported: ConsumeTask posts it to the server and removes it once consumeAsync answers,
     * and GrantToServer then handles the next one.
     */
    private lateinit var _purchases: ArrayList<Purchase>

    /**
     * Asks the server to create an order for itemList[selectIndex] by calling that plan's apiurl.
     * A reply with code "0" and a "notify" URL either starts the Play purchase or, when purchases
     * are already queued, hands off to ConsumeTask.
     */
    class TicketTask : AsyncTask<Context, Void, String>() {
        lateinit var context: Context
        lateinit var _this: VipActivity
        lateinit var jsonObj: JSONObject
        override fun onPreExecute() {

        }

        // Runs on a worker thread. The first argument has to be a VipActivity, because it is cast
        // to one to reach itemList and selectIndex. Every call site shown passes this activity.
        override fun doInBackground(vararg params: Context): String {
            context = params.get(0)
            _this = context as VipActivity
            return doAction(context)
        }

        fun doAction(context: Context): String {
            // Relies on selectIndex being a valid index. doPay checks it, and
            // GrantUnhandledToServer sets it to the plan whose sku matches the queued purchase
            // when one matches.
            val vi:VipItem = _this.itemList.get(_this.selectIndex)
            var body = CommUrlApi.getAction(_this,vi.apiurl)
            Log.e("TAG",body)

            return body

        }

        // Runs on the main thread. Each failure path shows an alert with the server's "msg" when
        // there is one, or the default text otherwise, then falls through to hideLoading.
        override fun onPostExecute(result: String) {
            var i = result.length
            var msg = "支付订单生成失败，与服务器通信中断，请检查网络后重试，若充值未到账，请联系客服人工处理"
            // An empty body is treated like a network failure and gets the default message from
            // the else branch below.
            if(i>0) {
                try {
                    var jObj = JSONObject(result)
                    // code is compared as text, so a JSON number 0 and the string "0" both count
                    // as success.
                    if(jObj.has("code") && jObj.get("code").toString()=="0"){
                        // With code "0" but no "notify" key, neither inner branch runs and control
                        // reaches hideLoading without an alert.
                        if(jObj.has("notify")){
                            var url = jObj.get("notify").toString()
                            // get throws JSONException when "orderno" is absent. The catch below
                            // then shows the default failure message.
                            _this.orderno = jObj.get("orderno").toString()
                            if(jObj.has("msg")) {
                                msg = jObj.get("msg").toString()
                                Toast.makeText(_this,msg,Toast.LENGTH_SHORT).show()
                            }
                            // Stored in preferences rather than a field, so ConsumeTask can read
                            // it later. The value persists until the next successful order
                            // overwrites it.
                            CommUrlApi.setLocalKV(context,"googlenotify",url)
                            // With no queued purchase, a new Play purchase starts for the selected
                            // sku. Otherwise the queued purchase is reported to the notify URL
                            // just stored, instead of buying again.
                            if(_this._purchases.size==0) {
                                _this.startGooglePay()
                            } else {
                                ConsumeTask().execute(_this)
                            }
                            // Returns before hideLoading, so the overlay stays up while the
                            // billing flow launches. onPurchasesUpdated, the failure paths of
                            // querySkuDetails or ConsumeTask lower it later.
                            return
                        }
                    } else {
                        if(jObj.has("msg")) {
                            msg = jObj.get("msg").toString()
                        }
                        _this.build_alert("支付提示",msg,"OK",{

                        })
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    _this.build_alert("支付提示",msg,"OK",{

                    })
                }
            } else {
                var msg = "支付订单生成失败，与服务器通信中断，请检查网络后重试，若充值未到账，请联系客服人工处理"
                _this.build_alert("支付提示",msg,"OK",{

                })
            }

            _this.hideLoading()
        }

    }

    /**
     * Reports the first queued purchase to the server. When the server accepts it with code "0",
     * the task consumes the purchase with Play, which lets the same in-app product be bought
     * again. After each consume it continues with the next queued purchase until the queue is
     * empty.
     */
    class ConsumeTask : AsyncTask<Context, Void, String>() {
        lateinit var context: Context
        lateinit var _this: VipActivity
        lateinit var jsonObj: JSONObject
        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: Context): String {
            context = params.get(0)
            _this = context as VipActivity
            return doAction(context)
        }

        fun doAction(context: Context): String {
            // The notify URL comes from the last successful TicketTask, read back from
            // preferences.
            val url = CommUrlApi.getLocalKV(context,"googlenotify")
            val token = _this._purchases[0].purchaseToken
            // The purchase's first product id is appended as "&sku=<id>" to the stored URL, and
            // the purchase token is sent as the body "token=<token>". For a URL "…?o=1" and
            // product "vip_month", the target becomes "…?o=1&sku=vip_month".
            val body = CommUrlApi.postContents(_this,url + "&sku=" + _this._purchases[0].products[0],"token=" + token)
            Log.e("TAG",body)
            return  body
        }

        /**
         * Hides the overlay first. The success branch shows it again for the duration of
         * consumeAsync.
         */
        override fun onPostExecute(result: String) {
            Log.e("TAG", "ConsumeTask onPostExecute " + _this.selectIndex)
            _this.hideLoading()
            var i = result.length
            var msg = "支付订单校验失败，与服务器通信中断，请检查网络后重试，若充值未到账，请联系客服人工处理"
            if(i>0) {
                try {
                    var jObj = JSONObject(result)
                    if(jObj.has("code") && jObj.get("code").toString()=="0"){
                        val pur: Purchase = _this._purchases[0]
                        _this.showLoading()
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(pur.purchaseToken)
                            .build()

                        // consumeAsync answers through the lambda. The lambda removes the reported
                        // purchase from the head of the queue, then either shows the server's
                        // message (queue now empty) or starts GrantToServer for the next purchase.
                        _this.billingClient.consumeAsync(consumeParams

                        ) { result, purchaseToken ->
                            var code = result.responseCode
                            _this.hideLoading()
                            _this._purchases.removeAt(0)
                            if(_this._purchases.size==0) {
                                // With an empty queue, the alert is shown only when the reply
                                // carried "msg"; otherwise the flow ends without a message.
                                if(jObj.has("msg")) {
                                    msg = jObj.get("msg").toString()
                                    _this.build_alert("支付提示", msg, "OK", {

                                    })
                                }
                            } else {
                                // The next purchase is reported to the same stored notify URL,
                                // without a new TicketTask.
                                _this.GrantToServer()
                            }
                        }

                    } else {
                        // A non-zero code leaves the purchase at the head of the queue,
                        // unconsumed, and shows the server's reason.
                        if(jObj.has("msg")) {
                            msg = jObj.get("msg").toString()
                        }
                        _this.build_alert("支付提示",msg,"OK",{

                        })
                        _this.hideLoading()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    var msg = "支付订单校验失败，与服务器通信中断，请检查网络后重试，若充值未到账，请联系客服人工处理"
                    // A reply that is not JSON offers a retry, which runs GrantToServer again for
                    // the same queued purchase.
                    _this.build_alert2("支付提示",msg,"取消","重试",{

                    },{
                        _this.GrantToServer()
                    })
                    _this.hideLoading()
                }
            } else {

            // An empty reply only hides the overlay, and the purchase stays queued.
            _this.hideLoading()
            }

        }

    }

    /**
     * Loads the plan list from the "api_vips" URL, hands it to itemList and builds vipAdapter,
     * then selects the default plan and connects billing.
     */
    class ListTask : AsyncTask<Context, Void, String>() {
        lateinit var context: Context
        lateinit var _this: VipActivity
        lateinit var jsonObj: JSONObject
        // The plans and the index of the last one on sale are read here off the main thread.
        // items stays null when no list came back.
        var items: ArrayList<VipItem>? = null
        var saleIndex = -1

        override fun onPreExecute() {

        }

        /**
         * Runs on a worker thread with the activity as its argument. The string returned goes to
         * onPostExecute, while the parsed plans travel through items and saleIndex.
         */
        override fun doInBackground(vararg params: Context): String {
            context = params.get(0)
            _this = context as VipActivity
            return getVipList(context)
        }

        /**
         * Reads the same app-private preferences file as VipActivity.getLocalKV and returns "" for
         * a missing key.
         */
        fun getLocalKV(context: Context, key: String): String {
            val sp = context.getSharedPreferences("com.pritatix.network", Activity.MODE_PRIVATE)
            return sp.getString(key, "").toString()
        }

        fun setLocalKV(context: Context, key: String, value: String) {
            val editor = context.getSharedPreferences("com.pritatix.network", Activity.MODE_PRIVATE).edit()
            editor.putString(key,value)
            editor.commit()
        }

        /**
         * Returns "" when no plan URL is stored or the reply is not a JSON object. Otherwise it
         * returns the raw reply, even when the reply holds no "result" array. onPostExecute uses a
         * non-empty return to decide whether to connect billing.
         */
        fun getVipList(context: Context): String{
            val _api = CommUrlApi.getLocalKV(context,"api_vips")
            Log.e("TAG","_api:" + _api)
            if(_api=="") {
                return ""
            }

            var response = ""

            response = CommUrlApi.getAction(context,_api)

            // An empty reply skips parsing and is returned as is, leaving items null.
            var i = response.length
            if(i>0) {
                try {
                    jsonObj = JSONObject(response)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return ""
                }

                // "result" must be a JSON array. Any other result is treated as no data, and no
                // list is read here. A new list replaces the plans instead of appending to them.
                if(jsonObj.optJSONArray("result") != null){
                    items = ArrayList()
                    var arr = jsonObj.get("result") as JSONArray
                    // An empty array gives the empty range 0..-1. items then becomes an empty list
                    // rather than null, and onPostExecute replaces the plans with nothing.
                    for(i in 0..(arr.length()-1)) {
                        var item = arr.get(i) as JSONObject
                        var v = VipItem()
                        // typeindex is 0 for every plan built here.
                        v.typeindex = 0
                        if(item.has("id")) {
                            // Numeric fields go through toString().toInt(), so both a JSON number
                            // 3 and the string "3" give 3.
                            v.id = item.get("id").toString().toInt()
                        }
                        if(item.has("apiurl")) {
                            v.apiurl = item.get("apiurl").toString()
                        }
                        if(item.has("enable")) {
                            v.enable = item.get("enable").toString().toInt()
                        }
                        if(item.has("enable_desc")) {
                            v.enable_desc = item.get("enable_desc").toString()
                        }
                        if(item.has("level")) {
                            v.level = item.get("level").toString().toInt()
                        }
                        // The display fields live in the nested "ps" object, read with get, so
                        // each entry is expected to carry it.
                        var v_ps = item.get("ps") as JSONObject
                        if(v_ps.has("title")) {
                            v.name = v_ps.get("title").toString()
                        }
                        if(v_ps.has("isprom")) {
                            v.isprom = v_ps.get("isprom").toString().toInt()
                        }
                        if(v_ps.has("issale")) {
                            v.insale = v_ps.get("issale").toString().toInt()
                        }
                        if(v_ps.has("sale_left")) {
                            // sale_left and sale_time are stored 100 times larger than sent: a
                            // sale_left of 36 becomes 3600.
                            v.insale_left = v_ps.get("sale_left").toString().toInt() * 100
                        }
                        if(v_ps.has("sale_time")) {
                            v.sale_time = v_ps.get("sale_time").toString().toInt() * 100
                        }
                        if(v_ps.has("price")) {
                            v.sale_price = v_ps.get("price").toString().toInt()
                        }
                        if(v_ps.has("o_price")) {
                            v.old_price = v_ps.get("o_price").toString().toInt()
                        }
                        if(v_ps.has("mid_desc")) {
                            v.mid_desc = v_ps.get("mid_desc").toString()
                        }
                        if(v_ps.has("right_desc")) {
                            v.right_desc = v_ps.get("right_desc").toString()
                        }
                        if(v_ps.has("product")) {
                            // "product" becomes the Play product id. startGooglePay queries it,
                            // and GrantUnhandledToServer matches queued purchases against it.
                            v.sku = v_ps.get("product").toString()
                        }

                        // saleIndex ends as the last plan with issale 1. With issale set on plans
                        // 1 and 3 it is 3, and onPostExecute selects that plan.
                        if(v.insale==1) {
                            saleIndex = i
                        }

                        items!!.add(v)
                    }
                }
            }

            return response
        }

        override fun onPostExecute(result: String) {
            Log.e("TAG", "VipTask onPostExecute " + _this.selectIndex)
            // A load without a list keeps what the screen shows.
            val items = items
            if (items != null) {
                // A plan on sale overrides the current selection. Without one, the previous
                // selectIndex stays, which is 0 on the first load.
                if (saleIndex >= 0) _this.selectIndex = saleIndex
                _this.itemList = items
                // A new adapter is created for each load instead of updating the old one.
                // defaultIndex tells it which cell starts highlighted.
                _this.vipAdapter = VipAdapter(_this,R.layout.grid_item,_this.itemList)
                _this.vipAdapter.defaultIndex = _this.selectIndex
                _this.vipGridView.adapter = _this.vipAdapter
                _this.vipAdapter.notifyDataSetChanged()
                // Guards against an empty list, where selectIndex 0 would be out of range for
                // itemList.
                if (_this.selectIndex < items.size) _this.selectItem(_this.selectIndex)
            }
            // Billing connects after any non-empty reply, even one without plans. It is skipped
            // when no URL is stored or the reply failed to parse.
            if(result!="") {
                _this.connectToBilling()
            }
            // Pairs with the showLoading that precedes each ListTask start, in onCreate and after
            // login.
            _this.hideLoading()
        }

    }

    /**
     * Shows the overlay. The overlay is clickable, so it swallows taps meant for the views beneath
     * it.
     */
    fun showLoading() {
        loading = 1
        loading_node_bg.visibility = View.VISIBLE
        Log.e("TAG", "VipTask showLoading")
    }

    /**
     * Hides the overlay, regardless of how many showLoading calls came before.
     */
    fun hideLoading() {
        loading = 0
        loading_node_bg.visibility = View.GONE
        Log.e("TAG", "VipTask hideLoading")
    }

    /**
     * Shows a modal with two buttons by adding a new dimmed full-screen layer through
     * addContentView on each call. Pressing either button hides that layer and runs its callback.
     * The layer is hidden rather than removed, so each call adds another set of views to the
     * content frame.
     */
    fun build_alert2(title:String,msg:String,cancel:String,sure:String,cancel_callback:()->Unit,sure_callback:()->Unit) {
        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density

        val dialogLayoutLoadingBg = FrameLayout(this)
        // An alpha of 160 out of 255 gives roughly 63% black over the screen. The layer is
        // clickable, so taps outside the box do not reach the views below.
        dialogLayoutLoadingBg.setBackgroundColor(Color.argb(160,0,0,0))
        dialogLayoutLoadingBg.setClickable(true)
        dialogLayoutLoadingBg.visibility = View.VISIBLE
        val params_loading_bg = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        params_loading_bg.gravity = Gravity.CENTER
        addContentView(dialogLayoutLoadingBg,params_loading_bg)

        val dialogLayout = FrameLayout(this)
        dialogLayout.setBackgroundColor(Color.parseColor("#2D3344"))
        dialogLayout.setClickable(true)
        dialogLayout.visibility = View.VISIBLE
        val params = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        // The box is 0.8 by 0.6 of the screen width; at 360 dp that is 288×216 dp. The title row
        // takes the top 36 dp, and the button row takes the bottom 36 dp, from 180 to 216 dp.
        params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.6*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params.gravity = Gravity.CENTER
        val shpLayout = GradientDrawable()
        shpLayout.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat()
        shpLayout.setColor(Color.parseColor("#2D3344"))
        dialogLayout.background = shpLayout
        dialogLayoutLoadingBg.addView(dialogLayout,params)

        val title_text = TextView(this)
        title_text.setText(title)
        title_text.setBackgroundColor(Color.parseColor("#F2AA36"))
        title_text.setTextColor(Color.parseColor("#FCF1DE"))
        title_text.textSize = (0.055*base_screen_width).toFloat()
        title_text.setSingleLine(true)
        title_text.gravity = Gravity.CENTER
        val t_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        t_params.gravity = Gravity.LEFT
        t_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        t_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        val shp_t = GradientDrawable()
        // cornerRadii takes x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // Only the title's two top corners are rounded, matching the box.
        shp_t.cornerRadii = floatArrayOf(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
            0f, 0f,
            0f, 0f)
        shp_t.setColor(Color.parseColor("#F2AA36"))
        title_text.background = shp_t
        dialogLayout.addView(title_text,t_params)

        val msg_text = TextView(this)
        msg_text.setText(msg)
        msg_text.setTextColor(Color.parseColor("#FCF1DE"))
        msg_text.textSize = (0.04*base_screen_width).toFloat()
        msg_text.setSingleLine(false)
        msg_text.gravity = Gravity.CENTER
        val mt_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        mt_params.gravity = Gravity.CENTER
        mt_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.7*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        mt_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        dialogLayout.addView(msg_text,mt_params)


        val sure_text = TextView(this)
        sure_text.setText(sure)
        sure_text.setTextColor(Color.rgb(255,255,255))
        sure_text.textSize = (0.05*base_screen_width).toFloat()
        sure_text.gravity = Gravity.CENTER
        val s_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // The confirm button fills the right half of the bottom row (left margin 0.4w, width 0.4w)
        // and rounds only its bottom-right corner. Cancel fills the left half and rounds only
        // bottom-left.
        s_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        s_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        s_params.gravity = Gravity.LEFT
        s_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        s_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        val shp_s = GradientDrawable()
        shp_s.cornerRadii = floatArrayOf(0f, 0f,
            0f, 0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
            0f, 0f
            )
        shp_s.setColor(Color.parseColor("#F2AA36"))
        sure_text.background = shp_s
        dialogLayout.addView(sure_text,s_params)

        val cancel_text = TextView(this)
        cancel_text.setText(cancel)
        cancel_text.setTextColor(Color.rgb(255,255,255))
        cancel_text.textSize = (0.05*base_screen_width).toFloat()
        cancel_text.gravity = Gravity.CENTER
        val c_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        c_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        c_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0f),resources.displayMetrics).toInt()
        c_params.gravity = Gravity.LEFT
        c_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        c_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        val shp_c = GradientDrawable()
        shp_c.cornerRadii = floatArrayOf(0f, 0f,
            0f, 0f,
            0f, 0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat())
        shp_c.setColor(Color.parseColor("#F2AA36"))
        cancel_text.background = shp_c
        dialogLayout.addView(cancel_text,c_params)

        val lineh = TextView(this)
        lineh.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val lineh_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // A 1 dp line placed one dp above the buttons' top edge, separating them from the message.
        lineh_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width-1).toFloat(),resources.displayMetrics).toInt()
        lineh_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0f),resources.displayMetrics).toInt()
        lineh_params.gravity = Gravity.LEFT
        lineh_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        lineh_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(1f),resources.displayMetrics).toInt()
        dialogLayout.addView(lineh,lineh_params)

        val linev = TextView(this)
        linev.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val linev_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        linev_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        // A vertical 1 dp line centred horizontally at 0.4w, on the seam between the two buttons.
        linev_params.gravity = Gravity.CENTER_HORIZONTAL
        linev_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(1f),resources.displayMetrics).toInt()
        linev_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        dialogLayout.addView(linev,linev_params)

        // The layer is hidden before the callback runs, so a callback that opens another alert or
        // activity does not find this one still on screen.
        sure_text.setOnClickListener {
            dialogLayoutLoadingBg.visibility = View.GONE
            sure_callback()
        }
        cancel_text.setOnClickListener {
            dialogLayoutLoadingBg.visibility = View.GONE
            cancel_callback()
        }
    }
    
    /**
     * Works like build_alert2 but has one button spanning the whole 0.8w bottom row. Each call
     * likewise adds a new hidden-on-close layer through addContentView.
     */
    fun build_alert(title:String,msg:String,sure:String,sure_callback:()->Unit) {
        Log.e("TAG","build_alert 000")

        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density

        val dialogLayoutLoadingBg = FrameLayout(_this)
        dialogLayoutLoadingBg.setBackgroundColor(Color.argb(160,0,0,0))
        dialogLayoutLoadingBg.setClickable(true)
        dialogLayoutLoadingBg.visibility = View.VISIBLE
        val params_loading_bg = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        params_loading_bg.gravity = Gravity.CENTER
        addContentView(dialogLayoutLoadingBg,params_loading_bg)
        Log.e("TAG","build_alert 111")
        
        val dialogLayout = FrameLayout(_this)
        dialogLayout.setBackgroundColor(Color.parseColor("#2D3344"))
        dialogLayout.setClickable(true)
        dialogLayout.visibility = View.VISIBLE
        val params = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.6*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params.gravity = Gravity.CENTER
        val shpLayout = GradientDrawable()
        shpLayout.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat()
        shpLayout.setColor(Color.parseColor("#2D3344"))
        dialogLayout.background = shpLayout
        dialogLayoutLoadingBg.addView(dialogLayout,params)

        val title_text = TextView(_this)
        title_text.setText(title)
        title_text.setBackgroundColor(Color.parseColor("#F2AA36"))
        title_text.setTextColor(Color.parseColor("#FCF1DE"))
        title_text.textSize = (0.05*base_screen_width).toFloat()
        title_text.setSingleLine(true)
        title_text.gravity = Gravity.CENTER
        val t_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        t_params.gravity = Gravity.LEFT
        t_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        t_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        val shp_t = GradientDrawable()
        shp_t.cornerRadii = floatArrayOf(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
                0f, 0f,
                0f, 0f)
        shp_t.setColor(Color.parseColor("#F2AA36"))
        title_text.background = shp_t
        dialogLayout.addView(title_text,t_params)

        val msg_text = TextView(_this)
        msg_text.setText(msg)
        msg_text.setTextColor(Color.parseColor("#FCF1DE"))
        msg_text.textSize = (0.04*base_screen_width).toFloat()
        msg_text.setSingleLine(false)
        msg_text.gravity = Gravity.CENTER
        val mt_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        mt_params.gravity = Gravity.CENTER
        mt_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.7*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        mt_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        dialogLayout.addView(msg_text,mt_params)

        val sure_text = TextView(_this)
        sure_text.setText(sure)
        sure_text.setTextColor(Color.rgb(255,255,255))
        sure_text.textSize = (0.05*base_screen_width).toFloat()
        sure_text.gravity = Gravity.CENTER
        val s_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        s_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        s_params.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0f),resources.displayMetrics).toInt()
        s_params.gravity = Gravity.LEFT
        s_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.8*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        s_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        val shp_s = GradientDrawable()
        // Pairs 3 and 4 of cornerRadii are bottom-right and bottom-left, so the full-width button
        // follows the box's rounded lower edge.
        shp_s.cornerRadii = floatArrayOf(0f, 0f,
            0f, 0f,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat(),TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat())
        shp_s.setColor(Color.parseColor("#F2AA36"))
        sure_text.background = shp_s
        dialogLayout.addView(sure_text,s_params)

        sure_text.setOnClickListener {
            dialogLayoutLoadingBg.visibility = View.GONE
            sure_callback()
        }
    }



    /**
     * Builds the loading overlay: a full-screen 50% black layer (alpha 128) holding a centred card
     * with a spinner and a caption. The layer starts hidden and is clickable, so it blocks input
     * while shown. It must run before the first showLoading, and onCreate calls it first.
     */
    fun loading_layout() {

        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val base_screen_height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        val context = this

        loading_node_bg = FrameLayout(context)
        loading_node_bg.setBackgroundColor(Color.argb(128,0,0,0))
        loading_node_bg.visibility = View.GONE
        loading_node_bg.setClickable(true)
        val params_loading_bg = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        params_loading_bg.gravity = Gravity.CENTER
        addContentView(loading_node_bg,params_loading_bg)

        val layout1 = FrameLayout(context)
        layout1.setBackgroundColor(Color.argb(160,0,0,0))

        val params1 = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        params1.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,0f,resources.displayMetrics).toInt()
        params1.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.5*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params1.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.4*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        params1.gravity = Gravity.CENTER
        val shp1 = GradientDrawable()
        shp1.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.02*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat()
        shp1.setColor(Color.parseColor("#2D3344"))
        layout1.background = shp1
        loading_node_bg.addView(layout1,params1)

        val img = ProgressBar(context)
        img.setIndeterminate(true)
        img.setIndeterminateDrawable(resources.getDrawable(R.drawable.loading_profile))
        val img_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        // The negative top margin lifts the spinner 0.055w above the card centre. The caption
        // below is pushed 0.095w down, stacking the two inside the 0.4w-high card.
        img_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(-0.055*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        img_params.gravity = Gravity.CENTER
        img_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.15*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        img_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.15*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        layout1.addView(img,img_params)
        
        val text = TextView(context)
        text.setText("数据载入中...")
        text.setTextColor(Color.rgb(255,255,255))
        text.textSize = (0.015*base_screen_height).toFloat()
        text.gravity = Gravity.CENTER
        val text_params = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        text_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.095*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        text_params.gravity = Gravity.CENTER
        text_params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.25*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        text_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.1*base_screen_width).toFloat(),resources.displayMetrics).toInt()
        layout1.addView(text,text_params)
    }


    /**
     * Opens the URL built from the plan at _position, not selectIndex, with no extra parameters.
     */
    fun openWebRetry() {
        val item = itemList[_position]
        val context = this
        val url = CommUrlApi.build_url(context,item.apiurl,"")
        CommUrlApi.openUrl(context,url)
    }

    /**
     * Handles three request codes. 10086 runs openWebRetry to reopen the plan's payment URL. 10088
     * (back from the order list) asks whether payment finished. 10087 (back from login) reloads
     * the plans under the overlay. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("TAG","requestCode : "+ requestCode + ", resultCode : " + resultCode)


        when (requestCode) {
            10086 , 10088 -> {
                if(requestCode==10086) {
                    if(requestCode!=0) {
                        openWebRetry()
                        return
                    }
                }
                // "支付完成" starts CommUrlApi.InfoTask with this activity and closes the screen.
                // "未支付" only dismisses the alert.
                build_alert2("支付提示","是否已完成订单支付?",
                    "未支付","支付完成",{},{
                        CommUrlApi.InfoTask().execute(this)
                        finish()

                })

            }
            10087 -> {
                // The overlay shown here is hidden by ListTask.onPostExecute.
                showLoading()
                ListTask().execute(this)
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Moves the highlight from the cell at selectIndex to the one at position, updates the pay
     * button's price, and records position as the new selectIndex. The old index has to be read
     * before selectIndex is overwritten at the end.
     */
    fun selectItem(position:Int) {

        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density

        val firstVisibleRow = vipGridView.firstVisiblePosition

        // getChildAt works on visible children only, so adapter positions are shifted by the first
        // visible position. With position 4 and firstVisiblePosition 3, the child is at index 1.
        // Cells scrolled out of view give null.
        var _last_item = vipGridView.getChildAt(selectIndex-firstVisibleRow)
        var _item = vipGridView.getChildAt(position-firstVisibleRow)
        // Both the previous and the new cell must be visible to restyle them
        if(_last_item!=null && _last_item.tag!=null && _item!=null && _item.tag!=null) {
            // The previous cell goes back to the grey title (#5F6573) and the dark block with a
            // light 2 px border.
            val holder = _last_item.tag as VipAdapter.ViewHolder
            val shpTitle = GradientDrawable()
            shpTitle.cornerRadius =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (0.025 * base_screen_width).toFloat(),
                    resources.displayMetrics
                ).toInt().toFloat()
            shpTitle.setColor(Color.parseColor("#5F6573"))
            holder.mTextView.setBackground(shpTitle)

            val shp = GradientDrawable()
            shp.cornerRadius =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (0.025 * base_screen_width).toFloat(),
                    resources.displayMetrics
                ).toInt().toFloat()
            shp.setStroke(2, Color.parseColor("#CCCCCC"))
            shp.setColor(Color.parseColor("#212734"))
            holder.mBlockView.setBackground(shp)

            // If position equals selectIndex, both holders belong to the same cell. It is reset
            // first and highlighted second, so it ends highlighted.
            val holder1 = _item.tag as VipAdapter.ViewHolder
            val shpTitle1 = GradientDrawable()
            shpTitle1.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.025*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat()
            shpTitle1.setColor(Color.parseColor("#F3A925"))
            holder1.mTextView.setBackground(shpTitle1)

            val shp1 = GradientDrawable()
            shp1.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.025*base_screen_width).toFloat(),resources.displayMetrics).toInt().toFloat()
            shp1.setStroke(2, Color.parseColor("#F2AA36"))
            shp1.setColor(Color.parseColor("#20F2AA36"))
            holder1.mBlockView.setBackground(shp1)
        }

        // The price is shown as a plain integer after "¥": a sale_price of 30 gives "立即支付¥30开通".
        // itemList[position] must exist, which the grid click and the ListTask size check ensure.
        buyVipBtn.text = "立即支付" + "¥" + itemList[position].sale_price + "开通"
        selectIndex = position
    }

    /**
     * Called after TicketTask has created the order. It takes the selected plan's product id and
     * continues in querySkuDetails.
     */
    fun startGooglePay() {

        Log.e("TAG","startGooglePay....")
        val sku = itemList[selectIndex].sku

        querySkuDetails(sku)
    }

    /**
     * Skips startConnection while the client is already ready, so repeated list loads do not start
     * a second connection. The result arrives in onBillingSetupFinished.
     */
    fun connectToBilling() {

        if(!billingClient.isReady) {

            Log.e("TAG","connectToBilling....startConnection")
            billingClient.startConnection(this)
        }

    }

    /**
     * Only an OK setup result leads on to queryPurchases; any other code stops here.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.e("TAG","onBillingSetupFinished...." + billingResult.debugMessage)
        if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK) {
            queryPurchases()
        }
    }
    /**
     * Starts a new connection as soon as the service disconnects. A successful reconnect runs
     * queryPurchases again through onBillingSetupFinished.
     */
    override fun onBillingServiceDisconnected() {
        billingClient.startConnection(this)
    }

    /**
     * Fetches the in-app purchases Play still holds for this user and queues those that
     * handlePurchase accepts. When any are queued, it reports them through GrantUnhandledToServer.
     */
    fun queryPurchases() {

        Log.e("TAG","queryPurchasesAsync....")
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        billingClient.queryPurchasesAsync(
            params

        ) { billingResult, list ->
            Log.e("TAG","queryPurchasesAsync....code=" + billingResult.responseCode + "..msg=" +  billingResult.debugMessage)
            if(billingResult.responseCode== BillingClient.BillingResponseCode.OK) {
                // _purchases is not cleared first, so entries queued earlier stay in it alongside
                // the ones added here.
                for (purchase in list) {
                    handlePurchase(purchase)
                }
                if(_purchases.size!=0) {
                    GrantUnhandledToServer()
                }
            }
        }


    }

    //非停用不用，仅兼容用
    override fun onSkuDetailsResponse(billingResult: BillingResult, mutableList: MutableList<SkuDetails>?) {
        TODO("not implemented")
    }

    fun querySkuDetails(sku:String) {

        Log.e("TAG","querySkuDetails...." + sku)

        var qpl = QueryProductDetailsParams.newBuilder().setProductList(
            listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        )

        val featureSupport = billingClient.isFeatureSupported("fff")
        if(featureSupport.responseCode== BillingClient.BillingResponseCode.OK) {
            billingClient.queryProductDetailsAsync(
                qpl.build()
            ) {
                billingResult, dealist ->

                Log.e("TAG","msg = " + billingResult.debugMessage + "   skuDetailsList = " + dealist.size)
                // Only the first returned product is used, since a single product id was
                // requested.
                if(dealist.size>0) {
                    var skudetailsList = dealist
                    val flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(skudetailsList[0])
                                    .build()
                            )
                        )
                        .build()
                    // launchBillingFlow only opens the Play screen; the purchase outcome arrives
                    // later in onPurchasesUpdated. A non-OK launch result hides the overlay and
                    // shows the result's debug message.
                    val launchResult = billingClient.launchBillingFlow(this, flowParams)
                    if(launchResult.responseCode!= BillingClient.BillingResponseCode.OK) {
                        runOnUiThread {
                            _this.hideLoading()
                            _this.build_alert("支付提示",launchResult.debugMessage,"OK",{

                            })
                        }
                    }

                } else {
                    Log.e("TAG","querySkuDetails fail")
                    try{
                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it there otherwise, so the overlay and alert views are touched
                        // only on that thread.
                        runOnUiThread{
                            Log.e("TAG","querySkuDetails fail 00")
                            _this.hideLoading()
                            Log.e("TAG","querySkuDetails fail 01")
                            _this.build_alert("支付提示","查询商品信息失败，请稍后重试","确定",{

                            })
                        }
                    } catch(e:Exception) {
                        Log.e("TAG","querySkuDetails fail exception:" + e.message)
                    }
                    Log.e("TAG","querySkuDetails fail 11")
                }

            }
        } else {
            var skuDetailsParams = SkuDetailsParams.newBuilder()
            var skuList = ArrayList<String>()
            skuList.add(sku)
            skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                object: SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(billingResult: BillingResult,
                                                      skuDetailsList: MutableList<SkuDetails>?
                    ) {
                        Log.e("TAG","responseCode = " + billingResult.responseCode + "   skuDetailsList = " + skuDetailsList?.size)

                        if(skuDetailsList!=null && skuDetailsList.size>0) {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(orderno)
                                .setSkuDetails(skuDetailsList[0])
                                .build()
                            val launchResult = billingClient.launchBillingFlow(this@VipActivity, flowParams)
                            if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
                                hideLoading()
                                build_alert(
                                    "支付提示",
                                    launchResult.debugMessage,
                                    "OK",
                                    {

                                    })
                            }
                        } else {
                            // A null or empty list shows a toast instead of an alert and hides the
                            // overlay.
                            Toast.makeText(_this,"查询商品信息失败，请稍后重试",Toast.LENGTH_SHORT).show()
                            hideLoading()
                        }

                    }
                }
            )
        }


    }

    /**
     * Reports _purchases[0] through ConsumeTask under the loading overlay. The queue must not be
     * empty when this is called.
     */
    fun GrantToServer() {
        showLoading()
        ConsumeTask().execute(this)
    }

    /**
     * Handles a purchase found at start-up. It selects the plan whose sku equals the purchase's
     * first product id (the last match if several share it) and creates a server order for that
     * plan with TicketTask. Because _purchases is not empty, TicketTask then hands over to
     * ConsumeTask instead of starting a new purchase. With no match, selectIndex keeps its current
     * value.
     */
    fun GrantUnhandledToServer() {
        if(_purchases.size>0) {
            showLoading()

            var purchase = _purchases[0]

            for((index, v) in itemList.withIndex()) {
                if(v.sku==purchase.products[0]) {
                    selectIndex = index
                }
            }

            TicketTask().execute(this)
        }
    }

    /**
     * Creates the order for a fresh purchase. doPay calls it once the login and enable_desc checks
     * pass.
     */
    fun ServerTicketCreate() {
        showLoading()
        TicketTask().execute(this)
    }

    /**
     * Queues only purchases that are PURCHASED and not yet acknowledged; PENDING and already
     * acknowledged purchases are left out. A purchase seen twice is queued twice.
     */
    fun handlePurchase(purchase: Purchase) {

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged) {
                Log.e("TAG",purchase.orderId.toString())
                _purchases.add(purchase)
            }
        }

    }

    /**
     * With an OK result, the new purchases are queued and reported at once through GrantToServer,
     * reusing the notify URL TicketTask stored for this order. A cancelled flow or any other code
     * only lowers the overlay raised since doPay.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.e("TAG","onPurchasesUpdated")
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
            if(_purchases.size!=0) {
                GrantToServer()
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.

            hideLoading()

        } else {
            // Handle any other error codes.
            hideLoading()
        }
    }

    /**
     * Entry point of the pay button.
     */
    fun doPay() {
        Log.e("TAG","doPay....")
        // The chosen index is kept in _position so openWebRetry reuses this plan even if the
        // selection changes later. With no plan loaded there is nothing to pay.
        if (selectIndex >= itemList.size) return
        _position = selectIndex
        val item = itemList[_position]
        val context = this
        // Each flag is 1 when the scheme can be opened and 0 otherwise, giving for example
        // "&weixin=1&alipay=0".
        val weixin = "&weixin=" + if(CommUrlApi.canOpenUrl(context,"weixin://")) 1 else 0
        val alipay = "&alipay=" + if(CommUrlApi.canOpenUrl(context,"alipay://")) 1 else 0
        val pay_apps = weixin + alipay

        // Users who are not logged in are offered LoginActivity with request code 10087.
        // onActivityResult then reloads the plans rather than resuming this payment.
        if(!CommUrlApi.isLogin(context)) {
            build_alert2("提示","需要登录后才能购买","以后再说","立即登录",{

            },{
                val intent = Intent(this, LoginActivity::class.java)
                startActivityForResult(intent,10087)
            })
        }else {
            // A non-empty enable_desc blocks the purchase and is shown as the reason; "" lets it
            // proceed.
            val exclude = item.enable_desc
            if(exclude!="") {
                build_alert("提示",exclude,"确定",{

                })
                return
            }

            Log.e("TAG",CommUrlApi.build_url(context,item.apiurl,pay_apps))

            ServerTicketCreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // All later views are added over this base layout with addContentView.
        setContentView(R.layout.layout_line)

        head_layout()
        list_layout()
        loading_layout()

        // itemList and _purchases must exist before ListTask runs, because the screen reads
        // itemList until the first list arrives. They do not need to exist before the layout
        // builders, which never touch them.
        itemList = ArrayList<VipItem>(0)

        _purchases = ArrayList<Purchase>()

        try{
            
            // The overlay is shown before the list request and hidden by ListTask.onPostExecute.
            // This relies on loading_layout having run above.
            showLoading()
            
            // The builder registers this activity as the purchases listener. The connection itself
            // waits for connectToBilling, which runs after the list loads.
            billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build()

            ListTask().execute(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    
    /**
     * Overrides without calling super, so the system back action does nothing here. The back icon
     * in the header is the way out, through finish.
     */
    override fun onBackPressed() {
        
        
    }

    /**
     * Adds the plan grid: three equal columns filling the screen width, in a band from 25% to 50%
     * of the screen height. The band lies between the "开通雷霆VIP会员" label and the benefits heading.
     */
    fun list_layout() {

        val base_screen_width = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val base_screen_height = resources.displayMetrics.heightPixels / resources.displayMetrics.density

        //layout0
        vipGridView = GridView(this)
        vipGridView.setBackgroundColor(Color.parseColor("#00000000"))
        vipGridView.columnWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(base_screen_width/3).toFloat(),resources.displayMetrics).toInt()
        vipGridView.numColumns = 3
        vipGridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
        // These spacing values are raw pixels, unlike the dp-based sizes elsewhere.
        vipGridView.horizontalSpacing = 5
        vipGridView.verticalSpacing = 5
        val gv_params = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        gv_params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.25*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        gv_params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(0.25*base_screen_height).toFloat(),resources.displayMetrics).toInt()
        addContentView(vipGridView,gv_params)

        // Tapping a cell only moves the selection and updates the price; nothing is bought until
        // the pay button is pressed.
        vipGridView.setOnItemClickListener { parent,view,position,id->
            selectItem(position)
        }

    }

}
