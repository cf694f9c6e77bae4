/*
 * Lets the signed-in user replace the account email through FirebaseAuth. onAttach gets the auth
 * instance, and onCreateDialog inflates the form and shows the current address. The form's own
 * button calls changeEmail; because it is not an AlertDialog button, the dialog stays open when
 * validation fails. changeEmail validates locally, calls updateEmail and then
 * sendEmailVerification, and reports to the optional ChangeEmailCallback. While a request is
 * pending, showProgress locks the form.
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
import lanmelia.ignrando.Utils.ValidationUtils;

public class DialogChangeEmail extends DialogFragment {

    private EditText editNewEmail;
    private TextView txtCurrentEmail;
    private Button btnChangeEmail;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;

    /**
     * onEmailChangeCancelled fires only from the Cancel button; closing the dialog with back or an
     * outside tap reports nothing. onEmailChangeSuccess receives the trimmed address that was
     * submitted.
     */
    public interface ChangeEmailCallback {
        void onEmailChangeSuccess(String newEmail);
        void onEmailChangeCancelled();
        void onEmailChangeFailed(String error);
    }

    private ChangeEmailCallback callback;

    public static DialogChangeEmail newInstance() {
        return new DialogChangeEmail();
    }

    public void setChangeEmailCallback(ChangeEmailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mAuth is set here because onCreateDialog, which runs after attachment, reads it
        // immediately.
        mAuth = FirebaseAuth.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the layout
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_change_email, null);

        // Initialize views
        txtCurrentEmail = view.findViewById(R.id.txt_current_email);
        editNewEmail = view.findViewById(R.id.edit_new_email);
        btnChangeEmail = view.findViewById(R.id.btn_change_email);
        progressBar = view.findViewById(R.id.progress_change_email);

        // Get current user and display current email
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // With no signed-in user or no email, the label keeps the text from the layout.
        if (currentUser != null && currentUser.getEmail() != null) {
            txtCurrentEmail.setText(getString(R.string.signed_in_as, currentUser.getEmail()));
        }

        // Set up change email button
        btnChangeEmail.setOnClickListener(v -> changeEmail());

        // Build dialog
        builder.setView(view)
                .setTitle(R.string.change_email)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    if (callback != null) {
                        callback.onEmailChangeCancelled();
                    }
                });

        return builder.create();
    }

    private void changeEmail() {
        String newEmail = editNewEmail.getText().toString().trim();

        // Validate email
        if (TextUtils.isEmpty(newEmail)) {
            editNewEmail.setError(getString(R.string.email_required));
            return;
        }

        if (!ValidationUtils.isEmailValid(newEmail)) {
            editNewEmail.setError(getString(R.string.invalid_email));
            return;
        }

        // Get current user
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            showError(getString(R.string.authentication_error, "No user signed in"));
            return;
        }

        // Check if new email is same as current
        if (newEmail.equals(currentUser.getEmail())) {
            editNewEmail.setError("New email must be different from current email");
            return;
        }

        // Show progress
        showProgress(true);

        // Update email, then send a verification email
        currentUser.updateEmail(newEmail)
                .addOnCompleteListener(task -> {
                    // Progress is cleared as soon as updateEmail completes, so the form is
                    // editable again while the verification email is still being sent.
                    showProgress(false);

                    if (task.isSuccessful()) {
                        // The address has already changed at this point, so both outcomes of the
                        // verification send report onEmailChangeSuccess and dismiss. The failure
                        // branch only adds a toast first.
                        currentUser.sendEmailVerification().addOnCompleteListener(verificationTask -> {
                            if (verificationTask.isSuccessful()) {
                                if (callback != null) {
                                    callback.onEmailChangeSuccess(newEmail);
                                }
                                dismiss();
                            } else {
                                showError("Email updated but verification email failed to send. Please check your inbox or request a new verification email.");
                                if (callback != null) {
                                    callback.onEmailChangeSuccess(newEmail);
                                }
                                dismiss();
                            }
                        });
                    } else {
                        String errorMessage;
                        // The raw exception text is shown unless it matches a known case. A
                        // message containing "already in use" becomes the localized
                        // email_already_in_use string. A message containing
                        // "requires-recent-login" becomes the reauthentication prompt.
                        if (task.getException() != null) {
                            errorMessage = task.getException().getMessage();
                        } else {
                            errorMessage = getString(R.string.email_change_failed, "Unknown error");
                        }

                        // Handle specific errors
                        if (errorMessage.contains("email-already-in-use") || errorMessage.contains("already in use")) {
                            errorMessage = getString(R.string.email_already_in_use);
                        } else if (errorMessage.contains("requires-recent-login")) {
                            errorMessage = getString(R.string.reauthentication_required_recent);
                        }

                        // On failure the dialog stays open so the user can correct the address and
                        // retry.
                        showError(errorMessage);
                        if (callback != null) {
                            callback.onEmailChangeFailed(errorMessage);
                        }
                    }
                });
    }

    /**
     * Disabling the button and field while a request runs prevents a second updateEmail from
     * starting before the first completes.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (btnChangeEmail != null) {
            btnChangeEmail.setEnabled(!show);
        }
        if (editNewEmail != null) {
            editNewEmail.setEnabled(!show);
        }
    }

    /**
     * Once the fragment is detached, getActivity() returns null and the message is dropped rather
     * than crashing.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
