/*
 * Presents a map-layer panel where one base map out of eleven is chosen and overlay layers are
 * switched on or off, and reports each change through MapTypesOptionsChangedListener.
 * onMainViewCreated binds the layout, wires the download and management buttons and every switch,
 * registers each base-map row through initLayout, and then restores the saved layers with
 * ApplySelectedMaps before it sets mainViewCreated. The chosen base map is not kept in a field:
 * the visibility of the selection marks is the state, and ToggleSelection keeps at most one of
 * them visible. Overlay switches refuse activation without provider or subscription support and
 * revert themselves.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.adapters.CellProvidersAdapter;
import lanmelia.ignrando.databinding.FragmentMaptypesBinding;
import lanmelia.ignrando.dialogs.DialogGSMLayerDisclaim;
import lanmelia.ignrando.objects.NQToast;
import lanmelia.ignrando.views.CustomLinearLayout;

public class fragmentMapTypes extends CustomLinearLayout {
    private static final String TAG = "fragmentMapTypes";

    /**
     * Receives every layer and download event; it stays null until setListener is called, and some
     * callbacks below check for that first.
     */
    MapTypesOptionsChangedListener listener;
    /**
     * Base-map ids, in the same order as the layout, text and selector arrays built in
     * onMainViewCreated, so an index into any of those arrays maps to one id here; index 5 holds
     * id 8.
     */
    final int[] idMapTypes = {1, 2, 5, 101, 3, 8, 10, 9, 102, 12, 50};
    LinearLayout [] layouts = new LinearLayout[idMapTypes.length];
    /**
     * Visibility of these marks records which base map is selected; ToggleSelection reads it and
     * writes it.
     */
    View [] selectionMarks = new View[idMapTypes.length];
    TextView [] mapTexts = new TextView[idMapTypes.length];
    /**
     * Stays null until onMainViewCreated runs, which is why refreshFollowing checks it.
     */
    FragmentMaptypesBinding bind = null;

    int screenHeight;
    /**
     * Stays false while ApplySelectedMaps restores saved switches, so the GSM disclaimers only
     * appear for a real user toggle.
     */
    boolean mainViewCreated = false;

    public fragmentMapTypes(Context context) {
        super(context);
    }

    public fragmentMapTypes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentMapTypes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(MapTypesOptionsChangedListener listener){
        this.listener = listener;
    }

    /**
     * Returns false unconditionally, whatever was passed to setOfflineMode.
     */
    public boolean isInOfflineMode(){
        return false;
    }

    public void setOfflineMode(boolean offlineMode){
    }

    /**
     * The hosting context must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    private MainActivity getActivity() {
        return (MainActivity)getContext();
    }

    @Override
    protected void onMainViewCreated(View mainView) {
        // Binding first, because every view reference below comes from it.
        bind = FragmentMaptypesBinding.bind(mainView);

        bind.mapManagement.setOnClickListener(v -> {
            getActivity().getFragmentMap().HideFragment();
            getActivity().ShowMyIGN(3);
        });

        bind.mapDownload.setOnClickListener(v -> {
            // Users with neither download subscription nor OACI subscription go through the trial
            // checks; anyone without the trial enabled is stopped here with a toast.
            if (!IGNConfiguration.HasMapDownloadSubscription() && !IGNConfiguration.HasMapOACISubscription()){
                if (!IGNConfiguration.hasTrialEnabled()){
                    NQToast.makeText(getContext(), getContext().getString(R.string.no_subscription), NQToast.LENGTH_LONG).show();
                    return;
                }
                DB_MapDownload_Group[] grpDownloads = DB_MapDownload_Group.getDnlds(0);
                // A trial user with a null result or fewer than two groups continues; for example
                // two existing groups gives 2 >= 2 and shows the trial limit warning.
                if (grpDownloads != null && grpDownloads.length >= 2){
                    NQToast.makeText(getContext(), getContext().getString(R.string.max_dnlds_trial_warn), NQToast.LENGTH_LONG).show();
                    return;
                }
            }

            // Any id above -1 means a download is already running, so a second one is refused.
            if (getActivity().getLastDownloadID() > -1){
                NQToast.makeText(getContext(), getContext().getString(R.string.active_download), NQToast.LENGTH_LONG).show();
                return;
            }

            // StartDownload is only reached when the network check passes; otherwise this handler
            // does nothing more.
            if (Network.isNetworkAvailable(getContext(), true, true)){
                if (listener != null){
                    listener.StartDownload();
                }
            }
        });

        // The state is set before the listener is attached, so restoring the saved value does not
        // fire OnShowRoutes; the same order holds for the next three switches.
        bind.swIgnRoutes.setChecked(AppSettings.getInstance().getRoutesVisible() == 1);
        bind.swIgnRoutes.setOnCheckedChangeListener((buttonView, isChecked) -> listener.OnShowRoutes(isChecked));

        bind.swIgnPois.setChecked(AppSettings.getInstance().getPoisVisible() == 1);
        bind.swIgnPois.setOnCheckedChangeListener((buttonView, isChecked) -> listener.OnShowPois(isChecked));

        bind.lwIgnFriends.setVisibility(View.GONE);

        bind.swWtRoutes.setChecked(AppSettings.getInstance().getWeTrekRoutesVisible() == 1);
        bind.swWtRoutes.setOnCheckedChangeListener((buttonView, isChecked) -> listener.OnShowWeTrekRoutes(isChecked));

        bind.swWtPois.setChecked(AppSettings.getInstance().getWeTrekPoisVisible() == 1);
        bind.swWtPois.setOnCheckedChangeListener((buttonView, isChecked) -> listener.OnShowWeTrekPois(isChecked));

        // These three arrays must keep the same row order as idMapTypes, because initLayout pairs
        // them by index.
        LinearLayout [] mapTypeLayouts = new LinearLayout[]{
                bind.mapselector.llMapTypeCartesIgn,
                bind.mapselector.llMapTypeTop25,
                bind.mapselector.llMapTypeOaci,
                bind.mapselector.llMapTypeOutdoors,
                bind.mapselector.llMapTypePhotosAerienne,
                bind.mapselector.llMapTypePlanIgn,
                bind.mapselector.llMapTypeMilitary1866,
                bind.mapselector.llMapTypeCartes1950,
                bind.mapselector.llMapTypeOsmCycle,
                bind.mapselector.llMapTypeSpain,
                bind.mapselector.llMapTypeSwiss};

        TextView [] mapTypeTexts = new TextView[]{
                bind.mapselector.txtMapTypeCartesIgn,
                bind.mapselector.txtMapTypeTop25,
                bind.mapselector.txtMapTypeOaci,
                bind.mapselector.txtMapTypeOutdoors,
                bind.mapselector.txtMapTypePhotosAerienne,
                bind.mapselector.txtMapTypePlanIgn,
                bind.mapselector.txtMapTypeMilitary1866,
                bind.mapselector.txtMapTypeCartes1950,
                bind.mapselector.txtMapTypeOsmCycle,
                bind.mapselector.txtMapTypeSpain,
                bind.mapselector.txtMapTypeSwiss};

        View [] mapTypeSelector = new View[]{
                bind.mapselector.selMapTypeCartesIgn,
                bind.mapselector.selMapTypeTop25,
                bind.mapselector.selMapTypeOaci,
                bind.mapselector.selMapTypeOutdoors,
                bind.mapselector.selMapTypePhotosAerienne,
                bind.mapselector.selMapTypePlanIgn,
                bind.mapselector.selMapTypeMilitary1866,
                bind.mapselector.selMapTypeCartes1950,
                bind.mapselector.selMapTypeOsmCycle,
                bind.mapselector.selMapTypeSpain,
                bind.mapselector.selMapTypeSwiss};

        // Fills layouts, mapTexts and selectionMarks; ToggleSelection indexes all three, so this
        // loop must run before ApplySelectedMaps.
        for(int mapIdx = 0; mapIdx < mapTypeLayouts.length; mapIdx++){
            initLayout(mapIdx, mapTypeLayouts[mapIdx], mapTypeTexts[mapIdx], mapTypeSelector[mapIdx], idMapTypes[mapIdx]);
        }

        // On a refused activation the toast is shown and the switch reverts; setChecked(false)
        // re-enters this listener with isChecked false, so the listener still receives
        // OnMapTypeSelected(7, false).
        bind.mapselector.swRoadspaths.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(6)){
                showMapNotSupportedMessage();
                bind.mapselector.swRoadspaths.setChecked(false);
                return;
            }

            if (listener!= null) listener.OnMapTypeSelected(7, isChecked);
        });

        bind.mapselector.swGsmCover.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The check on mainViewCreated keeps the disclaimer from showing when
            // ApplySelectedMaps re-checks this switch at startup; the listener is still told of
            // layer 51 in both cases.
            if (isChecked && mainViewCreated) {
                DialogGSMLayerDisclaim.ShowDisclaim(getContext(), getContext().getString(R.string.disclaim_gsm_112), getContext().getString(R.string.disclaim_gsm_title112), "gsm_layer_disclaim_112");
            }
            if (listener!= null) listener.OnMapTypeSelected(51, isChecked);
        });
        bind.mapselector.swGsmCover2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Provider-specific coverage needs a paid subscription; refusing it unchecks the
            // switch, which re-enters here with false and sends OnMapTypeSelected(52, false).
            if (isChecked && !IGNConfiguration.HasPaidSubscription(true)){
                showMapNotSupportedMessage();
                bind.mapselector.swGsmCover2.setChecked(false);
                return;
            }
            if (isChecked && mainViewCreated) {
                DialogGSMLayerDisclaim.ShowDisclaim(getContext(), getContext().getString(R.string.disclaim_gsm_provider), getContext().getString(R.string.disclaim_gsm_titleProv), "gsm_layer_disclaim_provider");
            }
            if (listener!= null) listener.OnMapTypeSelected(52, isChecked);
        });
        // Called after the swGsmCover2 listener is attached; it fills the provider label and may
        // store a first provider name.
        initCellProviderSelector();

        // Same refusal-and-revert pattern as the other overlay switches, here for layer 6; the
        // parcel, drone, DFCI and ski-run switches below repeat it for ids 11, 13, 14 and 103.
        bind.mapselector.swSlopes30.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(6)){
                showMapNotSupportedMessage();
                bind.mapselector.swSlopes30.setChecked(false);
                return;
            }
            if (listener!= null) listener.OnMapTypeSelected(6, isChecked);
        });

        bind.mapselector.swParcelles.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(11)){
                showMapNotSupportedMessage();
                bind.mapselector.swParcelles.setChecked(false);
                return;
            }
            if (listener!= null) listener.OnMapTypeSelected(11, isChecked);
        });

        bind.mapselector.swDrones.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(13)){
                showMapNotSupportedMessage();
                bind.mapselector.swDrones.setChecked(false);
                return;
            }
            if (listener!= null) listener.OnMapTypeSelected(13, isChecked);
        });

        bind.mapselector.swDfci.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(14)){
                showMapNotSupportedMessage();
                bind.mapselector.swDfci.setChecked(false);
                return;
            }
            if (listener!= null) listener.OnMapTypeSelected(14, isChecked);
        });

        bind.mapselector.swPistes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !BasicTileProvider.isProviderSupported(103)){
                showMapNotSupportedMessage();
                bind.mapselector.swPistes.setChecked(false);
                return;
            }
            if (listener!= null) listener.OnMapTypeSelected(103, isChecked);
        });

        // Winter trails have no support check, so the switch state always reaches the listener.
        bind.mapselector.swWinterTrails.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener!= null) listener.OnMapTypeSelected(53, isChecked);
        });

        // Add padding between image and text of button
        bind.mapDownload.setCompoundDrawablePadding((int)DisplayUnitsConvert.Dp2Pixels(5.0f));
        bind.mapManagement.setCompoundDrawablePadding((int)DisplayUnitsConvert.Dp2Pixels(5.0f));

        // Restoring here, before mainViewCreated becomes true, lets restored GSM switches skip
        // their disclaimers while still notifying the listener.
        ApplySelectedMaps();

        mainViewCreated = true;
    }

    /**
     * Recomputes the provider list and current index, updates the label, and rebinds the button so
     * its click lambda captures the fresh values.
     */
    public void initCellProviderSelector(){
        String [] providers = AppSettings.getInstance().getGSMProviderLayers(true);
        // Read before any write, so it reflects whether a provider had ever been stored when this
        // call began.
        boolean providerLayerEmpty = AppSettings.getInstance().getGSMProviderLayer().isEmpty();
        // Index chosen by AppSettings from the provider list and the carrier name in lowercase; it
        // may fall outside the list, hence the clamp below.
        int selectedProvider = AppSettings.getInstance().getGSMProviderLayer(providers, Network.getCarrierName(getContext()).toLowerCase(Locale.getDefault()));
        // The clamp forces the index into range: with three providers, 5 gives min(5,2)=2 and -1
        // gives max(0,-1)=0; an empty list gives an empty name.
        String selectedProviderName = providers.length == 0 ? "" : providers[Math.max(0, Math.min(selectedProvider, providers.length - 1))];
        bind.mapselector.swGsmCover2Text.setText(getResources().getString(R.string.map_name_gsm_cover2, selectedProviderName));
        bind.mapselector.btnSelectGsmProvider.setOnClickListener(l -> {
            // The dialog only opens for paid subscribers; everyone else gets the same toast as the
            // refused switches.
            if (!IGNConfiguration.HasPaidSubscription(true)){
                showMapNotSupportedMessage();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The class splits the carrier name on spaces, pipes and hyphens, so "Alpha-Beta
            // Gamma" becomes three tokens for matching.
            String aCarrierTokens[] = Network.getCarrierName(getContext()).split("[ |\\-]");
            // This index is passed to the adapter alongside the current selection so the list can
            // mark both.
            int recommendedCarrierId = AppSettings.getBestProviderMatch(providers, aCarrierTokens);
            ArrayList<String> providerList = new ArrayList<>(Arrays.asList(providers));
            CellProvidersAdapter adapterProviders = new CellProvidersAdapter(getContext(), providerList, selectedProvider, recommendedCarrierId);
            builder.setTitle(R.string.select_provider);
            builder.setSingleChoiceItems(adapterProviders, selectedProvider, (dialog, which) -> {
                // Indices past the end of providers are ignored, so the adapter can never cause an
                // out-of-range read.
                if (which > providers.length - 1) return;

                AppSettings.getInstance().setGSMProviderLayer(providers[which]);
                bind.mapselector.swGsmCover2Text.setText(getResources().getString(R.string.map_name_gsm_cover2, providers[which]));
                if (listener!= null) {
                    // Re-sends layer 52 with the switch's current state so the coverage layer
                    // picks up the new provider without toggling the switch.
                    listener.OnMapTypeSelected(52, bind.mapselector.swGsmCover2.isChecked());
                }
                dialog.dismiss();
                // Needed because the click lambda captured the old providers array and
                // selectedProvider; rerunning rebuilds it with the updated choice.
                initCellProviderSelector();
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        });

        // Note first time that carrier name == provider name
        if (providerLayerEmpty) {
            // On the first run the name derived from the carrier is stored, so later runs read a
            // non-empty setting.
            AppSettings.getInstance().setGSMProviderLayer(selectedProviderName);
        }
    }

    /**
     * Asks the map fragment held by MainActivity to reload following data.
     */
    private void ReloadFollowing(){
        ((MainActivity)getContext()).getFragmentMap().loadFollowing();
    }

    /**
     * Rebuilds the panel from the comma-separated active-layer setting; base maps are restored
     * without events, while overlay switches fire their own listeners when set.
     */
    public void ApplySelectedMaps() {
        String [] maptypes = AppSettings.getInstance().getActiveLayers().split(",");
        setOfflineMode(AppSettings.getInstance().getOfflineMode() == 1);
        int layersActivated = 0;
        for (String maptype : maptypes) {
            try{
                // A token that is not an integer throws and the empty catch below skips it,
                // leaving the other tokens unaffected.
                int imaptype = Integer.parseInt(maptype);
                boolean mapTypesFound = false;
                for(int mapIdx = 0; mapIdx < idMapTypes.length; mapIdx++){
                    // A saved base map counts only if its provider is currently supported, so a
                    // map that is no longer allowed is silently dropped.
                    if (idMapTypes[mapIdx] == imaptype && BasicTileProvider.isProviderSupported(imaptype)){
                        layersActivated++;
                        // fireChangeEvent is false, so no listener call is made and the support
                        // check inside ToggleSelection is skipped.
                        ToggleSelection(mapIdx, false);
                        mapTypesFound = true;
                    }
                }

                // Ids not in idMapTypes are treated as overlays; 51, 52 and 53 set their switches
                // but do not count toward layersActivated.
                if (!mapTypesFound){
                    if (imaptype == 7){
                        // Roadpaths activated?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swRoadspaths.setChecked(true);
                        }
                    }
                    else if (imaptype == 6){
                        // Slopes 30?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swSlopes30.setChecked(true);
                        }
                    }
                    else if (imaptype == 11){
                        // Parcelles?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swParcelles.setChecked(true);
                        }
                    }
                    else if (imaptype == 13){
                        // Drones?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swDrones.setChecked(true);
                        }
                    }
                    else if (imaptype == 14){
                        // DFCI?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swDfci.setChecked(true);
                        }
                    }
                    else if (imaptype == 103){
                        // Pistes?
                        if (BasicTileProvider.isProviderSupported(imaptype)){
                            layersActivated++;
                            bind.mapselector.swPistes.setChecked(true);
                        }
                    }
                    else if (imaptype == 51){
                        // gsm cover?
                        bind.mapselector.swGsmCover.setChecked(true);
                    }
                    else if (imaptype == 52){
                        // gsm cover?
                        if (IGNConfiguration.HasPaidSubscription(true)){
                            // Id 52 is only restored for a paid subscription, which matches the
                            // check inside the swGsmCover2 listener.
                            bind.mapselector.swGsmCover2.setChecked(true);
                        }
                    }
                    else if (imaptype == 53){
                        // winter trails?
                        bind.mapselector.swWinterTrails.setChecked(true);
                    }
                }
            }
            catch (Exception e){
            }
        }

        // Only a count of zero triggers the fallback, so a saved overlay alone (for example just
        // 7) leaves no base map selected; the fallback picks index 5, id 8.
        if (layersActivated == 0){
            // Pas de cartes enregistrées, cela évite d'avoir une carte blanche
            ToggleSelection(5, false);
        }
    }

    /**
     * Registers one base-map row: the arrays receive its views at the given index, and a click
     * toggles that index.
     */
    private void initLayout(int mapTypeIndex, LinearLayout layout, TextView mapText, View selectionView, int idMapType) {
        layouts[mapTypeIndex] = layout;
        // The tag stores the array index so the shared click lambda can recover which row was
        // tapped.
        layout.setTag(mapTypeIndex);
        mapTexts[mapTypeIndex] = mapText;
        selectionMarks[mapTypeIndex] = selectionView;

        layouts[mapTypeIndex].setEnabled(true);
        layouts[mapTypeIndex].setOnClickListener(v -> ToggleSelection((Integer)v.getTag(), true));
    }

    /**
     * Selects the row at iLayout and deselects all others; fireChangeEvent false updates only the
     * views, as during restore.
     */
    private void ToggleSelection(int iLayout, boolean fireChangeEvent){
        int activeColor = ContextCompat.getColor(getActivity(), R.color.blue_button_enabled);
        int inactiveColor = ContextCompat.getColor(getActivity(), R.color.black_light);
        // A row whose mark is not GONE is already selected, and then nothing below runs, so
        // tapping the current base map changes nothing.
        boolean activateSelection = selectionMarks[iLayout].getVisibility() == View.GONE;

        // Check if activated layer implies use of twins Layer (RoadPathsTrail)
        if (activateSelection){
            // Check if provider is supported in free mode
            if (fireChangeEvent &&  !BasicTileProvider.isProviderSupported(idMapTypes[iLayout])){
                // Only user taps are checked; restore calls pass false and have already checked
                // support themselves.
                showMapNotSupportedMessage();
                return;
            }

            // The road-paths switch belongs to base map id 3 (index 4) only: it is shown for that
            // map and hidden for every other.
            boolean enableRoadpathsTrail = idMapTypes[iLayout] == 3 && activateSelection;
            if (listener != null && fireChangeEvent) {
                // Layer 7 is reported on only when id 3 is chosen and the road-paths switch is
                // already on; any other choice reports it off.
                listener.OnMapTypeSelected(7, enableRoadpathsTrail && bind.mapselector.swRoadspaths.isChecked());
            }
            // INVISIBLE rather than GONE keeps the switch's space in the layout when it is hidden.
            bind.mapselector.swRoadspaths.setVisibility(enableRoadpathsTrail ? View.VISIBLE : View.INVISIBLE);
            bind.mapselector.swRoadspathsText.setVisibility(enableRoadpathsTrail ? View.VISIBLE : View.INVISIBLE);

            if (!activateSelection){
                if (fireChangeEvent && listener != null && selectionMarks[iLayout].getVisibility() == View.VISIBLE){
                    listener.OnMapTypeSelected(idMapTypes[iLayout], false);
                }
                this.selectionMarks[iLayout].setVisibility(View.GONE);
                this.mapTexts[iLayout].setTextColor(inactiveColor);
            }
            else{
                // After this loop exactly one mark is visible; listener events fire only for rows
                // whose visibility actually changes, e.g. switching from index 0 to index 2 sends
                // id 5 true and id 1 false.
                for(int i = 0; i < layouts.length; i++){
                    if (i == iLayout){
                        if (fireChangeEvent && listener != null && selectionMarks[i].getVisibility() != View.VISIBLE){
                            listener.OnMapTypeSelected(idMapTypes[i], true);
                        }
                        this.selectionMarks[i].setVisibility(View.VISIBLE);
                        this.mapTexts[i].setTextColor(activeColor);
                    }
                    else {
                        if (fireChangeEvent && listener != null && selectionMarks[i].getVisibility() == View.VISIBLE){
                            listener.OnMapTypeSelected(idMapTypes[i], false);
                        }
                        this.selectionMarks[i].setVisibility(View.GONE);
                        this.mapTexts[i].setTextColor(inactiveColor);
                    }
                }
            }
        }
    }

    /**
     * Shared toast for every refused layer or unavailable feature; it reuses the no-subscription
     * text.
     */
    private void showMapNotSupportedMessage(){
        NQToast.makeText(getContext(), getContext().getString(R.string.no_subscription), NQToast.LENGTH_LONG).show();
    }

    /**
     * Layout resource handed to the base view; its root is what onMainViewCreated binds.
     */
    @Override
    protected int getResourceID() {
        return R.layout.fragment_maptypes;
    }

    /**
     * Callbacks for the host; maptype values are the ids used throughout this class, such as 7, 51
     * and 52 for overlays.
     */
    public interface MapTypesOptionsChangedListener {
        void OnMapTypeSelected(int maptype, boolean activated);
        void OnShowRoutes(boolean bShowRoutes);
        void OnShowPois(boolean bShowPois);
        void OnShowFriends(boolean bShowFriends);
        void OnShowWeTrekRoutes(boolean bShowRoutes);
        void OnShowWeTrekPois(boolean bShowPois);
        void StartDownload();
    }

    public void refreshFollowing(){
        // Without this check a call made before the layout is bound would throw; the friends
        // switch has no listener attached here, so setting it fires no callback.
        if (bind != null) {
            bind.swIgnFriends.setChecked(AppSettings.getInstance().getReportingFollowingEnabled() == 1);
        }
    }
}
