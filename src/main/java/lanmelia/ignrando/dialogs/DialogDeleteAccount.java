/*
 * Asks the user twice before account deletion and lists what will be lost. onCreateDialog builds
 * the first screen: a warning, a bullet list built from the route and point-of-interest counts,
 * and a delete button. That button opens a second AlertDialog. Only its positive button calls
 * DeleteAccountCallback.onDeleteConfirmed and closes this fragment. No deletion happens in this
 * class; the callback's owner performs it. Cancel on the first screen reports onDeleteCancelled.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;

import lanmelia.ignrando.R;

public class DialogDeleteAccount extends DialogFragment {

    private TextView txtWarning;
    private TextView txtDataList;
    private TextView txtConfirm;
    private Button btnDeleteAccount;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;

    /**
     * Both counts default to 0, so an instance from the no-argument newInstance lists neither
     * routes nor points of interest.
     */
    private int tracksCount = 0;
    private int poisCount = 0;

    public interface DeleteAccountCallback {
        void onDeleteConfirmed();
        void onDeleteCancelled();
    }

    private DeleteAccountCallback callback;

    public static DialogDeleteAccount newInstance() {
        return new DialogDeleteAccount();
    }

    /**
     * The counts are written straight to fields before the fragment is shown, and are read when
     * onCreateDialog builds the list.
     */
    public static DialogDeleteAccount newInstance(int tracksCount, int poisCount) {
        DialogDeleteAccount dialog = new DialogDeleteAccount();
        dialog.tracksCount = tracksCount;
        dialog.poisCount = poisCount;
        return dialog;
    }

    public void setDeleteAccountCallback(DeleteAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mAuth = FirebaseAuth.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_account, null);

        // Initialize views
        txtWarning = view.findViewById(R.id.txt_delete_warning);
        txtDataList = view.findViewById(R.id.txt_delete_data_list);
        txtConfirm = view.findViewById(R.id.txt_delete_confirm);
        btnDeleteAccount = view.findViewById(R.id.btn_delete_account);
        progressBar = view.findViewById(R.id.progress_delete_account);

        // Set up warning text
        txtWarning.setText(R.string.delete_account_warning);

        // Build the data list dynamically
        StringBuilder dataList = new StringBuilder();
        if (tracksCount > 0) {
            dataList.append("• ").append(getString(R.string.routes_count, tracksCount)).append("\n");
        }
        if (poisCount > 0) {
            dataList.append("• ").append(getString(R.string.pois_count, poisCount)).append("\n");
        }
        // The favorites and profile bullets are always listed, whatever the counts.
        dataList.append("• ").append(getString(R.string.all_favorites)).append("\n");
        dataList.append("• ").append(getString(R.string.profile_information)).append("\n\n");
        dataList.append(getString(R.string.action_cannot_be_undone));

        txtDataList.setText(dataList.toString());

        // Set up confirm text
        txtConfirm.setText(R.string.delete_account_confirm);

        // Set up delete button
        btnDeleteAccount.setOnClickListener(v -> confirmDeletion());

        // Build dialog
        builder.setView(view)
                .setTitle(R.string.delete_wetrek_account)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    if (callback != null) {
                        callback.onDeleteCancelled();
                    }
                });

        return builder.create();
    }

    /**
     * The confirmation is a separate dialog stacked over this one. Its Cancel has a null listener,
     * so it closes only the confirmation and leaves the first screen open.
     */
    private void confirmDeletion() {
        // Show additional confirmation dialog
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.are_you_sure)
                .setMessage(R.string.delete_account_confirm)
                .setPositiveButton(R.string.yes_delete_account, (dialog, which) -> {
                    if (callback != null) {
                        callback.onDeleteConfirmed();
                    }
                    // The callback runs before dismissing, so its owner is notified while this
                    // fragment is still attached.
                    dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Passing true shows the spinner and disables the delete button; false hides the spinner and
     * enables the button again.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (btnDeleteAccount != null) {
            btnDeleteAccount.setEnabled(!show);
        }
    }
}
