/*
 * Gives typed access to the views of the item_area_prompty layout: a root LinearLayout that holds
 * an indicator image and a text view. inflate builds the layout and passes it to bind. bind looks
 * up each child by id and throws as soon as one is missing, so every public field of a returned
 * object is set.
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

public final class ItemAreaPromptyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemApinnerIndicator;

  @NonNull
  public final LinearLayout itemApinnerRoot;

  @NonNull
  public final TextView itemApinnerText;

  private ItemAreaPromptyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemApinnerIndicator, @NonNull LinearLayout itemApinnerRoot,
      @NonNull TextView itemApinnerText) {
    this.rootView = rootView;
    this.itemApinnerIndicator = itemApinnerIndicator;
    this.itemApinnerRoot = itemApinnerRoot;
    this.itemApinnerText = itemApinnerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAreaPromptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAreaPromptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind works on the new root itself. The root is added to the
    // parent afterwards only when attachToParent is true; in that case a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_area_prompty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAreaPromptyBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a failed lookup breaks out with id still holding the missing id. The code
    // after the block turns that id into its resource name for the exception message.
    missingId: {
      id = R.id.item_apinner_indicator;
      ImageView itemApinnerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemApinnerIndicator == null) {
        break missingId;
      }

      // The root itself serves as itemApinnerRoot. A root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout itemApinnerRoot = (LinearLayout) rootView;

      id = R.id.item_apinner_text;
      TextView itemApinnerText = ViewBindings.findChildViewById(rootView, id);
      if (itemApinnerText == null) {
        break missingId;
      }

      return new ItemAreaPromptyBinding((LinearLayout) rootView, itemApinnerIndicator,
          itemApinnerRoot, itemApinnerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
