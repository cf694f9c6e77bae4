/*
 * Binds address-completion results to list rows, giving each row an icon, a main text taken from
 * the address and an optional zipcode/city line. Results whose kind starts with "_CUSTOM" are
 * treated as non-place rows, such as history entries, a clear-history action or a no-results
 * notice, and get their own icon and layout. Ordinary results get a category icon.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lanmelia.ignrando.APIS.IGN.Models.Look4Result;
import lanmelia.ignrando.R;

public class Look4ResultsAdapter extends ArrayAdapter<Look4Result.Result>
{
    /**
     * This is the same array handed to the superclass; getView indexes it directly, so position
     * must fall within its length.
     */
    Look4Result.Result[] items;

    Context context;

    public Look4ResultsAdapter(Context context, int resource, Look4Result.Result[] objects) {
        super(context, resource, objects);


        this.context = context;
        this.items = objects;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Look4Result.Result completionResult = items[position];

        View rowView = convertView;


        // A row is inflated only when no recycled view is offered. A recycled row keeps whatever
        // icon, gravity, colour and visibility it had before, which is why each branch below sets
        // them again.
        if(rowView == null)
        {

            rowView = vi.inflate(R.layout.list_completion_result_item, parent, false);

        }

        ImageView image = rowView.findViewById(R.id.image);
        TextView resultText = rowView.findViewById(R.id.result_text);
        TextView resultTextSecondary = rowView.findViewById(R.id.result_text_secondary);

        if(completionResult.getKind().startsWith("_CUSTOM"))
        {
            // Custom kind, seems to indicate other options. Use icon

            image.setVisibility(View.VISIBLE);
            resultText.setGravity(Gravity.START);

            // The specific prefixes are tested before the generic fallback, since each of them
            // also matches "_CUSTOM". Any other custom kind gets the history icon.
            if(completionResult.getKind().startsWith("_CUSTOM_CLEAR_HISTORY"))
            {
                // This is a 'clear-history' result
                image.setImageResource(R.drawable.icon_delete_3);
            }
            else if(completionResult.getKind().startsWith("_CUSTOM_NO_RESULTS"))
            {
                // No results: hide the image and center the text
                image.setVisibility(View.GONE);
                resultText.setGravity(Gravity.CENTER);
            }
            else
            {
                image.setImageResource(R.drawable.icon_history);
            }

            resultText.setText(completionResult.getAddress());

            resultText.setTextColor(getContext().getResources().getColor(R.color.black_light));

            // Hide secondary
            resultTextSecondary.setVisibility(View.GONE);


        }
        else
        {
            // A drawable of 0 means no resource id, so the generic "other" category icon is used
            // instead.
            if(completionResult.getDrawable() != 0)
            {
                // This is a known category
                image.setVisibility(View.VISIBLE);
                image.setImageResource(completionResult.getDrawable());
            }
            else
            {
                // Is unknown category
                image.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.poi_categorie_autre);
            }

            resultText.setGravity(Gravity.START);

            resultText.setTextColor(getContext().getResources().getColor(R.color.black_light));

            resultText.setText(completionResult.getAddress());

        }

        String zipcode = completionResult.getZipcode();
        String city = completionResult.getCity();

        // This step also runs for custom rows, so a custom result that carries a zipcode or city
        // shows the secondary line again after the branch above hid it. For example, zipcode
        // "75001" and city "Paris" give "75001 Paris", a city alone gives "Paris", and both null
        // or empty hide the line.
        if((zipcode != null && !zipcode.isEmpty()) || (city != null && !city.isEmpty()))
        {
            StringBuilder sb = new StringBuilder();

            if(zipcode != null && !zipcode.isEmpty())
                sb.append(zipcode);

            if(city != null && !city.isEmpty())
            {
                if(sb.length() > 0)
                    sb.append(" ");

                sb.append(city);
            }

            resultTextSecondary.setText(sb.toString());

            resultTextSecondary.setVisibility(View.VISIBLE);
        }
        else
        {

            resultTextSecondary.setVisibility(View.GONE);
        }

        return rowView;
    }
}
