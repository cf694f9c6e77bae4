package lanmelia.ignrando.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Refreshes the connection state kept by Network on each connectivity broadcast.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Network.updateState(context);
        Log.d("NetworkStateReceiver", "connected=" + Network.isConnected());
    }
}
