/*
 * Binds a list of VipItem plans to selectable rows and reports taps back to VipActivity. The
 * adapter keeps one selected index; binding marks the matching row selected. A tap moves the
 * index, rebinds every row and passes the tapped item to vipItemLister. When Utils.isStartNewEvent
 * returns true, each row shows getServiceDiscountPrice as its price, with the regular price struck
 * through beside it.
 */
package com.pritatix.network.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatix.network.R;
import com.pritatix.network.activity.VipActivity;
import com.pritatix.network.bean.VipItem;
import com.pritatix.network.util.Utils;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.VipViewHolder> {
    private List<VipItem> vipItemList;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    private int selectedPosition = 0; // 当前选中的位置
    private VipActivity vipActivity;

    public VipAdapter(List<VipItem> vipItemList, VipActivity vipActivity) {
        this.vipItemList = vipItemList;
        this.vipActivity = vipActivity;
    }

    @Override
    public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_item_layout, parent, false);
        return new VipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipViewHolder holder, int position) {
        VipItem item = vipItemList.get(position);
        holder.vipType.setText(item.getVipType());
        holder.vipPrice.setText(item.getVipPrice());
        // An empty flag string hides the badge; any other text shows it.
        holder.itemFlag.setVisibility(item.getItemFlag().isEmpty() ? View.GONE : View.VISIBLE);
        holder.itemFlag.setText(item.getItemFlag());
        // In event mode the main price set above is overwritten with the discount price. For
        // example, a regular 30 with a discount of 20 shows 20 plus a struck-through label
        // formatted from 30; if both are 30, the struck label is hidden.
        if (Utils.INSTANCE.isStartNewEvent()) {
            holder.vipOriginalPrice.setVisibility(View.VISIBLE);
            holder.vipPrice.setText(item.getServiceDiscountPrice());
            holder.vipOriginalPrice.setText(vipActivity.getString(R.string.vip_original_price_tv, item.getVipPrice()));
            //如果划线价格跟现价一样不显示
            holder.vipOriginalPrice.setPaintFlags(holder.vipOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (item.getServiceDiscountPrice().equals(item.getVipPrice())) {
                holder.vipOriginalPrice.setVisibility(View.GONE);
            }
        } else {
            holder.vipOriginalPrice.setVisibility(View.GONE);
            holder.vipPrice.setText(item.getVipPrice());
        }

        // 设置选中状态
        holder.itemView.setSelected(position == selectedPosition);

        // 点击选中
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            // Rebinding every row is what clears the selected state from the previously chosen
            // row.
            notifyDataSetChanged(); // 刷新适配器
            vipActivity.vipItemLister(item);
        });
    }

    @Override
    public int getItemCount() {
        return vipItemList.size();
    }

    static class VipViewHolder extends RecyclerView.ViewHolder {
        TextView vipType;
        TextView vipPrice;
        TextView itemFlag;
        TextView vipOriginalPrice;
        public VipViewHolder(View itemView) {
            super(itemView);
            vipType = itemView.findViewById(R.id.vip_type);
            vipPrice = itemView.findViewById(R.id.vip_price);
            vipOriginalPrice = itemView.findViewById(R.id.vip_original_price);
            itemFlag = itemView.findViewById(R.id.tv_service_item_flag);
        }
    }
}
