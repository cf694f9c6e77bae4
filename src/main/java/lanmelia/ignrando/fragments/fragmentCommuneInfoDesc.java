/*
 * Shows the description tab of a community page in a scroll view: avatar, region, public or
 * private status, and the description, email, address and phone rows. DisplayRoute stores the
 * result and fills the views only once the binding exists; onMainViewCreated replays the stored
 * result, so DisplayRoute may safely be called before the view is created.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CircleTransform;
import lanmelia.ignrando.Utils.PicassoHelper;
import lanmelia.ignrando.databinding.FragmentCommuneDetailsInfoBinding;
import lanmelia.ignrando.views.CustomScrollView;

public class fragmentCommuneInfoDesc extends CustomScrollView {


    FragmentCommuneDetailsInfoBinding bind;
    CommunauteInfoResult lastResult;

    public fragmentCommuneInfoDesc(Context context) {
        super(context);
    }

    public fragmentCommuneInfoDesc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public fragmentCommuneInfoDesc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    MainActivity getActivity() {
        return (MainActivity) getContext();
    }

    @Override
    protected void onMainViewCreated(View v) {

        this.bind = FragmentCommuneDetailsInfoBinding.bind(v);

        if (lastResult!=null)
            DisplayRoute(lastResult);


    }

    private void displayText(TextView lable, TextView value, String _txt) {
        displayText(lable, value, _txt,null);
    }

    /**
     * Hides both label and value when the text is null or empty. With a prefix, the value turns
     * blue and a tap opens an ACTION_VIEW intent for prefix plus text, for example "tel:" followed
     * by the phone text. Without a prefix the value gets the plain color and any earlier listener
     * is removed, since the views are reused across results.
     */
    private void displayText(TextView lable, TextView value, String _txt, String valueHead) {

        if (_txt==null || _txt.isEmpty())
        {
            lable.setVisibility(GONE);
            value.setVisibility(GONE);
        }
        else
        {

            lable.setVisibility(VISIBLE);
            value.setVisibility(VISIBLE);

            final String url =  valueHead+_txt;

            if (valueHead==null || valueHead.isEmpty()) {
                value.setOnClickListener(null);
                value.setTextColor(ContextCompat.getColor(getContext(),R.color.black_light));
            }
            else
            {
                value.setTextColor(ContextCompat.getColor(getContext(),R.color.blue_button_enabled));
                value.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    }
                });

            }

            value.setText(_txt);
        }


    }

    /**
     * The result is stored before the bind check so that onMainViewCreated can display it later.
     */
    public void DisplayRoute(CommunauteInfoResult result) {

        this.lastResult = result;

        if (bind==null)
            return;


        if (result!=null) {

            PicassoHelper.loadInto(result.getCommunaute().getAvatar_url(), bind.communeImage,new CircleTransform(15,0));

            bind.txtLocation.setText(this.lastResult.getCommunaute().getRegion());
            // An isPrivate value of 1 shows the private string; any other value shows public.
            bind.txtPublic.setText(getContext().getString((this.lastResult.getCommunaute().getIsPrivate()==1)?R.string.txt_private:R.string.txt_public));

            displayText(bind.communeDescriptionLabel,bind.communeDescription,result.getCommunaute().getDescription());
            displayText(bind.communeEmailLabel,bind.communeEmail,result.getCommunaute().getEmail(),"mailto:");
            displayText(bind.communeAddressLabel,bind.communeAddress,result.getCommunaute().getAdresse());
            displayText(bind.communeTelLabel,bind.communeTel,result.getCommunaute().getTelephone(),"tel:");

            // Every non-null result also clears the IGN routes drawn on the map fragment.
            getActivity().getFragmentMap().ClearIGNRoutes();

        }
        else
        {
            // A null result resets the avatar to the profile icon and hides the four text rows;
            // region and public text keep their previous values.
            bind.communeImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_profile));


            displayText(bind.communeDescriptionLabel,bind.communeDescription,null);
            displayText(bind.communeEmailLabel,bind.communeEmail,null);
            displayText(bind.communeAddressLabel,bind.communeAddress,null);
            displayText(bind.communeTelLabel,bind.communeTel,null);
        }


    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_commune_details_info;
    }
}
