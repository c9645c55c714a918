/*
 * Wraps the realtime screen's layout in typed references to its eight required child views. Both
 * inflate overloads build R.layout.activity_realtime and end in bind. bind looks up each id in
 * turn and either returns a complete binding or throws NullPointerException. The fields are final
 * and set once in the private constructor, so a binding never holds a missing view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenlenor.king.translator.ex.view.LangBar;
import com.zenlenor.king.translator.ex.view.SoundWaveView;
import com.tools.app.R;

/**
 * Implementing ViewBinding lets callers handle it generically through getRoot, which returns the
 * root of the inflated layout.
 */
public final class ActivityRealtimeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final LangBar langBar;

  @NonNull
  public final ImageView micButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final View bottomView;

  @NonNull
  public final SoundWaveView waveView;

  private ActivityRealtimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeButton, @NonNull LangBar langBar, @NonNull ImageView micButton,
      @NonNull RecyclerView recyclerView, @NonNull TextView stateText,
      @NonNull TextView tipsText, @NonNull View bottomView, @NonNull SoundWaveView waveView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.langBar = langBar;
    this.micButton = micButton;
    this.recyclerView = recyclerView;
    // The stateText argument is stored under the field name tvState, which is the name callers
    // must use.
    this.tvState = stateText;
    this.tipsText = tipsText;
    this.bottomView = bottomView;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRealtimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout_ attributes are not turned into layout
    // parameters, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRealtimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout parameters for the root.
    // Attaching is left to the explicit addView, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_realtime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRealtimeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Lookups run in a fixed order: if close is present but lang_bar is absent, id holds
    // R.id.lang_bar at the break and the exception names that resource.
    missingId: {
      id = R.id.close;
      // findChildViewById searches the children of rootView, so an id set on rootView itself is
      // not matched.
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.lang_bar;
      LangBar langBar = ViewBindings.findChildViewById(rootView, id);
      if (langBar == null) {
        break missingId;
      }

      id = R.id.mic;
      ImageView micButton = ViewBindings.findChildViewById(rootView, id);
      if (micButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = R.id.view2;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.wave;
      SoundWaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new ActivityRealtimeBinding((ConstraintLayout) rootView, closeButton, langBar,
          micButton, recyclerView, stateText, tipsText, bottomView, waveView);
    }
    // getResourceName turns the integer id into its full resource name, so the message is readable
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
