/*
 * Asks the signed-in Firebase user to prove their identity again, with either their password or
 * Google sign-in, and reports the outcome through ReauthCallback. newInstance stores an optional
 * message in the arguments and onAttach prepares the Firebase and Google clients. onCreateDialog
 * builds the view and shows one of the two methods, depending on the auth type kept by
 * FirebaseAuthManager. Both paths end in FirebaseUser.reauthenticate: success notifies the
 * callback and closes the dialog, while failure shows a toast, notifies the callback and leaves
 * the dialog open for another try. The Google path goes through a sign-in activity whose result
 * comes back in onActivityResult.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import lanmelia.ignrando.R;
import lanmelia.ignrando.auth.FirebaseAuthManager;

public class DialogReauthenticate extends DialogFragment {
    private static final String ARG_MESSAGE = "message";
    /**
     * Request code for the Google sign-in activity; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9003;

    private FirebaseAuth mAuth;
    private FirebaseAuthManager authManager;
    private GoogleSignInClient mGoogleSignInClient;

    private TextView txtMessage;
    private TextView txtEmail;
    private EditText editPassword;
    private Button btnVerify;
    private Button btnGoogleSignIn;
    private ProgressBar progressBar;

    /**
     * Optional; every use is null-checked, so without one the dialog still works but reports
     * nothing.
     */
    private ReauthCallback callback;

    /**
     * Creates the dialog with the message stored in the fragment arguments; a null or empty
     * message leaves the layout's default text.
     */
    public static DialogReauthenticate newInstance(String message) {
        DialogReauthenticate dialog = new DialogReauthenticate();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public interface ReauthCallback {
        void onReauthSuccess();
        void onReauthFailed(String error);
        void onReauthCancelled();
    }

    /**
     * Held only in this field, not in the arguments, so it is set separately after newInstance.
     */
    public void setReauthCallback(ReauthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mAuth = FirebaseAuth.getInstance();
        authManager = FirebaseAuthManager.getInstance();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is built here, before onCreateDialog wires the Google button. The ID token
        // requested above is what reauthenticateWithGoogle later turns into a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_reauthenticate, null);

        txtMessage = view.findViewById(R.id.txt_reauth_message);
        txtEmail = view.findViewById(R.id.txt_reauth_email);
        editPassword = view.findViewById(R.id.edit_reauth_password);
        btnVerify = view.findViewById(R.id.btn_verify);
        btnGoogleSignIn = view.findViewById(R.id.btn_google_reauth);
        progressBar = view.findViewById(R.id.progress_reauth);

        // Set custom message from arguments or use default
        if (getArguments() != null) {
            String customMessage = getArguments().getString(ARG_MESSAGE);
            if (customMessage != null && !customMessage.isEmpty()) {
                txtMessage.setText(customMessage);
            }
            // Otherwise keep the default from layout
        }

        // With no signed-in user, the email line and the visibility of both methods keep their
        // layout defaults.
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            String email = user.getEmail();
            if (email != null) {
                txtEmail.setText(getString(R.string.signed_in_as, email));
            }

            // Show appropriate authentication method based on auth type
            String authType = authManager != null ? authManager.getAuthType() : null;
            // Any auth type other than "google", including null when no manager is available,
            // falls back to the password form.
            if ("google".equals(authType)) {
                // Hide password fields, show only Google button
                editPassword.setVisibility(View.GONE);
                btnVerify.setVisibility(View.GONE);
                btnGoogleSignIn.setVisibility(View.VISIBLE);
            } else {
                // Show password fields, hide Google button
                editPassword.setVisibility(View.VISIBLE);
                btnVerify.setVisibility(View.VISIBLE);
                btnGoogleSignIn.setVisibility(View.GONE);
            }
        }

        btnVerify.setOnClickListener(v -> verifyPassword());
        btnGoogleSignIn.setOnClickListener(v -> signInWithGoogle());

        // The negative button reports a cancellation; AlertDialog closes the dialog on its own
        // after this handler.
        builder.setView(view)
                .setTitle(R.string.reauthenticate_required)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onReauthCancelled();
                    }
                });

        return builder.create();
    }

    /**
     * Validates the trimmed password, then reauthenticates the current user with an email
     * credential. An empty password only marks the field with an error and sends no request.
     */
    private void verifyPassword() {
        String password = editPassword.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            editPassword.setError(getString(R.string.password_required));
            return;
        }

        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null || user.getEmail() == null) {
            showError(getString(R.string.authentication_error, "No user signed in"));
            return;
        }

        // Inputs are disabled while the request runs, and both outcomes re-enable them before
        // anything else.
        showProgress(true);

        AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), password);
        user.reauthenticate(credential)
                .addOnCompleteListener(task -> {
                    showProgress(false);
                    if (task.isSuccessful()) {
                        if (callback != null) {
                            callback.onReauthSuccess();
                        }
                        // The success callback runs before dismiss, while the fragment is still
                        // attached.
                        dismiss();
                    } else {
                        // Failure keeps the dialog open so the user can retry; the exception's
                        // message is preferred over the generic text.
                        String errorMsg = task.getException() != null ?
                                task.getException().getMessage() : getString(R.string.reauthentication_failed);
                        showError(errorMsg);
                        if (callback != null) {
                            callback.onReauthFailed(errorMsg);
                        }
                    }
                });
    }

    private void signInWithGoogle() {
        // Signing the Google client out first clears its cached account, so the sign-in screen
        // lets the user choose again. The intent is launched once sign-out completes, whether or
        // not it succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // reports this as a failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                reauthenticateWithGoogle(account);
            } catch (ApiException e) {
                String errorMsg = getString(R.string.google_sign_in_failed) + ": " + e.getMessage();
                showError(errorMsg);
                if (callback != null) {
                    callback.onReauthFailed(errorMsg);
                }
            }
        }
    }

    private void reauthenticateWithGoogle(GoogleSignInAccount account) {
        showProgress(true);

        // The Google ID token alone builds the credential; the access token is passed as null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        FirebaseUser user = mAuth.getCurrentUser();
        // The progress indicator was already shown above, so it is hidden again on this early
        // exit.
        if (user == null) {
            showProgress(false);
            showError(getString(R.string.authentication_error, "No user signed in"));
            return;
        }

        user.reauthenticate(credential)
                .addOnCompleteListener(task -> {
                    showProgress(false);
                    if (task.isSuccessful()) {
                        if (callback != null) {
                            callback.onReauthSuccess();
                        }
                        dismiss();
                    } else {
                        String errorMsg = task.getException() != null ?
                                task.getException().getMessage() : getString(R.string.google_authentication_failed);
                        showError(errorMsg);
                        if (callback != null) {
                            callback.onReauthFailed(errorMsg);
                        }
                    }
                });
    }

    /**
     * Each view is null-checked because the view fields are only assigned in onCreateDialog.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (btnVerify != null) {
            btnVerify.setEnabled(!show);
        }
        if (btnGoogleSignIn != null) {
            btnGoogleSignIn.setEnabled(!show);
        }
        if (editPassword != null) {
            editPassword.setEnabled(!show);
        }
    }

    /**
     * The toast is skipped once the fragment is detached, as getActivity then returns null.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
