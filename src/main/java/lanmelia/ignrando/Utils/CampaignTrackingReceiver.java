/*
 * Broadcast receiver that accepts any delivered intent and does nothing with it.
 */
package lanmelia.ignrando.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
