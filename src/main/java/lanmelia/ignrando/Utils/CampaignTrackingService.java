package lanmelia.ignrando.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service with no work: onBind returns null, so bind requests get no binder.
 */
public class CampaignTrackingService extends Service {
    public CampaignTrackingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
