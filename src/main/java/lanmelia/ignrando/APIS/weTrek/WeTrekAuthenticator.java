package lanmelia.ignrando.APIS.weTrek;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.concurrent.ExecutionException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * On a 401 from weTrek, fetches a fresh Firebase ID token and sends the request once more with it.
 * OkHttp calls this on its own thread, so the token task is awaited there.
 */
public class WeTrekAuthenticator implements Authenticator {

    private static final String TAG = "WeTrekAuthenticator";

    @Nullable
    @Override
    public Request authenticate(@Nullable Route route, @NonNull Response response) {
        // The request already went out with a fresh token once
        if (response.priorResponse() != null)
            return null;

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null)
            return null;

        String token;
        try {
            GetTokenResult result = Tasks.await(user.getIdToken(true));
            token = result != null ? result.getToken() : null;
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "ID token refresh failed", e);
            return null;
        }
        if (token == null)
            return null;

        return response.request().newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
    }
}
