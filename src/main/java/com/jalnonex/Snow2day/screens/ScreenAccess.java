/*
 * Shows the access roads of one resort as a list. onStart reads the resort name from the launching
 * intent, then populateList looks up its country prefix and id in the static database, opens that
 * country's dynamic database and binds the returned roads to a StateListAdapter. The static
 * filterValid helper drops null entries and entries whose status is "null" or "-", and
 * setAccessList keeps the filtered list in a shared static field. The lifecycle hooks pair
 * interstitial setup with clearing and report start and stop to the application.
 */
package com.jalnonex.Snow2day.screens;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;

import com.jalnonex.Snow2day.R;
import com.jalnonex.Snow2day.adapters.StateListAdapter;
import com.jalnonex.Snow2day.app.Snow2dayApp;
import com.jalnonex.Snow2day.info.AccessItem;
import com.jalnonex.Snow2day.util.DatabaseHelper;
import com.jalnonex.Snow2day.util.SherlockHelper;

import java.util.ArrayList;

public class ScreenAccess extends ListActivity {

    DatabaseHelper staticDatabase;
    private DatabaseHelper dynamicDatabase;
    /**
     * Stays "Null" when the intent carries no extras, and that name then goes to the database
     * lookups.
     */
    String resort = new String("Null");


    static ArrayList<AccessItem> accessList;

    // Keeps the access roads read from the database, without the entries filterValid removes
    public static void setAccessList(ArrayList<AccessItem> accesses) {
        accessList = filterValid(accesses);
    }

    // Removes the entries that are missing or have no usable status
    public static ArrayList<AccessItem> filterValid(ArrayList<AccessItem> accesses) {

        int removedItems =0;
        int size = accesses.size();
        for(int index = 0; index<size;index++){
            // Each removal shifts the later items left, so the read position is the loop index
            // minus the removals so far; with [A, null, B], index 2 maps to position 1, which now
            // holds B.
            int current = index - removedItems;

            if(
                    accesses.get(current)==null||
                            accesses.get(current).getStatus().equalsIgnoreCase("null")||
                            accesses.get(current).getStatus().equalsIgnoreCase("-")){
                accesses.remove(current);
                removedItems++;
            }
        }

        return accesses;

    }

    private void populateList() {
        staticDatabase = new DatabaseHelper("datos_estaticos.db");
        String orig = staticDatabase.getCountryPrefixByName(resort);
        dynamicDatabase = new DatabaseHelper("datos_dinamicos_" + orig + ".db");

        int resortId = staticDatabase.getResortId(resort);
        final ArrayList<AccessItem> lstData = dynamicDatabase.getAccessRoadsList(resortId,getBaseContext());


        StateListAdapter adapter = new StateListAdapter(this, R.layout.list_row_access_modal,lstData);



        this.setListAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout_access);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onPause() {
        super.onPause();
        Snow2dayApp.clearInterstitial();

    }

    @Override
    public void onResume() {

        super.onResume();
        SherlockHelper.sendAnalytics(this, "Accesos");
        Snow2dayApp.setInterstitial();

    }


    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            resort = extras.getString("resort");


        }

        setTitle(getString(R.string.access_title_by_road));

        Snow2day.currentContext = ScreenAccess.this;
        // Runs on every start, so the list is rebuilt from the databases each time the screen
        // becomes visible again.
        populateList();
        Snow2dayApp.onActivityResumed();
    }



    @Override
    public void onStop() {
        super.onStop();
        Snow2dayApp.onActivityStopped();
    }



}
