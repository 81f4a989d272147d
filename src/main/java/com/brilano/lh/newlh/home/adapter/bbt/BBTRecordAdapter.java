/*
 * RecyclerView adapter that draws each BBTItem as a card showing the cycle start date, with one
 * inflated row per reading. Each row's more button carries the reading's record time as its tag
 * and sends clicks through this adapter to the ItemClickListener, which can read the tag to find
 * the reading. Card margins depend on position, so the ends of the list get wider gaps. setData
 * must be called before the RecyclerView asks for its item count.
 */
package com.brilano.lh.newlh.home.adapter.bbt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;
import com.brilano.util.LHUtils;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.Date;

public class BBTRecordAdapter extends RecyclerView.Adapter<BBTRecordAdapter.ViewHolder> implements View.OnClickListener{
    /**
     * Holds the caller's list by reference. setData triggers no refresh, so the caller must notify
     * the adapter after changing the list.
     */
    private ArrayList<BBTItem> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    @Override
    public void onBindViewHolder(BBTRecordAdapter.ViewHolder holder, int position) {
        // Inner rows are rebuilt from scratch on every bind. Old rows are always removed first.
        int vCount = mData.get(position).resultCount();
        holder.layInnerArea.removeAllViews();
        for(int i = 0; i < vCount; i++){
            BBTInnerItem item = mData.get(position).getInnerData(i);
            View innerView = LayoutInflater.from(mContext).inflate(R.layout.custom_bbt_result_list_item_inner, null);
            TextView temperature = innerView.findViewById(R.id.bbt_item_test_inner_txt_temperature);
            TextView recordDate = innerView.findViewById(R.id.bbt_item_test_inner_txt_record_date);
            LinearLayout innerArea = innerView.findViewById(R.id.bbt_item_test_inner_lay_inner_item_area);
            FrameLayout enterButton = innerView.findViewById(R.id.bbt_item_test_inner_image_more);
            // The tag is a boxed Long in milliseconds, and a listener can cast getTag() back to
            // identify the clicked reading.
            enterButton.setTag(item.getRecordTime());
            enterButton.setOnClickListener(this);

            temperature.setText(item.getTemperature());
            recordDate.setText(LHUtils.sGetDefaultDate(mContext, new Date(item.getRecordTime())));
            holder.layInnerArea.addView(innerView);
        }

        // The card header shows the cycle start time, formatted the same way as the row dates.
        holder.startDate.setText(LHUtils.sGetDefaultDate(mContext, new Date(mData.get(position).getCycleStartDate())));

        // A single card is both first and last, so it is checked first and gets 16dp top and
        // bottom. The last card gets 8 top and 16 bottom, the first gets 16 top and 8 bottom, and
        // middle cards get 8dp top and bottom. All cards get 8dp at the sides.
        if(mData.size() == 1){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 16.0F),
                    DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 16.0F));
            // Each branch sets new params because a recycled holder still carries the margins from
            // the position it last showed.
            holder.layItemArea.setLayoutParams(params);
        }
        else if(mData.size()-1 == position){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 8.0F),
                    DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 16.0F));
            holder.layItemArea.setLayoutParams(params);
        }
        else if(position == 0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 16.0F),
                    DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 8.0F));
            holder.layItemArea.setLayoutParams(params);
        }
        else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 8.0F),
                    DensityUtil.dpToPx(mContext, 8.0F), DensityUtil.dpToPx(mContext, 8.0F));
            holder.layItemArea.setLayoutParams(params);
        }

    }

    @Override
    public BBTRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because the RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.custom_bbt_result_list_item, parent, false);
        return new ViewHolder(view);
    }

    public BBTRecordAdapter(Context context){
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Reads mData without a null check, so calling this before setData throws.
        return mData.size();
    }

    @Override
    public void onClick(View view){
        if(mClickListener != null){
            mClickListener.onItemClick(view);
        }
    }

    public void setClickListener(ItemClickListener itemClickListener){
        this.mClickListener = itemClickListener;
    }

    public void setData(ArrayList<BBTItem> data){
        this.mData = data;
    }

    /**
     * layItemArea is the card whose margins are set in onBindViewHolder, and layInnerArea holds
     * the reading rows that are rebuilt on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView startDate;
        LinearLayout layInnerArea;
        LinearLayout layItemArea;

        ViewHolder(View view){
            super(view);
            startDate = view.findViewById(R.id.bbt_item_test_txt_period_start_date);
            layInnerArea = view.findViewById(R.id.bbt_item_test_lay_inner_area);
            layItemArea = view.findViewById(R.id.bbt_item_test_lay_area);
        }
    }
}
