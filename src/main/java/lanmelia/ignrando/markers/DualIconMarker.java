/*
 * Builds map markers that each have two pre-rendered bitmaps: a selected pin and an unselected
 * badge. Each bitmap is a sprite, optionally colour-tinted, with an optional inner image drawn on
 * top, and is added to the map style under a name built from its drawing parameters. A constructor
 * first renders the bitmaps and registers the marker in a static registry keyed by object id and
 * type, then adds the style images. Later, setClusterMarker attaches a map symbol, and
 * setSelected, updateIcon and updateAnchor push the icon name, label and anchor onto it. Selecting
 * one registered marker deselects every other one. setFill and deleteClusterArrow move the symbol
 * beside a drawn arrow and back, and MoveSymbolToFromCluster swaps the symbol between clustered
 * and unclustered collections.
 */
package lanmelia.ignrando.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.Style;
import org.maplibre.android.plugins.annotation.Fill;
import org.maplibre.android.plugins.annotation.Symbol;
import org.maplibre.android.style.layers.Property;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;
import lanmelia.ignrando.mapbox.MapBoxObj;
import lanmelia.ignrando.objects.RouteOnMap;
import lanmelia.ignrando.views.TextDrawable;

public class DualIconMarker {

    /**
     * Type codes also form the low digits of the registry id. An etape marker is given a type of
     * 10 plus the number drawn on it, so type 13 shows "3".
     */
    public static final int TYPE_POI = 1;
    public static final int TYPE_ROUTE = 2;
    public static final int TYPE_ROUTE_START = 3;
    public static final int TYPE_ROUTE_END = 4;
    public static final int TYPE_ROUTE_POI = 5;
    public static final int TYPE_ROUTE_FOLLOWING = 6;
    public static final int TYPE_ROUTE_ETAPE = 10;

    private static final boolean USE_FLOATING_LAYER = true;


    /**
     * Registry of every constructed marker, keyed by idFromObjectType. create() fills it and
     * Dispose() empties it. A later marker with the same key replaces the earlier entry.
     */
    private static HashMap<Integer,DualIconMarker> globalMarkers = new HashMap<>();
    /**
     * Registry key of the most recently selected marker, or -1 until a marker has been selected.
     */
    private static int lastSelectedID = -1;

    private MapBoxObj mapBoxObj;

    private Symbol marker = null;
    private Fill arrow = null;
    private Integer id;
    private Integer objectID;
    private Integer objectType;
    private int zIndex = 20;
    private String Label="";
    private boolean isSelected;
    private boolean visible = true;
    /**
     * Only stored and returned here.
     */
    private double angleFromCenter = 0;
    /**
     * Position of the symbol when it was attached by setClusterMarker. deleteClusterArrow restores
     * it before looking for an arrow midpoint.
     */
    private LatLng originLatLng = null;
    /**
     * Tells which collection the current symbol lives in. Dispose and MoveSymbolToFromCluster pass
     * it so the symbol is removed from the right one.
     */
    private boolean clustered = true;

    /**
     * Style image names for the two states, set by ensureSymbols. getIcon picks between them.
     */
    private String icon_selected = null;
    private String icon_unselected = null;

    /**
     * Fractional anchor within each sprite box. Only the vertical value matters to updateAnchor,
     * which compares it with 0.6. Each constructor assigns these before create() and ensureSymbols
     * read them.
     */
    private float anchor_sel_x = 0.5f;
    private float anchor_sel_y = 1f;
    private float anchor_unsel_x = 0.5f;
    private float anchor_unsel_y = 0.5f;

    /**
     * Sprite sizes in dp, converted to pixels in create(). Both constructors overwrite these
     * defaults before rendering.
     */
    private float size_sel_w = 42;
    private float size_sel_h = 48;
    private float size_unsel_w = 24;
    private float size_unsel_h = 24;


    private RouteOnMap routeOnMap = null;
    private Object         tag = null;

    /**
     * Rendered sprites for the two states. They are recycled in Dispose.
     */
    private Bitmap sel_bitmap = null;
    private Bitmap unsel_bitmap = null;


