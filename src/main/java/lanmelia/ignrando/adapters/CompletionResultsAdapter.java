/*
 * Shows address completion suggestions, one row per item, with its full text and a second line
 * built from zipcode and city.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import lanmelia.ignrando.APIS.IGN.Models.CompletionResult;
import lanmelia.ignrando.R;

public class CompletionResultsAdapter extends ArrayAdapter<CompletionResult.Item>
{

    Context context;
    List<CompletionResult.Item> items;

    public CompletionResultsAdapter(Context context, int resource, List<CompletionResult.Item> objects) {
        super(context, resource, objects);
        this.context=context;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CompletionResult.Item item = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_completion_result_item, parent, false);
        }

        TextView resultText = convertView.findViewById(R.id.result_text);
        TextView resultTextSecondary = convertView.findViewById(R.id.result_text_secondary);

        resultText.setText(item.getFulltext());

        // Combiner zipcode et city dans un seul TextView
        String zipcode = item.getZipcode();
        String city = item.getCity();

        // The second line appears only when zipcode or city is non-empty. For zipcode 75001 and
        // city Paris it reads 75001 Paris, for city alone just Paris, and with neither it is
        // hidden.
        if ((zipcode != null && !zipcode.isEmpty()) || (city != null && !city.isEmpty())) {
            StringBuilder secondaryText = new StringBuilder();

            if (zipcode != null && !zipcode.isEmpty()) {
                secondaryText.append(zipcode);
            }

            if (city != null && !city.isEmpty()) {
                // The space is added only when a zipcode was appended before the city, so the line
                // never starts with a space.
                if (secondaryText.length() > 0) {
                    secondaryText.append(" ");
                }
                secondaryText.append(city);
            }

            resultTextSecondary.setText(secondaryText.toString());
            resultTextSecondary.setVisibility(View.VISIBLE);
        } else {
            // Hiding it here matters for recycled rows, which may still hold an earlier item's
            // text.
            resultTextSecondary.setVisibility(View.GONE);
        }

        return convertView;
    }
}
