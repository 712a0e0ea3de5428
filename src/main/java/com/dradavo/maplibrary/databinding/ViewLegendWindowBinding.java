/*
 * Gives typed access to the legend window layout: a frame layout root holding a no-data text, a
 * title, a radio group with one radio button, and a recycler inside a linear layout. Both inflate
 * overloads build the layout and pass its root to bind. bind looks up each child by id and either
 * returns a binding with every field set or throws, naming the first id it could not find.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the root plus the six looked-up views. Instances come only from bind, because the
 * constructor is private.
 */
public final class ViewLegendWindowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root: bind casts the root itself into this field rather than searching for
   * it.
   */
  @NonNull
  public final FrameLayout viewLegendLayoutBottom;

  @NonNull
  public final TextView viewLegendNoData;

  @NonNull
  public final RadioButton viewLegendRadioButt1;

  @NonNull
  public final RadioGroup viewLegendRadiogroup;

  @NonNull
  public final RecyclerView viewLegendRecycler;

  @NonNull
  public final LinearLayout viewLegendRecyclerLl;

  @NonNull
  public final TextView viewLegendTitle;

  private ViewLegendWindowBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout viewLegendLayoutBottom, @NonNull TextView viewLegendNoData,
      @NonNull RadioButton viewLegendRadioButt1, @NonNull RadioGroup viewLegendRadiogroup,
      @NonNull RecyclerView viewLegendRecycler, @NonNull LinearLayout viewLegendRecyclerLl,
      @NonNull TextView viewLegendTitle) {
    this.rootView = rootView;
    this.viewLegendLayoutBottom = viewLegendLayoutBottom;
    this.viewLegendNoData = viewLegendNoData;
    this.viewLegendRadioButt1 = viewLegendRadioButt1;
    this.viewLegendRadiogroup = viewLegendRadiogroup;
    this.viewLegendRecycler = viewLegendRecycler;
    this.viewLegendRecyclerLl = viewLegendRecyclerLl;
    this.viewLegendTitle = viewLegendTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLegendWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLegendWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can shape the root's layout params. Attaching is always left to
    // the next lines, so it happens only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_legend_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLegendWindowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The root must be a FrameLayout; any other root type fails here with a ClassCastException
      // before the id checks run.
      FrameLayout viewLegendLayoutBottom = (FrameLayout) rootView;

      id = R.id.view_legend_no_data;
      // findChildViewById searches below the root rather than matching the root itself. A null
      // result jumps to the throw with id still holding this view's id.
      TextView viewLegendNoData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendNoData == null) {
        break missingId;
      }

      id = R.id.view_legend_radio_butt1;
      RadioButton viewLegendRadioButt1 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendRadioButt1 == null) {
        break missingId;
      }

      id = R.id.view_legend_radiogroup;
      RadioGroup viewLegendRadiogroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendRadiogroup == null) {
        break missingId;
      }

      id = R.id.view_legend_recycler;
      RecyclerView viewLegendRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendRecycler == null) {
        break missingId;
      }

      id = R.id.view_legend_recycler_ll;
      LinearLayout viewLegendRecyclerLl = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendRecyclerLl == null) {
        break missingId;
      }

      id = R.id.view_legend_title;
      TextView viewLegendTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (viewLegendTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded, so every view passed in is non-null.
      return new ViewLegendWindowBinding((FrameLayout) rootView, viewLegendLayoutBottom,
          viewLegendNoData, viewLegendRadioButt1, viewLegendRadiogroup, viewLegendRecycler,
          viewLegendRecyclerLl, viewLegendTitle);
    }
    // Turns the numeric id left by the failed check into its resource name, so the message names
    // an entry such as view_legend_title instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