    /**
     * Deselects the last selected marker, if it is still registered.
     */
    public static void UnselectItems() {
        if (globalMarkers.containsKey(lastSelectedID)){
            globalMarkers.get(lastSelectedID).setSelected(false);
        }
    }

    public static void SelectItem(int _objectID, int _objectType) {
        int _id = idFromObjectType(_objectID,_objectType);
        if (globalMarkers.containsKey(_id)){
            globalMarkers.get(_id).setSelected(true);
        }
    }

    /**
     * Only flips each marker's visible flag. setVisible does not touch the symbol.
     */
    public static void ShowHideMarkers(boolean show){
        for (DualIconMarker p : globalMarkers.values())
            p.setVisible(show);
    }
    /**
     * Combines an object id and its type into one registry key. For example, object 7 of
     * TYPE_ROUTE gives 7*100+2 = 702.
     */
    private static int idFromObjectType(int _objectID,int _objectType) {
        return (Math.abs(_objectID)*100+_objectType);
    }
    /**
     * The name doubles as a style-image cache key, so markers with the same type, drawables,
     * anchor, size and colour share one image. It uses the default locale, so the decimal
     * separator may be a comma, as in "52,00".
     */
    public static String getSymbolName(int _objectType, int _resid_selected, int _resid_image, float _anchor_x,float _anchor_y, float _size_w,float _size_h,int _resid_color){
        return String.format(Locale.getDefault(),"%d_%d_%d_%.2f_%.2f_%.2f_%.2f_%d",_objectType,_resid_selected,_resid_image,_anchor_x,_anchor_y,_size_w,_size_h,_resid_color);
    }
    /**
     * Returns null when no marker is registered under the combined key.
     */
    public static DualIconMarker fromID(int _objectID,int _objectType) {
        int _id = idFromObjectType(_objectID,_objectType);
        if (globalMarkers.containsKey(_id)){
            return globalMarkers.get(_id);
        }
        return null;
    }


