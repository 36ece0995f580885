/*
 * Renders each row of the dashboard list from a map of strings, reading the list the owning screen
 * passes in rather than a copy. Each bind picks colors from the "P_C" value, then fills five text
 * views from fixed keys, hiding any view whose value is "NA". Views are recycled, so every bind
 * resets colors and visibility instead of relying on the inflated defaults.
 */
package com.galrinix.mobilereporting.cboretailer.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrinix.mobilereporting.cboretailer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Dashboard_Adaptor extends BaseAdapter{
    private Context context;
    /**
     * Same list instance the caller owns; getCount reads its size on each call, so rows added in
     * place appear on the next layout.
     */
    ArrayList<HashMap<String,String>> adaptor_data;
    public Dashboard_Adaptor(Context context, ArrayList<HashMap<String,String>> adaptor_data){
        this.context = context;
        this.adaptor_data = adaptor_data;
    }
    @Override
    public int getCount() {
        return adaptor_data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a layout is inflated only when none is supplied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dashboard_item, null);
        }
        TextView date   = convertView.findViewById(R.id.date);
        TextView particulars  = convertView.findViewById(R.id.particulars);
        TextView dr  = convertView.findViewById(R.id.dr);
        TextView cr = convertView.findViewById(R.id.cr);
        TextView balance  = convertView.findViewById(R.id.bal);

        // Rows whose "P_C" is "P" get a dark blue background with white text, all others white
        // with black text; this is set on every bind because a recycled view keeps the previous
        // row's colors.
        int bg_color=Color.WHITE;int font_color=Color.BLACK;
        if(adaptor_data.get(position).get("P_C").equals("P")){
            bg_color=0xff104c6c;font_color=Color.WHITE;
        }
        convertView.setBackgroundColor(bg_color);
        date.setTextColor(font_color);date.setBackgroundColor(bg_color);
        particulars.setTextColor(font_color);particulars.setBackgroundColor(bg_color);
        dr.setTextColor(font_color);dr.setBackgroundColor(bg_color);
        cr.setTextColor(font_color);cr.setBackgroundColor(bg_color);
        balance.setTextColor(font_color);balance.setBackgroundColor(bg_color);

        // The date view shows "TILL_AMT"; the value "NA" hides it, and any other value makes it
        // visible again in case a recycled view was hidden.
        if(adaptor_data.get(position).get("TILL_AMT").toString().equals("NA")){
            date.setVisibility(View.GONE);
        }else{
            date.setVisibility(View.VISIBLE);
            date.setText(adaptor_data.get(position).get("TILL_AMT").toString());
        }
        // The particulars view shows "HEAD", hidden on "NA".
        if(adaptor_data.get(position).get("HEAD").toString().equals("NA")){
            particulars.setVisibility(View.GONE);
        }else{
            particulars.setVisibility(View.VISIBLE);
            particulars.setText(adaptor_data.get(position).get("HEAD").toString());
        }
        // The dr view shows "NO_REC", hidden on "NA".
        if(adaptor_data.get(position).get("NO_REC").toString().equals("NA")){
            dr.setVisibility(View.GONE);
        }else{
            dr.setVisibility(View.VISIBLE);
            dr.setText(adaptor_data.get(position).get("NO_REC").toString());
        }
        // The cr view shows "TODAY_AMT", hidden on "NA".
        if(adaptor_data.get(position).get("TODAY_AMT").toString().equals("NA")){
            cr.setVisibility(View.GONE);
        }else{
            cr.setVisibility(View.VISIBLE);
            cr.setText(adaptor_data.get(position).get("TODAY_AMT").toString());
        }
        // The balance view shows "MONTH_AMT", hidden on "NA".
        if(adaptor_data.get(position).get("MONTH_AMT").toString().equals("NA")){
            balance.setVisibility(View.GONE);
        }else{
            balance.setVisibility(View.VISIBLE);
            balance.setText(adaptor_data.get(position).get("MONTH_AMT").toString());
        }
        return convertView;
    }
}
