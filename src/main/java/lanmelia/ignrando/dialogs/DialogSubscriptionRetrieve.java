/*
 * Lets the user choose where to restore a subscription from: Google Play, the ignrandoEshop
 * button, the Lanmelia e-shop (a WooCommerce login) or Avc. The dialog then either reports that
 * choice to the caller or runs the login itself. When performActions is false, each choice goes
 * straight to its onCallbackListener method and the dialog closes. When it is true, Google Play
 * and ignrandoEshop are still handed to the listener, but Lanmelia and Avc switch the dialog into
 * a username/password form. The selection field carries the choice from the option buttons through
 * enableButton and OKPressed, and both login paths end by calling onRefresh and closing the dialog
 * once a reply with data arrives.
 */
package lanmelia.ignrando.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Avc;
import lanmelia.ignrando.APIS.IGN.Controllers.WooCommerce;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginRequest;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginResult;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.databinding.DialogSubscriptionsRetrieveBinding;
import lanmelia.ignrando.objects.RecentCredentials;

public class DialogSubscriptionRetrieve extends Dialog {
    public interface onCallbackListener {
        void onRefresh();
        void onPlayStore();
        void onIgnLogin();
        void onLanmeliaLogin();
        void onAvcLogin();

        /**
         * Bit mask read at the end of onCreate: value 1 allows the Lanmelia button, 4 Google Play
         * and 8 Avc; no other bit is read here.
         */
        int availableOptions();
   }

    DialogSubscriptionsRetrieveBinding bind;
    private final onCallbackListener callbackListener;
    /**
     * When false, the dialog only reports the chosen option to the listener and closes. When true,
     * it runs the chosen refresh or login itself. It also decides which FireBase shop flags gate
     * the buttons.
     */
    boolean performActions;
    /**
     * The chosen option: -1 none, 0 Google Play, 1 ignrandoEshop, 2 Lanmelia (WooCommerce login),
     * 8 Avc login. The option buttons set it and buttonReturn resets it to -1.
     */
    private int selection = -1;
    /**
     * Remembered username/password pairs that feed the username autocomplete. A pair is added
     * after a WooCommerce info reply with a body, or after an Avc reply that contains a valid
     * subscription.
     */
    private RecentCredentials lastCredentials = new RecentCredentials();

    public DialogSubscriptionRetrieve(@NonNull Context context, boolean performActions, onCallbackListener callbackListener) {
        super(context);
        this.callbackListener = callbackListener;
        this.performActions = performActions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Window features have to be requested before setContentView below, or Android rejects
        // them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the dialog to the top of the screen and turns off dimming of the activity behind
        // it; clearing the bit with &= ~ keeps the other window flags as they were.
        params.gravity = Gravity.TOP;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        // Replaces the plain transparent background set above with one inset by 20 dp, so the
        // content keeps a transparent margin from the window edges.
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable inset = new InsetDrawable(back, (int) DisplayUnitsConvert.Dp2Pixels(20));
        window.setBackgroundDrawable(inset);


        bind = DialogSubscriptionsRetrieveBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());

        // Stored IGN customer info hides ignrandoEshop, and stored WooCommerce info hides the
        // Lanmelia button; when a listener is set, the visibility logic at the end of onCreate
        // overrides both.
        if (IGNConfiguration.getCustomer_info() != null)
            bind.ignrandoEshop.setVisibility(View.GONE);

        if (IGNConfiguration.getWCCustomer_info() != null) {
            bind.lanmeliaEshop.setVisibility(View.GONE);
            IGNConfiguration.getCustomer_info();
        }
        // Runs once while selection is still -1; in login mode no branch of enableButton matches,
        // so the layout stays as inflated.
        enableButton();
        bind.textUsername.setAutoCompleteData(lastCredentials.getValues());

