/*
 * Binds the popup_window_subject layout: a LinearLayout root that holds a RecyclerView, an
 * ImageButton and a TextView. inflate feeds the inflated root to bind. bind looks up the three
 * views by ID and throws with the name of the first missing ID. The back button and title IDs are
 * the same R.id constants that the area-detail binding looks up.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class PopupWindowSubjectBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, assigned from the root in bind rather than found by lookup.
   */
  @NonNull
  public final LinearLayout popupLayout;

  @NonNull
  public final RecyclerView rcvSubject;

  @NonNull
  public final ImageButton viewTitleBackImg;

  @NonNull
  public final TextView viewWebviewTitle;

  private PopupWindowSubjectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout popupLayout, @NonNull RecyclerView rcvSubject,
      @NonNull ImageButton viewTitleBackImg, @NonNull TextView viewWebviewTitle) {
    this.rootView = rootView;
    this.popupLayout = popupLayout;
    this.rcvSubject = rcvSubject;
    this.viewTitleBackImg = viewTitleBackImg;
    this.viewWebviewTitle = viewWebviewTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowSubjectBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all child views exist.
      LinearLayout popupLayout = (LinearLayout) rootView;

      id = R.id.rcv_subject;
      RecyclerView rcvSubject = ViewBindings.findChildViewById(rootView, id);
      if (rcvSubject == null) {
        break missingId;
      }

      // This ID is shared with the area-detail layout, but the lookup only searches beneath this
      // rootView, so that other layout's view with the same ID is never picked up.
      id = R.id.view_title_back_img;
      ImageButton viewTitleBackImg = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleBackImg == null) {
        break missingId;
      }

      id = R.id.view_webview_title;
      TextView viewWebviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewWebviewTitle == null) {
        break missingId;
      }

      return new PopupWindowSubjectBinding((LinearLayout) rootView, popupLayout, rcvSubject,
          viewTitleBackImg, viewWebviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
