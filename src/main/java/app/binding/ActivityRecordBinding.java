/*
 * Binds the record screen's layout to typed fields for its ten required child views. Callers
 * either inflate R.layout.activity_record, optionally adding the root to a parent, or pass an
 * existing root straight to bind. Both paths end in bind, which resolves every id in turn. It
 * builds the binding only when all ids are found and otherwise throws NullPointerException naming
 * the first missing one. Fields are public and final, so callers read views directly and never see
 * a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenlenor.king.translator.view.EmptyView;
import com.zenlenor.king.translator.view.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tools.app.R;

/**
 * The root is private and exposed through getRoot, typed as ConstraintLayout so callers need no
 * cast to use it as one.
 */
public final class ActivityRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addFavoriteButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final View deleteDivider;

  /**
   * A ConstraintLayout Group draws nothing itself; it applies its visibility to the views it
   * references in the layout.
   */
  @NonNull
  public final Group deleteGroup;

  @NonNull
  public final MaterialButton deleteSelectButton;

  @NonNull
  public final TextView editText;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TitleBar topBar;

  private ActivityRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addFavoriteButton, @NonNull ImageView clearButton,
      @NonNull View deleteDivider, @NonNull Group deleteGroup,
      @NonNull MaterialButton deleteSelectButton, @NonNull TextView editText,
      @NonNull EmptyView emptyView, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TitleBar topBar) {
    this.rootView = rootView;
    this.addFavoriteButton = addFavoriteButton;
    this.clearButton = clearButton;
    this.deleteDivider = deleteDivider;
    this.deleteGroup = deleteGroup;
    this.deleteSelectButton = deleteSelectButton;
    this.editText = editText;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the result is a detached root whose layout_
    // attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and attaching happens through addView below. When
    // attachToParent is true, parent must be non-null or that call throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere, provided it is a ConstraintLayout whose descendants
   * carry all ten ids. An id on rootView itself is not matched, because findChildViewById searches
   * only its children.
   */
  @NonNull
  public static ActivityRecordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Ids are tried from add_favorite through top_bar. If both edit and empty were absent, the
      // block breaks at edit first and only that id is reported.
      id = R.id.add_favorite;
      MaterialButton addFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (addFavoriteButton == null) {
        break missingId;
      }

      id = R.id.clear;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.delete_divider;
      View deleteDivider = ViewBindings.findChildViewById(rootView, id);
      if (deleteDivider == null) {
        break missingId;
      }

      id = R.id.delete_group;
      Group deleteGroup = ViewBindings.findChildViewById(rootView, id);
      if (deleteGroup == null) {
        break missingId;
      }

      id = R.id.delete_select;
      MaterialButton deleteSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectButton == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.empty;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.top_bar;
      TitleBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The cast fails with ClassCastException if
      // rootView is another type.
      return new ActivityRecordBinding((ConstraintLayout) rootView, addFavoriteButton, clearButton,
          deleteDivider, deleteGroup, deleteSelectButton, editText, emptyView, recyclerView,
          refreshLayout, topBar);
    }
    // Converting the id to its resource name gives a message that names the entry, such as
    // refresh_layout, instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
