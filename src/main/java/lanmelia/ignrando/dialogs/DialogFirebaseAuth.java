/*
 * Lets the user sign in with e-mail and password, create an account, sign in with Google, or ask
 * to reset a forgotten password, all in one dialog that switches between login and register
 * layouts. The mode comes from the fragment arguments, and txtSwitchMode flips it afterwards. Form
 * input is trimmed and validated before any Firebase call. While a call runs, showProgress
 * disables the main buttons. Success and failure both go through onSuccess and onError, which tell
 * the listener; only success closes the dialog.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.DialogFirebaseAuthBinding;

/**
 * E-mail and password sign-in or account creation (first name and surname are stored in
 * users/{uid}), Google sign-in and the way to the forgotten password dialog. Outcomes go to the
 * AuthListener set by FirebaseAuthManager.
 */
public class DialogFirebaseAuth extends DialogFragment {
    /**
     * Argument key read in onCreateDialog; a missing key or missing arguments mean login mode.
     */
    private static final String ARG_SHOW_LOGIN = "show_login";
    /**
     * Request code tying the Google sign-in activity result back to onActivityResult; other codes
     * are ignored there.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9004;

    /**
     * Callbacks for the caller. onAuthSuccess runs just before the dialog closes, onAuthError
     * after the error toast, and onForgotPasswordClick just before the dialog closes.
     */
    public interface AuthListener {
        void onAuthSuccess(FirebaseUser user);
        void onAuthError(String error);
        void onForgotPasswordClick();
    }

    /**
     * May be null; each use checks it first. It is a plain field and is not stored in the
     * arguments bundle.
     */
    private AuthListener listener;
    private DialogFirebaseAuthBinding bind;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Mirrors which layout setMode last applied; the switch link toggles it.
     */
    private boolean loginMode = true;

    /**
     * Passes the starting mode through the arguments bundle rather than a field, so the fragment
     * framework keeps it with the fragment.
     */
    public static DialogFirebaseAuth newInstance(boolean showLogin) {
        DialogFirebaseAuth dialog = new DialogFirebaseAuth();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_LOGIN, showLogin);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAuthListener(AuthListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Google sign-in asks for an ID token for the web client id, because that token is what
        // becomes the Firebase credential in onActivityResult.
        mAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);

        // Without arguments, loginMode keeps its initial true.
        if (getArguments() != null)
            loginMode = getArguments().getBoolean(ARG_SHOW_LOGIN, true);

        // The binding must exist before setMode, which writes into it.
        bind = DialogFirebaseAuthBinding.inflate(requireActivity().getLayoutInflater());
        setMode(loginMode);

