/*
 * Shows each clinic the user has added as one list row with its name, a status line and a delete
 * button. The rows read from a list handed in by setData. Taps on a delete button are forwarded to
 * a listener set from outside, with the clinic ID carried in the button's tag. A divider separates
 * rows but is hidden on the last one.
 */
package com.brilano.lh.newlh.clinic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilano.lh.R;
import com.brilano.lh.newlh.home.adapter.ItemClickListener;

import java.util.ArrayList;

public class ClinicAddedAdapter extends RecyclerView.Adapter<ClinicAddedAdapter.ClinicAddedViewHolder>
        implements View.OnClickListener {

    private ArrayList<ClinicIsAddedItem> data;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;
    private Context context;

    public ClinicAddedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Reads data directly, so setData must be called before the adapter is attached to a
        // RecyclerView.
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ClinicAddedViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ClinicAddedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_clinic_is_added_list_item, parent, false);
        ClinicAddedViewHolder zoneViewHolder = new ClinicAddedViewHolder(view);
        return zoneViewHolder;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setData(ArrayList<ClinicIsAddedItem> data) {
        // Stores the list reference as given and does not notify the view, so the caller must
        // trigger a refresh after changing it.
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        if (this.clickListener != null) {
            this.clickListener.onItemClick(v);
        }
    }

    public void bindItem(@NonNull ClinicAddedViewHolder holder, int position) {
        holder.name.setText(this.data.get(position).getName());
        String addedTime = this.data.get(position).getAddTime();
        // Compares status to the ACTIVE enum name ignoring case; "active" shows the add time, and
        // any other status shows the invalid-clinic text instead.
        String listTitle = this.data.get(position).getStatus().toUpperCase().equals(String.valueOf(ClinicIsAddedItem.ClinicLife.ACTIVE).toUpperCase()) ?
                addedTime : context.getString(R.string.clinic_list_is_added_invlid);

        holder.addTime.setText(listTitle);

        // Tag and listener are reset on every bind, so a recycled holder never keeps a previous
        // row's clinic ID.
        holder.deleteBtn.setTag(this.data.get(position).getClinicId());
        holder.deleteBtn.setOnClickListener(this);

        // Both branches hide the divider on the last row: with 1 item, position 0; with 3 items,
        // position 2, while positions 0 and 1 keep it visible.
        if (position == 0 && this.data.size() == 1) {
            holder.grayLine.setVisibility(View.INVISIBLE);
        } else if (this.data.size() > 1 && position == (this.data.size() - 1)) {
            holder.grayLine.setVisibility(View.INVISIBLE);
        } else {
            holder.grayLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    class ClinicAddedViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView addTime;
        View grayLine;
        FrameLayout deleteBtn;

        ClinicAddedViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.custom_clinic_is_added_item_txt_name);
            addTime = itemView.findViewById(R.id.custom_clinic_is_added_item_txt_add_time);
            deleteBtn = itemView.findViewById(R.id.custom_clinic_is_added_item_lay_btn_delete);
            grayLine = itemView.findViewById(R.id.custom_clinic_is_added_item_lay_gray_line);
        }
    }
}
