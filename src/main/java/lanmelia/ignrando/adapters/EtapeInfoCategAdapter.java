/*
 * Shows one row per category string of a route stage, with a label and icon for direction info or
 * a danger warning. getView matches each string by substring and sets the label, icon and their
 * visibility. setData swaps the array and refreshes, and getCount and getItem read that same
 * array.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanmelia.ignrando.R;

public class EtapeInfoCategAdapter extends ArrayAdapter<String>
{
    private final Context context;
    private String[] values;

    public EtapeInfoCategAdapter(Context context, String values[])
    {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String cat = values[position];

        View rowView = convertView!=null?
                convertView:inflater.inflate(R.layout.list_poi_info_activities, parent, false);

        TextView difficultyLevel = rowView.findViewById(R.id.difficultyLevel);
        ImageView image = rowView.findViewById(R.id.image) ;
        // The background is cleared on every bind, so recycled rows keep no earlier background.
        image.setBackground(null);

        if(cat.length()>0)
        {
            difficultyLevel.setVisibility(View.VISIBLE);
            int easyModeRessourceImg = 0;

            // INFOS_DIRECTION is tested first, so a category containing both markers shows as
            // direction; any other non-empty category gets an empty label and no icon.
            if(cat.contains("INFOS_DIRECTION"))
            {
                difficultyLevel.setText(R.string.etape_direction);
                easyModeRessourceImg = R.drawable.icon_direction_etape;
            }
            else  if(cat.contains("DANGER"))
            {
                difficultyLevel.setText(R.string.etape_warning);
                easyModeRessourceImg = R.drawable.icon_warning_small;
            }
            else
            {
                difficultyLevel.setText("");
            }

            if(easyModeRessourceImg !=0)
            {
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(getContext().getResources().getDrawable(easyModeRessourceImg));
            }
            else
            {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                image.setVisibility(View.INVISIBLE);
            }

        }
        else
        {
            // An empty string hides both label and icon but keeps their space.
            difficultyLevel.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public String getItem(int position) {
        return values[position];
    }

    public void setData(String[] objects) {

        values = objects;
        notifyDataSetChanged();
    }
}
