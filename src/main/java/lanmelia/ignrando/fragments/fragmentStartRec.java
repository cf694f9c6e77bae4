/*
 * Panel view for controlling a track recording from the map screen: it binds its layout, wires
 * each button to a call on the activity's map fragment, and shows the recording state in its
 * buttons. Before a recording starts only the GPS button is shown; tapping it turns GPS on if
 * needed and then toggles recording after a short delay. enableGPSRec, refreshButtons and
 * setPaused store their state in fields and touch views only once the binding exists, so they may
 * be called before the layout is bound. onMainViewCreated then reapplies the stored GPS and mode
 * flags and reads the pause state from DB_Track.
 */
package lanmelia.ignrando.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.AppSettings;
import lanmelia.ignrando.DB.DB_Track;
import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.GpsUtils;
import lanmelia.ignrando.databinding.FragmentStartRecordingBinding;
import lanmelia.ignrando.views.CustomLinearLayout;

public class fragmentStartRec  extends CustomLinearLayout {

    public fragmentStartRec(Context context) { super(context); }

    public fragmentStartRec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentStartRec(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Null until onMainViewCreated runs; every public method that touches views checks it first.
     */
    FragmentStartRecordingBinding bind;
    boolean recPaused = false;
    /**
     * True shows the GPS start button and hides the recording controls, false does the reverse; it
     * starts true so a fresh panel offers to start.
     */
    boolean btnGPSEnabled = true;
    /**
     * With recordingManual, keeps the POI and manual buttons mutually exclusive: each is disabled
     * while the other mode is active, as applied in refreshButtons.
     */
    boolean recordingPoi = false;
    boolean recordingManual = false;

    /**
     * Requires the view to be inflated with a MainActivity as its context; any other context makes
     * this cast throw ClassCastException.
     */
    private MainActivity getActivity(){ return (MainActivity)getContext();   }

    @Override
    protected void onMainViewCreated(View findViewById){

        this.bind = FragmentStartRecordingBinding.bind(findViewById);

        this.bind.stopRec.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                fragmentStartRec.this.getActivity().getFragmentMap().StopRecording();
            }
        });
        // Deletion goes through a confirm dialog; only OK deletes the recording and hides the
        // notification, while Cancel just closes the dialog.
        this.bind.deleteRec.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(fragmentStartRec.this.getActivity());
                myAlertDialog.setMessage(R.string.delete_recording);
                myAlertDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fragmentStartRec.this.getActivity().getFragmentMap().DeleteRecording();
                                fragmentStartRec.this.getActivity().HideNotification();
                                dialog.dismiss();
                            }});
                myAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }});

                myAlertDialog.show();
            }
        });
        this.bind.pauseRec.setOnClickListener(new OnClickListener(){
            public void onClick(View view) {
                fragmentStartRec.this.getActivity().getFragmentMap().PauseRecording();
            }
        });

        this.bind.buttonGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // If the GPS provider is off, asks GpsUtils to turn it on and starts recording
                    // only when its callback reports success; a refusal leaves the panel
                    // unchanged.
                    if (!isGPSAvailable()) {

                        // turn on GPS
                        (new GpsUtils(getActivity())).turnGPSOn(new GpsUtils.onGpsListener() {

                            @Override
                            public void gpsStatus(boolean isGPSEnable) {
                                if (isGPSEnable) {
                                    startRecording();
                                }
                            }
                        });

                    } else{
                        startRecording();
                    }
            }
        });
        // Applies btnGPSEnabled, which enableGPSRec may have set before the binding existed.
        this.bind.buttonGps.setEnabled(btnGPSEnabled);
        this.bind.recordingControls.setVisibility(!btnGPSEnabled ?  VISIBLE : View.GONE);
        this.bind.buttonGps.setVisibility(btnGPSEnabled ? VISIBLE : View.GONE);

        this.bind.buttonManual.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
               fragmentStartRec.this.getActivity().getFragmentMap().ToggleManualRecording(false);
            }});

        this.bind.buttonLocSharing.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                fragmentStartRec.this.getActivity().ShowMyAccount(0);
            }});
        // Runs before the listener below is attached, so setting the initial checked state writes
        // no setting and starts no service.
        refreshLocSharing();
        this.bind.switchLocSharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice as 1 or 0, matching the == 1 check in refreshLocSharing, then
                // starts or stops the reporting service to match.
                AppSettings.getInstance().setReportingFollowedEnabled(bind.switchLocSharing.isChecked() ? 1 : 0);
                getActivity().StartStopReportingService(bind.switchLocSharing.isChecked(), false);
            }
        });
        this.bind.buttonPoi.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                fragmentStartRec.this.getActivity().getFragmentMap().showStorePoiOptions();
            }});
        // Pause state is read from DB_Track here rather than from recPaused.
        setPaused(DB_Track.isRecordingPaused());
        // Reapplies the mode flags stored by any earlier refreshButtons call.
        this.refreshButtons(recordingManual, recordingPoi);

        // The report button is hidden only when a FireBaseDB instance exists and its Suricate info
        // is disabled; with no instance it stays visible.
        if(FireBaseDB.getInstance() != null && !FireBaseDB.getInstance().getSuricateInfo().getEnabled())
            bind.buttonReport.setVisibility(GONE);
        else
            bind.buttonReport.setVisibility(VISIBLE);
        bind.buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides this fragment before opening the report screen.
                getActivity().getFragmentMap().HideFragment();
                getActivity().OpenSurricate(null);
            }
        });
    }

    private void startRecording() {
        // Posts to the main looper, so ToggleRecording runs on the UI thread 400 ms later whether
        // called from a click or from the GPS callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            getActivity().getFragmentMap().ToggleRecording();
        }, 400);
    }

    @Override
    protected int getResourceID(){ return  R.layout.fragment_start_recording; }

    public void refreshLocSharing(){
        if(bind == null)
            return;
        // Location sharing is offered only when IGNConfiguration has customer info.
        bind.layoutLocSharing.setVisibility(IGNConfiguration.getCustomer_info() != null ? View.VISIBLE : View.GONE);
        bind.switchLocSharing.setChecked(AppSettings.getInstance().getReportingFollowedEnabled() == 1);
    }

    boolean isGPSAvailable(){
        LocationManager locationManager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        // Returns false when the location service is unavailable as well as when the GPS provider
        // is off.
        return locationManager != null && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    /**
     * true returns to the GPS start button and clears the pause display; false switches to the
     * recording controls. The flag is stored even when no binding exists yet.
     */
    public void enableGPSRec(boolean enable){
        if(bind != null){
            bind.buttonGps.setEnabled(enable);
            bind.recordingControls.setVisibility(!enable ?  VISIBLE : View.GONE);
            bind.buttonGps.setVisibility(enable ? VISIBLE : View.GONE);
        }
        btnGPSEnabled = enable;
        if(enable)
            setPaused(false);
        refreshLocSharing();
    }
    public void refreshButtons(boolean isRecordingManual, boolean isStoringPOI){
        recordingManual = isRecordingManual;
        recordingPoi = isStoringPOI;
        refreshLocSharing();
        if(bind != null) {

            this.bind.buttonPoi.setEnabled(!isRecordingManual);
            this.bind.buttonManual.setEnabled(!isStoringPOI);
        }
    }

    /**
     * Swaps icon, background and label between pause and resume; recPaused is updated even when no
     * views are bound.
     */
    public void setPaused(boolean paused){
        recPaused = paused;
        if(bind != null) {

            bind.pauseRec.setCompoundDrawablesWithIntrinsicBounds(paused ? R.drawable.icon_resume: R.drawable.icon_pause,0,0,0);
            bind.pauseRec.setBackground(ContextCompat.getDrawable(getActivity(), paused ? R.drawable.background_rec_resume : R.drawable.background_rec_pause));
            bind.pauseRec.setText(getActivity().getString(paused ? R.string.resume : R.string.pause));
        }
    }

}
