package lanmelia.ignrando;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.standin.ShadowBillingClientImpl;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.services.DataTransferService;

/** Shared steps of the account, shop and start-up job tests: the app's start, waits, dialogs, toasts, stand-in admin calls. */
public final class AccountJobSupport {
    private AccountJobSupport() {
    }

    /** The app's DataTransferService as the system keeps it while MainActivity runs (bound by the "my data" tab). */
    public static DataTransferService dataTransferService;

    public static ActivityController<MainActivity> startMain() {
        StandInServer.ensureStarted();
        dataTransferService = Robolectric.buildService(DataTransferService.class).create().get();
        bindDataTransferService(dataTransferService);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(4000);
        return controller;
    }

    /** As the system does for a bound service of the app's own process: binding hands over the service's binder. */
    private static void bindDataTransferService(DataTransferService service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataTransferService.class),
                service.onBind(new Intent(app, DataTransferService.class)));
    }

    /** Ends the activity as the system would, so the next start builds its Firebase state anew. */
    public static void endMain(ActivityController<MainActivity> controller) {
        if (controller != null)
            controller.pause().stop().destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        MapJobSupport.idleFor(ms);
    }

    /** Runs the main looper until the condition holds (answers from the stand-in server come on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        MapJobSupport.waitFor(condition);
    }

    /** The shown dialog opened last. */
    public static Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    public static List<EditText> editTexts(Dialog dialog) {
        List<EditText> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, found);
        return found;
    }

    /** All texts shown in the dialog, joined by "|". */
    public static String texts(Dialog dialog) {
        List<TextView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, found);
        StringBuilder sb = new StringBuilder();
        for (TextView tv : found)
            if (tv.isShown() && tv.getText().length() > 0)
                sb.append(tv.getText()).append('|');
        return sb.toString();
    }

    /** The text of the last toast (NQToast shows its text in a view of its own). */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(R.id.text);
            return tv == null ? null : tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view))
            out.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, out);
    }

    /** The account screen (bottom bar), then one of its tabs (0 my data, 1 subscriptions). */
    public static void openAccountTab(MainActivity main, int tab) {
        main.findViewById(R.id.action_account).performClick();
        idleFor(1000);
        ((TabLayout) main.findViewById(R.id.account_tabs)).getTabAt(tab).view.performClick();
        idleFor(500);
    }

    /** An ignrando.fr account made on the stand-in, with its credentials stored as a successful login leaves them. */
    public static void storeLegacyLogin(String email, String password, String storedPassword) {
        post("https://ignrando.fr/standin/accounts", "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"prenom\":\"Hugo\",\"nom\":\"Dupont\"}");
        AppSettings.getInstance().setPersonalDataEmail(email);
        AppSettings.getInstance().setConnectionInfoPassword(storedPassword);
        AppSettings.getInstance().setLoginOptions(2);
    }

    /** Signs the WeTrek (Firebase) user out as the app does and lets the app hear it before the test ends. */
    public static void signOut() {
        if (FirebaseAuthManager.getInstance() != null)
            FirebaseAuthManager.getInstance().signOut();
        else
            FirebaseAuth.getInstance().signOut();
        idle();
    }

    /** Forgets the legacy login, the shops' answers and any Play purchase kept by an earlier test (their state is static). */
    public static void forgetAccounts() {
        AppSettings.getInstance().setLoginOptions(0);
        AppSettings.getInstance().setPersonalDataEmail("");
        AppSettings.getInstance().setConnectionInfoPassword("");
        AppSettings.getInstance().setSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_1, "");
        AppSettings.getInstance().setSubscriptionsGoogle(BillingWrapper.SUBSCRIPTION_2, "");
        ShadowBillingClientImpl.forgetPurchases();
        IGNConfiguration.customer_token = "";
        IGNConfiguration.setCustomer_info(null);
        IGNConfiguration.setCustomer_options(null);
        IGNConfiguration.setWCCustomer_info(null, null);
        IGNConfiguration.setAvCCustomer_info(null, null);
    }

    /** POSTs a JSON body to a stand-in admin path (https://host/standin/...), as a test's own setup. */
    public static String post(String url, String json) {
        return SearchJobSupport.send("POST", url, null, json);
    }
}
