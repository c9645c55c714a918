/*
 * Holds typed references to the views of the activity_doc_record layout. The inflate overloads
 * inflate that layout and pass its root to bind. bind resolves eleven ids in a fixed order and
 * calls the private constructor only when all of them are found. Otherwise the first missing id
 * ends the lookup with an exception that names it. Once built, the binding's final fields stay
 * tied to that single view tree.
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

public final class ActivityDocRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final MaterialButton deleteAll;

  @NonNull
  public final View deleteDivider;

  @NonNull
  public final Group deleteGroup;

  @NonNull
  public final MaterialButton deleteSelect;

  @NonNull
  public final TextView docTranslateWarning;

  @NonNull
  public final TextView edit;

  @NonNull
  public final EmptyView empty;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TitleBar topBar;

  /**
   * Called only from bind, after every lookup has succeeded. It stores the arguments as given.
   */
  private ActivityDocRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearButton, @NonNull MaterialButton deleteAll,
      @NonNull View deleteDivider, @NonNull Group deleteGroup,
      @NonNull MaterialButton deleteSelect, @NonNull TextView docTranslateWarning,
      @NonNull TextView edit, @NonNull EmptyView empty, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TitleBar topBar) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.deleteAll = deleteAll;
    this.deleteDivider = deleteDivider;
    this.deleteGroup = deleteGroup;
    this.deleteSelect = deleteSelect;
    this.docTranslateWarning = docTranslateWarning;
    this.edit = edit;
    this.empty = empty;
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
  public static ActivityDocRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so the inflater returns the layout's root rather than
    // the parent. Passing attachToParent as true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_doc_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocRecordBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.clear;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.delete_all;
      MaterialButton deleteAll = ViewBindings.findChildViewById(rootView, id);
      if (deleteAll == null) {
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
      MaterialButton deleteSelect = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelect == null) {
        break missingId;
      }

      id = R.id.doc_translate_warning;
      TextView docTranslateWarning = ViewBindings.findChildViewById(rootView, id);
      if (docTranslateWarning == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.empty;
      EmptyView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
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
      // Here top_bar is read as a TitleBar, while the translate result layouts read the same id
      // name as a ConstraintLayout. The view in this layout must be of the type named here, or the
      // assignment throws ClassCastException.
      TitleBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded. The cast requires the layout's root to be
      // a ConstraintLayout.
      return new ActivityDocRecordBinding((ConstraintLayout) rootView, clearButton, deleteAll,
          deleteDivider, deleteGroup, deleteSelect, docTranslateWarning, edit, empty, recyclerView,
          refreshLayout, topBar);
    }
    // Converts the id of the failed lookup into its package:type/entry name so the message points
    // at the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