        bind.txtSwitchMode.setOnClickListener(v -> setMode(!loginMode));
        bind.btnEmailSignin.setOnClickListener(v -> signIn());
        bind.btnRegister.setOnClickListener(v -> register());
        bind.btnGoogleSignin.setOnClickListener(v -> signInWithGoogle());
        // Control passes to the listener's password reset flow, and this dialog closes whether or
        // not a listener is set.
        bind.btnForgotPassword.setOnClickListener(v -> {
            if (listener != null)
                listener.onForgotPasswordClick();
            dismiss();
        });
        bind.txtCguLink.setOnClickListener(v -> openUrl(getString(R.string.lic_agreement_url)));
        bind.txtPrivLink.setOnClickListener(v -> openUrl(getString(R.string.privacy_policy_url)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(bind.getRoot());
        return builder.create();
    }

    /**
     * Login mode shows the e-mail sign-in and forgotten-password buttons and hides the name fields
     * and register button; register mode does the reverse. The switch link is always labelled with
     * the other mode.
     */
    private void setMode(boolean login) {
        loginMode = login;
        bind.txtTitle.setText(login ? R.string.login_with_email : R.string.create_account);
        bind.txtSwitchMode.setText(login ? R.string.create_account : R.string.sign_in);
        bind.layoutFirstname.setVisibility(login ? View.GONE : View.VISIBLE);
        bind.layoutSurname.setVisibility(login ? View.GONE : View.VISIBLE);
        bind.btnEmailSignin.setVisibility(login ? View.VISIBLE : View.GONE);
        bind.btnForgotPassword.setVisibility(login ? View.VISIBLE : View.GONE);
        bind.btnRegister.setVisibility(login ? View.GONE : View.VISIBLE);
    }

    /**
     * Trims the input, so a password of only spaces becomes empty and fails the required check.
     */
    private String text(android.widget.EditText edit) {
        return edit.getText() == null ? "" : edit.getText().toString().trim();
    }

    /**
     * Checks stop at the first failure, so at most one field shows an error. For example, an empty
     * e-mail is reported as required before the password is looked at.
     */
    private boolean checkEmailPassword(String email, String password) {
        if (TextUtils.isEmpty(email)) {
            bind.editEmail.setError(getString(R.string.email_required));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            bind.editEmail.setError(getString(R.string.invalid_email));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            bind.editPassword.setError(getString(R.string.password_required));
            return false;
        }
        return true;
    }

    /**
     * Sign-in is attempted only after validation; the progress state is cleared before the result
     * is reported.
     */
    private void signIn() {
        String email = text(bind.editEmail);
        String password = text(bind.editPassword);
        if (!checkEmailPassword(email, password))
            return;

        showProgress(true);
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            showProgress(false);
            if (task.isSuccessful()) {
                onSuccess(mAuth.getCurrentUser());
            } else {
                onError(task.getException() != null ? task.getException().getMessage() : getString(R.string.sign_in_failed));
            }
        });
    }

    /**
     * Validation order is first name, surname, e-mail and password, then length. For example,
     * "abc12" (5 characters) is refused and "abc123" passes. Because of trimming, "  abc12 " also
     * counts as 5.
     */
    private void register() {
        String email = text(bind.editEmail);
        String password = text(bind.editPassword);
        String firstname = text(bind.editFirstname);
        String surname = text(bind.editSurname);
        if (TextUtils.isEmpty(firstname)) {
            bind.editFirstname.setError(getString(R.string.first_name_required));
            return;
        }
        if (TextUtils.isEmpty(surname)) {
            bind.editSurname.setError(getString(R.string.last_name_required));
            return;
        }
        if (!checkEmailPassword(email, password))
            return;
        if (password.length() < 6) {
            bind.editPassword.setError(getString(R.string.password_must_be_at_least_6));
            return;
        }

        showProgress(true);
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            // A successful task with no current user is treated as a failure too.
            FirebaseUser user = mAuth.getCurrentUser();
            if (!task.isSuccessful() || user == null) {
                showProgress(false);
                onError(task.getException() != null ? task.getException().getMessage() : getString(R.string.account_creation_failed));
                return;
            }
            // The display name, for example "Ana Lopez", is requested but not awaited; the
            // Firestore write starts at once.
            user.updateProfile(new UserProfileChangeRequest.Builder()
                    .setDisplayName(firstname + " " + surname)
                    .build());

            // The profile is keyed by the user's uid. set replaces any existing document there,
            // and createdAt is in milliseconds since the epoch.
            Map<String, Object> userData = new HashMap<>();
            userData.put("email", email);
            userData.put("firstName", firstname);
            userData.put("lastName", surname);
            userData.put("createdAt", System.currentTimeMillis());
            FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                    .set(userData)
                    .addOnCompleteListener(setTask -> {
                        showProgress(false);
                        onSuccess(user);
                    });
        });
    }

    /**
     * Signing out of the cached Google account first makes the sign-in intent offer account choice
     * again instead of reusing the previous account.
     */
    private void signInWithGoogle() {
        mGoogleSignInClient.signOut().addOnCompleteListener(task ->
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_GOOGLE_SIGN_IN)
            return;
        // getResult throws ApiException when the Google flow was cancelled or failed; the catch
        // below reports that without any Firebase call.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            showProgress(true);
            mAuth.signInWithCredential(credential).addOnCompleteListener(authTask -> {
                showProgress(false);
                if (authTask.isSuccessful()) {
                    onSuccess(mAuth.getCurrentUser());
                } else {
                    onError(authTask.getException() != null ? authTask.getException().getMessage() : getString(R.string.google_authentication_failed));
                }
            });
        } catch (ApiException e) {
            onError(getString(R.string.google_sign_in_failed) + ": " + e.getMessage());
        }
    }

    /**
     * dismissAllowingStateLoss tolerates callbacks that arrive after the host activity has saved
     * its state.
     */
    private void onSuccess(FirebaseUser user) {
        if (listener != null)
            listener.onAuthSuccess(user);
        dismissAllowingStateLoss();
    }

    /**
     * The dialog stays open so the user can correct the input and retry. The toast is skipped once
     * the fragment is detached.
     */
    private void onError(String error) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        if (listener != null)
            listener.onAuthError(error);
    }

    /**
     * Safe to call before the binding exists. Disabling the sign-in, register, Google and switch
     * controls keeps a second request from starting while one is pending.
     */
    private void showProgress(boolean show) {
        if (bind == null)
            return;
        bind.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        bind.btnEmailSignin.setEnabled(!show);
        bind.btnRegister.setEnabled(!show);
        bind.btnGoogleSignin.setEnabled(!show);
        bind.txtSwitchMode.setEnabled(!show);
    }

    /**
     * Opens the given address with any app that handles ACTION_VIEW.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
