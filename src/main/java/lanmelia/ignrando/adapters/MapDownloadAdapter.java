/*
 * Fills the offline-maps list, where each entry is either a downloaded map group or an imported
 * external map file. getView dispatches on the entry's class to one of two row builders, which
 * share one row layout and one view holder. Group rows show progress when the running rectangle
 * download belongs to them, along with a preview, a size and actions to re-download, delete or
 * show the area through the hosting MainActivity. External-file rows offer show/hide toggling and
 * deletion and report each change to the Listener. The context must be a MainActivity, because
 * several paths cast it to one.
 */
package lanmelia.ignrando.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Locale;

import lanmelia.ignrando.APIS.IGN.IGNConfiguration;
import lanmelia.ignrando.DB.DB_ExternalMapFile;
import lanmelia.ignrando.DB.DB_MapDownload;
import lanmelia.ignrando.DB.DB_MapDownload_Group;
import lanmelia.ignrando.MainActivity;
import lanmelia.ignrando.R;
import lanmelia.ignrando.TileProviders.BasicTileProvider;
import lanmelia.ignrando.Utils.Network;
import lanmelia.ignrando.Utils.UnitsFormatter;
import lanmelia.ignrando.activities.MapDownload;
import lanmelia.ignrando.dialogs.PleaseWaitDialog;
import lanmelia.ignrando.fragments.fragmentIGNMaps;
import lanmelia.ignrando.mapbox.MBTilesFile;
import lanmelia.ignrando.mapbox.MBTilesWrapper;
import lanmelia.ignrando.services.DownloadMapServiceHandler;
import lanmelia.ignrando.views.SwipeRevealLayout;
import lanmelia.ignrando.views.ViewBinderHelper;

