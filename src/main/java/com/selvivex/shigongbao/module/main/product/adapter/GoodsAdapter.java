/*
 * Binds GoodsBean rows into the recommended-product layout: the name, the price texts, an optional
 * monthly price and an image loaded with Glide. The whole list is swapped through setMData. A tap
 * on a row goes to whichever listener is set at the moment of the tap.
 */
package com.selvivex.shigongbao.module.main.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selvivex.shigongbao.R;
import com.selvivex.shigongbao.module.main.product.model.GoodsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods rows of the equipment list; a tap on a row goes to the listener.
 */
public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.ViewHolder> {

    /**
     * Starts empty so that getItemCount works before any data arrives. A list passed to setMData
     * must not be null, because getItemCount calls size on it.
     */
    private List<GoodsBean> mData = new ArrayList<>();
    private OnClickListener listener;

    public interface OnClickListener {
        void onGoodsItemClick(GoodsBean data);
    }

    public List<GoodsBean> getMData() {
        return mData;
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setMData(List<GoodsBean> data) {
        // Keeps the caller's list itself. Later changes to that list reach the screen only after
        // another notify.
        mData = data;
        notifyDataSetChanged();
    }

    public OnClickListener getListener() {
        return listener;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_recommend_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsBean goods = mData.get(position);
        View itemView = holder.itemView;
        ((TextView) itemView.findViewById(R.id.productName)).setText(goods.getGoodsModel());
        ((TextView) itemView.findViewById(R.id.priceHour)).setText(goods.getPriceDesc());
        ((TextView) itemView.findViewById(R.id.spanPrice)).setText(goods.getSpanPriceDesc());
        TextView priceMonth = itemView.findViewById(R.id.priceMonth);
        priceMonth.setText(goods.getMonthPriceDesc());
        // The monthly price is hidden when it is null or empty, so a blank line takes no space.
        priceMonth.setVisibility(goods.getMonthPriceDesc() == null || goods.getMonthPriceDesc().isEmpty() ? View.GONE : View.VISIBLE);
        Glide.with(itemView).load(goods.getGoodsImgUrl()).into((ImageView) itemView.findViewById(R.id.imgProduct));
        // The listener field is read at tap time, so a listener set after binding still receives
        // the tap.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGoodsItemClick(goods);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Holds no view references, so every bind looks its views up again with findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
