package lanmelia.ignrando;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DBMapsHelper;
import lanmelia.ignrando.DB.DBSettingsHelper;

/**
 * Application: opens the settings database and the maps database, the latter at the folder stored
 * in the "IGNRANDO" preferences under MapDBPath (empty for the internal database folder).
 */
public class IGNRandoApp extends Application {

    private static IGNRandoApp instance = null;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Services restarted by the system run before any activity, so the databases are opened
        // here as well.
        DbInit(false);
    }

    /**
     * Opens both databases once; force closes the maps database and reopens it at the path
     * currently stored, as after a move of the database file.
     * @return true when both databases are open
     */
    public synchronized boolean DbInit(boolean force) {
        try {
            if (DBSettingsHelper.getInstance() == null) {
                if (DBSettingsHelper.DefaultDataBasePath.length() == 0)
                    DBSettingsHelper.DefaultDataBasePath = getDatabasePath(DBSettingsHelper.DATABASE_NAME).getPath();
                new DBSettingsHelper(this).ForceInit();
                AppSettings.Init();
            }

            if (DBMapsHelper.getInstance() == null || force) {
                if (DBMapsHelper.getInstance() != null)
                    DBMapsHelper.getInstance().close();
                if (DBMapsHelper.DefaultDataBasePath.length() == 0)
                    DBMapsHelper.DefaultDataBasePath = getDatabasePath(DBMapsHelper.DATABASE_NAME).getPath();
                DBMapsHelper.setBasePath(AppSettings.getInstance().getMapsDBPath(this));
                new DBMapsHelper(this).ForceInit();
            }
            return true;
        } catch (Exception e) {
            Log.e("IGNRandoApp", "DbInit: " + e.getMessage());
            return false;
        }
    }
}
