/*
 * Shows one community's page as a panel with three tabs (description, routes, points of interest)
 * and a follow/unfollow button. setRoute records the community result and its local DB_Commune
 * row, works out the follow state, sets the title and opens the description tab. showFragment
 * hides the previous tab container and shows the requested one, handing it lastRoute and commune.
 * Following and unfollowing go to the WeTrek service when the result is a WeTrek entry with a
 * positive id, and to the IGN Client otherwise. On success they resync favourite communes through
 * MainActivity, then update the button and reload fragmentIGNCommunes on the UI thread.
 */
package lanmelia.ignrando.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Controllers.Client;
import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautePutDelResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_FavorisSetResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.databinding.FragmentCommuneDetailsBinding;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentCommuneInfo extends CustomRelativeLayout{

    /**
     * Stays null until onMainViewCreated, so setRoute, showFragment, setFavButton and SelectItem
     * must only run after the view has been created.
     */
    FragmentCommuneDetailsBinding bind = null;

    /**
     * Tab ids compared against lastFragment; the switches in showFragment match only these three
     * values.
     */
    final int FRAGMENT_DETAILS = 1;
    final int FRAGMENT_ROUTES = 2;
    final int FRAGMENT_POIS = 3;

    /**
     * -1 means no tab shown yet, so the first showFragment call always switches and its hide step
     * matches no case.
     */
    int lastFragment = -1;
    /**
     * Mirrors the button's state; setRoute and setFavButton write it, and the click listener reads
     * it to choose between the unfollow dialog and a direct follow.
     */
    private boolean isFollowed = false;

    /**
     * Result handed to whichever tab container showFragment makes visible.
     */
    CommunauteInfoResult lastRoute = null;

    /**
     * Pending result that onMainViewCreated and the end of showFragment apply through setRoute;
     * setRoute resets it to null, so each pending result is applied once.
     */
    CommunauteInfoResult lastRoute_skip = null;
    DB_Commune commune = null;

    ColorStateList csEnabled = null;
    ColorStateList csDisabled = null;


    /**
     * The three constructors match the standard View constructors so the panel can be built in
     * code or inflated from XML; the binding itself is only set up in onMainViewCreated.
     */
    public fragmentCommuneInfo(Context context) {
        super(context);
    }

    public fragmentCommuneInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentCommuneInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast throws ClassCastException if the view's context is not a MainActivity.
     */
    private MainActivity getActivity()
    {
        return (MainActivity)getContext();
    }


    /**
     * Binds the layout, prepares the three tab containers and wires the back button to hide the
     * panel through the map fragment; each tab button goes through showFragment, so tapping the
     * current tab does nothing.
     */
    @Override
    protected void onMainViewCreated(View v) {

        this.csEnabled = AppCompatResources.getColorStateList(getContext(),R.color.blue_button_enabled);
        this.csDisabled =AppCompatResources.getColorStateList(getContext(),R.color.blue_button_disabled);

        bind = FragmentCommuneDetailsBinding.bind(v);

        // initView runs on each container before any DisplayRoute can reach it through
        // showFragment or setRoute.
        bind.fragmentContainerDesc.initView();
        bind.fragmentContainerRoutes.initView();
        bind.fragmentContainerPois.initView();
        bind.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getFragmentMap().HideFragment();
            }
        });

        bind.buttonDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(FRAGMENT_DETAILS,false);
            }
        });
        bind.buttonRoutes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(FRAGMENT_ROUTES,false);
            }
        });
        bind.buttonPois.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(FRAGMENT_POIS,false);
            }
        });

        // Applies a result that was stored before the view existed, then makes sure the
        // description tab is the one shown.
        if (lastRoute_skip!=null)
        {
            setRoute(lastRoute_skip,commune);
            showFragment(FRAGMENT_DETAILS,false);
        }
    }

    /***
     * On détermine le point haut du panel, quand caché
     */
    private float calculatePanelSize()
    {
        //On calcule la taille de la zone fragment
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // From API level R the height and width come from the current window bounds; older
        // versions fill displayMetrics through the default display instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
        {
            displayMetrics.heightPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            displayMetrics.widthPixels = ((MainActivity)getContext()).getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        else
            ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        //On calcule la taille du haut
        float ret = DisplayUnitsConvert.getScreenZoomScale()*10 + 52;


        DisplayUnitsConvert.isUserUsesGestures();

        // ret is a percentage of the screen height: with a zoom scale of 1.0, ret is 1.0*10 + 52 =
        // 62, and a 2000 px tall window gives 2000*62/100 = 1240 px.
        return (displayMetrics.heightPixels*ret) / 100;

    }

    /**
     * Returns one of the three tab ids, or -1 before any tab has been shown.
     */
    public int getLastFragment()
    {
        return lastFragment;
    }

    // Only switches when the fragment changes and force is not set
    void showFragment(int id, boolean force) {
        if (id == lastFragment || force)
            return;


        // The selected tab's label turns blue and the other two gray, so exactly one label is
        // highlighted after each switch.
        int colorEnabled = ContextCompat.getColor(getContext(), R.color.blue_button_enabled);
        int colorDisabled = ContextCompat.getColor(getContext(), R.color.gray_button_enabled);

        bind.buttonDescription.setTextColor(id==FRAGMENT_DETAILS?colorEnabled:colorDisabled);
        bind.buttonRoutes.setTextColor(id==FRAGMENT_ROUTES?colorEnabled:colorDisabled);
        bind.buttonPois.setTextColor(id==FRAGMENT_POIS?colorEnabled:colorDisabled);

        //On cache l'ancien fragment
        switch (lastFragment) {
            case FRAGMENT_DETAILS:
                bind.fragmentContainerDesc.setVisibility(View.GONE);
                break;
            case FRAGMENT_ROUTES:
               bind.fragmentContainerRoutes.setVisibility(View.GONE);
               break;
            case FRAGMENT_POIS:
                bind.fragmentContainerPois.setVisibility(View.GONE);
                break;
        }

        // lastFragment is updated between hiding the old container and showing the new one, so the
        // second switch acts on the requested tab.
        lastFragment = id;

        //On affiche le nouveau
        switch (lastFragment) {
            // Each tab is refreshed with the current lastRoute every time it becomes visible; the
            // routes and POI tabs also receive commune and true.
            case FRAGMENT_DETAILS:
                bind.fragmentContainerDesc.setVisibility(View.VISIBLE);
                bind.fragmentContainerDesc.DisplayRoute(lastRoute);
                break;
            case FRAGMENT_ROUTES:
                bind.fragmentContainerRoutes.setVisibility(View.VISIBLE);
                bind.fragmentContainerRoutes.DisplayRoute(lastRoute,commune,true);
                break;
            case FRAGMENT_POIS:
                bind.fragmentContainerPois.setVisibility(View.VISIBLE);
                bind.fragmentContainerPois.DisplayRoute(lastRoute,commune,true);
                break;
        }

        // If a result is still pending, setRoute applies it (clearing lastRoute_skip) and the
        // panel returns to the description tab; the second call returns early when details is
        // already current.
        if (lastRoute_skip!=null)
        {
            setRoute(lastRoute_skip,commune);

            showFragment(FRAGMENT_DETAILS,false);

        }


    }


    /**
     * Loads a community into the panel; bind must already exist. commune may be null, which leaves
     * the community shown as not followed.
     */
    public void setRoute(CommunauteInfoResult route, DB_Commune commune)
    {
        this.commune = commune;

        // The follow button is hidden when the result's IGN id, as a string, equals the commune
        // stored in IGNConfiguration.getMyCommune().
        if (Objects.equals(IGNConfiguration.getMyCommune(), String.valueOf(route.getIgn_id())))
            bind.flagFavorite.setVisibility(GONE);
        else
            bind.flagFavorite.setVisibility(VISIBLE);


        // Follow state: false with no DB row; true when the row's suggested value is null;
        // otherwise true only if getCommuneByID(context, id, true, 0) finds a row.
        isFollowed = false;

        if (commune!=null)
        {

            if (commune.getSuggested()==null)
                isFollowed = true;
            else
                isFollowed = (DB_Commune.getCommuneByID(getContext(),commune.getIgn_id(),true,0) != null);
        }

        setFavButton(isFollowed);

        bind.routetitle.setText(route.getCommunaute().getNom());

        lastRoute = route;
        lastRoute_skip = null;

        // The description is pushed directly because showFragment returns early when the details
        // tab is already current and would not refresh it.
        bind.fragmentContainerDesc.DisplayRoute(route);
        showFragment(FRAGMENT_DETAILS,false);

        // The listener is replaced on each setRoute call so that it captures the current route.
        bind.flagFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // A confirmation dialog appears only when a DB row exists and the community is
                // followed; every other case follows straight away.
                if (fragmentCommuneInfo.this.commune!=null && isFollowed) {
                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                    b.setTitle(getContext().getString(R.string.unfollow_commune_title));
                    b.setMessage(getContext().getString(R.string.unfollow_commune_warn));
                    b.setCancelable(true);

                    b.setPositiveButton(R.string.unfollow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unfollowCommunity(route);
                            dialog.dismiss();
                        }
                    });
                    b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    b.show();
                    return;
                }
                followCommunity(route);


            }
        });


    }

    /**
     * Shows a wait dialog and sends a follow request. Every response and failure path dismisses
     * the dialog as soon as the server answers, before the favourites sync runs.
     */
    private void followCommunity(CommunauteInfoResult route) {

        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(),getContext().getString(R.string.please_wait));
        dlg.show();

        // WeTrek is used only when the result is flagged WeTrek and its id is above zero; the long
        // id is narrowed to int for the call.
        if (route.isWeTrek() && route.getWeTrek_id()>0)
        {
            WeTrek.getInstance().setFavoris((int)route.getWeTrek_id(), "communaute", true, getActivity(), new Callback<WT_FavorisSetResponse>() {
                @Override
                public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {

                    dlg.dismiss();

                    // For WeTrek, success means an HTTP success status; the IGN branch below
                    // checks the body's isSuccess flag instead.
                    if (response.isSuccessful()) {
                        // The resync asks for a forced update that does not cover all entries and
                        // reports no pending adds. OnResult posts to the UI thread and marks the
                        // button as followed whatever req_success is.
                        getActivity().SyncFavoritesCommunes(null, false, true, new DB_Commune.OnSyncResult() {
                            @Override
                            public boolean forceUpdate() {
                                return true;
                            }

                            @Override
                            public boolean updateAll() {
                                return false;
                            }

                            @Override
                            public void OnResult(boolean req_success) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFavButton(true);
                                        // Reloads the communes list fragment so it reflects the
                                        // newly followed community.
                                        fragmentIGNCommunes.reloadData();
                                    }
                                });
                            }

                            @Override
                            public boolean hasPendingAdding(boolean showToast) {
                                return false;
                            }

                            @Override
                            public void addedFavorite() {

                            }
                        });
                    }


                }

                @Override
                public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                    dlg.dismiss();

                }
            });
        }
        else {

            Client.getInstance().followCommunautes(route.getIgn_id(), new Callback<CommunautePutDelResponse>() {
                @Override
                public void onResponse(Call<CommunautePutDelResponse> call, Response<CommunautePutDelResponse> response) {
                    dlg.dismiss();

                    // A null body or a false isSuccess leaves the button unchanged; the dialog has
                    // already been dismissed.
                    if (response.body()!=null && response.body().isSuccess())
                    {
                        getActivity().SyncFavoritesCommunes(null, false, true, new DB_Commune.OnSyncResult() {
                            @Override
                            public boolean forceUpdate() {
                                return true;
                            }

                            @Override
                            public boolean updateAll() {
                                return false;
                            }

                            @Override
                            public void OnResult(boolean req_success) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setFavButton(true);
                                        fragmentIGNCommunes.reloadData();
                                    }
                                });


                            }

                            @Override
                            public boolean hasPendingAdding(boolean showToast) {
                                return false;
                            }

                            @Override
                            public void addedFavorite() {

                            }
                        });
                    }


                }

                @Override
                public void onFailure(Call<CommunautePutDelResponse> call, Throwable t) {
                    dlg.dismiss();


                }
            });



        }


    }


    /**
     * Mirrors followCommunity with the favourite set to false. Here the dialog is dismissed on the
     * UI thread right after the resync is started, not when the server answers.
     */
    private void unfollowCommunity(CommunauteInfoResult route) {

        PleaseWaitDialog dlg = new PleaseWaitDialog(getContext(),getContext().getString(R.string.please_wait));
        dlg.show();


        if (route.isWeTrek() && route.getWeTrek_id()>0)
        {

            WeTrek.getInstance().setFavoris((int)route.getWeTrek_id(), "communaute", false, getActivity(), new Callback<WT_FavorisSetResponse>() {
                @Override
                public void onResponse(Call<WT_FavorisSetResponse> call, Response<WT_FavorisSetResponse> response) {

                    if (response.isSuccessful()) {

                        // The resync is launched from the UI thread, and its OnResult posts back
                        // to the UI thread again before changing the button.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                getActivity().SyncFavoritesCommunes(null, false, true, new DB_Commune.OnSyncResult() {
                                    @Override
                                    public boolean forceUpdate() {
                                        return true;
                                    }

                                    @Override
                                    public boolean updateAll() {
                                        return false;
                                    }

                                    @Override
                                    public void OnResult(boolean req_success) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After the resync reports back, the button shows
                                                // the community as not followed and the communes
                                                // list is reloaded.
                                                setFavButton(false);
                                                fragmentIGNCommunes.reloadData();
                                            }
                                        });
                                    }

                                    @Override
                                    public boolean hasPendingAdding(boolean showToast) {
                                        return false;
                                    }

                                    @Override
                                    public void addedFavorite() {

                                    }
                                });

                                // Dismissed as soon as the sync has been started, not when it
                                // finishes.
                                dlg.dismiss();

                            }
                        });

                    }
                    else
                    {
                        // A non-success HTTP status only closes the dialog and leaves the button
                        // showing as followed.
                        dlg.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<WT_FavorisSetResponse> call, Throwable t) {
                    dlg.dismiss();

                }
            });


        }
        else {

            // IGN branch: unlike the follow path, a null body and a false isSuccess are checked
            // separately, and each only dismisses the dialog.
            Client.getInstance().removeCommunautes(route.getIgn_id(), new Callback<CommunautePutDelResponse>() {
                @Override
                public void onResponse(Call<CommunautePutDelResponse> call, Response<CommunautePutDelResponse> response) {

                    if (response.body() != null) {
                        if (response.body().isSuccess()) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    getActivity().SyncFavoritesCommunes(null, false,true, new DB_Commune.OnSyncResult() {
                                        @Override
                                        public boolean forceUpdate() {
                                            return true;
                                        }

                                        @Override
                                        public boolean updateAll() {
                                            return false;
                                        }

                                        @Override
                                        public void OnResult(boolean req_success) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setFavButton(false);
                                                    fragmentIGNCommunes.reloadData();
                                                }
                                            });
                                        }

                                        @Override
                                        public boolean hasPendingAdding(boolean showToast) {
                                            return false;
                                        }

                                        @Override
                                        public void addedFavorite() {

                                        }
                                    });

                                    dlg.dismiss();

                                }
                            });


                        }
                        else
                            dlg.dismiss();
                    }
                    else
                        dlg.dismiss();
                }

                @Override
                public void onFailure(Call<CommunautePutDelResponse> call, Throwable t) {
                    dlg.dismiss();


                }
            });
        }

    }

    /**
     * The argument becomes isFollowed; true shows the followed text, tick icon and followed
     * background, and false shows the follow text, add icon and follow background.
     */
    private void setFavButton(boolean sync_ok) {

        this.isFollowed = sync_ok;



        if (sync_ok)
        {
            bind.flagFavorite.setText(getContext().getString(R.string.followed));
            bind.flagFavorite.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(),R.drawable.icon_tick),null,null,null);
            bind.flagFavorite.setBackground(AppCompatResources.getDrawable(getContext(),R.drawable.back_followed));
        }
        else
        {
            bind.flagFavorite.setText(getContext().getString(R.string.follow));
            bind.flagFavorite.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(),R.drawable.icon_add),null,null,null);
            bind.flagFavorite.setBackground(AppCompatResources.getDrawable(getContext(),R.drawable.back_follow));


        }




    }



    /**
     * Passes the item id only to the routes or POI container, and only when that tab is current;
     * on the details tab, or before any tab is shown, the call does nothing.
     */
    public void SelectItem(int id)
    {
        if (getLastFragment()== FRAGMENT_ROUTES)
        {
            bind.fragmentContainerRoutes.SelectItem(id);
        }
        if (getLastFragment()== FRAGMENT_POIS)
        {
            bind.fragmentContainerPois.SelectItem(id);
        }

    }

    /**
     * The layout this panel supplies to CustomRelativeLayout; it must contain the views that
     * FragmentCommuneDetailsBinding binds.
     */
    @Override
    protected int getResourceID() {
        return R.layout.fragment_commune_details;
    }
}
