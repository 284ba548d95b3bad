/*
 * Builds one card view per FreeItem entirely in code: a rounded FrameLayout holding the item's
 * name, its sale price, a currency label, an action button and an optional sale badge. Every size
 * is a fraction of the screen size in dp, so the cards scale with the display instead of using
 * fixed dimensions. The button's label comes from comparing the stored user_level with the item's
 * level, and its color comes from typeindex and then enable. The card at defaultIndex gets an
 * orange border and a tint, and every other card gets a grey border on a dark fill.
 */
package com.pritatix.network.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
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

/**
 * ArrayAdapter over FreeItem whose rows are all built by getView; getItem reads from the list
 * handed to the constructor.
 */
class FreeAdapter(context: Context, resource: Int, list: ArrayList<FreeItem>) : ArrayAdapter<FreeItem>(context, resource, list) {
    /**
     * Position of the card drawn with the highlight border. It is only read inside getView, so a
     * new value shows only once rows are drawn again.
     */
    var defaultIndex = 0
    lateinit var mList: ArrayList<FreeItem>

    /**
     * Ids are just positions, so an item's id changes when items before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Set as the returned row's tag, so code holding the row can reach the inner card without
     * searching the children.
     */
    class ViewHolder {
        lateinit var mBlockView: FrameLayout
    }
    /**
     * Builds a new view tree on each call and ignores convertView. The returned outer frame is a
     * third of the screen wide and holds the narrower card, pushed right by a left margin that
     * depends on the position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val mal = getItem(position)!!
        // Screen size in dp: for example, 1080x2160 px at density 3 gives w=360 and h=720. Every
        // size below is a fraction of these, turned back into pixels by applyDimension.
        val w = context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().density
        val h = context.getResources().getDisplayMetrics().heightPixels/context.getResources().getDisplayMetrics().density
        val frameLayout = FrameLayout(context)
        val listViewParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val blockParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        blockParam.gravity = Gravity.LEFT
        // The first column gets the widest left margin, the second less, and all later ones almost
        // none. With w=360 at density 3, position 0 gets 16.2 dp (48 px), position 1 gets 27 px,
        // and the others get 5 px.
        blockParam.leftMargin = when (position) {
            0 -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.045).toFloat(), context.getResources().getDisplayMetrics()).toInt()
            1 -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.025).toFloat(), context.getResources().getDisplayMetrics()).toInt()
            else -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.005).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        }
        val bkgDrawable = GradientDrawable()
        val blockView = FrameLayout(context)

        val title = TextView(context)
        title.text = mal.name
        title.gravity = Gravity.CENTER
        // textSize is in sp and skips the dp-to-pixel step used for margins, so with h=720 the
        // title is 18 sp.
        title.textSize = (h*0.025).toFloat()
        title.setTextColor(Color.parseColor("#F2AA36"))
        title.paint.isFakeBoldText = true
        val titleParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        titleParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.016).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        titleParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        // Same width as the card, w*0.27: with w=360 at density 3 that is 97.2 dp, or 291 px, and
        // minus 2 gives 289 px.
        titleParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.27).toFloat(), context.getResources().getDisplayMetrics()).toInt() - 2
        titleParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.08).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        blockView.addView(title, titleParam)

        val price = TextView(context)
        price.text = mal.sale_price.toString()
        price.gravity = Gravity.CENTER
        price.textSize = (h*0.035).toFloat()
        price.setTextColor(Color.parseColor("#15BE78"))
        price.paint.isFakeBoldText = true
        val priceParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // The title's box runs from h*0.016 to h*0.096, so a top margin of h*0.078 lets the price
        // box overlap it and sit just under the name.
        priceParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.078).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        priceParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.27).toFloat(), context.getResources().getDisplayMetrics()).toInt() - 2
        priceParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.08).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        blockView.addView(price, priceParam)

        val Vip = CommUrlApi.getLocalKV(context, "user_level")
        // The || short-circuits, so toInt runs only on a non-empty value, and any level below 1
        // becomes 0.
        var iVip = if(Vip == "" || Vip.toInt()<1) 0 else Vip.toInt()

        val levelBtn = TextView(context)
        levelBtn.text = "开通"
        Log.e("TAG", "VIP:"+Vip+", l:"+mal.level)
        // The label stays 开通 unless the user level is at least 2. An equal level gives 续费, a lower
        // one gives 升级, and a higher one keeps 开通. For example, user level 3 shows 续费 on a level-3
        // item, 升级 on level 5 and 开通 on level 2.
        if(iVip >= 2){
            if(iVip == mal.level.toInt()) {
                levelBtn.text = "续费"
            }else if(iVip < mal.level.toInt()){
                levelBtn.text = "升级"
            }
        }

        levelBtn.gravity = Gravity.CENTER
        levelBtn.textSize = (h*0.018).toFloat()
        levelBtn.setTextColor(Color.parseColor("#FFFFFF"))
        val levelBtnParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        levelBtnParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.65).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        levelBtnParam.gravity = Gravity.CENTER_VERTICAL
        levelBtnParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.2).toFloat(), context.getResources().getDisplayMetrics()).toInt() - 2
        levelBtnParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.048).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        val levelBtnTag = GradientDrawable()
        // The enable check further down overwrites this fill with grey, so the two color steps
        // must keep this order.
        if(mal.typeindex == 0)levelBtnTag.setColor(Color.parseColor("#FF720B"))
        else levelBtnTag.setColor(Color.parseColor("#CE0BFF"))
        // The radius is about half the button height, which rounds the ends fully. With h=720 at
        // density 3, the height is 103 px and the radius is 51+2=53 px.
        levelBtnTag.cornerRadius = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.024).toFloat(), context.getResources().getDisplayMetrics()).toInt()+2).toFloat()
        levelBtn.background = levelBtnTag
        blockView.addView(levelBtn, levelBtnParam)

        val leitbi = TextView(context)
        leitbi.text = "雷币"
        leitbi.gravity = Gravity.CENTER
        leitbi.textSize = (h*0.02).toFloat()
        leitbi.setTextColor(Color.parseColor("#CCCCCC"))
        val leitbiParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        leitbiParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.14).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        leitbiParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.27).toFloat(), context.getResources().getDisplayMetrics()).toInt() - 2
        leitbiParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.04).toFloat(), context.getResources().getDisplayMetrics()).toInt()

        // An item that can't be exchanged (enable other than 1) gets a grey button.
        if(mal.enable != 1)levelBtnTag.setColor(Color.parseColor("#999999"))
        blockView.addView(leitbi, leitbiParam)

        val mSale = ImageView(context)
        mSale.setImageResource(R.drawable.sale)
        val saleParam = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT)
        saleParam.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (-1).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        saleParam.leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ( 0).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        saleParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.06).toFloat(), context.getResources().getDisplayMetrics()).toInt() - 2
        saleParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.06).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        val imgView = GradientDrawable()
        val r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.02).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the top-left corner is rounded, by w*0.02 dp.
        imgView.cornerRadii = floatArrayOf(
                r.toFloat(), r.toFloat(),
                0f, 0f, 0f, 0f, 0f, 0f)
        mSale.background = imgView

        // The badge is added after the labels, so it draws on top of them, and it is added only
        // when insale is 1.
        if(mal.insale==1)blockView.addView(mSale, saleParam)

        //设置width height
        listViewParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w/3).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        listViewParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.22).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        blockParam.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w*0.27).toFloat(), context.getResources().getDisplayMetrics()).toInt()
        blockParam.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*0.22).toFloat(), context.getResources().getDisplayMetrics()).toInt()

        frameLayout.layoutParams = listViewParam

        bkgDrawable.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (w * 0.025).toFloat(),
                context.getResources().getDisplayMetrics()).toInt().toFloat()
        if(position == defaultIndex){
            bkgDrawable.setStroke(2, Color.parseColor("#F2AA36"))
            // #20F2AA36 is the border orange with an alpha of 0x20, giving a faint tint of the
            // same color.
            bkgDrawable.setColor(Color.parseColor("#20F2AA36"))
        }else{
                bkgDrawable.setStroke(2, Color.parseColor("#CCCCCC"))
            bkgDrawable.setColor(Color.parseColor("#212734"))
        }
        blockView.background = bkgDrawable

        // On API 21 and up, the card clips its children to the same rounded rectangle as its
        // background, so the badge and labels stay inside the corners. Older versions draw without
        // clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            blockView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    //裁剪View
                    if (outline != null) {
                        // cornerRadius is read from bkgDrawable each time the outline is
                        // requested, so the clip matches the background's radius.
                        outline.setRoundRect(0, 0, view!!.width, view.height,
                                bkgDrawable.cornerRadius)
                    }
                }
            }
            blockView.clipToOutline = true
        }


        frameLayout.addView(blockView, blockParam)
        // The holder keeps the card, so it can be fetched later through the row's tag.
        val holder = ViewHolder()
        holder.mBlockView = blockView

        frameLayout.setTag(holder)


        return frameLayout
    }
}
