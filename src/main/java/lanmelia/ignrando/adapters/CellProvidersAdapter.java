/*
 * Renders provider names as single-line text rows. The row at index selected is colored blue and
 * every other row black, and the row at index defProvider is bold. Both indexes are fixed at
 * construction, and -1 marks no row because a position is never negative.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import lanmelia.ignrando.R;

public class CellProvidersAdapter extends ArrayAdapter<String>
{
    int defProvider=-1,selected=-1;

    public CellProvidersAdapter(Context c, ArrayList<String> datas, int selected,int defProvider)
    {
        super(c, android.R.layout.simple_list_item_1,datas);
        this.defProvider=defProvider;
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        view = super.getView(position,convertView,parent);
        TextView txt = view.findViewById(android.R.id.text1);
        if(selected==position)
            txt.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
        else
            txt.setTextColor(ContextCompat.getColor(getContext(),android.R.color.black));
        // Both branches set the typeface, so a recycled row that was bold as the default provider
        // returns to normal weight.
        if(defProvider==position) {
            txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
        } else{
            txt.setTypeface(Typeface.create(txt.getTypeface(), Typeface.NORMAL));
        }
        return view;
    }

}
