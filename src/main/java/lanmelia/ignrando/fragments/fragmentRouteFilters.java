/*
 * Lets the user pick a search area (GPS fix, visible map, a place typed with autocompletion, or a
 * recent search) and fetches routes or points of interest inside a latitude/longitude box from
 * WeTrek. The results are narrowed with difficulty, activity, POI category, distance and DDR
 * filters before being handed to the map fragment. Typed text goes through performLook4Search,
 * whose searchStatus flags keep one Look4 request in flight and replay the latest text when it
 * returns. A chosen area feeds performSearchRoutes, which builds the box and calls
 * performSearchRoutesint; the reply lands in AddToResults, which may widen the box and search
 * again before ReaApplyFilters runs. FilterResults splits lastResult into route and POI arrays
 * plus their filtered subsets, which ReaApplyFilters turns into tab counts and ShowSearchResult
 * sends to the map. onMainViewCreated must run first, since most methods use the views it binds.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import lanmelia.ignrando.APIS.IGN.Common;
import lanmelia.ignrando.APIS.IGN.Controllers.Look4;
import lanmelia.ignrando.APIS.IGN.Controllers.SearchRest;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.APIS.IGN.Models.SearchResult;
import lanmelia.ignrando.APIS.weTrek.Models.WT_ParcourListResponse;
import lanmelia.ignrando.APIS.weTrek.Models.WT_PoiListResponse;
import lanmelia.ignrando.APIS.weTrek.WeTrek;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.Look4ResultsAdapter;
import lanmelia.ignrando.dialogs.DialogDDR;
import lanmelia.ignrando.objects.RecentSearches;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentRouteFilters extends CustomRelativeLayout {

    EditText searchText = null;
    ListView searchResults = null;
    /**
     * Point picked from a typed result or a recent entry, used as the area centre in the TXT and
     * RECENT modes; cleared when a new text search starts or a lookup finds nothing.
     */
    LatLng LatLngSelected = null;
    /**
     * Chooses where performSearchRoutes takes its area from, as one of the LOCATION_SEARCH_MODE_*
     * constants; starts on the visible map.
     */
    int searchLocationMode = LOCATION_SEARCH_MODE_MAP;
    /**
     * Distance bounds read from the range bar: -1 stands for the 0 end, -2 for the 100+ end, and
     * any other value is a whole number from 1 to 100; passed as they are to isDistanceOK.
     */
    float distMin = -1;
    float distMax = -1;
    ImageButton edit_button = null;
    /**
     * Raw items of the last WeTrek reply, with routes and POIs mixed; null while a request is
     * pending or after a failed or empty-bodied reply.
     */
    SearchResult.object_info[] lastResult = null;
    boolean lastSearchShrink = false;
    /**
     * Items of lastResult typed parcours, and the subset passing the current filters; both are
     * null rather than empty when there are none.
     */
    SearchResult.object_info[] lastResultRoutes = null;
    SearchResult.object_info[] filteredResultRoutes = null;
    /**
     * Same pair as the route arrays, for items typed poi.
     */
    SearchResult.object_info[] lastResultPois = null;
    SearchResult.object_info[] filteredResultPois = null;
    /**
     * Indexes line up across these arrays: entry i of a button array, its selected flag and the
     * index passed to isCategoryOK, isCategoryPOIOK or isDifficultyOK are the same i.
     */
    ImageView[] categoriesButtons = new ImageView[9];
    ImageView[] categoriesPOIsButtons = new ImageView[7];
    Button[] difficultyButtons = new Button[4];
    boolean[] CategoriesSelected = new boolean[9];
    boolean[] CategoriesPoisSelected = new boolean[7];
    boolean[] DifficultiesSelected = new boolean[4];
    Switch ddrSwitch = null;
    Switch ddrSwitchPois = null;
    boolean ddrChecked = false;
    boolean ddrCheckedPois = false;
    RangeSeekBar rangeSeekBar = null;
    TextView range_left = null;
    TextView range_right = null;
    TextView search_text_hide = null;
    View cancel_search_view = null;
    ImageButton add_poi = null;
    ImageButton cancel_search = null;
    Button button_search = null;
    ProgressBar pBarLoading = null;
    /**
     * Box of the last request, replaced by each widening retry in AddToResults; passed to the map
     * together with the results.
     */
    LatLngBounds lastSearchBounds = null;
    ImageView ddr_info = null;
    ImageView ddr_info_poi = null;
    View sv_routes = null;
    View sv_pois = null;
    RelativeLayout searchBtnLL = null;
    TextView routeResults = null;
    TextView pointsResults = null;
    /**
     * 1 shows the routes panel and 2 the POI panel; it also picks which WeTrek search
     * performSearchRoutesint runs.
     */
    int selectedTab = 1;
    boolean activityAttached = false;
    /**
     * Look4 autocompletion state: 0 idle, 1 a request in flight, 2 a request in flight with newer
     * text waiting in pendingSearchText; the shown code reads and writes it only through the
     * synchronized accessors.
     */
    private int searchStatus = 0;
    private String pendingSearchText = "";
    static final int LOCATION_SEARCH_MODE_GPS = 0;
    static final int LOCATION_SEARCH_MODE_MAP = 1;
    static final int LOCATION_SEARCH_MODE_TXT = 2;
    static final int LOCATION_SEARCH_MODE_RECENT = 3;
    ScrollView filtersScrollView = null;


    public fragmentRouteFilters(Context context) {
        super(context);
    }

    public fragmentRouteFilters(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentRouteFilters(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Supplies the layout resource whose views onMainViewCreated looks up.
     */
    @Override
    protected int getResourceID() { return R.layout.fragment_route_filters; }

    /**
     * Assumes the view was created with a MainActivity as its context; any other context makes
     * this cast throw ClassCastException.
     */
    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    /**
     * Listeners set here use fields such as add_poi and search_text_hide that are bound further
     * down; this works because the listeners only fire after the method returns.
     */
    @Override
    protected void onMainViewCreated(View mainView) {

        // Back button
        ImageButton back_button = mainView.findViewById(R.id.back_button);
        back_button.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            getActivity().getFragmentMap().HideFragment();
        }});
        sv_routes = mainView.findViewById(R.id.routes_search);
        sv_pois = mainView.findViewById(R.id.pois_search);
        searchBtnLL = mainView.findViewById(R.id.searchBtnLL);
        routeResults = mainView.findViewById(R.id.tab1);
        pointsResults = mainView.findViewById(R.id.tab2);

        routeResults.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {SelectTab(1);}});
        pointsResults.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {SelectTab(2);}});

        button_search = mainView.findViewById(R.id.button_search);
        button_search.setOnClickListener(new OnClickListener() { public void onClick(View v) { ShowSearchResult(); }});


        searchText = mainView.findViewById(R.id.search_text);
        searchResults = mainView.findViewById(R.id.searchResults);
        // Picking a completion entry sets the search area: _CUSTOM_ kinds are the built-in choices
        // from ShowDefaultSearchResults, and any other kind is a geocoded place whose Y and X
        // become latitude and longitude.
        searchResults.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Look4Result.Result item = (Look4Result.Result) parent.getItemAtPosition(position);
                        // The no-match entry is only a message, so clicking it does nothing.
                        if (item.getKind().startsWith("_CUSTOM_NO_RESULTS")) return;
                        searchText.removeTextChangedListener(textWatcher);
                        // Clearing the history leaves the shown area label as it was.
                        if (!item.getKind().startsWith("_CUSTOM_CLEAR_HISTORY"))
                            search_text_hide.setText(item.getFulltext());
                        searchText.addTextChangedListener(textWatcher);
                        searchResults.setVisibility(View.GONE);
                        // add_poi centres the map on a single point, so it stays usable only for
                        // modes that have one: a recent entry or a typed place.
                        if (item.getKind().startsWith("_CUSTOM")) {
                            add_poi.setEnabled(false);
                            String k = item.getKind();
                            if (k.startsWith("_CUSTOM_GPS_LOCATION")) {
                                searchLocationMode = LOCATION_SEARCH_MODE_GPS;
                            } else if (k.startsWith("_CUSTOM_MAP_EXTENT")) {
                                searchLocationMode = LOCATION_SEARCH_MODE_MAP;
                            } else if (k.startsWith("_CUSTOM_MAP_RECENT")) {
                                add_poi.setEnabled(true);
                                searchLocationMode = LOCATION_SEARCH_MODE_RECENT;
                                // Recent kinds look like _CUSTOM_MAP_RECENT:2: so splitting on ':'
                                // puts the index 2 in app[1]; the entry is read before MoveOnTop
                                // reorders the list, while the index still points at it.
                                String[] app = k.split("\\:");
                                Integer index = Integer.parseInt(app[1]);
                                RecentSearches.RecentSearch s = RecentSearches.getInstance().getEntry(index);
                                LatLngSelected = new LatLng(s.getLat(), s.getLng());
                                RecentSearches.getInstance().MoveOnTop(index);
                            } else if (k.startsWith("_CUSTOM_CLEAR_HISTORY"))
                                RecentSearches.getInstance().Clear();
                        }
                        else {
                            searchLocationMode = LOCATION_SEARCH_MODE_TXT;
                            add_poi.setEnabled(true);
                            LatLngSelected = new LatLng(item.getY(), item.getX());
                            // Stores the place so it appears among the recent entries the next
                            // time the default list is built.
                            RecentSearches.getInstance().Add(item.getY(), item.getX(), item.getFulltext(), "", 0);
                        }
                        // Closes the editor and reruns the area search under the new mode.
                        StopSearch();
                        performSearchRoutes();
                    }
                }
        );
        searchText.addTextChangedListener(textWatcher);
        searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key runs the same lookup as typing, on the current text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performLook4Search(searchText.getText().toString());
                    return true;}
                return false;
            }
        });
        ddr_info = mainView.findViewById(R.id.ddr_info);
        ddr_info.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            DialogDDR dlg = new DialogDDR(getContext());
            dlg.setCancelable(true);
            dlg.show();
        }});
        ddr_info_poi = mainView.findViewById(R.id.ddr_info_poi);
        ddr_info_poi.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            DialogDDR dlg = new DialogDDR(getContext());
            dlg.setCancelable(true);
            dlg.show();
        }});

        pBarLoading = mainView.findViewById(R.id.pBarLoading);
        search_text_hide = mainView.findViewById(R.id.search_text_hide);
        cancel_search = mainView.findViewById(R.id.cancel_search);
        add_poi = mainView.findViewById(R.id.add_poi);
        edit_button = mainView.findViewById(R.id.edit_button);
        cancel_search_view =  mainView.findViewById(R.id.cancel_search_view);
        // Centres the map at zoom 14 on the selected place and closes this panel; does nothing in
        // the GPS and map modes or when no point is selected.
        add_poi.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            if (searchLocationMode == LOCATION_SEARCH_MODE_RECENT || searchLocationMode == LOCATION_SEARCH_MODE_TXT) {
                if (LatLngSelected != null) {
                    getActivity().getFragmentMap().HideFragment();
                    getActivity().getFragmentMap().CenterAt(LatLngSelected.getLatitude(), LatLngSelected.getLongitude(), 14);
                }
            }
        }});
        // Starts disabled because the initial mode is the map extent, which has no single point.
        add_poi.setEnabled(false);

        edit_button.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            StartSearch();
        }});
        cancel_search.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            StopSearch();
        }});
        cancel_search_view.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            StopSearch();
        }});
        search_text_hide.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            StartSearch();
        }});
        // Back button
        ImageButton back_button2 = mainView.findViewById(R.id.back_button);
        // Same view id as back_button, so this listener replaces the one set above and also closes
        // the text search before hiding the panel.
        back_button2.setOnClickListener(new OnClickListener() { public void onClick(View v) {
            StopSearch();
            getActivity().getFragmentMap().HideFragment();
        }});

        // Button i toggles flag i; each loop reads one id per button from its array.
        int[] activityIds = {
                R.id.activity_code_0, R.id.activity_code_1, R.id.activity_code_2, R.id.activity_code_3, R.id.activity_code_4,
                R.id.activity_code_5, R.id.activity_code_6, R.id.activity_code_7, R.id.activity_code_8
        };
        for (int i = 0; i < 9; i++) {
            CategoriesSelected[i] = false;
            categoriesButtons[i] = mainView.findViewById(activityIds[i]);
            final int idx = i;
            categoriesButtons[i].setOnClickListener(new OnClickListener() { public void onClick(View v) {OnCategoryToggle(idx); }});
        }
        // Button indexes follow this array's order, so index 0 is activity_poi_code_1 and index 6
        // is activity_poi_code_0.
        int[] activityIdspois = {
                R.id.activity_poi_code_1, R.id.activity_poi_code_2, R.id.activity_poi_code_3, R.id.activity_poi_code_4, R.id.activity_poi_code_5,
                R.id.activity_poi_code_6, R.id.activity_poi_code_0, R.id.activity_poi_code_7
        };
        for (int i = 0; i < 7; i++) {
            CategoriesPoisSelected[i] = false;
            categoriesPOIsButtons[i] = mainView.findViewById(activityIdspois[i]);
            final int idx = i;
            categoriesPOIsButtons[i].setOnClickListener(new OnClickListener() { public void onClick(View v) {OnCategoryPOIToggle(idx); }});
        }
        int[] difficultyIds = {
                R.id.difficulty_code_0, R.id.difficulty_code_1, R.id.difficulty_code_2, R.id.difficulty_code_3
        };
        for (int i = 0; i < 4; i++) {
            DifficultiesSelected[i] = false;
            difficultyButtons[i] = mainView.findViewById(difficultyIds[i]);
            final int idx = i;
            difficultyButtons[i].setOnClickListener(new OnClickListener() { public void onClick(View v) {OnDifficultyClicked(idx);}});
        }

        // Starts a first search for the default map-extent mode.
        performSearchRoutes();

        range_left = mainView.findViewById(R.id.range_left);
        range_right = mainView.findViewById(R.id.range_right);
        rangeSeekBar = mainView.findViewById(R.id.range_seek_bar);
        rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Values are truncated to ints and then mapped: 0 or below becomes -1 and above
                // 100 becomes -2. With the range 0 to 101, a thumb at 0 therefore reads 0 and a
                // thumb at 101 reads 100+. Example: thumbs at 12.7 and 101 give distMin 12 and
                // distMax -2, with labels 12 and 100+.
                distMin = (int) leftValue;
                distMax = (int) rightValue;
                if (distMin <= 0) distMin = -1;
                if (distMin > 100) distMin = -2;
                if (distMax <= 0) distMax = -1;
                if (distMax > 100) distMax = -2;
                if (distMin >= 0) range_left.setText(String.valueOf((int)distMin));
                else range_left.setText((distMin == -1)?"0":"100+");
                if (distMax > 0) range_right.setText(String.valueOf((int)distMax));
                else range_right.setText((distMax != -1)?"100+":"0");
                // Filters run again on every move, not only on release, so the counts follow the
                // thumbs live.
                ReaApplyFilters();
            }
            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) { }
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) { ReaApplyFilters();}
        });
        // The extra step 101 is the one that stands for 100+; the thumbs start at the 0 and 100+
        // ends.
        rangeSeekBar.setRange(0, 101);
        rangeSeekBar.setValue(0, 101);
        rangeSeekBar.setProgressColor(ContextCompat.getColor(getActivity(), R.color.black_light));
        rangeSeekBar.getLeftSeekBar().setThumbDrawableId(R.drawable.ic_arrow_right);
        rangeSeekBar.getRightSeekBar().setThumbDrawableId(R.drawable.ic_arrow_left);

        ddrSwitch = mainView.findViewById(R.id.ddrSwitch);
        // Each switch only stores its flag and refilters the current results; no new request is
        // sent.
        ddrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ddrChecked = isChecked;
                ReaApplyFilters();
            }
        });
        ddrSwitchPois = mainView.findViewById(R.id.ddrSwitch_poi);
        ddrSwitchPois.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ddrCheckedPois = isChecked;
                ReaApplyFilters();
            }
        });

        // Rendre la ScrollView scrollable même si elle est contenue dans un autre scroll
        filtersScrollView = mainView.findViewById(R.id.filters_scroll_view);
        if (filtersScrollView != null) {
            // startY is the ACTION_DOWN position, so deltaY is measured from the start of the
            // gesture rather than from the previous move; a zero delta lets the parent intercept.
            filtersScrollView.setOnTouchListener(new View.OnTouchListener() {
                private float startY = 0;
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            // Each gesture starts with the parent allowed to intercept.
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Vérifier si la ScrollView peut scroller
                            boolean canScrollUp = filtersScrollView.canScrollVertically(-1);
                            boolean canScrollDown = filtersScrollView.canScrollVertically(1);
                            float currentY = event.getY();
                            float deltaY = currentY - startY;
                            
                            // Si on peut scroller dans la direction du mouvement, on intercepte
                            // Si on est à un bord et qu'on veut scroller dans cette direction, on laisse passer au parent
                            if ((deltaY < 0 && canScrollDown) || (deltaY > 0 && canScrollUp)) {
                                // On peut scroller dans cette direction, on intercepte
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                // On est à un bord et on veut aller dans cette direction, 
                                // on laisse le parent prendre le contrôle
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Réinitialiser
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Retourner false pour que la ScrollView gère lui-même le touch event normalement
                    return false;
                }
            });
        }
        
        // Sets the initial tab colours and panels, which also starts another area search through
        // SelectTab.
        SelectTab(1);
    }

    /**
     * Switching tabs must refetch, because performSearchRoutesint asks WeTrek for only routes or
     * only POIs depending on selectedTab.
     */
    private void SelectTab(int tab) {

        selectedTab = tab;

        boolean showroutes = (tab==1);
        sv_routes.setVisibility(showroutes?View.VISIBLE:View.INVISIBLE);
        int active = ContextCompat.getColor(getActivity(), R.color.blue_button_enabled);
        int inactive = ContextCompat.getColor(getActivity(), R.color.gray_button_enabled);
        routeResults.setTextColor(tab==1?active:inactive);
        pointsResults.setTextColor(tab==2?active:inactive);
        sv_pois.setVisibility(showroutes?View.INVISIBLE:View.VISIBLE);
        performSearchRoutes();
        // When the search went out, lastResult is already null here, so this shows zero counts and
        // disables the button until the reply arrives; if performSearchRoutes returned early, it
        // refilters the old results instead.
        ReaApplyFilters();
    }

    /**
     * Swaps the area label for the editable field and shows the built-in choices; LatLngSelected
     * is cleared and the search button disabled until the next results are filtered.
     */
    private void StartSearch() {

        search_text_hide.setVisibility(View.GONE);
        cancel_search.setVisibility(View.VISIBLE);
        add_poi.setVisibility(View.GONE);
        edit_button.setVisibility(View.GONE);
        cancel_search_view.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.VISIBLE);
        // Clearing the text goes through textWatcher, which asks for the default list, or queues
        // an empty lookup if one is running.
        searchText.setText("");
        searchText.setEnabled(true);
        searchText.requestFocus();
        ShowDefaultSearchResults(false);
        LatLngSelected = null;
        button_search.setEnabled(false);

        // Clavier
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    private void StopSearch() {

        // Returns early when called before onMainViewCreated has bound the views.
        if (search_text_hide == null) return;

        search_text_hide.setVisibility(View.VISIBLE);
        cancel_search.setVisibility(View.GONE);
        add_poi.setVisibility(View.VISIBLE);
        edit_button.setVisibility(View.VISIBLE);
        cancel_search_view.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        // Clearing the text notifies textWatcher, which can make the default list visible again;
        // hiding searchResults right after keeps it closed, so these two steps must stay in this
        // order.
        searchText.setText("");
        searchText.setEnabled(false);
        searchResults.setVisibility(View.GONE);
        // Refreshes counts and the button state for the current results.
        ReaApplyFilters();

        // Clavier
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    /**
     * A selected difficulty uses the _sel background with white text, an unselected one the plain
     * background with the level's colour as text; the three arrays run from index 0 (very easy) to
     * 3 (hard), matching difficultyButtons.
     */
    private void OnDifficultyClicked(int difficulty) {
        DifficultiesSelected[difficulty] = !DifficultiesSelected[difficulty];
        int[] colorsLabel = {R.color.difficulty_very_easy, R.color.difficulty_easy, R.color.difficulty_medium, R.color.difficulty_hard};
        int[] backgroundColors = {R.drawable.category_button_very_easy, R.drawable.category_button_easy, R.drawable.category_button_medium, R.drawable.category_button_hard};
        int[] selectedBackgroundColors = {R.drawable.category_button_very_easy_sel, R.drawable.category_button_easy_sel, R.drawable.category_button_medium_sel, R.drawable.category_button_hard_sel};
        if (DifficultiesSelected[difficulty]) {
            difficultyButtons[difficulty].setBackground(ContextCompat.getDrawable(getActivity(), selectedBackgroundColors[difficulty]));
            difficultyButtons[difficulty].setTextColor(Color.WHITE);
        } else {
            difficultyButtons[difficulty].setBackground(ContextCompat.getDrawable(getActivity(), backgroundColors[difficulty]));
            difficultyButtons[difficulty].setTextColor(ContextCompat.getColor(getActivity(), colorsLabel[difficulty]));
        }
        ReaApplyFilters();
    }

    /**
     * A selected activity button takes the normal track background, an unselected one the grey
     * background.
     */
    private void OnCategoryToggle(int activity) {
        CategoriesSelected[activity] = !CategoriesSelected[activity];
        categoriesButtons[activity].setBackground(ContextCompat.getDrawable(getActivity(), CategoriesSelected[activity] ? R.drawable.button_track_background_normal : R.drawable.button_track_background_grey));
        ReaApplyFilters();
    }

    /**
     * A selected POI button takes its own coloured background, picked from the array by index;
     * unselected buttons share the grey one.
     */
    private void OnCategoryPOIToggle(int activity) {
        CategoriesPoisSelected[activity] = ! CategoriesPoisSelected[activity];
        int[] backgroundColors = {R.drawable.button_poi_background_1, R.drawable.button_poi_background_2, R.drawable.button_poi_background_3, R.drawable.button_poi_background_4, R.drawable.button_poi_background_5, R.drawable.button_poi_background_6, R.drawable.button_poi_background_7};
        categoriesPOIsButtons[activity].setBackground(ContextCompat.getDrawable(getActivity(), CategoriesPoisSelected[activity] ? backgroundColors[activity] : R.drawable.button_poi_background_grey));
        ReaApplyFilters();
    }

    public synchronized int getSearchStatus() {
        Log.d("Look4", String.format("GET status = %d ", searchStatus));
        return searchStatus;
    }

    public synchronized String getPendingSearchText() {
        Log.d("Look4", String.format("GET string = %s ", pendingSearchText));
        return pendingSearchText;
    }

    /**
     * Status and pending text change together in one locked call; every accessor also logs the
     * value it reads or writes.
     */
    public synchronized void setSearchStatus(int s, String q) {
        Log.d("Look4", String.format("SET status = %d -> %s", s, q));
        searchStatus = s;
        pendingSearchText = q;
    }

    /**
     * Sends the text to Look4 with the map centre as reference point; success and failure both end
     * in ShowLook4Result, failure with null, which is shown as no match.
     */
    private void doTheSearch(String q) {
        Log.d("Look4", String.format("Searching = %s ", q));
        Look4.getInstance().getResults(q, getActivity().getFragmentMap().getMapCenter(), new Look4.Look4ResponseCB() {
            @Override
            public void onResponse(Look4Result l4r) {
                ShowLook4Result(l4r);
            }
            @Override
            public void onFailure(String error) {
                ShowLook4Result(null);
            }
        });
    }

    /**
     * Keeps at most one Look4 request in flight. Example: typing gre sends it and sets status 1;
     * typing gren and then greno before the reply sets status 2 with greno pending. When the gre
     * reply arrives it is dropped and greno is sent.
     */
    private void performLook4Search(String text) {

        // Empty text hides the list. While a request runs, the empty text is queued so that
        // ShowLook4Result restores the default list after the reply; otherwise the defaults show
        // at once.
        if (text.length() == 0) {
            searchResults.setVisibility(View.GONE);
            if (getSearchStatus() != 0) {
                setSearchStatus(2, text);  // Demande une nouvelle recherche
            } else ShowDefaultSearchResults(false);
            return;
        }
        if (getSearchStatus() != 0) {
            setSearchStatus(2, text);  // Demande une nouvelle recherche
            return;
        }
        setSearchStatus(1, text);
        doTheSearch(text);
    }

    /**
     * Builds a synthetic Look4Result whose kinds are _CUSTOM_ tags that the item click listener
     * dispatches on. With noResults it holds only the no-match line. Otherwise the GPS and map
     * extent entries come first, then one entry per recent search tagged with its index. A
     * clear-history entry follows only when there is at least one recent search.
     */
    private void ShowDefaultSearchResults(boolean noResults) {
        ArrayList<String> typ = new ArrayList<>();
        ArrayList<String> desc = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        if (noResults) {
            typ.add("_CUSTOM_NO_RESULTS");
            desc.add(getActivity().getString(R.string.no_match_for_search));
            icons.add(R.drawable.icon_close_small);
        }
        else {
            typ.add("_CUSTOM_GPS_LOCATION"); desc.add(getActivity().getString(R.string.custom_sel_gps_loc)); icons.add(R.drawable.icon_location);
            typ.add("_CUSTOM_MAP_EXTENT"); desc.add(getActivity().getString(R.string.custom_sel_map_extent)); icons.add(R.drawable.icon_map);
            RecentSearches.RecentSearch[] recentSearches = RecentSearches.getInstance().getEntries();
            if (recentSearches != null) {
                if (recentSearches.length > 0) {
                    for (int i = 0; i < recentSearches.length; i++) {
                        RecentSearches.RecentSearch o = recentSearches[i];
                        String ti = "_CUSTOM_MAP_RECENT" + ":" + i + ":";
                        typ.add(ti);
                        desc.add(o.getDesc());
                        icons.add(R.drawable.icon_history);
                    }
                    typ.add("_CUSTOM_CLEAR_HISTORY");
                    icons.add(0);
                    desc.add(getActivity().getString(R.string.clear_search_history));
                }
            }
        }
        Look4Result lr = new Look4Result(typ, desc, icons);

        searchResults.setVisibility(View.VISIBLE);
        Look4ResultsAdapter adapter = new Look4ResultsAdapter(getContext(), R.layout.list_completion_result_item, lr.getResults());
        searchResults.setAdapter(adapter);
        // Update the list height once the new items are laid out
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {ViewUtils.setListViewHeightBasedOnChildren(searchResults);}
        }, 300);
    }

    /**
     * Touches views, so the work is posted to the UI thread. Status 1 means the reply matches the
     * text on screen: it is shown and the state goes back to idle. Status 2 means newer text
     * arrived meanwhile: the reply is discarded, the state reset to 0 and the pending text looked
     * up again. Status 0 means nothing is awaited, so the reply is ignored.
     */
    private void ShowLook4Result(Look4Result l4r) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getSearchStatus() == 1) {
                    // A null reply, a null array and an empty array all show the single no-match
                    // entry and clear LatLngSelected.
                    if (l4r == null || l4r.getResults() == null || (l4r.getResults().length == 0)) {
                        ShowDefaultSearchResults(true);
                        LatLngSelected = null;
                    } else {
                        searchResults.setVisibility(View.VISIBLE);
                        Look4ResultsAdapter adapter = new Look4ResultsAdapter(getContext(), R.layout.list_completion_result_item, l4r.getResults());
                        searchResults.setAdapter(adapter);
                        ViewUtils.setListViewHeightBasedOnChildren(searchResults);
                    }
                    setSearchStatus(0, "");
                }
                else if (getSearchStatus() == 2) {
                    // Relancer la recherche ?
                    String txt = getPendingSearchText();
                    if (txt.length() > 0) {
                        Log.d("Look4", String.format("Repeat search for %s", txt));
                        setSearchStatus(0, "");
                        // The state is reset first so that this call sends the pending text
                        // instead of queuing it again; empty pending text shows the default list.
                        performLook4Search(txt);
                    } else {
                        Log.d("Look4", "[EMPTY]");
                        setSearchStatus(0, "");
                        performLook4Search(txt);
                    }
                }
            }
        });
    }

    /**
     * While a route search runs, the button is disabled and the spinner shown; stopping re-enables
     * the button, which ReaApplyFilters may disable again when nothing passes the filters.
     */
    private void startStopRouteSearch(boolean start) {
        button_search.setEnabled(!start);
        pBarLoading.setVisibility(start?View.VISIBLE : View.GONE);
        if (selectedTab == 1) {
            button_search.setText(getActivity().getString(start ? R.string.searching_routes : R.string.route_search_routes));
        }
        else {
            button_search.setText(getActivity().getString(start ? R.string.searching_pois : R.string.route_search_routes));
        }
    }

    /**
     * Searches around the current searchLocationMode and keeps the results in this panel instead
     * of pushing them to the map.
     */
    public void performSearchRoutes() {
        performSearchRoutes(null);
    }

    /**
     * southWest and northEast are the area's corners. With no bounds given, the area comes from
     * searchLocationMode. When bounds are given, forceShow is true, so the results go straight to
     * the map.
     */
    public void performSearchRoutes(LatLngBounds bounds) {
        
        LatLng southWest = null;
        LatLng northEast = null;

        lastSearchShrink = false;

        startStopRouteSearch(true);
        if (bounds == null) {
            LatLng centre = null;

            // Each mode gives a centre; only the map mode also supplies corners, taken from the
            // visible region, with the centre as their midpoint.
            switch(searchLocationMode) {
                case LOCATION_SEARCH_MODE_GPS:
                    Location loc = MainActivity.get_lastLocation(getActivity());
                    // No known location: the spinner is turned off and the previous results are
                    // kept.
                    if (loc == null) {
                        startStopRouteSearch(false);
                        return;
                    }
                    centre = new LatLng(loc.getLatitude(), loc.getLongitude());
                    break;
                case LOCATION_SEARCH_MODE_MAP:
                    LatLngBounds visibleRegion = getActivity().getVisibleRegion();
                    if (visibleRegion != null) {
                        northEast = visibleRegion.getNorthEast();
                        southWest = visibleRegion.getSouthWest();
                        centre = new LatLng(
                                (northEast.getLatitude() + southWest.getLatitude())/2,
                                (northEast.getLongitude() + southWest.getLongitude())/2
                        );
                    }
                    break;
                case LOCATION_SEARCH_MODE_TXT:
                case LOCATION_SEARCH_MODE_RECENT:
                    centre = LatLngSelected;
                    break;
            }
            // A missing centre (no visible region, or no selected place) ends the search the same
            // way.
            if (centre == null) {
                startStopRouteSearch(false);
                return;
            }

            // Modes without corners get a square reaching 0.15 degrees on each side of the centre.
            // Example: centre 45.00, 6.00 gives corners 44.85, 5.85 and 45.15, 6.15.
            if (southWest == null && northEast == null) {
                double extent = 0.15; // ~ 15 KM
                southWest = new LatLng(centre.getLatitude()-extent, centre.getLongitude()-extent);
                northEast = new LatLng(centre.getLatitude()+extent, centre.getLongitude()+extent);
            }
        }
        else {
            southWest = bounds.getSouthWest();
            northEast = bounds.getNorthEast();
        }

        // LatLngBounds.from takes north, east, south and west in that order; the stored box is the
        // starting point for any widening in AddToResults.
        lastSearchBounds = LatLngBounds.from(northEast.getLatitude(), northEast.getLongitude(), southWest.getLatitude(), southWest.getLongitude());
        performSearchRoutesint(lastSearchBounds, (bounds != null)?true:false);
    }

    /**
     * Clears the previous results first so the counts read zero while waiting. The tab in force at
     * call time picks routes or POIs, and a missing body and a failed call both reach AddToResults
     * with null.
     */
    private void performSearchRoutesint(LatLngBounds bound, final boolean forceShow) {

        double north = bound.getNorthEast().getLatitude();
        double est = bound.getNorthEast().getLongitude();
        double west = bound.getSouthWest().getLongitude();
        double south = bound.getSouthWest().getLatitude();

        lastResult = null;
        lastResultRoutes = null;
        lastResultPois = null;

        if (selectedTab == 1) {
            // WeTrek takes the box as north, west, south and east.
            WeTrek.getInstance().searchParcours(north, west, south, est, getActivity(), new Callback<WT_ParcourListResponse>() {
                @Override
                public void onResponse(Call<WT_ParcourListResponse> call, Response<WT_ParcourListResponse> response) {
                    if (response.body() != null) {
                        SearchResult.object_info[] obj = response.body().toCommunauteRouteResult().getParcours();
                        AddToResults(obj, 0, forceShow);
                    } else {
                        AddToResults(null, 0, forceShow);
                    }
                }
                @Override
                public void onFailure(Call<WT_ParcourListResponse> call, Throwable t) {
                    AddToResults(null, 0, forceShow);
                }
            });
        }
        else if (selectedTab == 2) {
            WeTrek.getInstance().searchPois(north, west, south, est, getActivity(), new Callback<WT_PoiListResponse>() {
                @Override
                public void onResponse(Call<WT_PoiListResponse> call, Response<WT_PoiListResponse> response) {
                    if (response.body() != null) {
                        SearchResult.object_info[] obj = response.body().toCommunautePoiResult().getPois();
                        AddToResults(obj, 0, forceShow);
                    } else {
                        AddToResults(null, 0, forceShow);
                    }
                }
                @Override
                public void onFailure(Call<WT_PoiListResponse> call, Throwable t) {
                    AddToResults(null, 0, forceShow);
                }
            });
        } else {
            SearchRest.getInstance().getResults((selectedTab == 1)?"parcours":"poi",1, north, west, south, est, new Callback<SearchResult>() {
                @Override
                public void onResponse(Call<SearchResult> call, Response<SearchResult> response) {
                    if (response.body() != null) AddToResults(response.body().getObjets(), 0, forceShow);
                    else AddToResults(null, 0, forceShow);
                }
                @Override
                public void onFailure(Call<SearchResult> call, Throwable t) {
                    if (Common.CheckFailure(t)) {
                        SearchRest.switchToSSL();
                    }
                    AddToResults(null, 0, forceShow);
                }
            });
        }
    }

    /**
     * Synchronized because it replaces lastResult and lastSearchBounds and may start a follow-up
     * request.
     */
    synchronized private void AddToResults(SearchResult.object_info[] result, int start, final boolean forceShow) {

        lastResult = result;
        if (lastResult != null) {
            int count = lastResult.length;
            // Filtre
            FilterResults(false, false, false, false,false);
            // When the tab got none, the box is grown around the same centre and searched again,
            // and the UI update below is skipped; a null result skips this and goes straight to
            // the update.
            if ( ((selectedTab==1) && ((lastResultRoutes == null) || (lastResultRoutes.length == 0)))
               || ((selectedTab==2) && ((lastResultPois == null) || (lastResultPois.length == 0))) ) {
                // Do only if no results in the category
                double maxLongExtend = lastSearchBounds.getLongitudeSpan()*2;
                double maxLatExtend = lastSearchBounds.getLatitudeSpan()*2;
                if ((maxLatExtend < 4.0) || (maxLongExtend*2 < 4.0)) {

                    maxLatExtend = Math.min(4.0, maxLatExtend);
                    maxLongExtend = Math.min(4.0, maxLongExtend);
                    maxLatExtend /= 2.0;
                    maxLongExtend /= 2.0;
                    LatLng centre = lastSearchBounds.getCenter();
                    LatLng southWest = new LatLng(centre.getLatitude() - maxLatExtend, centre.getLongitude() - maxLongExtend);
                    LatLng northEast = new LatLng(centre.getLatitude() + maxLatExtend, centre.getLongitude() + maxLongExtend);

                    // Stored before the retry so ShowSearchResult and the next check use the grown
                    // box.
                    lastSearchBounds = LatLngBounds.from(northEast.getLatitude(), northEast.getLongitude(), southWest.getLatitude(), southWest.getLongitude());
                    performSearchRoutesint(lastSearchBounds, forceShow);
                    return;
                }
            }
        }
        // Final step on the UI thread: stops the spinner, refreshes the counts and, for a search
        // started with explicit bounds, opens the results on the map.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startStopRouteSearch(false);
                ReaApplyFilters();
                if (forceShow) ShowSearchResult();
        }});
    }

    /**
     * Returns to the map-extent mode and closes any open text search without starting a new area
     * search; views are touched only once they exist.
     */
    public void ResetFragment() {
        searchLocationMode = LOCATION_SEARCH_MODE_MAP;
        if (search_text_hide != null) {
            search_text_hide.setText(R.string.custom_sel_map_extent);
            StopSearch();
        }
    }

    private void ReaApplyFilters() {

        // With no results yet, the button is disabled and both tabs show zero totals.
        if (lastResult == null) {
            button_search.setEnabled(false);
            routeResults.setText(getContext().getString(R.string.route_results_total_0));
            pointsResults.setText(getContext().getString(R.string.pois_results_total_0));
            return;
        }

        int activities = 0;
        for (int i= 0; i < 9; i++) if (CategoriesSelected[i]) activities++;
        int activitiesPois = 0;
        for (int i= 0; i < 7; i++) if (CategoriesPoisSelected[i]) activitiesPois++;
        int difficulties = 0;
        for (int i=0; i < 4; i++) if (DifficultiesSelected[i]) difficulties++;

        // A filter group is applied only when some but not all of its buttons are on; none or all
        // selected leave it off. Example: two of four difficulties selected passes true, while
        // four selected passes false.
        FilterResults((difficulties == 0)||(difficulties == 4)?
                        false:true, (activities==0)||(activities==9)?false:true,
                ((activitiesPois==0)||(activitiesPois==7)?false:true),
                ddrChecked, ddrCheckedPois);

        // The search button follows the visible tab and is enabled only when at least one item
        // passes its filters.
        if (sv_routes.getVisibility() == View.VISIBLE) {
            button_search.setEnabled((filteredResultRoutes == null) || (filteredResultRoutes.length == 0) ? false : true);
        }
        else {
            button_search.setEnabled((filteredResultPois == null) || (filteredResultPois.length == 0) ? false : true);
        }
        // Each tab label shows the filtered and total counts for its type, or the zero-total text
        // when no item of that type came back.
        if (lastResultRoutes != null) {
            routeResults.setText(getContext().getString(R.string.route_results_filters,
                    ((filteredResultRoutes != null)?filteredResultRoutes.length:0),
                    lastResultRoutes.length));
        }
        else routeResults.setText(getContext().getString(R.string.route_results_total_0));

        if (lastResultPois != null) {
            pointsResults.setText(getContext().getString(R.string.pois_results_filters,
                    ((filteredResultPois != null)?filteredResultPois.length:0),
                            lastResultPois.length));
        }
        else pointsResults.setText(getContext().getString(R.string.pois_results_total_0));
    }

    /**
     * Rebuilds all four arrays from lastResult. Items typed parcours or poi go to their type's
     * full list and, when the check passes, to its filtered list; other types are dropped. Empty
     * lists leave the arrays null, so a non-null filtered array always comes with a non-null full
     * array.
     */
    private void FilterResults(boolean difficulty, boolean activities, boolean category, boolean ddrSlection, boolean ddrPoisSelection) {

        filteredResultRoutes = null;
        filteredResultPois = null;
        lastResultRoutes = null;
        lastResultPois = null;

        if (lastResult != null) {
            ArrayList<SearchResult.object_info> lT = new ArrayList<>();
            ArrayList<SearchResult.object_info> lT2 = new ArrayList<>();
            ArrayList<SearchResult.object_info> lP = new ArrayList<>();
            ArrayList<SearchResult.object_info> lP2 = new ArrayList<>();
            for (int i = 0; i < lastResult.length; i++) {
                SearchResult.object_info o = lastResult[i];
                if (o.getType().equals("parcours")) {
                    lT.add(o);
                    if (checkRoute(o, difficulty, activities, ddrSlection)) {
                        lT2.add(o);
                    }
                }
                else if (o.getType().equals("poi")) {
                    lP.add(o);
                    if (checkPoi(o, difficulty, category, ddrPoisSelection)) {
                        lP2.add(o);
                    }
                }
            }

            if (lT.size() > 0) {
                lastResultRoutes = new SearchResult.object_info[lT.size()];
                lT.toArray(lastResultRoutes);
                if (lT2.size() > 0) {
                    filteredResultRoutes = new SearchResult.object_info[lT2.size()];
                    lT2.toArray(filteredResultRoutes);
                }
            }
            if (lP.size() > 0) {
                lastResultPois = new SearchResult.object_info[lP.size()];
                lP.toArray(lastResultPois);
                if (lP2.size() > 0) {
                    filteredResultPois = new SearchResult.object_info[lP2.size()];
                    lP2.toArray(filteredResultPois);
                }
            }
        }
    }

    /**
     * When the category flag is set, a POI passes if it matches any selected category; with the
     * DDR flag set it also needs a non-empty getDdr array.
     */
    private boolean checkPoi(SearchResult.object_info o, boolean ignoreDifficuty, boolean ignoreActivities, boolean ddrChecked) {

        boolean bOK = true;

        if (bOK && ignoreActivities) {
            bOK = false;
            for (int i = 0; i < 7; i++) {
                if (CategoriesPoisSelected[i]) {
                    bOK = o.isCategoryPOIOK(i);
                    if (bOK) break;
                }
            }
        }
        if (bOK && ddrChecked) {
            bOK = (o.getDdr() == null)?false:(o.getDdr().length>0);
        }

        return bOK;
    }

    /**
     * Each active group must pass, while within a group one matching selected value is enough.
     * Example: with difficulties 0 and 2 and one activity selected, a route passes if
     * isDifficultyOK(0) or isDifficultyOK(2) holds and isCategoryOK holds for that activity.
     */
    boolean checkRoute(SearchResult.object_info o, boolean ignoreDifficuty, boolean ignoreActivities, boolean ddrChecked) {

        boolean bOK = true;

        if (bOK && ignoreDifficuty) {
            bOK = false;
            for (int i = 0; i < 4; i++) {
                if (DifficultiesSelected[i]) {
                    bOK = o.isDifficultyOK(i);
                    if (bOK) break;
                }
            }
        }
        if (bOK && ignoreActivities) {
            bOK = false;
            for (int i = 0; i < 9; i++) {
                if (CategoriesSelected[i]) {
                    bOK = o.isCategoryOK(i);
                    if (bOK) break;
                }
            }
        }
        // Distance is checked for every route, with distMin and distMax as set by the range bar,
        // whatever the other flags are.
        if (bOK) {
            // Filtre distance
            bOK = (o.isDistanceOK(distMin, distMax));
        }
        if (bOK && ddrChecked) {
            bOK = (o.getDdr() == null)?false:(o.getDdr().length>0);
        }

        return bOK;
    }

    /**
     * Sends the visible tab's filtered items to the map. If none passed the filters, it falls back
     * to all items of that type; with none at all, it passes null for both items and bounds.
     */
    private void ShowSearchResult() {

        if (sv_routes.getVisibility() == View.VISIBLE) {
            if (filteredResultRoutes != null) {
                getActivity().getFragmentMap().ShowRouteResults(filteredResultRoutes, lastSearchBounds);
            } else if (lastResultRoutes != null) {
                getActivity().getFragmentMap().ShowRouteResults(lastResultRoutes, lastSearchBounds);
            } else {
                getActivity().getFragmentMap().ShowRouteResults(null, null);
            }
        }
        else {
            if (filteredResultPois != null) {
                getActivity().getFragmentMap().ShowPoiResults(filteredResultPois, lastSearchBounds);
            } else if (lastResultPois != null) {
                getActivity().getFragmentMap().ShowPoiResults(lastResultPois, lastSearchBounds);
            } else {
                getActivity().getFragmentMap().ShowPoiResults(null, null);
            }
        }
    }

    //////////////////////////////////////////////////////////
    // Autocompletion
    /////////////////////////////////////////////////////////
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit, including the setText calls in StartSearch and StopSearch, starts or
            // queues a Look4 lookup for the whole current text.
            performLook4Search(searchText.getText().toString());
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };
}
