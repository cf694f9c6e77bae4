/*
 * Shows the account's subscriptions as swipeable cards and handles the subscribe and refresh
 * buttons. LoginResult rebuilds the shared data list from four sources: IGNConfiguration customer
 * options, WCClientSubscriptionInfoResult entries, Play Billing products from BillingWrapper, and
 * the AVCConnectResponse customer info. It sorts the list by expiry, newest first, gives it to a
 * new SubscriptionsPagerAdapter, and wires the subscribe buttons according to the shop flags read
 * from FireBaseDB. refreshSubscriptions opens a retrieve dialog whose callbacks log in, re-read
 * Play products or call LoginResult again. A static instance lets other code reach the fragment,
 * and RetrieveSubscriptions delays its refresh until the view is bound.
 */
package lanmelia.ignrando.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.GoogleBilling.BillingListener;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.adapters.SubscriptionsPagerAdapter;
import lanmelia.ignrando.databinding.FragmentAccountSubscriptionBinding;
import lanmelia.ignrando.dialogs.DialogSubscriptionRetrieve;
import lanmelia.ignrando.objects.NQToast;

public class fragmentAccountSubscription extends Fragment {
    /**
     * Set in onCreate and onCreateView and cleared in onDestroyView, so getInstance returns null
     * once the view is destroyed until onCreateView runs again.
     */
    static fragmentAccountSubscription _instance;
    /**
     * While false, LoginResult adds WCClientSubscriptionInfoResult entries only when they are
     * valid or pending, so expired ones are left out.
     */
    boolean showExpired = false;
    FragmentAccountSubscriptionBinding bind = null;

    /**
     * Set together with bind in onCreateView; LoginResult does nothing until this is true.
     */
    boolean viewCreated = false;

    SubscriptionsPagerAdapter adapter = null;
    /**
     * Holds Options.Option, WCClientSubscriptionInfoResult.SortInfo, ProductDetails and
     * AVCConnectResponse items side by side; LoginResult clears and refills it on each run and
     * passes it to each new adapter.
     */
    ArrayList<Object> data = new ArrayList<>();

    public static fragmentAccountSubscription getInstance(){return _instance; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_account_subscription, container, false);

        bind = FragmentAccountSubscriptionBinding.bind(view);

        _instance = this;

        viewCreated = true;


        // Fills the pager right away from whatever account data is already loaded, before any
        // refresh.
        LoginResult();

