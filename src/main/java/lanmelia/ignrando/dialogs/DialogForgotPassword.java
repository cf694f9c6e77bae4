/*
 * Sends a password reset email through Firebase Authentication for an address typed into a dialog.
 * onCreate fetches the FirebaseAuth instance, onCreateDialog inflates the layout, binds the views
 * and wires the buttons, and sendPasswordReset validates the address before starting the request.
 * While the request is pending, setLoadingState disables the field and both buttons; the
 * completion handler re-enables them, reports the result to the optional ForgotPasswordListener
 * and a toast, and closes the dialog only on success.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import lanmelia.ignrando.R;

/**
 * Dialogue de réinitialisation de mot de passe pour l'authentification par email
 */
public class DialogForgotPassword extends DialogFragment {

    private EditText editEmail;
    private Button btnSendReset;
    private Button btnCancel;
    private ProgressBar progressBar;

    private FirebaseAuth mAuth;
    /**
     * Optional; each use checks for null, and without a listener the result is shown only as a
     * toast.
     */
    private ForgotPasswordListener listener;

    /**
     * Interface pour communiquer avec l'activité parent
     */
    public interface ForgotPasswordListener {
        void onPasswordResetSent(String email);
        void onPasswordResetError(String error);
    }

    /**
     * Factory method pour créer une instance du dialogue
     */
    public static DialogForgotPassword newInstance() {
        return new DialogForgotPassword();
    }

    /**
     * Définit le listener pour les événements du dialogue
     */
    public void setForgotPasswordListener(ForgotPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before onCreateDialog runs, since a DialogFragment is created before it builds
        // its dialog; sendPasswordReset uses it.
        mAuth = FirebaseAuth.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate the custom layout
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);

        // Initialize views
        initializeViews(view);

        // Set up click listeners
        setupClickListeners();

        builder.setView(view);
        return builder.create();
    }

    /**
     * Initialise les vues du dialogue
     */
    private void initializeViews(View view) {
        editEmail = view.findViewById(R.id.edit_email);
        btnSendReset = view.findViewById(R.id.btn_send_reset);
        btnCancel = view.findViewById(R.id.btn_cancel);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Configure les listeners des boutons
     */
    private void setupClickListeners() {
        // Relies on initializeViews having filled the button fields first, which onCreateDialog
        // does.
        btnSendReset.setOnClickListener(v -> sendPasswordReset());
        btnCancel.setOnClickListener(v -> dismiss());
    }

    /**
     * Envoie l'email de réinitialisation de mot de passe
     */
    private void sendPasswordReset() {
        // Surrounding spaces are trimmed before validation, and the trimmed address is what gets
        // sent and shown in the toast.
        String email = editEmail.getText().toString().trim();

        // Validation de l'email
        if (TextUtils.isEmpty(email)) {
            // An empty address marks the field with an error and returns without touching the
            // loading state or calling Firebase.
            editEmail.setError(getString(R.string.email_required));
            return;
        }

        // Addresses that fail Android's EMAIL_ADDRESS pattern are rejected the same way.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editEmail.setError(getString(R.string.invalid_email));
            return;
        }

        // Afficher le loading
        setLoadingState(true);

        // The reply can come after the dialog is closed and detached, so its texts and toasts use
        // the activity.
        final Context context = requireActivity();
        // Envoyer l'email de réinitialisation
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Loading is cleared first on both outcomes, so a failed request leaves
                        // the form usable for another try.
                        setLoadingState(false);

                        if (task.isSuccessful()) {
                            // Succès
                            if (listener != null) {
                                listener.onPasswordResetSent(email);
                            }
                            Toast.makeText(context,
                                    context.getString(R.string.password_reset_email_sent, email),
                                    Toast.LENGTH_LONG).show();
                            // Only success closes the dialog; on failure it stays open with the
                            // typed address.
                            dismiss();
                        } else {
                            // Erreur
                            String errorMessage;
                            // The exception's own message is preferred; the generic
                            // password_reset_failed string is used only when the task carries no
                            // exception.
                            if (task.getException() != null) {
                                // Extraire le message d'erreur
                                errorMessage = task.getException().getMessage();
                            } else {
                                errorMessage = context.getString(R.string.password_reset_failed);
                            }

                            if (listener != null) {
                                // The same message goes to the listener and to the toast.
                                listener.onPasswordResetError(errorMessage);
                            }
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Gère l'état de chargement
     */
    private void setLoadingState(boolean isLoading) {
        // Cancel is disabled too, so the dialog cannot be closed through its buttons while a
        // request is pending.
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        btnSendReset.setEnabled(!isLoading);
        btnCancel.setEnabled(!isLoading);
        editEmail.setEnabled(!isLoading);
    }
}
