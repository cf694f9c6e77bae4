/*
 * Renders a mixed list of subscription entries as list rows, with a separate row builder for each
 * of three item kinds: store subscription products, account options and shop subscriptions.
 * getView picks the builder by the item's exact runtime class and inflates a fresh row every time,
 * without reusing recycled views. Store rows read purchase state from the BillingWrapper
 * singleton. Their button either starts a purchase or opens the store's subscription management
 * page. Shop rows offer a confirmed logout that clears the stored customer info and drops the row
 * from the list. setData replaces the list and redraws.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.Options;
import lanmelia.ignrando.APIS.IGN.Models.WooCommerce.WCClientSubscriptionInfoResult;
import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.R;
import lanmelia.ignrando.dialogs.DialogMessage;

public class SubscriptionsAdapter extends ArrayAdapter<Object> {
    private final Context context;
    private ArrayList<Object> values;

    public SubscriptionsAdapter(Context context, ArrayList<Object> values) {
        // The -1 layout resource is never inflated, because getView builds each row from its own
        // layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Object val = values.get(position);

        // Matching uses class equality, not instanceof, so a subclass of any of these types
        // matches none of them and falls through to returning convertView unchanged.
        if ( val.getClass() == Options.Option.class )
            return setupOptionView(inflater, parent, (Options.Option)val);
        else {
            if (val.getClass() == ProductDetails.class) {
                return setupGoogleSubView(inflater, parent, (ProductDetails) val);
            } else {
                if (val.getClass() == WCClientSubscriptionInfoResult.SortInfo.class)
                    return setupWCOptionView(inflater, parent, (WCClientSubscriptionInfoResult.SortInfo) val);

            }
        }
        return convertView;
    }

    private View setupGoogleSubView(LayoutInflater inflater, ViewGroup parent, final ProductDetails val) {
        View rowView = inflater.inflate(R.layout.list_subscription_google_item, parent, false);
        TextView txt = rowView.findViewById(R.id.subscriptionDesc);

        String productID = BillingWrapper.getProductID(val);
        // One specific product id selects the second description string and any other id selects
        // the first; the chosen string's [PRICE] placeholder is filled further down.
        int descRes = productID.compareTo("ignrando.android.oaci_maps.1y")==0?R.string.subscription_google_2:R.string.subscription_google_1;

        String desc = val.getDescription();

        String price="";
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = val.getSubscriptionOfferDetails();
        StringBuilder str = new StringBuilder(desc+"\n");
        // Appends every pricing phase of every offer as "price / period". price ends up holding
        // the last phase seen, and that value replaces [PRICE] in the description.
        for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails)
        {
            for( ProductDetails.PricingPhase phase: subscriptionOfferDetail.getPricingPhases().getPricingPhaseList()){
                price = phase.getFormattedPrice();
                str.append(String.format("%s / %s\n",phase.getFormattedPrice(), phase.getBillingPeriod()));
            }
        }
        txt.setText(str);
        // A non-zero state is treated as already subscribed, so the button reads manage instead of
        // subscribe. An unacknowledged purchase adds a pending note to the button title. An
        // acknowledged one that no longer auto-renews adds a red cancelled paragraph to the
        // description.
        int stat = BillingWrapper.get_instance().getState(val);
        String descr = getContext().getString(descRes).replace("[PRICE]",price);
        String btnTitle = context.getString(stat!=0?R.string.managesubscription:R.string.subscribe);
        if ( stat != 0 ) {
            if (!BillingWrapper.get_instance().isAcknowledged(productID))
                btnTitle += " "+context.getString(R.string.subscription_pending);
            else {
                boolean ok = BillingWrapper.get_instance().isAutoRenewing(val);
                if (!ok)
                    descr += "<br/><p style=\"color:red\">"+context.getString(R.string.cancelled_subscription)+"</p>";
            }
        }
        // Html.fromHtml interprets the markup appended above, including the red cancelled
        // paragraph.
        txt.setText(Html.fromHtml(descr));

        Button b = rowView.findViewById(R.id.btnSubscribe);
        b.setText(btnTitle);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stat is captured at bind time, so the action matches the state the row shows. A
                // zero state starts the purchase flow. Otherwise an ACTION_VIEW intent opens the
                // store's subscription page for this app's package name and the product id.
                if ( stat == 0 )
                    BillingWrapper.get_instance().StartProductPurchase(val);
                else {
                    String url = String.format("https://play.google.com/store/account/subscriptions?package=%s&sku=%s", getContext().getApplicationContext().getPackageName(), val.getProductId());
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        return rowView;
    }

    private View setupOptionView(LayoutInflater inflater, ViewGroup parent, final Options.Option val) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);
        TextView txtName = rowView.findViewById(R.id.subscriptionName);
        TextView txtStart = rowView.findViewById(R.id.subscriptionStart);
        TextView txtEnd = rowView.findViewById(R.id.subscriptionEnd);
        TextView txtUrl = rowView.findViewById(R.id.subscriptionurl);
        txtUrl.setText("ignrando.fr");

        // A valid option gets the blue frame and an invalid one the bordered frame. Start and end
        // dates each turn opaque red when their own check fails, and opaque black otherwise.
        if ( val.isValid() )
            rowView.findViewById(R.id.main_item_frame).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_blue_background_disabled));
        else
            rowView.findViewById(R.id.main_item_frame).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_back_normal_border));

        if ( !val.isValidEnd() )
            txtEnd.setTextColor(0xFFFF0000);
        else
            txtEnd.setTextColor(0xFF000000);
        if ( !val.isValidStart() )
            txtStart.setTextColor(0xFFFF0000);
        else
            txtStart.setTextColor(0xFF000000);

        // Four known option codes map to localized names. An unknown code leaves resid at 0, and
        // the raw code is shown instead. Both go through Html.fromHtml, so the resource strings
        // may carry markup.
        int resid = 0;
        if ( val.getCode_option().compareTo("ignfr.1an")==0 )
            resid = R.string.subscription_ign_1;
        else if ( val.getCode_option().compareTo("ignfr.1mois")==0 )
            resid = R.string.subscription_ign_1a;
        else if ( val.getCode_option().compareTo("oaci.1an")==0 )
            resid = R.string.subscription_ign_2;
        else if ( val.getCode_option().compareTo("oaci.1mois")==0 )
            resid = R.string.subscription_ign_2a;

        txtName.setText(Html.fromHtml(resid > 0 ? getContext().getString(resid) : val.getCode_option()));
        txtStart.setText(val.getSouscription_abonnement());
        txtEnd.setText(val.getExpiration_abonnement());

        View btn = rowView.findViewById(R.id.btnLogout);
        // Account options have no logout action, so the button in the shared layout is hidden.
        btn.setVisibility(View.GONE);

        return rowView;
    }

    private View setupWCOptionView(LayoutInflater inflater, ViewGroup parent, final WCClientSubscriptionInfoResult.SortInfo val) {
        View rowView = inflater.inflate(R.layout.list_subscription_ign_item, parent, false);
        TextView txtName = rowView.findViewById(R.id.subscriptionName);
        TextView txtStart = rowView.findViewById(R.id.subscriptionStart);
        TextView txtEnd = rowView.findViewById(R.id.subscriptionEnd);
        TextView txtUrl = rowView.findViewById(R.id.subscriptionurl);
        txtUrl.setText("shop.example");

        if (val.isValid()) {
            rowView.findViewById(R.id.main_item_frame).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_blue_background_disabled));
        } else {
            rowView.findViewById(R.id.main_item_frame).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_back_normal_border));
        }

        if (!val.isValidEnd())
            txtEnd.setTextColor(0xFFFF0000);
        else
            txtEnd.setTextColor(0xFF000000);

        if (!val.isValidStart())
            txtStart.setTextColor(0xFFFF0000);
        else
            txtStart.setTextColor(0xFF000000);

        // The title is the product name followed by the upper-cased subscription status in
        // parentheses. The end field shows the next payment date.
        txtName.setText(val.getName() + " (" + val.getSubscription().getStatus().toUpperCase() + ")");
        txtStart.setText(val.getSubscription().getSchedule_start());
        txtEnd.setText(val.getSubscription().getNext_payment_date());

        View btn = rowView.findViewById(R.id.btnLogout);

        // Logout asks for confirmation first. Only OK clears the stored customer info, removes
        // this row's entry from values and redraws; back does nothing.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMessage dlg =
                        new DialogMessage(SubscriptionsAdapter.this.getContext(),
                                SubscriptionsAdapter.this.getContext().getString(R.string.lanmelia_account_logout),
                                SubscriptionsAdapter.this.getContext().getString(R.string.are_you_sure),
                                SubscriptionsAdapter.this.getContext().getString(R.string.logout),
                                DialogMessage.Buttons.OK_BACK);
                dlg.setCallback(new DialogMessage.DialogMessageCB() {
                    @Override
                    public void onOKPressed() {
                        IGNConfiguration.setWCCustomer_info(null, null);
                        values.remove(val);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onBackPressed() {
                    }
                });
                dlg.show();
            }
        });

        return rowView;
    }

    public void setData(ArrayList<Object> val) {
        // Replaces the list that getView and the logout handler read from, then redraws.
        values = val;
        notifyDataSetChanged();
    }

}
