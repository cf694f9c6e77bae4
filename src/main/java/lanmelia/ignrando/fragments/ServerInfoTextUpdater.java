/*
 * Runnable that writes the IGN and backup server labels in the map fragment, appending each
 * server's measured time per tile only when that time is known.
 */
package lanmelia.ignrando.fragments;

import java.util.Locale;

class ServerInfoTextUpdater implements Runnable {

    final fragmentMap fragment;
    final long ignTime;
    final long backupTime;

    ServerInfoTextUpdater(final fragmentMap fragment, final long ignTime, final long backupTime) {
        this.fragment = fragment;
        this.ignTime = ignTime;
        this.backupTime = backupTime;
    }

    @Override
    public void run() {
        String serverIgn;
        String serverBackup;
        // A time of zero or less gives the bare name; for example, ignTime 120 gives "IGN (120
        // ms/tile)", formatted with the device's default locale.
        if (ignTime > 0)
            serverIgn = "IGN" + String.format(Locale.getDefault(), " (%d ms/tile)", ignTime);
        else serverIgn = "IGN";
        if (backupTime > 0)
            serverBackup = "Backup" + String.format(Locale.getDefault(), " (%d ms/tile)", backupTime);
        else serverBackup = "Backup";
        fragment.bind.ignServerInfo.setText(serverIgn);
        fragment.bind.backupServerInfo.setText(serverBackup);
    }

}
