/*
 * Receives the outcome of LoginController's login sequence through one of three callbacks.
 */
package lanmelia.ignrando.APIS.IGN;

public interface LoginControllerListener {
    void OnResultOK();
    void OnResultFailed(boolean isNetworkError);
    void OnUnauthorized(String msgError);
}
