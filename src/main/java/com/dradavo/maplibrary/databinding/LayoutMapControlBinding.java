/*
 * Holds direct references to 26 views found under the root of the layout_map_control layout, plus
 * the root itself, so callers read fields instead of searching the view tree. Instances come only
 * from the static factories. inflate builds the hierarchy from the layout resource and hands its
 * root to bind. bind can also wrap a hierarchy that already exists. bind looks up each required
 * view by ID in a fixed order and either returns a binding with every field set or throws on the
 * first ID it cannot find. All fields are final, so a binding never changes after creation.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.view.DrawableTextView;
import com.dradavo.maplibrary.web.MapView;

import androidx.viewbinding.ViewBindings;

/**
 * The public fields are all non-null because bind refuses to build an instance when any of them is
 * missing; the root stays private and is reached only through getRoot.
 */
public final class LayoutMapControlBinding {
  /**
   * The root passed to bind, typed as ConstraintLayout because bind casts it to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clErrorContainer;

  @NonNull
  public final ConstraintLayout clLocationContainer;

  @NonNull
  public final DrawableTextView dtAreaPromptText;

  @NonNull
  public final ImageButton ibAreaPrompt;

  @NonNull
  public final ImageButton ibLayerImg;

  @NonNull
  public final ImageButton ibLegendImg;

  @NonNull
  public final ImageButton ibMainLocation;

  @NonNull
  public final ImageButton ibMainMapDown;

  @NonNull
  public final ImageButton ibMainMapUp;

  @NonNull
  public final ImageButton ibTopicImg;

  @NonNull
  public final AppCompatImageView ivErrorImage;

  @NonNull
  public final LinearLayout llAreaPromptLayout;

  @NonNull
  public final LinearLayout llMainLayer;

  @NonNull
  public final LinearLayout llMainLegend;

  @NonNull
  public final LinearLayout llMainSwitchLayout;

  @NonNull
  public final LinearLayout llMainTopLayout;

  @NonNull
  public final LinearLayout llMainTopic;

  @NonNull
  public final LinearLayout llMainZoomLayout;

  @NonNull
  public final TextView mapLevel;

  @NonNull
  public final MapView mvMapContainer;

  @NonNull
  public final SwitchCompat scMainSwitch;

  @NonNull
  public final AppCompatTextView tvErrorText;

  @NonNull
  public final TextView tvLayerText;

  @NonNull
  public final TextView tvLegendText;

  @NonNull
  public final TextView tvLocationDesc;

  @NonNull
  public final TextView tvTopicText;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null; the constructor only stores the references in parameter order.
   */
  private LayoutMapControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clErrorContainer, @NonNull ConstraintLayout clLocationContainer,
      @NonNull DrawableTextView dtAreaPromptText, @NonNull ImageButton ibAreaPrompt,
      @NonNull ImageButton ibLayerImg, @NonNull ImageButton ibLegendImg,
      @NonNull ImageButton ibMainLocation, @NonNull ImageButton ibMainMapDown,
      @NonNull ImageButton ibMainMapUp, @NonNull ImageButton ibTopicImg,
      @NonNull AppCompatImageView ivErrorImage, @NonNull LinearLayout llAreaPromptLayout,
      @NonNull LinearLayout llMainLayer, @NonNull LinearLayout llMainLegend,
      @NonNull LinearLayout llMainSwitchLayout, @NonNull LinearLayout llMainTopLayout,
      @NonNull LinearLayout llMainTopic, @NonNull LinearLayout llMainZoomLayout,
      @NonNull TextView mapLevel, @NonNull MapView mvMapContainer,
      @NonNull SwitchCompat scMainSwitch, @NonNull AppCompatTextView tvErrorText,
      @NonNull TextView tvLayerText, @NonNull TextView tvLegendText,
      @NonNull TextView tvLocationDesc, @NonNull TextView tvTopicText) {
    this.rootView = rootView;
    this.clErrorContainer = clErrorContainer;
    this.clLocationContainer = clLocationContainer;
    this.dtAreaPromptText = dtAreaPromptText;
    this.ibAreaPrompt = ibAreaPrompt;
    this.ibLayerImg = ibLayerImg;
    this.ibLegendImg = ibLegendImg;
    this.ibMainLocation = ibMainLocation;
    this.ibMainMapDown = ibMainMapDown;
    this.ibMainMapUp = ibMainMapUp;
    this.ibTopicImg = ibTopicImg;
    this.ivErrorImage = ivErrorImage;
    this.llAreaPromptLayout = llAreaPromptLayout;
    this.llMainLayer = llMainLayer;
    this.llMainLegend = llMainLegend;
    this.llMainSwitchLayout = llMainSwitchLayout;
    this.llMainTopLayout = llMainTopLayout;
    this.llMainTopic = llMainTopic;
    this.llMainZoomLayout = llMainZoomLayout;
    this.mapLevel = mapLevel;
    this.mvMapContainer = mvMapContainer;
    this.scMainSwitch = scMainSwitch;
    this.tvErrorText = tvErrorText;
    this.tvLayerText = tvLayerText;
    this.tvLegendText = tvLegendText;
    this.tvLocationDesc = tvLocationDesc;
    this.tvTopicText = tvTopicText;
  }

  /**
   * Returns the root the binding was made from, the view whose subtree holds every other field.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to derive LayoutParams from, so the root is
   * built without them and is not attached anywhere.
   */
  @NonNull
  public static LayoutMapControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because it is
   * dereferenced to add the root.
   */
  @NonNull
  public static LayoutMapControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root rather than
    // parent; a non-null parent only supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.layout_map_control, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root pointing at the layout root, which is the
      // view bind expects.
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view tree inflated from layout_map_control, not only ones made by inflate;
   * rootView must itself be a ConstraintLayout or the final cast throws ClassCastException.
   */
  @NonNull
  public static LayoutMapControlBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its ID, which is reported below.
    int id;
    // id is reassigned before every lookup, so at any break it holds the ID that failed; lookups
    // run one after another, so only the first absent view is reported even when several are
    // missing.
    missingId: {
      id = R.id.cl_error_container;
      // findChildViewById searches beneath rootView and returns null when no descendant has this
      // ID; a view of a different class under the ID fails instead, with ClassCastException, in
      // the implicit cast to the declared type.
      ConstraintLayout clErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (clErrorContainer == null) {
        break missingId;
      }

      id = R.id.cl_location_container;
      ConstraintLayout clLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (clLocationContainer == null) {
        break missingId;
      }

      id = R.id.dt_area_prompt_text;
      DrawableTextView dtAreaPromptText = ViewBindings.findChildViewById(rootView, id);
      if (dtAreaPromptText == null) {
        break missingId;
      }

      id = R.id.ib_area_prompt;
      ImageButton ibAreaPrompt = ViewBindings.findChildViewById(rootView, id);
      if (ibAreaPrompt == null) {
        break missingId;
      }

      id = R.id.ib_layer_img;
      ImageButton ibLayerImg = ViewBindings.findChildViewById(rootView, id);
      if (ibLayerImg == null) {
        break missingId;
      }

      id = R.id.ib_legend_img;
      ImageButton ibLegendImg = ViewBindings.findChildViewById(rootView, id);
      if (ibLegendImg == null) {
        break missingId;
      }

      id = R.id.ib_main_location;
      ImageButton ibMainLocation = ViewBindings.findChildViewById(rootView, id);
      if (ibMainLocation == null) {
        break missingId;
      }

      id = R.id.ib_main_map_down;
      ImageButton ibMainMapDown = ViewBindings.findChildViewById(rootView, id);
      if (ibMainMapDown == null) {
        break missingId;
      }

      id = R.id.ib_main_map_up;
      ImageButton ibMainMapUp = ViewBindings.findChildViewById(rootView, id);
      if (ibMainMapUp == null) {
        break missingId;
      }

      id = R.id.ib_topic_img;
      ImageButton ibTopicImg = ViewBindings.findChildViewById(rootView, id);
      if (ibTopicImg == null) {
        break missingId;
      }

      id = R.id.iv_error_image;
      AppCompatImageView ivErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorImage == null) {
        break missingId;
      }

      id = R.id.ll_area_prompt_layout;
      LinearLayout llAreaPromptLayout = ViewBindings.findChildViewById(rootView, id);
      if (llAreaPromptLayout == null) {
        break missingId;
      }

      id = R.id.ll_main_layer;
      LinearLayout llMainLayer = ViewBindings.findChildViewById(rootView, id);
      if (llMainLayer == null) {
        break missingId;
      }

      id = R.id.ll_main_legend;
      LinearLayout llMainLegend = ViewBindings.findChildViewById(rootView, id);
      if (llMainLegend == null) {
        break missingId;
      }

      id = R.id.ll_main_switch_layout;
      LinearLayout llMainSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (llMainSwitchLayout == null) {
        break missingId;
      }

      id = R.id.ll_main_top_layout;
      LinearLayout llMainTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (llMainTopLayout == null) {
        break missingId;
      }

      id = R.id.ll_main_topic;
      LinearLayout llMainTopic = ViewBindings.findChildViewById(rootView, id);
      if (llMainTopic == null) {
        break missingId;
      }

      id = R.id.ll_main_zoom_layout;
      LinearLayout llMainZoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (llMainZoomLayout == null) {
        break missingId;
      }

      id = R.id.map_level;
      TextView mapLevel = ViewBindings.findChildViewById(rootView, id);
      if (mapLevel == null) {
        break missingId;
      }

      id = R.id.mv_map_container;
      MapView mvMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mvMapContainer == null) {
        break missingId;
      }

      id = R.id.sc_main_switch;
      SwitchCompat scMainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (scMainSwitch == null) {
        break missingId;
      }

      id = R.id.tv_error_text;
      AppCompatTextView tvErrorText = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorText == null) {
        break missingId;
      }

      id = R.id.tv_layer_text;
      TextView tvLayerText = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerText == null) {
        break missingId;
      }

      id = R.id.tv_legend_text;
      TextView tvLegendText = ViewBindings.findChildViewById(rootView, id);
      if (tvLegendText == null) {
        break missingId;
      }

      id = R.id.tv_location_desc;
      TextView tvLocationDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationDesc == null) {
        break missingId;
      }

      id = R.id.tv_topic_text;
      TextView tvTopicText = ViewBindings.findChildViewById(rootView, id);
      if (tvTopicText == null) {
        break missingId;
      }

      // Reached only after all 26 lookups succeed; the argument order must match the constructor's
      // parameter list, because many parameters share a type and a swapped pair would still
      // compile.
      return new LayoutMapControlBinding((ConstraintLayout) rootView, clErrorContainer,
          clLocationContainer, dtAreaPromptText, ibAreaPrompt, ibLayerImg, ibLegendImg,
          ibMainLocation, ibMainMapDown, ibMainMapUp, ibTopicImg, ivErrorImage, llAreaPromptLayout,
          llMainLayer, llMainLegend, llMainSwitchLayout, llMainTopLayout, llMainTopic,
          llMainZoomLayout, mapLevel, mvMapContainer, scMainSwitch, tvErrorText, tvLayerText,
          tvLegendText, tvLocationDesc, tvTopicText);
    }
    // Turns the numeric ID into its resource name, in package:id/name form such as one ending in
    // id/map_level, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view fails with this same exception type; only the resource name in the
    // message tells which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
