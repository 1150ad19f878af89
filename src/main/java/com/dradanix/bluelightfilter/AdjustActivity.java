/*
 * Lets the user tune the screen filter from a small panel with a color picker and opacity bar, two
 * fixed color presets and a power toggle. Chosen colors are written to PreferenceManager and
 * announced with a color_change broadcast. On/off requests go out as filter_on_off broadcasts
 * carrying an is_on extra. Picker changes are debounced through one Handler so a quick drag causes
 * a single save, and each action ends by refreshing the power icon from the stored on/off flag.
 */
package com.dradanix.bluelightfilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.dradanix.bluelightfilter.utils.PreferenceManager;

public class AdjustActivity extends Activity {

    /**
     * Latest color from the picker waiting for the delayed save; colorChangeRunnble reads it when
     * it fires.
     */
    private int color;
    private ColorPicker picker;
    private OpacityBar opacityBar;
    private SaturationBar saturationBar;
    private ImageView btnPower;
    private Handler handler = new Handler();
    /**
     * Saves color, broadcasts the change, then refreshes the icon; it runs only when posted
     * through handler, so removeCallbacks can cancel a pending run.
     */
    private Runnable colorChangeRunnble = new Runnable() {
        @Override
        public void run() {
            PreferenceManager.getInstance(AdjustActivity.this).setFilterColor(color);
            sendBroadcast(new Intent("com.dradanix.bluelightfilter.color_change"));
            displayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        btnPower = (ImageView) findViewById(R.id.btn_power);
        ImageView btnSetting = (ImageView) findViewById(R.id.btn_setting);
        RelativeLayout outsideContainer = (RelativeLayout) findViewById(R.id.outside_container);
        // Consume clicks inside the container so they don't close the activity
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        outsideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the area outside the panel closes the activity.
                finish();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdjustActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity in the task and closes activities
                // above it, rather than stacking a new copy; this activity then finishes itself.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        displayButton();
        btnPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent("com.dradanix.bluelightfilter.filter_on_off");
                // The request asks for the opposite of the stored flag; this activity never writes
                // the flag itself and only reads it back in displayButton.
                i.putExtra("is_on", !PreferenceManager.getInstance(AdjustActivity.this).getFilterONOFF());
                sendBroadcast(i);
                displayButton();
            }
        });
        findViewById(R.id.dark).setOnClickListener(colorClickListener);
        findViewById(R.id.bluelight).setOnClickListener(colorClickListener);
        picker = (ColorPicker) findViewById(R.id.picker);
        opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        SVBar svBar = (SVBar) findViewById(R.id.svbar);
        ValueBar valueBar = (ValueBar) findViewById(R.id.valuebar);
        // Only the opacity bar is left visible; the hidden bars and picker stay attached to each
        // other so the picker keeps working with them.
        svBar.setVisibility(View.GONE);
        saturationBar.setVisibility(View.GONE);
        valueBar.setVisibility(View.GONE);
        picker.setVisibility(View.GONE);
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.addSaturationBar(saturationBar);
        picker.addValueBar(valueBar);

        //To get the color
        picker.getColor();

        // The stored color is loaded after all bars are attached, so they start from the same
        // value.
        picker.setColor(PreferenceManager.getInstance(this).getFilterColor());

        //Hide the old selected color in the center
        picker.setShowOldCenterColor(false);

        //adds listener to the colorpicker
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int colorParam) {
                // Changes are accepted only while the opacity bar reads below 200; at 200 or more
                // the picked color is dropped and nothing is saved or broadcast.
                if(opacityBar.getOpacity()<200) {
                    color = colorParam;
                    // Each change restarts the one-second timer: changes at 0, 300 and 800 ms give
                    // one save at 1800 ms with the 800 ms color.
                    handler.removeCallbacks(colorChangeRunnble);
                    handler.postDelayed(colorChangeRunnble, 1000);
                }
            }
        });

    }

    private void displayButton() {
        // The icon reads the stored flag 500 ms later rather than at once, so it shows whatever
        // state is stored at that moment, not the state at the time of the tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PreferenceManager.getInstance(AdjustActivity.this).getFilterONOFF()) {
                    btnPower.setImageResource(R.drawable.ic_power_on);
                } else {
                    btnPower.setImageResource(R.drawable.ic_power);
                }
            }
        }, 500);
    }

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picking a preset always turns the filter on before applying the color.
            Intent i = new Intent("com.dradanix.bluelightfilter.filter_on_off");
            i.putExtra("is_on", true);
            sendBroadcast(i);
            // Either preset writes its fixed color straight to storage and broadcasts it without
            // the one-second delay, then moves the picker to the stored value.
            int color = 966487296;
            if(v.getId()==R.id.dark) color = 1275789312;
            PreferenceManager.getInstance(AdjustActivity.this).setFilterColor(color);
            sendBroadcast(new Intent("com.dradanix.bluelightfilter.color_change"));
            picker.setColor(PreferenceManager.getInstance(AdjustActivity.this).getFilterColor());
            displayButton();
        }
    };
}
