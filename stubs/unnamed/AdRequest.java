/* Stand-in for the AdMob ad request (ads are not served here). */
package unnamed;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
