/*
 * Binds the view_layer_item layout: a ConstraintLayout root holding a RcvIndicator, a TextView and
 * a RecyclerView found by ID. inflate creates the hierarchy and passes it to bind. bind returns a
 * complete binding or throws with the name of the first missing ID, checking in the order
 * indicator, name text, list.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.view.RcvIndicator;

import androidx.viewbinding.ViewBindings;

public final class ViewLayerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * RcvIndicator is this library's own view class; the view under first_indicator must be that
   * class or a subclass, or bind fails on the cast.
   */
  @NonNull
  public final RcvIndicator firstIndicator;

  @NonNull
  public final TextView tvLayerName;

  @NonNull
  public final RecyclerView viewLayerRecyclerView;

  private ViewLayerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RcvIndicator firstIndicator, @NonNull TextView tvLayerName,
      @NonNull RecyclerView viewLayerRecyclerView) {
    this.rootView = rootView;
    this.firstIndicator = firstIndicator;
    this.tvLayerName = tvLayerName;
    this.viewLayerRecyclerView = viewLayerRecyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLayerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLayerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root, not parent.
    View root = inflater.inflate(R.layout.view_layer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLayerItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    missingId: {
      id = R.id.first_indicator;
      RcvIndicator firstIndicator = ViewBindings.findChildViewById(rootView, id);
      if (firstIndicator == null) {
        break missingId;
      }

      id = R.id.tv_layer_name;
      TextView tvLayerName = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerName == null) {
        break missingId;
      }

      id = R.id.view_layer_recycler_view;
      RecyclerView viewLayerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewLayerRecyclerView == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is reported only after every child lookup
      // has succeeded.
      return new ViewLayerItemBinding((ConstraintLayout) rootView, firstIndicator, tvLayerName,
          viewLayerRecyclerView);
    }
    // Builds the package:id/name string for the failing ID, for example one ending in
    // id/tv_layer_name when the name text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
