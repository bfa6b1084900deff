package unnamed;

/** A video or thumbnail: an asset path, or a server URL when fromServer is set. */
public class MediaItem {
    public final String path;
    public final boolean fromServer;

    public MediaItem(String path, boolean fromServer) {
        this.path = path;
        this.fromServer = fromServer;
    }
}
