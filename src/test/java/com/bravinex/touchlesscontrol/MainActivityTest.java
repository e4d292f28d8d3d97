/*
 * Checks MainActivity alone, with no service started. It covers the home page and its storage
 * request, the default rows a grant creates, the accessibility alert and master switch, and the
 * live proximity readout. It also covers page navigation and the dialogs that write swipe range,
 * cursor speed and wave timings into settings.db. Each test builds its own activity, and those
 * reading or writing rows go through startGranted first, since rows exist only after a grant.
 * Settings values are read by index after _id: 1 and 2 are hold and release time, 3 and 4 the X
 * and Y swipe range, and 5 the cursor speed.
 */
package com.bravinex.touchlesscontrol;

import static com.bravinex.touchlesscontrol.Fixtures.FAR;
import static com.bravinex.touchlesscontrol.Fixtures.NEAR;
import static com.bravinex.touchlesscontrol.Fixtures.advance;
import static com.bravinex.touchlesscontrol.Fixtures.click;
import static com.bravinex.touchlesscontrol.Fixtures.proximity;
import static com.bravinex.touchlesscontrol.Fixtures.row;
import static com.bravinex.touchlesscontrol.Fixtures.startGranted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Only the sensor is added here, so each test starts MainActivity itself and chooses whether
     * storage is granted.
     */
    @Before
    public void addProximitySensor() {
        Fixtures.addProximitySensor();
    }

    @Test
    public void startShowsHomePageAsksForStorageAndListens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull((Switch) activity.findViewById(R.id.master_switch));
        assertNotNull(activity.findViewById(R.id.approx));
        assertNotNull(activity.findViewById(R.id.holdtime));
        assertNotNull(activity.findViewById(R.id.approx_ok));
        // The launch asks for WRITE_EXTERNAL_STORAGE alone and registers the activity as a
        // proximity listener, which the readout depends on.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(Fixtures.sensors().hasListener(activity));
    }

    @Test
    public void grantCreatesDefaultRowsAndRefusalFinishes() {
        startGranted();
        // Fresh rows: settings holds 200, 500, 400, 1000, 1000, 1000 after its _id, and state
        // holds mode 1 and direction 0.
        assertEquals(Arrays.asList(200, 500, 400, 1000, 1000, 1000), row("settings.db", "settings"));
        assertEquals(Arrays.asList(1, 0), row("state.db", "state"));

        // A denial instead shows a toast with the expected prefix and finishes the activity.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("정상적인 앱 동작"));
        assertTrue(refused.isFinishing());
    }

    // The enabled service's side (no alert, switch checked) is in EventGeneratorServiceTest.manifestDeclaresServiceThatMainActivityFinds.
    @Test
    public void accessibilityAlertOpensSettingsOrExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No accessibility service is listed as enabled here, so the alert opens and the switch
        // stays unchecked.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertFalse(((Switch) activity.findViewById(R.id.master_switch)).isChecked());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the click posted to the main looper run before the toast and the started
        // intent are checked.
        advance(0);
        assertEquals(activity.getString(R.string.accessibilitymessage), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        MainActivity exited = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity shows its own alert, and its neutral button finishes that activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        advance(0);
        assertTrue(exited.isFinishing());
    }

    @Test
    public void masterSwitchOpensAccessibilitySettingsAndShowsServiceState() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch master = activity.findViewById(R.id.master_switch);

        // The click only opens the settings screen; the switch stays unchecked because the service
        // is still not enabled.
        master.performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(master.isChecked());
    }

    @Test
    public void proximityTestShowsNearThenHeldTime() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView approx = activity.findViewById(R.id.approx);
        ImageView image = activity.findViewById(R.id.approx_ok);

        // The near reading updates the text and the approx_ok background at once, with no clock
        // advance.
        proximity(NEAR);
        assertEquals("근접", approx.getText().toString());
        assertEquals(R.drawable.approx_ok, shadowOf(image.getBackground()).getCreatedFromResId());

        // The held time shown is the 800 ms the clock moved between near and far.
        advance(800);
        proximity(FAR);
        assertEquals("-", approx.getText().toString());
        assertEquals("800", ((TextView) activity.findViewById(R.id.holdtime)).getText().toString());
        assertEquals(R.drawable.approx_not, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void buttonsNavigateBetweenPagesAndEnableShowsProgress() {
        MainActivity activity = startGranted();

        // Each labelled button swaps the page; Swipe shows the X range and Touch the cursor speed,
        // both 1000 in a fresh row.
        click(activity, "Swipe");
        assertEquals("1000", ((TextView) activity.findViewById(R.id.scrollrange_x)).getText().toString());
        click(activity, "Touch");
        assertEquals("1000", ((TextView) activity.findViewById(R.id.xspeed)).getText().toString());
        click(activity, "Settings");
        assertNotNull(activity.findViewById(R.id.text_hold));
        click(activity, "Home");
        assertNotNull(activity.findViewById(R.id.master_switch));

        // Enable shows a progress dialog that closes by itself within 500 ms.
        click(activity, "Enable");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        advance(500);
        assertFalse(progress.isShowing());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void swipeRangeDialogsStoreXAndY() {
        MainActivity activity = startGranted();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        click(activity, "Swipe");

        activity.findViewById(R.id.swipe_button_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.adjustBar);
        assertTrue(dialog.isShowing());
        // The X bar spans the screen width and starts at the stored range, and the toast's
        // bar_width minimum width mirrors the value.
        assertEquals(metrics.widthPixels, bar.getMax());
        assertEquals(1000, bar.getProgress());
        assertEquals(1000, ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.bar_width)).getMinWidth());

        bar.setProgress(600);
        // Releasing the moved bar updates both the label and the toast's width.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("600 px", ((TextView) dialog.findViewById(R.id.adjust_value)).getText().toString());
        assertEquals(600, ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.bar_width)).getMinWidth());
        // Confirm closes the dialog and shows the new range on the page.
        dialog.findViewById(R.id.confirmbtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("600", ((TextView) activity.findViewById(R.id.scrollrange_x)).getText().toString());

        // The same dialog and bar serve the Y button, with max now the screen height and progress
        // taken from the Y range, still 1000.
        activity.findViewById(R.id.swipe_button_2).performClick();
        assertEquals(metrics.heightPixels, bar.getMax());
        assertEquals(1000, bar.getProgress());
        // No stop-tracking call comes before this confirm, yet 700 is stored, so confirm reads the
        // bar's progress itself.
        bar.setProgress(700);
        dialog.findViewById(R.id.confirmbtn).performClick();
        assertEquals("700", ((TextView) activity.findViewById(R.id.scrollrange_y)).getText().toString());
        assertEquals(Arrays.asList(600, 700), row("settings.db", "settings").subList(3, 5));

        // Cancel closes the dialog without a stored value being checked.
        activity.findViewById(R.id.swipe_button_1).performClick();
        dialog.findViewById(R.id.cancelbtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cursorSpeedDialogStoresTypedValueAndCancelKeepsIt() {
        MainActivity activity = startGranted();
        click(activity, "Touch");
        TextView speed = activity.findViewById(R.id.xspeed);

        // A typed 2500 is stored at index 5 and shown on the Touch page once OK is pressed.
        activity.findViewById(R.id.change_speed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("2500");
        dialog.findViewById(R.id.okbtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2500", speed.getText().toString());
        assertEquals(2500, (int) row("settings.db", "settings").get(5));

        activity.findViewById(R.id.change_speed).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.editText)).setText("9");
        second.findViewById(R.id.cancelbtn).performClick();
        assertFalse(second.isShowing());
        assertEquals("2500", speed.getText().toString());
        assertEquals(2500, (int) row("settings.db", "settings").get(5));
    }

    @Test
    public void waveTimingsShowEachValueUnderItsOwnLabel() {
        MainActivity activity = startGranted();
        click(activity, "Settings");
        TextView hold = activity.findViewById(R.id.text_hold);
        TextView release = activity.findViewById(R.id.text_release);
        // A fresh row shows hold 500 ms and release 400 ms, each under its own label.
        assertEquals("500 ms", hold.getText().toString());
        assertEquals("400 ms", release.getText().toString());

        // Calibrate opens one dialog with a field per time; OK writes both to indices 1 and 2 and
        // updates both labels.
        click(activity, "Calibrate");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hold_dual)).setText("700");
        ((EditText) dialog.findViewById(R.id.release_dual)).setText("300");
        dialog.findViewById(R.id.okbtn_dual).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("700 ms", hold.getText().toString());
        assertEquals("300 ms", release.getText().toString());
        assertEquals(Arrays.asList(700, 300), row("settings.db", "settings").subList(1, 3));

        click(activity, "Calibrate");
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog.
        cancelled.findViewById(R.id.cancelbtn_dual).performClick();
        assertFalse(cancelled.isShowing());
    }
}
