/*
 * Binds the login screen layout to typed fields, giving direct access to its inputs and buttons.
 * inflate creates activity_login, optionally attaches it to a parent, and passes the root to bind.
 * bind looks up nine child views by id one after another and jumps to a single failure point as
 * soon as any is absent. Only when all nine are present does it build the binding, with the root
 * supplying both rootView and loginLayoutRoot. getRoot returns that RelativeLayout.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView forgetPassword;

  /**
   * Not a child lookup: bind fills this field with the root view itself.
   */
  @NonNull
  public final RelativeLayout loginLayoutRoot;

  @NonNull
  public final ImageView loginLogo;

  /**
   * Declared as a LinearLayout. If the layout changes this view's type, the field, the constructor
   * and the variable in bind must change with it, or the assignment from findChildViewById fails
   * with ClassCastException at run time.
   */
  @NonNull
  public final LinearLayout loginRegisterBut;

  @NonNull
  public final Toolbar loginToolbar;

  /**
   * tieLoginPassword and tieLoginUsername are the two text inputs. bind checks the password before
   * the username, so when both are absent the error names the password id.
   */
  @NonNull
  public final EditText tieLoginPassword;

  @NonNull
  public final EditText tieLoginUsername;

  @NonNull
  public final LinearLayout userEdit;

  @NonNull
  public final Button userLgLayoutLoginButton;

  @NonNull
  public final Button userReLayoutRegisterButton;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView forgetPassword, @NonNull RelativeLayout loginLayoutRoot,
      @NonNull ImageView loginLogo, @NonNull LinearLayout loginRegisterBut,
      @NonNull Toolbar loginToolbar, @NonNull EditText tieLoginPassword,
      @NonNull EditText tieLoginUsername, @NonNull LinearLayout userEdit,
      @NonNull Button userLgLayoutLoginButton, @NonNull Button userReLayoutRegisterButton) {
    this.rootView = rootView;
    this.forgetPassword = forgetPassword;
    this.loginLayoutRoot = loginLayoutRoot;
    this.loginLogo = loginLogo;
    this.loginRegisterBut = loginRegisterBut;
    this.loginToolbar = loginToolbar;
    this.tieLoginPassword = tieLoginPassword;
    this.tieLoginUsername = tieLoginUsername;
    this.userEdit = userEdit;
    this.userLgLayoutLoginButton = userLgLayoutLoginButton;
    this.userReLayoutRegisterButton = userReLayoutRegisterButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // The attach happens before bind, so if a lookup then fails, the new view stays added to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.forget_password;
      TextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      // The root needs no lookup and leaves id unchanged; if the layout root is not a
      // RelativeLayout, this throws ClassCastException rather than the missing-view error.
      RelativeLayout loginLayoutRoot = (RelativeLayout) rootView;

      id = R.id.login_logo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.login_register_but;
      LinearLayout loginRegisterBut = ViewBindings.findChildViewById(rootView, id);
      if (loginRegisterBut == null) {
        break missingId;
      }

      id = R.id.login_toolbar;
      Toolbar loginToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loginToolbar == null) {
        break missingId;
      }

      id = R.id.tie_login_password;
      EditText tieLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (tieLoginPassword == null) {
        break missingId;
      }

      id = R.id.tie_login_username;
      EditText tieLoginUsername = ViewBindings.findChildViewById(rootView, id);
      if (tieLoginUsername == null) {
        break missingId;
      }

      id = R.id.user_edit;
      LinearLayout userEdit = ViewBindings.findChildViewById(rootView, id);
      if (userEdit == null) {
        break missingId;
      }

      id = R.id.user_lg_layout_login_button;
      Button userLgLayoutLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (userLgLayoutLoginButton == null) {
        break missingId;
      }

      id = R.id.user_re_layout_register_button;
      Button userReLayoutRegisterButton = ViewBindings.findChildViewById(rootView, id);
      if (userReLayoutRegisterButton == null) {
        break missingId;
      }

      return new ActivityLoginBinding((RelativeLayout) rootView, forgetPassword, loginLayoutRoot,
          loginLogo, loginRegisterBut, loginToolbar, tieLoginPassword, tieLoginUsername, userEdit,
          userLgLayoutLoginButton, userReLayoutRegisterButton);
    }
    // Reached only by a break, with id set to the lookup that failed; for example, a missing
    // login_logo gives a message ending in id/login_logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
