/*
 * Supplies the pages of a ViewPager that shows one card for each subscription source in a list: a
 * Google Play product, an Options.Option, a WC subscription entry or an AVC login response.
 * getView picks a builder by the exact runtime class of each item. Each builder inflates a layout,
 * fills in dates, status and links, and wires the Refresh, Manage and Logout buttons. Every
 * Refresh button starts an asynchronous reload and then may call the listener's onReload, so the
 * owner can rebuild the list and pass it back through setData. Logout removes the item from the
 * shared list and notifies the adapter, and getItemPosition returning POSITION_NONE makes the
 * pager recreate every page after such a change.
 */
package lanmelia.ignrando.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Avc;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Avc.AVCConnectResponse;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCLoginRequest;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.GoogleBilling.BillingListener;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.dialogs.DialogMessage;

public class SubscriptionsPagerAdapter extends PagerAdapter {

    /**
     * Callback the owner implements to rebuild the data after a Refresh. The shop, WC and AVC
     * paths call onReload on success and on failure; the Google path calls it only when it finds a
     * product with a non-zero state.
     */
    public interface SubscriptionsPagerAdapterListener {

        void onReload();
    }

    private final Context context;
    /**
     * Mixed list with one item per page; the class of each element decides which builder is used.
     * The list is held by reference, so a Logout removal changes the caller's list too, and
     * setData replaces it with a new one.
     */
    private ArrayList<Object> values;
    private SubscriptionsPagerAdapterListener listener;

    public SubscriptionsPagerAdapter(Context context, ArrayList<Object> values, SubscriptionsPagerAdapterListener listener) {
        super();
        this.context = context;
        this.values = values;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // The view is added to the pager before it is returned, and destroyItem later removes that
        // same view object.
        View view = getView(position, null, collection);
        collection.addView(view);
        return view;
    }

