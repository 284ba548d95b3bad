/*
 * Binds the account-settings layout to typed fields. inflate creates the view tree from
 * activity_account_setting and hands the root to bind. bind looks up a toolbar and three buttons
 * by id and passes them, with the root, to the private constructor. Callers can either inflate
 * fresh or call bind on a root that is already inflated. A binding exists only with every field
 * filled, because bind throws rather than return a partial one. getRoot gives back the top view to
 * place on screen.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class ActivityAccountSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Toolbar accountManageToolbar;

  /**
   * Same object as rootView, exposed again under the layout root's own id.
   */
  @NonNull
  public final RelativeLayout accountSettingRoot;

  @NonNull
  public final Button deleteAccount;

  @NonNull
  public final Button outLogin;

  @NonNull
  public final Button updatePassword;

  private ActivityAccountSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull Toolbar accountManageToolbar, @NonNull RelativeLayout accountSettingRoot,
      @NonNull Button deleteAccount, @NonNull Button outLogin, @NonNull Button updatePassword) {
    this.rootView = rootView;
    this.accountManageToolbar = accountManageToolbar;
    this.accountSettingRoot = accountSettingRoot;
    this.deleteAccount = deleteAccount;
    this.outLogin = outLogin;
    this.updatePassword = updatePassword;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false makes the inflater
    // return the layout root instead of the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_account_setting, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.account_manage_toolbar;
      Toolbar accountManageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (accountManageToolbar == null) {
        break missingId;
      }

      // The root is cast, not looked up, and id keeps its previous value; a root of another type
      // throws ClassCastException instead of the missing-view error.
      RelativeLayout accountSettingRoot = (RelativeLayout) rootView;

      id = R.id.delete_account;
      Button deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.out_login;
      Button outLogin = ViewBindings.findChildViewById(rootView, id);
      if (outLogin == null) {
        break missingId;
      }

      id = R.id.update_password;
      Button updatePassword = ViewBindings.findChildViewById(rootView, id);
      if (updatePassword == null) {
        break missingId;
      }

      return new ActivityAccountSettingBinding((RelativeLayout) rootView, accountManageToolbar,
          accountSettingRoot, deleteAccount, outLogin, updatePassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
