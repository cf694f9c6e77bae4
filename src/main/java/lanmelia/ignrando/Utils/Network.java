package lanmelia.ignrando.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import lanmelia.ignrando.R;
import lanmelia.ignrando.objects.NQToast;

/**
 * Connectivity through ConnectivityManager. isConnected has no context: it uses the application
 * context kept by the last isNetworkAvailable call or NetworkStateReceiver broadcast, and the
 * last known state before that.
 */
public class Network {
    private static Context appContext = null;
    private static volatile boolean connected = false;

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false, true);
    }

    /**
     * showMessage shows the "network required" toast when there is no network. requireConnected
     * accepts only a connected network; otherwise one still connecting counts too.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage, boolean requireConnected) {
        if (context == null)
            return connected;
        if (appContext == null)
            appContext = context.getApplicationContext();
        boolean available = checkNetwork(context, requireConnected);
        connected = available;
        if (!available && showMessage)
            NQToast.makeText(context, R.string.network_required, NQToast.LENGTH_LONG).show();
        return available;
    }

    public static boolean isConnected() {
        if (appContext != null)
            connected = checkNetwork(appContext, true);
        return connected;
    }

    static void updateState(Context context) {
        if (context == null)
            return;
        if (appContext == null)
            appContext = context.getApplicationContext();
        connected = checkNetwork(context, true);
    }

    private static boolean checkNetwork(Context context, boolean requireConnected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;
        return requireConnected ? info.isConnected() : info.isConnectedOrConnecting();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return "";
        String name = tm.getNetworkOperatorName();
        if (name == null || name.length() == 0)
            name = tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
