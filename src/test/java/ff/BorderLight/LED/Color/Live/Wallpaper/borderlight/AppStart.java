/*
 * Starts the app the way the launcher does and prints the view tree of the screen it reaches. The
 * launch intent comes from the package manager, so the activity the manifest marks as launcher is
 * built first. The activity it starts during setup is then built, made visible and walked from
 * android.R.id.content down.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would and prints what the start screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // This assumes the launcher starts an activity during setup; the shadow hands back that
        // intent.
        intent = shadowOf(launcher).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(activityClass(intent), intent).setup().visible().get();
        System.out.println(launcher.getClass().getSimpleName() + " opened " + start.getClass().getSimpleName() + ":");
        print(start.findViewById(android.R.id.content), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked because Class.forName returns Class<?>.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view, String indent) {
        // Ids print by resource entry name, as " #title", and views without an id print none.
        // TextViews and their subclasses add their quoted text.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // The walk is depth-first, with two more spaces of indent per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
