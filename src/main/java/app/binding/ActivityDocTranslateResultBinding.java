/*
 * Holds typed references to the views of activity_doc_translate_result, including a container that
 * hosts fragment content. The inflate overloads inflate that layout and hand its root to bind.
 * bind looks up nine ids in order and builds the binding only when all of them are found.
 * Otherwise it throws with the name of the first missing id. The fields are final and are set once
 * by the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.tools.app.R;

public final class ActivityDocTranslateResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final MaterialButton download;

  @NonNull
  public final ImageView history;

  @NonNull
  public final TextView originalTitle;

  @NonNull
  public final FragmentContainerView resultContent;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView translateTitle;

  private ActivityDocTranslateResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView back, @NonNull LinearLayout bottomLayout,
      @NonNull MaterialButton download, @NonNull ImageView history,
      @NonNull TextView originalTitle, @NonNull FragmentContainerView resultContent,
      @NonNull MaterialButton save, @NonNull ConstraintLayout topBar,
      @NonNull TextView translateTitle) {
    this.rootView = rootView;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.download = download;
    this.history = history;
    this.originalTitle = originalTitle;
    this.resultContent = resultContent;
    this.save = save;
    this.topBar = topBar;
    this.translateTitle = translateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocTranslateResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocTranslateResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back, then attaches through
    // addView only when asked. A null parent with attachToParent true throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.activity_doc_translate_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocTranslateResultBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.download;
      MaterialButton download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.history;
      ImageView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.original_title;
      TextView originalTitle = ViewBindings.findChildViewById(rootView, id);
      if (originalTitle == null) {
        break missingId;
      }

      id = R.id.result_content;
      FragmentContainerView resultContent = ViewBindings.findChildViewById(rootView, id);
      if (resultContent == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.top_bar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.translate_title;
      TextView translateTitle = ViewBindings.findChildViewById(rootView, id);
      if (translateTitle == null) {
        break missingId;
      }

      // Reached only once all nine views were found. rootView must be a ConstraintLayout, or the
      // cast throws ClassCastException.
      return new ActivityDocTranslateResultBinding((ConstraintLayout) rootView, back, bottomLayout,
          download, history, originalTitle, resultContent, save, topBar, translateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so any binding a caller receives has every field set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
