/*
 * Hosts the account pages in a ViewPager2 tied to a TabLayout through TabLayoutMediator, with
 * swiping disabled so pages change only by tab or SelectPage. Login, service-stop and permission
 * results are forwarded to the child pages through their static getInstance accessors, skipping
 * any that return null. SelectPage stores a request made while no view exists, and onCreateView
 * replays it. Selecting tab 1 refreshes the billing product list, after which the subscription
 * page reloads.
 */
package lanmelia.ignrando.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import lanmelia.ignrando.GoogleBilling.BillingWrapper;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.AccountTabAdapter;

public class fragmentAccount extends Fragment {
    public static fragmentAccount newInstance() {
        // Plain factory; no arguments bundle is attached.
        return new fragmentAccount();
    }

    /**
     * Non-null only between onCreateView and onDestroyView. SelectPage uses this to decide whether
     * to defer.
     */
    ViewPager2 viewPager = null;
    /**
     * -1 means no pending selection. selectedPageAction is only read together with it.
     */
    int selectedPage = -1;
    int selectedPageAction = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account, container, false);

        viewPager = root.findViewById(R.id.viewpager);
        // ViewPager2 keeps up to five pages on each side of the current one created while off
        // screen.
        viewPager.setOffscreenPageLimit(5);

        // Disable the sliding functionality
        viewPager.setUserInputEnabled(false);
        final AccountTabAdapter adapter = new AccountTabAdapter(getActivity());
        viewPager.setAdapter(adapter);

        tabLayout = root.findViewById(R.id.account_tabs);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(adapter.getPageTitle(position));
                    }
                });
        // attach builds the tabs from the adapter right away, so they exist before the pending
        // selection below is replayed.
        tabLayoutMediator.attach();

        // Pushes the current login state to whichever child pages already exist.
        LoginResult();

        // Replays a selection stored by SelectPage, then marks it consumed. Only the page index is
        // reset.
        if (selectedPage > -1) {
            SelectPage(selectedPage, selectedPageAction);
            selectedPage = -1;
        }
        return root;
    }

    TabLayout tabLayout = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Space space = view.findViewById(R.id.notchSpacer);
        ViewUtils.setStatusBarHeightSpacer(getActivity(), space);

        // Registered on each new view and removed in onDestroy.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    // Tab selected listener
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Position 1 is the page that SelectPage's action 1 also treats as the subscription
            // page.
            if (tab.getPosition() == 1) {
                // When selecting the view refresh the list
                RefreshSubscriptions();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private void RefreshSubscriptions() {
        // Only OnProductsRead acts. The connection and purchase callbacks are ignored here.
        BillingWrapper.get_instance().RefreshProductsList(new BillingWrapper.BillingWrapperListener() {
            @Override
            public void OnProductsRead(List<ProductDetails> result) {
                if (fragmentAccountSubscription.getInstance() != null)
                    fragmentAccountSubscription.getInstance().LoginResult();
            }

            @Override
            public void OnConnectionStateChanged(boolean isConnected) {

            }

            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // tabLayout is still set here, because onDestroyView clears only viewPager.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Nulling the pager makes later SelectPage calls defer until the next onCreateView.
        viewPager = null;
        super.onDestroyView();
    }

    public void SelectPage(int index, int action) {
        // Before onCreateView, or after onDestroyView, the pager is null, so the request is stored
        // and replayed there.
        if (viewPager == null) {
            // Postpone selection until fragment creation
            selectedPage = index;
            selectedPageAction = action;
        } else {
            // Posted to the view's message queue, so it runs after the current call returns.
            // requireNonNull throws if no tab exists at index.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    Objects.requireNonNull(tabLayout.getTabAt(index)).select();
                    // Action 1 on page 1 also asks the subscription page to fetch subscriptions,
                    // if that page exists when the runnable runs.
                    if (index == 1 && action == 1)
                        if (fragmentAccountSubscription.getInstance() != null) {
                            fragmentAccountSubscription.getInstance().RetrieveSubscriptions();
                        }
                }
            });
        }
    }

    public void LoginResult() {
        // Each child page is reached through its own static instance and skipped when that is
        // null.
        if (fragmentAccountMyData.getInstance() != null)
            fragmentAccountMyData.getInstance().LoginResult();
        if (fragmentAccountSubscription.getInstance() != null)
            fragmentAccountSubscription.getInstance().LoginResult();
    }

    public void RefreshUIOnStopService() {
        if (fragmentAccountMyData.getInstance() != null)
            fragmentAccountMyData.getInstance().RefreshUIOnStopService();
    }

    public void PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the settings page receives permission results.
        if (fragmentAccountSettings.getInstance() != null)
            fragmentAccountSettings.getInstance().PermissionsResult(requestCode, permissions, grantResults);
    }
}
