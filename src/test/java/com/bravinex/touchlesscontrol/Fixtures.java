package com.bravinex.touchlesscontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the tests share: the device's proximity sensor, the first start, readings and rows. */
final class Fixtures {
    static final float NEAR = 0f;
    static final float FAR = 5f;

    private static Sensor proximitySensor;

    private Fixtures() {
    }

    static ShadowSensorManager sensors() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Gives the device its proximity sensor; call before anything starts. */
    static void addProximitySensor() {
        proximitySensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors().addSensor(proximitySensor);
    }

    /** Starts MainActivity as the launcher does and answers its permission request with a grant. */
    static MainActivity startGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Sends one proximity reading to every registered listener: 0 is near. */
    static void proximity(float distance) {
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximitySensor, new float[]{distance}).build());
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first row of a table, without its _id. */
    static List<Integer> row(String database, String table) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath(database).getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select * from " + table, null)) {
            List<Integer> values = new ArrayList<>();
            if (cursor.moveToFirst()) {
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    values.add(cursor.getInt(i));
                }
            }
            return values;
        } finally {
            db.close();
        }
    }

    /** Clicks the button of the current page that carries this word. */
    static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
