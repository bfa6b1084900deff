package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps the picked border image in the app's own storage. */
public class ImagePicker {
    public File getImageFile(Context context) {
        return new File(context.getFilesDir(), "border_image");
    }

    public boolean hasImage(Context context) {
        return getImageFile(context).exists();
    }

    /** Copies the picked image into the app's storage; IOException when it can't be read. */
    public void saveImage(Uri uri, Context context) throws IOException {
        InputStream input = uri == null ? null : context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new FileNotFoundException("Cannot read " + uri);
        }
        // The old image stays until the new one has been read whole.
        File kept = getImageFile(context);
        File part = new File(kept.getPath() + ".part");
        try (InputStream in = input; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(kept)) {
            throw new IOException("Cannot keep " + uri);
        }
    }
}