public class MapDownloadAdapter
    extends ArrayAdapter<Object>
{

    private boolean inEditMode  = false;
    private final Context context;
    private final LayoutInflater mInflater;
    /**
     * A single helper serves the whole list. Each row's swipe layout is bound to it under the
     * entry's id, and the constructor sets it to keep only one row open.
     */
    private final ViewBinderHelper binderHelper;

    private final Listener listener;

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Calls notifyDataSetChanged so the list rebuilds its rows after the flag changes.
     */
    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyDataSetChanged();
    }

    /**
     * Object can be both a DB_MapDownload_Group or DB_ExternalMapFile
     */
    private Object[] values;

    public MapDownloadAdapter(Context context, Object[] values, Listener listener)
    {
        // The resource is passed as -1 because getView always inflates its own layout and never
        // uses the superclass's.
        super(context,-1,  values);

        this.context = context;
        this.values = values;
        this.listener = listener;

        this.binderHelper = new ViewBinderHelper();
        this.mInflater = LayoutInflater.from(context);

        this.binderHelper.setOpenOnlyOne(true);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        final Object currentValue = values[position];

        // The class is compared exactly, so a subclass of the group type goes to the else branch.
        // Every entry that is not exactly a DB_MapDownload_Group is cast to DB_ExternalMapFile,
        // which throws ClassCastException if it is neither.
        if (currentValue.getClass() == DB_MapDownload_Group.class)
            return this.setupMapDnld(position,convertView,parent, (DB_MapDownload_Group) currentValue);
        else
            return this.setupExternalMapFile(position,convertView,parent, (DB_ExternalMapFile) currentValue);
    }

    /**
     * Called after an external map file is deleted or has its visibility toggled; group rows never
     * call it.
     */
    public interface Listener {
        void onMapUpdate();
    }

    /**
     * Caches the row's child views on the row through setTag. Both builders inflate the same
     * layout and fill every field, so a row recycled from either kind of entry can be reused by
     * the other.
     */
    private class ViewHolder
    {
        SwipeRevealLayout swipeLayout;
        RelativeLayout mainItem;
        ProgressBar progress;
        RelativeLayout progressContainer;
        TextView mapDownloadName;
        ImageButton back_button;
        Button btn_show;
        ImageView map_preview;
        TextView dnldSize;
        Button editDownload;
        Button delete_map;
        Button viewDownload;
        ImageView expand_layout;
    }

    private View setupMapDnld(int position,@Nullable View convertView, @NonNull ViewGroup parent, final DB_MapDownload_Group currentDnldGroup) {
        // Queried on every bind and used only for the preview image.
        final DB_MapDownload[] currentDownloads = DB_MapDownload.getDnldsOfGroup(currentDnldGroup.getId());

        final ViewHolder holder;

        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_mapdownload_item, parent, false);

            holder = new ViewHolder();

            holder.swipeLayout = convertView.findViewById(R.id.swipeLayout);
            holder.mainItem = convertView.findViewById(R.id.mainItem);
            holder.progress= convertView.findViewById(R.id.progress);
            holder.progressContainer = convertView.findViewById(R.id.progressContainer);
            holder.mapDownloadName = convertView.findViewById(R.id.mapDownloadName);
            holder.back_button = convertView.findViewById(R.id.back_button);
            holder.map_preview = convertView.findViewById(R.id.map_preview);
            holder.btn_show = convertView.findViewById(R.id.btn_show);
            holder.dnldSize = convertView.findViewById(R.id.dnldSize);
            holder.editDownload = convertView.findViewById(R.id.edit_map);
            holder.viewDownload = convertView.findViewById(R.id.show_map_extend);
            holder.delete_map = convertView.findViewById(R.id.delete_map);
            holder.expand_layout = convertView.findViewById(R.id.expand_layout);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();;
        }

        // Hidden because show/hide applies only to external files; a row recycled from an external
        // file would otherwise keep the button.
        holder.btn_show.setVisibility(View.GONE);
        final MainActivity mainActivity = (MainActivity) this.context;

        // Stays 0 unless a rectangle download is in progress (last download id above -1). In that
        // case it holds that download's group id, which decides which row shows the progress bar.
        long tempGroup = 0;

        if(mainActivity.getLastDownloadType().compareToIgnoreCase("rect")==0 && mainActivity.getLastDownloadID() > -1)
            tempGroup = mainActivity.getLastDownloadID();

        final long currentGroupId = currentDnldGroup.getId();

        // Bind the swipe layout for state persistency
        binderHelper.bind(holder.swipeLayout, String.valueOf(currentDnldGroup.getId()));


        // Only the row of the group being downloaded shows progress and a cancel button. Other
        // rows hide the container, which also clears it from recycled rows.
        if (currentGroupId == tempGroup) {

            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.progress.setProgress(mainActivity.getLastDownloadProgress());
            holder.back_button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ShowCancelDownloadDialog();
                }
            });
        }
        else
        {
            holder.progressContainer.setVisibility(View.GONE);
        }

        holder.mapDownloadName.setText(currentDnldGroup.getName());

        setImage(holder.map_preview, currentDownloads);


        // Tapping the row itself re-downloads the group, or offers to cancel if this group is the
        // one downloading.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UpdateDownloadGroup(currentDnldGroup);
            }
        });

        final ViewHolder fHolder = holder;

        // Closes the swipe without animation and resets the expand icon, then does the same as a
        // row tap.
        holder.editDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fHolder.swipeLayout.close(false);
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));


                UpdateDownloadGroup(currentDnldGroup);
            }
        });

        // Without a paid subscription the edit action is hidden and the row is greyed. Both states
        // are set explicitly because rows are recycled.
        if(!IGNConfiguration.HasPaidSubscription()) {
            holder.editDownload.setVisibility(View.GONE);
            holder.mainItem.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_button_enabled));
        } else {
            holder.editDownload.setVisibility(View.VISIBLE);
            holder.mainItem.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        // Shows the group's bounding box on the map, passed as north, east, south, west. The
        // viewDownload button below makes the same call.
        holder.mainItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fHolder.swipeLayout.close(false);
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));


                // Show the downloaded area on the map
                mainActivity.showDownloadArea(
                        currentDnldGroup.getNorth(),
                        currentDnldGroup.getEast(),
                        currentDnldGroup.getSouth(),
                        currentDnldGroup.getWest()
                );
            }
        });

        holder.delete_map.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder so the confirmed delete can close this row's swipe and reset
                // its icon afterwards.
                ShowDeleteDownloadDialog( currentDnldGroup,fHolder );
            }
        });

        holder.dnldSize.setText(String.format("%s", UnitsFormatter.FormatBytes(context, currentDnldGroup.getSize())));

        // Toggles the swipe with animation; the swipe listener below then swaps the expand icon to
        // match the new state.
        holder.expand_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (fHolder.swipeLayout.isClosed())
                {
                    fHolder.swipeLayout.open(true);
                }
                else
                {
                    fHolder.swipeLayout.close(true);
                }


            }
        });

        // Keeps the expand icon in step with the swipe state, whether the state changed through
        // the button or through the user's drag.
        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                //close
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));

            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                //open
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_close));

            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
                //swipe
            }

        });

        holder.viewDownload.setVisibility(View.VISIBLE);
        holder.viewDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fHolder.swipeLayout.close(false);
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));


                // Show the downloaded area on the map
                mainActivity.showDownloadArea(
                        currentDnldGroup.getNorth(),
                        currentDnldGroup.getEast(),
                        currentDnldGroup.getSouth(),
                        currentDnldGroup.getWest()
                );
            }
        });

        return convertView;

    }

    /**
     * A null array leaves the image view untouched, which is how external-file rows call it. With
     * one download, the provider's preview is used if it has one. With several, the first download
     * that has a preview becomes the background, and each later one is drawn scaled over the
     * right-hand part of it.
     */
    private void setImage(ImageView imageView, DB_MapDownload[] currentDownloads)
    {
        if(currentDownloads != null)
        {
            if(currentDownloads.length == 1)
            {
                // Only one dnld in Group, simply use the preview provided by mapProvider
                BasicTileProvider tileProvider = BasicTileProvider.getTileProvider(currentDownloads[0].getMapId(),false);

                if (tileProvider.getPreviewImageID() != 0)
                    imageView.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            tileProvider.getPreviewImageID()));
            }
            else
            {
                // Multiple dnld in Group, composite image with background

                Canvas canvas = null;
                int prevImageWidth = 0, prevImageHeight = 0;
                int prevItemCount = 0;

                Bitmap finalBitmap = null;

                for(int i=0; i<currentDownloads.length; i++)
                {
                    BasicTileProvider tileProvider = BasicTileProvider.getTileProvider(currentDownloads[i].getMapId(),false);

                    // Downloads whose provider has no preview are skipped. The first download that
                    // does have one becomes the base, whatever its index.
                    if(tileProvider.getPreviewImageID() == 0)
                        continue; // We can skip this one

                    if (canvas == null)
                    {

                        Bitmap bmp = BitmapFactory.decodeResource(this.getContext().getResources(), tileProvider.getPreviewImageID());

                        // Setup the bitmap and canvas
                        prevImageWidth = bmp.getWidth();
                        prevImageHeight = bmp.getHeight();
                        // Slices are sized by the download count plus one. For example, a
                        // 300-pixel-wide preview and 3 downloads give a slice of 300 / 4 = 75, so
                        // download 1 is drawn into x 75..300 and download 2 into x 150..300.
                        prevItemCount = currentDownloads.length + 1;
                        // A Canvas needs a mutable bitmap, so the drawing happens on a mutable
                        // ARGB_8888 copy and the decoded original is recycled.
                        finalBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                        bmp.recycle();

                        canvas = new Canvas(finalBitmap);
                    }
                    else
                    {
                        // Part of the image we'll be overlaying
                        Rect prevImageRect = new Rect(0, 0, prevImageWidth, prevImageHeight);

                        // Part of the final image we'll be overlaying the image over
                        Rect itemFinalImageRect = new Rect(i * (prevImageWidth / prevItemCount), 0, prevImageWidth, prevImageHeight);

                        if (tileProvider.getPreviewImageID() != 0)
                        {
                            Bitmap bmp = BitmapFactory.decodeResource(this.getContext().getResources(), tileProvider.getPreviewImageID());

                            canvas.drawBitmap(bmp, prevImageRect, itemFinalImageRect, null);
                            bmp.recycle();
                        }


                    }
                }

                // Stays null when no download had a preview, which leaves the previous image in
                // place.
                if (finalBitmap != null)
                    imageView.setImageBitmap(finalBitmap);
            }
        }


    }


    /**
     * On confirmation, deletion runs on a background thread while a wait dialog is shown. The list
     * reload, the swipe reset and the dismissal are posted back to the UI thread, which requires
     * the context to be an Activity.
     */
    private void ShowDeleteDownloadDialog(final DB_MapDownload_Group currentDnldGroup , final ViewHolder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(this.context.getString(R.string.warn_delete_one_maps));
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final PleaseWaitDialog dlg = new PleaseWaitDialog(getContext());

                Thread turn = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        currentDnldGroup.deleteDnld();

                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                fragmentIGNMaps.reloadData(-1);

                                holder.swipeLayout.close(false);
                                holder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));


                                dlg.dismiss();
                            }
                        });
                    }
                });
                // The thread starts before the dialog is shown. The dismissal is posted to the UI
                // thread, though, so it cannot run until this click handler, including show(), has
                // returned.
                turn.start();

                dlg.show();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void ShowCancelDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(this.context.getString(R.string.abort_download_prompt));
        builder.setCancelable(true);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Confirming stops the download service through the application of the
                // MainActivity context.
                DownloadMapServiceHandler.StopService((((MainActivity)context).getApplication()));

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * If any download is running (id above -1), nothing starts; the cancel prompt appears only
     * when the running download is a rectangle download of this same group. Otherwise, with a
     * network available, it opens MapDownload with the group's name, bounds and id. Without a
     * network the tap does nothing.
     */
    private void UpdateDownloadGroup(DB_MapDownload_Group currentDnldGroup)
    {
        final MainActivity mainActivity = (MainActivity)context;


        if (mainActivity.getLastDownloadID() > -1)
        {
            if(mainActivity.getLastDownloadType().compareToIgnoreCase("rect")==0)
            {
                if(currentDnldGroup.getId() == mainActivity.getLastDownloadID())
                {
                    ShowCancelDownloadDialog();
                }
            }
        }
        else
        {
            if(Network.isNetworkAvailable(getContext()))
            {
                Intent dwnld;
                dwnld = new Intent(getContext(), MapDownload.class);
                Calendar date = Calendar.getInstance(Locale.ENGLISH);
                long currentTime = System.currentTimeMillis();

                date.setTimeInMillis(currentTime);


                dwnld.putExtra("name", currentDnldGroup.getName());

                dwnld.putExtra("totalTiles", 0);
                dwnld.putExtra("route", "");

                dwnld.putExtra("lat_max", currentDnldGroup.getNorth());
                dwnld.putExtra("lat_min", currentDnldGroup.getSouth());
                dwnld.putExtra("lng_max", currentDnldGroup.getEast());
                dwnld.putExtra("lng_min", currentDnldGroup.getWest());
                dwnld.putExtra("dnld_id", currentDnldGroup.getId());

                getContext().startActivity(dwnld);
            }
        }

    }

    private View setupExternalMapFile(int position,@Nullable View convertView, @NonNull ViewGroup parent, final DB_ExternalMapFile mapFile) {
        final ViewHolder holder;

        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_mapdownload_item, parent, false);

            holder = new ViewHolder();

            holder.swipeLayout = convertView.findViewById(R.id.swipeLayout);
            holder.mainItem = convertView.findViewById(R.id.mainItem);
            holder.progress= convertView.findViewById(R.id.progress);
            holder.progressContainer = convertView.findViewById(R.id.progressContainer);
            holder.mapDownloadName = convertView.findViewById(R.id.mapDownloadName);
            holder.back_button = convertView.findViewById(R.id.back_button);
            holder.btn_show = convertView.findViewById(R.id.btn_show);
            holder.map_preview = convertView.findViewById(R.id.map_preview);
            holder.dnldSize = convertView.findViewById(R.id.dnldSize);
            holder.editDownload = convertView.findViewById(R.id.edit_map);
            holder.viewDownload = convertView.findViewById(R.id.show_map_extend);
            holder.delete_map = convertView.findViewById(R.id.delete_map);
            holder.expand_layout = convertView.findViewById(R.id.expand_layout);

            convertView.setTag(holder);


        }
        else
        {
            holder = (ViewHolder) convertView.getTag();;
        }

        // The file type is compared case-sensitively to "mbtiles". Only such files can be shown on
        // the map, through the main item tap or the viewDownload button.
        final boolean isMBTiles = mapFile.getFileType().equals("mbtiles");
        // Set visible here because group rows hide it and the view may be recycled from one.
        holder.btn_show.setVisibility(View.VISIBLE);

        // Bind the swipe layout for state persistency
        binderHelper.bind(holder.swipeLayout, String.valueOf(mapFile.getId()));


        // External files are never downloading, so progress is always hidden here.
        holder.progressContainer.setVisibility(View.GONE);

        holder.mapDownloadName.setText(String.format("%s - %s", mapFile.getFname(), mapFile.getTable()));

        // Passing null leaves the preview image as it is.
        setImage(holder.map_preview, null);


        // A no-op listener replaces any group-row click handler left on a recycled view.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        final ViewHolder fHolder = holder;

        // Hidden and made transparent here, overriding the subscription-based state a recycled
        // group row may carry.
        holder.editDownload.setVisibility(View.GONE);
        holder.mainItem.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        holder.mainItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isMBTiles)
                    showExternalMapFile(mapFile);
            }
        });

        holder.delete_map.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maps list is reloaded only when delete() reports more than 0; the listener
                // is told either way.
                if(mapFile.delete() > 0) {
                    fragmentIGNMaps.reloadData(-1);
                }

                listener.onMapUpdate();
            }
        });

        // Visible is stored as 1 or 0, and the button's label and colour offer the opposite
        // action.
        if(mapFile.getVisible() == 1)
        {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_hide));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_map_hide));

        }
        else
        {
            holder.btn_show.setText(context.getString(R.string.route_swipe_map_show));
            holder.btn_show.setBackgroundColor(ContextCompat.getColor(context, R.color.route_swipe_map_show));
        }

        holder.btn_show.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // 1 - visible flips 1 to 0 and 0 to 1. update persists the change, and
            // notifyDataSetChanged rebuilds the row so the button label follows.
            mapFile.setVisible(1- mapFile.getVisible());
            mapFile.update();


            listener.onMapUpdate();

            notifyDataSetChanged();
            }
        });


        // External files have no stored size, so a placeholder is shown.
        holder.dnldSize.setText("--");

        holder.expand_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (fHolder.swipeLayout.isClosed())
                {
                    fHolder.swipeLayout.open(true);
                }
                else
                {
                    fHolder.swipeLayout.close(true);
                }


            }
        });

        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                //close
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_open));

            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                //open
                fHolder.expand_layout.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_swipe_close));

            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
                //swipe
            }

        });

        // Show map button is only for MBTiles
        final int visibility;
        // Hidden for files that are not MBTiles; for those files the main item tap also does
        // nothing.
        visibility = isMBTiles ? View.VISIBLE : View.GONE;

        holder.viewDownload.setVisibility(visibility);

        holder.viewDownload.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExternalMapFile(mapFile);
            }
        });

        return convertView;
    }

    /**
     * Reads the bounds from the MBTiles database looked up by file name and shows them as north
     * (max lat), east (max lng), south (min lat), west (min lng). Other file types are ignored.
     */
    private void showExternalMapFile(DB_ExternalMapFile mapFile) {
        if(mapFile.getFileType().equals("mbtiles"))
        {
            MainActivity mainActivity = (MainActivity) this.context;

            MBTilesFile file = MBTilesWrapper.getInstance().getDatabase(mapFile.getFname());

            mainActivity.showDownloadArea(
                    file.getMaxLat(),
                    file.getMaxLng(),
                    file.getMinLat(),
                    file.getMinLng()
            );

        }
    }
}
