/*
 * Shows the attributes of one selected map feature in a closable popup, copying its string
 * properties into text views and translating a numeric presence code through a string-array
 * resource. showFeature stores the feature first and returns early while the binding is missing;
 * onMainViewCreated then loads the array and redisplays the feature, so a selection can arrive
 * before or after inflation.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.MessageFormat;

import org.maplibre.geojson.Feature;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.FragmentPrsInfoBinding;
import lanmelia.ignrando.views.CustomRelativeLayout;

public class fragmentPrsInfo extends CustomRelativeLayout {
    public fragmentPrsInfo(Context context) {
        super(context);
    }

    public fragmentPrsInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentPrsInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    FragmentPrsInfoBinding bind;
    Feature selItem = null;
    /**
     * Labels indexed by the feature's numeric "ccod_cmat" property, loaded in onMainViewCreated.
     */
    String[] ccod_cmat = null;

    private MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_prs_info;
    }

    @Override
    protected void onMainViewCreated(View view) {
        bind = FragmentPrsInfoBinding.bind(view);
        ccod_cmat = getResources().getStringArray(R.array.prs_presense_type);

        // Closing hides the popup through the map fragment, and selItem stays set.
        bind.closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).getFragmentMap().HideFragment();
            }
        });

        if (selItem != null) {
            showFeature(selItem);
        }
    }

    String prop(String propName) {
        if (selItem == null) {
            return "";
        }
        return selItem.getStringProperty(propName);
    }

    /**
     * With five labels, a code of 2 gives the third label, while -1, 5, a missing property or no
     * selection give "".
     */
    private String getPresenseType() {
        if (selItem == null) {
            return "";
        }
        Number val = selItem.getNumberProperty("ccod_cmat");
        if (val == null) {
            return "";
        }
        int v = val.intValue();
        if (v > -1 && v < ccod_cmat.length) {
            return ccod_cmat[v];
        }
        return "";
    }

    public void showFeature(Feature sel)
    {
        // The feature is stored before the binding check so that onMainViewCreated can show it
        // later.
        selItem = sel;
        if (bind == null) {
            return;
        }
        // A loff_prs value of "12" gives the title "PRSF Nº12".
        bind.titleText.setText(MessageFormat.format("PRSF Nº{0}", prop("loff_prs")));
        bind.description.setText(prop("llib_prs"));
        bind.location.setText(prop("llib_com"));
        bind.signalingType.setText(getPresenseType());
        bind.longitude.setText(prop("qlon_prs"));
        bind.latitude.setText(prop("qlat_prs"));
        bind.contact.setText(prop("cdfci_prs"));
    }
}
