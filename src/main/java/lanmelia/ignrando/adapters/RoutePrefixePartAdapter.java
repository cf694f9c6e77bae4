/*
 * Shows one row per part of a route-name prefix, each with a label and a spinner of that part's
 * possible values. Choosing a value stores its index in the part. The full prefix is then rebuilt
 * by joining every part's selected text with the separator from FireBaseDB's suggested prefixes,
 * and passed to the listener. Each getView call builds a fresh spinner adapter and listener for
 * its row.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.SuggestedRoutePrefixes;
import lanmelia.ignrando.R;

public class RoutePrefixePartAdapter extends ArrayAdapter<SuggestedRoutePrefixes.PartsDetail> {

    private final Context context;
    private ArrayList<SuggestedRoutePrefixes.PartsDetail> values;
    private onValueChangedListener cb;

    /**
     * Joins every part's selected text, in list order, with the separator between them. For
     * example, parts set to "A" and "B" with separator "-" give "A-B", and an empty list gives "".
     */
    private void notifyChange(){
        StringBuilder sb = new StringBuilder();
        String separator = FireBaseDB.getInstance().getSuggestedRoutePrefixes().getSeparator();
        for(int i = 0; i < values.size(); i++){
            if(i > 0)
                sb.append(separator);

            sb.append(values.get(i).getSelectedText());
        }
        // cb must be set, or this call throws a NullPointerException.
        cb.onValueChanged(sb.toString());
    }

    public RoutePrefixePartAdapter(Context context, ArrayList<SuggestedRoutePrefixes.PartsDetail> values, onValueChangedListener cb){
        super(context,-1,values);
        this.context = context;
        this.values = values;
        this.cb = cb;
    }

    public void prepareView(View param_view, SuggestedRoutePrefixes.PartsDetail param_prefix, Context param_ctx){
        TextView prefixPartText = param_view.findViewById(R.id.text);
        Spinner prefixPartValue = param_view.findViewById(R.id.spinner_route_prefix_name);

        // Set part text
        prefixPartText.setText(param_prefix.getPartName());

        // Initialize spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(param_ctx, android.R.layout.simple_spinner_item, param_prefix.getPossibleValues().toArray(new String[0]));
        adapter.setDropDownViewResource(R.layout.spinner_item);
        prefixPartValue.setAdapter(adapter);

        // Restores the part's stored choice, so a recycled row shows this part's index and not the
        // earlier one's.
        prefixPartValue.setSelection(param_prefix.getSelectedIndex());
        prefixPartValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The part object keeps the choice, and notifyChange reads it from there for every
                // part.
                param_prefix.setSelectedIndex(i);
                notifyChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SuggestedRoutePrefixes.PartsDetail val = values.get(position);

        if (convertView == null){
            convertView = inflater.inflate(R.layout.list_prefix_part, parent, false);
        }

        // Every call rebinds the whole row, whether it was just inflated or recycled.
        prepareView(convertView,val,getContext());

        return convertView;
    }

    /**
     * Receives the rebuilt prefix each time any part's spinner reports a selection.
     */
    public interface onValueChangedListener{
        void onValueChanged(String value);
    }
}
