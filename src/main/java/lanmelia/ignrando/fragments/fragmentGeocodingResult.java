/*
 * A panel showing one geocoding hit: a title, a postcode-and-city line and the point's
 * coordinates, written in the coordinate format chosen in AppSettings. Its buttons close the panel
 * through the map fragment, copy the coordinate text shown, or ask the map to create a POI from
 * the hit. ShowResult fills the panel and must come after onMainViewCreated has bound the views.
 */
package lanmelia.ignrando.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentGeocodingResult extends CustomRelativeLayout {
    /**
     * Both of these are set together by ShowResult and read by the add-POI button and
     * getSelectedLocation.
     */
    private Look4Result.Result selectedResult;
    private LatLng selectedLocation;
    private TextView locationTitle;
    private TextView zipcodeText;
    private TextView coordinatesText;
    private ImageButton closeButton;
    private ImageButton copyCoordinatesButton;
    private Button addPoiButton;

    public fragmentGeocodingResult(Context context) {
        super(context);
    }

    public fragmentGeocodingResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentGeocodingResult(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_geocoding_result;
    }

    @Override
    protected void onMainViewCreated(View mainView) {
        locationTitle = mainView.findViewById(R.id.location_title);
        zipcodeText = mainView.findViewById(R.id.location_zip);
        coordinatesText = mainView.findViewById(R.id.coordinates_text);
        closeButton = mainView.findViewById(R.id.close_button);
        copyCoordinatesButton = mainView.findViewById(R.id.copy_coordinates_button);
        addPoiButton = mainView.findViewById(R.id.add_poi_button);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getFragmentMap().HideGeocodingResult();
            }
        });

        copyCoordinatesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied exactly as shown, so the clipboard holds the user's chosen
                // format rather than raw degrees.
                String coords = coordinatesText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("coordinates", coords);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        addPoiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a location has been shown, yet it is the geocoding
                // result, not the location, that is passed on.
                if (selectedLocation != null) {
                    ((MainActivity) getContext()).getFragmentMap().CreatePoiAtLocation(selectedResult);
                }
            }
        });
    }

    /**
     * A null result leaves the previous title and postcode line in place, and a null location
     * leaves the previous coordinates.
     */
    public void ShowResult(Look4Result.Result result, LatLng location) {
        selectedResult = result;
        selectedLocation = location;
        
        if (result != null) {
            // Set location title
            String title = result.getAddress() != null ? result.getAddress() : result.getFulltext();
            locationTitle.setText(title);
            
            // Set zipcode and city
            String zipcode = result.getZipcode();
            String city = result.getCity();
            // Example: "75001" and "Paris" give "75001 Paris", a city alone gives just the city,
            // and when both are null or empty the line is hidden.
            if ((zipcode != null && !zipcode.isEmpty()) || (city != null && !city.isEmpty())) {
                StringBuilder zipBuilder = new StringBuilder();
                if (zipcode != null && !zipcode.isEmpty()) {
                    zipBuilder.append(zipcode);
                }
                if (city != null && !city.isEmpty()) {
                    if (zipBuilder.length() > 0) {
                        zipBuilder.append(" ");
                    }
                    zipBuilder.append(city);
                }
                zipcodeText.setText(zipBuilder.toString());
                zipcodeText.setVisibility(View.VISIBLE);
            } else {
                zipcodeText.setVisibility(View.GONE);
            }
        }
        
        // Set coordinates
        if (location != null) {
            CoordsTransform coordsTransform = new CoordsTransform();
            // Transform returns the two formatted parts of the point, which are joined with a
            // comma and a space using the default locale.
            String[] coords = coordsTransform.Transform(location.getLatitude(), location.getLongitude(), 
                    AppSettings.getInstance().getCoordsFormat());
            String coordsText = String.format(Locale.getDefault(), "%s, %s", coords[0], coords[1]);
            coordinatesText.setText(coordsText);
        }
    }

    /**
     * This returns the location from the latest ShowResult call, or null if none has been given.
     */
    public LatLng getSelectedLocation() {
        return selectedLocation;
    }
}
