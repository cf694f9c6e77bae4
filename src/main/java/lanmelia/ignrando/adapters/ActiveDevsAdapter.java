/*
 * Lists a user's registered devices in a ListView, with each row built by the static prepareView,
 * which styles it by ban state and by whether it is the device running the app. A dummy entry
 * serves as the expander row, and its arrow follows showBanned. setShowBanned switches between
 * showing only the first notBannedCount entries and showing the whole list. Because of that, the
 * caller decides through the order of values which rows the collapsed view shows, and setData
 * replaces the list and count together.
 */
package lanmelia.ignrando.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.UserDevice;
import lanmelia.ignrando.R;

public class ActiveDevsAdapter extends ArrayAdapter<UserDevice> {
    private final Context context;
    private ArrayList<UserDevice> values;
    /**
     * Number of leading entries of values shown while banned devices are hidden; it is not
     * computed from the list here, so it must match values whenever either one changes.
     */
    private int notBannedCount = 0;
    private boolean showBanned = false;

    public boolean isShowBanned() {
        return showBanned;
    }

    public void setShowBanned(boolean showBanned) {
        this.showBanned = showBanned;
        // Invalidating makes the list rebuild its rows, since getCount now returns a different
        // value and the expander arrow must turn.
        this.notifyDataSetInvalidated();
    }

    public ActiveDevsAdapter(Context id, ArrayList<UserDevice> values, int notBannedCount)  {
        // -1 is passed as the resource because getView inflates its own layout and ArrayAdapter
        // never creates the rows.
        super (id, -1, values);
        this.context = id;
        this.values = values;
        this.notBannedCount = notBannedCount;
    }

    @Override
    public int getCount() {
        // With 5 devices of which 3 are not banned, the list shows 3 rows collapsed and 5
        // expanded.
        return showBanned ? values.size() : notBannedCount;
    }

    /**
     * Static and public, it needs only the view, the device and a context, so it can style any
     * view inflated from list_active_device; expanded only affects a dummy row's arrow.
     */
    public static void prepareView(View view, UserDevice dev, Context ctx, boolean expanded) {
        TextView deviceName = view.findViewById(R.id.deviceName);
        TextView androidVer = view.findViewById(R.id.androidVer);
        TextView dateActivated = view.findViewById(R.id.dateActivated);
        TextView dateBanned = view.findViewById(R.id.dateBanned);
        ImageView buttonBan = view.findViewById(R.id.button_ban);
        ImageView collapse = view.findViewById(R.id.collapse);
        LinearLayout devInfo = view.findViewById(R.id.devInfo);
        TextView labelInactive = view.findViewById(R.id.labelInactive);
        TextView bullet = view.findViewById(R.id.bullet);
        
        // A dummy entry carries no device data, so it shows only the label and arrow and returns
        // before any device field below is read.
        if (dev.isDummy()) {
            // dummy device/expander element
            labelInactive.setVisibility(View.VISIBLE);
            collapse.setVisibility(View.VISIBLE);
            // The arrow turns 180 degrees while banned devices are shown, pointing the opposite
            // way from the collapsed state.
            collapse.setRotation(expanded ? 180 : 0);
            bullet.setVisibility(View.GONE);
            devInfo.setVisibility(View.GONE);
            buttonBan.setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);

            return;
        }

        // Every visibility set in the dummy branch is reset here because rows are recycled and
        // this view may last have shown the expander.
        labelInactive.setVisibility(View.GONE);
        collapse.setVisibility(View.GONE);
        bullet.setVisibility(View.VISIBLE);
        devInfo.setVisibility(View.VISIBLE);

        deviceName.setText(dev.getModel());
        androidVer.setText(ctx.getString(R.string.inactive_android_ver, dev.getAndroidVer()));
        // DateFormat.getInstance gives the default locale's short date and time style.
        String accessedStr = DateFormat.getInstance().format(dev.getTimeLastAccess());
        dateActivated.setText(ctx.getString(R.string.inactive_last_use, accessedStr));

        // The ban date line appears only when the device is banned and has a ban time; a banned
        // device without a time just hides it.
        if (dev.getBanned() == 1 && dev.getTimeBanned() != null) {
            dateBanned.setVisibility(View.VISIBLE);
            String bannedStr = DateFormat.getInstance().format(dev.getTimeBanned());

            dateBanned.setText(ctx.getString(R.string.inactive_banned_dev, bannedStr));
        } else {
            dateBanned.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the button's space so rows stay aligned; this is the result for the
        // device running the app.
        int vis = View.INVISIBLE;

        // Only a non-banned device other than the current one gets a usable ban button.
        if (dev.getBanned() == 0 && !dev.getDeviceID().equals(FireBaseDB.getDeviceID())) {
            // Es potser fins i tot visible
            vis = View.VISIBLE;
        }

        // Banned devices get a grey background and lose the button entirely (GONE), overriding the
        // choice above; the current device is highlighted yellow.
        if (dev.getBanned() == 1) {
            view.setBackgroundColor(0xff888888);

            vis = View.GONE;
        } else if (dev.getDeviceID().equals(FireBaseDB.getDeviceID())) {
            view.setBackgroundColor(0xffffff77);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }

        buttonBan.setVisibility(vis);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        UserDevice dev = values.get(position);

        // A recycled row is reused as is, because prepareView resets the visibilities of both row
        // kinds.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_active_device, parent, false);

        // The adapter's showBanned doubles as the expanded flag for the dummy row's arrow.
        prepareView(convertView, dev, getContext(), isShowBanned());

        return convertView;
    }

    /**
     * Replaces list and count together so getCount never pairs a new list with an old count.
     */
    public void setData(ArrayList<UserDevice> values, int notBannedCount) {
        this.values = values;
        this.notBannedCount = notBannedCount;
        notifyDataSetChanged();
    }

}
