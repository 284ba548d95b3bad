/*
 * Binds the fragment_main layout, a LinearLayout at the root, to a holder exposing twenty-six
 * looked-up child views plus the root itself. Both inflate overloads inflate the layout and pass
 * the root to bind, and bind may also be called directly on a tree inflated by other code. bind
 * resolves the children one by one in the order the fields are declared, stops at the first id it
 * cannot find and throws. A returned holder therefore never has a null field, and the constructor
 * only stores the references it is given.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pritatix.network.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bottomAdImage;

  @NonNull
  public final LinearLayout bottomAdLayout;

  @NonNull
  public final LinearLayout buyVipLayout;

  @NonNull
  public final TextView eventTv;

  @NonNull
  public final TextView fragUserTime;

  @NonNull
  public final RelativeLayout fragmentDrRe;

  /**
   * Holds the same object as rootView. bind assigns it from the cast root rather than looking it
   * up, so it can never trigger the missing-view error.
   */
  @NonNull
  public final LinearLayout fragmentLayoutRootView;

  @NonNull
  public final Toolbar fragmentToolbar;

  @NonNull
  public final ImageView img;

  @NonNull
  public final RelativeLayout mainRel;

  @NonNull
  public final CardView mainTopEventLayout;

  @NonNull
  public final LinearLayout memberInfo;

  @NonNull
  public final LinearLayout mode;

  @NonNull
  public final LinearLayout routingMode;

  @NonNull
  public final TextView routingModeTv;

  @NonNull
  public final LinearLayout selectServerLayout;

  @NonNull
  public final ImageView serverStatusImg;

  @NonNull
  public final TextView serverStatusTv;

  @NonNull
  public final FrameLayout shareLayout;

  @NonNull
  public final LinearLayout signInLayout;

  @NonNull
  public final TextView signInState;

  @NonNull
  public final RelativeLayout startServerLayout;

  /**
   * A ViewPager2 field, so the layout must declare this id on a ViewPager2 element; a different
   * widget class would make the assignment in bind fail with ClassCastException.
   */
  @NonNull
  public final ViewPager2 topAdBanner;

  @NonNull
  public final CardView topAdCard;

  @NonNull
  public final LinearLayout topAdIndicator;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView vipTimeTip;

  /**
   * Takes every reference already resolved. The constructor is private, so only bind can produce
   * an instance, and the non-null guarantee rests on bind's checks.
   */
  private FragmentMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView bottomAdImage,
      @NonNull LinearLayout bottomAdLayout, @NonNull LinearLayout buyVipLayout,
      @NonNull TextView eventTv, @NonNull TextView fragUserTime,
      @NonNull RelativeLayout fragmentDrRe, @NonNull LinearLayout fragmentLayoutRootView,
      @NonNull Toolbar fragmentToolbar, @NonNull ImageView img, @NonNull RelativeLayout mainRel,
      @NonNull CardView mainTopEventLayout, @NonNull LinearLayout memberInfo,
      @NonNull LinearLayout mode, @NonNull LinearLayout routingMode,
      @NonNull TextView routingModeTv, @NonNull LinearLayout selectServerLayout,
      @NonNull ImageView serverStatusImg, @NonNull TextView serverStatusTv,
      @NonNull FrameLayout shareLayout, @NonNull LinearLayout signInLayout,
      @NonNull TextView signInState, @NonNull RelativeLayout startServerLayout,
      @NonNull ViewPager2 topAdBanner, @NonNull CardView topAdCard,
      @NonNull LinearLayout topAdIndicator, @NonNull TextView tvRegion,
      @NonNull TextView vipTimeTip) {
    this.rootView = rootView;
    this.bottomAdImage = bottomAdImage;
    this.bottomAdLayout = bottomAdLayout;
    this.buyVipLayout = buyVipLayout;
    this.eventTv = eventTv;
    this.fragUserTime = fragUserTime;
    this.fragmentDrRe = fragmentDrRe;
    this.fragmentLayoutRootView = fragmentLayoutRootView;
    this.fragmentToolbar = fragmentToolbar;
    this.img = img;
    this.mainRel = mainRel;
    this.mainTopEventLayout = mainTopEventLayout;
    this.memberInfo = memberInfo;
    this.mode = mode;
    this.routingMode = routingMode;
    this.routingModeTv = routingModeTv;
    this.selectServerLayout = selectServerLayout;
    this.serverStatusImg = serverStatusImg;
    this.serverStatusTv = serverStatusTv;
    this.shareLayout = shareLayout;
    this.signInLayout = signInLayout;
    this.signInState = signInState;
    this.startServerLayout = startServerLayout;
    this.topAdBanner = topAdBanner;
    this.topAdCard = topAdCard;
    this.topAdIndicator = topAdIndicator;
    this.tvRegion = tvRegion;
    this.vipTimeTip = vipTimeTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root LinearLayout, the same object as fragmentLayoutRootView.
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no layout parameters from a container and
    // stays detached, leaving the caller to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so inflation can build matching layout parameters for the root.
    // attachToRoot is false, and attaching happens through addView just below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Each step first stores the next id, then looks it up and breaks on null, so id names the
    // missing view when control reaches the code after the block. For example, if sign_in_state is
    // absent, nineteen lookups have succeeded and id equals R.id.sign_in_state. The remaining six
    // ids are never searched.
    missingId: {
      id = R.id.bottom_ad_image;
      ImageView bottomAdImage = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdImage == null) {
        break missingId;
      }

      id = R.id.bottom_ad_layout;
      LinearLayout bottomAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdLayout == null) {
        break missingId;
      }

      id = R.id.buy_vip_layout;
      LinearLayout buyVipLayout = ViewBindings.findChildViewById(rootView, id);
      if (buyVipLayout == null) {
        break missingId;
      }

      id = R.id.event_tv;
      TextView eventTv = ViewBindings.findChildViewById(rootView, id);
      if (eventTv == null) {
        break missingId;
      }

      id = R.id.frag_user_time;
      TextView fragUserTime = ViewBindings.findChildViewById(rootView, id);
      if (fragUserTime == null) {
        break missingId;
      }

      id = R.id.fragment_dr_re;
      RelativeLayout fragmentDrRe = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDrRe == null) {
        break missingId;
      }

      // The root itself fills this field without a lookup, so the cast requires the layout's top
      // element to be a LinearLayout. Any other root type throws ClassCastException here rather
      // than the missing-view error.
      LinearLayout fragmentLayoutRootView = (LinearLayout) rootView;

      id = R.id.fragment_toolbar;
      // Toolbar here is the appcompat class, so the layout element must be that class or a
      // subclass for the assignment to succeed.
      Toolbar fragmentToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fragmentToolbar == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.main_rel;
      RelativeLayout mainRel = ViewBindings.findChildViewById(rootView, id);
      if (mainRel == null) {
        break missingId;
      }

      id = R.id.main_top_event_layout;
      // mainTopEventLayout and topAdCard are both CardView lookups by distinct ids. Swapping the
      // ids in the layout would bind each field to the other card without any error.
      CardView mainTopEventLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainTopEventLayout == null) {
        break missingId;
      }

      id = R.id.member_info;
      LinearLayout memberInfo = ViewBindings.findChildViewById(rootView, id);
      if (memberInfo == null) {
        break missingId;
      }

      id = R.id.mode;
      LinearLayout mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.routing_mode;
      LinearLayout routingMode = ViewBindings.findChildViewById(rootView, id);
      if (routingMode == null) {
        break missingId;
      }

      id = R.id.routing_mode_tv;
      TextView routingModeTv = ViewBindings.findChildViewById(rootView, id);
      if (routingModeTv == null) {
        break missingId;
      }

      id = R.id.select_server_layout;
      LinearLayout selectServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectServerLayout == null) {
        break missingId;
      }

      id = R.id.server_status_img;
      ImageView serverStatusImg = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusImg == null) {
        break missingId;
      }

      id = R.id.server_status_tv;
      TextView serverStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusTv == null) {
        break missingId;
      }

      id = R.id.share_layout;
      FrameLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_layout;
      LinearLayout signInLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.sign_in_state;
      TextView signInState = ViewBindings.findChildViewById(rootView, id);
      if (signInState == null) {
        break missingId;
      }

      id = R.id.start_server_layout;
      RelativeLayout startServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (startServerLayout == null) {
        break missingId;
      }

      id = R.id.top_ad_banner;
      ViewPager2 topAdBanner = ViewBindings.findChildViewById(rootView, id);
      if (topAdBanner == null) {
        break missingId;
      }

      id = R.id.top_ad_card;
      CardView topAdCard = ViewBindings.findChildViewById(rootView, id);
      if (topAdCard == null) {
        break missingId;
      }

      id = R.id.top_ad_indicator;
      LinearLayout topAdIndicator = ViewBindings.findChildViewById(rootView, id);
      if (topAdIndicator == null) {
        break missingId;
      }

      id = R.id.tv_region;
      TextView tvRegion = ViewBindings.findChildViewById(rootView, id);
      if (tvRegion == null) {
        break missingId;
      }

      id = R.id.vip_time_tip;
      // Last lookup; reaching the return below means all twenty-six lookups succeeded.
      TextView vipTimeTip = ViewBindings.findChildViewById(rootView, id);
      if (vipTimeTip == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Many of them share a
      // type, such as the ten LinearLayouts, so a misordered argument would still compile and
      // silently bind the wrong view.
      return new FragmentMainBinding((LinearLayout) rootView, bottomAdImage, bottomAdLayout,
          buyVipLayout, eventTv, fragUserTime, fragmentDrRe, fragmentLayoutRootView,
          fragmentToolbar, img, mainRel, mainTopEventLayout, memberInfo, mode, routingMode,
          routingModeTv, selectServerLayout, serverStatusImg, serverStatusTv, shareLayout,
          signInLayout, signInState, startServerLayout, topAdBanner, topAdCard, topAdIndicator,
          tvRegion, vipTimeTip);
    }
    // Reached only through a break. getResourceName converts the failing integer id into its
    // resource name for the message, so a missing vip_time_tip is reported by name rather than as
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