        bind.textUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the password of the entry at the clicked index; a position outside the
                // stored entries is skipped and leaves the password field unchanged.
                if (position >= 0 && position < lastCredentials.getEntries().length)
                    bind.textPassword.setText(lastCredentials.getEntries()[position].getPassword());
            }
        });

        // Both text watchers re-run enableButton on every edit, so in login mode the OK button
        // follows whether both fields hold text.
        bind.textUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                enableButton();
            }
        });
        bind.textPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                enableButton();
            }
        });

        // Closes without reporting anything to the listener.
        bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Google Play and ignrandoEshop act at once through OKPressed. Lanmelia and Avc go through
        // enableButton, which in login mode opens the credential form instead.
        bind.googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 0;
                OKPressed();
            }
        });
        bind.avc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 8;
                enableButton();
            }
        });
        bind.ignrandoEshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 1;
                OKPressed();
            }
        });
        bind.lanmeliaEshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection = 2;
                enableButton();

            }
        });
        bind.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OKPressed();

            }
        });

        // Leaves the credential form: shows Google Play and Lanmelia again, shows ignrandoEshop
        // only when no IGN customer info is stored, clears the selection and hides the form, OK
        // and return buttons.
        bind.buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind.googlePlay.setVisibility(View.VISIBLE);
                if (IGNConfiguration.getCustomer_info() == null)
                    bind.ignrandoEshop.setVisibility(View.VISIBLE);
                bind.lanmeliaEshop.setVisibility(View.VISIBLE);
                selection = -1;
                bind.llIgnRandoLogin.setVisibility(View.GONE);
                bind.btnOk.setVisibility(View.GONE);
                bind.buttonReturn.setVisibility(View.GONE);
           }
        });

        // The keyboard's Go action on the password field starts a login directly: WooCommerce when
        // selection is 2, the Avc login for any other value. Returning false leaves the action
        // unconsumed.
        bind.textPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (selection == 2) {
                        performIGNRandoEshopLogin();
                    } else {
                        performAvcLogin();
                    }
                }
                return false;
            }
        });
        // Next on the username field moves focus to the password field.
        bind.textUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    bind.textPassword.requestFocus();
                }
                return false;
            }
        });
        // Every shop starts enabled and is narrowed by FireBase shop flags only when a FireBase
        // instance exists. Without performActions, the general shop flags apply to all three. With
        // it, only Avc and Lanmelia are checked against their login flags, and Google Play stays
        // enabled.
        boolean google_enabled = true;
        boolean avc_enabled = true;
        boolean lanmelia_enabled = true;
        if (FireBaseDB.getInstance() != null) {
            if (!performActions) {
                google_enabled = FireBaseDB.getInstance().getShopsInfo().getGoogle();
                avc_enabled = FireBaseDB.getInstance().getShopsInfo().getAvc();
                lanmelia_enabled = FireBaseDB.getInstance().getShopsInfo().getLanmelia();
            }
            else {
                avc_enabled = FireBaseDB.getInstance().getShopsInfo().getAvcLogin();
                lanmelia_enabled = FireBaseDB.getInstance().getShopsInfo().getLanmeliaLogin();
            }
        }

        IGNConfiguration.getCustomer_info();
        AVCConnectResponse avcData = IGNConfiguration.Avc_customer_subscription;

        // A button shows only when both its shop flag and its availableOptions bit are set. For
        // example, options 5 (1 + 4) with all flags true shows Lanmelia and Google Play and hides
        // Avc. ignrandoEshop is always hidden here.
        if (callbackListener != null) {
            int options = callbackListener.availableOptions();
            bind.lanmeliaEshop.setVisibility((lanmelia_enabled  && ((options & 1 )==1)) ? View.VISIBLE : View.GONE);
            bind.ignrandoEshop.setVisibility(View.GONE);
            bind.googlePlay.setVisibility( (google_enabled && ((options & 4 )==4))  ? View.VISIBLE : View.GONE);
            bind.avc.setVisibility(  (avc_enabled  && ((options & 8 )==8)) ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Acts on selection. In login mode, 0 and 1 go to the listener and close the dialog, while 2
     * and 8 start the WooCommerce or Avc login, which closes the dialog itself after a reply with
     * data. Otherwise each known selection is reported through its listener method, and the dialog
     * is dismissed whatever the selection.
     */
    private void  OKPressed() {
        if (performActions) {
            if (selection == 0) {
                refreshUsingGoogle();
                dismiss();
            } else if (selection == 1) {
                callbackListener.onIgnLogin();
                dismiss();
            }
            else if (selection == 2) {
                performIGNRandoEshopLogin();
            }
            else if (selection == 8) {
                performAvcLogin();
            }
        }
        else {
            if (selection == 0) {
                callbackListener.onPlayStore();
            } else if (selection == 1) {
                callbackListener.onIgnLogin();
            }
            else if (selection == 2) {
                callbackListener.onLanmeliaLogin();
            }
            else if (selection == 8) {
                callbackListener.onAvcLogin();
            }
            dismiss();
        }
    }
    /**
     * Updates the layout for the current selection. Without performActions there is no form, so
     * every call, including those from the text watchers, goes straight to OKPressed. In login
     * mode, 0 and 1 hide the form and the OK button, while 2 and 8 hide the option buttons and
     * show the form, OK and return buttons.
     */
    private void enableButton() {
        if (performActions == false) {
            OKPressed();
            return;
        }
        if (selection == 0 || selection == 1) {
            bind.llIgnRandoLogin.setVisibility(View.GONE);
            bind.btnOk.setEnabled(true);
            bind.btnOk.setText(android.R.string.ok);
            bind.btnOk.setVisibility(View.GONE);
            bind.buttonReturn.setVisibility(View.GONE);
        }
        else  if (selection == 2 || selection == 8) {
            bind.llIgnRandoLogin.setVisibility(View.VISIBLE);
            bind.buttonReturn.setVisibility(View.VISIBLE);
            bind.googlePlay.setVisibility(View.GONE);
            bind.ignrandoEshop.setVisibility(View.GONE);
            bind.lanmeliaEshop.setVisibility(View.GONE);
            bind.avc.setVisibility(View.GONE);
            bind.btnOk.setVisibility(View.VISIBLE);
            // OK is enabled only when both fields hold text; for example, username "a" with an
            // empty password leaves it disabled.
            bind.btnOk.setEnabled(!(bind.textUsername.getText().toString().isEmpty() || bind.textPassword.getText().toString().isEmpty()));
            bind.btnOk.setText(R.string.login);
        }
    }

    private void refreshUsingGoogle() {
        callbackListener.onPlayStore();
    }

    /**
     * Swaps the progress bar back for the OK button after a login attempt ends without closing the
     * dialog, so the user can retry from the form.
     */
    private void eShopRequestFinished() {
        bind.btnOk.setVisibility(View.VISIBLE);
        bind.progressBar.setVisibility(View.GONE);
    }
    /**
     * Logs in to WooCommerce with the typed credentials, then requests the account's subscription
     * info. Any info reply with a body is accepted: the credentials are remembered and stored with
     * the info and the current time in IGNConfiguration, even when no subscription in it is valid.
     * A rejected login shows the server's message, while failed calls and an empty info body only
     * restore the OK button.
     */
    private void performIGNRandoEshopLogin() {
        // The OK button stays hidden behind the progress bar until eShopRequestFinished runs.
        bind.btnOk.setVisibility(View.GONE);
        bind.progressBar.setVisibility(View.VISIBLE);

        String username = bind.textUsername.getText().toString();
        String password = bind.textPassword.getText().toString();
        WooCommerce.getInstance().login(username, password, new Callback<WCLoginResult>() {
            @Override
            public void onResponse(Call<WCLoginResult> call, Response<WCLoginResult> response) {
                Log.d("WooCommerce", "LoginResponse OK");
                if (response.isSuccessful()) {
                    WooCommerce.getInstance().myInfo(new Callback<WCClientSubscriptionInfoResult>() {
                        @Override
                        public void onResponse(Call<WCClientSubscriptionInfoResult> call, Response<WCClientSubscriptionInfoResult> response) {
                            Log.d("WooCommerce", "myInfoResponse OK");
                            if (response.body() != null) {
                                WCClientSubscriptionInfoResult info = response.body();
                                ArrayList<WCClientSubscriptionInfoResult.SortInfo> data = info.getSortInfo();
                                // Turns true at the first entry whose isValid holds; a null list
                                // leaves it false.
                                boolean valid = false;
                                if (data != null) {
                                    for (WCClientSubscriptionInfoResult.SortInfo subscription : data) {
                                        if (subscription.isValid()) {
                                            valid = true;
                                            break;
                                        }
                                    }
                                }

                                lastCredentials.Add(username, password);
                                // Copied to a final local so the delayed Runnable can read it.
                                final boolean finalValid = valid;
                                WCLoginRequest req = new WCLoginRequest();
                                req.setUsername(username);
                                req.setPassword(password);
                                req.setLastRequest(System.currentTimeMillis());
                                IGNConfiguration.setWCCustomer_info(info, req);
                                callbackListener.onRefresh();
                                eShopRequestFinished();

                                // After 500 ms on the main looper, the no-subscription alert is
                                // shown only when nothing was valid, and the dialog is dismissed
                                // either way. The alert's positive button opens the shop's
                                // subscription management page.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        if (!finalValid) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setMessage(R.string.no_subscription_subs);
                                            builder.setPositiveButton(getContext().getString(R.string.lanmelia_shop), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    openUrl(getContext().getString(R.string.lanmelia_eshop_url_manage));
                                                }
                                            });
                                            builder.setNegativeButton(getContext().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                            builder.create().show();
                                        }
                                        dismiss();
                                    }
                                }, 500);
                            }
                            else
                                eShopRequestFinished();
                        }
                        @Override
                        public void onFailure(Call<WCClientSubscriptionInfoResult> call, Throwable t) {
                            Log.d("WooCommerce", "myInfoResponse Failed");
                            eShopRequestFinished();
                        }
                    });
                }
                else {
                    try {
                        // A rejected login is read as a JSON error body with a message field,
                        // shown as HTML. Links are made clickable only after show(), because the
                        // message view exists only once the dialog is shown. A missing body or
                        // field, or invalid JSON, lands in the catch and shows the exception text
                        // as a toast.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message= jsonObject.getString("message");
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setPositiveButton(android.R.string.ok, null)
                                .setTitle(getContext().getString(R.string.email_or_pass_invalid))
                                .setMessage(Html.fromHtml(message))
                                .create();
                        dialog.show();
                        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    eShopRequestFinished();
                }
            }
            @Override
            public void onFailure(Call<WCLoginResult> call, Throwable t) {
                Log.d("WooCommerce", "LoginResponse Failed");
                eShopRequestFinished();
            }
        });
    }

    /**
     * Logs in to Avc, whose reply is a list of subscriptions. The list is sorted latest expiration
     * first, and the pick is the first valid entry, else the latest-expiring one, or null for an
     * empty list. Only a valid pick stores the credentials and subscription in IGNConfiguration.
     * Any successful reply with a body still refreshes the listener and closes the dialog after
     * 500 ms, with the same no-subscription alert when nothing was valid.
     */
    private void performAvcLogin() {
        bind.btnOk.setVisibility(View.GONE);
        bind.progressBar.setVisibility(View.VISIBLE);

        String username = bind.textUsername.getText().toString();
        String password = bind.textPassword.getText().toString();
        Avc.getInstance().login(username, password, new Callback<ArrayList<AVCConnectResponse>>() {
            @Override
            public void onResponse(Call<ArrayList<AVCConnectResponse>> call, Response<ArrayList<AVCConnectResponse>> response) {
                Log.d("Avc", "AvcResponse OK");
                if (response.isSuccessful() && response.body() != null) {
                            boolean valid = false;

                            if (response.body() != null) {
                                final AVCConnectResponse resp;
                                ArrayList<AVCConnectResponse> data = response.body();
                                if (data == null) {
                                    resp = null;
                                }
                                else {
                                    Collections.sort(data, new Comparator<AVCConnectResponse>() {
                                        public int compare(AVCConnectResponse p1, AVCConnectResponse p2) {
                                            // Reversed so the latest expiration comes first
                                            return -(p1.getExpiration_timestamp().compareTo(p2.getExpiration_timestamp()));
                                        }
                                    });
                                    // Example: expirations 100, 300 and 200 sort to 300, 200, 100.
                                    // If 300 is not valid but 200 is, the 200 entry is picked and
                                    // valid is true. If none is valid, the 300 entry is kept but
                                    // not stored, because valid stays false.
                                    AVCConnectResponse subs = null;
                                    for (AVCConnectResponse subscription : data) {
                                        if (subscription.isValid()) {
                                            valid = true;
                                            subs = subscription;
                                            break;
                                        }
                                    }
                                    if (subs == null) {
                                        subs = data.size() > 0 ? data.get(0) : null;
                                    }
                                    resp = subs;
                                }

                                final boolean finalValid = valid;
                                if (valid) {
                                    lastCredentials.Add(username, password);
                                    WCLoginRequest req = new WCLoginRequest();
                                    req.setUsername(username);
                                    req.setPassword(password);
                                    req.setLastRequest(System.currentTimeMillis());
                                    IGNConfiguration.setAvCCustomer_info(resp, req);
                                }
                                callbackListener.onRefresh();
                                eShopRequestFinished();

                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        if (!finalValid) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                            builder.setMessage(R.string.no_subscription_subs);
                                            builder.setPositiveButton(getContext().getString(R.string.au_vieux_campeur), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    openUrl(getContext().getString(R.string.avc_eshop_url_manage));
                                                }
                                            });
                                            builder.setNegativeButton(getContext().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                            builder.create().show();
                                        }
                                        dismiss();
                                    }
                                }, 500);
                            }
                            else
                                eShopRequestFinished();
                        }
                        else {
                            try {
                                // Same error handling as the WooCommerce login: the JSON message
                                // is shown as HTML with clickable links, and any read or parse
                                // error becomes a toast.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String message= jsonObject.getString("message");
                                AlertDialog dialog = new AlertDialog.Builder(getContext())
                                        .setPositiveButton(android.R.string.ok, null)
                                        .setTitle(getContext().getString(R.string.email_or_pass_invalid))
                                        .setMessage(Html.fromHtml(message))
                                        .create();
                                dialog.show();
                                ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                            } catch (Exception e) {
                                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            eShopRequestFinished();
                        }
            }
            @Override
            public void onFailure(Call<ArrayList<AVCConnectResponse>> call, Throwable t) {
                Log.d("Avc", "LoginResponse Failed");
                eShopRequestFinished();
            }
        });
    }

    /**
     * Hands the URL to the system as an ACTION_VIEW intent, started from the dialog's context, so
     * a browser or another handler opens it.
     */
    void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
