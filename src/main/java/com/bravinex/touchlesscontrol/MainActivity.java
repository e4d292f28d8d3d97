/*
 * Shows a live proximity readout and the app's gesture settings pages from one activity. onCreate
 * registers for proximity events, builds one shared range dialog and asks for storage permission;
 * when permission is granted, the callback seeds one row in a settings table in settings.db and
 * one row in a state table in state.db. The page methods swap the content layout, rebind views,
 * read values from the first settings row by column index and write edits back with UPDATE
 * statements that have no WHERE clause. A near reading starts a 3000 ms countdown and a far
 * reading shows how long it ran. The switches mirror whether this package's accessibility service
 * is enabled.
 */
package com.bravinex.touchlesscontrol;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

/**
 * The activity is its own proximity listener. Page methods replace the whole content view, so
 * every view field is looked up again after each swap; a reference from an earlier layout points
 * at a view that is no longer shown.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {
    SensorManager sensorManager;
    Sensor proximitysensor;
    TextView approx,holdtime;
    ImageView imageView;
    WindowManager wm;
    /**
     * Shared by both branches of onSensorChanged: a near reading starts it and a far reading reads
     * it and cancels it.
     */
    MyCountDownTimer timer;
    TextView xspeed;
    //scrollpage
    TextView scrollrange_X,scrollrange_Y;
    FrameLayout indicatebar;
    //Context
    Context context=null;
    /**
     * Filled once in onCreate and used only to place the preview toasts.
     */
    DisplayMetrics metrics;
    int range_progress=0;
    /**
     * One dialog serves both axes; adjust_x decides whether the slider edits the X or the Y range.
     */
    Dialog dialog=null;
    /**
     * Opened and closed around each use rather than held open, so every handler reopens
     * settings.db by name.
     */
    SQLiteDatabase settingsfile,statusfile;
    Button viewmainactivity;
    /**
     * adjust_x is true for the X range (bar width) and false for the Y range (bar height); the
     * swipe buttons set it before they show the dialog. master_enabled caches the last
     * accessibility check and presets each page's switch.
     */
    boolean adjust_x=true,master_enabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); //초기엔 mainpannel

        // Checked before the switch is bound, so the switch starts in the current state.
        master_enabled = checkAccessibility();

        Switch switch1 = findViewById(R.id.master_switch);
        if (master_enabled ){
            switch1.setChecked(true);
        }else{
            switch1.setChecked(false);
        }
        // Every toggle opens the system accessibility settings. startActivity returns at once, so
        // the check that follows sees the state at toggle time, and the switch is set back to that
        // state instead of keeping the user's flip.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                if(checkAccessibility()){switch1.setChecked(true);}else{switch1.setChecked(false);}

                }
        });
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // A 3000 ms run with a 1 ms requested tick; each tick records the remaining time that
        // getElapsedTime uses.
        timer = new MyCountDownTimer(3000, 1);
        //instance


        approx=findViewById(R.id.approx);
        holdtime=findViewById(R.id.holdtime);
        imageView=findViewById(R.id.approx_ok);


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The answer arrives in onRequestPermissionsResult, which is where the databases are
        // created.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

        proximitysensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Registered here for the first display and again in onResume; onStop removes it.
        sensorManager.registerListener(this, proximitysensor, SensorManager.SENSOR_DELAY_NORMAL);


        context=MainActivity.this;
        metrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        //init dialog
        dialog = new Dialog(this);
        dialog.setTitle("set X range");
        dialog.setContentView(R.layout.adjust_range);
        final SeekBar seekBar = dialog.findViewById(R.id.adjustBar);
        // The same slider serves both axes; its maximum and start value are set by the swipe
        // buttons just before the dialog opens.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                TextView textview = dialog.findViewById(R.id.adjust_value);
                textview.setText(Integer.toString(progress) + " px");
                // range_progress holds the last progress value. The confirm button writes it to the
                // column chosen by adjust_x.
                range_progress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Shows a preview bar as wide or as tall as the chosen value in pixels. On a 1080×2400
            // screen the X bar sits at the top, 2400/15 = 160 px down, and the Y bar sits at the
            // left edge, 1080/30 = 36 px in.
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toast toast = new Toast(getApplicationContext());
                if(adjust_x==true)
                {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_bar_x, null);

                    LinearLayout rect1 = layout.findViewById(R.id.x_bar_1);
                    TextView cornerView = rect1.findViewById(R.id.bar_width);
                    cornerView.setWidth(seekBar.getProgress());
                    toast.setView(layout);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            metrics.heightPixels / 15);
                }
                else
                {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_bar_y, null);

                    LinearLayout rect1 = layout.findViewById(R.id.y_bar_1);
                    TextView cornerView = rect1.findViewById(R.id.bar_height);
                    cornerView.setHeight(seekBar.getProgress());
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT, metrics.widthPixels / 30, 0);


                }


                toast.show();
            }
        });

        // Writes the last slider value into one range column. range_progress is an int, so the
        // statement stays numeric; with 540 it becomes "update settings set swipe_range_x=540".
        // SQLite column names ignore case, so this matches the swipe_range_X column created at
        // setup.
        final Button btn = dialog.findViewById(R.id.confirmbtn);
        btn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {

                settingsfile=openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                if(adjust_x ==true) {
                    settingsfile.execSQL("update settings set swipe_range_x=" + String.valueOf(range_progress));
                    scrollrange_X.setText(String.valueOf(range_progress));
                }
                else
                {
                    settingsfile.execSQL("update settings set swipe_range_y=" + String.valueOf(range_progress));
                    scrollrange_Y.setText(String.valueOf(range_progress));
                }
                // The label was already refreshed above, so the swipe page shows the new value
                // without another read.
                dialog.dismiss();
                settingsfile.close();
            }
        });
        Button btn2 = dialog.findViewById(R.id.cancelbtn);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes nothing. The next open sets the slider back from the stored value.
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows a progress dialog for 500 ms. The local dialog hides the shared field, and the Handler
     * posts the dismiss to the thread that made it.
     */
    public void enable(View view)
    {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.show();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 500);
    }



    /**
     * Draws the same preview bar as the slider's release handler, but sizes it from the value on
     * the swipe page label. That label was filled from the database, so the preview shows the
     * stored range when the dialog opens.
     */
    private void defineWindow()
    {
        Toast toast = new Toast(this);
        LayoutInflater inflater = getLayoutInflater();

        if(adjust_x==true)
        {
            View layout = inflater.inflate(R.layout.toast_bar_x, null);

            LinearLayout rect1 = layout.findViewById(R.id.x_bar_1);
            TextView cornerView = rect1.findViewById(R.id.bar_width);
            // Integer.decode parses the label text that String.valueOf wrote from the stored int.
            cornerView.setWidth(Integer.decode(scrollrange_X.getText().toString()));
            toast.setView(layout);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, metrics.heightPixels / 15);
        }
        else
        {
            View layout = inflater.inflate(R.layout.toast_bar_y, null);

            LinearLayout rect1 = layout.findViewById(R.id.y_bar_1);
            TextView cornerView = rect1.findViewById(R.id.bar_height);
            cornerView.setHeight(Integer.decode(scrollrange_Y.getText().toString()));
            toast.setView(layout);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT, metrics.widthPixels / 30, 0);
        }


        toast.show();


    }

    /* proximitysensor method*/


    public void onSensorChanged(SensorEvent event) {
        // Treats a reading of exactly 0 as near and any other value as far.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] == 0) {
                approx.setText("근접");
                // start() begins a fresh 3000 ms run from now, so a repeated near reading restarts
                // the count.
                timer.start();
                imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.approx_ok));

            } else {
                approx.setText("-");


                int heldTime = 0;
                try {
                    // Read the elapsed time before cancel(), so the value comes from the run that
                    // just ended. If this throws, heldTime stays 0 and 0 is shown.
                    heldTime = timer.getElapsedTime();
                    timer.cancel();
                }
                catch(Exception e ){
                }

                // Shown in milliseconds and never above 3000. For example, a far reading about 1.2
                // s after near, with the last tick at 1800, shows 1200.
                holdtime.setText(String.valueOf(heldTime));
                imageView.setBackground(ContextCompat.getDrawable(this, R.drawable.approx_not));

            }
        }

    }

    public void onAccuracyChanged(Sensor s, int accuracy)
    {

    }

    @Override
    protected void onDestroy()
    {
        // onStop has normally removed the listener already; this call covers the case where it is
        // still registered.
        sensorManager.unregisterListener(this,proximitysensor);
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // Paired with the registration in onResume, so no readings arrive while the activity is
        // not visible.
        sensorManager.unregisterListener(this,proximitysensor);
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        sensorManager.registerListener(this,proximitysensor,SensorManager.SENSOR_DELAY_NORMAL);
        // Runs on every resume, including the return from the accessibility settings, so the
        // prompt shows again until the service is on.
        if(checkAccessibility()==false) {
            master_enabled=false;
            // context is the activity itself, set in onCreate, which an AlertDialog needs for its
            // window.
            AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
            alertbox.setTitle("접근성 권한 필요 Accessibility Permission Required");
            alertbox.setMessage("터치 및 스크롤 기능을 사용하려면 접근성 권한이 *반드시* 필요합니다. \n'OK'버튼을 누르면 접근성 설정 화면으로 이동합니다. \n\n 설정방법 : 접근성 > 서비스 목록에서 TWT 선택 > 활성화 스위치 \n ------------- \n For using touch and scroll function, you *must* grant accessibility permission. Press OK button to go to accessibility settings page. \n\n How To : Accessibility > Select TWT at list > Toggle switch to enable");
            alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String msg = getResources().getString(R.string.accessibilitymessage);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));

                }
            });
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // EXIT closes this activity instead of just closing the prompt.
            alertbox.setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertbox.create().show();
        }
        else{
            master_enabled=true;
        }
        super.onResume();
    }
    /**
     * Wraps CountDownTimer so a caller can ask how long a run has lasted rather than how long is
     * left.
     */
    private class MyCountDownTimer extends CountDownTimer
    {
        /**
         * Set by onFinish and cleared on the first tick of the next run.
         */
        boolean finished=false;
        /**
         * Keeps the last remaining time reported by onTick. Before the first tick of a run it
         * still holds the previous run's value, or 0 before any tick at all; with 0,
         * getElapsedTime returns starttime.
         */
        long millisuntilfinished;
        /**
         * The total run length given to the constructor, 3000 here, kept because CountDownTimer
         * does not expose it.
         */
        long starttime;
        public MyCountDownTimer(long millisInFuture, long countDownInterval) // 지속 시간 , 인터벌 간격
        {
            super(millisInFuture,countDownInterval); // main타이머 생성자 호출
            starttime = millisInFuture;
        }
        /**
         * Called on each tick with the time remaining in the run.
         */
        public void onTick(long millisUntilFinished)
        {
            // 틱 간격마다 실행되는 부분 millisUntilFinished : 지속시간 이후 실행 시간
            millisuntilfinished=millisUntilFinished;
            // Clears the flag left by an earlier run on the first tick after a restart. Until that
            // tick arrives, getElapsedTime still returns starttime.
            if(finished){finished=false;}
        }
        /**
         * Marks the full run as spent, so a far reading after 3 s shows starttime.
         */
        public void onFinish()
        {
            finished=true;

        }

        /**
         * Returns the milliseconds elapsed since start(), not the time left. For example, with
         * starttime 3000 and a last tick at 2200, it returns 800. Once onFinish has run, it
         * returns starttime.
         */
        public int getElapsedTime(){
            int elapsedTime=0;
            if(!finished){
                // The long difference fits an int because it is never larger than starttime.
                elapsedTime = (int) (starttime-millisuntilfinished);
            }else { elapsedTime = (int) starttime;}

            return elapsedTime;
        }
    }

    /**
     * Asks only for enabled spoken-feedback services and reports true if one belongs to this app's
     * package. An empty list gives false.
     */
    private boolean checkAccessibility(){
        boolean enabled = false;
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> infolist = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for(int i=0;i<infolist.size();i++){
            if(infolist.get(i).getResolveInfo().serviceInfo.packageName.equals(getApplication().getPackageName() ))
            {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    /**
     * Only the first result is checked. A denial, or an empty result from a cancelled request,
     * shows a message and closes the activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //request result;
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED )
        {
            Log.v("INF","setting up database");
            File file = new File("settings.db");
            if(!file.exists())
            {
                settingsfile=openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                statusfile=openOrCreateDatabase("state.db",MODE_PRIVATE,null);
                // Column order sets the indexes that the page methods read: 0 _id, 1 time_hover, 2
                // swipe_x, 3 swipe_o, 4 swipe_range_X, 5 swipe_range_Y, 6 bar_speed.
                settingsfile.execSQL("create table if not exists settings(_id integer primary key autoincrement, time_hover integer, swipe_x integer, swipe_o integer, swipe_range_X integer, swipe_range_Y integer, bar_speed integer);");
                // Seeds the defaults: hover 200, hold 500, release 400, both swipe ranges 1000 px
                // and bar speed 1000.
                settingsfile.execSQL("insert into settings(time_hover, swipe_x, swipe_o, swipe_range_X, swipe_range_Y, bar_speed) " +
                        "values (200, "+
                        "500, " +
                        "400, " +
                        "1000, " +
                        "1000, " +
                        "1000);");
                // The settings handle is closed before the state database is set up; statusfile is
                // a separate handle.
                settingsfile.close();
                statusfile.execSQL("create table if not exists state(_id integer primary key autoincrement, current_Mode integer, gesture_direction double);");
                // The state row starts with current_Mode 1 and gesture_direction 0.
                statusfile.execSQL("insert into state(current_Mode, gesture_direction) values (1, 0);");
                statusfile.close();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(),"정상적인 앱 동작을 위한 필수적인 권한입니다.\n 충돌을 방지하기 위하여 앱을 종료합니다.",Toast.LENGTH_LONG).show();
            finish();
        }

    }


    /**
     * Goes back to the home layout and rebinds the three views that onSensorChanged writes to;
     * without this, proximity updates would go to views from the old layout.
     */
    public void pagemain(View view)
    {
        //switch the page to home
        setContentView(R.layout.activity_main);
        approx=findViewById(R.id.approx);
        holdtime=findViewById(R.id.holdtime);
        imageView=findViewById(R.id.approx_ok);


        Switch switch1 = findViewById(R.id.master_switch);
        if (master_enabled ){
            switch1.setChecked(true);
        }else{
            switch1.setChecked(false);
        }
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                if(checkAccessibility()){switch1.setChecked(true);}else{switch1.setChecked(false);}

            }
        });
    }

    /**
     * Shows the swipe page, fills both range labels from columns 4 and 5 of the first settings
     * row, and binds the two edit buttons to the shared range dialog.
     */
    public void swipepage(View view)
    {
        setContentView(R.layout.activity_swipe);
        Switch switch2 = findViewById(R.id.switch2);
        if (master_enabled ){
            switch2.setChecked(true);
        }else{
            switch2.setChecked(false);
        }
        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                if(checkAccessibility()){switch2.setChecked(true);}else{switch2.setChecked(false);}

            }
        });

        scrollrange_X=findViewById(R.id.scrollrange_x);
        scrollrange_Y=findViewById(R.id.scrollrange_y);
        //fetch db
        settingsfile = openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
        Cursor cursor = settingsfile.rawQuery("select * from settings",null);
        // Moves to the first row. If the table is empty, moveToNext returns false and the getInt
        // calls that follow throw.
        cursor.moveToNext();
        scrollrange_X.setText(String.valueOf(cursor.getInt(4)));
        scrollrange_Y.setText(String.valueOf(cursor.getInt(5)));
        cursor.close();
        settingsfile.close();

        Button btn2= findViewById(R.id.swipe_button_1);
        Button btn3= findViewById(R.id.swipe_button_2);
        // Sets up the shared dialog for X. The slider's maximum is the screen width, so on a 1080
        // px wide screen with 1000 stored, the bar starts at 1000 of 1080. setProgress fires
        // onProgressChanged when the value changes, which updates the label and range_progress.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjust_x=true;
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                SeekBar sb = dialog.findViewById(R.id.adjustBar);
                sb.setMax(metrics.widthPixels);

                settingsfile= openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                Cursor cursor = settingsfile.rawQuery("select * from settings",null);
                cursor.moveToNext();
                sb.setProgress(cursor.getInt(4));
                cursor.close();
                dialog.show();
                // Shows the preview bar at the stored width while the dialog opens.
                defineWindow();
                settingsfile.close();
            }
        });
        // Same as the X button but for Y: the maximum is the screen height and the start value
        // comes from column 5.
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adjust_x=false;
                DisplayMetrics metrics2 = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics2);
                SeekBar sb = dialog.findViewById(R.id.adjustBar);
                sb.setMax((metrics2.heightPixels));
                settingsfile= openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                Cursor cursor = settingsfile.rawQuery("select * from settings",null);
                cursor.moveToNext();
                sb.setProgress(cursor.getInt(5));
                cursor.close();
                dialog.show();
                defineWindow();
                settingsfile.close();
            }
        });
    }

    /**
     * Shows the touch page with bar_speed from column 6 and offers a dialog to change it.
     */
    public void touchpage(View view)
    {
        setContentView(R.layout.activity_touch);

        Switch switch3 = findViewById(R.id.switch3);
        if (master_enabled ){
            switch3.setChecked(true);
        }else{
            switch3.setChecked(false);
        }
        switch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                if(checkAccessibility()){switch3.setChecked(true);}else{switch3.setChecked(false);}

            }
        });

        xspeed=findViewById(R.id.xspeed);
        //fetch db
        settingsfile = openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
        Cursor cursor = settingsfile.rawQuery("select * from settings",null);
        cursor.moveToNext();
        int bar_speed=cursor.getInt(6);
        cursor.close();
        xspeed.setText(String.valueOf(bar_speed));
        settingsfile.close();

        Button btn1 = findViewById(R.id.change_speed);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on each click, so no state carries over between opens.
                final Dialog dialog2 = new Dialog(context);
                dialog2.setContentView(R.layout.adjust_duration);
                Button okbtn = dialog2.findViewById(R.id.okbtn);
                okbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        settingsfile= openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                        EditText editText = dialog2.findViewById(R.id.editText);
                        // The text goes in as a bound argument. Because the column has integer
                        // affinity, numeric text such as "800" is stored as the integer 800.
                        settingsfile.execSQL("update settings set bar_speed=?", new Object[]{editText.getText().toString()});
                        // The label shows the raw text typed, not a value read back from the
                        // table.
                        xspeed.setText(editText.getText().toString());
                        settingsfile.close();

                        dialog2.dismiss();
                    }
                });
                Button btn2 = dialog2.findViewById(R.id.cancelbtn);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog2.dismiss();
                    }
                });
                dialog2.show();
            }
        });

    }

    /**
     * Shows the sensor settings page with the stored hold and release durations.
     */
    public void settingspage(View view)
    {
        setContentView(R.layout.activity_sensor_settings);
        settingsfile = openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
        Cursor cursor = settingsfile.rawQuery("select * from settings",null);
        cursor.moveToNext();
        // Column 2 is swipe_x, the hold, and column 3 is swipe_o, the release.
        int highest_dur_hold=cursor.getInt(2);
        int highest_dur_release=cursor.getInt(3);
        cursor.close();

        TextView text_hold=findViewById(R.id.text_hold);
        TextView text_release=findViewById(R.id.text_release);
        text_hold.setText(Integer.toString(highest_dur_hold)+" ms");
        text_release.setText(Integer.toString(highest_dur_release)+" ms");
        settingsfile.close();
    }

    /**
     * Edits the hold and release durations together in a two-field dialog.
     */
    public void recelibrate(View view)
    {


        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.adjust_duration_dual);

        Button btn = dialog.findViewById(R.id.cancelbtn_dual);
        btn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btn2 = dialog.findViewById(R.id.okbtn_dual);
        btn2.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                settingsfile= openOrCreateDatabase("settings.db",MODE_PRIVATE,null);
                final EditText holdval = dialog.findViewById(R.id.hold_dual);
                final EditText releaseval= dialog.findViewById(R.id.release_dual);
                // Both updates use bound arguments, one column per statement, with no WHERE
                // clause, so every row changes.
                settingsfile.execSQL("update settings set swipe_x=?", new Object[]{holdval.getText().toString()});
                settingsfile.execSQL("update settings set swipe_o=?", new Object[]{releaseval.getText().toString()});
                // Reads the row back so the labels show what SQLite stored rather than the raw
                // text typed.
                Cursor cursor = settingsfile.rawQuery("select * from settings",null);
                cursor.moveToNext();
                // These lookups go through the activity's current layout, so the sensor settings
                // page must be the one showing or findViewById returns null.
                TextView text_hold=findViewById(R.id.text_hold);
                TextView text_release=findViewById(R.id.text_release);
                text_hold.setText(Integer.toString(cursor.getInt(2))+" ms");
                text_release.setText(Integer.toString(cursor.getInt(3))+" ms");
                cursor.close();
                settingsfile.close();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
