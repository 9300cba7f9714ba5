/*
 * Renders attendance records as a vertical list, one inflated row per record. Each row shows the
 * record's time trimmed to hours and minutes and its location without a trailing bracketed part.
 * The first row is drawn in blue with white text, later rows in light blue. The adapter reads the
 * list it was constructed with on every bind and count, so it reflects changes made to that same
 * list once it is notified.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignInBean> beans;

    public SignInAdapter(Context context, List<SignInBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because every holder here comes from inflateViewHolder.
        bindItem((ItemViewHolder) holder, i);
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.wpl_signin_adapter, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(ItemViewHolder viewHolder, int i) {
        SignInBean signInBean = beans.get(i);

        // Show only hours and minutes of "date HH:mm:ss"
        String attendtime = signInBean.attendtime;
        // An empty time skips this block and leaves the text view as it was.
        if (!TextUtils.isEmpty(attendtime)) {
            if (attendtime.contains(" ")) {
                // For example, "<date> 08:30:05" becomes "08:30:05", then "08:30" after cutting at
                // the last colon.
                attendtime = attendtime.split(" ")[1];
                if (attendtime.contains(":")) {
                    attendtime = attendtime.substring(0, attendtime.lastIndexOf(":"));
                }
            }
            viewHolder.timeText.setText(attendtime);
        }

        // Drop the trailing "(...)" suffix of the location
        String attendlocation = signInBean.attendlocation;
        if (!TextUtils.isEmpty(attendlocation)) {
            if (attendlocation.contains("(")) {
                // Cutting at the last "(" keeps earlier brackets: "A(b) near(Site)" becomes "A(b)
                // near". SignInRepository.submitLocation builds locations that end in such a
                // bracketed part.
                attendlocation = attendlocation.substring(0, attendlocation.lastIndexOf("("));
            }
            viewHolder.locationText.setText(attendlocation);
        }

        // Both branches set every image and both text colors, so a recycled holder never keeps the
        // other row style.
        if (i == 0) {
            viewHolder.pointImage.setImageResource(R.drawable.wpl_point_blue);
            viewHolder.triangleImage.setImageResource(R.drawable.wpl_triangle_blue);
            viewHolder.contentImage.setImageResource(R.drawable.wpl_round_blue_bg);

            viewHolder.locationText.setTextColor(Color.WHITE);
            viewHolder.timeText.setTextColor(Color.WHITE);
        } else {
            viewHolder.pointImage.setImageResource(R.drawable.wpl_point_lightblue);
            viewHolder.triangleImage.setImageResource(R.drawable.wpl_triangle_lightblue);
            viewHolder.contentImage.setImageResource(R.drawable.wpl_round_lightblue_bg);

            viewHolder.locationText.setTextColor(Color.parseColor("#7697c8"));
            viewHolder.timeText.setTextColor(Color.parseColor("#5d78a2"));
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView pointImage;
        ImageView contentImage;
        ImageView triangleImage;
        TextView locationText;
        TextView timeText;

        ItemViewHolder(View view) {
            super(view);

            pointImage = (ImageView) view.findViewById(R.id.iv_point);
            contentImage = (ImageView) view.findViewById(R.id.iv_content);
            triangleImage = (ImageView) view.findViewById(R.id.iv_triangle);
            locationText = (TextView) view.findViewById(R.id.tv_location);
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

}
