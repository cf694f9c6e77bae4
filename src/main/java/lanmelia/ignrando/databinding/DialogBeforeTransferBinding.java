/*
 * Binds the dialog_before_transfer layout, exposing one Button and five TextViews as final fields
 * on a LinearLayout root. inflate creates the view tree and calls bind, which resolves the six
 * children by id from btn_transfer_data down to txt_title and builds the binding only when all are
 * present.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogBeforeTransferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTransferData;

  @NonNull
  public final TextView txtInfoMessage;

  @NonNull
  public final TextView txtPoisCount;

  @NonNull
  public final TextView txtPublishedTitle;

  @NonNull
  public final TextView txtRoutesCount;

  @NonNull
  public final TextView txtTitle;

  /**
   * All six views arrive already checked as non-null, and the parameter order matches the order
   * bind uses when calling.
   */
  private DialogBeforeTransferBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnTransferData, @NonNull TextView txtInfoMessage,
      @NonNull TextView txtPoisCount, @NonNull TextView txtPublishedTitle,
      @NonNull TextView txtRoutesCount, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnTransferData = btnTransferData;
    this.txtInfoMessage = txtInfoMessage;
    this.txtPoisCount = txtPoisCount;
    this.txtPublishedTitle = txtPublishedTitle;
    this.txtRoutesCount = txtRoutesCount;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBeforeTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): detached root, no LayoutParams from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBeforeTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_before_transfer, parent, false);
    // A null parent with attachToParent true throws here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBeforeTransferBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If more than one view is absent, btn_transfer_data is checked first and would be the one
      // named.
      id = R.id.btn_transfer_data;
      Button btnTransferData = ViewBindings.findChildViewById(rootView, id);
      if (btnTransferData == null) {
        break missingId;
      }

      id = R.id.txt_info_message;
      TextView txtInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtInfoMessage == null) {
        break missingId;
      }

      id = R.id.txt_pois_count;
      TextView txtPoisCount = ViewBindings.findChildViewById(rootView, id);
      if (txtPoisCount == null) {
        break missingId;
      }

      id = R.id.txt_published_title;
      TextView txtPublishedTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtPublishedTitle == null) {
        break missingId;
      }

      id = R.id.txt_routes_count;
      TextView txtRoutesCount = ViewBindings.findChildViewById(rootView, id);
      if (txtRoutesCount == null) {
        break missingId;
      }

      // R.id.txt_title is also looked up by DialogAfterTransferBinding; ids are shared app-wide,
      // but each search stays within its own rootView, so the two never clash.
      id = R.id.txt_title;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root class throws ClassCastException here.
      return new DialogBeforeTransferBinding((LinearLayout) rootView, btnTransferData,
          txtInfoMessage, txtPoisCount, txtPublishedTitle, txtRoutesCount, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
