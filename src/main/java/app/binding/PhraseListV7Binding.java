/*
 * Binds the views of the activity_phrase_list_v7 layout to typed, non-null fields. Both inflate
 * overloads end in bind, which also accepts a root that is already inflated. bind looks up ten ids
 * one after another and constructs the holder only after all ten are found. A missing id ends the
 * search at once and is named in a NullPointerException. The root has to be a ConstraintLayout,
 * because bind casts it before constructing the holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenlenor.king.translator.ex.view.LangBar;
import com.zenlenor.king.translator.view.EmptyView;
import com.tools.app.R;

/**
 * Provides a direct reference to each view dependent on the component using view binding.
 */
public final class PhraseListV7Binding implements ViewBinding {
  /**
   * Exposed only through getRoot; every public field below is a descendant found under this view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final LangBar langBar;

  @NonNull
  public final ImageView listCloseButton;

  @NonNull
  public final ImageView listMoreButton;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed only as View, so whatever view class carries the view3 id in the layout satisfies the
   * lookup, and callers get just the base View API.
   */
  @NonNull
  public final View placeholderView;

  /**
   * Private, so bind is the only way to build an instance, and every argument here has already
   * been checked for null.
   */
  private PhraseListV7Binding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull ImageView clearIcon, @NonNull EmptyView emptyView, @NonNull EditText inputText,
      @NonNull LangBar langBar, @NonNull ImageView listCloseButton,
      @NonNull ImageView listMoreButton, @NonNull TextView listTitle,
      @NonNull RecyclerView recyclerView, @NonNull View placeholderView) {
    this.rootView = rootView;
    this.button = button;
    this.clearIcon = clearIcon;
    this.emptyView = emptyView;
    this.inputText = inputText;
    this.langBar = langBar;
    this.listCloseButton = listCloseButton;
    this.listMoreButton = listMoreButton;
    this.listTitle = listTitle;
    this.recyclerView = recyclerView;
    this.placeholderView = placeholderView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhraseListV7Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the caller to place getRoot into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhraseListV7Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the returned view is the layout root itself. Attaching,
    // when asked, happens separately on the next lines.
    View root = inflater.inflate(R.layout.activity_phrase_list_v7, parent, false);
    // Requires a non-null parent whenever attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhraseListV7Binding bind(@NonNull View rootView) {
    // Each id is set before its lookup so a missing view can be named in the exception.
    int id;
    // Every null result breaks to the code after this block. The block's final return means the
    // throw below runs only after such a break.
    missingId: {
      id = R.id.btn;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.clear;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = R.id.empty;
      EmptyView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.input;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.lang_bar;
      LangBar langBar = ViewBindings.findChildViewById(rootView, id);
      if (langBar == null) {
        break missingId;
      }

      id = R.id.list_close;
      ImageView listCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (listCloseButton == null) {
        break missingId;
      }

      id = R.id.list_more;
      ImageView listMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (listMoreButton == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Last lookup in the chain; reaching it means the nine earlier ids were all present.
      id = R.id.view3;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }

      // Throws ClassCastException when the supplied root is some other ViewGroup or a plain View,
      // regardless of the children found.
      return new PhraseListV7Binding((ConstraintLayout) rootView, button, clearIcon, emptyView,
          inputText, langBar, listCloseButton, listMoreButton, listTitle, recyclerView,
          placeholderView);
    }
    // id holds whichever lookup failed first. For example, a missing list_more leaves id equal to
    // R.id.list_more, and the message gives its package:type/entry name. The ids after it are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
