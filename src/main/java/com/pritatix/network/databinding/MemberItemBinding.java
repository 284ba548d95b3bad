/*
 * Gives typed access to the four text views of the member_item layout under its LinearLayout root.
 * The class serves both on its own and as the nested binding that MemberItemLayoutBinding builds
 * for its included card. Both inflate overloads pass their tree to bind. bind requires every
 * child, so one absent view fails the whole binding.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class MemberItemBinding implements ViewBinding {
  /**
   * Set from the view given to bind, cast to LinearLayout. When bound as an included card, this is
   * the include's root rather than a full layout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vipEconomical;

  @NonNull
  public final TextView vipOriginalPrice;

  @NonNull
  public final TextView vipPrice;

  @NonNull
  public final TextView vipType;

  private MemberItemBinding(@NonNull LinearLayout rootView, @NonNull TextView vipEconomical,
      @NonNull TextView vipOriginalPrice, @NonNull TextView vipPrice, @NonNull TextView vipType) {
    this.rootView = rootView;
    this.vipEconomical = vipEconomical;
    this.vipOriginalPrice = vipOriginalPrice;
    this.vipPrice = vipPrice;
    this.vipType = vipType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView below, so a parent may supply layout parameters without
    // the inflater attaching the root. A true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.member_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.vip_economical;
      // The search covers only descendants of rootView. A view with this ID elsewhere in a larger
      // tree is not seen.
      TextView vipEconomical = ViewBindings.findChildViewById(rootView, id);
      if (vipEconomical == null) {
        break missingId;
      }

      id = R.id.vip_original_price;
      TextView vipOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (vipOriginalPrice == null) {
        break missingId;
      }

      id = R.id.vip_price;
      TextView vipPrice = ViewBindings.findChildViewById(rootView, id);
      if (vipPrice == null) {
        break missingId;
      }

      id = R.id.vip_type;
      TextView vipType = ViewBindings.findChildViewById(rootView, id);
      if (vipType == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. A non-LinearLayout root then throws
      // ClassCastException.
      return new MemberItemBinding((LinearLayout) rootView, vipEconomical, vipOriginalPrice,
          vipPrice, vipType);
    }
    // When this binding is built for an included card, this message, not the outer layout's, names
    // the absent child, for example package:id/vip_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
