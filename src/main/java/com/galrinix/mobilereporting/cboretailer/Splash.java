/*
 * Launch screen that waits one second, then opens Login when the stored COMPANY_ID is "0" (also
 * its fallback when unset) and Dashboard otherwise.
 */
package com.galrinix.mobilereporting.cboretailer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.galrinix.mobilereporting.cboretailer.services.Custom_Variables_And_Method;

public class Splash extends AppCompatActivity {

    Custom_Variables_And_Method customVariablesAndMethod;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        customVariablesAndMethod=Custom_Variables_And_Method.getInstance();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (customVariablesAndMethod.getDataFrom_FMCG_PREFRENCE(Splash.this,"COMPANY_ID","0").equals("0")){
                    startActivity(new Intent(Splash.this, Login.class));
                }else{
                    startActivity(new Intent(Splash.this, Dashboard.class));
                }
                // Finishing removes the splash from the back stack, so back from the next screen
                // does not return here.
                finish();
            }
        }, 1000);
    }
}
