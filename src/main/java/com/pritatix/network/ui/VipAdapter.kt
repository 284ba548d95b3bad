/*
 * Builds one card view in code for each VipItem, with no XML layout. getView sizes every child as
 * a fraction of the screen's width and height in dp and converts each size back to pixels, so the
 * card scales with the device. Colours and labels come from the item's fields and from
 * defaultIndex, which marks the highlighted position. The action label also depends on a user
 * level read through CommUrlApi.getLocalKV. Each call builds a new view tree and ignores
 * convertView, so rows are never recycled.
 */
package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.pritatix.network.R

class VipAdapter(context: Context, resource: Int, list: ArrayList<VipItem>) : ArrayAdapter<VipItem>(context, resource, list) {
    /**
     * getView attaches one of these to each row's tag, pointing at that row's savings label and
     * card frame.
     */
    class ViewHolder {
        lateinit var mTextView: TextView
        lateinit var mBlockView: FrameLayout
    }
    lateinit var mList: ArrayList<VipItem>
    /**
     * Position drawn as selected: gold stroke, faint gold fill and gold savings pill. Other
     * positions get a grey stroke, dark fill and grey pill. getView reads this only while
     * building, so a change shows only on views built afterwards.
     */
    var defaultIndex = 0
    /**
     * Ids are just positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The !! assumes position is within the backing list.
        val vipItem = getItem(position)!!
        // Screen size in dp, e.g. 1080 px wide at density 3 gives 360. Every size below is a
        // fraction of length or height, turned back into pixels by applyDimension.
        val length = context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density
        val height = context.resources.displayMetrics.heightPixels / context.resources.displayMetrics.density
        val v = FrameLayout(context)
        val pdLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        val p1 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        p1.gravity = Gravity.LEFT
        // The card's left inset inside its cell depends on position. With length 360 the cell is
        // 120 dp and the card 97.2 dp, so position 0 is inset 16.2 dp, position 1 is inset 9 dp,
        // and every later position 1.8 dp.
        when (position) {
            0 -> {
                p1.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.045).toFloat(), context.resources.displayMetrics).toInt()
            }
            1 -> {
                p1.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.025).toFloat(), context.resources.displayMetrics).toInt()
            }
            else -> {
                p1.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.005).toFloat(), context.resources.displayMetrics).toInt()
            }
        }

        val dgb = GradientDrawable()
        val vFrame = FrameLayout(context)

        val textView1 = TextView(context)
        textView1.text = vipItem.name
        textView1.gravity = Gravity.CENTER


        // The textSize setter takes sp, so the font follows screen height: a height of 640 dp
        // gives 19.2 sp.
        textView1.textSize = (height * 0.03).toFloat()
        textView1.setTextColor(Color.parseColor("#FCF1DE"))
        textView1.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        val t1 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        t1.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0).toFloat(), context.resources.displayMetrics).toInt()
        // The - 2 is taken off after conversion, so it removes pixels, not dp.
        t1.width = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.27).toFloat(), context.resources.displayMetrics)).toInt() - 2
        t1.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.08).toFloat(), context.resources.displayMetrics).toInt()
        vFrame.addView(textView1, t1)


        val textView2 = TextView(context)
        textView2.text = "¥"+vipItem.sale_price

        textView2.gravity = Gravity.CENTER

        textView2.textSize = (height * 0.035).toFloat()
        textView2.setTextColor(Color.parseColor("#F2AA36"))
        textView2.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        val t2 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        // The price sits just below the name, which is 0.08 height tall, so the two boxes overlap
        // slightly.
        t2.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.0555).toFloat(), context.resources.displayMetrics).toInt()

        t2.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.27).toFloat(), context.resources.displayMetrics).toInt() - 2

        t2.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.08).toFloat(), context.resources.displayMetrics).toInt()
        vFrame.addView(textView2, t2)

        // An empty stored value leaves level at 0. Values below 1 also stay 0, and a non-numeric
        // value makes parseInt throw.
        val ulevel = CommUrlApi.getLocalKV(context,"user_level")
        var level:Int = 0
        if(ulevel!=""){
            if(Integer.parseInt(ulevel)>=1) level = Integer.parseInt(ulevel)
        }
        //open xufei shengji

        val textBtn = TextView(context)
        textBtn.text = "开通"
        Log.e("TAG","VIP:"+ulevel+", l:"+vipItem.level)

        // Levels 0 and 1 always keep the first label. From level 2 up, the user's own plan gets
        // the second label, higher plans get the third, and lower plans keep the first.
        if(level >=2){
            if(level == vipItem.level){
                textBtn.text = "续费"
            }else if(level <vipItem.level){
                textBtn.text = "升级"
            }
        }
        textBtn.gravity = Gravity.CENTER

        textBtn.textSize = (0.018 * height).toFloat()
        textBtn.setTextColor(Color.parseColor("#FFFFFF"))

        val t4 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        t4.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.65).toFloat(), context.resources.displayMetrics).toInt()
        // The button's left margin and its vertical centring put it in a right-hand column,
        // centred on the card's height.
        t4.gravity = Gravity.CENTER_VERTICAL
        t4.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.2).toFloat(), context.resources.displayMetrics).toInt() - 2
        t4.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.048).toFloat(), context.resources.displayMetrics).toInt()
        val dgb_Btn = GradientDrawable()
        // typeindex 0 gives orange and any other value gives purple. The colour goes on both the
        // button and the sale price so they match.
        if(vipItem.typeindex ==0){
            dgb_Btn.setColor(Color.parseColor("#FF720B"))
            textView2.setTextColor(Color.parseColor("#FF720B"))
        }else{
            dgb_Btn.setColor(Color.parseColor("#CE0BFF"))
            textView2.setTextColor(Color.parseColor("#CE0BFF"))
        }
        // The radius is half the button's dp height plus 2 px, so the button's ends are fully
        // rounded.
        val r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.024).toFloat(), context.resources.displayMetrics).toInt() + 2
        dgb_Btn.cornerRadius = r.toFloat()
        textBtn.background = dgb_Btn
        vFrame.addView(textBtn, t4)

        val textView3 = TextView(context)
        textView3.text = "¥"+vipItem.old_price

        textView3.gravity = Gravity.CENTER

        textView3.textSize = (height * 0.02).toFloat()
        textView3.setTextColor(Color.parseColor("#CCCCCC"))
        val t3 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        t3.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.12).toFloat(), context.resources.displayMetrics).toInt()
        t3.width = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.27).toFloat(), context.resources.displayMetrics)).toInt() - 2

        t3.height = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.04).toFloat(), context.resources.displayMetrics)).toInt()
        // The strike-through flag is OR-ed onto the existing flags so the others are kept.
        textView3.paintFlags = textView3.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG;
        vFrame.addView(textView3, t3)

        val textView4 = TextView(context)
        // Integer difference, e.g. an old price of 30 and a sale price of 18 show 12. A sale price
        // above the old one gives a negative figure.
        textView4.text = "立省¥"+(vipItem.old_price-vipItem.sale_price)

        textView4.gravity = Gravity.CENTER

        // Unlike the other labels, this size follows width: a width of 360 dp gives 12.6 sp.
        textView4.textSize = (length * 0.035).toFloat()
        textView4.setTextColor(Color.parseColor("#FCF1DE"))
        val t5 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        t5.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.17).toFloat(), context.resources.displayMetrics).toInt()
        t5.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.045).toFloat(), context.resources.displayMetrics).toInt()
        t5.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.18).toFloat(), context.resources.displayMetrics).toInt() - 2
        t5.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.03).toFloat(), context.resources.displayMetrics).toInt()

        val dgb_txt = GradientDrawable()
        // The pill radius equals the card radius r1, so both share the same curve.
        val r2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.025).toFloat(), context.resources.displayMetrics).toInt()

        dgb_txt.cornerRadius = r2.toFloat()
        // Same test as the card border below, so the pill and the border always switch together.
        if(position == defaultIndex){
            dgb_txt.setColor(Color.parseColor("#F3A925"))
        }else{
            dgb_txt.setColor(Color.parseColor("#5F6573"))
        }

        textView4.background = dgb_txt
        vFrame.addView(textView4, t5)

        val textView5 = TextView(context)
        textView5.text = vipItem.mid_desc

        textView5.gravity = Gravity.CENTER

        textView5.textSize = (height * 0.015).toFloat()
        textView5.setTextColor(Color.parseColor("#FF6C00"))
        val t6 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        // The middle description has no top margin, so it sits along the card's top edge between
        // the price column and the right column.
        t6.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.3).toFloat(), context.resources.displayMetrics).toInt()
        t6.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.35).toFloat(), context.resources.displayMetrics).toInt() - 2
        t6.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.04).toFloat(), context.resources.displayMetrics).toInt()
        vFrame.addView(textView5, t6)

        val textView6 = TextView(context)
        textView6.text = vipItem.right_desc
        textView6.gravity = Gravity.CENTER
        textView6.textSize = (height * 0.015).toFloat()
        textView6.setTextColor(Color.parseColor("#00D569"))

        val t7 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)

        // The right description shares the button's left margin and width, so it lines up above
        // the button.
        t7.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.65).toFloat(), context.resources.displayMetrics).toInt()
        t7.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.2).toFloat(), context.resources.displayMetrics).toInt() - 2
        t7.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.04).toFloat(), context.resources.displayMetrics).toInt()
        vFrame.addView(textView6, t7)

        // A plan that can't be bought (enable other than 1) gets a grey button.
        if(vipItem.enable != 1) dgb_Btn.setColor(Color.parseColor("#999999"))
        //saleborder
        val saleimg = ImageView(context)
        saleimg.setImageResource(R.drawable.sale)
        val t8 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)

        // The negative margin lifts the badge 1 dp above the card's top edge.
        t8.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (-1).toFloat(), context.resources.displayMetrics).toInt()
        t8.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0).toFloat(), context.resources.displayMetrics).toInt()
        t8.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.06 * height).toFloat(), context.resources.displayMetrics).toInt() - 2
        t8.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.06 * height).toFloat(), context.resources.displayMetrics).toInt()
        val salebg = GradientDrawable()
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.02).toFloat(), context.resources.displayMetrics).toInt()
        // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left. Only
        // the top-left pair is set, matching the card corner where the badge sits.
        val radiusArray = floatArrayOf(radius.toFloat(), radius.toFloat(), 0f, 0f, 0f, 0f, 0f, 0f)
        salebg.cornerRadii = radiusArray
        saleimg.background = salebg
        // The badge is built for every item but added only when insale is 1.
        if(vipItem.insale == 1) vFrame.addView(saleimg, t8)

        // The outer cell takes a third of the screen width. The card p1 takes 0.27 of it, and its
        // left margin fills part of the remaining 0.063.
        pdLayout.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length / 3).toFloat(), context.resources.displayMetrics).toInt()
        pdLayout.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.22).toFloat(), context.resources.displayMetrics).toInt()
        p1.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.27).toFloat(), context.resources.displayMetrics).toInt()
        p1.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (height * 0.22).toFloat(), context.resources.displayMetrics).toInt()
        v.layoutParams = pdLayout
        val r1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (length * 0.025).toFloat(), context.resources.displayMetrics).toInt()
        dgb.cornerRadius = r1.toFloat()

        if(position == defaultIndex){
            dgb.setStroke(2, Color.parseColor("#F2AA36"))
            // The leading 20 is an alpha byte, so the fill is a faint wash of the stroke's gold.
            dgb.setColor(Color.parseColor("#20F2AA36"))
        }else{
            dgb.setStroke(2, Color.parseColor("#CCCCCC"))
            dgb.setColor(Color.parseColor("#212734"))
        }
        vFrame.background = dgb

        // From API 21, children are clipped to the same rounded rectangle as the background, so
        // the badge and labels stay inside the corners. On older versions only the background is
        // rounded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vFrame.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // r1 is captured from getView, so the clip radius always matches the
                    // background's radius.
                    outline?.setRoundRect(0, 0, view!!.width, view.height, r1.toFloat())
                }
            }
            vFrame.clipToOutline = true
        }
        // The card is added last, after its background and outline are set, with p1 giving its
        // size and position-dependent inset.
        v.addView(vFrame, p1)
        // The holder is stored on the outer frame v, not on vFrame, so code holding the row can
        // reach both views through its tag.
        val holder: ViewHolder = ViewHolder()
        holder.mTextView = textView4
        holder.mBlockView = vFrame
        v.tag = holder

        return v
    }

}
