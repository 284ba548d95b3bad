/*
 * Binds the delete-account layout. inflate builds activity_delete_account and forwards the root to
 * bind. bind resolves two layouts, a progress bar, a toolbar, a text view and a password field by
 * id, in declaration order, before it constructs the binding. The first id that cannot be found
 * stops the chain and becomes the exception message, so later ids are not checked. The root
 * LinearLayout fills both rootView and deleteAccountRoot.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class ActivityDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deleteAccountLayout;

  @NonNull
  public final ProgressBar deleteAccountProgressBar;

  @NonNull
  public final LinearLayout deleteAccountRoot;

  @NonNull
  public final Toolbar deleteAccountToolbar;

  @NonNull
  public final TextView deleteAccountTv;

  /**
   * Password entry field under the verify_password id; the binding only exposes it, and reading
   * its text happens in the caller.
   */
  @NonNull
  public final EditText verifyPassword;

  private ActivityDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout deleteAccountLayout,
      @NonNull ProgressBar deleteAccountProgressBar,
      @NonNull LinearLayout deleteAccountRoot,
      @NonNull Toolbar deleteAccountToolbar,
      @NonNull TextView deleteAccountTv,
      @NonNull EditText verifyPassword) {
    this.rootView = rootView;
    this.deleteAccountLayout = deleteAccountLayout;
    this.deleteAccountProgressBar = deleteAccountProgressBar;
    this.deleteAccountRoot = deleteAccountRoot;
    this.deleteAccountToolbar = deleteAccountToolbar;
    this.deleteAccountTv = deleteAccountTv;
    this.verifyPassword = verifyPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated view gets no parent-derived layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.delete_account_layout;
      LinearLayout deleteAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountLayout == null) {
        break missingId;
      }

      id = R.id.delete_account_progressBar;
      ProgressBar deleteAccountProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountProgressBar == null) {
        break missingId;
      }

      // deleteAccountRoot is the root itself cast to LinearLayout, so it needs no lookup and
      // cannot reach the missing-id path.
      LinearLayout deleteAccountRoot = (LinearLayout) rootView;

      id = R.id.delete_account_toolbar;
      Toolbar deleteAccountToolbar = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountToolbar == null) {
        break missingId;
      }

      id = R.id.delete_account_tv;
      TextView deleteAccountTv = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTv == null) {
        break missingId;
      }

      id = R.id.verify_password;
      EditText verifyPassword = ViewBindings.findChildViewById(rootView, id);
      if (verifyPassword == null) {
        break missingId;
      }

      // rootView is cast again for the private field, which gives the same object as
      // deleteAccountRoot.
      return new ActivityDeleteAccountBinding((LinearLayout) rootView, deleteAccountLayout,
          deleteAccountProgressBar, deleteAccountRoot, deleteAccountToolbar, deleteAccountTv,
          verifyPassword);
    }
    // Only a break reaches here, and id still holds the lookup that failed; getResourceName turns
    // the integer into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
