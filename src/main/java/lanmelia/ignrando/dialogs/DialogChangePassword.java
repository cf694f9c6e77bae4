/*
 * Lets the signed-in user set a new password through FirebaseAuth. onAttach gets the auth
 * instance, and onCreateDialog inflates the form, shows the current email and wires the form's own
 * button to changePassword. changePassword validates both fields locally and then calls
 * updatePassword. While the request is pending, showProgress locks the form. Results go to the
 * optional ChangePasswordCallback: success dismisses the dialog, failure reports a readable
 * message and leaves it open, and the Cancel button reports cancellation.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import lanmelia.ignrando.R;

public class DialogChangePassword extends DialogFragment {

    private EditText editNewPassword;
    private EditText editConfirmPassword;
    private TextView txtCurrentEmail;
    private Button btnChangePassword;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;

    /**
     * onPasswordChangeCancelled fires only from the Cancel button; back press or an outside tap
     * reports nothing.
     */
    public interface ChangePasswordCallback {
        void onPasswordChangeSuccess();
        void onPasswordChangeCancelled();
        void onPasswordChangeFailed(String error);
    }

    private ChangePasswordCallback callback;

    public static DialogChangePassword newInstance() {
        return new DialogChangePassword();
    }

    public void setChangePasswordCallback(ChangePasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assigned here so onCreateDialog, which runs after attachment, can read the current user.
        mAuth = FirebaseAuth.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_change_password, null);

        // Initialize views
        txtCurrentEmail = view.findViewById(R.id.txt_current_email_password);
        editNewPassword = view.findViewById(R.id.edit_new_password);
        editConfirmPassword = view.findViewById(R.id.edit_confirm_password);
        btnChangePassword = view.findViewById(R.id.btn_change_password);
        progressBar = view.findViewById(R.id.progress_change_password);

        // Get current user and display current email
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // With no user or no email, the label keeps its layout text.
        if (currentUser != null && currentUser.getEmail() != null) {
            txtCurrentEmail.setText(getString(R.string.signed_in_as, currentUser.getEmail()));
        }

        // Set up change password button
        btnChangePassword.setOnClickListener(v -> changePassword());

        // Build dialog
        builder.setView(view)
                .setTitle(R.string.change_password)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    if (callback != null) {
                        callback.onPasswordChangeCancelled();
                    }
                });

        return builder.create();
    }

    private void changePassword() {
        // Both fields are trimmed before any check, so leading and trailing spaces never become
        // part of the password.
        String newPassword = editNewPassword.getText().toString().trim();
        String confirmPassword = editConfirmPassword.getText().toString().trim();

        // Validate new password
        if (TextUtils.isEmpty(newPassword)) {
            editNewPassword.setError(getString(R.string.password_required));
            return;
        }

        // The length is counted after trimming. "  abc12 " becomes "abc12", 5 characters, and is
        // rejected.
        if (newPassword.length() < 6) {
            editNewPassword.setError(getString(R.string.password_too_weak));
            return;
        }

        // Validate confirm password
        if (TextUtils.isEmpty(confirmPassword)) {
            editConfirmPassword.setError(getString(R.string.password_required));
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            editConfirmPassword.setError(getString(R.string.passwords_do_not_match));
            return;
        }

        // Get current user
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            showError(getString(R.string.authentication_error, "No user signed in"));
            return;
        }

        // Show progress
        showProgress(true);

        // Update password
        currentUser.updatePassword(newPassword)
                .addOnCompleteListener(task -> {
                    // Progress ends on either outcome, so the form is unlocked before success
                    // dismisses it or failure reports an error.
                    showProgress(false);

                    if (task.isSuccessful()) {
                        if (callback != null) {
                            callback.onPasswordChangeSuccess();
                        }
                        dismiss();
                    } else {
                        String errorMessage;
                        // The raw exception text is shown unless it contains
                        // "requires-recent-login". In that case it is replaced by the localized
                        // prompt to sign in again.
                        if (task.getException() != null) {
                            errorMessage = task.getException().getMessage();
                        } else {
                            errorMessage = getString(R.string.password_change_failed, "Unknown error");
                        }

                        // If reauthentication is needed
                        if (errorMessage.contains("requires-recent-login")) {
                            errorMessage = getString(R.string.reauthentication_required_recent);
                        }

                        // On failure the dialog is not dismissed, so the user can retry without
                        // reopening it.
                        showError(errorMessage);
                        if (callback != null) {
                            callback.onPasswordChangeFailed(errorMessage);
                        }
                    }
                });
    }

    /**
     * Every view is null-checked, so a call before onCreateDialog has inflated the layout does
     * nothing instead of throwing.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (btnChangePassword != null) {
            btnChangePassword.setEnabled(!show);
        }
        if (editNewPassword != null) {
            editNewPassword.setEnabled(!show);
        }
        if (editConfirmPassword != null) {
            editConfirmPassword.setEnabled(!show);
        }
    }

    /**
     * When the fragment is no longer attached, getActivity() returns null and the toast is
     * skipped.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
