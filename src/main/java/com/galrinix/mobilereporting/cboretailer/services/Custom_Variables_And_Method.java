/*
 * Lazily creates one shared instance behind a synchronized getter. Every read and write goes
 * through the private FMCG_PREFRENCE file of the Context passed in. Writes use apply(), so a read
 * straight after a write already sees the new value, while the disk write happens later.
 */
package com.galrinix.mobilereporting.cboretailer.services;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the app's settings in the FMCG_PREFRENCE preferences file and shows message boxes. */
public class Custom_Variables_And_Method {
    private static Custom_Variables_And_Method instance;

    public static synchronized Custom_Variables_And_Method getInstance(){
        if(instance==null){
            instance=new Custom_Variables_And_Method();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context){
        return context.getSharedPreferences("FMCG_PREFRENCE", Context.MODE_PRIVATE);
    }

    public String getDataFrom_FMCG_PREFRENCE(Context context, String key, String defaultValue){
        return preferences(context).getString(key,defaultValue);
    }

    public void setDataInTo_FMCG_PREFRENCE(Context context, String key, String value){
        preferences(context).edit().putString(key,value).apply();
    }

    public void msgBox(Context context, String msg){
        CboServices.getAlert(context,null,msg);
    }
}
