package lanmelia.ignrando.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Lanmelia;
import lanmelia.ignrando.R;

/**
 * Warns once per session when the status service reports a problem with the IGN servers. The
 * service answers plain text: empty when the servers are up, otherwise the message to show.
 */
public class ServerStatusWarnDialog {

    private static boolean shown = false;
    private static AlertDialog dialog = null;

    /**
     * Asks the status service and shows its message if there is one and no warning was shown yet
     * in this session. The listener is called when the warning is closed.
     * @return true while a warning is on screen
     */
    public static boolean checkAndShow(Activity activity, DialogInterface.OnClickListener listener) {
        if (shown) {
            return dialog != null && dialog.isShowing();
        }
        Lanmelia.getInstance().getStatus(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String msg = response.isSuccessful() ? response.body() : null;
                if (msg == null || msg.trim().isEmpty() || shown)
                    return;
                if (activity.isFinishing() || activity.isDestroyed())
                    return;
                shown = true;
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.server_not_responding)
                        .setMessage(msg.trim())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .create();
                dialog.show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("ServerStatus", "status: " + t.getMessage());
            }
        });
        return false;
    }

    /**
     * Lets the next checkAndShow warn again, e.g. when the app is left.
     */
    public static void ResetShown() {
        shown = false;
        dialog = null;
    }
}
