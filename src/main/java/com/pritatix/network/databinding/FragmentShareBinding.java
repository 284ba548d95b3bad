/*
 * Gives typed access to the views of the fragment_share layout, including a swipe-refresh
 * container, a card holding a QR image, and a button. Both inflate overloads build the tree and
 * pass it to bind. bind looks up seven required children by ID and casts the root once. It then
 * builds the immutable binding through the private constructor, or throws naming the first absent
 * ID.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView exitShareNumber;

  @NonNull
  public final ImageView ivQr;

  @NonNull
  public final CardView qrCard;

  @NonNull
  public final SwipeRefreshLayout rRefresh;

  @NonNull
  public final TextView shareData;

  @NonNull
  public final TextView shareNumber;

  /**
   * Holds the same object as rootView. Both come from casting the view passed to bind.
   */
  @NonNull
  public final LinearLayout shareRootView;

  @NonNull
  public final Button shareUrl;

  private FragmentShareBinding(@NonNull LinearLayout rootView,
      @NonNull TextView exitShareNumber, @NonNull ImageView ivQr, @NonNull CardView qrCard,
      @NonNull SwipeRefreshLayout rRefresh, @NonNull TextView shareData,
      @NonNull TextView shareNumber, @NonNull LinearLayout shareRootView,
      @NonNull Button shareUrl) {
    this.rootView = rootView;
    this.exitShareNumber = exitShareNumber;
    this.ivQr = ivQr;
    this.qrCard = qrCard;
    this.rRefresh = rRefresh;
    this.shareData = shareData;
    this.shareNumber = shareNumber;
    this.shareRootView = shareRootView;
    this.shareUrl = shareUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so its layout attributes produce no layout parameters
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root, so that addView below does the attaching.
    // A parent, if given, still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.exit_share_number;
      // The result is cast to the declared type. A view found under this ID that is not a TextView
      // throws ClassCastException instead of reaching the missing-view path.
      TextView exitShareNumber = ViewBindings.findChildViewById(rootView, id);
      if (exitShareNumber == null) {
        break missingId;
      }

      id = R.id.iv_qr;
      ImageView ivQr = ViewBindings.findChildViewById(rootView, id);
      if (ivQr == null) {
        break missingId;
      }

      id = R.id.qr_card;
      CardView qrCard = ViewBindings.findChildViewById(rootView, id);
      if (qrCard == null) {
        break missingId;
      }

      id = R.id.r_refresh;
      SwipeRefreshLayout rRefresh = ViewBindings.findChildViewById(rootView, id);
      if (rRefresh == null) {
        break missingId;
      }

      id = R.id.share_data;
      TextView shareData = ViewBindings.findChildViewById(rootView, id);
      if (shareData == null) {
        break missingId;
      }

      id = R.id.share_number;
      TextView shareNumber = ViewBindings.findChildViewById(rootView, id);
      if (shareNumber == null) {
        break missingId;
      }

      // The root is cast between the share_number and share_url lookups. A root that is not a
      // LinearLayout therefore throws ClassCastException before share_url is ever checked.
      LinearLayout shareRootView = (LinearLayout) rootView;

      id = R.id.share_url;
      Button shareUrl = ViewBindings.findChildViewById(rootView, id);
      if (shareUrl == null) {
        break missingId;
      }

      return new FragmentShareBinding((LinearLayout) rootView, exitShareNumber, ivQr, qrCard,
          rRefresh, shareData, shareNumber, shareRootView, shareUrl);
    }
    // id still holds the ID that triggered the break. For example, with both exit_share_number and
    // iv_qr absent, the message names exit_share_number because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
