/*
 * Fills a RecyclerView grid with one cell per video, reusing CategoryAdapter's holder and the
 * item_grid layout. Each cell is titled with the last segment of the video's path. It shows the
 * thumbnail at the same index in a second list, decoded at once from the app's assets or fetched
 * by a ThumbTask when it comes from a server. A tap hands the video's index and path to the owning
 * PVI_ThemeActivity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.PVI_ThemeActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A cell per video with its thumbnail: bundled ones from the assets, server ones fetched off the
 * main thread. A tap sets a bundled video, or downloads a server one; a second tap sets it.
 */
public class VideoAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public final PVI_ThemeActivity activity;
    /**
     * videos and thumbs are matched by index. thumbs may be shorter, and cells past its end get no
     * thumbnail here. The constructor keeps the lists it is given rather than copies, so a
     * caller's later changes show after refresh().
     */
    public final ArrayList<MediaItem> videos;
    public final ArrayList<MediaItem> thumbs;

    public VideoAdapter(PVI_ThemeActivity activity, ArrayList<MediaItem> videos, ArrayList<MediaItem> thumbs) {
        this.activity = activity;
        this.videos = videos;
        this.thumbs = thumbs;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public CategoryAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.Holder holder, final int position) {
        final MediaItem video = videos.get(position);
        // For example, "clips/rain.mp4" gives "rain.mp4". A path without '/' gives lastIndexOf -1,
        // so substring(0) keeps it whole.
        holder.title.setText(video.path.substring(video.path.lastIndexOf('/') + 1));
        if (position < thumbs.size()) {
            MediaItem thumb = thumbs.get(position);
            if (thumb.fromServer) {
                new ThumbTask(holder.image).execute(thumb.path);
            } else {
                // The asset path is relative to the assets folder, and try-with-resources closes
                // the stream. A failed open or read is only printed, and the view's image is not
                // set.
                try (InputStream input = activity.getAssets().open(thumb.path)) {
                    holder.image.setImageBitmap(BitmapFactory.decodeStream(input));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the video's own fromServer flag, not its thumbnail's.
                if (video.fromServer) {
                    activity.prepareVideo(position, video.path, true);
                } else {
                    activity.loadAssetVideo(position, video.path, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /** Fetches a server thumbnail and shows it. */
    public static class ThumbTask extends AsyncTask<String, Void, Bitmap> {
        public final ImageView image;

        public ThumbTask(ImageView image) {
            this.image = image;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            // Only urls[0] is fetched, and the response closes when the try ends. A non-2xx reply
            // gives null, as does a body BitmapFactory cannot decode.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute()) {
                return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null result leaves the view's image unchanged.
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
