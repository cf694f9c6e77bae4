/*
 * Shows a fixed palette of colors as tinted circle images and reports a tap through a callback.
 * The constructor fills the adapter from Colors through showPicker. setColor marks one color and
 * refreshes. getView tints a circle with each item's color and gives the item a tinted circle
 * background when it matches the marked color. The callback must be set before rows are drawn,
 * since the click listener is attached only while binding.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ViewUtils;

public class ColorPickerAdapter extends ArrayAdapter<Integer>
{
    /**
     * Palette in display order; showPicker copies it into the adapter, so its length sets the item
     * count.
     */
    public static int Colors[]={
        Color.RED,
                0xFFFF9900,
                0xFFFFCC00,
                0xFF009900,
                Color.GREEN,
                0xFF0000CC,
                0xFF00CCFF,
                0xFF9900FF,
                0XFFFF00CC,
                0xFF663300
    };
    OnItemClickListener callback=null;

    public void setColor(int color)
    {
        this.selectedColor = color;
        notifyDataSetInvalidated();
    }

    /**
     * Starts at -1, which as an int is 0xFFFFFFFF, a value not in Colors, so no item is marked
     * until setColor is called.
     */
    int selectedColor=-1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(getCount()<=position)
            return null;
        Integer forecast=getItem(position);
        View rowView = convertView;
        if(rowView==null)
            rowView=inflater.inflate(R.layout.list_color_picker,parent,false);

        final ImageView image=rowView.findViewById(R.id.image);
        // This tinted drawable is also the instance handed to the callback when the image is
        // tapped.
        final Drawable drawable=getContext().getDrawable(R.drawable.circle);
        ViewUtils.setDrawableColor(drawable,forecast);
        if(selectedColor ==forecast)
        {
           Drawable background = getContext().getDrawable(R.drawable.circle);
            ViewUtils.setDrawableColor(background,getContext().getResources().getColor(R.color.blue_button_enabled));
           image.setBackground(background);
        }
        else{
            Drawable background = getContext().getDrawable(R.drawable.button_back_normal);
            image.setBackground(background);
        }
        image.setImageDrawable(drawable);

        if(callback!=null)
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onColorSelected(forecast,drawable);
                }
            });
        return rowView;
    }

    public ColorPickerAdapter(Context c)
    {
        super(c,R.layout.list_color_picker,new ArrayList<>());

        showPicker();
    }
    public void setCallback(OnItemClickListener listener)
    {
        callback=listener;
    }

    public interface OnItemClickListener
    {
        void onColorSelected(int color, Drawable drawable);
    }

    public boolean showPicker()
    {
        // Clearing first means repeated calls leave exactly one copy of each palette color.
        clear();
        for (int color:Colors)
        {
            add(color);
        }

        notifyDataSetInvalidated();
        return true;
    }



}
