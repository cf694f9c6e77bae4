/*
 * Custom layout that shows map legends as up to four tabs above a WebView. UpdateLegend compares
 * the incoming list with a stored snapshot of copies. Only when they differ does it relabel the
 * tabs, replace the snapshot and select the first tab. Selecting a tab stores the index, and
 * updateSelectedIndex loads that legend as a drawable image, URL or inline HTML, then recolours
 * and hides tabs. The binding is created in onMainViewCreated, and every other method depends on
 * it having run first.
 */
package lanmelia.ignrando.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.databinding.FragmentMapLegendBinding;
import lanmelia.ignrando.objects.MapLegendDesc;
import lanmelia.ignrando.views.CustomLinearLayout;

public class fragmentMapLegend extends CustomLinearLayout    {

    /**
     * Shown tab; -1 before any legend is set. Negative values map to the last item, and other
     * values wrap modulo the item count.
     */
    int selectedIndex = -1;
    FragmentMapLegendBinding bind = null;
    /**
     * Snapshot of the last applied legend, used to skip redundant updates; an empty list means
     * nothing is shown.
     */
    ArrayList<MapLegendDesc> itemsLast = new ArrayList<>();

    public fragmentMapLegend(Context context) {
        super(context);
    }

    public fragmentMapLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public fragmentMapLegend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MainActivity getActivity()
    {
        // The cast throws ClassCastException if this view was inflated with a context that is not
        // MainActivity.
        return (MainActivity) getContext();
    }

    @Override
    protected void onMainViewCreated(View view) {
        bind = FragmentMapLegendBinding.bind(view);
        // Pinch zoom is enabled without on-screen buttons, and the page is laid out without a wide
        // viewport, so the scale set in setWebViewImage decides the starting size.
        bind.webview.getSettings().setSupportZoom(true);
        bind.webview.getSettings().setBuiltInZoomControls(true);
        bind.webview.getSettings().setDisplayZoomControls(false);
        bind.webview.getSettings().setLoadWithOverviewMode(false);
        bind.webview.getSettings().setUseWideViewPort(false);

        bind.webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move events are ignored, so the interception state chosen when a gesture starts
                // holds for the whole drag.
                boolean isMove = event.getAction() == MotionEvent.ACTION_MOVE;

                // A second finger going down keeps the parent from intercepting the pinch gesture
                if (!isMove && event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
                {
                    bind.webview.getParent().requestDisallowInterceptTouchEvent(true);
                }
                else if (!isMove)
                {
                    // Any other non-move event, such as the first finger down, up or cancel, hands
                    // interception back so the surrounding layout can scroll again.
                    bind.webview.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false lets the WebView still receive and handle the touch itself.
                return false;
            }
        });

        // Each tab selects a fixed index; hidden tabs cannot be clicked, so the index stays below
        // the item count.
        bind.tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(0);
            }
        });
        bind.tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(1);
            }
        });
        bind.tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(2);
            }
        });
        bind.tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(3);
            }
        });
    }

    public void UpdateLegend(ArrayList<MapLegendDesc> _items)
    {
        int len = _items.size();
        // The lists count as identical only if their sizes match and each new item is non-null and
        // equals the stored item at the same position.
        boolean areIdentical  = itemsLast.size() == _items.size();
        for(int i=0; i<len && areIdentical; i++)
        {
            MapLegendDesc a = _items.get(i);
            MapLegendDesc b = itemsLast.get(i);
            areIdentical = a != null && a.equals(b);
        }
        if (!areIdentical)
        {
            TextView[] tabs = { bind.tab1, bind.tab2, bind.tab3, bind.tab4 };
            // Only the first four items get a tab; any further items are kept in the snapshot but
            // no tab selects them.
            int numTabs = Math.min(4, _items.size());
            for(int i=0; i<numTabs; i++)
                tabs[i].setText( _items.get(i).getText(getContext()) );
            itemsLast = new ArrayList<>();
            for(MapLegendDesc d : _items)
                itemsLast.add( d.copy() );
            // Any change resets the display to the first tab.
            setSelectedIndex(0);
        }
    }

    private void  setSelectedIndex(int index)
    {
        selectedIndex= index;
        updateSelectedIndex();
    }

    private  void  setWebViewImage(int image_id)
    {
        // The entry name is used both to pick the zoom and as the img source relative to the base
        // URL.
        String image_name = getResources().getResourceEntryName(image_id);
        // Set the WebView zoom:
        int zoom = 0;
        // The initial scale is a percentage; 0 leaves the WebView default, and only these named
        // legends get a fixed scale.
        if (image_name.equals("legend_oaci_2025")) { zoom = 50; }
        else if (image_name.startsWith("swisstopo_legend")) { zoom = 170; }
        else if (image_name.equals("legend_maps_spain")) { zoom = 120; }
        bind.webview.setInitialScale(zoom);
        // The base URL points at the app's drawable resources, so the bare entry name in the img
        // tag resolves to that drawable.
        bind.webview.loadDataWithBaseURL("file:///android_res/drawable/", "<html><center><img src=\"" + image_name + "\"></html>","text/html", "utf-8", "");
    }

    private void updateSelectedIndex()
    {
        // With no legend, the WebView is cleared, tab1 is blanked and tabs 2 to 4 are hidden.
        if (itemsLast == null || itemsLast.size()==0) {
            bind.webview.loadData("", "text/html", "utf-8");
            bind.tab1.setText("");
            bind.tab2.setVisibility(View.GONE);
            bind.tab3.setVisibility(View.GONE);
            bind.tab4.setVisibility(View.GONE);
            return;
        }
        // For example, with 3 items index 4 becomes 1 and -1 becomes 2; the normalized value is
        // stored back.
        int index = selectedIndex >= 0 ? selectedIndex % itemsLast.size() : itemsLast.size() - 1;
        selectedIndex = index;
        Integer drawable = itemsLast.get(index).getDrawable();
        // The source is chosen in order: drawable, then URL, then inline HTML. If all three are
        // null, the WebView keeps its previous content.
        if (drawable != null) {
            setWebViewImage(drawable);
        }
        else if (itemsLast.get(index).getUrl() != null) {
            bind.webview.loadUrl(itemsLast.get(index).getUrl());
        }
        else if (itemsLast.get(index).getHtml() != null)
        {
            bind.webview.loadData(itemsLast.get(index).getHtml(), "text/html", "utf-8");
        }
        int color_enabled = ContextCompat.getColor(getContext(), R.color.blue_button_enabled);
        int color_disabled = ContextCompat.getColor(getContext(), R.color.gray_button_enabled);
        // The selected tab is blue and the others gray; tab N is shown only when at least N items
        // exist.
        bind.tab1.setTextColor( selectedIndex == 0 ? color_enabled : color_disabled);
        bind.tab2.setTextColor( selectedIndex == 1 ? color_enabled : color_disabled);
        bind.tab3.setTextColor( selectedIndex == 2 ? color_enabled : color_disabled);
        bind.tab4.setTextColor( selectedIndex == 3 ? color_enabled : color_disabled);
        bind.tab2.setVisibility(itemsLast.size() > 1 ? View.VISIBLE : View.GONE);
        bind.tab3.setVisibility(itemsLast.size() > 2 ? View.VISIBLE : View.GONE);
        bind.tab4.setVisibility(itemsLast.size() > 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getResourceID() {
        return R.layout.fragment_map_legend;
    }
}
