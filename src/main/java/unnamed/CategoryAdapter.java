/*
 * Feeds the category grid. Each cell shows the title at its position and an image that the owning
 * activity decodes from the categary assets. A tap hands the position back to the activity to
 * open. The cell count comes from count, not from the arrays.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.PVI_Video_List;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;

import java.util.List;

/** A cell per category title, with its image from the categary assets; a tap opens the category. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public final PVI_Video_List activity;
    public final String[] titles;
    /**
     * Given separately from the lists, so titles and imageNames must each hold at least count
     * entries, or binding a cell past their end throws.
     */
    public final int count;
    public final List<String> imageNames;

    public CategoryAdapter(PVI_Video_List activity, String[] titles, int count, List<String> imageNames) {
        this.activity = activity;
        this.titles = titles;
        this.count = count;
        this.imageNames = imageNames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.title.setText(titles[position]);
        // Decoded again on every bind; the adapter keeps no bitmap cache.
        holder.image.setImageBitmap(activity.decodeAsset("categary", imageNames.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, and binding a reused holder replaces the
                // listener.
                activity.openCategory(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /** A grid cell: an image above a title. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public Holder(View itemView) {
            super(itemView);
            // Looked up once for each inflated cell, so binding never searches the view tree.
            image = itemView.findViewById(R.id.cell_image);
            title = itemView.findViewById(R.id.cell_title);
        }
    }
}
