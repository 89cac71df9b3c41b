/*
 * Shows one row per JSON object in a RecyclerView, putting the entry's userName and workPunch into
 * the two text views of team_signinstati_item. more() replaces the array and redraws all rows.
 * onClick forwards a view to mCallback, which no constructor here assigns.
 */
package com.renbevel.erp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevel.erp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamSigniinAdapter extends RecyclerView.Adapter<TeamSigniinAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Entries are fetched by position and cast to JSONObject; getItemCount returns its length().
     */
    private JSONArray datas;
    private Callback mCallback;

    public TeamSigniinAdapter(JSONArray datas, Context context){
        this.datas=datas;
        this.context=context;
    }
    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.team_signinstati_item,parent,false);
        return new TeamSigniinAdapter.ViewHolder(view);
    }

    /**
     * Replaces the whole array rather than appending, then asks RecyclerView to rebind every
     * visible row.
     */
    public void more(JSONArray mores){
        this.datas=mores;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing userName or a non-object entry throws here, and the row keeps text from a
        // recycled row.
        try {
            JSONObject data= (JSONObject) datas.get(position);
            holder.tv00.setText(data.getString("userName"));
            // Unlike userName, workPunch uses optString, so a missing value just shows as empty
            // text.
            holder.tv01.setText(data.optString("workPunch"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return datas.length();
    }

    /**
     * Holds the two text views so each bind skips the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tv00,tv01;
        public ViewHolder(View view){
            super(view);
            tv00=view.findViewById(R.id.tv00);
            tv01=view.findViewById(R.id.tv01);
        }
    }
    public interface Callback{
        public void click(View v);
    }
}
