/*
 * Shows the stored communities in three collapsible lists: the user's own commune, followed ones
 * and suggested ones. reloadData reads every DB_Commune on a background thread, sorts the rows
 * into the three lists and posts updateAdapter to the main thread. updateAdapter then shows either
 * a login prompt or one CommunesAdapter per non-empty list, and sizes the lists after 300 ms. The
 * static instance, set in onCreateView and cleared in onDestroyView, lets static callers reach the
 * live view, and lastStartUpdate keeps the sync-running state between views. A sync needs a login
 * and a network, and it reads settings from FireBaseDB before asking MainActivity to sync.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.CommunesAdapter;
import lanmelia.ignrando.auth.FirebaseAuthManager;
import lanmelia.ignrando.databinding.FragmentIgnCommunesBinding;
import lanmelia.ignrando.dialogs.DialogLoginToDownload;

public class fragmentIGNCommunes extends Fragment {


    /**
     * Adapter for the followed list; it is null whenever that list is empty.
     */
    CommunesAdapter adapter = null;
    CommunesAdapter myCommuneAdapter = null;
    CommunesAdapter suggestedCommuneAdapter = null;
    static fragmentIGNCommunes instance = null;
    /**
     * The last sync state passed to startStopCommunesUpdateSync, kept when no view exists and
     * applied by the next onCreateView.
     */
    static boolean lastStartUpdate = false;
    FragmentIgnCommunesBinding bind = null;
    /**
     * The handler and runnable are shared fields so a pending resize can be cancelled, both by the
     * debounce and in onDestroyView.
     */
    private final Handler resizeHandler = new Handler(Looper.getMainLooper());
    private final Runnable resizeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the lists through instance, so it does nothing once the view has been
            // destroyed.
            if (instance != null) {
                ViewUtils.setListViewHeightBasedOnChildren(instance.bind.favCommuneList);
                ViewUtils.setListViewHeightBasedOnChildren(instance.bind.myCommuneList);
                ViewUtils.setListViewHeightBasedOnChildren(instance.bind.suggestedCommuneList);
            }
        }
    };

    int favsToAdd = 0;
    /**
     * A single listener is set on all three adapters, and the callbacks tell them apart by
     * comparing adapter references.
     */
    private CommunesAdapter.OnItemClickListener listListener = new CommunesAdapter.OnItemClickListener() {
        @Override
        public void onFavCommuneSelected(DB_Commune c) {

            // getMap casts the activity and calls ShowMap, so this check already switches the app
            // to the map.
            if (instance == null || instance.getMap() == null)
                return;

            Gson gson = new Gson();
            CommunauteInfoResult cm = null;
            // objInfo holds JSON; if parsing fails, cm stays null and the tap has no effect.
            try {
                cm = gson.fromJson(c.getObjInfo(), CommunauteInfoResult.class);
            }catch (Exception ex){

            }
            if (cm != null && cm.getCommunaute() != null) {
                final CommunauteInfoResult cm_final = cm;
                instance.getMap().showCommune(cm_final, c);
            }
        }

        @Override
        public void onResizeItem(CommunesAdapter ad) {
            // Debounce resizing of the lists
            resizeHandler.removeCallbacks( resizeRunnable);
            // Each call cancels the pending resize and starts 300 ms again, so a burst of item
            // resizes gives one list resize.
            resizeHandler.postDelayed( resizeRunnable, 300L);
        }

        @Override
        public void onAllItemsFailed(CommunesAdapter adapter) {
            // Only the own-commune and suggested adapters are handled; if every item fails in the
            // followed adapter, nothing changes. The matching section is hidden and its adapter is
            // set again on the UI thread.
            if (adapter == instance.myCommuneAdapter){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.bind.myCommuneLL.setVisibility(View.GONE);
                        instance.bind.myCommuneList.setAdapter( instance.myCommuneAdapter);
                    }
                });
            }
            else if (adapter == instance.suggestedCommuneAdapter){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.bind.suggestedCommuneLL.setVisibility(View.GONE);
                        instance.bind.suggestedCommuneList.setAdapter( instance.suggestedCommuneAdapter);
                    }
                });
            }
        }
    };

    public static fragmentIGNCommunes getInstance() {
        return instance;
    }

    public static fragmentIGNCommunes newInstance() {
        return new fragmentIGNCommunes();
    }

    /**
     * start=true hides the followed list, shows the wait layout and disables the sync button, and
     * false does the opposite. Without a view only the flag is stored.
     */
    public static void startStopCommunesUpdateSync(boolean start) {
        if (instance != null && instance.bind != null) {
            instance.bind.favCommuneList.setVisibility(start ? View.GONE : View.VISIBLE);
            instance.bind.waitLl.setVisibility(start ? View.VISIBLE : View.GONE);
            instance.bind.btnSync.setEnabled(!start);
            lastStartUpdate = start;
        } else lastStartUpdate = start;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs bind and a context, so it can only run while the view exists; the counts are filled
     * into format strings.
     */
    private void setLabels(int followedCount, int suggestedCount) {
            String followedText = getContext().getString(R.string.followed_communities, followedCount);
            bind.followedLabel.setText(followedText);
            String suggestedText = getContext().getString(R.string.suggested_communities, suggestedCount);
            bind.suggestedLabel.setText(suggestedText);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        bind = FragmentIgnCommunesBinding.inflate(inflater, container, false);
        RelativeLayout view =  bind.getRoot();

        // Counts stay at zero until updateAdapter fills in the real numbers.
        setLabels(0, 0);


        // Set initial visibility state - start hidden until user is logged in
        bind.communitiesLists.setVisibility(View.INVISIBLE);
        bind.loginPromptLl.setVisibility(View.INVISIBLE);

        bind.collapseMyCommune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three header toggles work the same way: a rotation of 270 marks the list as
                // collapsed and 90 as expanded.
                if (bind.myCommuneList.getVisibility() == View.VISIBLE) {
                    bind.myCommuneList.setVisibility(View.GONE);
                    bind.collapseMyCommune.setRotation(270);
                }
                else {
                    bind.myCommuneList.setVisibility(View.VISIBLE);
                    bind.collapseMyCommune.setRotation(90);
                }
            }
        });

        bind.collapseFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bind.favCommuneList.getVisibility() == View.VISIBLE) {
                    bind.favCommuneList.setVisibility(View.GONE);
                    bind.collapseFollowed.setRotation(270);
                }
                else {
                    bind.favCommuneList.setVisibility(View.VISIBLE);
                    bind.collapseFollowed.setRotation(90);
                }
            }
        });

        bind.collapseSuggested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bind.suggestedCommuneList.getVisibility() == View.VISIBLE) {
                    bind.suggestedCommuneList.setVisibility(View.GONE);
                    bind.collapseSuggested.setRotation(270);
                }
                else {
                    bind.suggestedCommuneList.setVisibility(View.VISIBLE);
                    bind.collapseSuggested.setRotation(90);
                }
            }
        });


        // Set before the sync-state call and reloadData, because both reach the view only through
        // instance.
        instance = this;

        // An active database sync overrides the stored flag, so the wait layout shows even if the
        // flag says false.
        if (DB_Commune.isSyncFavoritesCommunesActive())
            startStopCommunesUpdateSync(true);
        else
            startStopCommunesUpdateSync(lastStartUpdate);

        //Load data from DB
        reloadData();

        bind.btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //force sync
                SyncCommunesAndReload();
            }
        });

        bind.btnDoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the account fragment
                if( getActivity() instanceof  MainActivity) {
                    ((MainActivity) getActivity()).setFragment(2);
                    ((MainActivity) getActivity()).getFragmentAccount().SelectPage(0, -1);
                }
            }
        });


        return view;
    }

    public void SyncCommunesAndReload(){
        // Without customer info or a credential sign-in, a login dialog is shown and no sync
        // starts.
        if( IGNConfiguration.getCustomer_info() == null && !FirebaseAuthManager.getInstance().isUserSignedInWithCredentials() ) {
            new  DialogLoginToDownload(getContext(), R.string.account_needed, R.string.login_to_view_communities, new DialogLoginToDownload.DialogCb() {
                @Override
                public void onLoginRequested() {
                    DialogLoginToDownload.DoLogin(getActivity());
                }
            }).show();
            return;
        }

        // When offline, the lists are simply reloaded from the database instead of synced.
        if (!Network.isNetworkAvailable(getContext())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragmentIGNCommunes.reloadData();
                }
            });
            return;
        }
        //Ensure settings are read from firebase before syncing
        FireBaseDB.getInstance().forceReadSettings(new FireBaseDB.SettingReadCallback() {
            @Override
            public void onSuccess() {
                PerformSync();
            }

            @Override
            public void onFailure() {
                //just go on with actual favs
                PerformSync();
            }
        });
    }

    private void PerformSync() {
        // The settings callback may arrive after the fragment has been detached, and getActivity
        // is then null.
        if (getActivity() == null)
            return;
        ((MainActivity) getActivity()).SyncFavoritesCommunes(null, true, true, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending resize, and clearing instance turns later static calls into no-ops.
        resizeHandler.removeCallbacks( resizeRunnable);
        instance = null;
    }

    public static void reloadData() {
        if (instance == null || instance.bind == null)
            return;

        // The adapters are cleared first; updateAdapter recreates only those whose list is
        // non-empty, so an empty list has a null adapter.
        instance.adapter = null;
        instance.myCommuneAdapter = null;
        instance.suggestedCommuneAdapter = null;

        // The context is captured on the calling thread, because instance may become null before
        // the background thread runs.
        final Context context = instance.getContext();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Retrieve communes from the database
                DB_Commune[] allComs = DB_Commune.getAll(context);

                Log.d("COMMUNES", "reloadData: Retrieved " + (allComs != null ? allComs.length : 0) + " communes from DB");

                // Prepare ArrayLists to hold objects
                final java.util.ArrayList<Object> objsFav = new java.util.ArrayList<>();
                final java.util.ArrayList<Object> objMyCommune = new java.util.ArrayList<>();
                final java.util.ArrayList<Object> objSuggested = new java.util.ArrayList<>();

                // Get the user's commune ID if it exists
                Long userCommuneId = null;
                // A null or empty setting means the user has no own commune, and the stored value
                // must be a decimal number for parseLong.
                if( IGNConfiguration.getMyCommune() != null  && IGNConfiguration.getMyCommune().length() > 0) {
                    userCommuneId = Long.parseLong(IGNConfiguration.getMyCommune());
                }

                // Process each commune and separate them into appropriate lists
                if (allComs != null) {
                    for (DB_Commune a : allComs) {
                        Log.d("COMMUNES", "Processing commune: name=" + a.getName() +
                              ", ign_id=" + a.getIgn_id() +
                              ", wetrek_id=" + a.getWetrek_id() +
                              ", source=" + a.getSource() +
                              ", suggested=" + a.getSuggested());

                        // Add to suggested list if suggested is not null
                        if( a.getSuggested() != null) {
                            objSuggested.add(a);
                        }

                        // Check if this is the user's commune (for IGN source) or from WeTrek source
                        if (userCommuneId != null && a.getIgn_id() == userCommuneId.intValue()) {
                            Log.d("COMMUNES", "Added to objMyCommune: " + a.getName());
                            objMyCommune.add(a);
                        } else if (( a.getSource() != null && a.getSource() == 2) &&
                                a.getWetrek_id() == AppSettings.getInstance().getMyCommuneWeTrekID()) {
                            Log.d("COMMUNES", "Added to objMyCommune: " + a.getName());
                            objMyCommune.add(a);
                        }
                        else if( a.getSuggested() == null){
                            // Non-suggested communes go to the followed list
                            Log.d("COMMUNES", "Added to objsFav: " + a.getName());
                            objsFav.add(a);
                        }

                    }
                }

                // Log the final counts for debugging
                Log.d("COMMUNES", "Final counts: objsFav=" + objsFav.size() +
                      ", objMyCommune=" + objMyCommune.size() +
                      ", objSuggested=" + objSuggested.size());

                // Ensure UI updates happen on the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter(objsFav, objMyCommune, objSuggested);
                    }
                });
            }
        });
        t.start();
    }

    private static void updateAdapter(java.util.ArrayList<Object> comsFav, java.util.ArrayList<Object> comsMyCommune,
                                     java.util.ArrayList<Object> comsSuggested) {
        // The view may have been destroyed while the database was being read.
        if (instance == null) return;

        // Check if user has customer info or is signed in with credentials
        if (IGNConfiguration.getCustomer_info() == null &&
                !FirebaseAuthManager.getInstance().isUserSignedInWithCredentials()) {
            // User not logged in - hide communities and show login prompt
            instance.bind.communitiesLists.setVisibility(View.GONE);
            // When not logged in, the method returns early, so no adapters are built, the labels
            // keep their old counts and no resize is scheduled.
            instance.bind.loginPromptLl.setVisibility(View.VISIBLE);
            instance.bind.btnSync.setVisibility(View.GONE);
            return;
          }
        else {
            // User logged in - show communities and hide login prompt
            instance.bind.communitiesLists.setVisibility(View.VISIBLE);
            instance.bind.loginPromptLl.setVisibility(View.GONE);
            instance.bind.btnSync.setVisibility(View.VISIBLE);

            if( comsFav.size() > 0){
                instance.adapter = new CommunesAdapter(instance.getContext(), comsFav);
                instance.adapter.setListener( instance.listListener);
                instance.bind.favCommuneLL.setVisibility( View.VISIBLE);
                instance.bind.favCommuneList.setAdapter( instance.adapter);
            }
            else {
                instance.bind.favCommuneLL.setVisibility( View.GONE);
                // In the empty case the adapter is the null set in reloadData, which clears the
                // list.
                instance.bind.favCommuneList.setAdapter( instance.adapter);
            }
            if( comsMyCommune.size() > 0){
                instance.myCommuneAdapter = new CommunesAdapter(instance.getContext(), comsMyCommune);
                instance.myCommuneAdapter.setListener( instance.listListener);
                instance.bind.myCommuneLL.setVisibility( View.VISIBLE);
                instance.bind.myCommuneList.setAdapter( instance.myCommuneAdapter);
            }
            else {
                instance.bind.myCommuneLL.setVisibility( View.GONE);
                instance.bind.myCommuneList.setAdapter( instance.myCommuneAdapter);
            }
            if( comsSuggested.size() > 0){
                instance.suggestedCommuneAdapter = new CommunesAdapter(instance.getContext(), comsSuggested);
                instance.suggestedCommuneAdapter.setListener( instance.listListener);
                instance.bind.suggestedCommuneLL.setVisibility( View.VISIBLE);
                instance.bind.suggestedCommuneList.setAdapter( instance.suggestedCommuneAdapter);
            }
            else {
                instance.bind.suggestedCommuneLL.setVisibility( View.GONE);
                instance.bind.suggestedCommuneList.setAdapter( instance.suggestedCommuneAdapter);
            }

            // Only the followed and suggested counts appear in labels; the own-commune list has no
            // counter.
            instance.setLabels(comsFav.size(), comsSuggested.size());


        }

        // Delay list measurement/resize
        new Handler( Looper.getMainLooper()).postDelayed( new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    ViewUtils.setListViewHeightBasedOnChildren( instance.bind.favCommuneList);
                    ViewUtils.setListViewHeightBasedOnChildren( instance.bind.myCommuneList);
                    ViewUtils.setListViewHeightBasedOnChildren( instance.bind.suggestedCommuneList);
                }
            }
        }, 300);

    }

    /**
     * Casts the activity to MainActivity without a check and shows the map before returning the
     * map fragment.
     */
    private fragmentMap getMap() {

        MainActivity att = (MainActivity)( getActivity());
        att.ShowMap();
        fragmentMap map = att.getFragmentMap();
        return  map;


    }
}
