/*
 * Binds the vip_tip_item layout, a LinearLayout root holding one image and one text view, and
 * exposes those two children as final fields. Both inflate overloads inflate without attaching.
 * They add the root to the parent themselves when asked, then pass it to bind. bind looks up each
 * child by id and throws if either one is absent.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class VipTipItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rightAndInterestsImg;

  @NonNull
  public final TextView rightAndInterestsTv;

  private VipTipItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView rightAndInterestsImg, @NonNull TextView rightAndInterestsTv) {
    this.rootView = rootView;
    this.rightAndInterestsImg = rightAndInterestsImg;
    this.rightAndInterestsTv = rightAndInterestsTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipTipItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipTipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so that the returned view is the layout's own root, not the
    // parent. Attaching, when requested, happens on the next lines instead.
    View root = inflater.inflate(R.layout.vip_tip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VipTipItemBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id so the error names it.
    int id;
    missingId: {
      id = R.id.right_and_interests_img;
      ImageView rightAndInterestsImg = ViewBindings.findChildViewById(rootView, id);
      if (rightAndInterestsImg == null) {
        break missingId;
      }

      id = R.id.right_and_interests_tv;
      TextView rightAndInterestsTv = ViewBindings.findChildViewById(rootView, id);
      if (rightAndInterestsTv == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new VipTipItemBinding((LinearLayout) rootView, rightAndInterestsImg,
          rightAndInterestsTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
