package lanmelia.ignrando.APIS.weTrek;

import android.content.Context;

import retrofit2.Call;

/**
 * Ajoute à {@link ReauthenticatingCallback} le rappel onAlreadyExisted de
 * {@link WeTrek.ExtCallback} (ressource déjà existante côté serveur).
 *
 * Le comportement 403 + reconnexion est entièrement délégué à la classe parente.
 *
 * Usage :
 * <pre>
 *   mWeTrekAPI.postParcour(authHeader, parcourCreate)
 *       .enqueue(new ReauthenticatingExtCallback&lt;WT_ParcourPostResponse&gt;(
 *               mWeTrekAPI.postParcour(authHeader, parcourCreate), this) {
 *
 *           @Override
 *           public void onAlreadyExisted(Call&lt;WT_ParcourPostResponse&gt; call) {
 *               // la ressource existe déjà côté serveur (gestion d'erreur spécifique)
 *           }
 *
 *           @Override
 *           public void onResponseAfterAuth(Call&lt;WT_ParcourPostResponse&gt; call,
 *                                           Response&lt;WT_ParcourPostResponse&gt; response) {
 *               // 403 géré automatiquement ; autres codes HTTP traités ici
 *           }
 *
 *           @Override
 *           public void onFailureAfterAuth(Call&lt;WT_ParcourPostResponse&gt; call, Throwable t) {
 *               // Erreurs réseau
 *           }
 *       });
 * </pre>
 */
abstract class ReauthenticatingExtCallback<T>
        extends ReauthenticatingCallback<T>
        implements WeTrek.ExtCallback<T> {
    /**
     * Same contract as the parent: originalCall is only cloned for the retry and never enqueued
     * directly.
     */
    public ReauthenticatingExtCallback(Call<T> originalCall, Context context) {
        super(originalCall, context);
    }

    /**
     * Redeclared abstract so every subclass must supply it. The parent's 403 and retry flow never
     * calls it.
     */
    @Override
    public abstract void onAlreadyExisted(Call<T> call);
}
