/*
 * Wraps the inflated activity_splash root and returns it from getRoot. bind throws
 * NullPointerException for a null view and casts the view to FrameLayout, so any other view type
 * throws ClassCastException.
 */
package com.pritatix.network.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Typed reference for activity_splash (included by activity_main), whose root is a FrameLayout.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivitySplashBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivitySplashBinding((FrameLayout) rootView);
  }
}
