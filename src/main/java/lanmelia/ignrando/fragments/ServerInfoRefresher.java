/*
 * Runnable that makes the server info panel visible and marks which tile server is in use. It then
 * passes both average tile times from IGN_Base to the map fragment's BenchmarkingResult.
 */
package lanmelia.ignrando.fragments;

import android.view.View;

import lanmelia.ignrando.TileProviders.IGN.IGN_Base;

class ServerInfoRefresher implements Runnable{

    final fragmentMap fragment;
    ServerInfoRefresher(final fragmentMap fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.bind.serversInfo.getVisibility() != View.VISIBLE)
            fragment.bind.serversInfo.setVisibility(View.VISIBLE);
        boolean isBackup = IGN_Base.USE_BACKUP_SERVER;
        // Opaque green marks the active server and white the other, so the backup label turns
        // green only when USE_BACKUP_SERVER is set.
        fragment.bind.ignServerInfo.setTextColor(isBackup ? 0xFFFFFFFF : 0xFF00FF00);
        fragment.bind.backupServerInfo.setTextColor(isBackup ? 0xFF00FF00 : 0xFFFFFFFF);
        fragment.BenchmarkingResult(IGN_Base.AVG_TIME_IGN, IGN_Base.AVG_TIME_BACKUP);
    }
}
