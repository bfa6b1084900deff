/*
 * Shows a two-column grid of video wallpapers for one category. The grid combines clips bundled in
 * the assets folders for the category title with clips listed by a server for the category's
 * package string. Selecting a clip copies the asset or downloads the file into a per-title folder
 * on external storage, saves that path in the wallpaper's shared preferences and opens the system
 * live wallpaper picker. The item lists, selected index, title, current path, RecyclerView and the
 * download-idle flag are static, so they outlive this activity and are passed to the adapter.
 * Copies and downloads run in AsyncTasks: a finished copy is applied, and a finished download
 * refreshes the grid.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.MediaItem;
import unnamed.NetworkUtils;
import unnamed.VideoAdapter;

public class PVI_ThemeActivity extends Activity
{
    /**
     * Asset clips come first and server clips are appended after them, in the same order in both
     * lists. Index i in videoItems therefore matches index i in thumbItems.
     */
    public static ArrayList<MediaItem> videoItems = new ArrayList();//video entries shown in the grid
    public static ArrayList<MediaItem> thumbItems = new ArrayList();//thumbnail entries, parallel to videoItems
    /**
     * Position of the last tapped item. It is set before any copy or download starts and is read
     * back when a copy completes.
     */
    public static int selectedIndex = 0;
    /**
     * Category title from the launching intent. It names the asset subfolders and the local
     * per-title download folder.
     */
    public static String title;

    /**
     * Local path of the file most recently prepared by prepareVideo or loadAssetVideo.
     */
    public static String currentFilePath;
    public VideoAdapter adapter;
    /**
     * Read from the intent extra num, 0 by default. ServerListTask maps the values 0 to 7 to a
     * package string.
     */
    public int categoryIndex;
    public ImageView backButton;
    public TextView titleView;
    /**
     * Absolute path of the last download that finished with a file on disk.
     */
    public String downloadedFile;
    public DownloadTask downloader;
    public String[] pathParts;
    public String videoPath;
    /**
     * Sent as the password form field with every server list request.
     */
    public String serverPassword = "YOUR_SERVER_PASSWORD";
    public String[] videoNames;
    public String[] thumbNames;


    public static RecyclerView recyclerView;
    public GridLayoutManager layoutManager; //Grid for laying out the cells

    //false while a download is running
    public static boolean downloadIdle = true;

    //closes the screen on back
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //The main onCreate method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pui_activity_theme);
        // The static lists still hold items from any earlier visit, so they are emptied before
        // this category's items are added.
        videoItems.clear();
        thumbItems.clear();
        pathParts =  null;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recyclerView = findViewById(R.id.rv);
        backButton = findViewById(R.id.backbutton);
        titleView =  findViewById(R.id.titletext);

        categoryIndex = getIntent().getIntExtra("num", 0);
        // A missing title extra leaves title null, which string concatenation turns into the
        // literal folder and asset name null.
        title = getIntent().getStringExtra("title");

        titleView.setText(title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Creating a directory for the app. This is the directory where the downloaded files, etc go.
        String root = String.valueOf(Environment.getExternalStorageDirectory());//storage card path
        // Resolves to the external storage root plus the app name. mkdirs just returns false when
        // the folder already exists.
        File directory = new File(root + File.separator + getResources().getString(R.string.app_name));
        directory.mkdirs();

        //Loading the contents of the Assets path to the array naming the video paths, if any!
        try {
            // Any failure here is swallowed, including a NullPointerException when an asset
            // listing fails and leaves the name arrays null. The grid then shows whatever was
            // added before the failure, plus the server items.
            loadCategory(title);

        }
        catch (Exception e) {
        }

        //Create a gridlayoutmanager for the videoItems, with the default column number being 2
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        //Create a new instance of the adapter class, and set it as the adapter for the RecyclerView
        adapter = new VideoAdapter(this, videoItems,thumbItems);
        // This first adapter shows assets only; ServerListTask later installs a new one over the
        // same lists.
        recyclerView.setAdapter(adapter);

        //fetch the contents of the server and add them to the lists
        new ServerListTask().execute();
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

    }
    /**
     * Copies in 1 KB chunks until read returns -1. It closes neither stream, so the caller owns
     * both.
     */
    public void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

