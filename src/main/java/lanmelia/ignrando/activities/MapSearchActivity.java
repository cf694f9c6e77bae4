/*
 * Lets the user search for a place and returns the chosen spot to the caller as a RESULT_OK intent
 * with latitude, longitude, fulltext and kind. Each edit of the input field queries the Look4
 * service around the map centre taken from the launching intent. When the field is empty, the list
 * shows recent searches instead. Only one Look4 request runs at a time: text typed while a request
 * is running is kept as a pending query, and that query is searched when the response arrives.
 * List items whose kind starts with "_CUSTOM" are built-in entries handled by the click listener
 * rather than Look4 places.
 */
package lanmelia.ignrando.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Controllers.Look4;
import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;
import lanmelia.ignrando.adapters.Look4ResultsAdapter;
import lanmelia.ignrando.databinding.ActivityMapSearchBinding;
import lanmelia.ignrando.objects.RecentSearches;
import lanmelia.ignrando.views.LocalizedFragmentActivity;

public class MapSearchActivity extends LocalizedFragmentActivity {

    private ActivityMapSearchBinding bind;
    private LatLng mapCenter;
    // 0 = idle, 1 = search running, 2 = search running with a pending query
    private int searchStatus = 0;
    /**
     * Latest query typed while a request was running; the response handler reads it when the
     * status is 2.
     */
    private String pendingSearchText = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.bind = ActivityMapSearchBinding.inflate(getLayoutInflater());
        setContentView(this.bind.getRoot());

        // Missing extras default to 0, so without them the search is centred on (0, 0).
        double lat = getIntent().getDoubleExtra("center_lat",0);
        double lng = getIntent().getDoubleExtra("center_lng",0);

        this.mapCenter = new LatLng(lat, lng);

        setupSearch();

        this.bind.searchInput.requestFocus();

        // Lists the recent searches before anything is typed.
        showDefaultSearchResults(false);

