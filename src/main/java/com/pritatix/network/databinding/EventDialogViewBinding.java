/*
 * Binds the event_dialog_view layout, rooted in a CardView, to a holder with two buttons, a
 * CheckBox, content and title TextViews, and a plain View for event_dialog_view. Callers create it
 * through either inflate overload, or through bind on an already inflated tree; all three paths
 * end in bind, which resolves the six children in a fixed order. A returned holder has every field
 * non-null; a missing child ends in a NullPointerException instead.
 */
package com.pritatix.network.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritatix.network.R;

public final class EventDialogViewBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final CheckBox cbNoMoreToday;

  @NonNull
  public final TextView content;

  @NonNull
  public final View eventDialogView;

  @NonNull
  public final TextView title;

  private EventDialogViewBinding(@NonNull CardView rootView, @NonNull Button btnLeft,
      @NonNull Button btnRight, @NonNull CheckBox cbNoMoreToday, @NonNull TextView content,
      @NonNull View eventDialogView, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.cbNoMoreToday = cbNoMoreToday;
    this.content = content;
    this.eventDialogView = eventDialogView;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root receives no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here. The explicit addView below is what
    // attaches, and it needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.event_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventDialogViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_left;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      // Each step overwrites id before the lookup, so after a break id still holds the id that
      // failed. For instance, a missing cb_no_more_today is reported even if content is missing
      // too, because content is never reached.
      id = R.id.cb_no_more_today;
      CheckBox cbNoMoreToday = ViewBindings.findChildViewById(rootView, id);
      if (cbNoMoreToday == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.event_dialog_view;
      View eventDialogView = ViewBindings.findChildViewById(rootView, id);
      if (eventDialogView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new EventDialogViewBinding((CardView) rootView, btnLeft, btnRight, cbNoMoreToday,
          content, eventDialogView, title);
    }
    // The resource name, not the raw integer, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
