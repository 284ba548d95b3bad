/*
 * Gives typed access to the views of the fragment_my layout so callers need no lookups of their
 * own. Both inflate overloads build the view tree and pass its root to bind. bind finds each
 * required child by ID in a fixed order, then either builds the object through the private
 * constructor or throws an exception naming the first ID it could not find. Every field is set
 * once in that constructor and never reassigned, so a binding stays tied to the one tree it was
 * bound to.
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

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 */
public final class FragmentMyBinding implements ViewBinding {
  /**
   * Root of the bound tree and the value getRoot returns. bind casts the passed view to
   * LinearLayout, so a layout whose root has another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout centerAccountSetting;

  @NonNull
  public final LinearLayout centerCheckUpdate;

  @NonNull
  public final TextView centerCheckVersionTv;

  @NonNull
  public final TextView centerExpireTime;

  @NonNull
  public final TextView centerLoginState;

  @NonNull
  public final LinearLayout centerOpenMembership;

  @NonNull
  public final LinearLayout centerService;

  @NonNull
  public final LinearLayout centerUploadLog;

  @NonNull
  public final LinearLayout centerUserInfoLayout;

  /**
   * Holds the same object as rootView. bind fills both from one cast of the passed view, because
   * the child search cannot find the root by its own ID.
   */
  @NonNull
  public final LinearLayout myFragmentRootView;

  private FragmentMyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout centerAccountSetting, @NonNull LinearLayout centerCheckUpdate,
      @NonNull TextView centerCheckVersionTv, @NonNull TextView centerExpireTime,
      @NonNull TextView centerLoginState, @NonNull LinearLayout centerOpenMembership,
      @NonNull LinearLayout centerService, @NonNull LinearLayout centerUploadLog,
      @NonNull LinearLayout centerUserInfoLayout, @NonNull LinearLayout myFragmentRootView) {
    this.rootView = rootView;
    this.centerAccountSetting = centerAccountSetting;
    this.centerCheckUpdate = centerCheckUpdate;
    this.centerCheckVersionTv = centerCheckVersionTv;
    this.centerExpireTime = centerExpireTime;
    this.centerLoginState = centerLoginState;
    this.centerOpenMembership = centerOpenMembership;
    this.centerService = centerService;
    this.centerUploadLog = centerUploadLog;
    this.centerUserInfoLayout = centerUserInfoLayout;
    this.myFragmentRootView = myFragmentRootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // layout attributes have no effect until it is added to a parent elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the root, while parent can still supply
    // layout parameters. Attaching is left to addView below, so the same path serves both cases.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID kept for the error message.
    int id;
    missingId: {
      id = R.id.center_account_setting;
      // findChildViewById searches only the root's descendants, never the root itself, and returns
      // null when nothing matches. A match of another type fails the assignment with
      // ClassCastException instead of breaking out.
      LinearLayout centerAccountSetting = ViewBindings.findChildViewById(rootView, id);
      if (centerAccountSetting == null) {
        break missingId;
      }

      id = R.id.center_check_update;
      LinearLayout centerCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (centerCheckUpdate == null) {
        break missingId;
      }

      id = R.id.center_check_version_tv;
      TextView centerCheckVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (centerCheckVersionTv == null) {
        break missingId;
      }

      id = R.id.center_expire_time;
      TextView centerExpireTime = ViewBindings.findChildViewById(rootView, id);
      if (centerExpireTime == null) {
        break missingId;
      }

      id = R.id.center_login_state;
      TextView centerLoginState = ViewBindings.findChildViewById(rootView, id);
      if (centerLoginState == null) {
        break missingId;
      }

      id = R.id.center_open_membership;
      LinearLayout centerOpenMembership = ViewBindings.findChildViewById(rootView, id);
      if (centerOpenMembership == null) {
        break missingId;
      }

      id = R.id.center_service;
      LinearLayout centerService = ViewBindings.findChildViewById(rootView, id);
      if (centerService == null) {
        break missingId;
      }

      id = R.id.center_upload_log;
      LinearLayout centerUploadLog = ViewBindings.findChildViewById(rootView, id);
      if (centerUploadLog == null) {
        break missingId;
      }

      id = R.id.center_user_info_layout;
      LinearLayout centerUserInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerUserInfoLayout == null) {
        break missingId;
      }

      // The root needs no lookup because it is the view passed in. This line runs only after all
      // nine children have been found.
      LinearLayout myFragmentRootView = (LinearLayout) rootView;

      return new FragmentMyBinding((LinearLayout) rootView, centerAccountSetting, centerCheckUpdate,
          centerCheckVersionTv, centerExpireTime, centerLoginState, centerOpenMembership,
          centerService, centerUploadLog, centerUserInfoLayout, myFragmentRootView);
    }
    // This is reached only through a break, so id holds the first ID that failed, in the order
    // checked above. For example, if both center_service and center_upload_log are absent, the
    // message names center_service, in the form package:id/center_service.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
