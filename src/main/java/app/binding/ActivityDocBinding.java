/*
 * Holds typed references to the views of the activity_doc layout so callers need not look each one
 * up. Either inflate overload inflates that layout and passes the new root to bind. bind resolves
 * every required id under that root and hands them all to the private constructor. A caller
 * inflates once, shows getRoot() and then reads the public fields, which stay fixed to that one
 * view tree. If any id is not found, bind throws rather than returning a partly filled binding.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zenlenor.king.translator.ui.view.LangBar;
import com.zenlenor.king.translator.view.TitleBar;
import com.tools.app.R;

public final class ActivityDocBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View anchor;

  @NonNull
  public final TextView fromTip;

  @NonNull
  public final ImageView history;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LangBar langBar;

  @NonNull
  public final View left;

  @NonNull
  public final ImageView moreArrow;

  @NonNull
  public final ConstraintLayout moreContent;

  @NonNull
  public final TextView moreContentSubtitle;

  @NonNull
  public final TextView moreContentTitle;

  @NonNull
  public final TextView moreTitle;

  @NonNull
  public final ConstraintLayout pickBg;

  @NonNull
  public final TextView recordAll;

  @NonNull
  public final Group recordGroup;

  @NonNull
  public final LinearLayout recordList;

  @NonNull
  public final TextView recordTitle;

  @NonNull
  public final View right;

  @NonNull
  public final AppCompatTextView tips;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView toTip;

  @NonNull
  public final MaterialButton upload;

  /**
   * Private so that instances come only from bind, which has already checked that every view is
   * present; the constructor only stores its arguments and does no lookup or validation.
   */
  private ActivityDocBinding(@NonNull ConstraintLayout rootView, @NonNull View anchor,
      @NonNull TextView fromTip, @NonNull ImageView history, @NonNull ImageView icon,
      @NonNull LangBar langBar, @NonNull View left, @NonNull ImageView moreArrow,
      @NonNull ConstraintLayout moreContent, @NonNull TextView moreContentSubtitle,
      @NonNull TextView moreContentTitle, @NonNull TextView moreTitle,
      @NonNull ConstraintLayout pickBg, @NonNull TextView recordAll, @NonNull Group recordGroup,
      @NonNull LinearLayout recordList, @NonNull TextView recordTitle, @NonNull View right,
      @NonNull AppCompatTextView tips, @NonNull TitleBar titleBar, @NonNull TextView toTip,
      @NonNull MaterialButton upload) {
    this.rootView = rootView;
    this.anchor = anchor;
    this.fromTip = fromTip;
    this.history = history;
    this.icon = icon;
    this.langBar = langBar;
    this.left = left;
    this.moreArrow = moreArrow;
    this.moreContent = moreContent;
    this.moreContentSubtitle = moreContentSubtitle;
    this.moreContentTitle = moreContentTitle;
    this.moreTitle = moreTitle;
    this.pickBg = pickBg;
    this.recordAll = recordAll;
    this.recordGroup = recordGroup;
    this.recordList = recordList;
    this.recordTitle = recordTitle;
    this.right = right;
    this.tips = tips;
    this.titleBar = titleBar;
    this.toTip = toTip;
    this.upload = upload;
  }

  /**
   * Returns the same view that was passed into bind, so the root a caller shows and the tree the
   * fields point into are always one and the same.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching, so the returned root is
   * not added to any view.
   */
  @NonNull
  public static ActivityDocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attaching on it would return the
    // parent instead of the layout's own root. The parent still supplies layout params, and the
    // addView below does any attaching. If attachToParent is true, parent must not be null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the lookups see the same subtree whether or not the root was
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityDocBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.anchor;
      // findChildViewById searches the views under rootView and returns null when none has this
      // id. Its generic result is cast to the variable's type, so a view of another class fails
      // here with ClassCastException.
      View anchor = ViewBindings.findChildViewById(rootView, id);
      if (anchor == null) {
        break missingId;
      }

      id = R.id.from_tip;
      TextView fromTip = ViewBindings.findChildViewById(rootView, id);
      if (fromTip == null) {
        break missingId;
      }

      id = R.id.history;
      ImageView history = ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.lang_bar;
      LangBar langBar = ViewBindings.findChildViewById(rootView, id);
      if (langBar == null) {
        break missingId;
      }

      id = R.id.left;
      View left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.more_arrow;
      ImageView moreArrow = ViewBindings.findChildViewById(rootView, id);
      if (moreArrow == null) {
        break missingId;
      }

      id = R.id.more_content;
      ConstraintLayout moreContent = ViewBindings.findChildViewById(rootView, id);
      if (moreContent == null) {
        break missingId;
      }

      id = R.id.more_content_subtitle;
      TextView moreContentSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (moreContentSubtitle == null) {
        break missingId;
      }

      id = R.id.more_content_title;
      TextView moreContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (moreContentTitle == null) {
        break missingId;
      }

      id = R.id.more_title;
      TextView moreTitle = ViewBindings.findChildViewById(rootView, id);
      if (moreTitle == null) {
        break missingId;
      }

      id = R.id.pick_bg;
      ConstraintLayout pickBg = ViewBindings.findChildViewById(rootView, id);
      if (pickBg == null) {
        break missingId;
      }

      id = R.id.record_all;
      TextView recordAll = ViewBindings.findChildViewById(rootView, id);
      if (recordAll == null) {
        break missingId;
      }

      id = R.id.record_group;
      Group recordGroup = ViewBindings.findChildViewById(rootView, id);
      if (recordGroup == null) {
        break missingId;
      }

      id = R.id.record_list;
      LinearLayout recordList = ViewBindings.findChildViewById(rootView, id);
      if (recordList == null) {
        break missingId;
      }

      id = R.id.record_title;
      TextView recordTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordTitle == null) {
        break missingId;
      }

      id = R.id.right;
      View right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.tips;
      AppCompatTextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.to_tip;
      TextView toTip = ViewBindings.findChildViewById(rootView, id);
      if (toTip == null) {
        break missingId;
      }

      id = R.id.upload;
      MaterialButton upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      // Reached only after all 21 lookups returned non-null, so every field of the new binding is
      // set.
      return new ActivityDocBinding((ConstraintLayout) rootView, anchor, fromTip, history, icon,
          langBar, left, moreArrow, moreContent, moreContentSubtitle, moreContentTitle, moreTitle,
          pickBg, recordAll, recordGroup, recordList, recordTitle, right, tips, titleBar, toTip,
          upload);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // ends in something like id/anchor instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by this throw rather than by returning null, so callers never
    // hold a binding with an absent field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