        bind.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSubscriptions();
            }
        });

        // Runs a refresh that RetrieveSubscriptions asked for while bind was still null.
        if(forceRetieveSubscrions)
            refreshSubscriptions();

        bind.migrationFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://boutique.ign.fr/ignrando-fermeture"));
                startActivity(browserIntent);
            }
        });

        refreshImagePagesHeight();
        return view;
    }

    void refreshImagePagesHeight(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);
    }

    private void refreshSubscriptions(){
        // Passing true here and false in LoginResult's chooser selects two variants of the same
        // dialog; this one's callbacks retrieve existing subscriptions instead of buying.
        DialogSubscriptionRetrieve dlg = new DialogSubscriptionRetrieve(requireActivity(), true ,new DialogSubscriptionRetrieve.onCallbackListener() {
            @Override public void onPlayStore() {
                // The cast assumes the host activity is MainActivity, which PeformLogin and the
                // billing init both need.
                MainActivity activity =(MainActivity) requireActivity();
                // Log in with the stored credentials, if any
                if (!(AppSettings.getInstance().getPersonalDataEmail() == null || AppSettings.getInstance().getPersonalDataEmail().isEmpty()) && !(AppSettings.getInstance().getConnectionInfoPassword() == null || AppSettings.getInstance().getConnectionInfoPassword().isEmpty()))
                  activity.PeformLogin();

                // Initialises billing again with a listener that forwards every event to a
                // BillingListener and, once products are read, also tells the user whether a
                // subscription was found.
                BillingWrapper.get_instance().Init(activity, new BillingWrapper.BillingWrapperListener() {

                    final BillingListener baseListener = new BillingListener(activity);
                    @Override
                    public void OnProductsRead(List<ProductDetails> productsDetails) {
                        baseListener.OnProductsRead(productsDetails);

                        boolean send = false;
                        // Stops at the first product whose state is nonzero, the same test
                        // LoginResult uses to show a product as a card instead of keeping it as
                        // the purchase offer. For example, states [0, 2] set send to true and [0,
                        // 0] leave it false.
                        for(ProductDetails pd: productsDetails){
                            if(BillingWrapper.get_instance().getState(pd) != 0){
                                send = true;
                                break;
                            }
                        }

                        final boolean finalSend = send;
                        // The alert is built on the UI thread and shown 500 ms later; finalSend
                        // carries the result into the inner runnables.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getString(R.string.google_play_store));
                                        if (!finalSend)
                                            //您的Google帐户中没有有效的订阅…
                                            builder.setMessage(R.string.no_google_subscription_retrieved);
                                        //Google Play Store检索到的订阅…
                                        else
                                            builder.setMessage(R.string.google_subscription_retrieved);
                                        builder.setPositiveButton(fragmentAccountSubscription.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        AlertDialog dlg = builder.create();
                                        dlg.show();
                                    }
                                    }
                                }, 500);
                            }
                        });
                    }
                    @Override
                    public void OnConnectionStateChanged(boolean success) { baseListener.OnConnectionStateChanged(success); }
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) { baseListener.onPurchasesUpdated(billingResult, purchases); }
                });
            }

            @Override
            public void onAvcLogin() {

            }

            @Override
            public void onLanmeliaLogin() {

            }

            @Override
            public void onIgnLogin() {
                // Switches the account fragment to page 0 only when no customer info is loaded; a
                // user with customer info stays on this page.
                if(IGNConfiguration.getCustomer_info() != null)
                    return;

                ((MainActivity)getActivity()).getFragmentAccount().SelectPage(0, -1);
            }

            @Override
            public int availableOptions() {
                // Fixed value that the dialog reads; the chooser dialog built in LoginResult
                // returns 13 or 9 instead.
                return 15;
            }

            // Rebuilds the cards from the account data already held, without fetching anything.
            @Override public void onRefresh() { LoginResult(); }
        });
        dlg.setCancelable(true);
        dlg.show();
    }

    public void LoginResult() {
        // Returns early until onCreateView has bound the view, so calls made before then are
        // dropped.
        if(viewCreated == false || bind == null)
            return;

        // Everything below touches views, so it runs on the UI thread and callbacks on other
        // threads can call this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Ignrando
                if(IGNConfiguration.getCustomer_options() != null && IGNConfiguration.getCustomer_options().getOptions() != null){
                    int nbOptions = IGNConfiguration.getCustomer_options().getOptions().length;
                    if(IGNConfiguration.getCustomer_options().getValidOptions() != null){
                        int nbValidOptions = IGNConfiguration.getCustomer_options().getValidOptions().length;
                    }
                }

                // Customer options are listed only when customer info is also loaded; otherwise
                // validATs stays null and no option is added.
                Options.Option[] validATs = null;
                data.clear();
                if(IGNConfiguration.getCustomer_options() != null && IGNConfiguration.getCustomer_info() != null)
                    validATs = IGNConfiguration.getCustomer_options().getValidOptions();

                if(validATs != null) {
                    // Adds the options last element first, so [A, B, C] becomes C, B, A.
                    // Collections.sort is stable, so options with equal expiry keep this reversed
                    // order.
                    for (int i = validATs.length - 1; i >= 0; i--)
                        data.add(validATs[i]);
                }

                //Woocommerce
                WCClientSubscriptionInfoResult info = IGNConfiguration.getWCCustomer_info();
                if(info != null){
                    for(WCClientSubscriptionInfoResult.SortInfo inf: info.getSortInfo()){
                        boolean expired = inf.isExpired();
                        // The expired local is not part of this test; an entry needs showExpired,
                        // valid or pending to be listed.
                        if(showExpired || inf.isValid() || inf.isPending())
                            data.add(inf);
                    }
                }

                //Google
                ProductDetails googleSubscription = null;
                ProductDetails[] list = null;
               if(BillingWrapper.get_instance().getProductsLists() != null)
                   list = BillingWrapper.get_instance().getProductsLists().getProductDetailsList().toArray(new ProductDetails[0]);

                if(list != null) {
                    for (ProductDetails product: list) {
                        // The 1-year OACI product is only listed once purchased
                        if(BillingWrapper.getProductID(product).compareTo("ignrando.android.oaci_maps.1y") == 0 && !BillingWrapper.get_instance().isPurchased(product))
                            continue;
                        // A zero-state product becomes the purchase target, and if several have
                        // state 0 the last one in the list wins. Every other product is shown as a
                        // card.
                        if(BillingWrapper.get_instance().getState(product) == 0)
                            googleSubscription = product;
                        else
                            data.add(product);
                    }
                }
                final ProductDetails finalGoogleSubscription = googleSubscription;

                //AvC
                if(IGNConfiguration.getAvCCustomer_info() != null)
                   data.add(IGNConfiguration.getAvCCustomer_info());

                // Each item's expiry is computed again on every comparison; the order is
                // descending, so the latest expiry comes first.
                Collections.sort(data, new Comparator<Object>() {
                    Long getExpire(Object obj){
                        // Types are matched with getClass(), so only these exact classes get a
                        // real expiry. Anything else, subclasses included, gets -1 and sorts after
                        // every item with a positive expiry.
                        if(obj.getClass() == Options.Option.class) {
                            return ((Options.Option) obj).getExpire();
                        }
                        else if(obj.getClass() == ProductDetails.class){
                            // ProductDetails has no expiry field here, so one is derived as the
                            // recorded purchase time plus one calendar year, using the default
                            // locale's calendar.
                            long purchase_date = BillingWrapper.get_instance().getInfo((ProductDetails)obj).getPurchaseTime();
                            Date purchase = new Date(purchase_date);
                            Calendar cal = Calendar.getInstance(Locale.getDefault());
                            cal.setTime(purchase);
                            cal.add(Calendar.YEAR, 1); // to get previous year add -1
                            return cal.getTime().getTime();
                        }
                        else if(obj.getClass() == WCClientSubscriptionInfoResult.SortInfo.class){
                            return ((WCClientSubscriptionInfoResult.SortInfo)obj).getExpire();
                        }
                        else if(obj.getClass() == AVCConnectResponse.class)
                            return ((AVCConnectResponse)obj).getExpiration_timestamp();
                        else
                            return Long.valueOf(-1);
                    }

                    @Override
                    public int compare(Object a1, Object a2){
                        // Negated to sort in descending order. For expiries 100 and 200, compareTo
                        // returns -1, the negation makes it 1, and the item expiring at 200 is
                        // placed first.
                        return -(getExpire(a1).compareTo(getExpire(a2)));
                    }

                });

                int nbShops = 0;
                boolean fb_google = false;
                boolean fb_LanmeLia = false;
                boolean fb_AvC = false;
                // Each enabled shop counts once, and the Play shop counts only if a zero-state
                // product exists to sell. Example: all three flags enabled but no such product
                // gives nbShops 2.
                if(FireBaseDB.getInstance() != null) {
                    fb_google = FireBaseDB.getInstance().getShopsInfo().getGoogle() && googleSubscription != null;
                    fb_LanmeLia = FireBaseDB.getInstance().getShopsInfo().getLanmelia();
                    fb_AvC = FireBaseDB.getInstance().getShopsInfo().getAvc();

                    if(fb_google)
                        nbShops++;

                    if(fb_LanmeLia)
                        nbShops++;

                    if(fb_AvC)
                        nbShops++;
                }
                else{
                    // Without a FireBaseDB instance every shop is treated as enabled, and nbShops
                    // is 3.
                    fb_google = true;
                    fb_LanmeLia = true;
                    fb_AvC = true;
                    nbShops = 3;
                }
                // With no shop to buy from, both subscribe buttons are hidden and no click
                // listener is set in this run.
                if(nbShops == 0) {
                    NQToast.makeText(getContext(), "No active shops for the moment !!!", NQToast.LENGTH_LONG).show();
                    bind.btnSubscribe.setVisibility(View.GONE);
                    bind.btnTxtSubscribe.setVisibility(View.GONE);
                }

                // The label switches to the "another" wording once at least one card is listed.
                bind.btnSubscribe.setText(getString(data.isEmpty() ? R.string.subscribe_shop: R.string.subscribe_shop_another));

                // The full button is shown when the list is empty, and the text button otherwise;
                // both get the same listener below.
                if(data.isEmpty()) {
                    bind.btnSubscribe.setVisibility(View.VISIBLE);
                    bind.btnTxtSubscribe.setVisibility(View.GONE);
                }
                else{
                    bind.btnSubscribe.setVisibility(View.GONE);
                    bind.btnTxtSubscribe.setVisibility(View.VISIBLE);
                }

                // Each true flag added one to nbShops, so here exactly one flag is true and the
                // click goes straight to that shop without a chooser.
                if(nbShops == 1){
                    final boolean finalFb_google = fb_google;
                    final boolean finalFb_LanmeLia = fb_LanmeLia;
                    final boolean finalFb_AvC = fb_AvC;
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(finalFb_LanmeLia)
                                openUrl(getString(R.string.lanmelia_eshop_url));

                            if(finalFb_AvC)
                                openUrl(getString(R.string.avc_eshop_url_manage));

                            if(finalFb_google)
                                BillingWrapper.get_instance().StartProductPurchase(finalGoogleSubscription);
                        }
                    };

                    bind.btnSubscribe.setOnClickListener(listener);
                    bind.btnTxtSubscribe.setOnClickListener(listener);
                }
                else if(nbShops > 1)
                {
                    // With several shops, a click opens the purchase variant of
                    // DialogSubscriptionRetrieve so the user picks the shop.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogSubscriptionRetrieve dlg = new DialogSubscriptionRetrieve( requireActivity(), false, new DialogSubscriptionRetrieve.onCallbackListener() {
                                @Override
                                public void onPlayStore() {
                                    // finalGoogleSubscription is the zero-state product chosen
                                    // above.
                                    BillingWrapper.get_instance().StartProductPurchase(finalGoogleSubscription);
                                }

                                @Override
                                public void onAvcLogin() {
                                    openUrl(getString(R.string.avc_eshop_url_manage));
                                }

                                @Override
                                public void onIgnLogin() {

                                }

                                @Override
                                public void onLanmeliaLogin() {
                                    openUrl(getString(R.string.lanmelia_eshop_url));
                                }

                                @Override
                                public int availableOptions() {
                                    // Returns 13 when a zero-state Play product is available and 9
                                    // otherwise, so the dialog's choices depend on whether that
                                    // product exists.
                                    return finalGoogleSubscription != null ? 13 : 9;
                                }

                                @Override public void onRefresh() {

                                }
                            });
                            dlg.show();
                        }
                    };
                    bind.btnSubscribe.setOnClickListener(listener);
                    bind.btnTxtSubscribe.setOnClickListener(listener);
                }

                // A new adapter is built on every run; its onReload calls this whole method again,
                // which refills data from scratch.
                adapter = new SubscriptionsPagerAdapter(getContext(), data, new SubscriptionsPagerAdapter.SubscriptionsPagerAdapterListener() {
                    @Override
                    public void onReload(){
                        LoginResult();
                    }
                });

                bind.subscriptionsPager.setAdapter(adapter);
                // Gap between pages is 40 dp converted to pixels for the current screen.
                bind.subscriptionsPager.setPageMargin((int) DisplayUnitsConvert.Dp2Pixels(40));
                bind.indicator.setViewPager(bind.subscriptionsPager);
                // Page dots are shown only when there are at least two cards.
                bind.indicator.setVisibility(data.size() < 2 ? View.GONE : View.VISIBLE);
                // Hides the buttons again because the block at the empty-list check makes one
                // button visible regardless of the shop count.
                if(nbShops == 0){
                    bind.btnSubscribe.setVisibility(View.GONE);
                    bind.btnTxtSubscribe.setVisibility(View.GONE);
                }

                if(data.isEmpty()){
                }

                refreshImagePagesHeight();
            }
        });
    }

    /**
     * Opens the URL through an ACTION_VIEW intent; requireContext throws if the fragment is no
     * longer attached.
     */
    void openUrl(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        requireContext().startActivity(browserIntent);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Only the static reference is cleared; bind and viewCreated keep their values.
        _instance = null;
    }

    /**
     * Set by RetrieveSubscriptions when bind is still null; read in onCreateView to run the
     * delayed refresh.
     */
    boolean forceRetieveSubscrions = false;

    /**
     * Refreshes at once if the view is bound; otherwise it sets the flag that onCreateView reads.
     */
    public void RetrieveSubscriptions(){
        if(bind != null)
            refreshSubscriptions();
        else
            forceRetieveSubscrions = true;
    }
}
