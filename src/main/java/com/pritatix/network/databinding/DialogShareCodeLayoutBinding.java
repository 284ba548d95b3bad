/*
 * Binds the dialog_share_code_layout layout, rooted in a CardView, to a holder with a Button, an
 * EditText and a TextView. inflate feeds the inflated root into bind, which checks btn_left,
 * editTextShareCode and title in that order. bind throws for the first view that is absent, so
 * every field of a returned holder is non-null.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class DialogShareCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final EditText editTextShareCode;

  @NonNull
  public final TextView title;

  private DialogShareCodeLayoutBinding(@NonNull CardView rootView, @NonNull Button btnLeft,
      @NonNull EditText editTextShareCode, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.editTextShareCode = editTextShareCode;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShareCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShareCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the parent's layout parameters are used here. Attaching is a separate addView step that
    // needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_share_code_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShareCodeLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_left;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.editTextShareCode;
      EditText editTextShareCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextShareCode == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogShareCodeLayoutBinding((CardView) rootView, btnLeft, editTextShareCode,
          title);
    }
    // getResourceName turns the last assigned id into its resource name for the message; for
    // example, a missing title reports the title resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
