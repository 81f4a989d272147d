/*
 * Shows a RecyclerView list of cycles as cards, each with its start date and one row per test
 * result, built in onBindViewHolder by inflating an inner layout. setData has to run before the
 * list is laid out, because getItemCount and binding read mData without a null check. Each inner
 * row carries a comma-joined tag of result, time and ratio and sends clicks through this adapter
 * to the listener set by setClickListener. Card margins depend on position and list size so that
 * the list's outer edges get 16dp.
 */
package com.brilano.lh.newlh.home.adapter.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;
import com.brilano.util.LHUtils;

import display.DensityUtil;

import java.util.ArrayList;
import java.util.Date;

public class TestRecordAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The raw-typed framework override casts to this adapter's ViewHolder, which
     * onCreateViewHolder always returns, and hands off to the typed overload.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        //Custom Item XML을 루프를 돌면서 생성
        int resultCount = mData.get(position).resultCount();
        // Holders are recycled, so rows from the cycle this holder showed before are removed
        // first; without this, rows would pile up on each rebind.
        holder.layInnerArea.removeAllViews();
        if (resultCount > 0) {
            for (int i = 0; i < resultCount; i++) {
                TestInnerItem innerItem = mData.get(position).getInnerData(i);
                // Inflated with a null parent, so the root layout params declared in the inner
                // layout are not applied when it is added to layInnerArea.
                View customView = LayoutInflater.from(mContext).inflate(R.layout.custom_test_result_list_item_inner, null);
                ImageView imgResult = customView.findViewById(R.id.list_item_test_inner_img_result);
                TextView txtTestResult = customView.findViewById(R.id.list_item_test_inner_txt_result);
                TextView txtDate = customView.findViewById(R.id.list_item_test_inner_txt_result_date);
                TextView txtTime = customView.findViewById(R.id.list_item_test_inner_txt_result_time);

                LinearLayout innerLayAreaItem = customView.findViewById(R.id.list_item_test_inner_lay_inner_item_area);
                // Tag format is result,time,ratio, for example "1,5000,0.25" for a low result at
                // 5000 ms; whoever handles the click gets this view and can split the tag on
                // commas.
                innerLayAreaItem.setTag(innerItem.getResult() + "," + innerItem.getResultTime() + "," + innerItem.getG_Ratio());
                // The adapter itself listens, so each click goes to whichever listener is set at
                // click time, not the one set at bind time.
                innerLayAreaItem.setOnClickListener(this);

                String resultName = "";
                // Codes other than 1 and 2, including 0 and negatives, all get the peak label and
                // icon.
                if (innerItem.getResult() == 1) {
                    resultName = mContext.getString(R.string.record_low);  // Low
                    imgResult.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_new_low));
                } else if (innerItem.getResult() == 2) {
                    resultName = mContext.getString(R.string.record_high);
                    imgResult.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_new_high));
                } else {
                    resultName = mContext.getString(R.string.record_peak);
                    imgResult.setBackground(ContextCompat.getDrawable(mContext, R.drawable.icon_new_peak));
                }

                txtTestResult.setText(resultName);
                // Date and time are formatted separately from the same timestamp.
                txtDate.setText(LHUtils.sGetDefaultDate(mContext, new Date(innerItem.getResultTime())));
                txtTime.setText(LHUtils.sGetDefaultTime(mContext, new Date(innerItem.getResultTime())));
                holder.layInnerArea.addView(customView);
            }
        }

        holder.startDate.setText(LHUtils.sGetDefaultDate(mContext, new Date(mData.get(position).getCycleStartDate())));

        //하나일 경우
        if (mData.size() == 1) {
            //좌우 8, 상하 16
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A lone card is both first and last, so it needs the 16dp gap at both outer edges.
            lp.setMargins(
                    DensityUtil.dpToPx(mContext,8.0F),
                    DensityUtil.dpToPx(mContext,16.0F),
                    DensityUtil.dpToPx(mContext,8.0F),
                    DensityUtil.dpToPx(mContext,16.0F)
            );
            // Params are replaced on every bind because a recycled holder may still carry margins
            // from a different position.
            holder.layItemArea.setLayoutParams(lp);
        } else if (mData.size() - 1 == position) {
            //제일 아랫중 하나면 하단만 16
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Tested only after the single-item case, so a lone card never lands here even though
            // its position also equals size minus one.
            lp.setMargins(
                    DensityUtil.dpToPx(mContext,8.0F),
                    DensityUtil.dpToPx(mContext,8.0F),
                    DensityUtil.dpToPx(mContext,8.0F),
                    DensityUtil.dpToPx(mContext,16.0F)
            );
            holder.layItemArea.setLayoutParams(lp);
        } else {
            // Rows that are neither first nor last get 8dp on every side. With two rows, position 1
            // takes the last-row branch and position 0 this one, so the gap between them is 8dp +
            // 8dp = 16dp.
            if (position == 0) {
                //제일 윗부분 하나면 윗부분 16 아랫8
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // First card in a list of three or more, for example position 0 of 3: 16dp at the
                // list's top edge, 8dp toward the next card.
                lp.setMargins(
                        DensityUtil.dpToPx(mContext,8.0F),
                        DensityUtil.dpToPx(mContext,16.0F),
                        DensityUtil.dpToPx(mContext,8.0F),
                        DensityUtil.dpToPx(mContext,8.0F)
                );
                holder.layItemArea.setLayoutParams(lp);
            } else {
                // Middle cards, for example position 1 of 3.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(
                        DensityUtil.dpToPx(mContext,8.0F),
                        DensityUtil.dpToPx(mContext,8.0F),
                        DensityUtil.dpToPx(mContext,8.0F),
                        DensityUtil.dpToPx(mContext,8.0F)
                );
                holder.layItemArea.setLayoutParams(lp);
            }
        }
    }

    /**
     * Inflated against viewGroup with attachToRoot false, so the card gets layout params that suit
     * the RecyclerView, which does the attaching itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Custom Item XML을 리턴
        View view = mInflater.inflate(R.layout.custom_test_result_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflation; binding then sets layItemArea's margins and
     * refills layInnerArea.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView startDate;
        LinearLayout layInnerArea, layItemArea;

        ViewHolder(View itemView) {
            super(itemView);

            startDate = itemView.findViewById(R.id.list_item_test_txt_period_start_date);
            layInnerArea = itemView.findViewById(R.id.list_item_test_lay_inner_area);
            layItemArea = itemView.findViewById(R.id.list_item_test_lay_area);
        }
    }

    /**
     * Null until setData runs; setData does not notify the adapter, so a caller replacing data on
     * a list already shown has to do that itself.
     */
    private ArrayList<TestItem> mData;

    private LayoutInflater mInflater;

    /**
     * May stay null, in which case onClick ignores clicks.
     */
    private ItemClickListener mClickListener;
    /**
     * Used to inflate inner rows, load strings and drawables, and convert dp margins to pixels.
     */
    private Context mContext;

    public TestRecordAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    // 전체 길이
    @Override
    public int getItemCount() {
        // Counts cycles, not inner results.
        return mData.size();
    }

    public void onClick(View view) {
        // Only inner result rows register this adapter as their listener, so the view passed on
        // always carries the tag set while binding.
        if (mClickListener != null) mClickListener.onItemClick(view);
    }

    //리스너 설정.
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setData(ArrayList<TestItem> data) {
        this.mData = data;
    }
}
