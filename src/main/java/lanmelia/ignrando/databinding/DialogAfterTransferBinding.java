/*
 * Binds the dialog_after_transfer layout: a LinearLayout root holding a close Button, a statistics
 * TableLayout and two TextViews. inflate builds the tree and delegates to bind, which fetches the
 * four children by id in a fixed order, then passes them to the private constructor; a missing
 * child ends in an exception rather than a partial binding.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogAfterTransferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  /**
   * Only the TableLayout itself is bound; its rows get no fields of their own here.
   */
  @NonNull
  public final TableLayout tableStatistics;

  @NonNull
  public final TextView txtSuccessMessage;

  @NonNull
  public final TextView txtTitle;

  private DialogAfterTransferBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull TableLayout tableStatistics, @NonNull TextView txtSuccessMessage,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tableStatistics = tableStatistics;
    this.txtSuccessMessage = txtSuccessMessage;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAfterTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAfterTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies LayoutParams here; the root is attached below and only if
    // asked.
    View root = inflater.inflate(R.layout.dialog_after_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAfterTransferBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids here use underscores while fields use camelCase, so btn_close fills btnClose; renaming
      // a field does not change which view is found.
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.table_statistics;
      TableLayout tableStatistics = ViewBindings.findChildViewById(rootView, id);
      if (tableStatistics == null) {
        break missingId;
      }

      id = R.id.txt_success_message;
      TextView txtSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtSuccessMessage == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DialogAfterTransferBinding((LinearLayout) rootView, btnClose, tableStatistics,
          txtSuccessMessage, txtTitle);
    }
    // Reached through any break above; id then holds the first of the four ids that had no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