//AsyncTask that downloads a remote file to a local path

    public class DownloadTask extends AsyncTask<String, Long, Boolean> {
        /**
         * Set only after the server answers 200 or 201, so onPostExecute sees null for any earlier
         * failure.
         */
        public File outputFile;
        @Override
        public Boolean doInBackground(String... sUrl) {
            // sUrl[0] is the source URL and sUrl[1] the final local path; the data goes to that
            // path plus .part until complete.
            InputStream input = null;
            OutputStream output = null;
            // written under a temporary name and renamed once complete, so a broken download
            // is never taken for the video
            File partFile = new File(sUrl[1] + ".part");
            try
            {
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(sUrl[0]);
                requestBuilder.get();

                // execute blocks on this background thread; an IOException from it goes to the
                // catch below.
                Response response = client.newCall(requestBuilder.build()).execute();

                int responseCode = response.code();
                // Only 200 and 201 count as success. Any other status returns false before a .part
                // file is created.
                if (responseCode != 200 &&
                        responseCode != 201)
                {
                    response.close();
                    return false;
                }

                input = response.body().byteStream();

                // OkHttp reports -1 here when the server sends no length, so the first progress
                // report can carry -1.
                long fileLength = response.body().contentLength();
                outputFile = new File(sUrl[1]);
                output = new FileOutputStream(partFile);


                byte data[] = new byte[4096];
                int count=0;
                //initial progress report
                publishProgress(0L, fileLength);
                // Each chunk is written straight to the .part file. The cancel check after every
                // write lets the task stop between chunks.
                while ((count = input.read(data)) != -1)
                {
                    // writing buffer to the output file
                    output.write(data, 0, count);
                    // stop when the task is cancelled
                    if (isCancelled())
                    {
                        return null;
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();
                // The partial file is removed, so a failed download leaves a file at neither path.
                partFile.delete();
                return false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
            }

            partFile.renameTo(outputFile);
            return null;
        }


        @Override
        public void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Cleared first, so a new download can start even when no file was produced.
            downloadIdle = true;

             // The result value is not read; the file existing at the final path is what marks
             // success here.
             if(outputFile != null)
             {
                 if(outputFile.exists())
                 {
                     downloadedFile = outputFile.getAbsolutePath();
                     adapter.refresh();

                 }
             }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before doInBackground. prepareVideo therefore sees the
            // task as busy as soon as execute returns, and it stays busy until onPostExecute.
            downloadIdle = false;
        }
    }

// The AsyncTask that handles the retrieval of the server files.

    public class ServerListTask extends AsyncTask<Object, Void, String> {
        /**
         * Package string chosen in onPreExecute from categoryIndex and posted as the package form
         * field.
         */
        public String category;
        @Override
        public String doInBackground(Object... objects) {
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                // The endpoint can be overridden through the videostatus.url system property;
                // otherwise the built-in default is used.
                requestBuilder.url(System.getProperty("videostatus.url", "https://videostatus.example/getvideostatusfortest.php"));
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("package", category);
                formBuilder.add("password", serverPassword);
                requestBuilder.post(formBuilder.build());

                Response response = client.newCall(requestBuilder.build()).execute();
                // isSuccessful accepts any 2xx status. Other statuses are turned into an
                // IOException, so they share the null return below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // string() reads the whole body into memory and closes it.
                return response.body().string();

            }

            catch (IOException e){

                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null means a network or HTTP failure, reported as a toast. The asset items stay in
            // the grid.
            if (result != null) {

                // Both parsers read the same JSON. A response without data.posts yields a toast
                // from each and adds nothing to either list.
                videoItems.addAll(parseVideos(result));
                thumbItems.addAll(parseThumbs(result));

                if (videoItems != null)
                {
                    // A fresh adapter is installed over the same static lists so the grid shows
                    // the appended server items.
                    adapter = new VideoAdapter(PVI_ThemeActivity.this, videoItems,thumbItems);
                    recyclerView.setAdapter(adapter);
                }

            } else {
                showError("Network Error");
            }
        }

        /**
         * Reads data.posts[i].file_name from a response shaped like
         * {data:{posts:[{file_name:...}]}} and flags each item true. Asset items in loadCategory
         * are flagged false.
         */
        public final ArrayList<MediaItem> parseVideos(String result) {
            ArrayList<MediaItem> vlist = new ArrayList();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                if (jsonObject2 != null) {
                    vlist.clear();
                    JSONArray jsonarr = jsonObject2.getJSONArray("posts");

                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject j = jsonarr.getJSONObject(i);
                        String videoname = j.getString("file_name");
                        vlist.add(new MediaItem(videoname, true));
                    }

                } else {

                    showError("Network Error");
                }

            } catch (JSONException e) {
                showError("Network Error");
            }
            return vlist;
        }

        // builds the thumbnail path "<folder>thumbs/<name>.png" for every server video
        public final ArrayList<MediaItem> parseThumbs(String result) {
            ArrayList<MediaItem> vlist = new ArrayList();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                if (jsonObject2 != null) {
                    vlist.clear();
                    JSONArray jsonarr = jsonObject2.getJSONArray("posts");

                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject j = jsonarr.getJSONObject(i);
                        String videoname = j.getString("file_name");
                        // Example: file_name videos/x/clip.mp4 gives fileName clip.mp4, folder
                        // videos/x/ and thumbPath videos/x/thumbs/clip.png. A name with no slash
                        // makes lastIndexOf return -1, so fileName is the whole name, folder is
                        // empty and the result is thumbs/clip.png.
                        String fileName = videoname.substring(videoname.lastIndexOf("/") + 1 );
                        String folder = videoname.replace(fileName, "");
                        // Only .mp4 is swapped for .png; another extension is kept, so clip.mov
                        // gives thumbs/clip.mov.
                        String thumbName =  fileName.replace(".mp4", ".png");
                        String thumbPath = folder + "thumbs/" + thumbName;
                        vlist.add(new MediaItem(thumbPath, true));
                    }

                } else {

                    showError("Network Error");
                }

            } catch (JSONException e) {
                showError("Network Error");
            }
            return vlist;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so category is set before the form is
            // built. An index outside 0 to 7 leaves category unset.
            switch (categoryIndex) {
                case 0:
                    category = getString(R.string.trending_package);
                    break;
                case 1:
                    category = getString((R.string.arsenal_package));
                    break;
                case 2:
                    category = getString(R.string.manutd_package);
                    break;
                case 3:
                    category = getString(R.string.psg_package);
                    break;
                case 4:
                    category = getString(R.string.juventus_package);
                    break;
                case 5:
                    category = getString(R.string.realmadrid_package);
                    break;
                case 6:
                    category = getString(R.string.chelsea_package);
                    break;
                case 7:
                    category = getString(R.string.dailies_package);
                    break;
            }
        }

    }

    /**
     * Lists video/<title> and thumbs/<title> from the assets and turns each bare name into a full
     * asset path. For example, title Trending and entry a.mp4 give video/Trending/a.mp4.
     */
    public void loadCategory(String title) {

        try {
            videoNames = getAssets().list("video/"+title);

            thumbNames = getAssets().list("thumbs/"+title);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The loop runs over the video count and indexes thumbNames with the same i. The thumbs
        // folder therefore needs at least as many entries as the video folder, and pairs are
        // matched by listing position.
        for (int i=0; i< videoNames.length; i++) {
            videoNames[i] = "video/"+title + "/" + videoNames[i];
            thumbNames[i] = "thumbs/"+title + "/" + thumbNames[i];
            videoItems.add(new MediaItem(videoNames[i], false));
            thumbItems.add(new MediaItem(thumbNames[i], false));
        }
    }

    /**
     * Stores videopath under the video_key string in the preferences file named by
     * PVI_VideoLiveWallpaper.CANONICAL_NAME, then opens the live wallpaper picker. Both callers
     * pass a path already checked to exist.
     */
    public void applyWallpaper(int position, String videopath){

        videoPath = videopath;
        try {
            Intent intent = new Intent();
            if(videoPath!=null) {
                SharedPreferences wallpaperPrefs = getSharedPreferences(PVI_VideoLiveWallpaper.CANONICAL_NAME, Context.MODE_PRIVATE);
                // commit writes synchronously, so the path is saved before the picker starts.
                wallpaperPrefs.edit().putString(getString(R.string.video_key), videoPath).commit();
            }
            // Above API 15 the intent names this wallpaper's component so the system opens its
            // preview directly; older versions get the general live wallpaper chooser.
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                final String packageName = PVI_VideoLiveWallpaper.class.getPackage().getName();

                final String className = PVI_VideoLiveWallpaper.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName,className));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            intent.putExtra("musicpath",  videoPath);
            // startActivity throws if no activity handles the intent. The catch drops that
            // silently, after the preference was already written.
            startActivity(intent);
        }
        catch(Exception ignored){}
    }
    /**
     * Rebuilds the local path from the last segment of videopath: for example,
     * video/Trending/a.mp4 becomes <storage>/<app name>/.downloadvideo1/<title>/a.mp4. It then
     * stores and applies that path as applyWallpaper does, without checking that the file exists.
     */
    public void applyVideo(String videopath, boolean fromServer){

        pathParts = videopath.split("/");
        //every file is saved in this path : storage/appname/.downloadvideo1/title/videofilename
        final String destination = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name)+"/.downloadvideo1";
        File downloadFolder = new File(destination);
        downloadFolder.mkdirs();
        final File videoFolder = new File(destination + "/" +title); //create sub-folder for video files
        videoFolder.mkdirs();

        //create the folders if they dont exist
        if(!downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
        if(!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        videoPath = videoFolder.getAbsolutePath()+File.separator+pathParts[pathParts.length-1];


        try {
            Intent intent = new Intent();
            if(videoPath!=null) {
                SharedPreferences wallpaperPrefs = getSharedPreferences(PVI_VideoLiveWallpaper.CANONICAL_NAME, Context.MODE_PRIVATE);
                wallpaperPrefs.edit().putString(getString(R.string.video_key), videoPath).commit();
            }
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                final String packageName = PVI_VideoLiveWallpaper.class.getPackage().getName();

                final String className = PVI_VideoLiveWallpaper.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName,className));
            } else {
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }
            intent.putExtra("musicpath",  videoPath);
            startActivity(intent);
        }
        catch(Exception ignored){}

    }
    /**
     * Records the position and applies the local path derived from videopath without copying or
     * downloading. The file must already be in the per-title folder.
     */
    public void selectVideo(int position, String videopath, boolean fromServer){
        selectedIndex = position;

            applyVideo(videopath, fromServer);

    }

    /**
     * Makes sure the file exists locally before applying. An existing copy is applied at once and
     * an asset is copied. A server file is downloaded only when the network is up and no other
     * download is running.
     */
    public void prepareVideo(int position, String link, boolean fromServer){

        pathParts = link.split("/");
        selectedIndex = position;

        //every file is saved in this path : storage/appname/.downloadvideo1/title/videofilename
        final String destination = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name)+"/.downloadvideo1";
        new File(destination).mkdirs();

        final File videoFolder = new File(destination + "/" +title); //create sub-folder for video files

            videoFolder.mkdirs();

        currentFilePath = videoFolder.getAbsolutePath()+ File.separator+pathParts[pathParts.length-1];

        videoPath = currentFilePath;

            // A new DownloadTask is made on every call, because an AsyncTask instance can be
            // executed only once.
            downloader = new DownloadTask();


        if(new File(currentFilePath).exists()) //if file has already been downloaded
        {
            // applyVideo derives the same path from link, so it applies the copy just found.
            applyVideo(link, fromServer);
        }
        else
        {
            if(!fromServer) //local file
            {
                CopyAssetTask copyAssetTask = new CopyAssetTask();
                copyAssetTask.execute(new String[] { link, currentFilePath});

            }
            else
            {
                // With no network, or with a download already running, the tap does nothing and
                // shows no message.
                if(NetworkUtils.isNetworkAvailable(this))
                {
                    if (downloadIdle)
                    {
                        // When this download finishes, DownloadTask refreshes the adapter but does
                        // not apply the file.
                        downloader.execute(new String[] { link, currentFilePath});
                    }
                }
            }

        }

    }

    /**
     * Asset-only counterpart of prepareVideo. It applies the local copy if present; otherwise it
     * copies link from the assets and lets CopyAssetTask apply the result.
     */
    public void loadAssetVideo(int position, String link, boolean fromServer){
        pathParts = link.split("/");
        selectedIndex = position;
        final String destination = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name)+"/.downloadvideo1";
        File downloadFolder = new File(destination);
        downloadFolder.mkdirs();
        final File videoFolder = new File(destination + "/" +title); //create sub-folder for video files
        videoFolder.mkdirs();

        currentFilePath = null;
        currentFilePath = videoFolder.getAbsolutePath()+ File.separator+pathParts[pathParts.length-1];

        if (new File(currentFilePath).exists()) {
            applyWallpaper(selectedIndex, currentFilePath);
        } else {

                CopyAssetTask copyAssetTask = new CopyAssetTask();
                copyAssetTask.execute(new String[] { link, currentFilePath});


        }

    }

    /**
     * Copies one asset, params[0], to a local path, params[1], on a background thread. It applies
     * the result as the wallpaper only if the copy exists afterwards.
     */
    public class CopyAssetTask extends AsyncTask<String, Long, Boolean> {

        public OutputStream output = null;
        public String outputPath = "";
        @Override
        public Boolean doInBackground(String... params) {

            {
                // try-with-resources closes the asset stream on every path. The output stream is
                // closed by hand and nulled on success, so the catch never closes it twice.
                try (InputStream input = getAssets().open(params[0])) {
                    output = new FileOutputStream(params[1]);
                    // outputPath is set only after the output file opened. A failed open leaves it
                    // empty, and onPostExecute then finds nothing to apply.
                    outputPath = params[1];
                    copyStream(input, output);
                    output.flush();
                    output.close();
                    output = null;
                    return true;
                } catch (Exception e) {
                    try {
                        if (output != null) output.close();
                    } catch (IOException ignored) {
                    }
                    // a cut-off copy is not kept, so it is neither set now nor found on a later tap
                    new File(params[1]).delete();
                    return false;
                }

            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            File check = new File(outputPath);
            // The file's existence decides, not result: a failed copy deleted its file, so only a
            // complete copy is applied.
            if (check.exists()) {
                applyWallpaper(selectedIndex, outputPath);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Every caller runs from onPostExecute, on the main thread, which Toast needs.
     */
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
