/*
 * Binds the dialog_qrcode layout, rooted in a FrameLayout, to a holder exposing two ImageView
 * children. Either inflate overload inflates the layout and hands the root to bind. bind resolves
 * the children in a fixed order and fails on the first one that is absent.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class DialogQrcodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivFullQrcode;

  @NonNull
  public final ImageView tvClose;

  private DialogQrcodeBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivFullQrcode,
      @NonNull ImageView tvClose) {
    this.rootView = rootView;
    this.ivFullQrcode = ivFullQrcode;
    this.tvClose = tvClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the parent shape the layout parameters.
    // Attaching is done afterwards with addView, so a null parent with attachToParent true fails
    // there.
    View root = inflater.inflate(R.layout.dialog_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.iv_full_qrcode;
      ImageView ivFullQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivFullQrcode == null) {
        break missingId;
      }

      // id is reassigned before each lookup so that, after a break, it still names the view that
      // was not found. If iv_full_qrcode is missing, tv_close is never looked up.
      id = R.id.tv_close;
      ImageView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      return new DialogQrcodeBinding((FrameLayout) rootView, ivFullQrcode, tvClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
