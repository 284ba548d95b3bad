/*
 * Gives typed access to the navigate_item layout: an image, two LinearLayout rows and a text view
 * under a LinearLayout root. Both inflate overloads hand the tree to bind. bind requires all four
 * children and builds the immutable binding, or throws naming the first ID it could not find.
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

public final class NavigateItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appImg;

  @NonNull
  public final LinearLayout btnLinkErrorFaq;

  @NonNull
  public final TextView changeCountry;

  @NonNull
  public final LinearLayout linearRouting;

  private NavigateItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView appImg,
      @NonNull LinearLayout btnLinkErrorFaq, @NonNull TextView changeCountry,
      @NonNull LinearLayout linearRouting) {
    this.rootView = rootView;
    this.appImg = appImg;
    this.btnLinkErrorFaq = btnLinkErrorFaq;
    this.changeCountry = changeCountry;
    this.linearRouting = linearRouting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigateItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so its layout attributes give no layout parameters
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so addView below is the only attaching step. Passing
    // true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.navigate_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigateItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.app_img;
      // Only descendants of the root are searched. A view found under this ID that is not an
      // ImageView throws ClassCastException here.
      ImageView appImg = ViewBindings.findChildViewById(rootView, id);
      if (appImg == null) {
        break missingId;
      }

      id = R.id.btn_link_error_faq;
      LinearLayout btnLinkErrorFaq = ViewBindings.findChildViewById(rootView, id);
      if (btnLinkErrorFaq == null) {
        break missingId;
      }

      id = R.id.change_country;
      TextView changeCountry = ViewBindings.findChildViewById(rootView, id);
      if (changeCountry == null) {
        break missingId;
      }

      id = R.id.linear_routing;
      LinearLayout linearRouting = ViewBindings.findChildViewById(rootView, id);
      if (linearRouting == null) {
        break missingId;
      }

      // The root is cast only after all four children were found. A root that is not a
      // LinearLayout fails with ClassCastException at that point.
      return new NavigateItemBinding((LinearLayout) rootView, appImg, btnLinkErrorFaq, changeCountry,
          linearRouting);
    }
    // id keeps the first failing ID in the order checked. For example, with both change_country
    // and linear_routing absent, the message names change_country, in the form
    // package:id/change_country.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
