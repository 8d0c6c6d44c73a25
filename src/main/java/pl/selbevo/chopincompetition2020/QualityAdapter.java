/*
 * Shows named quality options in a RecyclerView and marks the selected one by text colour. Each
 * bound row puts the option's int value on its item view and title as a tag. One shared click
 * listener reads that tag back, calls the caller's listener first, then stores the value as the
 * selection and rebinds every row. When the adapter is built with locked true, clicks do nothing
 * at all.
 */
package pl.selbevo.chopincompetition2020;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.QualityViewHolder> {

    private final LayoutInflater inflater;
    private final View.OnClickListener itemClickListener;

    private int selectedQuality;

    int selectedColor;
    int unselectedColor;

    int layoutResId = R.layout.smp_item_video_quality;

    private List<Pair<String,Integer>> qualities;

    public QualityAdapter(Context context, List<Pair<String,Integer>> qualities, int selectedQuality,  final View.OnClickListener clickListener, final boolean locked) {
        this.selectedQuality = selectedQuality;

        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With locked true, the caller's listener is never called and the highlight never
                // moves from the initial selectedQuality.
                if (locked) {
                    return;
                }
                clickListener.onClick(v);
                // The tag is the Integer that onBindViewHolder put on the item view, so the value
                // is unboxed straight back to the option's int.
                QualityAdapter.this.selectedQuality = (int) v.getTag();
                // Rebinds all rows, because both the previously selected row and the newly
                // selected one need their colours switched.
                notifyDataSetChanged();
            }
        };

        selectedColor = ContextCompat.getColor(context, R.color.smp_video_quality_text_selected);
        unselectedColor = ContextCompat.getColor(context, R.color.smp_video_quality_text_not_selected);
        this.inflater = LayoutInflater.from(context);
        this.qualities = qualities;
    }

    @Override
    public QualityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityViewHolder(inflater.inflate(layoutResId, parent, false), itemClickListener);
    }

    @Override
    public void onBindViewHolder(QualityViewHolder holder, int position) {
        Pair<String, Integer> resolution = qualities.get(position);
        String resolutionName = resolution.first;
        int resolutionValue = resolution.second;
        holder.itemView.setTag(resolutionValue);
        holder.titleView.setTag(resolutionValue);
        holder.titleView.setText(resolutionName);
        // The match is by int value. For example, with selectedQuality 720 every row whose pair
        // holds 720 as second is coloured selectedColor, so two options sharing 720 would both
        // appear selected.
        holder.titleView.setTextColor(selectedQuality == resolutionValue ? selectedColor : unselectedColor);
    }

    @Override
    public int getItemCount() {
        return qualities.size();
    }

    static class QualityViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        QualityViewHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);

            titleView = itemView.findViewById(R.id.text);
        }
    }
}
