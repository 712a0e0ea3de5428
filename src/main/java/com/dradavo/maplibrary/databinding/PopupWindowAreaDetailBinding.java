/*
 * Binds the popup_window_area_detail layout: a LinearLayout root with a WebView, an ImageButton
 * and a TextView located by ID. inflate passes the new root to bind, and bind can also wrap a view
 * that already exists. bind returns a binding only when all three views are present. It throws on
 * the first one absent, checking in the order WebView, button, text.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class PopupWindowAreaDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain reference to the platform WebView; the binding does nothing else with it, so loading
   * content and managing its lifecycle fall to whoever holds the binding.
   */
  @NonNull
  public final WebView acToolWebview;

  @NonNull
  public final ImageButton viewTitleBackImg;

  @NonNull
  public final TextView viewWebviewTitle;

  private PopupWindowAreaDetailBinding(@NonNull LinearLayout rootView,
      @NonNull WebView acToolWebview, @NonNull ImageButton viewTitleBackImg,
      @NonNull TextView viewWebviewTitle) {
    this.rootView = rootView;
    this.acToolWebview = acToolWebview;
    this.viewTitleBackImg = viewTitleBackImg;
    this.viewWebviewTitle = viewWebviewTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowAreaDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowAreaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root LayoutParams derived from parent while
    // keeping the return value as the layout's own root.
    View root = inflater.inflate(R.layout.popup_window_area_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent fails here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowAreaDetailBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.ac_tool_webview;
      WebView acToolWebview = ViewBindings.findChildViewById(rootView, id);
      if (acToolWebview == null) {
        break missingId;
      }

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

      // The root must be a LinearLayout; any other root type throws ClassCastException at this
      // cast, after all lookups have succeeded.
      return new PopupWindowAreaDetailBinding((LinearLayout) rootView, acToolWebview,
          viewTitleBackImg, viewWebviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
