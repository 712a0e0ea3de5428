/*
 * Binds the popup_window_list_item layout, which needs a single RecyclerView under a LinearLayout
 * root. inflate creates that hierarchy and delegates to bind. bind either returns a binding
 * holding the list or throws with the name of the missing ID.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class PopupWindowListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only reference to the list; the binding sets no adapter or layout manager, so the caller
   * must supply both.
   */
  @NonNull
  public final RecyclerView itemListRecyclerView;

  private PopupWindowListItemBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView itemListRecyclerView) {
    this.rootView = rootView;
    this.itemListRecyclerView = itemListRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupWindowListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupWindowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_window_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupWindowListItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    missingId: {
      // With only one lookup, a break can only report this ID.
      id = R.id.item_list_recycler_view;
      RecyclerView itemListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemListRecyclerView == null) {
        break missingId;
      }

      // rootView is cast only after the lookup, so a missing list is reported before a wrong root
      // type could be.
      return new PopupWindowListItemBinding((LinearLayout) rootView, itemListRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
