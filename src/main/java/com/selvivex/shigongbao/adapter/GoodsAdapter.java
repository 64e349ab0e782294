/*
 * Binds each card by mapping its adapter position onto the machine list with a modulo, so one list
 * can fill circulationCount consecutive rounds. getItemCount and getItem share that rule: with 4
 * machines and a count of 3 there are 12 positions, and position 9 shows machine 1. Each card's
 * name comes from goodsModel, and its image loads through Glide into the recycled card.
 */
package com.selvivex.shigongbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvivex.shigongbao.R;
import com.selvivex.shigongbao.protocol.MachineProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Machine cards for the horizontal picker (wrapped in an InfiniteScrollAdapter by the callers). The list is shown
 * circulationCount times in a row; getItem maps any of those positions back to its machine.
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.MyViewHolder> {

    private final Context context;
    private List<MachineProtocol.DeviceProtocol> data = new ArrayList<>();
    /**
     * setCirculationCount calls no notify method, so a caller that changes it on a list already
     * shown must refresh the adapter itself.
     */
    private int circulationCount = 1;

    public GoodsAdapter(Context context, List<MachineProtocol.DeviceProtocol> data) {
        this.context = context;
        // The caller's list is kept as given, so later changes to it show after a notify.
        this.data = data;
    }

    public void setData(List<MachineProtocol.DeviceProtocol> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getCirculationCount() {
        return circulationCount;
    }

    public void setCirculationCount(int circulationCount) {
        this.circulationCount = circulationCount;
    }

    public MachineProtocol.DeviceProtocol getItem(int position) {
        // Needs a non-empty list. An empty one gives 0 items, so binding never calls this, but a
        // direct call throws ArithmeticException.
        return data.get(position % data.size());
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_machine, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MachineProtocol.DeviceProtocol machine = getItem(position);
        holder.tvMachineName.setText(machine.goodsModel);
        Glide.with(context).load(machine.goodsImgUrl).into(holder.ivMachine);
    }

    @Override
    public int getItemCount() {
        return data.size() * circulationCount;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView tvMachineName;
        final ImageView ivMachine;

        MyViewHolder(View itemView) {
            super(itemView);
            tvMachineName = itemView.findViewById(R.id.tvMachineName);
            ivMachine = itemView.findViewById(R.id.ivMachine);
        }
    }
}
