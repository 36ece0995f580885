/*
 * Shows a report dashboard: on creation it sends a "DASHBOARD" request through CboServices, built
 * from stored preference values, and waits behind a progress dialog. The reply comes back to
 * mHandler, which passes the Bundle to parser_dashboard. That method refills two shared lists:
 * DashboardList, which Dashboard_Adaptor renders in the list view, and side_menu_list, which
 * populateSideMenu turns into drawer items. A drawer item's id is its 1-based position in
 * side_menu_list, so onNavigationItemSelected can find the entry and open DrRegistrationView with
 * its name and URL. The settings action stores COMPANY_ID "0" and closes the screen, which Splash
 * treats as "go to Login".
 */
package com.galrinix.mobilereporting.cboretailer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinix.mobilereporting.cboretailer.adaptor.Dashboard_Adaptor;
import com.galrinix.mobilereporting.cboretailer.services.CboServices;
import com.galrinix.mobilereporting.cboretailer.services.Custom_Variables_And_Method;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context  context;
    Custom_Variables_And_Method customVariablesAndMethod;
    public ProgressDialog progress1;
    ListView DashboardListview;
    Dashboard_Adaptor adaptor;
    /**
     * Request code sent with the service call and matched in mHandler's switch, so the reply is
     * routed to parser_dashboard.
     */
    private final int MESSAGE_INTERNET_DASHBOARD = 0;

    /**
     * The adaptor holds this same list instance, so the parser clears and refills it in place
     * rather than replacing it.
     */
    ArrayList<HashMap<String, String>> DashboardList = new ArrayList<HashMap<String, String>>();

    NavigationView navigationView;
    TextView company_name,company_email;
    ImageView company_pic;

    /**
     * Entry at index i backs the drawer item whose id is i + 1; populateSideMenu and
     * onNavigationItemSelected both depend on this mapping.
     */
    ArrayList<HashMap<String, String>> side_menu_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        context=this;
        progress1=new ProgressDialog(context);
        customVariablesAndMethod=Custom_Variables_And_Method.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Uses the stored company name as the toolbar title, falling back to a fixed default when
        // none is saved.
        toolbar.setTitle(customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(context,"COMPANY_NAME","Northwind Traders"));
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fab.setVisibility(View.GONE);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        company_name = navigationView.getHeaderView(0).findViewById(R.id.company_name);
        company_email = navigationView.getHeaderView(0).findViewById(R.id.company_email);
        company_pic   = navigationView.getHeaderView(0).findViewById(R.id.company_pic);
        company_name.setText("Reports");
        // Clears the dynamic group so the drawer shows no report items until the service reply
        // arrives.
        navigationView.getMenu().removeGroup(R.id.group1);

        side_menu_list=new ArrayList<HashMap<String, String>>();
        DashboardListview=findViewById(R.id.dashboard);
        // The adaptor is built now over the still-empty list but is only attached to the view once
        // the parser has filled it.
        adaptor=new Dashboard_Adaptor(context,DashboardList);

        // Runs on every onCreate, so the data is requested again whenever the activity is
        // recreated.
        getDataForDashboard();
    }
    void getDataForDashboard(){
        HashMap<String, String> Table=new HashMap<String, String>();
        // Each parameter comes from stored preferences, with a fixed fallback when the key has
        // never been saved.
        Table.put("CATEGORY",customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(context,"CNF_CATEGORY","STOCKIST"));
        Table.put("COMPANY_ID",customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(context,"COMPANY_ID","1"));
        Table.put("STK_CODE",customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(context,"STK_CODE","northwind"));
        Table.put("FY_ID",customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(context,"FY_ID","1718"));
        ArrayList<Integer> index=new ArrayList<>();index.add(0);index.add(1);
        progress1.setMessage("Please Wait.. \nChecking your DCR Status");
        progress1.setCancelable(false);
        // The dialog cannot be cancelled, so it stays up until one of the handler branches or the
        // parser dismisses it.
        progress1.show();
        new CboServices(context,mHandler).customMethodForAllServices(Table,"DASHBOARD",MESSAGE_INTERNET_DASHBOARD,index);

    }
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and its
     * callbacks can touch views directly; every branch dismisses the progress dialog, so no reply
     * leaves it showing.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INTERNET_DASHBOARD:
                    if(msg.getData()!=null){
                        parser_dashboard(msg.getData());
                    }
                    progress1.dismiss();
                    break;
                // Code 99 carries an "Error" string in its Bundle, shown in a message box after
                // the dialog closes.
                case 99:
                    progress1.dismiss();
                    if(msg.getData()!=null){
                        customVariablesAndMethod.msgBox(context, msg.getData().getString("Error"));
                    }
                    break;
                default:
                    progress1.dismiss();
                    break;
            }
        }
    };
    /**
     * Both tables arrive as JSON array strings under "Tables0" and "Tables1", and every object
     * must hold each key read here. A missing key or malformed string throws a JSONException,
     * which stops parsing part way and shows an alert; lists filled before that point keep their
     * rows. For example, a Tables0 with 3 objects gives 3 dashboard rows.
     */
    private void parser_dashboard(Bundle msg) {
        if(msg!=null) {
            try {
                JSONArray jsonArrayTable0 = new JSONArray(msg.getString("Tables0"));
                // Clearing first stops a repeated reply from adding duplicate rows.
                DashboardList.clear();
                for (int j = 0; j < jsonArrayTable0.length(); j++) {
                    JSONObject c = jsonArrayTable0.getJSONObject(j);
                    HashMap<String, String> TempTable0=new HashMap<String, String>();

                    TempTable0.put("P_C", c.getString("P_C"));
                    TempTable0.put("GNO", c.getString("GNO"));
                    TempTable0.put("GROUP_NAME", c.getString("GROUP_NAME"));
                    TempTable0.put("HEAD", c.getString("HEAD"));
                    TempTable0.put("NO_REC", c.getString("NO_REC"));
                    TempTable0.put("TODAY_AMT", c.getString("TODAY_AMT"));
                    TempTable0.put("MONTH_AMT", c.getString("MONTH_AMT"));
                    TempTable0.put("TILL_AMT", c.getString("TILL_AMT"));
                    DashboardList.add(TempTable0);
                }

                // Cleared before refilling so the item ids built from positions stay in step with
                // the entries.
                side_menu_list.clear();
                JSONArray jsonArrayTable1 = new JSONArray(msg.getString("Tables1"));
                for (int l = 0; l < jsonArrayTable1.length(); l++) {
                    JSONObject object = jsonArrayTable1.getJSONObject(l);
                    HashMap<String, String> TempTable1 = new HashMap<String, String>();
                    TempTable1.put("MENU_NAME", object.getString("MENU_NAME"));
                    TempTable1.put("URL", object.getString("URL"));
                    side_menu_list.add(TempTable1);
                }

                // Attached only after the rows are in place, so the list draws the full data in
                // one pass.
                DashboardListview.setAdapter(adaptor);
                populateSideMenu();
                progress1.dismiss();
            }catch (JSONException e){
                Log.d("MYAPP", "objects are: " + e.toString());
                // The alert text is the service-unavailable resource string followed by the
                // exception message.
                CboServices.getAlert(context,"Missing field error", getResources().getString(R.string.service_unavilable)+e.toString());
                e.printStackTrace();

            }
        }
        progress1.dismiss();
    }

    /**
     * Rebuilds the drawer group from side_menu_list, using each entry's 1-based position as both
     * item id and order; three entries give ids 1, 2 and 3. Removing the group first keeps
     * repeated calls from stacking duplicate items.
     */
    private void populateSideMenu() {
        Menu menu = navigationView.getMenu();
        menu.removeGroup(R.id.group1);
        // item ids are 1-based positions in side_menu_list
        for(int index = 1;index<=side_menu_list.size();index++){
            menu.add(R.id.group1, index, index, side_menu_list.get(index-1).get("MENU_NAME"));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so back only leaves the screen when the drawer is
        // already shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean handled=true;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Storing "0" makes Splash send the next launch to Login instead of this screen.
            customVariablesAndMethod.setDataInTo_FMCG_PREFRENCE(this,"COMPANY_ID","0");
            finish();
        }else{
            handled=super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Ids are 1-based positions from populateSideMenu, so id 2 reads side_menu_list entry 1.
        int id = item.getItemId();
        Intent intent=new Intent(this,DrRegistrationView.class);
        intent.putExtra("Title",side_menu_list.get(id-1).get("MENU_NAME"));
        // The entry's URL is passed under the "A_TP" extra, next to its name as "Title".
        intent.putExtra("A_TP",side_menu_list.get(id-1).get("URL"));
        startActivity(intent);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
