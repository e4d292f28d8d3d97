/*
 * Turns proximity-sensor readings into touch input as an accessibility service: waves of a hand
 * over the sensor are counted, and once the hand stays away the count picks an action such as a
 * swipe, a change of swipe direction, a mode selector overlay or a step of an on-screen cursor. A
 * view-click event reads timer lengths from the settings database and registers the proximity
 * listener once. Near and far readings then start and cancel two countdown timers that share the
 * time counter, the count and the timerend flag. The far timer's finish calls Continue, which
 * reads mode and direction from the state database, adds animated overlay windows through the
 * WindowManager and dispatches gestures; the near timer's finish acts on a held hand instead. Each
 * callback that queries a database reopens it with openSettings or openStatus and closes it before
 * it returns.
 */
package com.bravinex.touchlesscontrol;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * The sensor listener, timers, posted runnables, view listeners and gesture callbacks here all run
 * on the main thread, so the shared fields below are read and written without any locking.
 */
public class EventGeneratorService extends AccessibilityService {
    /**
     * Set when the proximity listener is registered, so later click events do not register a
     * second listener; only onInterrupt clears it again.
     */
    boolean running = false;
    int time_hover = 0;
    /**
     * Settings column 2: length in ms of the near timer; the value swipe_x + 1 is also written
     * into time to mark that the near timer has finished.
     */
    int swipe_x = 0;
    /**
     * Settings column 3: length in ms of the far timer; swipe_o + 1 in time marks that the far
     * timer has finished.
     */
    int swipe_o = 0;
    /**
     * Settings columns 4 to 6 are cached in these three fields on each click, but Continue reads
     * the same columns from the database again each time it draws a swipe or starts a cursor.
     */
    int swipe_range_X = 0;
    int swipe_range_Y = 0;
    int bar_speed = 0;
    /**
     * Handles set by openSettings and openStatus; each open replaces the field and each callback
     * closes them before returning, so a handle must be reopened before any query.
     */
    SQLiteDatabase settingsfile;
    SQLiteDatabase statusfile;
    /**
     * Set when either timer finishes. While it is set a far reading starts no far timer, and the
     * next near reading clears it and resets count to 0.
     */
    boolean timerend = false;
    /**
     * True while the mode selector window is attached; it changes what one wave does and makes a
     * held hand close the selector instead of tapping.
     */
    boolean modeselectoron = false;
    /**
     * Shared by both timers: every tick adds one, each new near or far phase sets it to 0, and a
     * finished timer sets it to its own length plus one. The two cancelAndReset methods compare it
     * with those markers to tell whether a timer has already finished.
     */
    int time = 0;
    double wavecount = 0;
    /**
     * Waves in the current sequence: raised in NearTimer.cancelAndReset when the hand leaves
     * before the near timer ends, read by Continue, and reset to 0 by the first near reading after
     * a timer has finished.
     */
    int count = 0;
    /**
     * True while the current air-touch cursor is sweeping; a near reading checks it before
     * freezing a cursor, and Continue checks it to choose the next stage.
     */
    boolean cursorismoving = false;
    int cursor_stage = 0;
    FrameLayout mode_selector_layout;
    CountDownTimer timer = null;
    FrameLayout mLayout;
    WindowManager wm = null;
    /**
     * Positions at which the horizontal and vertical cursors were frozen. 0 stands for not frozen,
     * so a cursor frozen at exactly 0 counts as still unfrozen; both go back to 0 whenever the
     * cursors are removed.
     */
    float air_touch_x = 0;
    float air_touch_y = 0;
    /**
     * Animators and windows of the two air-touch cursors; the fields keep their last objects after
     * the windows are removed and are replaced when a new cursor is built.
     */
    ObjectAnimator cursor_hor_animator = null;
    ObjectAnimator cursor_ver_animator = null;
    FrameLayout cursor_hor_layout = null;
    FrameLayout cursor_ver_layout = null;
    /**
     * Kept so that onInterrupt can unregister the same listener object that was registered.
     */
    SensorEventListener sensorEventListener = null;
    /**
     * Only view-click events do anything: each one rereads the timer settings, and the first one,
     * or the first after onInterrupt, registers the proximity listener that drives everything
     * else.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if(accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            // wm is set here, before the listener is registered, because Continue and the timer
            // callbacks that the listener leads to add and remove windows through it.
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            openSettings();

            openStatus();
            // Only the first row of each table is read; on an empty table moveToNext leaves the
            // cursor past the end and the getInt calls throw.
            Cursor settingsfile_c = settingsfile.rawQuery("select * from settings", null);
            Cursor statusfile_c = statusfile.rawQuery("select * from state", null);
            settingsfile_c.moveToNext();
            statusfile_c.moveToNext();
            // Settings columns by position: 1 time_hover, 2 and 3 the near and far timer lengths
            // in ms, 4 and 5 the horizontal and vertical swipe ranges in px, 6 the cursor sweep
            // duration in ms.
            this.time_hover = settingsfile_c.getInt(1);
            this.swipe_x = settingsfile_c.getInt(2);
            this.swipe_o = settingsfile_c.getInt(3);
            this.swipe_range_X = settingsfile_c.getInt(4);
            this.swipe_range_Y = settingsfile_c.getInt(5);
            this.bar_speed = settingsfile_c.getInt(6);
            settingsfile_c.close();
            statusfile_c.close();

            Log.d("INTEGER", String.valueOf(this.swipe_o));
            // Preset to the near timer's finished marker, so a first reading of far, with no near
            // reading before it, is not counted as a wave.
            time = this.swipe_x + 1;

            // Both timers tick every 1 ms and run for the lengths just read, for example 500 ms
            // near and 800 ms far. The listener registered below captures the pair built on the
            // click that registers it.
            final FarTimer faroffTimer = new FarTimer(this.swipe_o, 1);
            final NearTimer nearTimer = new NearTimer(this.swipe_x, 1);
            // Registration happens only while running is false, and running stays true until
            // onInterrupt.
            if (this.running == false) {
                this.running = true;
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                // A wave is a near reading followed by a far reading before the near timer ends.
                // Each such far reading adds one to count and restarts the far timer; when the
                // hand then stays away for the far length, Continue acts on count. Example with
                // near 500 ms and far 800 ms: near, far after 200 ms, near, far after 300 ms, then
                // 800 ms without a reading gives count 2, which in gesture mode rotates the swipe
                // direction.
                sensorManager.registerListener(sensorEventListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent sensorEvent) {
                        if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                            // A reading of 0 means the hand is near the sensor
                            if (sensorEvent.values[0] == 0) {
                                Log.e("near PASSED", String.valueOf(time));
                                // The near branch reopens the state database to read the mode;
                                // only air-touch mode (2) does extra work here, freezing the
                                // cursor that is sweeping.
                                openStatus();
                                Cursor statusfile_c = statusfile.rawQuery("select * from state", null);
                                statusfile_c.moveToNext();
                                switch (statusfile_c.getInt(1)) {
                                    case 2:
                                        // First freeze: while the horizontal cursor sweeps and no
                                        // x is stored, its current X becomes air_touch_x. Once x
                                        // is stored, a near reading while the vertical cursor
                                        // sweeps stores its Y instead.
                                        if (air_touch_x == 0 && cursorismoving == true) {
                                            air_touch_x = cursor_hor_layout.getX();
                                        }
                                        else if (cursorismoving == true) {
                                            air_touch_y = cursor_ver_layout.getY();
                                        }
                                        // Pauses the cursor whose position was just stored; later
                                        // near readings in the same stage pause it again, which
                                        // leaves it paused.
                                        if (air_touch_x != 0 && air_touch_y == 0) {
                                            cursor_hor_animator.pause();
                                        }
                                        else if (air_touch_x != 0 && air_touch_y != 0) {
                                            cursor_ver_animator.pause();
                                        }
                                        break;
                                }
                                statusfile_c.close();
                                statusfile.close();
                                // A near reading ends any far phase: the far timer is cancelled
                                // unless it already finished, and time restarts at 0 for the near
                                // timer's ticks.
                                faroffTimer.cancelAndReset();
                                time = 0;
                                // After a finished timer this near reading starts a fresh
                                // sequence. Example: two waves and then holding near for the near
                                // length leaves count at 2, but no far timer runs after the hold
                                // and this line clears count before anything reads it.
                                if (timerend == true) {
                                    count = 0;
                                    timerend = false;
                                }
                                nearTimer.start();
                            }
                            else{
                                Log.e("far PASSED", String.valueOf(time));
                                // Leaving before the near timer ends counts one wave;
                                // cancelAndReset adds nothing when time holds the near finished
                                // marker, so a far reading after a held hand, or the first far
                                // reading after registration, is not a wave.
                                nearTimer.cancelAndReset();
                                // After a finished phase no far timer starts, so a far reading
                                // that follows a held hand leads to no Continue; the next near
                                // reading starts over.
                                if (timerend == false) {
                                    time = 0;
                                    faroffTimer.start();
                                }
                            }
                        }
                    }
                    @Override
                    public void onAccuracyChanged(Sensor sensor, int i) {

                    }
                }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // The listener opens its own handles when it needs them, so both can be closed here
            // while the listener stays registered.
            settingsfile.close();
            statusfile.close();
        }
    }

    // Runs the action for the number of waves counted before the hand moved away
    private void Continue(){
        // Both handles stay open for the whole method and are closed at its end; each branch
        // queries the settings and state rows again, so actions use the values stored at this
        // moment.
        openSettings();
        openStatus();
        // Only counts 1, 2 and 3 have actions. A count of 0, such as after the far timer that
        // follows the first far reading, or a count of 4 or more only opens and closes the
        // databases.
        switch (this.count){
            case 1 :
                // With the selector shown one wave moves to the next mode, 1 to 2 to 3 and back to
                // 1, stores it and slides the selector to that mode's icon: imageView3 for mode 1,
                // imageView4 for 2, imageView5 for 3. A stored mode outside 1 to 3 changes
                // nothing.
                if(modeselectoron == true){
                    Cursor cursor = statusfile.rawQuery("select * from state", null);
                    cursor.moveToNext();
                    switch (cursor.getInt(1)){
                        case 1 :
                            statusfile.execSQL("update state set current_Mode = 2");
                            final ObjectAnimator modeselector1;
                            // The target is the icon's X plus 50, cut to an int: an icon at X
                            // 300.7 gives translationX 350. With a single value the animator
                            // starts from the selector's current translation, so it slides on from
                            // wherever it is.
                            modeselector1 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView4).getX() + 50));
                            modeselector1.setDuration(1000);
                            modeselector1.start();
                            break;
                        case 2 :
                            statusfile.execSQL("update state set current_Mode = 3");
                            final ObjectAnimator modeselector2;
                            modeselector2 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView5).getX() + 50));
                            modeselector2.setDuration(1000);
                            modeselector2.start();
                            break;
                        case 3 :
                            statusfile.execSQL("update state set current_Mode = 1");
                            final ObjectAnimator modeselector3;
                            modeselector3 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView3).getX() + 50));
                            modeselector3.setDuration(1000);
                            modeselector3.start();
                            break;
                    }
                    cursor.close();
                }
                else {
                    Cursor cursor = statusfile.rawQuery("select * from state", null);
                    cursor.moveToNext();
                    // Without the selector one wave acts by mode: mode 1 swipes in the stored
                    // direction, mode 2 moves the air-touch cursors on by one stage; other modes
                    // do nothing.
                    switch (cursor.getInt(1)) {
                        case 1:
                            // Swipe in the current gesture direction
                            switch (cursor.getInt(2)) {
                                // Direction 270 swipes from right to left through the screen
                                // centre while a left-moving arrow plays in its own window.
                                case 270:
                                    // Each overlay here uses the accessibility overlay window type
                                    // and is not focusable, so it draws above other apps without
                                    // taking key focus.
                                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                    params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                    params.format = PixelFormat.TRANSLUCENT;
                                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                                    // The arrow window sits one fifteenth of the screen height
                                    // below the top, for example 160 px on a 2400 px screen.
                                    params.y = displayMetrics.heightPixels / 15;

                                    // The arrow overlay is removed by its own animator.
                                    final FrameLayout frameLayout = new FrameLayout(this);
                                    FrameLayout.LayoutParams frames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    frames.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                                    frameLayout.setLayoutParams(frames);
                                    LayoutInflater inflate = LayoutInflater.from(this);
                                    inflate.inflate(R.layout.moving_arrow, frameLayout);
                                    // A final one-element array, so the anonymous runnable can
                                    // store the animator it creates.
                                    final ObjectAnimator[] arrowAnimator = new ObjectAnimator[1];
                                    wm.addView(frameLayout, params);
                                    // Arrow timing: the 1000 ms slide of 300 px to the left starts
                                    // a 500 ms fade-in, whose end starts a 500 ms fade-out, so the
                                    // arrow has faded out again just as the slide ends and its
                                    // window is removed.
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            arrowAnimator[0] = ObjectAnimator.ofFloat(frameLayout.findViewById(R.id.arrow1), "translationX", -300);
                                            arrowAnimator[0].addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    final ObjectAnimator arrow1Animator;
                                                    arrow1Animator = ObjectAnimator.ofFloat(frameLayout.findViewById(R.id.arrow1), "alpha", 0, 1);
                                                    arrow1Animator.setDuration(500);
                                                    arrow1Animator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            final ObjectAnimator arrow1Animator2;
                                                            arrow1Animator2 = ObjectAnimator.ofFloat(frameLayout.findViewById(R.id.arrow1), "alpha", 1, 0);
                                                            arrow1Animator2.setDuration(500);
                                                            arrow1Animator2.start();
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {

                                                        }
                                                    });
                                                    arrow1Animator.start();
                                                }
                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    wm.removeViewImmediate(frameLayout);
                                                }
                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            });
                                            arrowAnimator[0].setDuration(1000);
                                            arrowAnimator[0].start();

                                        }


                                    };
                                    // Handler() binds to the calling thread's looper, so the
                                    // runnable runs on the main thread about 10 ms after the
                                    // window was added.
                                    Handler h = new Handler();
                                    h.postDelayed(r, 10);




                                    Path arrowDirection = new Path();
                                    // The horizontal range comes from settings column 4, read from
                                    // the database, not from swipe_range_X.
                                    Cursor cursor_code = settingsfile.rawQuery("select * from settings", null);
                                    cursor_code.moveToNext();
                                    // Worked example for width 1080 and range 600: the main stroke
                                    // runs from 840 to 340 over 700 ms. The second stroke starts
                                    // 200 ms after the main stroke ends, lasts 10 ms and covers the
                                    // last 100 px, from 340 to 240. Integer division applies, so a range of
                                    // 601 is treated as 600.
                                    arrowDirection.moveTo(displayMetrics.widthPixels / 2 + cursor_code.getInt(4) / 2, displayMetrics.heightPixels / 2);
                                    arrowDirection.lineTo((displayMetrics.widthPixels / 2 - cursor_code.getInt(4) / 2) + 100, displayMetrics.heightPixels / 2);
                                    GestureDescription.Builder gesturebuilder = new GestureDescription.Builder();
                                    gesturebuilder.addStroke(new GestureDescription.StrokeDescription(arrowDirection, 0, 700));
                                    Path arrowDirection1 = new Path();
                                    arrowDirection1.moveTo(((displayMetrics.widthPixels / 2 - cursor_code.getInt(4) / 2)) + 100, displayMetrics.heightPixels / 2);
                                    arrowDirection1.lineTo(displayMetrics.widthPixels / 2 - cursor_code.getInt(4) / 2, displayMetrics.heightPixels / 2);
                                    cursor_code.close();
                                    GestureDescription.Builder gesturebuilder1 = new GestureDescription.Builder();
                                    gesturebuilder1.addStroke(new GestureDescription.StrokeDescription(arrowDirection1, 200, 10));

                                    // A gesture dispatched while another runs cancels it, so the
                                    // second stroke is sent once the main stroke has completed.
                                    dispatchGesture(gesturebuilder.build(), new GestureResultCallback() {
                                        @Override
                                        public void onCompleted(GestureDescription gestureDescription) {
                                            dispatchGesture(gesturebuilder1.build(), null, null);
                                        }
                                    }, null);


                                    break;
                                // Direction 90 mirrors 270: a left-to-right swipe with a
                                // right-moving arrow whose window sits height / 20 * 2 below the
                                // top, 240 px on a 2400 px screen since 2400 / 20 is 120.
                                case 90:
                                    final WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
                                    params1.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params1.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                    params1.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                    params1.format = PixelFormat.TRANSLUCENT;
                                    params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    DisplayMetrics displayMetrics1 = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics1);
                                    params1.y = displayMetrics1.heightPixels / 20 * 2;
                                    FrameLayout frameLayout1 = new FrameLayout(this);
                                    FrameLayout.LayoutParams frames1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    frames1.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                                    frameLayout1.setLayoutParams(frames1);
                                    LayoutInflater inflate1 = LayoutInflater.from(this);
                                    inflate1.inflate(R.layout.right_moving_arrow, frameLayout1);


                                    final ObjectAnimator[] arrowAnimator1 = new ObjectAnimator[1];
                                    wm.addView(frameLayout1, params1);
                                    Runnable r1 = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The arrow slides 300 px to the right with the same
                                            // fade timing as in the 270 case.
                                            arrowAnimator1[0] = ObjectAnimator.ofFloat(frameLayout1.findViewById(R.id.arrow1), "translationX", 300);
                                            arrowAnimator1[0].addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    final ObjectAnimator arrow1Animator;
                                                    arrow1Animator = ObjectAnimator.ofFloat(frameLayout1.findViewById(R.id.arrow1), "alpha", 0, 1);
                                                    arrow1Animator.setDuration(500);
                                                    arrow1Animator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            final ObjectAnimator arrow1Animator2;
                                                            arrow1Animator2 = ObjectAnimator.ofFloat(frameLayout1.findViewById(R.id.arrow1), "alpha", 1, 0);
                                                            arrow1Animator2.setDuration(500);
                                                            arrow1Animator2.start();
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {

                                                        }
                                                    });
                                                    arrow1Animator.start();
                                                }
                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    wm.removeViewImmediate(frameLayout1);

                                                }
                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            });
                                            arrowAnimator1[0].setDuration(1000);
                                            arrowAnimator1[0].start();

                                        }


                                    };
                                    Handler h1 = new Handler();
                                    h1.postDelayed(r1, 10);




                                    Path rightboundary = new Path();
                                    DisplayMetrics displayMetrics5 = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics5);
                                    Cursor cursor3 = settingsfile.rawQuery("select * from settings", null);
                                    cursor3.moveToNext() ;
                                    // Any exception thrown while building or dispatching the two
                                    // strokes is shown as a toast; the arrow window added above
                                    // still animates and removes itself.
                                    try {
                                        // The integer division happens before the conversion to
                                        // float, so a 1081 px wide screen gives centerX 540.
                                        float centerX = displayMetrics5.widthPixels / 2;
                                        float centerY = displayMetrics5.heightPixels / 2;
                                        // Worked example for width 1080 and range 600: the main
                                        // stroke runs from 240 to 740 over 700 ms, then, once it has
                                        // completed, the short second stroke covers 740 to 840.
                                        rightboundary.moveTo(centerX - cursor3.getInt(4) / 2, centerY);
                                        rightboundary.lineTo(cursor3.getInt(4) / 2 + centerX - 100, centerY);
                                        GestureDescription.Builder dn = new GestureDescription.Builder();
                                        dn.addStroke(new GestureDescription.StrokeDescription(rightboundary, 0, 700));
                                        Path rightboundary1 = new Path();
                                        rightboundary1.moveTo(cursor3.getInt(4) / 2 + centerX - 100, centerY);
                                        rightboundary1.lineTo(centerX + cursor3.getInt(4) / 2, centerY);
                                        cursor3.close();
                                        GestureDescription.Builder dn1 = new GestureDescription.Builder();
                                        dn1.addStroke(new GestureDescription.StrokeDescription(rightboundary1, 200, 10));
                                        dispatchGesture(dn.build(), new GestureResultCallback() {
                                            @Override
                                            public void onCompleted(GestureDescription gestureDescription) {
                                                dispatchGesture(dn1.build(), null, null);
                                            }
                                        }, null);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                // Direction 180 swipes from top to bottom along the vertical
                                // centre line, using the vertical range in settings column 5; this
                                // arrow window has a fixed height of 1500 px.
                                case 180:
                                    final WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
                                    params2.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params2.height = 1500;
                                    params2.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                    params2.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                    params2.format = PixelFormat.TRANSLUCENT;
                                    params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    DisplayMetrics displayMetrics2 = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics2);
                                    params2.y = displayMetrics2.heightPixels / 20 * 2;
                                    FrameLayout frameLayout2 = new FrameLayout(this);
                                    FrameLayout.LayoutParams frames2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    frames2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    frameLayout2.setLayoutParams(frames2);
                                    LayoutInflater inflate2 = LayoutInflater.from(this);
                                    inflate2.inflate(R.layout.down_moving_arrow, frameLayout2);


                                    final ObjectAnimator[] arrowAnimator2 = new ObjectAnimator[1];
                                    wm.addView(frameLayout2, params2);
                                    Runnable r2 = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Here the whole window content moves 150 px down, not
                                            // only the arrow view, while the arrow view fades in
                                            // and out with the usual timing.
                                            arrowAnimator2[0] = ObjectAnimator.ofFloat(frameLayout2, "translationY", 150);
                                            arrowAnimator2[0].addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    final ObjectAnimator arrow1Animator;
                                                    arrow1Animator = ObjectAnimator.ofFloat(frameLayout2.findViewById(R.id.arrow1), "alpha", 0, 1);
                                                    arrow1Animator.setDuration(500);
                                                    arrow1Animator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            final ObjectAnimator arrow1Animator2;
                                                            arrow1Animator2 = ObjectAnimator.ofFloat(frameLayout2.findViewById(R.id.arrow1), "alpha", 1, 0);
                                                            arrow1Animator2.setDuration(500);
                                                            arrow1Animator2.start();
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {

                                                        }
                                                    });
                                                    arrow1Animator.start();
                                                }
                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    wm.removeViewImmediate(frameLayout2);

                                                }
                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            });
                                            arrowAnimator2[0].setDuration(1000);
                                            arrowAnimator2[0].start();

                                        }


                                    };
                                    Handler h2 = new Handler();
                                    h2.postDelayed(r2, 10);




                                    Path upboundary = new Path();
                                    DisplayMetrics displayMetrics3 = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics3);
                                    Cursor cursor4 = settingsfile.rawQuery("select * from settings", null);
                                    cursor4.moveToNext() ;
                                    // Example for a 1080 x 2400 screen and range 800: one 700 ms
                                    // stroke at x 540 from y 800 to y 1600. The vertical cases
                                    // send this single stroke, with no short second stroke.
                                    upboundary.moveTo(displayMetrics3.widthPixels / 2, displayMetrics3.heightPixels / 2 - cursor4.getInt(5) / 2);
                                    upboundary.lineTo(displayMetrics3.widthPixels / 2, displayMetrics3.heightPixels / 2 + cursor4.getInt(5) / 2);
                                    cursor4.close();
                                    GestureDescription.Builder up = new GestureDescription.Builder();
                                    up.addStroke(new GestureDescription.StrokeDescription(upboundary, 0, 700));
                                    dispatchGesture(up.build(), null, null);
                                    break;
                                // Direction 0 is the reverse of 180: a bottom-to-top swipe, an up
                                // arrow, and window content sliding 150 px up.
                                case 0:
                                    final WindowManager.LayoutParams params3 = new WindowManager.LayoutParams();
                                    params3.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params3.height = 1500;
                                    params3.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                    params3.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                    params3.format = PixelFormat.TRANSLUCENT;
                                    params3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    DisplayMetrics displayMetrics4 = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics4);
                                    // height - height / 10 * 9 is about a tenth of the height with
                                    // integer division: 2400 gives 240, and 2345 gives 2345 - 2106
                                    // = 239.
                                    params3.y = displayMetrics4.heightPixels - displayMetrics4.heightPixels / 10 * 9;

                                    final FrameLayout frameLayout3 = new FrameLayout(this);
                                    FrameLayout.LayoutParams frames3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    frames3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                    frameLayout3.setLayoutParams(frames3);
                                    LayoutInflater inflate3 = LayoutInflater.from(this);
                                    inflate3.inflate(R.layout.up_moving_arrow, frameLayout3);


                                    final ObjectAnimator[] arrowAnimator3 = new ObjectAnimator[1];
                                    wm.addView(frameLayout3, params3);
                                    Runnable r3 = new Runnable() {
                                        @Override
                                        public void run() {
                                            arrowAnimator3[0] = ObjectAnimator.ofFloat(frameLayout3, "translationY", -150);
                                            arrowAnimator3[0].addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {
                                                    final ObjectAnimator arrow1Animator;
                                                    arrow1Animator = ObjectAnimator.ofFloat(frameLayout3.findViewById(R.id.arrow1), "alpha", 0, 1);
                                                    arrow1Animator.setDuration(500);
                                                    arrow1Animator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            final ObjectAnimator arrow1Animator2;
                                                            arrow1Animator2 = ObjectAnimator.ofFloat(frameLayout3.findViewById(R.id.arrow1), "alpha", 1, 0);
                                                            arrow1Animator2.setDuration(500);
                                                            arrow1Animator2.start();
                                                        }

                                                        @Override
                                                        public void onAnimationCancel(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animator animator) {

                                                        }
                                                    });
                                                    arrow1Animator.start();
                                                }
                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    wm.removeViewImmediate(frameLayout3);

                                                }
                                                @Override
                                                public void onAnimationCancel(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animator) {

                                                }
                                            });
                                            arrowAnimator3[0].setDuration(1000);
                                            arrowAnimator3[0].start();

                                        }


                                    };
                                    Handler h3 = new Handler();
                                    h3.postDelayed(r3, 10);



                                    Path downboundary = new Path();
                                    Cursor cursor2 = settingsfile.rawQuery("select * from settings", null);
                                    cursor2.moveToNext() ;
                                    // Same two points as the 180 case with start and end swapped;
                                    // for height 2400 and range 800 the finger moves from y 1600
                                    // to y 800.
                                    downboundary.moveTo(displayMetrics4.widthPixels / 2, displayMetrics4.heightPixels / 2 + cursor2.getInt(5) / 2);
                                    downboundary.lineTo(displayMetrics4.widthPixels / 2, displayMetrics4.heightPixels / 2 - cursor2.getInt(5) / 2);
                                    cursor2.close();
                                    GestureDescription.Builder d = new GestureDescription.Builder();
                                    d.addStroke(new GestureDescription.StrokeDescription(downboundary, 0, 700));
                                    dispatchGesture(d.build(), null, null);
                                    break;
                            }
                            break;
                        case 2:
                            // Air touch: first a horizontal cursor, then a vertical one, then remove both
                            if (air_touch_x == 0) {
                                // Each wave moves on one stage. Wave A starts the horizontal
                                // sweep; wave B's near reading freezes it and its Continue only
                                // clears cursorismoving; wave C starts the vertical sweep; wave D
                                // freezes that and again only clears the flag; a fifth wave
                                // removes both cursors, while holding near after wave D taps where
                                // they cross.
                                if (cursorismoving == false) {
                                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    // The cursor window covers the whole screen and stays in
                                    // place; the translationX animation below moves its content,
                                    // the inflated cursor_hor layout.
                                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                    params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                    params.format = PixelFormat.TRANSLUCENT;
                                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    params.x = 0;
                                    params.y = 0;
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    wm.getDefaultDisplay().getMetrics(displayMetrics);

                                    cursor_hor_layout = new FrameLayout(this.getApplicationContext());
                                    FrameLayout.LayoutParams frames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    frames.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                                    cursor_hor_layout.setLayoutParams(frames);
                                    LayoutInflater inflate = LayoutInflater.from(this);
                                    inflate.inflate(R.layout.cursor_hor, cursor_hor_layout);
                                    // Any touch on this full-screen window cancels air touch: it
                                    // removes both cursor windows and clears the stage fields. The
                                    // vertical window may not exist yet, and the exception its
                                    // removal then throws is caught and printed.
                                    cursor_hor_layout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            wm.removeViewImmediate(cursor_hor_layout);
                                            cursor_hor_animator.cancel();
                                            try {
                                                wm.removeViewImmediate(cursor_ver_layout);
                                                cursor_ver_animator.cancel();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            air_touch_x =0;
                                            air_touch_y = 0;
                                            cursorismoving = false;
                                            return true;
                                        }
                                    });
                                    wm.addView(cursor_hor_layout, params);

                                    // Settings column 6 gives the sweep length in ms.
                                    Cursor cursor_code = settingsfile.rawQuery("select * from settings", null);
                                    cursor_code.moveToNext();
                                    int cursor_speed = cursor_code.getInt(6);
                                    cursor_code.close();
                                    // Sweeps from 0 to the screen width in bar_speed ms, for
                                    // example 3000 ms across 1080 px, then restarts from 0. It
                                    // repeats without end, so only a pause or a cancel stops it.
                                    cursor_hor_animator = ObjectAnimator.ofFloat(cursor_hor_layout, "translationX", displayMetrics.widthPixels);
                                    cursor_hor_animator.setDuration(cursor_speed);
                                    cursor_hor_animator.setRepeatCount(ValueAnimator.INFINITE);
                                    cursor_hor_animator.start();
                                    cursorismoving = true;
                                } else {
                                    // Reached when the near reading of this wave left air_touch_x
                                    // at 0, that is the cursor's X was 0; with the flag cleared
                                    // the next wave takes the first branch again.
                                    cursorismoving = false;
                                }
                            } else {
                                if (air_touch_y == 0) {
                                    if (cursorismoving == false){
                                        final WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
                                        params2.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        params2.height = WindowManager.LayoutParams.MATCH_PARENT;
                                        params2.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                                        params2.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                                        params2.format = PixelFormat.TRANSLUCENT;
                                        params2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                        DisplayMetrics displayMetrics = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(displayMetrics);

                                        // The vertical cursor mirrors the horizontal one: a
                                        // full-screen window whose content sweeps down by
                                        // translationY to the screen height, repeating without
                                        // end.
                                        cursor_ver_layout = new FrameLayout(this);
                                        FrameLayout.LayoutParams frames2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.MATCH_PARENT);
                                        frames2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                                        cursor_ver_layout.setLayoutParams(frames2);
                                        LayoutInflater inflate2 = LayoutInflater.from(this);
                                        inflate2.inflate(R.layout.cursor_ver, cursor_ver_layout);
                                        // Touching the vertical cursor window removes both cursor
                                        // windows and clears the stage fields.
                                        cursor_ver_layout.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                                wm.removeViewImmediate(cursor_hor_layout);
                                                wm.removeViewImmediate(cursor_ver_layout);
                                                cursor_ver_animator.cancel();
                                                air_touch_x = 0;
                                                air_touch_y = 0;
                                                cursorismoving = false;
                                                return true;
                                            }
                                        });
                                        wm.addView(cursor_ver_layout, params2);

                                        DisplayMetrics displayMetrics2 = new DisplayMetrics();
                                        wm.getDefaultDisplay().getMetrics(displayMetrics2);
                                        Cursor cursor_code = settingsfile.rawQuery("select * from settings", null);
                                        cursor_code.moveToNext();
                                        int cursor_speed = cursor_code.getInt(6);
                                        cursor_code.close();
                                        cursor_ver_animator = ObjectAnimator.ofFloat(cursor_ver_layout, "translationY", displayMetrics2.heightPixels);
                                        cursor_ver_animator.setDuration(cursor_speed);
                                        cursor_ver_animator.setRepeatCount(ValueAnimator.INFINITE);
                                        cursor_ver_animator.start();
                                        cursorismoving = true;
                                    } else {
                                        cursorismoving = false;
                                    }
                                } else {
                                    // Both positions stored and neither cursor sweeping: the wave
                                    // after the one that froze the vertical cursor removes both
                                    // windows without tapping, and cursorismoving stays false.
                                    if (cursorismoving == false){
                                        wm.removeViewImmediate(cursor_ver_layout);
                                        wm.removeViewImmediate(cursor_hor_layout);
                                        air_touch_x = 0;
                                        air_touch_y = 0;
                                    } else {
                                        cursorismoving = false;
                                    }
                                }
                            }
                            break;
                    }
                    cursor.close();
                }
                break;
            // Two waves rotate the swipe direction in gesture mode, whether or not the selector is
            // shown; in other modes nothing happens.
            case 2:
                Cursor cursor1 = statusfile.rawQuery("select * from state", null);
                cursor1.moveToNext();
                switch (cursor1.getInt(1)){
                    case 1:
                        // Rotate the gesture direction by 90 degrees
                        int current_direction = cursor1.getInt(2);
                        // Directions step 0, 90, 180, 270 and back to 0, and the bar window
                        // rotates by the same 90 degrees. A stored value outside those four still
                        // gets 90 added, but only the four have swipe cases.
                        if(current_direction != 270){
                            // The new angle is an int, so it goes into the SQL text as a plain
                            // number such as 180.
                            statusfile.execSQL("update state set gesture_direction=" + String.valueOf(current_direction +90));
                            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                            params.format = PixelFormat.TRANSLUCENT;
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(displayMetrics);
                            // The bar window is offset height / 15 down and height / 20 * 2
                            // across, both taken from the screen height: 160 and 240 px on a 2400
                            // px screen.
                            params.y = displayMetrics.heightPixels / 15;
                            params.x = displayMetrics.heightPixels / 20 * 2;
                            final FrameLayout frameLayout = new FrameLayout(this);
                            FrameLayout.LayoutParams frames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            frames.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                            frameLayout.setLayoutParams(frames);
                            LayoutInflater inflate = LayoutInflater.from(this);
                            inflate.inflate(R.layout.rotating_bar, frameLayout);

                            // Rotates the bar about its own centre from the old angle to the new
                            // one, for example 90 to 180, over 600 ms; the listener removes the
                            // window when the rotation ends.
                            final RotateAnimation rotateAnimation = new RotateAnimation(current_direction, current_direction + 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            wm.addView(frameLayout, params);
                            Runnable r1 = new Runnable() {
                                @Override
                                public void run() {
                                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            wm.removeViewImmediate(frameLayout);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    rotateAnimation.setDuration(600);
                                    frameLayout.findViewById(R.id.bar1).startAnimation(rotateAnimation);
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r1, 10);

                        }
                        else {

                            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                            params.format = PixelFormat.TRANSLUCENT;
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(displayMetrics);
                            params.y = displayMetrics.heightPixels / 15;
                            params.x = displayMetrics.heightPixels / 20 * 2;

                            final FrameLayout frameLayout = new FrameLayout(this);
                            FrameLayout.LayoutParams frames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            frames.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                            frameLayout.setLayoutParams(frames);
                            LayoutInflater inflate = LayoutInflater.from(this);
                            inflate.inflate(R.layout.rotating_bar, frameLayout);
                            // From 270 the stored direction wraps to 0 while the bar turns from
                            // 270 to 360, which draws the same as 0.
                            statusfile.execSQL("update state set gesture_direction=0");




                            final RotateAnimation rotateAnimation = new RotateAnimation(current_direction, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            wm.addView(frameLayout, params);


                            Runnable r1 = new Runnable() {
                                @Override
                                public void run() {
                                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            wm.removeViewImmediate(frameLayout);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    rotateAnimation.setDuration(600);
                                    frameLayout.findViewById(R.id.bar1).startAnimation(rotateAnimation);
                                }
                            };
                            Handler h = new Handler();
                            h.postDelayed(r1, 10);

                        }
                        break;

                }
                cursor1.close();
                break;
            case 3:
                // Toggle the mode selector overlay
                if (modeselectoron == false){
                    // Set before addView and cleared again if addView throws, so the flag follows
                    // whether the window is attached.
                    modeselectoron = true;
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
                    params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
                    params.format = PixelFormat.TRANSLUCENT;

                    mode_selector_layout = new FrameLayout(this);
                    // Any touch on the full-screen selector removes it; returning false leaves the
                    // event unconsumed.
                    mode_selector_layout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            wm.removeViewImmediate(mode_selector_layout);
                            modeselectoron = false;
                            return false;
                        }
                    });

                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    LayoutInflater inflate = LayoutInflater.from(this);
                    inflate.inflate(R.layout.mode_selector, mode_selector_layout);

                    try{wm.addView(mode_selector_layout, params);}catch (Exception e){
                        modeselectoron = false;
                        Toast.makeText(getApplicationContext(), "일시적인 오류가 발생했습니다. 앱을 다시 실행하세요\nA temporary error occured. Please relaunch this app", Toast.LENGTH_LONG).show();
                    }

                    // The mode is read once here, and the runnable uses this copy.
                    Cursor cursor = statusfile.rawQuery("select * from state", null);
                    cursor.moveToNext();
                    final int mode = cursor.getInt(1);
                    cursor.close();
                    // The selector starts at the icon of the current mode, using the same
                    // mode-to-icon mapping as the cycling code for one wave.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            switch (mode) {
                                case 1:
                                    final ObjectAnimator modeselector1;
                                    modeselector1 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView3).getX() + 50));
                                    modeselector1.setDuration(1000);
                                    modeselector1.start();
                                    break;
                                case 2:
                                    final ObjectAnimator modeselector2;
                                    modeselector2 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView4).getX() + 50));
                                    modeselector2.setDuration(1000);
                                    modeselector2.start();
                                    break;
                                case 3:
                                    final ObjectAnimator modeselector3;
                                    modeselector3 = ObjectAnimator.ofFloat(mode_selector_layout.findViewById(R.id.selector), "translationX", (int) (mode_selector_layout.findViewById(R.id.imageView5).getX() + 50));
                                    modeselector3.setDuration(1000);
                                    modeselector3.start();
                                    break;
                            }
                        }
                    };
                    Handler h2 = new Handler();
                    // The slide runs 50 ms after addView, and the icon positions are read at that
                    // moment rather than right after the window is added.
                    h2.postDelayed(r, 50);


                } else {
                    // Three waves while the selector is shown close it again.
                    wm.removeViewImmediate(mode_selector_layout);
                    modeselectoron = false;
                }
                break;

        }
        settingsfile.close();
        statusfile.close();
    }





    /**
     * Unregisters the proximity listener, and clearing running lets the next click event register
     * it again.
     */
    @Override
    public void onInterrupt() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorEventListener);
        this.running = false;
    }

    /**
     * Opens or creates the app-private database file; each call replaces the handle in the field,
     * so callers close it once their queries are done.
     */
    private void openSettings(){
        settingsfile = openOrCreateDatabase("settings.db", MODE_PRIVATE, null);
    }

    /**
     * Same for the state database, whose first row holds the mode in column 1 and the gesture
     * direction in column 2.
     */
    private void openStatus(){
        statusfile = openOrCreateDatabase("state.db", MODE_PRIVATE, null);
    }

    /**
     * Runs while the hand is away: each far reading restarts it, the next near reading cancels it,
     * and finishing calls Continue with the waves counted so far.
     */
    private class FarTimer extends CountDownTimer{
        public FarTimer(long millisInFuture,long countDownInterval){
            super(millisInFuture, countDownInterval);
        }
        public void onTick(long millisUntilFinished) {
            time++;

        }

        /**
         * The marker and timerend are set before Continue runs, so the next near reading skips
         * cancelling this timer and starts a new count.
         */
        public void onFinish() {
            timerend = true;
            time = swipe_o + 1;
            Continue();


        }
        /**
         * Cancels only when the timer has not finished, which time shows by not holding the far
         * finished marker.
         */
        public void cancelAndReset() {
            if (time != swipe_o+1) {
                cancel();
            }
        }
    }
    /**
     * Runs while the hand is near: a near reading starts it, a far reading cuts it short and
     * counts a wave, and finishing means the hand was held for the full length.
     */
    private class NearTimer extends CountDownTimer {
        public NearTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        public void onTick(long millisUntilFinished) {
            time++;
        }

        /**
         * The marker set here makes the next far reading count no wave, and timerend keeps that
         * reading from starting a far timer.
         */
        public void onFinish() {
            timerend = true;
            time = swipe_x + 1;
            openStatus();
            openSettings();
            // A held hand closes the mode selector if it is shown; otherwise it taps only in
            // air-touch mode and only when both cursors are frozen.
            if(modeselectoron == true){
                wm.removeViewImmediate(mode_selector_layout);
                modeselectoron = false;
            } else {
                Cursor cursor = statusfile.rawQuery("select * from state", null);
                cursor.moveToNext();
                switch (cursor.getInt(1)) {
                    case 2:
                        // Tap where the two cursors cross
                        if (air_touch_x != 0 && air_touch_y != 0) {
                            Path clicker = new Path();
                            // The tap is a 10 ms stroke one pixel long, from the horizontal
                            // cursor's X plus 7 and the vertical cursor's Y plus 107 to one pixel
                            // further on each axis.
                            clicker.moveTo(cursor_hor_layout.getX() + 7, cursor_ver_layout.getY() + 107);
                            clicker.lineTo(cursor_hor_layout.getX() + 8, cursor_ver_layout.getY() + 108);
                            GestureDescription.StrokeDescription gesturedescription = new GestureDescription.StrokeDescription(clicker, 0, 10);

                            GestureDescription.Builder sendclick = new GestureDescription.Builder();
                            sendclick.addStroke(gesturedescription);
                            // The cursor positions are already in the path, so the windows can be
                            // removed before the stroke is dispatched.
                            wm.removeViewImmediate(cursor_hor_layout);
                            wm.removeViewImmediate(cursor_ver_layout);
                            dispatchGesture(sendclick.build(), null, null);

                            air_touch_x = 0;
                            air_touch_y = 0;
                            cursorismoving = false;
                        }
                        break;
                }
                cursor.close();
            }
            settingsfile.close();
            statusfile.close();

        }
        /**
         * A near phase cut short counts as a wave: with near length 500 ms and the hand leaving
         * after 200 ms, count goes from 0 to 1. If the timer already finished, time holds the near
         * marker and nothing is counted or cancelled.
         */
        public void cancelAndReset() {
            if (time != swipe_x+1) {
                count++;
                Log.d("TIMER", String.valueOf(count));
                cancel();


            }
        }
    }
    /**
     * Its finish repeats NearTimer's held-hand action: it closes the selector, or in air-touch
     * mode with both cursors frozen taps at their crossing and removes them. It leaves time,
     * timerend and cursorismoving unchanged.
     */
    private class GestureResetTimer extends CountDownTimer {

        public GestureResetTimer(long l, long v) {
            super(l, v);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            openStatus();
            openSettings();
            if (modeselectoron == true) {
                wm.removeViewImmediate(mode_selector_layout);
                modeselectoron = false;
            } else {
                Cursor cursor = statusfile.rawQuery("select * from state", null);
                cursor.moveToNext();
                switch (cursor.getInt(1)) {
                    case 2:
                        // Same crossing point and 10 ms stroke as in NearTimer.onFinish, with both
                        // windows removed after their positions are read.
                        if (air_touch_x != 0 && air_touch_y != 0) {
                            Path clicker = new Path();
                            clicker.moveTo(cursor_hor_layout.getX() + 7, cursor_ver_layout.getY() + 107);
                            clicker.lineTo(cursor_hor_layout.getX() + 8, cursor_ver_layout.getY() + 108);
                            GestureDescription.StrokeDescription gesturedescription = new GestureDescription.StrokeDescription(clicker, 0, 10);

                            GestureDescription.Builder sendclick = new GestureDescription.Builder();
                            sendclick.addStroke(gesturedescription);
                            wm.removeViewImmediate(cursor_hor_layout);
                            wm.removeViewImmediate(cursor_ver_layout);
                            dispatchGesture(sendclick.build(), null, null);

                            air_touch_x = 0;
                            air_touch_y = 0;
                        }
                        break;
                }
                cursor.close();
            }
            settingsfile.close();
            statusfile.close();
        }
    }
}
