/*
 * Provides an editable coordinate field that shows one position in UTM, degrees-minutes-seconds,
 * degrees-decimal-minutes or decimal degrees, and the type spinner switches which input group is
 * visible. Lat and Lng hold the current position in decimal degrees and are the shared state.
 * applyCoords writes them into the fields of the active format. checkReverse runs on every text or
 * hemisphere change, reads the fields back into Lat and Lng and passes them to the listener.
 * updateCoords feeds a position in from outside without echoing it back, setCoordinatesType
 * re-renders the same position in a new format, and isValid checks the last parsed values and
 * shows an error on the layout.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.NumberFormat;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.GpsUtils;
import lanmelia.ignrando.databinding.CtlCoordsEditBinding;
import lanmelia.ignrando.mapbox.CoordsTransform;
import lanmelia.ignrando.mapbox.CoordsTransform.CoordinatesType;

public class CoordsEditorView extends FrameLayout {

    /**
     * Set in initView; every field and spinner is reached through it.
     */
    CtlCoordsEditBinding bind = null;

    /**
     * Last UTM zone, easting and northing, written by applyCoords in UTM mode and by checkReverse
     * from the typed text; isValid reads them in UTM mode.
     */
    int zone = 0;
    double X = 0;
    double Y = 0;
    /**
     * Current position in decimal degrees, the value re-rendered when the type changes and checked
     * by isValid.
     */
    double Lat = 0;
    double Lng = 0;

    /**
     * When false the type spinner has no decimal-degrees entry, and setCoordinatesType turns DD
     * requests into UTM.
     */
    boolean showDD = true;



    /**
     * While null, checkReverse returns at once, so typed text is neither parsed into the fields
     * above nor reported; updateCoords relies on this to fill fields silently.
     */
    onCoordsChanged listener = null;

    CoordsTransform coords = new CoordsTransform();

    /**
     * US format so '.' is the decimal separator; parseEdit first turns ',' into '.', so text
     * written with a comma-decimal default locale still parses.
     */
    NumberFormat format = NumberFormat.getInstance(Locale.US);

    /**
     * Starts as UTM, which decides whether the first setCoordinatesType call in initView returns
     * early.
     */
    CoordinatesType coordinatesType = CoordinatesType.UTM;

    /**
     * Shared by the N/S and E/W spinners: a hemisphere change re-parses the fields just like an
     * edit.
     */
    AdapterView.OnItemSelectedListener spinnerChange = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            checkReverse();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached to every input field, so each keystroke, and each setText from applyCoords, re-runs
     * checkReverse.
     */
    TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkReverse();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public CoordsEditorView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CoordsEditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CoordsEditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views directly to this view.
        inflate(getContext(),R.layout.ctl_coords_edit,this);
        // At construction the view has no parent yet, so getRootView returns this view and the
        // binding is made over its own inflated children.
        bind = CtlCoordsEditBinding.bind(getRootView());
        bind.utmX.addTextChangedListener(textChangeListener);
        bind.utmY.addTextChangedListener(textChangeListener);
        bind.utmZone.addTextChangedListener(textChangeListener);
        bind.ddLat.addTextChangedListener(textChangeListener);
        bind.ddLng.addTextChangedListener(textChangeListener);
        bind.dmsLatDeg.addTextChangedListener(textChangeListener);
        bind.dmsLatMin.addTextChangedListener(textChangeListener);
        bind.dmsLatSec.addTextChangedListener(textChangeListener);
        bind.dmsLngDeg.addTextChangedListener(textChangeListener);
        bind.dmsLngMin.addTextChangedListener(textChangeListener);
        bind.dmsLngSec.addTextChangedListener(textChangeListener);

        // Installs the type spinner adapter with all four entries before its listener and the
        // first selection are set.
        setShowEnableDD(true);

        bind.spinnerCoordsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter built in setShowEnableDD: 0 UTM, 1 DMS, 2 DMM, 3
                // DD.
                switch (position) {
                    case 0:
                        setCoordinatesType(CoordinatesType.UTM);
                        break;
                    case 1:
                        setCoordinatesType(CoordinatesType.DMS);
                        break;
                    case 2:
                        setCoordinatesType(CoordinatesType.DMM);
                        break;
                    case 3:
                        setCoordinatesType(CoordinatesType.DD);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Position 0 (N) is read as a positive latitude in checkReverse, position 1 (S) as
        // negative.
        String[] types1 = {"N", "S"};
        bind.spinnerLat.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, types1));
        bind.spinnerLat.setOnItemSelectedListener(spinnerChange);

        // Position 0 (E) is read as a positive longitude, position 1 (W) as negative.
        String[] types2 = {"E", "W"};
        bind.spinnerLng.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, types2));
        bind.spinnerLng.setOnItemSelectedListener(spinnerChange);


        // If the stored format is UTM, the field's starting value, setCoordinatesType returns
        // before laying anything out, so setupView is called afterwards to show the right group.
        setCoordinatesType(CoordinatesType.getValue(AppSettings.getInstance().getCoordsFormat()));
        setupView();
    }

    public CoordinatesType getCoordinatesType() {
        return coordinatesType;
    }

    /**
     * Checks the values parsed last, not the text now in the fields. Outside UTM mode Lat must lie
     * strictly within ±90 and Lng within ±180; in UTM mode that result is replaced by a check of
     * zone 1 to 60, |Y| below 9,300,000 and X from 0 up to but not including 1,000,000. With
     * france set, a passing position must also be inside France per GpsUtils, tested with Lat and
     * Lng. The error on coordsErrorLayout is set on failure and cleared on success.
     */
    public boolean isValid(boolean france){
        boolean valid = Lat > -90 && Lat < 90 && Lng > -180 && Lng < 180;
        if (coordinatesType == CoordinatesType.UTM)
            valid = zone >= 1 && zone <= 60 && Math.abs(Y) < 9300000 && X >= 0 && X < 1000000;

        if (!valid) {
            bind.coordsErrorLayout.setError(getContext().getString(R.string.coords_invalid));
        }

        if (valid && france) {
            valid = GpsUtils.isPointInFrance(new LatLng(Lat, Lng));
            if (!valid)
                bind.coordsErrorLayout.setError(getContext().getString(R.string.coords_in_france_required));
        }
        if (valid)
            bind.coordsErrorLayout.setError(null);

        return valid;
    }

    /**
     * The equality test runs on the requested type before any mapping, so asking for the current
     * type does nothing. It also ends the loop in which setSelection below fires the spinner
     * listener, which calls back here with the type just stored.
     */
    public void setCoordinatesType(CoordinatesType coordinatesType) {
        if (coordinatesType == this.coordinatesType)
            return;

        // Types the editor has no inputs for fall back: both Lambert types and MGRS become UTM,
        // WEB becomes DD.
        switch (coordinatesType){
            case LAMBERT93:
            case LAMBERTII:
            case MGRS:
                coordinatesType = CoordinatesType.UTM;
                break;
            case WEB:
                coordinatesType = CoordinatesType.DD;
                break;
        }

        // Without DD the adapter holds only three entries, so DD must become UTM before position 3
        // could be selected.
        if ( coordinatesType == CoordinatesType.DD && !isShowDD())
            coordinatesType = CoordinatesType.UTM;

        // Stored before setSelection so the spinner callback it may trigger sees this type and
        // returns early.
        this.coordinatesType = coordinatesType;
        switch (coordinatesType){
            case DD:
                bind.spinnerCoordsType.setSelection(3);
                break;
            case DMM:
                bind.spinnerCoordsType.setSelection(2);
                break;
            case DMS:
                bind.spinnerCoordsType.setSelection(1);
                break;
            case UTM:
                bind.spinnerCoordsType.setSelection(0);
                break;
        }

        // Shows the matching input group and rewrites the current Lat and Lng in it; the listener
        // stays attached, so the resulting text changes go through checkReverse and can notify it.
        setupView();
        applyCoords(Lat,Lng);
    }

    public onCoordsChanged getListener() {
        return listener;
    }

    public void setListener(onCoordsChanged listener) {
        this.listener = listener;
    }

    public boolean isShowDD() {
        return showDD;
    }

    /**
     * Rebuilds the type spinner adapter, with DD at position 3 only when showDD is true;
     * coordinatesType itself is left unchanged.
     */
    public void setShowEnableDD(boolean showDD) {
        this.showDD = showDD;
        String[] types = {getContext().getString(CoordinatesType.UTM.getStringId()),getContext().getString(CoordinatesType.DMS.getStringId()),getContext().getString(CoordinatesType.DMM.getStringId()),getContext().getString(CoordinatesType.DD.getStringId())};
        // Same order as the spinner positions handled in initView (0 UTM, 1 DMS, 2 DMM)
        String[] types2 = {getContext().getString(CoordinatesType.UTM.getStringId()),getContext().getString(CoordinatesType.DMS.getStringId()),getContext().getString(CoordinatesType.DMM.getStringId())};
        bind.spinnerCoordsType.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, !showDD? types2: types));
    }

    /**
     * Requires v's layout params to be LinearLayout params; any other kind fails the cast.
     */
    void setWeight(View v, float weight) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.weight = weight;
        v.setLayoutParams(p);
    }

    /**
     * DMS and DMM share dmsLayout: DMM hides the seconds fields and gives the minutes fields
     * weight 2 to take their space, while DMS restores weight 1 and shows seconds.
     */
    private void setupView() {
        switch (coordinatesType){
            case UTM:
                bind.utmLayout.setVisibility(VISIBLE);
                bind.ddLayout.setVisibility(GONE);
                bind.dmsLayout.setVisibility(GONE);
                break;
            case DMS:
                bind.utmLayout.setVisibility(GONE);
                bind.ddLayout.setVisibility(GONE);
                bind.dmsLayout.setVisibility(VISIBLE);
                setWeight(bind.dmsLatMin,1f);
                setWeight(bind.dmsLngMin,1f);
                bind.dmsLatSec.setVisibility(VISIBLE);
                bind.dmsLngSec.setVisibility(VISIBLE);
                break;
            case DMM:
                bind.utmLayout.setVisibility(GONE);
                bind.ddLayout.setVisibility(GONE);
                bind.dmsLayout.setVisibility(VISIBLE);
                setWeight(bind.dmsLatMin,2f);
                setWeight(bind.dmsLngMin,2f);
                bind.dmsLatSec.setVisibility(GONE);
                bind.dmsLngSec.setVisibility(GONE);
                break;
            case DD:
                bind.utmLayout.setVisibility(GONE);
                bind.ddLayout.setVisibility(VISIBLE);
                bind.dmsLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * Writes an outside position into the fields without reporting it back: the listener is
     * detached during applyCoords, so every checkReverse it triggers returns immediately, then
     * restored. Lat and Lng are set afterwards because the UTM branch of applyCoords does not set
     * them.
     */
    public void updateCoords(double lat, double lng) {
        onCoordsChanged temp = listener;
        listener = null;
        applyCoords(lat, lng);
        listener = temp;
        Lat = lat;
        Lng =lng;
    }

    private void applyCoords(double lat, double lng) {
        switch (coordinatesType){
            case UTM:
                // The result is read as easting, northing and zone at indexes 0, 1 and 2; easting
                // and northing are shown as whole metres.
                double[] coordsUtm = coords.TransformVal(lat, lng, CoordinatesType.UTM.getIntValue());
                zone = (int) coordsUtm[2];
                X = coordsUtm[0];
                Y = coordsUtm[1];
                bind.utmZone.setText(String.valueOf((int)coordsUtm[2]));
                bind.utmX.setText(String.format(Locale.getDefault(),"%.0f",coordsUtm[0]));
                bind.utmY.setText(String.format(Locale.getDefault(),"%.0f",coordsUtm[1]));
                break;
            case DMM:
                // The result is read as a hemisphere spinner index, whole degrees and decimal
                // minutes; index 0 selects N (or E below), 1 selects S (or W).
                double[] va = coords.getDMMFromDouble(lat);
                bind.spinnerLat.setSelection((int) va[0]);
                bind.dmsLatDeg.setText(String.valueOf((int) va[1]));
                bind.dmsLatMin.setText(String.format(Locale.getDefault(),"%.4f",va[2]));
                va = coords.getDMMFromDouble(lng);
                bind.spinnerLng.setSelection((int)va[0]);
                bind.dmsLngDeg.setText(String.valueOf((int) va[1]));
                bind.dmsLngMin.setText(String.format(Locale.getDefault(),"%.4f",va[2]));
                Lat = lat;
                Lng = lng;
                break;
            case DMS:
                // Same indexes plus seconds at index 3; minutes are cut to a whole number and
                // seconds shown with one decimal.
                va = coords.getDMSFromDouble(lat);
                bind.spinnerLat.setSelection((int) va[0]);
                bind.dmsLatDeg.setText(String.valueOf((int) va[1]));
                bind.dmsLatMin.setText(String.valueOf((int) va[2]));
                bind.dmsLatSec.setText(String.format(Locale.getDefault(),"%.1f",va[3]));
                va = coords.getDMSFromDouble(lng);
                bind.spinnerLng.setSelection((int)va[0]);
                bind.dmsLngDeg.setText(String.valueOf((int) va[1]));
                bind.dmsLngMin.setText(String.valueOf((int) va[2]));
                bind.dmsLngSec.setText(String.format(Locale.getDefault(),"%.1f",va[3]));
                Lat = lat;
                Lng = lng;
                break;
            case DD:
                // Six decimals in the default locale; parseEdit accepts a comma decimal when
                // reading them back.
                bind.ddLat.setText(String.format(Locale.getDefault(),"%.6f",lat));
                bind.ddLng.setText(String.format(Locale.getDefault(),"%.6f",lng));
                Lat = lat;
                Lng = lng;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for any unparsable or out-of-range part: degrees and minutes must be whole
     * numbers, degrees 0 to 180, minutes 0 to 59, seconds 0 to 60. Example: 45, 30 and 36 give
     * minutes 30 + 36/60 = 30.6, then degrees 45 + 30.6/60 = 45.51, negated when isPositive is
     * false. The latitude range is left to checkReverse.
     */
    private Double DMSParse(boolean isPositive, EditText eDegre, EditText eMinute, EditText eSecond) {

        try {
            double d1 = Integer.parseInt(eDegre.getText().toString());
            double d2 = Integer.parseInt(eMinute.getText().toString());
            double d3 = parseEdit(eSecond);
            if (d1 < 0 || d1 > 180 || d2 < 0 || d2 > 59 || d3 < 0 || d3 > 60)
                return null;

            d2 += d3 / 60;
            d1 += d2 / 60;

            if (!isPositive)
                d1 = -d1;

            return d1;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Like DMSParse but with decimal minutes from 0 up to but not including 60: degrees 45 and
     * minutes 30.6 give 45.51. Degrees must be a whole number, and bad input returns null.
     */
    private Double DMMParse(boolean isPositive, EditText eDegre, EditText eMinute) {

        try {
            double d1 = Integer.parseInt(eDegre.getText().toString());
            double d2 = parseEdit(eMinute);
            if (d1 < 0 || d1 > 180 || d2 < 0 || d2 >= 60)
                return null;
            d1 += d2 / 60;

            if (!isPositive)
                d1 = -d1;

            return d1;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * NumberFormat.parse reads the number at the start of the text, so trailing characters are
     * ignored; empty or non-numeric text leaves p null and ends in ArithmeticException, which each
     * caller catches.
     */
    private double parseEdit(EditText e){
        String value = e.getText().toString().replace(',', '.');
        Number p = null;
        try {
            p = format.parse(value);
        } catch (Exception ignored) {
        }
        if (p == null)
            throw new ArithmeticException();
        return p.doubleValue();
    }

    private void markError() {
    }

    /**
     * Stores the parsed position in Lat and Lng, and in UTM mode zone, X and Y too. The listener
     * is called in the degree formats only when the position lies strictly within ±90 and ±180,
     * and in UTM whenever RevTransform returns a result; on failure markError runs and the
     * listener is not called.
     */
    private void checkReverse() {
        if (listener == null)
            return;

        switch (coordinatesType){
            case UTM:
                try {
                    // Zone must be a whole number, and any parse failure jumps to the catch; a
                    // field parsed before the failure keeps its new value.
                    zone = Integer.parseInt(bind.utmZone.getText().toString());
                    X = parseEdit(bind.utmX);
                    Y = parseEdit(bind.utmY);

                    // rev is ordered longitude then latitude, as the call below shows. Lat and
                    // Lng are updated from it when the conversion succeeds.
                    double[] rev = this.coords.RevTransform(coordinatesType.getIntValue(), X, Y, zone);
                    if (rev == null)
                        markError();
                    else {
                        Lat = rev[1];
                        Lng = rev[0];
                        listener.coordsChanged(rev[1], rev[0]);
                    }
                } catch (Exception e) {
                    markError();
                }
                break;
            case DMS:
                try {
                    // Spinner position 0 is N or E, so it marks the value as positive.
                    Double d1 = DMSParse(bind.spinnerLat.getSelectedItemPosition() == 0, bind.dmsLatDeg, bind.dmsLatMin, bind.dmsLatSec);
                    Double d2 = DMSParse(bind.spinnerLng.getSelectedItemPosition() == 0, bind.dmsLngDeg, bind.dmsLngMin, bind.dmsLngSec);
                    if (d1 == null || d2 == null)
                        markError();
                    else {
                        // Stored before the range check, so a parsed 120° N is kept in Lat even
                        // though it is not reported.
                        Lat = d1;
                        Lng = d2;
                        if (Lat < 90 && Lat > -90 && Lng < 180 && Lng > -180)
                            listener.coordsChanged(Lat, Lng);
                        else
                            markError();
                    }
                } catch (Exception e) {
                    markError();
                }
                break;
            case DMM:
                try {
                    Double d1 = DMMParse(bind.spinnerLat.getSelectedItemPosition() == 0, bind.dmsLatDeg, bind.dmsLatMin);
                    Double d2 = DMMParse(bind.spinnerLng.getSelectedItemPosition() == 0, bind.dmsLngDeg, bind.dmsLngMin);
                    if (d1 == null || d2 == null)
                        markError();
                    else {
                        Lat = d1;
                        Lng = d2;
                        if (Lat < 90 && Lat > -90 && Lng < 180 && Lng > -180)
                            listener.coordsChanged(Lat, Lng);
                        else
                            markError();
                    }
                } catch (Exception e) {
                    markError();
                }
                break;
            case DD:
                try {
                    // Each field is stored as soon as it parses, so a bad longitude still leaves
                    // the new latitude in Lat.
                    Lat = parseEdit(bind.ddLat);
                    Lng = parseEdit(bind.ddLng);
                    if (Lat < 90 && Lat > -90 && Lng < 180 && Lng > -180)
                        listener.coordsChanged(Lat, Lng);
                    else
                        markError();
                } catch (Exception e) {
                    markError();
                }
                break;
        }
    }

    /**
     * Receives the edited position in decimal degrees, latitude first.
     */
    public interface onCoordsChanged {
        void coordsChanged(double lat, double lng);
    }

}
