/*
 * Turns the dialog_delete_account layout into a binding whose root is a ScrollView, with five
 * required children: a button, a progress bar and three text views. inflate creates the views and
 * passes the root to bind. bind finds each child by id in a fixed order and constructs the object
 * only when none is missing. Afterwards, getRoot and the public final fields give callers direct
 * access with no further lookups.
 */
package lanmelia.ignrando.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import lanmelia.ignrando.R;

public final class DialogDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnDeleteAccount;

  @NonNull
  public final ProgressBar progressDeleteAccount;

  @NonNull
  public final TextView txtDeleteConfirm;

  @NonNull
  public final TextView txtDeleteDataList;

  @NonNull
  public final TextView txtDeleteWarning;

  private DialogDeleteAccountBinding(@NonNull ScrollView rootView,
      @NonNull Button btnDeleteAccount, @NonNull ProgressBar progressDeleteAccount,
      @NonNull TextView txtDeleteConfirm, @NonNull TextView txtDeleteDataList,
      @NonNull TextView txtDeleteWarning) {
    this.rootView = rootView;
    this.btnDeleteAccount = btnDeleteAccount;
    this.progressDeleteAccount = progressDeleteAccount;
    this.txtDeleteConfirm = txtDeleteConfirm;
    this.txtDeleteDataList = txtDeleteDataList;
    this.txtDeleteWarning = txtDeleteWarning;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView type rather than plain View, so callers can use scroll-specific
    // methods without a cast.
    return rootView;
  }

  @NonNull
  public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no container, so the root gets no parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, and addView below does the attaching. This keeps a
    // single path for both cases, but a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteAccountBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_delete_account;
      Button btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.progress_delete_account;
      ProgressBar progressDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (progressDeleteAccount == null) {
        break missingId;
      }

      id = R.id.txt_delete_confirm;
      TextView txtDeleteConfirm = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteConfirm == null) {
        break missingId;
      }

      id = R.id.txt_delete_data_list;
      TextView txtDeleteDataList = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteDataList == null) {
        break missingId;
      }

      id = R.id.txt_delete_warning;
      TextView txtDeleteWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtDeleteWarning == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ScrollView. A layout whose root is some other
      // container fails here with ClassCastException.
      return new DialogDeleteAccountBinding((ScrollView) rootView, btnDeleteAccount,
          progressDeleteAccount, txtDeleteConfirm, txtDeleteDataList, txtDeleteWarning);
    }
    // The lookups stop at the first null. For example, with txt_delete_confirm and
    // txt_delete_warning both missing, only txt_delete_confirm appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
