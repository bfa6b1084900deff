/*
 * Shows the video categories as a two-column grid built from the assets folder categary and the
 * string array category_titles, and opens the theme screen for a tapped category. When the remote
 * config flag is_start_admobinter is set, it also prepares an interstitial ad that openCategory
 * shows on every other category opened. It also creates a folder named after the app on external
 * storage if none exists, and empties the shared loadedItems list.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit.LauncherActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AdEventListener;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.CategoryAdapter;
import unnamed.InterstitialHelper;
import unnamed.MediaItem;

public class PVI_Video_List extends BaseActivity {
    /**
     * Shared by all instances and emptied on each onCreate.
     */
    public static ArrayList<MediaItem> loadedItems;
    /**
     * Static so openCategory can read the titles; it is filled in onCreate and indexed by grid
     * position.
     */
    public static String[] categories;
    public String[] categoryNames = null;
    public List<String> assetList;
    public RecyclerView recyclerView;
    public CategoryAdapter adapter;
    public ImageView backButton;
    public File outputDir;
    /**
     * Starts at 1, so the very first openCategory shows an ad.
     */
    public int adCounter = 1;
    public InterstitialHelper interstitialAd;
    public DisplayMetrics displayMetrics;
    public GridLayoutManager layoutManager;


    static {
        loadedItems = new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pui_activity_video_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseAnalytics.getInstance(this);

        // The interstitial is created and loaded only when this flag is on; otherwise
        // interstitialAd stays null and showAd and loadAd do nothing.
        if (LauncherActivity.config.getBoolean("is_start_admobinter")) {
            initAd(this);
            loadAd();
        }

        displayMetrics = getResources().getDisplayMetrics();

        backButton = findViewById(R.id.back_video_list);
        recyclerView = findViewById(R.id.rv_category);

        if (assetList != null) {
            assetList.clear();
        }
        try {
            // Lists the file names in assets/categary; the adapter receives these names alongside
            // the titles.
            this.categoryNames = getAssets().list("categary");
        } catch (IOException e) {
            e.printStackTrace();
        }
        assetList = Arrays.asList(this.categoryNames);
        decodeAsset("categary", assetList.get(0));

        categories = getResources().getStringArray(R.array.category_titles);

        // Builds the path external storage root plus app name; the mkdir call below creates only
        // this last level.
        final String rootPath = String.valueOf(Environment.getExternalStorageDirectory());
        String finalString = getResources().getString(R.string.app_name);
        outputDir = new File(rootPath + "/" + finalString);

        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The item count passed is the number of titles, so the titles array decides how many
        // cells appear.
        adapter = new CategoryAdapter(this, categories, categories.length, assetList);
        recyclerView.setAdapter(adapter);

        if (!outputDir.exists()) {
            outputDir.mkdir();
        }

        loadedItems.clear();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Opens folder/fileName inside the assets. If opening fails the stream is null, and
     * BitmapFactory.decodeStream then returns null.
     */
    public final Bitmap decodeAsset(String folder, String fileName) {
        AssetManager assets = getAssets();
        InputStream open;
        try {
            open = assets.open(folder + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            open = null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(open);
        try {
            // Closed only after decodeStream has read from it; a null stream is skipped.
            if (open != null) open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void initAd(Context context) {
        interstitialAd = new InterstitialHelper(context);
        interstitialAd.setAdUnitId(LauncherActivity.config.getString("category_admob_inter"));
        interstitialAd.setAdListener(new AdEventListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later showAd has an ad ready.
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    public final void loadAd() {
        // Skips the request while an ad is already loaded, so repeated calls do not replace it.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void openCategory(int position) {
        Intent intent;
        intent = new Intent(this, PVI_ThemeActivity.class);
        intent.putExtra("title", categories[position]);
        intent.putExtra("num", position);
        intent.putExtra("fromStart", true);
        startActivity(intent);
        // The theme screen is launched first, and the counter advances whether or not an ad is
        // actually shown.
        advanceAdCounter();
    }

    public final void showAd() {
        // Shows nothing if the ad has not loaded yet; advanceAdCounter resets the counter anyway,
        // so that turn is lost.
        if (interstitialAd != null && interstitialAd.isLoaded() ) {
            interstitialAd.show();
        }
    }

    public final void advanceAdCounter() {
        // Alternates between showing and skipping: a counter of 1 shows an ad and drops to 0, and
        // the next call raises it back to 1. So the 1st, 3rd and 5th openings show ads.
        if (adCounter == 1) {
            showAd();
            adCounter = 0;
            return;
        }
        adCounter = adCounter + 1;
    }
}
