/*
 * Finds the launcher activity through the package manager's launch intent, builds and sets it up
 * with that intent, then draws its decor view into a bitmap and writes it as a PNG. The folder
 * comes from the screenshot.dir system property, with target/screenshots as the default, and the
 * file is named after the activity class. The controller is closed by try-with-resources after the
 * file is written and its size printed.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher icon would, in Robolectric (the host that runs it here): the
 * launcher activity is resolved from the manifest, started with real graphics, and its window is
 * saved as a PNG. Run alone with: mvn -B test -Dtest=LaunchAppScreenshotTest
 * (the PNG is written to target/screenshots/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchAppScreenshotTest {
  @Test
  public void launchAndScreenshot() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage returns null when no activity handles the main launcher intent,
    // hence the assert.
    Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
    assertNotNull("no launcher activity in the manifest", launch);
    String cls = launch.getComponent().getClassName();
    // asSubclass throws ClassCastException if the resolved class is not an Activity, so the test
    // fails before building it.
    Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
    try (ActivityController<? extends Activity> c = Robolectric.buildActivity(type, launch).setup()) {
      // the start-up runnable (month pager, help) runs after at most 230 ms
      Thread.sleep(500);
      // Runs the tasks queued on the main looper, so the start-up work is done before the view is
      // drawn.
      shadowOf(Looper.getMainLooper()).idle();
      View root = c.get().getWindow().getDecorView();
      // The bitmap takes the decor view's laid-out size from the @Config qualifiers; createBitmap
      // needs both sides above zero, so the view must be laid out by now.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), type.getSimpleName() + ".png");
      // Creates the folder on the first run; its result is not checked, and a failure shows up
      // when the stream is opened.
      out.getParentFile().mkdirs();
      try (FileOutputStream fos = new FileOutputStream(out)) {
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
      System.out.println("launched " + cls + ", screenshot " + root.getWidth() + "x" + root.getHeight()
          + " -> " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }
  }
}
