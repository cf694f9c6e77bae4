package lanmelia.ignrando.views;

import android.widget.Toast;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.IGNRandoApp;
import lanmelia.ignrando.Utils.LocaleHelper;
import lanmelia.ignrando.objects.NQToast;

/***
 * Activité de base gérant la langue, l'orientation et l'initialisation de la base de donnée
 */
public class LocalizedFragmentActivity extends FragmentActivity {

    public boolean isLockOrientation() {
        return lockOrientation;
    }

    /***
     * Bloque (ou non) la recréation de l'activité lors d'un changement de configuration
     * @param value true pour bloquer, en mémorisant l'orientation courante
     */
    public void setLockOrientation(boolean value) {
        // The current orientation is captured only when locking; unlocking keeps the last captured
        // value.
        if (value)
            lockedOrientation = getResources().getConfiguration().orientation;
        this.lockOrientation = value;
    }

    int lockedOrientation = 0;
    private boolean lockOrientation = false;
    /**
     * Static, so it is shared by every activity of this class in the process. The init runs until
     * one attempt succeeds, and again only when forced.
     */
    private static boolean isDBInitCompleted = false;

    /***
     * Relance l'initialisation de la base de donnée
     * @return success
     */
    public boolean reInitDB() {
        return checkDBInit(this, true);
    }

    /***
     * Vérifie l'initialisation de la base de donnée
     * @param activity objet FragmentActivity
     * @return true si la base est ready
     */
    private static boolean checkDBInit(FragmentActivity activity) {
        return checkDBInit(activity, false);
    }

    /***
     * Vérifie l'initialisation de la base de donnée,
     * envoie le message de prévenance en cas de problème
     * @param activity objet FragmentActivity
     * @param force true si on demande une réinitialisation
     * @return true si la base est ready
     */
    private static boolean checkDBInit(FragmentActivity activity, boolean force) {
        // A failed attempt is retried on the next call, and force reruns it even after success.
        // Failure shows the toast here.
        if (!isDBInitCompleted || force) {
            isDBInitCompleted = ((IGNRandoApp) activity.getApplication()).DbInit(force);
            if (!isDBInitCompleted) {
                //af erreur init
                Toast toast = NQToast.makeText(activity, "Failed to initialize database, please restart application", NQToast.LENGTH_LONG);
                toast.show();
            }
        }
        return isDBInitCompleted;
    }

    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize DB
        if (checkDBInit(this)) {
            // AppSettings comes from the DB package, so orientation and locale are set only after
            // the database init succeeded.
            if (!AppSettings.getInstance().getAllowLandscape())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Remembers the locale at creation; onResume recreates the activity if the persisted
            // one has changed since then.
            initialLocale = LocaleHelper.getPersistedLocale(this);
            LocaleHelper.onAttach(this);
        }
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before any resources load, so the persisted language applies
        // from the first inflation.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initialLocale stays null when the database init failed, so no recreate happens in that
        // case.
        if (initialLocale != null && !initialLocale.equals(LocaleHelper.getPersistedLocale(this))) {
            recreate();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unless locked, every configuration change delivered here recreates the activity. Only
        // changes the manifest declares as handled reach this method.
        if (!lockOrientation)
            recreate();
    }

    public void setLocale(String language) {
        LocaleHelper.setLocale(this, language);
    }
}
