/*
 * Non-cancelable dialog listing the account's devices from FireBaseDB when more than
 * User.MAX_ACTIVE_IDs are active, so the user can pick one to act on through OnDeviceSelected.
 * getDevs builds the list in three steps: it sorts the devices, moves the current device into a
 * separate header view, and inserts a dummy row before the first banned device. The adapter uses
 * that dummy row as a toggle for showing banned entries. A static _instance slot, filled only
 * through set_instance, lets other code reach the open dialog to call Refresh or Destroy.
 */
package lanmelia.ignrando.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lanmelia.ignrando.DB.FireBase.FireBaseDB;
import lanmelia.ignrando.DB.FireBase.User;
import lanmelia.ignrando.DB.FireBase.UserDevice;
import lanmelia.ignrando.R;
import lanmelia.ignrando.adapters.ActiveDevsAdapter;

public class MaxDevicesReached extends Dialog implements View.OnClickListener{

    ListView lv = null;
    View curDevView = null;
    ArrayList<UserDevice> devs = null;
    ActiveDevsAdapter adpt = null;
    private int notBanned = 0;

    OnDeviceSelected callback;

    public interface OnDeviceSelected {
        void OnAction(MaxDevicesReached dlg, String devId);
    }

    public MaxDevicesReached(@NonNull Context context, OnDeviceSelected callback) {
        super(context);
        this.callback = callback;
    }

    private static MaxDevicesReached _instance = null;

    static public MaxDevicesReached get_instance() {
        return _instance;
    }
    static public void set_instance(MaxDevicesReached data) {_instance = data;}
    /**
     * Clears the static slot before dismissing, so get_instance returns null once the dialog is
     * gone.
     */
    public void Destroy() {
        _instance = null;
        dismiss();
    }

    /**
     * Needs onCreate to have run first, because adpt is created there and is null before.
     */
    public void Refresh() {
        getDevs();
        adpt.setData(devs, notBanned);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_max_devs);
        lv = (ListView) findViewById(R.id.listDevices);
        curDevView = findViewById(R.id.curDevice);
        getDevs();
        TextView txtMoreDevs = findViewById(R.id.txtmoredevs);
        txtMoreDevs.setText(getContext().getString(R.string.more_than_X_device_active, User.MAX_ACTIVE_IDs));
        // The back key and outside touches cannot close it; only an explicit dismiss, such as
        // through Destroy, does.
        setCancelable(false);

        adpt = new ActiveDevsAdapter(getContext(), devs, notBanned);
        lv.setAdapter(adpt);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes devs, the same list handed to the adapter, with the dummy
                // row included.
                UserDevice dev = devs.get(i);
                // A dummy row toggles whether banned devices show. A real row fires the callback
                // only if it is not banned, has a non-empty ID and is not this device.
                if (dev.isDummy()) {
                    adpt.setShowBanned(!adpt.isShowBanned());
                } else if (dev.getBanned() != 1 && dev.getDeviceID().length() != 0 &&
                        !dev.getDeviceID().equals(FireBaseDB.getDeviceID()))
                    callback.OnAction(MaxDevicesReached.this, dev.getDeviceID());
            }
        });
    }

    void getDevs() {
        List<UserDevice> devids = FireBaseDB.getInstance().getDeviceIDs();
        devs = new ArrayList<>();
        if (devids != null)
            devs.addAll(devids);
        // Sorting uses UserDevice's natural order, and the banned search below depends on this
        // order.
        Collections.sort(devs);

        for (int i = 0; i < devs.size(); i ++) {
            UserDevice dev = devs.get(i);
            // Only the first match is moved to the header. Breaking right after the remove avoids
            // stepping over the shifted elements.
            if (dev.getDeviceID().equals(FireBaseDB.getDeviceID())) {
                ActiveDevsAdapter.prepareView(curDevView, dev, getContext(), true);
                devs.remove(dev);
                break;
            }
        }

        //Adding Dummy virtual device
        int first_banned = -1;
        for (int i = 0; i < devs.size(); i ++) {
            UserDevice dev = devs.get(i);
            // A banned device counts only when it also has a ban time.
            if (dev.getBanned() == 1 && dev.getTimeBanned() != null) {
                first_banned = i;
                break;
            }
        }

        // With no qualifying banned device there is no dummy, and every row counts as not banned.
        notBanned = devs.size();

        if (first_banned > -1) {
            UserDevice dummy = new UserDevice();
            dummy.setDummy(true);
            devs.add(first_banned, dummy);
            // For example, with 5 devices and the first banned at index 3, the dummy goes to index
            // 3, the list grows to 6, and notBanned becomes 4: three unbanned rows plus the dummy.
            notBanned = first_banned + 1;
        }
    }




    @Override
    public void onClick(View view) {

    }
}
