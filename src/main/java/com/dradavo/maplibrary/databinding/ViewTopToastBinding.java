/*
 * Binds the top toast layout, a linear layout root with one content text view. inflate builds the
 * layout, and bind resolves that text by id, throwing with the id's resource name if it is absent.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class ViewTopToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView viewToastContent;

  /**
   * Private, so bind is the only path that creates a binding, and only after the text view is
   * confirmed present.
   */
  private ViewTopToastBinding(@NonNull LinearLayout rootView, @NonNull TextView viewToastContent) {
    this.rootView = rootView;
    this.viewToastContent = viewToastContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent used only for layout params; attaching happens next,
    // and only on request.
    View root = inflater.inflate(R.layout.view_top_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopToastBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view when it is missing.
    int id;
    missingId: {
      id = R.id.view_toast_content;
      TextView viewToastContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewToastContent == null) {
        break missingId;
      }

      // The root cast comes last, so a missing text is reported before a wrong root type would
      // raise a ClassCastException.
      return new ViewTopToastBinding((LinearLayout) rootView, viewToastContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
