/*
 * Plays videos inline and follows the article video while the device turns. A fake accelerometer
 * with auto-rotation on lets sensor events drive the detail activity's requested orientation, and
 * a configuration change to landscape re-prepares the player. That preparation starts the pre-roll
 * ad activity, and after the ad gives up, the orientation follows the sensor again. The
 * ActivityController is kept so configurationChange() applies to the same detail activity. play()
 * taps a VideoViewGroup's image and checks the surface started and its texts hidden; a second test
 * does this for a video row on a section tab.
 */
package de.qualatra.base.brigitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static de.qualatra.base.brigitte.JobScreens.clickUp;
import static de.qualatra.base.brigitte.JobScreens.pump;
import static de.qualatra.base.brigitte.UserSteps.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import de.qualatra.android.generic.advert.VideoActivity;
import de.qualatra.android.generic.ui.view.VideoViewGroup;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

/** Video: inline play on tap in a section row and in the article head, fullscreen when the device turns while playing, the pre-roll ad. */
@RunWith(AndroidJUnit4.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h4000dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoJobsTest {
    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void articleVideoPlaysOnTapGoesFullscreenWhenTheDeviceTurnsAndRunsThePreRoll() throws Exception {
        // the device has an accelerometer and auto-rotation switched on
        Context context = ApplicationProvider.getApplicationContext();
        // The sensor and the rotation setting are set before start(), so they are in place when
        // the activities launch.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Activity main = start();
        clickUp(find(main.getWindow().getDecorView(), "Yoga am Morgen"));
        ActivityController<BrigitteMainActivityNoTabs> controller =
                Robolectric.buildActivity(BrigitteMainActivityNoTabs.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity detail = controller.get();
        pump(40);
        ResizableVideoSurfaceView surface = play(detail, "video-article");
        // gravity along the device's x axis: held in landscape
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Full gravity along x and none along y is how a device held in landscape reads.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{SensorManager.GRAVITY_EARTH, 0, 0}).setTimestamp(1).build());
        pump(5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, detail.getRequestedOrientation());
        assertTrue(surface.isFullscreen());
        // The surface must still be playing after it goes fullscreen.
        assertEquals(ShadowVideoView.START, shadowOf(surface).getCurrentVideoState());
        // the screen turns; the player, prepared again in fullscreen, first asks for the pre-roll ad
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The prepared callback is fired by hand with a new MediaPlayer, since the shadow video
        // view does not prepare a video on its own.
        shadowOf(surface).getOnPreparedListener().onPrepared(new MediaPlayer());
        pump(2);
        Intent preRoll = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), preRoll.getComponent().getClassName());
        // the ad player's script comes from the ad server into the ad view's page, whole, blank lines and all
        app.server.replace("/ads/player/", "(function (window) {\n\n    window.SmartPlay = function (index) {};\n})(window);");
        VideoActivity ad = Robolectric.buildActivity(VideoActivity.class, preRoll).setup().get();
        WebView page = (WebView) find(ad.getWindow().getDecorView(), WebView.class);
        // This waits up to 50 pump rounds for the ad view to load data with a base URL, and stops
        // as soon as it has.
        for (int i = 0; i < 50 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
            pump(1);
        }
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("SmartPlay"));
        // no ad starts (its script does not run here): the ad screen gives up after its time-out
        pump(80);
        assertTrue(ad.isFinishing());
        // a moment after the ad is gone, turning the device upright follows it again
        pump(12);
        // Gravity along y only is the upright reading, which must switch the request to sensor
        // portrait.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0, SensorManager.GRAVITY_EARTH, 0}).setTimestamp(2).build());
        pump(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, detail.getRequestedOrientation());
    }

    @Test
    public void sectionInlineVideoPlaysOnTap() throws Exception {
        Activity main = start();
        // Tapping the "Leben" text switches the main screen to that section.
        clickUp(find(main.getWindow().getDecorView(), "Leben"));
        pump(40);
        RecyclerView rows = (RecyclerView) find(main.getWindow().getDecorView(), RecyclerView.class);
        // The video row sits at the end of the section list, so the list is scrolled to its last
        // row for the row to be laid out.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        pump(10);
        // The row's label gives the video's length, 03:25, before play starts.
        assertTrue(Screen.report(main, new File("target/screens/nativeapp-video-row.png")).contains("VIDEO: 03:25"));
        play(main, "video-row-playing");
    }

    // ---------------------------------------------------------------------------------------

    /** Taps the first video's image; it plays inline with its texts hidden. */
    private static ResizableVideoSurfaceView play(Activity activity, String shot) throws Exception {
        // Only the first VideoViewGroup found is tapped, so each screen used here must have the
        // video to test as its first.
        VideoViewGroup video = (VideoViewGroup) find(activity.getWindow().getDecorView(), VideoViewGroup.class);
        video.findViewById(R.id.image).performClick();
        pump(5);
        Screen.report(activity, new File("target/screens/nativeapp-" + shot + ".png"));
        ResizableVideoSurfaceView surface = (ResizableVideoSurfaceView) find(video, ResizableVideoSurfaceView.class);
        assertEquals(ShadowVideoView.START, shadowOf(surface).getCurrentVideoState());
        // The texts over the image must be GONE while the video plays inline.
        assertEquals(View.GONE, video.findViewById(R.id.main_image_text_root).getVisibility());
        return surface;
    }

    private static Activity start() throws Exception {
        Activity main = UserSteps.start();
        pump(40);
        return main;
    }
}
