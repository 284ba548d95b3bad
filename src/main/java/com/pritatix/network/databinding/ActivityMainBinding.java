/*
 * Binds the main screen layout, which holds an ad area with image, video and countdown views, an
 * update card with download progress, a paged list, three bottom items and an embedded splash
 * layout. inflate builds activity_main and passes the root to bind. bind resolves each view by id
 * in field order and builds the binding only if every one is found. The splash part is found as a
 * plain view and then wrapped by ActivitySplashBinding.bind, so this binding holds a nested
 * binding for it instead of a view. Any absent id ends the chain with a NullPointerException
 * naming that id.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.pritatix.network.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain View, so callers get only View methods unless they cast it themselves.
   */
  @NonNull
  public final View adClickArea;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final RelativeLayout adLayout;

  @NonNull
  public final VideoView adVideo;

  @NonNull
  public final LinearLayout btnBottomCountdown;

  /**
   * closeUpdateTip, updateTv, progressDownload, progressTv and progressTipTv get fields separate
   * from their containers; bind only finds them, so showing, hiding or updating them happens in
   * the caller.
   */
  @NonNull
  public final ImageView closeUpdateTip;

  @NonNull
  public final CardView mainCardUpdateLayout;

  /**
   * bind fills this with the root itself, so mainDrawerLayout and getRoot return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout mainDrawerLayout;

  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * A ViewPager; bind sets no adapter, so pages appear only after a caller supplies one.
   */
  @NonNull
  public final ViewPager mainListView;

  @NonNull
  public final FrameLayout mainUpdateFrame;

  @NonNull
  public final RelativeLayout mainUpdateLayout;

  @NonNull
  public final ProgressBar progressDownload;

  @NonNull
  public final TextView progressTipTv;

  @NonNull
  public final TextView progressTv;

  /**
   * Holds a nested binding, not a view; the splash root view is reached through
   * splashLayout.getRoot().
   */
  @NonNull
  public final ActivitySplashBinding splashLayout;

  /**
   * tvBottomCountdownSec sits alongside btnBottomCountdown; nothing here links the two, and the
   * text shown is set by the caller.
   */
  @NonNull
  public final TextView tvBottomCountdownSec;

  @NonNull
  public final TextView tvSkipAd;

  @NonNull
  public final TextView updateTv;

  /**
   * userCenter, userConnect and userRecommend are LinearLayout containers whose ImageView and
   * TextView children get separate fields; userConnect has an image field but no text field.
   */
  @NonNull
  public final LinearLayout userCenter;

  @NonNull
  public final ImageView userCenterImg;

  @NonNull
  public final TextView userCenterTv;

  @NonNull
  public final LinearLayout userConnect;

  @NonNull
  public final ImageView userConnectImg;

  @NonNull
  public final LinearLayout userRecommend;

  @NonNull
  public final ImageView userRecommendImg;

  @NonNull
  public final TextView userRecommendTv;

  /**
   * Private so that instances come only from bind, which calls it after every lookup succeeds; the
   * parameter order must match the call in bind exactly.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull View adClickArea,
      @NonNull ImageView adImage, @NonNull RelativeLayout adLayout, @NonNull VideoView adVideo,
      @NonNull LinearLayout btnBottomCountdown, @NonNull ImageView closeUpdateTip,
      @NonNull CardView mainCardUpdateLayout, @NonNull LinearLayout mainDrawerLayout,
      @NonNull RelativeLayout mainLayout, @NonNull ViewPager mainListView,
      @NonNull FrameLayout mainUpdateFrame, @NonNull RelativeLayout mainUpdateLayout,
      @NonNull ProgressBar progressDownload, @NonNull TextView progressTipTv,
      @NonNull TextView progressTv, @NonNull ActivitySplashBinding splashLayout,
      @NonNull TextView tvBottomCountdownSec, @NonNull TextView tvSkipAd,
      @NonNull TextView updateTv, @NonNull LinearLayout userCenter,
      @NonNull ImageView userCenterImg, @NonNull TextView userCenterTv,
      @NonNull LinearLayout userConnect, @NonNull ImageView userConnectImg,
      @NonNull LinearLayout userRecommend, @NonNull ImageView userRecommendImg,
      @NonNull TextView userRecommendTv) {
    this.rootView = rootView;
    this.adClickArea = adClickArea;
    this.adImage = adImage;
    this.adLayout = adLayout;
    this.adVideo = adVideo;
    this.btnBottomCountdown = btnBottomCountdown;
    this.closeUpdateTip = closeUpdateTip;
    this.mainCardUpdateLayout = mainCardUpdateLayout;
    this.mainDrawerLayout = mainDrawerLayout;
    this.mainLayout = mainLayout;
    this.mainListView = mainListView;
    this.mainUpdateFrame = mainUpdateFrame;
    this.mainUpdateLayout = mainUpdateLayout;
    this.progressDownload = progressDownload;
    this.progressTipTv = progressTipTv;
    this.progressTv = progressTv;
    this.splashLayout = splashLayout;
    this.tvBottomCountdownSec = tvBottomCountdownSec;
    this.tvSkipAd = tvSkipAd;
    this.updateTv = updateTv;
    this.userCenter = userCenter;
    this.userCenterImg = userCenterImg;
    this.userCenterTv = userCenterTv;
    this.userConnect = userConnect;
    this.userConnectImg = userConnectImg;
    this.userRecommend = userRecommend;
    this.userRecommendImg = userRecommendImg;
    this.userRecommendTv = userRecommendTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; with false the inflater returns
    // the inflated root itself, which bind then casts to LinearLayout.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attaching, and attaches before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.ad_click_area;
      // Lookups run in declaration order; when several views are absent, only the first is
      // reported, starting with ad_click_area.
      View adClickArea = ViewBindings.findChildViewById(rootView, id);
      if (adClickArea == null) {
        break missingId;
      }

      id = R.id.ad_image;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.ad_layout;
      // findChildViewById infers RelativeLayout from the variable, so a view of another type under
      // ad_layout throws ClassCastException here instead of returning null.
      RelativeLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.ad_video;
      VideoView adVideo = ViewBindings.findChildViewById(rootView, id);
      if (adVideo == null) {
        break missingId;
      }

      id = R.id.btn_bottom_countdown;
      LinearLayout btnBottomCountdown = ViewBindings.findChildViewById(rootView, id);
      if (btnBottomCountdown == null) {
        break missingId;
      }

      id = R.id.close_update_tip;
      ImageView closeUpdateTip = ViewBindings.findChildViewById(rootView, id);
      if (closeUpdateTip == null) {
        break missingId;
      }

      id = R.id.main_card_update_layout;
      CardView mainCardUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainCardUpdateLayout == null) {
        break missingId;
      }

      // The root is reused without a lookup, and id keeps the previous value; a root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout mainDrawerLayout = (LinearLayout) rootView;

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.main_list_view;
      ViewPager mainListView = ViewBindings.findChildViewById(rootView, id);
      if (mainListView == null) {
        break missingId;
      }

      id = R.id.main_update_frame;
      FrameLayout mainUpdateFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainUpdateFrame == null) {
        break missingId;
      }

      id = R.id.main_update_layout;
      RelativeLayout mainUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainUpdateLayout == null) {
        break missingId;
      }

      id = R.id.progress_download;
      ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.progress_tip_tv;
      TextView progressTipTv = ViewBindings.findChildViewById(rootView, id);
      if (progressTipTv == null) {
        break missingId;
      }

      id = R.id.progress_tv;
      TextView progressTv = ViewBindings.findChildViewById(rootView, id);
      if (progressTv == null) {
        break missingId;
      }

      id = R.id.splash_layout;
      // Found as a plain View first, so the null check runs before the view is handed to the
      // nested binding.
      View splashLayout = ViewBindings.findChildViewById(rootView, id);
      if (splashLayout == null) {
        break missingId;
      }
      // Built from the found view; whatever ActivitySplashBinding.bind throws passes straight out,
      // since this method catches nothing and does not use id for it.
      ActivitySplashBinding binding_splashLayout = ActivitySplashBinding.bind(splashLayout);

      // If this lookup fails, id has already moved on from splash_layout, so the message names
      // tv_bottom_countdown_sec.
      id = R.id.tv_bottom_countdown_sec;
      TextView tvBottomCountdownSec = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomCountdownSec == null) {
        break missingId;
      }

      id = R.id.tv_skip_ad;
      TextView tvSkipAd = ViewBindings.findChildViewById(rootView, id);
      if (tvSkipAd == null) {
        break missingId;
      }

      id = R.id.update_tv;
      TextView updateTv = ViewBindings.findChildViewById(rootView, id);
      if (updateTv == null) {
        break missingId;
      }

      id = R.id.user_center;
      LinearLayout userCenter = ViewBindings.findChildViewById(rootView, id);
      if (userCenter == null) {
        break missingId;
      }

      id = R.id.user_center_img;
      ImageView userCenterImg = ViewBindings.findChildViewById(rootView, id);
      if (userCenterImg == null) {
        break missingId;
      }

      id = R.id.user_center_tv;
      TextView userCenterTv = ViewBindings.findChildViewById(rootView, id);
      if (userCenterTv == null) {
        break missingId;
      }

      id = R.id.user_connect;
      LinearLayout userConnect = ViewBindings.findChildViewById(rootView, id);
      if (userConnect == null) {
        break missingId;
      }

      id = R.id.user_connect_img;
      ImageView userConnectImg = ViewBindings.findChildViewById(rootView, id);
      if (userConnectImg == null) {
        break missingId;
      }

      id = R.id.user_recommend;
      LinearLayout userRecommend = ViewBindings.findChildViewById(rootView, id);
      if (userRecommend == null) {
        break missingId;
      }

      id = R.id.user_recommend_img;
      ImageView userRecommendImg = ViewBindings.findChildViewById(rootView, id);
      if (userRecommendImg == null) {
        break missingId;
      }

      id = R.id.user_recommend_tv;
      TextView userRecommendTv = ViewBindings.findChildViewById(rootView, id);
      if (userRecommendTv == null) {
        break missingId;
      }

      // rootView is cast a second time for the private field, so together with mainDrawerLayout
      // the constructor gets the same view twice among its 28 arguments.
      return new ActivityMainBinding((LinearLayout) rootView, adClickArea, adImage, adLayout,
          adVideo, btnBottomCountdown, closeUpdateTip, mainCardUpdateLayout, mainDrawerLayout,
          mainLayout, mainListView, mainUpdateFrame, mainUpdateLayout, progressDownload,
          progressTipTv, progressTv, binding_splashLayout, tvBottomCountdownSec, tvSkipAd, updateTv,
          userCenter, userCenterImg, userCenterTv, userConnect, userConnectImg, userRecommend,
          userRecommendImg, userRecommendTv);
    }
    // Only a failed findChildViewById reaches here. getResourceName converts the integer id to its
    // package:type/entry name, which the NullPointerException carries; for example, a missing
    // tv_skip_ad gives a message ending in id/tv_skip_ad.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
