/*
 * Collects a user name and password and refuses an empty one. It hands the two to CboServices,
 * which works on its own thread, while a progress dialog that cannot be cancelled blocks the
 * screen. The reply comes back through mHandler on the main thread, which always dismisses the
 * dialog first. It then either parses the first returned array or shows the error text. A row in
 * that array writes five company fields into the shared preferences file and replaces this screen
 * with Dashboard; no row only shows a message, and the user stays here to retry.
 */
package com.galrinix.mobilereporting.cboretailer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.galrinix.mobilereporting.cboretailer.services.CboServices;
import com.galrinix.mobilereporting.cboretailer.services.Custom_Variables_And_Method;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Signs in with the "LOGIN" service call, stores the company it names and opens Dashboard. */
public class Login extends AppCompatActivity {
    Context context;
    Custom_Variables_And_Method customVariablesAndMethod;
    public ProgressDialog progress1;
    EditText user_name,password;
    /**
     * Passed to CboServices as the message's what. It must differ from 99, which CboServices uses
     * for every failure, or failures would be routed to the parser.
     */
    private final int MESSAGE_INTERNET_LOGIN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context=this;
        progress1=new ProgressDialog(context);
        customVariablesAndMethod=Custom_Variables_And_Method.getInstance();

        user_name=findViewById(R.id.user_name);
        password=findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    void login(){
        // Names the first empty field. The user name is checked after trimming but the password
        // untrimmed, so a password of only spaces passes. Example: a blank name and a blank
        // password report "user name".
        String empty=user_name.getText().toString().trim().isEmpty()?"user name":password.getText().toString().isEmpty()?"password":null;
        if(empty!=null){
            customVariablesAndMethod.msgBox(context,"Please enter the "+empty);
            return;
        }
        // These keys become the POST's form field names. The name is sent trimmed, matching the
        // check above.
        HashMap<String, String> Table=new HashMap<String, String>();
        Table.put("USER_NAME",user_name.getText().toString().trim());
        Table.put("PASSWORD",password.getText().toString());
        // Asks only for reply array 0, which arrives as the bundle string "Tables0" that
        // parser_login reads.
        ArrayList<Integer> index=new ArrayList<>();index.add(0);
        progress1.setMessage("Please Wait.. \nSigning in");
        // Not cancellable, so no second sign-in can start while one is running; only mHandler
        // dismisses it.
        progress1.setCancelable(false);
        progress1.show();
        new CboServices(context,mHandler).customMethodForAllServices(Table,"LOGIN",MESSAGE_INTERNET_LOGIN,index);
    }

    /**
     * Created while the activity is constructed on the main thread, so CboServices' worker
     * delivers its message here and the views are touched only on the main thread. Dismissing
     * before the switch ends the wait for both outcomes and for any other what.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress1.dismiss();
            switch (msg.what) {
                case MESSAGE_INTERNET_LOGIN:
                    parser_login(msg.getData());
                    break;
                case 99:
                    customVariablesAndMethod.msgBox(context, msg.getData().getString("Error"));
                    break;
            }
        }
    };

    /** No row means a wrong user name or password; a row's company is stored. */
    private void parser_login(Bundle msg) {
        try {
            // On success CboServices always fills "Tables0", because index 0 was asked for; bad
            // JSON here throws JSONException and goes to the catch.
            JSONArray rows = new JSONArray(msg.getString("Tables0"));
            if(rows.length()==0){
                customVariablesAndMethod.msgBox(context,"Wrong user name or password");
                return;
            }
            // Only the first row is used; any further matching rows are ignored.
            JSONObject c = rows.getJSONObject(0);
            // Each key must be present in the row, or getString throws. Keys stored before the
            // failing one stay written, and later ones are not.
            for (String key : new String[]{"COMPANY_ID","COMPANY_NAME","CNF_CATEGORY","STK_CODE","FY_ID"}) {
                customVariablesAndMethod.setDataInTo_FMCG_PREFRENCE(context,key,c.getString(key));
            }
            // finish() takes Login off the back stack, so Back from Dashboard does not return
            // here.
            startActivity(new Intent(context, Dashboard.class));
            finish();
        }catch (JSONException e){
            // Unlike the 99 path, this shows a titled dialog: the shared service-unavailable text
            // followed by the exception's text.
            CboServices.getAlert(context,"Missing field error", getResources().getString(R.string.service_unavilable)+e.toString());
        }
    }
}