    /**
     * Rebuilds a page by passing the old view as convertView; getView hands that view back only
     * when the item's class matches none of the builders.
     */
    private View updateView(View currentView, ViewGroup collection, int position) {
        View newView = getView(position, currentView, collection);
        return newView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return values != null ? values.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {

        // Reporting every page as gone makes the pager destroy and re-instantiate all pages on
        // each notifyDataSetChanged. Cards are therefore rebuilt from the current values after
        // setData or a logout removal, instead of keeping views for items that may have moved or
        // disappeared.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Object item = values.get(position);

        // Matching uses exact class equality, so a subclass of one of these types matches none of
        // the branches; an unmatched item falls through and returns convertView unchanged.
        if (item.getClass() == Options.Option.class)
            return setupOptionView(inflater, parent, (Options.Option) item);
        else if (item.getClass() == ProductDetails.class)
            return setupGoogleSubView(inflater, parent, (ProductDetails) item);
        else if (item.getClass() == WCClientSubscriptionInfoResult.SortInfo.class)
            return setupWCOptionView(inflater, parent, (WCClientSubscriptionInfoResult.SortInfo) item);
        else if (item.getClass() == AVCConnectResponse.class)
            return setupAVCOptionView(inflater, parent, (AVCConnectResponse) item);

        return convertView;
    }

    private View setupGoogleSubView(LayoutInflater inflater, ViewGroup parent, ProductDetails subscriptionNameContainer) {
        // State 0 means the product has not been purchased yet
        if (BillingWrapper.get_instance().getState(subscriptionNameContainer) == 0)
            return setupGoogleSubViewBuy(inflater, parent, subscriptionNameContainer);
        else
            return setupGoogleSubViewActive(inflater, parent, subscriptionNameContainer);
    }

    /**
     * Builds the card that offers a product for purchase. The description first lists each pricing
     * phase of each offer as "price / period", one line each. That text is then replaced by an
     * HTML template whose [PRICE] placeholder takes the price of the last phase seen.
     */
    private View setupGoogleSubViewBuy(LayoutInflater inflater, ViewGroup parent, ProductDetails subscriptionNameContainer) {
        View rowView = inflater.inflate(R.layout.list_subscription_google_item, parent, false);

        TextView txtSubscriptionDesc = (TextView) rowView.findViewById(R.id.subscriptionDesc);

        String skuID = BillingWrapper.getProductID(subscriptionNameContainer);
        // Only a product whose ID equals this literal uses the subscription_google_2 template;
        // every other ID uses subscription_google_1.
        int getData = skuID.compareTo("ignrando.android.oaci_maps.1y") == 0 ? R.string.subscription_google_2 : R.string.subscription_google_1;

        String sDescription = subscriptionNameContainer.getDescription();
        List<ProductDetails.SubscriptionOfferDetails> offers = subscriptionNameContainer.getSubscriptionOfferDetails();

        StringBuilder sB = new StringBuilder(sDescription + "\n");
        String price = "";
        // For example, two offers with three phases in total give the builder three lines, and
        // price ends up holding the formatted price of the third phase.
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            for (ProductDetails.PricingPhase p : offer.getPricingPhases().getPricingPhaseList()) {
                price = p.getFormattedPrice();
                sB.append(String.format("%s / %s\n", p.getFormattedPrice(), p.getBillingPeriod()));
            }
        }
        txtSubscriptionDesc.setText(sB);

        // The state is read again here. setupGoogleSubView routed the item to this method because
        // its state was 0, so the non-zero branches apply only if the state changed between the
        // two reads.
        int status = BillingWrapper.get_instance().getState(subscriptionNameContainer);
        String text = context.getString(getData).replace("[PRICE]", price);
        String btnTxt = context.getString(status != 0 ? R.string.managesubscription : R.string.subscribe);
        if (status != 0) {
            // An unacknowledged purchase is marked as pending on the button. Only an acknowledged
            // purchase that no longer auto-renews gets the red cancelled notice added to the HTML.
            if (!BillingWrapper.get_instance().isAcknowledged(skuID)) {
                btnTxt += " " + context.getString(R.string.subscription_pending);
            } else if (!BillingWrapper.get_instance().isAutoRenewing(subscriptionNameContainer)) {
                text += "<br/><p style=\"color:red\">" + context.getString(R.string.cancelled_subscription) + "</p>";
            }
        }
        txtSubscriptionDesc.setText(Html.fromHtml(text));

        Button btn = (Button) rowView.findViewById(R.id.btnSubscribe);
        btn.setText(btnTxt);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is captured when the card is built, so a tap acts on that state until the
                // page is rebuilt.
                if (status == 0)
                    BillingWrapper.get_instance().StartProductPurchase(subscriptionNameContainer);
                else {
                    // Opens the Play subscription management page for this app's package and this
                    // product ID.
                    String url = String.format("https://play.google.com/store/account/subscriptions?package=%s&sku=%s",
                            context.getApplicationContext().getPackageName(), subscriptionNameContainer.getProductId());
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        rowView.setTag(subscriptionNameContainer);

        return rowView;
    }


    /**
     * Builds the card for a product whose billing state is non-zero and reuses the shop layout.
     * The start row and Logout are hidden, and the next-payment row is shown. The email label and
     * field are made invisible, so they still take up their space.
     */
    private View setupGoogleSubViewActive(LayoutInflater inflater, ViewGroup parent, ProductDetails subscriptionNameContainer) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);
        try {
            TextView txtName = (TextView) rowView.findViewById(R.id.subscriptionName);
            TextView txtSubscriptionStart = (TextView) rowView.findViewById(R.id.subscriptionStart);
            ((LinearLayout) rowView.findViewById(R.id.subscriptionStartLL)).setVisibility(View.GONE);
            TextView txtExpiration = (TextView) rowView.findViewById(R.id.subscriptionEnd);
            TextView txtSubscriptionNextPay = (TextView) rowView.findViewById(R.id.subscriptionNextPay);
            rowView.findViewById(R.id.subscriptionNextPayLL).setVisibility(View.VISIBLE);
            TextView txtUrl = (TextView) rowView.findViewById(R.id.subscriptionurl);
            TextView txtStatus = (TextView) rowView.findViewById(R.id.status);
            TextView txtEmail = (TextView) rowView.findViewById(R.id.email);
            rowView.findViewById(R.id.email_label).setVisibility(View.INVISIBLE);
            txtEmail.setVisibility(View.INVISIBLE);

            TextView txtDate = txtExpiration;
            TextView txtNextPay = txtSubscriptionNextPay;

            txtUrl.setText("play.google.com");
            setUrl(txtUrl);

            // The end date is the purchase time plus one calendar year in a calendar for the
            // default locale, and the same value serves as both expiration and next payment.
            // SimpleDateFormat formats it in the default time zone.
            long aTime = BillingWrapper.get_instance().getInfo(subscriptionNameContainer).getPurchaseTime();

            Date env_date = new Date(aTime);
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(env_date);
            c.add(java.util.Calendar.YEAR, 1);
            Date newDate = c.getTime();
            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
            String sStart = fmt.format(env_date);
            String sEnd = fmt.format(newDate);
            String sNextPay = fmt.format(newDate);

            // A purchase that no longer auto-renews shows as cancelled, with an expiration date
            // and no next payment; a renewing one shows the reverse. In the renewing branch
            // txtDate and txtNextPay are swapped, so afterwards txtDate points at the next-payment
            // view.
            if (!BillingWrapper.get_instance().isAutoRenewing(subscriptionNameContainer)) {
                txtStatus.setText(context.getString(R.string.cancelled));
                txtSubscriptionNextPay.setText("-");
                txtExpiration.setText(sEnd);

            } else {
                txtStatus.setText(context.getString(R.string.active));
                txtExpiration.setText("-");
                txtSubscriptionNextPay.setText(sNextPay);

                TextView t = txtNextPay;
                txtNextPay = txtDate;
                txtDate = t;
            }

            View.OnClickListener l = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = String.format("https://play.google.com/store/account/subscriptions?package=%s&sku=%s",
                            context.getApplicationContext().getPackageName(), subscriptionNameContainer.getProductId());
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }

            };


            // The view txtDate now points at gets the view_date label in bold blue in place of its
            // date, and a tap on it opens the Play subscriptions page. The other view is shown in
            // normal dark text with no click handler. For a cancelled purchase the link is the
            // expiration view; for a renewing one it is the next-payment view.
            txtDate.setText(context.getString(R.string.view_date));
            txtDate.setTextColor(ContextCompat.getColor(context, R.color.blue));
            txtDate.setTypeface(null, Typeface.BOLD);
            txtNextPay.setTextColor(ContextCompat.getColor(context, R.color.black_light));
            txtNextPay.setTypeface(null, Typeface.NORMAL);

            txtDate.setOnClickListener(l);
            txtNextPay.setOnClickListener(null);

            // The email is filled from the Firebase user when an instance exists, although the
            // field stays invisible on this card.
            if (FireBaseDB.getInstance() != null)
                txtEmail.setText(FireBaseDB.getInstance().getUserEmail());

            String sSubscriptionName = "<font color=\"#309EEF\"><strong>" + subscriptionNameContainer.getTitle() + "</strong></font>";

            Button buttonSubscribeBtn = (Button) rowView.findViewById(R.id.btnManage);
            rowView.findViewById(R.id.btnLogout).setVisibility(View.GONE);

            String btnTxt = context.getString(R.string.managesubscription);
            String skuID = BillingWrapper.getProductID(subscriptionNameContainer);
            // A pending acknowledgement overrides the status text set above, whether or not the
            // purchase auto-renews.
            if (!BillingWrapper.get_instance().isAcknowledged(skuID)) {
                btnTxt += " " + context.getString(R.string.subscription_pending);
                txtStatus.setText(context.getString(R.string.subscription_pending));
            } else if (!BillingWrapper.get_instance().isAutoRenewing(subscriptionNameContainer)) {
                context.getString(R.string.cancelled_subscription);
            }

            txtName.setText(context.getString(R.string.google_play_store));
            buttonSubscribeBtn.setText(btnTxt);
            buttonSubscribeBtn.setOnClickListener(l);

            rowView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                    rowView.findViewById(R.id.btnRefreshProgress).setVisibility(View.VISIBLE);
                    // The adapter's context must be a MainActivity here, otherwise this cast
                    // throws ClassCastException.
                    MainActivity main = (MainActivity) context;
                    // Re-initialises billing with a listener that forwards every callback to a
                    // BillingListener for the activity. When the products are read, it also checks
                    // them for a purchased one.
                    BillingWrapper.get_instance().Init(main, new BillingWrapper.BillingWrapperListener() {
                        final BillingListener baseListener = new BillingListener(main);

                        @Override
                        public void OnProductsRead(List<ProductDetails> inventory) {
                            baseListener.OnProductsRead(inventory);
                            boolean hasSubscription = false;
                            // The loop stops at the first product whose state is non-zero and
                            // calls onReload once for it. If every product is in state 0, onReload
                            // is not called and only the dialog reports the result.
                            for (ProductDetails p : inventory) {
                                int result = BillingWrapper.get_instance().getState(p);
                                if (result == 0)
                                    continue;

                                listener.onReload();
                                hasSubscription = true;
                                break;
                            }
                            final boolean finalHasSubscription = hasSubscription;
                            // The result dialog is built on the main thread and shown 500 ms later
                            // through a Handler on the main looper; its OK button only dismisses
                            // it.
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(main);
                                            builder.setTitle(context.getString(R.string.google_play_store));
                                            if (!finalHasSubscription)
                                                builder.setMessage(R.string.no_google_subscription_retrieved);
                                            else
                                                builder.setMessage(R.string.google_subscription_retrieved);
                                            builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                                            AlertDialog errorDialog = builder.create();
                                            errorDialog.show();
                                        }
                                    }, 500);
                                }
                            });

                        }

                        @Override
                        public void OnConnectionStateChanged(boolean isConnected) {
                            baseListener.OnConnectionStateChanged(isConnected);
                        }

                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            baseListener.onPurchasesUpdated(billingResult, purchases);
                        }
                    });
                }
            });

        } catch (Exception e) {
            // Any exception while filling the card is printed, and the partly filled row is still
            // returned, so the page is not lost.
            e.printStackTrace();
        }
        rowView.setTag(subscriptionNameContainer);
        return rowView;
    }

    /**
     * Builds the card for an Options.Option. It shows start and end dates and hides next payment;
     * the status comes from isValid and the email from the stored personal data.
     */
    private View setupOptionView(LayoutInflater inflater, ViewGroup parent, Options.Option subscriptionNameContainer) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.subscriptionName);
        TextView txtSubscriptionStart = (TextView) rowView.findViewById(R.id.subscriptionStart);
        ((LinearLayout) rowView.findViewById(R.id.subscriptionStartLL)).setVisibility(View.VISIBLE);
        TextView txtDate = (TextView) rowView.findViewById(R.id.subscriptionEnd);
        rowView.findViewById(R.id.subscriptionNextPayLL).setVisibility(View.GONE);
        TextView txtUrl = (TextView) rowView.findViewById(R.id.subscriptionurl);
        TextView txtStatus = (TextView) rowView.findViewById(R.id.status);
        TextView txtEmail = (TextView) rowView.findViewById(R.id.email);
        rowView.findViewById(R.id.email_label).setVisibility(View.VISIBLE);
        txtEmail.setVisibility(View.VISIBLE);

        txtUrl.setText("boutique.example");
        setUrl(txtUrl);

        if (subscriptionNameContainer.isValid())
            txtStatus.setText(context.getString(R.string.valid));
        else
            txtStatus.setText(context.getString(R.string.in_valid));

        txtEmail.setText(AppSettings.getInstance().getPersonalDataEmail());
        // Get the Spanned text made by Html.fromHtml
        txtName.setText(Html.fromHtml(context.getString(R.string.ign_shop)));
        // Dates arrive as yyyy-MM-dd text and are shown as dd/MM/yyyy through dateFmt.
        txtSubscriptionStart.setText(dateFmt(subscriptionNameContainer.getSouscription_abonnement(), "yyyy-MM-dd"));
        txtDate.setText(dateFmt(subscriptionNameContainer.getExpiration_abonnement(), "yyyy-MM-dd"));

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        rowView.findViewById(R.id.btnManage).setOnClickListener(l);

        rowView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnRefreshProgress).setVisibility(View.VISIBLE);
                // Both the result and the error call onReload, so the progress indicator shown
                // just above stays until the owner rebuilds the pages.
                IGNConfiguration.updateOptions(new IGNConfiguration.IRequestCompleted<Options>() {
                    @Override
                    public void onResult(Options result) {
                        listener.onReload();
                    }

                    @Override
                    public void onError(Exception ex) {
                        listener.onReload();
                    }
                });
            }
        });
        rowView.findViewById(R.id.btnLogout).setVisibility(View.GONE);

        rowView.setTag(subscriptionNameContainer);
        return rowView;

    }

    /**
     * Reformats date text from the given pattern into dd/MM/yyyy. Text shorter than three
     * characters, including empty text, shows "-". Text the pattern cannot parse is returned
     * unchanged after its stack trace is printed. For example, with "yyyy-MM-dd", a year-month-day
     * value comes back with the day first and the year last. SimpleDateFormat parses leniently by
     * default, so out-of-range fields such as month 13 roll over into the next year instead of
     * failing.
     */
    String dateFmt(String d, String fmt) {
        if (d.isEmpty() || d.length() < 3)
            return "-";
        SimpleDateFormat oriSdf = new SimpleDateFormat(fmt);
        SimpleDateFormat destSdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            return destSdf.format(oriSdf.parse(d));
        } catch (ParseException e) {
            e.printStackTrace();
            return d;
        }
    }

    /**
     * Builds the card for a WC subscription entry. It shows start, end and next-payment dates and
     * makes Logout visible; the email comes from the stored login info when there is any.
     */
    private View setupWCOptionView(LayoutInflater inflater, ViewGroup parent, WCClientSubscriptionInfoResult.SortInfo subscriptionNameContainer) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.subscriptionName);
        TextView txtSubscriptionStart = (TextView) rowView.findViewById(R.id.subscriptionStart);
        ((LinearLayout) rowView.findViewById(R.id.subscriptionStartLL)).setVisibility(View.VISIBLE);
        TextView txtDate = (TextView) rowView.findViewById(R.id.subscriptionEnd);
        TextView txtSubscriptionNextPay = (TextView) rowView.findViewById(R.id.subscriptionNextPay);
        rowView.findViewById(R.id.subscriptionNextPayLL).setVisibility(View.VISIBLE);
        TextView txtUrl = (TextView) rowView.findViewById(R.id.subscriptionurl);
        TextView txtStatus = (TextView) rowView.findViewById(R.id.status);
        TextView txtEmail = (TextView) rowView.findViewById(R.id.email);
        rowView.findViewById(R.id.email_label).setVisibility(View.VISIBLE);
        txtEmail.setVisibility(View.VISIBLE);

        txtUrl.setText("shop.example");
        setUrl(txtUrl);

        if (IGNConfiguration.getWCLogin_info() != null)
            txtEmail.setText(IGNConfiguration.getWCLogin_info().getUsername());
        // Get the Spanned text made by Html.fromHtml
        txtName.setText(Html.fromHtml(context.getString(R.string.lanmelia_shop)));

        // The raw status is upper-cased and each known token is replaced by its localised string.
        // PENDING-CANCEL must be replaced before PENDING, otherwise "PENDING-CANCEL" would become
        // the pending text followed by "-CANCEL". A status that matches no token is shown
        // upper-cased as received.
        String status = subscriptionNameContainer.getSubscription().getStatus().toUpperCase();
        String sACTIVE = context.getString(R.string.active);
        String sPENDINGCANCEL = context.getString(R.string.pending_cancel);
        String sPENDING = context.getString(R.string.pending);
        String sONHOLD = context.getString(R.string.on_hold);
        String sNOSUB = context.getString(R.string.no_sub);
        status = status.replace("ACTIVE", sACTIVE);
        status = status.replace("PENDING-CANCEL", sPENDINGCANCEL);
        status = status.replace("PENDING", sPENDING);
        status = status.replace("ON-HOLD", sONHOLD);
        status = status.replace("NO-SUB", sNOSUB);

        txtStatus.setText(status);

        // Timestamps arrive as yyyy-MM-dd HH:mm:ss, and only the date part is shown after
        // reformatting.
        txtSubscriptionStart.setText(dateFmt(subscriptionNameContainer.getSubscription().getSchedule_start(), "yyyy-MM-dd HH:mm:ss"));
        txtDate.setText(dateFmt(subscriptionNameContainer.getSubscription().getSchedule_end(), "yyyy-MM-dd HH:mm:ss"));

        txtSubscriptionNextPay.setText(dateFmt(subscriptionNameContainer.getSubscription().getNext_payment_date(), "yyyy-MM-dd HH:mm:ss"));
        rowView.findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMessage m = new DialogMessage(context, null, context.getString(R.string.lanmelia_account_logout), context.getString(R.string.logout), DialogMessage.Buttons.OK_BACK);
                m.setCallback(new DialogMessage.DialogMessageCB() {
                    @Override
                    public void onOKPressed() {
                        // Confirming clears the stored customer info and removes the first element
                        // equal to this entry from the shared list, then notifies the adapter.
                        // Because getItemPosition returns POSITION_NONE, the pager then rebuilds
                        // all remaining pages.
                        IGNConfiguration.setWCCustomer_info(null, null);
                        values.remove(subscriptionNameContainer);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onBackPressed() {
                        ;
                    }
                });
                m.show();
            }
        });


        rowView.findViewById(R.id.btnManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manage opens the shop's management address taken from a string resource.
                openUrl(context.getString(R.string.lanmelia_eshop_url_manage));
            }
        });
        rowView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnRefreshProgress).setVisibility(View.VISIBLE);
                // Either outcome calls onReload, so the progress indicator stays until the owner
                // rebuilds the pages.
                IGNConfiguration.updateWCCommerce(new IGNConfiguration.IRequestCompleted<WCClientSubscriptionInfoResult>() {
                    @Override
                    public void onResult(WCClientSubscriptionInfoResult result) {
                        listener.onReload();
                    }

                    @Override
                    public void onError(Exception ex) {
                        listener.onReload();
                    }
                });
            }
        });
        rowView.setTag(subscriptionNameContainer);
        return rowView;
    }

    /**
     * Builds the card for an AVCConnectResponse. The status is either active or no-subscription,
     * depending on isValid. Next payment and Manage are hidden, and Logout clears the stored AVC
     * customer info.
     */
    private View setupAVCOptionView(LayoutInflater inflater, ViewGroup parent, AVCConnectResponse subscriptionNameContainer) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);

        TextView txtName = (TextView) rowView.findViewById(R.id.subscriptionName);
        TextView txtSubscriptionStart = (TextView) rowView.findViewById(R.id.subscriptionStart);
        ((LinearLayout) rowView.findViewById(R.id.subscriptionStartLL)).setVisibility(View.VISIBLE);
        TextView txtDate = (TextView) rowView.findViewById(R.id.subscriptionEnd);
        TextView txtSubscriptionNextPay = (TextView) rowView.findViewById(R.id.subscriptionNextPay);
        rowView.findViewById(R.id.subscriptionNextPayLL).setVisibility(View.GONE);
        TextView txtUrl = (TextView) rowView.findViewById(R.id.subscriptionurl);
        TextView txtStatus = (TextView) rowView.findViewById(R.id.status);
        TextView txtEmail = (TextView) rowView.findViewById(R.id.email);
        rowView.findViewById(R.id.email_label).setVisibility(View.VISIBLE);
        txtEmail.setVisibility(View.VISIBLE);

        txtUrl.setText(R.string.avc_eshop_url);
        setUrl(txtUrl);

        txtEmail.setText(subscriptionNameContainer.getEmail());
        // Get the Spanned text made by Html.fromHtml
        txtName.setText(Html.fromHtml(context.getString(R.string.au_vieux_campeur)));

        subscriptionNameContainer.getSubscription_name();
        String status;
        String sACTIVE = context.getString(R.string.active);
        String sPENDINGCANCEL = context.getString(R.string.pending_cancel);
        String sPENDING = context.getString(R.string.pending);
        String sONHOLD = context.getString(R.string.on_hold);
        String sNOSUB = context.getString(R.string.no_sub);
        if (!subscriptionNameContainer.isValid())
            status = sNOSUB;
        else status = sACTIVE;

        txtStatus.setText(status);

        txtSubscriptionStart.setText(dateFmt(subscriptionNameContainer.getStart_date(), "yyyy-MM-dd HH:mm:ss"));
        txtDate.setText(dateFmt(subscriptionNameContainer.getExpiration_date(), "yyyy-MM-dd HH:mm:ss"));

        txtSubscriptionNextPay.setText(dateFmt(subscriptionNameContainer.getLast_renew_date(), "yyyy-MM-dd HH:mm:ss"));
        rowView.findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
        rowView.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMessage m = new DialogMessage(context, null, context.getString(R.string.au_viewx_camper_account_logout), context.getString(R.string.logout), DialogMessage.Buttons.OK_BACK);
                m.setCallback(new DialogMessage.DialogMessageCB() {
                    @Override
                    public void onOKPressed() {
                        IGNConfiguration.setAvCCustomer_info(null, null);
                        values.remove(subscriptionNameContainer);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onBackPressed() {
                        ;
                    }
                });
                m.show();
            }
        });

        rowView.findViewById(R.id.btnManage).setVisibility(View.GONE);
        rowView.findViewById(R.id.btnManage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(context.getString(R.string.avc_eshop_url_manage));
            }
        });
        rowView.findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
                rowView.findViewById(R.id.btnRefreshProgress).setVisibility(View.VISIBLE);
                // The stored login options are JSON that is read into a WCLoginRequest. An empty
                // string returns at once, with no login attempt and no onReload call.
                String wcLogin = AppSettings.getInstance().getAVCLoginOptions();

                if (wcLogin.isEmpty())
                    return;

                // Exceptions thrown while parsing or starting the login are caught and still
                // trigger onReload, as both network callbacks do.
                try {
                    Gson gson = new Gson();
                    WCLoginRequest loginRequest = gson.fromJson(wcLogin, WCLoginRequest.class);
                    Avc.getInstance().login(loginRequest.getUsername(), loginRequest.getPassword(), new Callback<ArrayList<AVCConnectResponse>>() {
                        @Override
                        public void onResponse(Call<ArrayList<AVCConnectResponse>> call, Response<ArrayList<AVCConnectResponse>> response) {
                            listener.onReload();
                        }

                        @Override
                        public void onFailure(Call<ArrayList<AVCConnectResponse>> call, Throwable t) {
                            listener.onReload();
                        }
                    });
                } catch (Exception ex) {
                    listener.onReload();
                }
            }
        });
        rowView.setTag(subscriptionNameContainer);
        return rowView;
    }

    /**
     * Replaces the whole list and notifies the pager; with POSITION_NONE every page is recreated
     * from the new list.
     */
    public void setData(ArrayList<Object> values) {
        this.values = values;
        notifyDataSetChanged();
    }

    /**
     * Starts a view intent for the URL from the adapter's context; if no app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    void openUrl(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(url));
        context.startActivity(myIntent);
    }


    void setUrl(TextView txt) {
        txt.setTextColor(ContextCompat.getColor(context, R.color.blue));

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://" + txt.getText().toString();
                openUrl(url);
            }
        });
    }
}
