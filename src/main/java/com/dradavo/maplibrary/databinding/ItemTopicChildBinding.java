/*
 * Gives typed access to the views of the item_topic_child layout: a root LinearLayout containing a
 * header row (its own LinearLayout with an arrow image and a text) and a RecyclerView. inflate
 * creates the layout and passes it to bind. bind resolves the four children by id and throws if
 * any is absent, so every public field of a returned binding is non-null.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;

import androidx.viewbinding.ViewBindings;

public final class ItemTopicChildBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemApinnerRoot;

  @NonNull
  public final RecyclerView itemTopicChildExpendview;

  @NonNull
  public final ImageView itemTopicChildToparrow;

  @NonNull
  public final LinearLayout itemTopicChildToplayout;

  @NonNull
  public final TextView itemTopicChildToptext;

  private ItemTopicChildBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemApinnerRoot, @NonNull RecyclerView itemTopicChildExpendview,
      @NonNull ImageView itemTopicChildToparrow, @NonNull LinearLayout itemTopicChildToplayout,
      @NonNull TextView itemTopicChildToptext) {
    this.rootView = rootView;
    this.itemApinnerRoot = itemApinnerRoot;
    this.itemTopicChildExpendview = itemTopicChildExpendview;
    this.itemTopicChildToparrow = itemTopicChildToparrow;
    this.itemTopicChildToplayout = itemTopicChildToplayout;
    this.itemTopicChildToptext = itemTopicChildToptext;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTopicChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTopicChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind can work on the inflated root. With attachToParent true the root
    // is added to parent afterwards, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.item_topic_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTopicChildBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: any missing child breaks out early. id always holds the last id tried, which
    // the code after the block uses to name the missing view.
    missingId: {
      // The root cast happens before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if all the children exist. itemApinnerRoot is the root itself.
      LinearLayout itemApinnerRoot = (LinearLayout) rootView;

      id = R.id.item_topic_child_expendview;
      RecyclerView itemTopicChildExpendview = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicChildExpendview == null) {
        break missingId;
      }

      id = R.id.item_topic_child_toparrow;
      ImageView itemTopicChildToparrow = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicChildToparrow == null) {
        break missingId;
      }

      // Unlike itemApinnerRoot, this LinearLayout is a child found by id, not the root.
      id = R.id.item_topic_child_toplayout;
      LinearLayout itemTopicChildToplayout = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicChildToplayout == null) {
        break missingId;
      }

      id = R.id.item_topic_child_toptext;
      TextView itemTopicChildToptext = ViewBindings.findChildViewById(rootView, id);
      if (itemTopicChildToptext == null) {
        break missingId;
      }

      return new ItemTopicChildBinding((LinearLayout) rootView, itemApinnerRoot,
          itemTopicChildExpendview, itemTopicChildToparrow, itemTopicChildToplayout,
          itemTopicChildToptext);
    }
    // Reached only through a break, with id set to the first child that could not be found.
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
