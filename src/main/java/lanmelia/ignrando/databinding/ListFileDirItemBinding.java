/*
 * Binds a row layout whose root is a RelativeLayout, keeping the root under two fields and holding
 * four children: a check box, an image and two text views. The inflate methods create the view
 * tree and call bind. bind fetches each child by ID in turn and throws NullPointerException with
 * the resource name of the first absent ID.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class ListFileDirItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same RelativeLayout as rootView, because bind sets both from the root.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final CheckBox lrCbCheck;

  @NonNull
  public final ImageView lrIvFileIcon;

  @NonNull
  public final TextView lrTvFileName;

  @NonNull
  public final TextView lrTvdate;

  private ListFileDirItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull CheckBox lrCbCheck,
      @NonNull ImageView lrIvFileIcon, @NonNull TextView lrTvFileName, @NonNull TextView lrTvdate) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.lrCbCheck = lrCbCheck;
    this.lrIvFileIcon = lrIvFileIcon;
    this.lrTvFileName = lrTvFileName;
    this.lrTvdate = lrTvdate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFileDirItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFileDirItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only informs the root's layout parameters here; adding to it happens
    // next, and only on request.
    View root = inflater.inflate(R.layout.list_file_dir_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFileDirItemBinding bind(@NonNull View rootView) {
    // Holds the ID last looked up, so a break leaves it naming the child that was missing.
    int id;
    missingId: {
      // Cast directly because the child search never matches the root; a root of another type
      // throws ClassCastException here before any lookup.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.lr_cbCheck;
      CheckBox lrCbCheck = ViewBindings.findChildViewById(rootView, id);
      if (lrCbCheck == null) {
        break missingId;
      }

      id = R.id.lr_ivFileIcon;
      ImageView lrIvFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (lrIvFileIcon == null) {
        break missingId;
      }

      id = R.id.lr_tvFileName;
      TextView lrTvFileName = ViewBindings.findChildViewById(rootView, id);
      if (lrTvFileName == null) {
        break missingId;
      }

      // Checked last, so this ID appears in the error only if the three earlier children were all
      // found.
      id = R.id.lr_tvdate;
      TextView lrTvdate = ViewBindings.findChildViewById(rootView, id);
      if (lrTvdate == null) {
        break missingId;
      }

      return new ListFileDirItemBinding((RelativeLayout) rootView, RelativeLayout1, lrCbCheck,
          lrIvFileIcon, lrTvFileName, lrTvdate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