    /**
     * Collects every attached marker whose symbol lies inside the given rectangle into resList. It
     * returns bounds covering them, or null when fewer than two match; resList still receives a
     * single match.
     */
    public static LatLngBounds markersBoundaryInRect(LatLngBounds bounds,ArrayList<DualIconMarker> resList){
        int amount = 0;
        double top = 0;
        double bottom = 0;
        double left = 0;
        double right = 0;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        LatLng latLngNW = bounds.getNorthWest();
        LatLng latLngSE = bounds.getSouthEast();

        // The local names are reversed: top tracks the southernmost latitude and bottom the
        // northernmost one. Longitudes must satisfy NW <= lng <= SE, so a rectangle crossing the
        // antimeridian matches nothing. Latitude is accepted in either order.
        top = Double.MAX_VALUE;
        right = Double.MAX_VALUE;


        bottom = -Double.MAX_VALUE;
        left = -Double.MAX_VALUE;
        // Markers without an attached symbol are skipped, since their position is only known from
        // the symbol.
        for (DualIconMarker p : globalMarkers.values()){
            if (p.getMarker() != null ){
                LatLng pos = p.marker.getLatLng();
                if (pos.getLongitude() >= latLngNW.getLongitude() && pos.getLongitude() <= latLngSE.getLongitude()) {
                    if ( (pos.getLatitude() <= latLngNW.getLatitude()  && pos.getLatitude() >= latLngSE.getLatitude())
                        ||
                        (pos.getLatitude() >= latLngNW.getLatitude() && pos.getLatitude() <= latLngSE.getLatitude())){

                        amount++;
                        if (top > pos.getLatitude())
                            top  = pos.getLatitude();
                        if (bottom < pos.getLatitude())
                            bottom  = pos.getLatitude();
                        if (right > pos.getLongitude())
                            right  = pos.getLongitude();
                        if (left < pos.getLongitude())
                            left  = pos.getLongitude();
                        builder.include(pos);
                        resList.add(p);

                    }
                }
            }
        }
        // Like top and bottom, the names right and left are reversed: right holds the smallest
        // longitude and left the largest.
        if (amount >= 2){
            double center_lat= (bottom+top)/2.0;
            double center_lng= (left+right)/2.0;
            double height = bottom - top;
            double width = left - right;
            // Centre plus and minus half the span gives back the extreme corners. For example,
            // latitudes 45 and 46 give a centre of 45.5 and a height of 1, hence 46 and 45.
            builder.include(new LatLng(center_lat + height/2,center_lng + width/2));
            builder.include(new LatLng(center_lat - height/2,center_lng - width/2));

            return builder.build();
        }

        return null;
    }
    /**
     * Standard pin with an inner image, with both states tinted by a colour resource.
     */
    public static DualIconMarker PoiMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType,int _drawableID, int _colorID, String _text,Object _tag){

        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_selected,R.drawable.marker_icon_unselected,_drawableID,_colorID,_text,_tag);
    }
    /**
     * Here _colorID is used directly as a colour value (dynamic colours), not as a resource id.
     */
    public static DualIconMarker FollowingMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType,String _category, int _colorID, String _text, Object _tag){


        // The category test ignores case; a null category gets the profile icon.
        int  _drawableID= (_category != null && _category.toUpperCase().contains("DANGER")) ? R.drawable.icon_danger  : R.drawable.icon_profile_white;
        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_selected,R.drawable.marker_icon_unselected,_drawableID,_colorID,_text,_tag,true);
    }
    public static DualIconMarker RouteStartMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType, String _text, Object _tag){
        // The same sprite serves both states, with no inner image and a bottom-heavy anchor of
        // 0.83. updateAnchor therefore uses the bottom anchor in both states. The colour in the
        // image name is 0.
        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_start_point,R.drawable.marker_icon_start_point,0,_text,_tag,0.5f,0.83f,0.5f,0.83f,36f,41.04f,36f,41.04f);
    }
    public static DualIconMarker RouteEndMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType, String _text, Object _tag){
        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_finish_point,R.drawable.marker_icon_finish_point,0,_text,_tag,0.5f,0.87f,0.5f,0.87f,48f,52.94f,48f,52.94f);
    }
    public static DualIconMarker RouteEtapeMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType, String _text, Object _tag){
        // Resource image -1 together with an item type of 10 or more makes the constructor draw
        // the number (type - 10) instead of an image. The sprite is tinted red.
        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_selected,R.drawable.marker_icon_unselected,-1,R.color.red_delete,_text,_tag);
    }
    public static DualIconMarker RoutePoiMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType,int _drawableID, String _text, Object _tag){
        // A colour of -1 leaves the sprite untinted.
        return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,R.drawable.marker_icon_selected,R.drawable.marker_icon_unselected,_drawableID,-1,_text,_tag);
    }
    public static DualIconMarker RouteMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType,  int _drawableID,int _difficulty, String _text,Object _tag, boolean withoutIcon){
        int _drawable = R.drawable.marker_icon_selected;
        int _drawable_unsel = R.drawable.marker_icon_unselected;
        // Difficulties 0 to 3 pick the matching coloured pin pair. Any other value keeps the
        // default pins.
        switch (_difficulty){
            case 0:
                _drawable = R.drawable.marker_icon_selected_very_easy;
                _drawable_unsel = R.drawable.marker_icon_unselected_very_easy;
                break;
            case 1:
                _drawable = R.drawable.marker_icon_selected_easy;
                _drawable_unsel = R.drawable.marker_icon_unselected_easy;
                break;
            case 2:
                _drawable = R.drawable.marker_icon_selected_medium;
                _drawable_unsel = R.drawable.marker_icon_unselected_medium;
                break;
            case 3:
                _drawable = R.drawable.marker_icon_selected_hard;
                _drawable_unsel = R.drawable.marker_icon_unselected_hard;
                break;
        }
        // Passing 0 as the image id leaves the pin without an inner image.
        if (withoutIcon)
            return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,_drawable,_drawable_unsel,0,-1,_text,_tag);
        else
            return new DualIconMarker(_mapBoxObj,context,_itemID,_itemType,_drawable,_drawable_unsel,_drawableID,-1,_text,_tag);
    }
    /**
     * Removes the arrow of every registered marker and returns displaced symbols to their cluster
     * position.
     */
    public static void clearClusterArrows() {
        for (DualIconMarker p : globalMarkers.values()){
            p.deleteClusterArrow();
        }
    }

    /**
     * The colour is a colour resource id, or -1 for no tint. With _dynamic_colors set, it is a raw
     * colour value and is always applied.
     */
    public DualIconMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType, int resid_selected, int resid_unselected, int resid_image, int _color, String _text, Object _tag, boolean _dynamic_colors)
    {
        mapBoxObj = _mapBoxObj;
        tag = _tag;
        id = idFromObjectType(_itemID, _itemType);
        objectID = _itemID;
        objectType = _itemType;

        Label = _text;
        Drawable spriteDrawable = context.getResources().getDrawable(resid_selected);
        Drawable spriteDrawableUnsel = context.getResources().getDrawable(resid_unselected);

        int col = _color;
        // SRC_ATOP paints the colour only over the sprite's opaque pixels, keeping its shape and
        // transparency.
        if (_color != -1 || _dynamic_colors) {
            if (!_dynamic_colors)
                col = context.getResources().getColor(_color);
            spriteDrawable.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
            spriteDrawableUnsel.setColorFilter(col, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable poiDrawable = null;

        // An etape marker draws its number as text, for example type 12 draws "2".
        if (resid_image == -1 && _itemType >= 10) { // case for ROUTE ETAPE
            poiDrawable = new TextDrawable(context.getResources(), String.valueOf(_itemType -10));
        }
        else if (resid_image != 0) {
            poiDrawable = context.getResources().getDrawable(resid_image);
        }


        // This constructor always uses the default pin geometry: a bottom-anchored selected pin
        // and a centred unselected badge.
        anchor_sel_x = 0.5f;
        anchor_sel_y = 1f;
        anchor_unsel_x = 0.5f;
        anchor_unsel_y = 0.5f;

        size_sel_w = 58.8f;
        size_sel_h = 67.2f;
        size_unsel_w = 52f;
        size_unsel_h = 52f;


        // create() must run first, because it reads the size fields set above and produces the
        // bitmaps that ensureSymbols adds to the style.
        create(context,spriteDrawable,spriteDrawableUnsel,poiDrawable);
        ensureSymbols(_mapBoxObj.getMapStyle(),_itemType,resid_selected,resid_unselected,resid_image,anchor_sel_x,anchor_sel_y,anchor_unsel_x,anchor_unsel_y,size_sel_w,size_sel_h,size_unsel_w,size_unsel_h, _color);
    }
    /**
     * Variant with caller-chosen anchors and sizes and no tint. Only the start and end marker
     * factories use it.
     */
    private DualIconMarker(MapBoxObj _mapBoxObj, Context context, int _itemID, int _itemType, int resid_selected, int resid_unselected, int resid_image, String _text, Object _tag,
                           float anchor_sel_x, float anchor_sel_y,float anchor_unsel_x, float anchor_unsel_y,float size_sel_w, float size_sel_h,float size_unsel_w, float size_unsel_h
                           )
    {
        mapBoxObj = _mapBoxObj;
        tag = _tag;
        id = idFromObjectType(_itemID, _itemType);
        objectID = _itemID;
        objectType = _itemType;

        Label = _text;
        Drawable spriteDrawable = context.getResources().getDrawable(resid_selected);
        Drawable spriteDrawableUnsel = context.getResources().getDrawable(resid_unselected);

        Drawable poiDrawable = null;
        if (resid_image != 0) {
            poiDrawable = context.getResources().getDrawable(resid_image);
        }
        this.anchor_sel_x = anchor_sel_x;
        this.anchor_sel_y = anchor_sel_y;
        this.anchor_unsel_x = anchor_unsel_x;
        this.anchor_unsel_y = anchor_unsel_y;
        this.size_sel_w = size_sel_w;
        this.size_sel_h = size_sel_h;
        this.size_unsel_w = size_unsel_w;
        this.size_unsel_h = size_unsel_h;

        create(context,spriteDrawable,spriteDrawableUnsel,poiDrawable);
        // Colour 0 goes into the image name, since these markers are never tinted.
        ensureSymbols(_mapBoxObj.getMapStyle(),_itemType,resid_selected,resid_unselected,resid_image,anchor_sel_x,anchor_sel_y,anchor_unsel_x,anchor_unsel_y,size_sel_w,size_sel_h,size_unsel_w,size_unsel_h,0);
    }
    public DualIconMarker(MapBoxObj _mapBoxObj,Context context,int _itemID, int _itemType, int resid_selected, int resid_unselected, int resid_image, int _color, String _text, Object _tag )
    {
        this(_mapBoxObj,context,_itemID,_itemType,resid_selected,resid_unselected,resid_image,_color,_text,_tag,false);
    }

    public boolean isClustered() {
        return clustered;
    }

    public void setClustered(boolean _cluster) {
        this.clustered = _cluster;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Integer getId() {
        return id;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }
    /**
     * Adds a bitmap only when the style has no image under that name yet. When two markers share a
     * name, the first one's bitmap is kept and the later bitmap is not added.
     */
    private void ensureSymbols(Style style, int _objectType, int resid_selected, int resid_unselected, int resid_image, float anchor_sel_x, float anchor_sel_y,float anchor_unsel_x, float anchor_unsel_y,float size_sel_w, float size_sel_h,float size_unsel_w, float size_unsel_h,int _color) {
        icon_selected = getSymbolName(_objectType,resid_selected,resid_image,anchor_sel_x,anchor_sel_y,size_sel_w,size_sel_h,_color);
        icon_unselected = getSymbolName(_objectType,resid_unselected,resid_image,anchor_unsel_x,anchor_unsel_y,size_unsel_w,size_unsel_h,_color);
        // Any failure is swallowed. The names stay set even if the images were not added.
        try {
            if (style.getImage(icon_selected) == null && sel_bitmap != null) {
                style.addImage(icon_selected, sel_bitmap);
            }
            if (style.getImage(icon_unselected) == null && unsel_bitmap != null) {
                style.addImage(icon_unselected, unsel_bitmap);
            }
        }
        catch (Exception e)
        {

        }
    }
    public String getIcon_selected() {
        return icon_selected;
    }

    public String getIcon_unselected() {
        return icon_unselected;
    }
    /**
     * Name of the style image for the current selection state.
     */
    public String getIcon() {
        return isSelected ? icon_selected : icon_unselected;
    }
    public boolean isSelected() { return isSelected; }
    /**
     * Reapplies the icon and anchor to the attached symbol without touching its text. It does
     * nothing before a symbol is attached.
     */
    public void updateIcon() {
        if (marker != null) {
            marker.setIconImage(getIcon());
            updateAnchor();
            mapBoxObj.refreshMarker(marker);
        }
    }
    /**
     * Returns false and does nothing when the state is unchanged. This guard also ends the nested
     * calls made when other markers are deselected.
     */
    public boolean setSelected(boolean _isSelect) {
        if (isSelected == _isSelect)
            return false;
        isSelected  = _isSelect;

        if (marker != null ) {
            Log.d("MapBoxObj", "setSelected:icon from " + marker.getIconImage() + " to " + getIcon());
            marker.setIconImage(getIcon());
            marker.setTextField(Label);
            updateAnchor();
            mapBoxObj.refreshMarker(marker);
        }
        // Keeps at most one registered marker selected. The inner setSelected(false) calls change
        // only the icon state and selection flag of other markers.
        if (isSelected) {
            lastSelectedID = id;
            for (DualIconMarker _m : globalMarkers.values()) {
                if (_m == this)
                    continue;
                if (_m.isSelected())
                    _m.setSelected(false);
            }
        }

        return true;
    }
    /**
     * An anchor fraction below 0.6 counts as centred. For example, the unselected default of 0.5
     * gives CENTER, while 1 and the start pin's 0.83 give BOTTOM.
     */
    public void updateAnchor() {
        if (marker == null )
            return;

        if (isSelected) {
            if (anchor_sel_y < 0.6)
                marker.setIconAnchor(Property.ICON_ANCHOR_CENTER);
            else
                marker.setIconAnchor(Property.ICON_ANCHOR_BOTTOM);
            marker.setTextOffset(new PointF(0, 0));
        }
        else
        {
            if (anchor_unsel_y < 0.6)
                marker.setIconAnchor(Property.ICON_ANCHOR_CENTER);
            else
                marker.setIconAnchor(Property.ICON_ANCHOR_BOTTOM);
            // Shifts the label by 0.55 on the y axis so it clears the centred badge.
            marker.setTextOffset(new PointF(0, 0.55f));
        }

    }

    /**
     * Returns the stored fraction for the current state. The 0.5 initial value is always replaced.
     */
    public float getAnchor(boolean horizontal) {
        float ret = 0.5f;
        if (isSelected) {
            if (horizontal)
                ret = anchor_sel_x;
            else
                ret = anchor_sel_y;
        }
        else
        {
            if (horizontal)
                ret = anchor_unsel_x;
            else
                ret = anchor_unsel_y;
        }
        return ret;

    }
    public Symbol getMarker() { return marker; }
    /**
     * Attaches a symbol and records its position as the origin. The symbol must not be null.
     */
    public void setClusterMarker(Symbol _m) {

        originLatLng = _m.getLatLng();
        marker = _m;

        boolean _sel = isSelected;
        // Inverting the flag first defeats the unchanged-state guard, so setSelected writes icon,
        // label and anchor onto the new symbol. If the marker is selected, this also deselects the
        // others.
        isSelected = !isSelected;
        setSelected(_sel);
        updateAnchor();

    }
    /**
     * Does nothing without an arrow. Otherwise it repositions the symbol, returns it to the
     * clustered collection if needed, then deletes the arrow and forgets it.
     */
    private  void deleteClusterArrow(){

        if (arrow != null) {
            if (marker != null) {

                // Without a non-empty arrow ring, the symbol stays at its origin and no refresh is
                // requested.
                marker.setLatLng(originLatLng);
                List<List<LatLng>> latLngLists = arrow.getLatLngs();
                if (latLngLists != null && latLngLists.size() > 0){
                    List<LatLng> list = latLngLists.get(0);
                    if (list.size() > 0) {
                        // Uses the middle vertex of the first ring. For example, 7 points give
                        // index 3, and 8 points also give index 3.
                        LatLng latlng = list.get((list.size () - 1) / 2);
                        marker.setLatLng(latlng);
                        mapBoxObj.refreshMarker(marker);
                    }
                }

                // An unclustered symbol is moved back into the clustered collection once its arrow
                // goes away.
                if (!clustered){
                    MoveSymbolToFromCluster(true);
                }

            }
            mapBoxObj.DeleteClusterArrow(arrow);
            arrow = null;
        }
    }
    /**
     * Removes the arrow, frees both bitmaps, deletes the symbol and drops the registry entry. The
     * style images added under this marker's names are left in place.
     */
    public void Dispose() {
        deleteClusterArrow();
        if (sel_bitmap != null && !sel_bitmap.isRecycled()){
            sel_bitmap.recycle();
            sel_bitmap = null;
        }
        if (unsel_bitmap != null && !unsel_bitmap.isRecycled()){
            unsel_bitmap.recycle();
            unsel_bitmap = null;
        }
        if (marker != null) {
            mapBoxObj.DeleteSymbol(marker,isClustered());
        }
        globalMarkers.remove(id);
    }
    /**
     * Renders both state bitmaps at pixel size and registers the marker. The single inner drawable
     * is drawn twice, with its bounds reset before each draw.
     */
    private void create(Context context, Drawable spriteDrawable, Drawable spriteDrawableUnsel,Drawable poiDrawable) {
        Canvas _canvas = new Canvas();
        Canvas _canvas_unsel = new Canvas();

        float spriteW = size_sel_w;
        float spriteH = size_sel_h;
        float spriteUnselW = size_unsel_w;
        float spriteUnselH = size_unsel_h;

        // Pixel sizes are truncated to whole pixels before the bitmaps are allocated.
        spriteW = (int) DisplayUnitsConvert.Dp2Pixels(spriteW);
        spriteH =  (int) DisplayUnitsConvert.Dp2Pixels(spriteH);
        spriteUnselW = (int) DisplayUnitsConvert.Dp2Pixels(spriteUnselW);
        spriteUnselH =  (int) DisplayUnitsConvert.Dp2Pixels(spriteUnselH);

        sel_bitmap = Bitmap.createBitmap((int) spriteW, (int) spriteH, Bitmap.Config.ARGB_8888);
        unsel_bitmap = Bitmap.createBitmap((int) spriteUnselW, (int) spriteUnselH, Bitmap.Config.ARGB_8888);

        _canvas.setBitmap(sel_bitmap);
        _canvas_unsel.setBitmap(unsel_bitmap);
        spriteDrawable.setBounds(0,0,(int) spriteW, (int) spriteH);
        spriteDrawable.draw(_canvas);

        if (poiDrawable != null) {
            // The inner image is a square inset by a quarter of the width on both axes. For a
            // 168-pixel-wide pin, it fills 42 to 126 horizontally and vertically, in the round
            // head of the pin.
            int x_offset =(int) (spriteW / 4.0f);

            poiDrawable.setBounds(x_offset, x_offset, (int) spriteW - x_offset, (int) spriteW - x_offset); // square image inset by a quarter of the sprite width
            poiDrawable.draw(_canvas);
        }
        spriteDrawableUnsel.setBounds(0,0,(int) spriteUnselW, (int) spriteUnselH);
        spriteDrawableUnsel.draw(_canvas_unsel);

        if (poiDrawable != null) {
            // unselected marker have an anchor at the center of its box
            int x_offset =(int) (spriteUnselW / 4.0f);
            int y_offset =(int) (spriteUnselH / 4.0f);
            // For a 156-pixel badge, the offsets are 39 and the shift is 9 (from 9.36). This gives
            // bounds of 39, 30, 117, 108.
            int y_shift = (int) (spriteUnselH  * 0.06f);

            poiDrawable.setBounds(x_offset, y_offset - y_shift, (int) spriteUnselW - x_offset, (int) spriteUnselH - y_offset - y_shift); // image inset by a quarter of the box, shifted slightly up
            poiDrawable.draw(_canvas_unsel);
        }

        // Registration happens here rather than in the constructors, so every constructor path
        // registers.
        globalMarkers.put(id,this);
    }
    public Object getTag() {
        return tag;
    }

    public void setTag(Object _tag) {
        tag = _tag;
    }

    public Fill getArrow() {
        return arrow;
    }

    /**
     * Displaces the attached symbol next to a newly drawn arrow. A symbol must already be
     * attached; deleteClusterArrow later moves it back.
     */
    public void setFill(Fill arrow, LatLng point) {
        this.arrow = arrow;
        marker.setLatLng(point);
    }

    public double getAngleFromCenter() {
        return angleFromCenter;
    }

    public void setAngleFromCenter(double angleFromCenter) {
        this.angleFromCenter = angleFromCenter;
    }

    /**
     * Does nothing if the symbol is already in the requested collection. Otherwise it replaces the
     * symbol with a clone in the other collection.
     */
    public void MoveSymbolToFromCluster(boolean _moveToCluster) {
        if (clustered == _moveToCluster)
            return;
        Symbol sym = mapBoxObj.CloneSymbol(marker,_moveToCluster,id,tag);
        // The old symbol is deleted using the previous clustered value, so this must happen before
        // the flag is updated.
        mapBoxObj.DeleteSymbol(marker,clustered);
        clustered = _moveToCluster;
        marker = sym;
    }
    /**
     * Only stored and returned here.
     */
    public void setRouteOnMap(RouteOnMap _route) {
        routeOnMap = _route;
    }
    public RouteOnMap getRouteOnMap() {
        return routeOnMap;
    }

}