        showKeyboard();

    }

    private void setupSearch(){

        this.bind.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.bind.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // CharSequence.isEmpty is only available from API 35, so older devices test the
                // length instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
                    MapSearchActivity.this.bind.clearSearch.setVisibility(charSequence.isEmpty() ? View.GONE : View.VISIBLE);
                else
                    MapSearchActivity.this.bind.clearSearch.setVisibility(charSequence.length() == 0 ? View.GONE : View.VISIBLE);

                // Runs on every keystroke, including deletions down to an empty field, which bring
                // back the default list.
                performLook4Search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        this.bind.clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which calls performLook4Search("") and
                // so restores the recent-search list.
                MapSearchActivity.this.bind.searchInput.setText("");
                bind.clearSearch.setVisibility(View.GONE);
            }
        });

        this.bind.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key re-sends the current text; returning true consumes the
                // action so the field keeps its state.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = MapSearchActivity.this.bind.searchInput.getText().toString();
                    performLook4Search(query);
                    return true;
                }
                return false;
            }
        });

        this.bind.searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Look4Result.Result item = (Look4Result.Result)parent.getItemAtPosition(position);

                // The "no match" placeholder row does nothing when tapped.
                if( item.getKind().startsWith("_CUSTOM_NO_RESULTS") )
                    return;

                LatLng coords = null;

                if( item.getKind().startsWith("_CUSTOM") ){
                    if( item.getKind().startsWith("_CUSTOM_GPS_LOCATION") ){
                        Location loc = MainActivity.get_lastLocation(MapSearchActivity.this);
                        if( loc != null ) {
                            coords = new LatLng(loc.getLatitude(), loc.getLongitude());
                        }
                    }else if(item.getKind().startsWith("_CUSTOM_MAP_EXTENT")){
                        coords = mapCenter;
                    }else if(item.getKind().startsWith("_CUSTOM_MAP_RECENT")){
                        // A kind such as "_CUSTOM_MAP_RECENT:3:" splits into "_CUSTOM_MAP_RECENT"
                        // and "3", because split drops the trailing empty string, giving pos 3 as
                        // an index into getEntries.
                        String[] parts = item.getKind().split(":");
                        int pos = Integer.parseInt(parts[1]);
                        RecentSearches.RecentSearch rs = RecentSearches.getInstance().getEntry(pos);
                        if( rs != null ){
                            coords = new LatLng(rs.getLat(), rs.getLng()) ;
                            // si ok : mettre au d√©but de la liste
                            RecentSearches.getInstance().MoveOnTop(pos);
                        }
                    }else if(item.getKind().startsWith("_CUSTOM_CLEAR_HISTORY")){
                         // Empties the history and redraws the list, which is now empty; the
                         // return keeps the activity open.
                         RecentSearches.getInstance().Clear();
                         showDefaultSearchResults(false);
                         return;
                    }

                } else {
                    // Look4 places carry latitude in Y and longitude in X; each pick is added to
                    // the history so it appears in the default list later.
                    coords = new LatLng(item.getY(), item.getX()) ;
                    RecentSearches.getInstance().Add(item.getY(), item.getX(), item.getFulltext(), "", 0);
                }

                // coords stays null when no last GPS fix exists or the recent entry is gone, and
                // in that case the activity stays open without a result.
                if( coords != null ) {
                    Intent intent = new Intent();
                    intent.putExtra("latitude", coords.getLatitude());
                    intent.putExtra("longitude", coords.getLongitude());
                    intent.putExtra("fulltext", item.getFulltext());
                    intent.putExtra("kind", item.getKind());
                    setResult( Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }



    private void showKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // From API 28 the keyboard is requested for the search field itself; older versions
            // toggle it with SHOW_FORCED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                imm.showSoftInput(this.bind.searchInput, InputMethodManager.SHOW_IMPLICIT);
            else
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideKeyboard(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(bind.searchInput.getWindowToken(), 0);
        }
    }

    /**
     * With show_no_resultats set, the list holds a single "no match" row. Otherwise it holds one
     * row per recent search plus a final clear-history row, or no rows at all when the history is
     * empty. Each row pairs a marker string with a label and an icon.
     */
    private void showDefaultSearchResults(boolean show_no_resultats){

        ArrayList<String> fulltext = new ArrayList<>();
        ArrayList<String> kind = new ArrayList<>();
        ArrayList<Integer> categories = new ArrayList<>();

        if( show_no_resultats ){
            fulltext.add("_CUSTOM_NO_RESULTS");
            kind.add(getString(R.string.no_match_for_search));
            categories.add(R.drawable.icon_close_small);

        }else {

            RecentSearches.RecentSearch[] list = RecentSearches.getInstance().getEntries();

            if (list != null && list.length > 0) {

                for (int i = 0; i < list.length; i++) {
                    RecentSearches.RecentSearch rs = list[i];
                    // Builds, for i = 2, the marker "_CUSTOM_MAP_RECENT:2:", which the click
                    // handler parses back into index 2.
                    fulltext.add(String.format(Locale.US, "%s:%d:", "_CUSTOM_MAP_RECENT",i));
                    kind.add(rs.getDesc());
                    categories.add(R.drawable.icon_history);
                }

                fulltext.add("_CUSTOM_CLEAR_HISTORY");
                categories.add(0);
                kind.add(getString(R.string.clear_search_history));


            }
        }
        Look4Result default_search = new Look4Result(fulltext, kind, categories);

        this.bind.searchResults.setVisibility(View.VISIBLE);
        Look4ResultsAdapter adapter = new Look4ResultsAdapter(this, R.layout.list_completion_result_item, default_search.getResults());

        this.bind.searchResults.setAdapter(adapter);

        // The list height is fitted to its rows 300 ms later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ViewUtils.setListViewHeightBasedOnChildren(MapSearchActivity.this.bind.searchResults);
        }, 300);


    }

    /**
     * Called from the Look4 callbacks and switched to the UI thread. With status 1, it shows the
     * results, or the no-match row if there are none, and returns to idle. With status 2, the
     * response is out of date, so it is dropped and the pending query is run instead. An empty
     * pending query makes performLook4Search show the default list. With status 0, nothing is
     * done.
     */
    private void showLook4Result(Look4Result result){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if( getSearchStatus() == 1 ) {
                    if(result != null && result.getResults() != null && result.getResults().length != 0){
                        MapSearchActivity.this.bind.searchResults.setVisibility(View.VISIBLE);
                        Look4ResultsAdapter adapter = new Look4ResultsAdapter(MapSearchActivity.this, R.layout.list_completion_result_item, result.getResults());
                        MapSearchActivity.this.bind.searchResults.setAdapter(adapter);
                        ViewUtils.setListViewHeightBasedOnChildren(MapSearchActivity.this.bind.searchResults);
                    }else{
                        showDefaultSearchResults(true);
                    }
                    setSearchStatus(0, "");

                } else if( getSearchStatus() == 2 ){
                    String query = getPendingSearchText();
                    if( query.length() > 0 ){
                        setSearchStatus(0,"");
                        performLook4Search(query);
                    }else{
                        setSearchStatus(0,"");
                        performLook4Search(query);
                    }
                }
            }
        });
    }

    /**
     * Example: typing "p", "pa" and "par" quickly. "p" starts a request and sets status 1. "pa"
     * sets status 2 with "pa" pending, and "par" then replaces it. When the "p" response arrives
     * it is dropped and "par" is searched. An empty query hides the list, and it either shows the
     * defaults at once or leaves "" pending for a running request.
     */
    private void performLook4Search(String query){

        if( query.length() == 0 ){
            this.bind.searchResults.setVisibility(View.GONE);
            if(getSearchStatus() != 0)
                setSearchStatus(2, query);
            else
                showDefaultSearchResults(false);
            return;
        }

        if(getSearchStatus() != 0)
            setSearchStatus(2, query);
        else{
            setSearchStatus(1, query);
            doTheSearch(query);
        }

    }

    /**
     * The search is sent with the map centre. A failure is handled like an empty response, so with
     * status 1 the no-match row appears.
     */
    private void doTheSearch(String query){
        Look4.getInstance().getResults(query, mapCenter, new Look4.Look4ResponseCB() {
            @Override
            public void onResponse(Look4Result response) {
                showLook4Result(response);
            }

            @Override
            public void onFailure(String error) {
                showLook4Result(null);
            }
        });
    }

    /**
     * These accessors are synchronized on the activity so that the status and the pending text are
     * always written together and read consistently.
     */
    private synchronized int getSearchStatus(){ return this.searchStatus; }
    private synchronized String getPendingSearchText(){ return this.pendingSearchText; }
    private synchronized void setSearchStatus(int searchStatus, String pendingSearch){
        this.searchStatus = searchStatus;
        this.pendingSearchText = pendingSearch;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Also dismisses the soft keyboard, which was opened in onCreate.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

}
