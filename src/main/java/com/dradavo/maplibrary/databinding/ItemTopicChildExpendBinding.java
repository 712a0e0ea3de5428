/*
 * Gives typed access to the views of the item_topic_child_expend layout: a root ConstraintLayout
 * holding a title text and a selection image. inflate creates the layout and passes it to bind.
 * bind finds both children by id and throws NullPointerException naming the first one missing, so
 * every public field of a returned binding is set.
 */
package com.dradavo.maplibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class ItemTopicChildExpendBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout itemTopicChildExpend;

  @NonNull
  public final TextView itemTopicChildExpendTitle;

  @NonNull
  public final AppCompatImageView ivTitleSelect;

  private ItemTopicChildExpendBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemTopicChildExpend,
      @NonNull TextView itemTopicChildExpendTitle, @NonNull AppCompatImageView ivTitleSelect) {
    this.rootView = rootView;
    this.itemTopicChildExpend = itemTopicChildExpend;
    this.itemTopicChildExpendTitle = itemTopicChildExpendTitle;
    this.ivTitleSelect = ivTitleSelect;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTopicChildExpendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTopicChildExpendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without being attached and added to parent only when attachToParent is
    // true. With a null parent that case throws NullPointerException.
    View root = inflater.inflate(R.layout.item_topic_child_expend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTopicChildExpendBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: a missing child breaks out with id holding that child's id, which the
    // exception after the block reports.
    missingId: {
      // itemTopicChildExpend is the root itself. A root that is not a ConstraintLayout throws
      // ClassCastException here, before any child lookup runs.
      ConstraintLayout itemTopicChildExpend = (ConstraintLayout) rootView;

      id = R.id.item_topic_child_expend_title;
      TextView itemTopicChildExpendTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicChildExpendTitle == null) {
        break missingId;
      }

      id = R.id.iv_title_select;
      AppCompatImageView ivTitleSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleSelect == null) {
        break missingId;
      }

      return new ItemTopicChildExpendBinding((ConstraintLayout) rootView, itemTopicChildExpend,
          itemTopicChildExpendTitle, ivTitleSelect);
    }
    // Reached only when the title or the selection image lookup returned null. If both are
    // missing, the title is the one reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
