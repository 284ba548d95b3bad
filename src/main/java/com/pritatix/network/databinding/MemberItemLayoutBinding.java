/*
 * Gives typed access to the member_item_layout views: a FrameLayout root, a nested
 * MemberItemBinding for an included card, and a MarqueeTextView. bind finds the included view by
 * ID and delegates its children to MemberItemBinding.bind. It then checks the marquee view and
 * builds the immutable outer binding. A lookup failure at either level ends in an exception naming
 * the absent ID.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;
import com.pritatix.network.ui.MarqueeTextView;

public final class MemberItemLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is a whole nested binding rather than a view. Its own getRoot gives the included card's
   * root.
   */
  @NonNull
  public final MemberItemBinding includeServiceItemCard;

  @NonNull
  public final FrameLayout serviceItemRoot;

  @NonNull
  public final MarqueeTextView tvServiceItemFlag;

  private MemberItemLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull MemberItemBinding includeServiceItemCard,
      @NonNull FrameLayout serviceItemRoot, @NonNull MarqueeTextView tvServiceItemFlag) {
    this.rootView = rootView;
    this.includeServiceItemCard = includeServiceItemCard;
    this.serviceItemRoot = serviceItemRoot;
    this.tvServiceItemFlag = tvServiceItemFlag;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes give no layout parameters until it is added to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below. A true attachToParent with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.member_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberItemLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.include_service_item_card;
      // Only the include's root is found here, as a plain View. Its children are checked in the
      // next step.
      View includeServiceItemCard = ViewBindings.findChildViewById(rootView, id);
      if (includeServiceItemCard == null) {
        break missingId;
      }
      // The nested bind throws its own exception if a child of the card is absent. That message
      // names the inner ID, not include_service_item_card.
      MemberItemBinding binding_includeServiceItemCard = MemberItemBinding.bind(includeServiceItemCard);

      // The root is cast before the marquee lookup, so a root that is not a FrameLayout throws
      // ClassCastException before tv_service_item_flag is checked.
      FrameLayout serviceItemRoot = (FrameLayout) rootView;

      id = R.id.tv_service_item_flag;
      MarqueeTextView tvServiceItemFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceItemFlag == null) {
        break missingId;
      }

      return new MemberItemLayoutBinding((FrameLayout) rootView,
          binding_includeServiceItemCard, serviceItemRoot, tvServiceItemFlag);
    }
    // Only the include itself or tv_service_item_flag can lead here. Failures inside the card are
    // thrown by the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
