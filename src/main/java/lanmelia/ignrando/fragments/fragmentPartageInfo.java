/*
 * Detail panel for one shared position. setPartage stores the selected item and, once the binding
 * exists, fills in the name, email, status, coordinates and a last-seen text. onMainViewCreated
 * replays a selection made before inflation, so setPartage may be called in either order with the
 * view's creation. The directions button hands the stored point to a map app through a geo: URI.
 * The back button hides the panel through the map fragment.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

import lanmelia.ignrando.APIS.IGN.Models.Client.PositionPartageVisible;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.FragmentPartageInfoBinding;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentPartageInfo extends CustomRelativeLayout {
    FragmentPartageInfoBinding bind;
    PositionPartageVisible.PositionVisible selItem=null;
    /**
     * Set only by setPartage while bound, so the directions button does nothing until a position
     * has been shown.
     */
    LatLng startPt=null;
    public fragmentPartageInfo(Context context) {
        super(context);
    }

    public fragmentPartageInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentPartageInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MainActivity getActivity() {
        return (MainActivity)getContext();
    }
    @Override
    protected void onMainViewCreated(View view) {
        bind=FragmentPartageInfoBinding.bind(view);
        bind.startDirections.setOnClickListener((v)->{
            if(startPt!=null){
                routeTo(startPt);
            }
        });
        bind.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getContext()).getFragmentMap().HideFragment();
            }
        });
        if(selItem!=null) {
            setPartage(selItem);
        }
    }
    public void setPartage(PositionPartageVisible.PositionVisible item){
        selItem=item;
        // Without a binding the item is only kept in selItem for onMainViewCreated to display
        // later.
        if(bind!=null) {
            bind.clientName.setText(selItem.getClientName());
            bind.email.setText(selItem.getEmail());
            startPt=new LatLng(selItem.getLat(),selItem.getLng());
            bind.status.setText(selItem.getStatut());
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            bind.startLocation.setText(String.format(Locale.US,"%.5f, %.5f",startPt.getLatitude(),startPt.getLongitude()));
            // When the time-ago text equals the raw date, the raw date is shown through the date
            // format string, or "---" if the date is empty; otherwise the relative text is used.
            if(selItem.getFormattedTimeAgo(getContext()).compareTo(selItem.getDate())==0){
                if(selItem.getDate().length()==0) {
                    bind.lastPosition.setText("---");
                }else{
                    bind.lastPosition.setText(getContext().getString(R.string.partage_date_fmt_date,selItem.getDate()));

                }
            }else {
                bind.lastPosition.setText(getContext().getString(R.string.partage_info_date, selItem.getFormattedTimeAgo(getContext())));
            }
        }
    }
    private void routeTo(LatLng startPt) {
        // The query form geo:0,0?q=lat,lng makes the map app search for the coordinates; Locale.US
        // keeps them parseable.
        Uri gmmIntentUri = Uri.parse(String.format(Locale.US,"geo:0,0?q=%f,%f",startPt.getLatitude(),startPt.getLongitude()));
        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // startActivity throws ActivityNotFoundException if no installed app handles the geo:
        // intent.
        getActivity().startActivity(mapIntent);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_partage_info;
    }
}
