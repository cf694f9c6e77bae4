/*
 * Fills list rows, one per leisure activity record. Each row shows a difficulty label on a
 * coloured background, an activity icon, and a text made of the activity name followed by a
 * formatted duration. getView inflates the row layout only when it gets no recycled view. It then
 * sets all three cells on every call, so a recycled row never keeps an earlier record's content.
 * setData swaps the array that getCount, getItem and getView read and refreshes the list; the
 * array first handed to the superclass is left as it was.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanmelia.ignrando.APIS.IGN.Models.RouteInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMap;
import lanmelia.ignrando.Utils.UnitsFormatter;

public class RouteInfoCategAdapter extends ArrayAdapter<RouteInfoResult.loisir_info> {
    private final Context context;
    private RouteInfoResult.loisir_info[] values;

    public RouteInfoCategAdapter(Context context,  RouteInfoResult.loisir_info[] values) {
        // -1 is passed as the row resource because getView inflates its own layout and never asks
        // the superclass for a row.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RouteInfoResult.loisir_info val = values[position];

         if (convertView == null)
            convertView = inflater.inflate(R.layout.list_route_info_categ_dif, parent, false);

        TextView diffCel = convertView.findViewById(R.id.difficultyLevel);

        // Both the difficulty code and its label must be non-empty, though only the code is used
        // to pick the text and the background. Otherwise the cell is made INVISIBLE, which keeps
        // its space in the row layout.
        if((val.getDifficulte_code() != null)&&(val.getDifficulte_code().length() > 0)&&
                (val.getDifficulte_libelle() != null)&&(val.getDifficulte_libelle().length() > 0)){
            diffCel.setVisibility(View.VISIBLE);

            int diffCode = CategoryResMap.DifficultyTextID(val.getDifficulte_code());
            diffCel.setText(diffCode);
            diffCel.setBackground(getContext().getResources().getDrawable(CategoryResMap.DifficultyBackground(val.getDifficulte_code(),true)));
        }
        else{
            diffCel.setVisibility(View.INVISIBLE);
        }

        ImageView ivCel = convertView.findViewById(R.id.image);

        // An empty or null activity code hides the icon but keeps its space, like the difficulty
        // cell above.
        if((val.getActivite_code() != null)&&(val.getActivite_code().length() > 0)){
            ivCel.setVisibility(View.VISIBLE);
            ivCel.setImageDrawable(getContext().getResources().getDrawable(CategoryResMap.RouteActivityImage(val.getActivite_code())));
        }
        else{
            ivCel.setVisibility(View.INVISIBLE);
        }

        TextView catCel = convertView.findViewById(R.id.type_time);
        // Reset on every call, so a recycled row shows an empty text unless this record has a
        // usable duration.
        String strtimes = "";
        if(val.getDuree().length() > 0){
            try {
                // For example, a duree of "90" is parsed to 90 and passed to FormatTime with the
                // flags 2, false and true. The result follows the activity name after one space.
                int duration = Integer.parseInt(val.getDuree());
                strtimes = String.format("%s %s",
                        context.getString(CategoryResMap.RouteActivityTextID(val.getActivite_code())),
                        UnitsFormatter.FormatTime(context,duration,2,false,true));
            }
            catch (Exception e){

            }
        }

        catCel.setText(strtimes);

        return convertView;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public RouteInfoResult.loisir_info getItem(int position) {
        return values[position];
    }

    /**
     * Replaces the array read by getView, getCount and getItem, and refreshes the list.
     */
    public void setData(RouteInfoResult.loisir_info[] values){
        this.values = values;
        notifyDataSetChanged();
    }
}
