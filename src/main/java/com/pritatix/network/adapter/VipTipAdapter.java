/*
 * Shows a list of benefit rows, each pairing an icon from imageResIds with the caption from tvs at
 * the same position.
 */
package com.pritatix.network.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatix.network.R;

import java.util.List;

public class VipTipAdapter extends RecyclerView.Adapter<VipTipAdapter.VipTipViewHolder> {
    private Context context;
    /**
     * The row count comes from this list alone, so tvs must have at least as many entries as
     * imageResIds for every position to find a caption.
     */
    private List<Integer> imageResIds;
    private List<String> tvs;

    public VipTipAdapter(Context context, List<Integer> imageResIds, List<String> tvs) {
        this.context = context;
        this.imageResIds = imageResIds;
        this.tvs = tvs;
    }

    @NonNull
    @Override
    public VipTipAdapter.VipTipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, and passes false so
        // that RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.vip_tip_item, parent, false);
        return new VipTipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipTipAdapter.VipTipViewHolder holder, int position) {
        holder.imageView.setImageResource(imageResIds.get(position));
        holder.textView.setText(tvs.get(position));
    }

    @Override
    public int getItemCount() {
        return imageResIds.size();
    }

    static class VipTipViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        public VipTipViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.right_and_interests_img);
            textView = itemView.findViewById(R.id.right_and_interests_tv);
        }
    }
}
