/*
 * Fills a list with the categories of a POI info result, one row per entry, showing the
 * subcategory's label and icon from CategoryResMapPOI. The array passed in is held directly, and
 * getView, getCount and getItem read it instead of the ArrayAdapter's own storage. As a result,
 * setData changes what the rows show.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lanmelia.ignrando.APIS.IGN.Models.PoiInfoResult;
import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.CategoryResMapPOI;

public class PoiInfoCategAdapter extends ArrayAdapter<PoiInfoResult.Poi_Categorie> {
  private final Context context;
  private PoiInfoResult.Poi_Categorie[] values;

  public PoiInfoCategAdapter(Context context, PoiInfoResult.Poi_Categorie[] values) {
    // The resource id -1 is never inflated by ArrayAdapter, because getView inflates its own row
    // layout.
    super(context, -1, values);
    this.context = context;
    this.values = values;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    PoiInfoResult.Poi_Categorie val = values[position];

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_poi_info_activities, parent, false);
    }

    TextView tv = (TextView) convertView.findViewById(R.id.difficultyLevel);
    ImageView iv = (ImageView) convertView.findViewById(R.id.image);

    // Rows without a subcategory code are kept but made invisible, so they still take space.
    // Visibility is set back to visible here because a recycled view may have been hidden earlier.
    if ((val.getSouscategorie_code() != null) && (val.getSouscategorie_code().length() > 0)) {
      tv.setVisibility(View.VISIBLE);
      tv.setText(CategoryResMapPOI.RouteActivityTextID((val.getSouscategorie_code())));

      iv.setVisibility(View.VISIBLE);
      iv.setImageDrawable(getContext().getResources().
          getDrawable(CategoryResMapPOI.PoiActivityImage((val.getSouscategorie_code()))));
    }
    else {
      tv.setVisibility(View.INVISIBLE);
      iv.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  @Override
  public int getCount() {
    // The count comes from the held array, so after setData the list length follows the new array.
    return values.length;
  }

  @Override
  public PoiInfoResult.Poi_Categorie getItem(int position) {
    return values[position];
  }

  /**
   * Replaces the array that getView, getCount and getItem read, and no change is notified.
   */
  public void setData(PoiInfoResult.Poi_Categorie[] theAdapter) {
    values = theAdapter;
  }
}
