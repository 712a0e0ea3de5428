/*
 * Binds the map_item layout, whose LinearLayout root holds an ImageView and a TextView that are
 * found by ID. inflate builds the hierarchy and passes it to bind. bind returns a binding only
 * when both child views exist and otherwise throws with the name of the missing ID.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class MapItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind fills both from the root itself, so this field needs no
   * lookup and can never be reported missing.
   */
  @NonNull
  public final LinearLayout itemRootLayout;

  @NonNull
  public final ImageView mapItemIamge;

  @NonNull
  public final TextView mapItemText;

  private MapItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemRootLayout,
      @NonNull ImageView mapItemIamge, @NonNull TextView mapItemText) {
    this.rootView = rootView;
    this.itemRootLayout = itemRootLayout;
    this.mapItemIamge = mapItemIamge;
    this.mapItemText = mapItemText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects, even
    // when parent is given for LayoutParams.
    View root = inflater.inflate(R.layout.map_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    missingId: {
      // findChildViewById looks only beneath the root, so the root is covered by this cast
      // instead; a root that is not a LinearLayout throws ClassCastException here, before any
      // child lookup.
      LinearLayout itemRootLayout = (LinearLayout) rootView;

      id = R.id.map_item_iamge;
      ImageView mapItemIamge = ViewBindings.findChildViewById(rootView, id);
      if (mapItemIamge == null) {
        break missingId;
      }

      id = R.id.map_item_text;
      TextView mapItemText = ViewBindings.findChildViewById(rootView, id);
      if (mapItemText == null) {
        break missingId;
      }

      return new MapItemBinding((LinearLayout) rootView, itemRootLayout, mapItemIamge, mapItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
