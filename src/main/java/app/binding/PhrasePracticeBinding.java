/*
 * Binds the seventeen views of the activity_phrase_practice layout to typed, non-null fields.
 * Inflation always ends in bind, which looks the ids up in a fixed order and builds the holder
 * only if all of them are present. The first missing id halts the search and is named in a
 * NullPointerException. Some fields carry names that differ from their constructor parameters or
 * ids, so the mapping is fixed by the assignments in the constructor. The root must be a
 * ConstraintLayout, because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zenlenor.king.translator.view.TitleBar;
import com.tools.app.R;

/**
 * Provides a direct reference to each view dependent on the component using view binding.
 */
public final class PhrasePracticeBinding implements ViewBinding {
  /**
   * Private and returned by getRoot. The two ConstraintLayout fields below are separate views
   * looked up under it by their own ids.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view with id btn, passed through bind's local actionButton.
   */
  @NonNull
  public final MaterialButton actionButton;

  /**
   * A nested ConstraintLayout resolved by the content_layout id. Changes to it affect only its own
   * subtree, not rootView.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final MaterialButton correctButton;

  @NonNull
  public final TextView currentText;

  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * Receives the constructor's nextButton parameter, which bind found under the id next.
   */
  @NonNull
  public final MaterialButton next;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView progressTip;

  @NonNull
  public final TextView qaText;

  /**
   * Holds the ViewStub object itself. Once the stub is inflated, the stub removes itself from its
   * parent, and this field still points at the detached stub rather than the inflated views.
   */
  @NonNull
  public final ViewStub resultStub;

  @NonNull
  public final TextView sourceText;

  /**
   * Assigned from speakTargetButton, found under the id speak_target. The neighbouring target
   * field comes from targetText and the id target.
   */
  @NonNull
  public final ImageView speakTarget;

  @NonNull
  public final TextView target;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final MaterialButton wrongButton;

  /**
   * Parameter names differ from several field names, such as nextButton to next and targetText to
   * target. Argument order must match the call in bind, because many neighbouring parameters share
   * a type and a swap would still compile.
   */
  private PhrasePracticeBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ScrollView contentScroll, @NonNull MaterialButton correctButton,
      @NonNull TextView currentText, @NonNull ConstraintLayout mainLayout,
      @NonNull MaterialButton nextButton, @NonNull LinearProgressIndicator progressBar,
      @NonNull TextView progressTip, @NonNull TextView qaText, @NonNull ViewStub resultStub,
      @NonNull TextView sourceText, @NonNull ImageView speakTargetButton,
      @NonNull TextView targetText, @NonNull TitleBar titleBar, @NonNull TextView totalText,
      @NonNull MaterialButton wrongButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.contentLayout = contentLayout;
    this.contentScroll = contentScroll;
    this.correctButton = correctButton;
    this.currentText = currentText;
    this.mainLayout = mainLayout;
    this.next = nextButton;
    this.progressBar = progressBar;
    this.progressTip = progressTip;
    this.qaText = qaText;
    this.resultStub = resultStub;
    this.sourceText = sourceText;
    this.speakTarget = speakTargetButton;
    this.target = targetText;
    this.titleBar = titleBar;
    this.totalText = totalText;
    this.wrongButton = wrongButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhrasePracticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Supplies a null parent and no attach, so the caller must add getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhrasePracticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the inflated root rather than the parent. The parent
    // only provides layout params, and attaching is done by the next lines.
    View root = inflater.inflate(R.layout.activity_phrase_practice, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhrasePracticeBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so a missing view can be named in the exception.
    int id;
    // Each of the seventeen checks breaks out of this labelled block on a null result. Only the
    // return at its end avoids the throw that follows.
    missingId: {
      id = R.id.btn;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_scroll;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.correct;
      MaterialButton correctButton = ViewBindings.findChildViewById(rootView, id);
      if (correctButton == null) {
        break missingId;
      }

      id = R.id.current;
      TextView currentText = ViewBindings.findChildViewById(rootView, id);
      if (currentText == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.next;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_tip;
      TextView progressTip = ViewBindings.findChildViewById(rootView, id);
      if (progressTip == null) {
        break missingId;
      }

      id = R.id.qa;
      TextView qaText = ViewBindings.findChildViewById(rootView, id);
      if (qaText == null) {
        break missingId;
      }

      // The stub is found only while it is still in the hierarchy. If it has already been inflated
      // before bind runs, this lookup returns null and bind throws.
      id = R.id.result_stub;
      ViewStub resultStub = ViewBindings.findChildViewById(rootView, id);
      if (resultStub == null) {
        break missingId;
      }

      id = R.id.source;
      TextView sourceText = ViewBindings.findChildViewById(rootView, id);
      if (sourceText == null) {
        break missingId;
      }

      id = R.id.speak_target;
      ImageView speakTargetButton = ViewBindings.findChildViewById(rootView, id);
      if (speakTargetButton == null) {
        break missingId;
      }

      id = R.id.target;
      TextView targetText = ViewBindings.findChildViewById(rootView, id);
      if (targetText == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.total;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.wrong;
      MaterialButton wrongButton = ViewBindings.findChildViewById(rootView, id);
      if (wrongButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The cast throws
      // ClassCastException when the root is not a ConstraintLayout.
      return new PhrasePracticeBinding((ConstraintLayout) rootView, actionButton, contentLayout,
          contentScroll, correctButton, currentText, mainLayout, nextButton, progressBar,
          progressTip, qaText, resultStub, sourceText, speakTargetButton, targetText, titleBar,
          totalText, wrongButton);
    }
    // Example: if content_scroll is missing, btn and content_layout were already found, id equals
    // R.id.content_scroll, and the message carries its package:type/entry name. No later id is
    // examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
