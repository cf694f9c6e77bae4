/*
 * Lists communes, each row showing a loading shimmer until its details are available, then a
 * title, region, public or private label and avatar. getView takes a DB_Commune from the list and
 * either displays its cached JSON at once or downloads the details. A download stores the details
 * as JSON on the commune, then fills the row if it still shows that commune. Events go back
 * through an OnItemClickListener: a tap on a filled row, a resize after a download fills a row,
 * and a failure when the list holds a single commune.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lanmelia.ignrando.APIS.IGN.Models.Client.CommunauteInfoResult;
import lanmelia.ignrando.APIS.IGN.Models.Client.CommunautesInfoCollection;
import lanmelia.ignrando.DB.DB_Commune;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CircleTransform;

public class CommunesAdapter extends ArrayAdapter<Object>
{
    private final Context context;
    private ArrayList<Object> values;

    OnItemClickListener listener;

    public OnItemClickListener getListener() {
        return listener;
    }
    /**
     * Callbacks from rows to the host; every call site checks for a null listener, so leaving it
     * unset only silences these events.
     */
    public interface OnItemClickListener
    {
        void onFavCommuneSelected(DB_Commune commune);
        void onAllItemsFailed(CommunesAdapter adapter);
        void onResizeItem(CommunesAdapter adapter);
     }
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CommunesAdapter(Context context, ArrayList<Object> values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    public View getView(final DB_Commune commune, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = convertView!=null?convertView:inflater.inflate(R.layout.list_commune_item, parent, false);
        // The row's current commune, so that a late download does not fill a recycled row.
        rowView.setTag(commune);

        View mainview = rowView.findViewById(R.id.mainview);
        // Communes whose wetrek id is not -1 get a light highlight background; displayCommune
        // applies the same rule again.
        if(commune.getWetrek_id()!=-1 )
            mainview.setBackgroundColor(Color.parseColor("#E3F2FD"));
        else
            mainview.setBackgroundColor(Color.WHITE);
        // The content stays hidden and the shimmer visible until displayCommune swaps them, so a
        // recycled row never shows the previous commune's text while loading.
        mainview.setVisibility(View.GONE);
        rowView.findViewById(R.id.shimmerLayout).setVisibility(View.VISIBLE);
        ShimmerFrameLayout shimmerLayout = rowView.findViewById(R.id.shimmerLayout);

         if(commune.getObjInfo()!=null && !commune.getObjInfo().isEmpty())
             displayCommune(rowView,commune,commune.getObjInfo());
         else
         {
             shimmerLayout.startShimmer();
              DB_Commune.downloadAdapterCommune(context, commune.getIgn_id(), commune.getSuggested(), new DB_Commune.OnCommuneResult() {
                 @Override
                 public void OnResult(CommunauteInfoResult infos,DB_Commune archive) {
                    shimmerLayout.stopShimmer();

                     Gson gson = new Gson();
                     // The JSON is stored on the commune before the tag check, so even if the row
                     // was recycled, the next bind of this commune finds the details cached and
                     // skips the download.
                     commune.setObjInfo(gson.toJson(infos));
                     if (rowView.getTag() != commune)
                         return;
                    // Filled from archive rather than commune, so the highlight and tap target
                    // follow the commune that the download returned.
                    displayCommune(rowView,archive,commune.getObjInfo());
                     if(listener!=null)
                         listener.onResizeItem(CommunesAdapter.this);
                }

                @Override
                public void OnFailed(String errorMSG) {
                    shimmerLayout.stopShimmer();

                    // Reported only when the list holds a single commune, that is when the sole
                    // item could not load.
                    if(listener !=null && getCount()==1 )
                        listener.onAllItemsFailed(CommunesAdapter.this);
                }
            });

        }

        return rowView;
    }

    private void displayCommune(final View rowView , final DB_Commune commune,String src)
    {
        rowView.findViewById(R.id.shimmerLayout).setVisibility(View.GONE);
        View mainview = rowView.findViewById(R.id.mainview);
        mainview.setVisibility(View.VISIBLE);

        if(commune!=null && commune.getWetrek_id()!=-1 )
            mainview.setBackgroundColor(Color.parseColor("#E3F2FD"));
        else
            mainview.setBackgroundColor(Color.WHITE);


        TextView titleView = rowView.findViewById(R.id.title);

        TextView txtView_loc =  rowView.findViewById(R.id.txt_location);
        TextView txtView_private =  rowView.findViewById(R.id.txt_public);

        ImageView communeImageView = rowView.findViewById(R.id.commune_image);
        Gson gson = new Gson();
       CommunautesInfoCollection.CommunautesInfo communaute = null;
       CommunauteInfoResult result = null;
        // The stored JSON is parsed as both shapes, and a parse error leaves that variable null.
        // The full result is preferred below when it carries a communaute; otherwise only the
        // plain name is shown.
        try {
            communaute = gson.fromJson(src, CommunautesInfoCollection.CommunautesInfo.class);
        }
        catch (Exception e)
        {
        }
        try {
            result = gson.fromJson(src, CommunauteInfoResult.class);
        }
        catch (Exception e)
        {
        }

        if(result!=null && result.getCommunaute()!=null)
        {
            titleView.setText(result.getCommunaute().getNom());
            txtView_loc.setText(result.getCommunaute().getRegion());
            txtView_private.setText(context.getString(result.getCommunaute().getIsPrivate()==1 ? R.string.txt_private:R.string.txt_public));

            String imageUrl = result.getCommunaute().getAvatar_url();
            // A blank or missing avatar URL falls back to the profile icon; otherwise the trimmed
            // URL is loaded through Picasso and cropped by CircleTransform.
            if(imageUrl!=null && !imageUrl.trim().isEmpty()) {
                imageUrl= imageUrl.trim();
                Picasso.get().load(imageUrl).transform(new CircleTransform(15,0)).into(communeImageView);
            }
            else
                communeImageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_profile));

        }
         else if(communaute!=null)
        {
            titleView.setText(communaute.getNom());
            txtView_loc.setText("");
            txtView_private.setText("");
            communeImageView.setImageDrawable(getContext().getDrawable(R.drawable.icon_profile));
        }


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(listener!=null)
                    listener.onFavCommuneSelected(commune);
            }
        });
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every item is cast to DB_Commune, so the list must hold only DB_Commune objects despite
        // its Object type.
        final DB_Commune commune = (DB_Commune) values.get(position);

            return getView(commune,convertView,parent);

    }


    /**
     * Count and item read values rather than the list given to the superclass, so they follow the
     * list set by setData.
     */
    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    public void setData(ArrayList<Object> communesList)
    {
        this.values=communesList;
        notifyDataSetChanged();
    }

}
