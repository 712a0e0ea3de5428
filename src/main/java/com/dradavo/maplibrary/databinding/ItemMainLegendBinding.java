/*
 * Gives typed access to the views of the item_main_legend layout: a root LinearLayout holding a
 * check box image, an indicator image and a text label. inflate creates the layout and passes it
 * to bind. bind checks the three children in a fixed order and throws NullPointerException naming
 * the first one it cannot find, so a returned binding never holds a null field.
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
import androidx.appcompat.widget.AppCompatImageView;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMainLegendBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemLegendCheckBox;

  @NonNull
  public final AppCompatImageView itemLegendIndicator;

  @NonNull
  public final TextView itemLegendText;

  @NonNull
  public final LinearLayout itemRootLayout;

  private ItemMainLegendBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemLegendCheckBox, @NonNull AppCompatImageView itemLegendIndicator,
      @NonNull TextView itemLegendText, @NonNull LinearLayout itemRootLayout) {
    this.rootView = rootView;
    this.itemLegendCheckBox = itemLegendCheckBox;
    this.itemLegendIndicator = itemLegendIndicator;
    this.itemLegendText = itemLegendText;
    this.itemRootLayout = itemRootLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainLegendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainLegendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and only added to parent afterwards when requested, so
    // passing true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_main_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMainLegendBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a view is missing the break leaves id pointing
    // at that view. If both the check box and the text were missing, only the check box would be
    // reported.
    missingId: {
      id = R.id.item_legend_checkBox;
      ImageView itemLegendCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (itemLegendCheckBox == null) {
        break missingId;
      }

      id = R.id.item_legend_indicator;
      AppCompatImageView itemLegendIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemLegendIndicator == null) {
        break missingId;
      }

      id = R.id.item_legend_text;
      TextView itemLegendText = ViewBindings.findChildViewById(rootView, id);
      if (itemLegendText == null) {
        break missingId;
      }

      // itemRootLayout and rootView are the same object. A root that is not a LinearLayout throws
      // ClassCastException here, after the three child lookups have succeeded.
      LinearLayout itemRootLayout = (LinearLayout) rootView;

      return new ItemMainLegendBinding((LinearLayout) rootView, itemLegendCheckBox,
          itemLegendIndicator, itemLegendText, itemRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
