// The start: runs the app as its host would, under Robolectric, against the stand-in bus server on
// the sample data folder (stubs/data). Kept out of the test run; the README gives its command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.almenex.wuxitraffic.R;
import com.almenex.wuxitraffic.WuxiTrafficLoadingActivity;
import com.almenex.wuxitraffic.database.TrafficDatabase;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BusServer server = BusServer.start(new File(System.getProperty("stub.data")));
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity loading = Robolectric.buildActivity(WuxiTrafficLoadingActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 500 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                next = shadowOf(loading).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("The launcher stays on its update dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
                return;
            }
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen: " + main.getClass().getSimpleName());
            for (int id : new int[] {R.id.linebtn, R.id.stationbtn, R.id.collectbtn, R.id.infobtn, R.id.aboutbtn}) {
                System.out.println("  [" + ((Button) main.findViewById(id)).getText() + "]");
            }
            System.out.println("Latest toast: " + ShadowToast.getTextOfLatestToast());
            TrafficDatabase database = new TrafficDatabase(main);
            database.open();
            System.out.println("Bus lines deployed: " + database.getAllLines().size()
                    + "; users counted by the server: " + server.countedUsers().size());
            database.close();
        } finally {
            server.stop();
        }
    }
}
