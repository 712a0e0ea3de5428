/*
 * Binds the tile-layer window layout: a scroll view root holding a view container, an empty-state
 * text and a switch. The inflate overloads create the layout and pass its root to bind. bind
 * resolves the three children by id in a fixed order and throws on the first one absent, so a
 * returned binding has every field set.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class ViewTilelayerWindowBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llViewContainer;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final SwitchCompat viewLayerWindowSwitch;

  /**
   * Not a separate child: bind stores the root scroll view here, so this field and getRoot return
   * the same object.
   */
  @NonNull
  public final ScrollView viewLegendLayoutBottom;

  private ViewTilelayerWindowBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llViewContainer, @NonNull AppCompatTextView tvEmpty,
      @NonNull SwitchCompat viewLayerWindowSwitch, @NonNull ScrollView viewLegendLayoutBottom) {
    this.rootView = rootView;
    this.llViewContainer = llViewContainer;
    this.tvEmpty = tvEmpty;
    this.viewLayerWindowSwitch = viewLayerWindowSwitch;
    this.viewLegendLayoutBottom = viewLegendLayoutBottom;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTilelayerWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTilelayerWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only to shape the root's layout params. The add happens below, and only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.view_tilelayer_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTilelayerWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ll_view_container;
      // Lookups run in this fixed order, so when several ids are missing the exception names the
      // container's id first.
      LinearLayout llViewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llViewContainer == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      AppCompatTextView tvEmpty = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.view_layer_window_switch;
      SwitchCompat viewLayerWindowSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (viewLayerWindowSwitch == null) {
        break missingId;
      }

      // The cast happens after the id checks. A root that is not a ScrollView but holds all three
      // children therefore fails with a ClassCastException instead of the missing-view error.
      ScrollView viewLegendLayoutBottom = (ScrollView) rootView;

      return new ViewTilelayerWindowBinding((ScrollView) rootView, llViewContainer, tvEmpty,
          viewLayerWindowSwitch, viewLegendLayoutBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
