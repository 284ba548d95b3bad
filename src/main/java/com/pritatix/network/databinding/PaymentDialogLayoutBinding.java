/*
 * Gives typed access to the payment_dialog_layout views: a title and three payment rows, each with
 * its own icon, under a CardView root. Both inflate overloads hand the tree to bind. bind checks
 * seven children in a fixed order and builds the immutable binding. If any child is absent, bind
 * throws naming the first one it could not find.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class PaymentDialogLayoutBinding implements ViewBinding {
  /**
   * The root type is CardView, so bind's cast fails with ClassCastException if the layout's root
   * is any other view.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout aliPayLayout;

  @NonNull
  public final ImageView alipayIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView uPayIcon;

  @NonNull
  public final LinearLayout uPayLayout;

  @NonNull
  public final ImageView wechatIcon;

  @NonNull
  public final LinearLayout wxPayLayout;

  private PaymentDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull LinearLayout aliPayLayout, @NonNull ImageView alipayIcon, @NonNull TextView title,
      @NonNull ImageView uPayIcon, @NonNull LinearLayout uPayLayout,
      @NonNull ImageView wechatIcon, @NonNull LinearLayout wxPayLayout) {
    this.rootView = rootView;
    this.aliPayLayout = aliPayLayout;
    this.alipayIcon = alipayIcon;
    this.title = title;
    this.uPayIcon = uPayIcon;
    this.uPayLayout = uPayLayout;
    this.wechatIcon = wechatIcon;
    this.wxPayLayout = wxPayLayout;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is built with no parent, so the card's layout attributes give no layout parameters
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself, so addView below handles that case. A null
    // parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.payment_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentDialogLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.ali_pay_layout;
      LinearLayout aliPayLayout = ViewBindings.findChildViewById(rootView, id);
      if (aliPayLayout == null) {
        break missingId;
      }

      id = R.id.alipay_icon;
      ImageView alipayIcon = ViewBindings.findChildViewById(rootView, id);
      if (alipayIcon == null) {
        break missingId;
      }

      id = R.id.title;
      // The result is cast to the declared type. A view found under title that is not a TextView
      // throws ClassCastException rather than being reported as missing.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.u_pay_icon;
      ImageView uPayIcon = ViewBindings.findChildViewById(rootView, id);
      if (uPayIcon == null) {
        break missingId;
      }

      id = R.id.u_pay_layout;
      LinearLayout uPayLayout = ViewBindings.findChildViewById(rootView, id);
      if (uPayLayout == null) {
        break missingId;
      }

      id = R.id.wechat_icon;
      ImageView wechatIcon = ViewBindings.findChildViewById(rootView, id);
      if (wechatIcon == null) {
        break missingId;
      }

      id = R.id.wx_pay_layout;
      // The last of the seven lookups. Only when it succeeds is the root cast and the constructor
      // called.
      LinearLayout wxPayLayout = ViewBindings.findChildViewById(rootView, id);
      if (wxPayLayout == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so an absent child is reported before a
      // wrong root type.
      return new PaymentDialogLayoutBinding((CardView) rootView, aliPayLayout, alipayIcon, title,
          uPayIcon, uPayLayout, wechatIcon, wxPayLayout);
    }
    // The order of checks decides the message. For example, with both alipay_icon and wechat_icon
    // absent, alipay_icon is named, in the form package:id/alipay_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
