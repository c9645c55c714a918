/*
 * Binds the views of the activity_phrase_list layout to typed, non-null fields, so callers can
 * reach them without repeated lookups. Callers can inflate the layout, which funnels into bind, or
 * pass an already inflated root straight to bind. bind resolves eight child ids in a fixed order
 * and builds the holder only when every one is found. The first absent id stops the search and is
 * named in a NullPointerException. The root must be a ConstraintLayout, because bind casts it
 * without checking.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenlenor.king.translator.ui.view.LangBar;
import com.zenlenor.king.translator.view.EmptyView;
import com.zenlenor.king.translator.view.TitleBar;
import com.tools.app.R;

/**
 * Provides a direct reference to each view dependent on the component using view binding.
 */
public final class PhraseListBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the view that every public field below was
   * found under.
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
  public final ImageView moreButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private PhraseListBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton button,
      @NonNull ImageView clearIcon, @NonNull EmptyView emptyView, @NonNull EditText inputText,
      @NonNull LangBar langBar, @NonNull ImageView moreButton, @NonNull RecyclerView recyclerView,
      @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.button = button;
    this.clearIcon = clearIcon;
    this.emptyView = emptyView;
    this.inputText = inputText;
    this.langBar = langBar;
    this.moreButton = moreButton;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhraseListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the layout's root tag get no container to resolve
    // against, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhraseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout's own root rather than the
    // parent. The parent, when present, still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_phrase_list, parent, false);
    // A caller passing true must also pass a non-null parent, or the addView call below fails with
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhraseListBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block, skipping the return and landing on the throw.
    // Because the block ends in a return, control reaches the throw only through one of these
    // breaks.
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

      id = R.id.more;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // eight children were found.
      return new PhraseListBinding((ConstraintLayout) rootView, button, clearIcon, emptyView,
          inputText, langBar, moreButton, recyclerView, titleBar);
    }
    // Example: if btn is found but clear is absent, id still holds R.id.clear, so the message
    // names that entry in the package:type/entry form getResourceName returns. Only the first
    // missing id is reported, because later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
