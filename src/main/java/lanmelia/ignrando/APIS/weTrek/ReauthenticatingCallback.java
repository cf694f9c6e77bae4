package lanmelia.ignrando.APIS.weTrek;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.R;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.dialogs.DialogReauthenticate;

/**
 * Callback Retrofit avec reauthentification automatique sur erreur 403.
 * 
 * Lorsqu'une requête API renvoie une erreur 403 (Forbidden/Unauthorized),
 * ce callback tente de rafraîchir le token, sinon demande à l'utilisateur de se reconnecter,
 * puis relance la requête originale.
 * 
 * Usage :
 * <pre>
 * mWeTrekAPI.getCommuneMine("Bearer " + token)
 *     .enqueue(new ReauthenticatingCallback<WT_CommunauteListResponse>(
 *              mWeTrekAPI.getCommuneMine("Bearer " + token), this) {
 *
 *        @Override
 *        public void onResponseAfterAuth(Call<WT_CommunauteListResponse> call,
 *                                        Response<WT_CommunauteListResponse> response) {
 *            // Traitement de la réponse (erreurs HTTP autres que 403, succès, etc.)
 *        }
 *
 *        @Override
 *        public void onFailureAfterAuth(Call<WT_CommunauteListResponse> call, Throwable t) {
 *            // Traitement des erreurs réseau
 *        }
 *     });
 * </pre>
 *
 * Note : ce callback ne gère pas les réponses 200 avec une erreur métier :
 * ces réponses sont transmises au callback appelant via
 * onResponseAfterAuth() et doivent être traitées dans sa logique.
 *
 * @param <T> Type de la réponse attendue
 */
public abstract class ReauthenticatingCallback<T> implements Callback<T> {

    // Garantit qu'un seul dialogue de reconnexion est ouvert à la fois par Activité,
    // évitant l'empilement de dialogues si plusieurs requêtes 403 surviennent simultanément.
    private static final Set<String> activeReauthDialogs = new HashSet<>();
    
    private final Call<T> originalCall;
    private final Context context;
    /**
     * Limits each callback instance to one retry. The retry reuses this instance, so a second 403
     * goes to onResponseAfterAuth.
     */
    private boolean hasRetried = false;

    /**
     * @param originalCall La requête Retrofit à relancer si la reauth réussit
     * @param context      Le contexte Android (Activity, Fragment context, etc.)
     */
    public ReauthenticatingCallback(Call<T> originalCall, Context context) {
        // originalCall is only cloned and never enqueued itself, so it may be a second Call built
        // with the same arguments, as in the usage example.
        this.originalCall = originalCall;
        this.context = context;
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Only 403 starts reauthentication; 401 and every other code go straight to
        // onResponseAfterAuth.
        if (response.code() == 403 && !hasRetried) {
            handleForbidden(call, response);
        } else {
            onResponseAfterAuth(call, response);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // Network failures are passed on without any retry.
        onFailureAfterAuth(call, t);
    }

    /**
     *
     * Appelé pour toutes les réponses HTTP autres qu'un 403 (ou un 403 après une nouvelle tentative).
     *
     * Note : cela inclut les réponses 200 contenant une erreur métier.
     * Le callback appelant est responsable de vérifier ces cas si nécessaire.
     */
    public abstract void onResponseAfterAuth(Call<T> call, Response<T> response);

    /**
     *
     * Appelé en cas d'erreur réseau (timeout, pas de connexion, etc.).
     */
    public abstract void onFailureAfterAuth(Call<T> call, Throwable t);
    /**
     * updateToken is not awaited. The check runs after a fixed 500 ms, so a slower refresh falls
     * through to the dialog.
     */
    private void handleForbidden(Call<T> call, Response<T> response) {
        // Réponse 403 : tenter d'abord de rafraîchir le token silencieusement.
        // Si le token a été mis à jour, relancer la requête automatiquement !!!
        FirebaseAuthManager.getInstance().updateToken();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String lastToken = FirebaseAuthManager.get_lastToken();
            String originalToken = extractTokenFromResponse(response);
            // A request sent without a Bearer header counts as having an old token, so it is
            // retried.
            if (lastToken != null && !lastToken.isEmpty()
                    && (originalToken == null || !lastToken.equals(originalToken))) {
                // Le token a été rafraîchi : relancer la requête
                retryRequest();
            } else {
                // Pas de nouveau token disponible : afficher la reauth
                showReauthDialog();
            }
        }, 500); // Laisser le temps au rafraîchissement du token
    }

    private void showReauthDialog() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                // Keyed on the Activity class name, so two instances of the same Activity class
                // share one dialog slot.
                String dialogKey = activity.getClass().getName();

                synchronized (activeReauthDialogs) {
                    if (activeReauthDialogs.contains(dialogKey)) {
                        // Un dialogue est déjà ouvert pour cette Activité, ignorer cet appel
                        return;
                    }
                    activeReauthDialogs.add(dialogKey);
                }

                // Every exit path below removes the key. A path that kept it would block every
                // later dialog for this Activity class.
                DialogReauthenticate dialog = DialogReauthenticate.newInstance(
                        context.getString(R.string.session_expired_message)
                );
                dialog.setReauthCallback(new DialogReauthenticate.ReauthCallback() {
                    @Override
                    public void onReauthSuccess() {
                        synchronized (activeReauthDialogs) {
                            activeReauthDialogs.remove(dialogKey);
                        }
                        retryRequest();
                    }

                    @Override
                    public void onReauthFailed(String error) {
                        synchronized (activeReauthDialogs) {
                            activeReauthDialogs.remove(dialogKey);
                        }
                        showErrorToUser(error);
                    }

                    @Override
                    public void onReauthCancelled() {
                        synchronized (activeReauthDialogs) {
                            activeReauthDialogs.remove(dialogKey);
                        }
                        showErrorToUser(context.getString(R.string.authentication_required));
                    }
                });

                try {
                    // show can throw, for example once the Activity state is saved. In that case
                    // the key is released and only a toast is shown.
                    dialog.show(activity.getSupportFragmentManager(), "reauth_403");
                } catch (Exception e) {
                    synchronized (activeReauthDialogs) {
                        activeReauthDialogs.remove(dialogKey);
                    }
                    showErrorToUser(context.getString(R.string.authentication_required));
                }
            } else {
                // Without a FragmentActivity only a toast is shown. Here, and after a failed or
                // cancelled reauthentication, neither onResponseAfterAuth nor onFailureAfterAuth
                // is called.
                showErrorToUser(context.getString(R.string.authentication_required));
            }
        });
    }

    private void retryRequest() {
        // Set before the clone is enqueued so that its response skips the 403 handling.
        hasRetried = true;
        // clone() crée une nouvelle instance de la requête avec le même body et les mêmes paramètres,
        // et relance une requête HTTP depuis zéro.
        originalCall.clone().enqueue(this);
    }

    private void showErrorToUser(String message) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        );
    }

    private String extractTokenFromResponse(Response<T> response) {
        String auth = response.raw().request().header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            // 7 is the length of "Bearer ".
            return auth.substring(7);
        }
        return null;
    }
}
