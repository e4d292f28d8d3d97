/*
 * Drives the accessibility service through Robolectric the way a user would. A click event makes
 * it listen to the proximity sensor, and proximity readings spaced on the main looper's clock form
 * waves. Each test then checks the dispatched gestures, the accessibility overlays on screen and
 * the state.db row. Setup first launches MainActivity with storage granted, so the settings.db and
 * state.db rows exist before the service starts and before any test rewrites them through update.
 * Timings are built from SWIPE_X and SWIPE_O: a 100 ms near counts as a wave but a near held
 * SWIPE_X + 100 does not, and staying away a few ms past SWIPE_O lets the service act on the
 * count.
 */
package com.bravinex.touchlesscontrol;

import static com.bravinex.touchlesscontrol.Fixtures.FAR;
import static com.bravinex.touchlesscontrol.Fixtures.NEAR;
import static com.bravinex.touchlesscontrol.Fixtures.advance;
import static com.bravinex.touchlesscontrol.Fixtures.proximity;
import static com.bravinex.touchlesscontrol.Fixtures.row;
import static com.bravinex.touchlesscontrol.Fixtures.sensors;
import static com.bravinex.touchlesscontrol.Fixtures.startGranted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The qualifiers give a 1080 by 1920 dp screen, so the centred swipes of up to 800 px in
 * oneWaveSwipesInStoredDirectionAcrossStoredRange fit on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class EventGeneratorServiceTest {
    /**
     * Equals the hold time of a fresh settings row (the settings page shows it as 500 ms). A near
     * held SWIPE_X + 100 = 600 ms is too long to be a wave, and the tests use such a hold to close
     * the selector and to confirm an air touch.
     */
    private static final int SWIPE_X = 500;
    /**
     * Equals the release time of a fresh settings row (400 ms); staying away SWIPE_O + 5 or
     * SWIPE_O + 50 ms after the last wave is what makes the service act on the count.
     */
    private static final int SWIPE_O = 400;

    /**
     * Created per test by setupService after the databases exist; nothing happens until a test
     * sends click().
     */
    private EventGeneratorService service;

    @Before
    public void createDatabasesAndBindService() {
        // Robolectric runs a started animation to its end within one advance, each frame moving
        // the clock on; at 1 ms a frame, an overlay can still be seen before its animation.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // The sensor must exist before startGranted, since MainActivity registers itself as a
        // proximity listener as it starts.
        Fixtures.addProximitySensor();
        // The grant creates the default rows the service reads; update and state() open those
        // files and have nothing to open without it.
        startGranted();
        service = Robolectric.setupService(EventGeneratorService.class);
    }

    /**
     * Resolves the accessibility service intent within this app's package, then checks the first
     * match's class, its binding permission and the config built from it: spoken feedback,
     * clicked-view events only, and the gesture capability.
     */
    @Test
    public void manifestDeclaresServiceThatMainActivityFinds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);
        assertEquals(EventGeneratorService.class.getName(), found.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", found.get(0).serviceInfo.permission);

        AccessibilityServiceInfo info = new AccessibilityServiceInfo(found.get(0), context);
        assertEquals(AccessibilityServiceInfo.FEEDBACK_SPOKEN, info.feedbackType);
        assertEquals(AccessibilityEvent.TYPE_VIEW_CLICKED, info.eventTypes);
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0);

        // Listing the service as enabled is what makes a new MainActivity skip its alert and check
        // the master switch; MainActivityTest.accessibilityAlertOpensSettingsOrExits covers the
        // opposite case.
        shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        // Drops the alert shown by setup's startGranted, which ran while the service was not yet
        // enabled, so the null check sees only the new activity's dialogs.
        ShadowAlertDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(((Switch) activity.findViewById(R.id.master_switch)).isChecked());
    }

    @Test
    public void clickEventRegistersListenerOnceUntilInterrupted() {
        // Counting from before allows for MainActivity's own listener from setup. One click adds
        // exactly one listener, a second adds none, and onInterrupt removes it so the next click
        // can register again.
        int before = sensors().getListeners().size();
        click();
        assertEquals(before + 1, sensors().getListeners().size());
        click();
        assertEquals(before + 1, sensors().getListeners().size());

        service.onInterrupt();
        assertEquals(before, sensors().getListeners().size());
        click();
        assertEquals(before + 1, sensors().getListeners().size());
    }

    @Test
    public void wavesCountedOnlyWhenShortAndActedOnAfterAway() {
        click();
        // The sensor's first reading, far with no near before it, is no wave.
        proximity(FAR);
        advance(SWIPE_O + 50);
        assertTrue(gestures().isEmpty());
        // The lone far above was followed by SWIPE_O + 50 ms away, yet nothing was acted on. These
        // two waves turn the direction from 0 to 90 and leave mode 1.
        waves(2);
        assertEquals(Arrays.asList(1, 90), state());

        // A 600 ms near is no wave, so the following away changes neither the row nor the gesture
        // list.
        proximity(NEAR);
        advance(SWIPE_X + 100);
        proximity(FAR);
        advance(SWIPE_O + 50);
        assertEquals(Arrays.asList(1, 90), state());
        assertTrue(gestures().isEmpty());
    }

    @Test
    public void oneWaveSwipesInStoredDirectionAcrossStoredRange() {
        click();
        // X range 600 and Y range 800 give swipes reaching 300 px either side of the centre
        // horizontally or 400 px vertically.
        update("settings.db", "update settings set swipe_range_X=?, swipe_range_Y=?", 600, 800);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager().getDefaultDisplay().getMetrics(metrics);
        float x = metrics.widthPixels / 2;
        float y = metrics.heightPixels / 2;
        // Each row holds direction, start x, start y, end x and end y. For example, 0 swipes
        // upward from y + 400 to y - 400 and 90 swipes left to right from x - 300 to x + 300.
        float[][] directions = {
                {0, x, y + 400, x, y - 400},
                {90, x - 300, y, x + 300, y},
                {180, x, y - 400, x, y + 400},
                {270, x + 300, y, x - 300, y}};
        for (float[] direction : directions) {
            // The row is rewritten between waves, and the next wave follows the new direction.
            update("state.db", "update state set gesture_direction=?", (int) direction[0]);
            int sent = gestures().size();

            waves(1);
            // A gesture sent while another runs cancels it: each waits for the one before to end.
            for (int i = sent; i < gestures().size(); i++) {
                // Size i + 1 proves that just one gesture is outstanding beyond those already
                // completed.
                assertEquals(i + 1, gestures().size());
                GestureDispatch gesture = gestures().get(i);
                if (gesture.callback() != null) {
                    gesture.callback().onCompleted(gesture.description());
                }
            }

            // A swipe may go out as several chained gestures: its start is the first point of the
            // first one, its end the last point of the last. Index 1 and 2 are the first x and y,
            // and the last two entries are the final x and y.
            List<GestureDispatch> swipe = gestures().subList(sent, gestures().size());
            float[] start = points(swipe.get(0));
            float[] end = points(swipe.get(swipe.size() - 1));
            String which = "direction " + (int) direction[0];
            assertEquals(which, direction[1], start[1], 1);
            assertEquals(which, direction[2], start[2], 1);
            assertEquals(which, direction[3], end[end.length - 2], 1);
            assertEquals(which, direction[4], end[end.length - 1], 1);
            // The swipe shows a single overlay, which is gone within 1100 ms.
            assertEquals(which, 1, overlays().size());
            advance(1100);
            assertEquals(which, 0, overlays().size());
        }
    }

    @Test
    public void twoWavesTurnDirectionWithRotatingBar() {
        click();
        waves(2);
        // Two waves add 90 degrees (0 becomes 90, mode stays 1), and the rotating bar's overlay is
        // gone within 700 ms.
        assertEquals(Arrays.asList(1, 90), state());
        assertEquals(1, overlays().size());
        advance(700);
        assertEquals(0, overlays().size());

        // From 270 the turn wraps to 0 rather than reaching 360.
        update("state.db", "update state set gesture_direction=?", 270);
        waves(2);
        assertEquals(Arrays.asList(1, 0), state());
        advance(700);
        assertEquals(0, overlays().size());
    }

    @Test
    public void threeWavesOpenModeSelectorThatStepsModeAndCloses() {
        click();
        waves(3);
        // Three waves show the selector as the sole overlay; once its slide ends, the marker sits
        // at imageView3's x plus 50.
        View selector = overlays().get(0);
        advance(1100);
        View marker = selector.findViewById(R.id.selector);
        assertEquals((int) (selector.findViewById(R.id.imageView3).getX() + 50), marker.getTranslationX(), 0);

        // While the selector is open, one wave steps mode from 1 to 2 and slides the marker to
        // imageView4's x plus 50.
        waves(1);
        assertEquals(Arrays.asList(2, 0), state());
        advance(1100);
        assertEquals((int) (selector.findViewById(R.id.imageView4).getX() + 50), marker.getTranslationX(), 0);

        // A long near closes the selector without touching mode or direction.
        proximity(NEAR);
        advance(SWIPE_X + 100);
        proximity(FAR);
        assertTrue(overlays().isEmpty());
        assertEquals(Arrays.asList(2, 0), state());
    }

    @Test
    public void airTouchSweepsFreezesAndTapsWhereCursorsCross() {
        click();
        // In mode 2 a wave shows a cursor overlay and sends no gesture until the touch is
        // confirmed.
        update("state.db", "update state set current_Mode=?", 2);

        // The second air touch starts over from the horizontal cursor and sweeps longer.
        for (int taps = 1; taps <= 2; taps++) {
            waves(1);
            assertEquals(1, overlays().size());
            View horizontal = overlays().get(0);
            // The first round waits 300 ms before the near, the second 500 ms.
            advance(100 + 200 * taps);
            proximity(NEAR);
            float x = horizontal.getX();
            advance(100);
            // The cursor has moved off 0, and the near froze it: 100 ms later its x is unchanged.
            assertTrue(x > 0);
            assertEquals(x, horizontal.getX(), 0);
            proximity(FAR);
            advance(SWIPE_O + 50);

            // After the away, the next wave adds the vertical cursor as a second overlay.
            waves(1);
            assertEquals(2, overlays().size());
            View vertical = overlays().get(1);
            advance(100 + 200 * taps);
            proximity(NEAR);
            float y = vertical.getY();
            // Holding near past SWIPE_X removes both overlays and sends one tap, which lands at x
            // + 7, y + 107 from the frozen views' positions.
            advance(SWIPE_X + 100);

            assertTrue(overlays().isEmpty());
            assertEquals(taps, gestures().size());
            float[] tap = points(gestures().get(taps - 1));
            assertEquals(x + 7, tap[1], 0.5);
            assertEquals(y + 107, tap[2], 0.5);
            // This away closes the round, so the next one starts with no overlays.
            proximity(FAR);
            advance(SWIPE_O + 50);
        }
    }

    @Test
    public void selectorClosesOnThreeWavesOrTouchAndTouchCancelsAirTouch() {
        click();
        waves(3);
        advance(1100); // the marker's slide ends before the next waves
        // Three waves on an open selector close it; the run after shows that touching the selector
        // closes it too.
        waves(3);
        assertTrue(overlays().isEmpty());
        waves(3);
        advance(1100);
        touch(overlays().get(0));
        assertTrue(overlays().isEmpty());

        // In mode 2, touching the cursor cancels the air touch, and the next wave starts a fresh
        // one with a single overlay.
        update("state.db", "update state set current_Mode=?", 2);
        waves(1);
        touch(overlays().get(0));
        assertTrue(overlays().isEmpty());
        waves(1);
        assertEquals(1, overlays().size());
    }

    private static void touch(View overlay) {
        // One ACTION_DOWN at (10, 10) in the overlay's own coordinates is enough to close it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private void click() {
        // A clicked-view event matches the manifest's event type and sets the service listening.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        service.onAccessibilityEvent(event);
    }

    /**
     * Short waves, each near then away, then away just long enough for the count to be acted on:
     * the action's overlay is up, and its animation, posted 10 ms later, has not begun.
     */
    private void waves(int count) {
        // One wave spends 100 ms near and SWIPE_O + 5 = 405 ms away; three take 3 × 100 + 2 × 100
        // + 405 = 905 ms.
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                advance(100);
            }
            proximity(NEAR);
            advance(100);
            proximity(FAR);
        }
        advance(SWIPE_O + 5);
    }

    private WindowManager windowManager() {
        return (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The service's overlays, leaving out MainActivity's windows. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager())).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private List<GestureDispatch> gestures() {
        // Every gesture dispatched since setup, in order and including completed ones, so tests
        // compare sizes before and after.
        return shadowOf(service).getGesturesDispatched();
    }

    /** The first stroke's path as fraction, x, y triples. */
    private static float[] points(GestureDispatch gesture) {
        GestureDescription description = gesture.description();
        // A 0.5 px tolerance keeps the points within half a pixel of the path, finer than the 1 px
        // delta of the asserts.
        return description.getStroke(0).getPath().approximate(0.5f);
    }

    private static List<Integer> state() {
        // Yields [current_Mode, gesture_direction], which a fresh row holds as [1, 0].
        return row("state.db", "state");
    }

    private static void update(String database, String sql, Object... values) {
        // OPEN_READWRITE without CREATE_IF_NECESSARY fails on a missing file, so this works only
        // after setup's startGranted.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(database).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, values);
        db.close();
    }
}
