/*
 * Gives typed access to the views of the line_item layout: two images and two text views under a
 * LinearLayout root. Both inflate overloads build the tree and pass it to bind. bind requires all
 * four children and throws naming the first one it cannot find; otherwise it builds a binding
 * whose fields never change.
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

public final class LineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView countryImg;

  @NonNull
  public final ImageView lineImg;

  @NonNull
  public final TextView lineName;

  @NonNull
  public final TextView selectServerState;

  private LineItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView countryImg,
      @NonNull ImageView lineImg, @NonNull TextView lineName,
      @NonNull TextView selectServerState) {
    this.rootView = rootView;
    this.countryImg = countryImg;
    this.lineImg = lineImg;
    this.lineName = lineName;
    this.selectServerState = selectServerState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is built with no parent, so the root's layout attributes give no layout parameters
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater, so that addView below decides attachment. This
    // overload needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.line_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.country_img;
      ImageView countryImg = ViewBindings.findChildViewById(rootView, id);
      if (countryImg == null) {
        break missingId;
      }

      id = R.id.line_img;
      ImageView lineImg = ViewBindings.findChildViewById(rootView, id);
      if (lineImg == null) {
        break missingId;
      }

      id = R.id.line_name;
      TextView lineName = ViewBindings.findChildViewById(rootView, id);
      if (lineName == null) {
        break missingId;
      }

      id = R.id.select_server_state;
      // This is the last required child. Only when it is found does control reach the constructor
      // call.
      TextView selectServerState = ViewBindings.findChildViewById(rootView, id);
      if (selectServerState == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all four children
      // were found.
      return new LineItemBinding((LinearLayout) rootView, countryImg, lineImg, lineName,
          selectServerState);
    }
    // The message uses the full resource name of the first absent ID, in the form
    // package:id/line_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
