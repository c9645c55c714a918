/*
 * Binds the fifteen views of the activity_pic_translate layout to typed, non-null fields. Both
 * inflate overloads route through bind, which can also wrap a root the caller inflated. bind
 * checks the ids in a fixed order and constructs the holder only once all are found. The first
 * missing id stops the process and is named in a NullPointerException. The root must be a
 * ConstraintLayout, because bind casts it when building the holder.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.zenlenor.king.translator.ui.view.LangBar;
import com.open.tube.ui.widget.Indicator;
import com.tools.app.R;

/**
 * Provides a direct reference to each view dependent on the component using view binding.
 */
public final class PicTranslateBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; every public field is a view found beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  /**
   * Set from the constructor's countText parameter, found under the id count.
   */
  @NonNull
  public final TextView count;

  @NonNull
  public final TextView exportText;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final Indicator indicator;

  @NonNull
  public final LangBar langBar;

  /**
   * A ConstraintLayout Group. Visibility set on it is applied to the views it references, so
   * callers can show or hide several views through this one field.
   */
  @NonNull
  public final Group resultGroup;

  @NonNull
  public final TextView saveText;

  @NonNull
  public final TextView scanText;

  /**
   * Set from scanningIcon, found under the id scanning; scanText is a separate view found under
   * scan_text.
   */
  @NonNull
  public final ImageView scanning;

  @NonNull
  public final TextView textContent;

  @NonNull
  public final TextView toggleText;

  @NonNull
  public final TextView toggleTipText;

  /**
   * Holds the button found under the id translate, passed in as translateButton.
   */
  @NonNull
  public final MaterialButton translate;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Several parameters share TextView or ImageView types, so argument order in bind must match
   * this list exactly; a swap would still compile.
   */
  private PicTranslateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeIcon,
      @NonNull TextView countText, @NonNull TextView exportText, @NonNull ImageView historyIcon,
      @NonNull Indicator indicator, @NonNull LangBar langBar, @NonNull Group resultGroup,
      @NonNull TextView saveText, @NonNull TextView scanText, @NonNull ImageView scanningIcon,
      @NonNull TextView textContent, @NonNull TextView toggleText, @NonNull TextView toggleTipText,
      @NonNull MaterialButton translateButton, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.count = countText;
    this.exportText = exportText;
    this.historyIcon = historyIcon;
    this.indicator = indicator;
    this.langBar = langBar;
    this.resultGroup = resultGroup;
    this.saveText = saveText;
    this.scanText = scanText;
    this.scanning = scanningIcon;
    this.textContent = textContent;
    this.toggleText = toggleText;
    this.toggleTipText = toggleTipText;
    this.translate = translateButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PicTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement of getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PicTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root. When present, the parent
    // only shapes its layout params.
    View root = inflater.inflate(R.layout.activity_pic_translate, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PicTranslateBinding bind(@NonNull View rootView) {
    // Each id is set before its lookup so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this block to the throw after it. The block otherwise always
    // exits through its return.
    missingId: {
      id = R.id.close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.count;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.export;
      TextView exportText = ViewBindings.findChildViewById(rootView, id);
      if (exportText == null) {
        break missingId;
      }

      id = R.id.history;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.indicator;
      Indicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.lang_bar;
      LangBar langBar = ViewBindings.findChildViewById(rootView, id);
      if (langBar == null) {
        break missingId;
      }

      // Group is itself a View in the hierarchy, so it is found like any other child.
      id = R.id.result_group;
      Group resultGroup = ViewBindings.findChildViewById(rootView, id);
      if (resultGroup == null) {
        break missingId;
      }

      id = R.id.save;
      TextView saveText = ViewBindings.findChildViewById(rootView, id);
      if (saveText == null) {
        break missingId;
      }

      id = R.id.scan_text;
      TextView scanText = ViewBindings.findChildViewById(rootView, id);
      if (scanText == null) {
        break missingId;
      }

      id = R.id.scanning;
      ImageView scanningIcon = ViewBindings.findChildViewById(rootView, id);
      if (scanningIcon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView textContent = ViewBindings.findChildViewById(rootView, id);
      if (textContent == null) {
        break missingId;
      }

      id = R.id.toggle;
      TextView toggleText = ViewBindings.findChildViewById(rootView, id);
      if (toggleText == null) {
        break missingId;
      }

      id = R.id.toggle_tip;
      TextView toggleTipText = ViewBindings.findChildViewById(rootView, id);
      if (toggleTipText == null) {
        break missingId;
      }

      id = R.id.translate;
      MaterialButton translateButton = ViewBindings.findChildViewById(rootView, id);
      if (translateButton == null) {
        break missingId;
      }

      // Last of the fifteen lookups; reaching it means all earlier ids resolved.
      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, even if every
      // child was present.
      return new PicTranslateBinding((ConstraintLayout) rootView, closeIcon, countText, exportText,
          historyIcon, indicator, langBar, resultGroup, saveText, scanText, scanningIcon,
          textContent, toggleText, toggleTipText, translateButton, viewPager);
    }
    // id holds the first id that failed. For example, a missing toggle_tip after toggle was found
    // leaves id at R.id.toggle_tip, reported in getResourceName's package:type/entry form.
    // translate and view_pager are then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
