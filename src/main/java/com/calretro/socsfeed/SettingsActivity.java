/*
 * Provides a settings screen with one switch that stores whether exiting needs confirmation.
 * onCreate finds the switch, attaches a listener that writes every change through
 * Shared_Preferences, and then sets the switch from the stored value.
 */
package com.calretro.socsfeed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SettingsActivity extends AppCompatActivity {

    private Switch sP_S_cofirm_on_exit;

    private Shared_Preferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sharedpreferences = new Shared_Preferences();

        ReferencesToGUI();
        Switch_ConfirmOnExit();
        loading_exit_switch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void ReferencesToGUI() {
        sP_S_cofirm_on_exit = findViewById(R.id.sP_S_cofirm_on_exit);
    }


    /**
     * Writes isChecked straight to storage on each change, whether it comes from a user tap or
     * from setChecked.
     */
    protected void Switch_ConfirmOnExit() {

        sP_S_cofirm_on_exit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    sharedpreferences.Exit_Confirmation(getApplicationContext(), true);
                } else {
                    sharedpreferences.Exit_Confirmation(getApplicationContext(), false);
                }
            }

        });
    }


    /**
     * Runs after the listener is attached, so setChecked can fire it and write back the value just
     * read, which leaves storage unchanged.
     */
    private void loading_exit_switch(){
        // Exit_getValue returns true when nothing is stored yet, so on a first launch the switch
        // is shown on.
        boolean pref = sharedpreferences.Exit_getValue(this);
        if (pref == true) {
            sP_S_cofirm_on_exit.setChecked(true);
        } else {
            sP_S_cofirm_on_exit.setChecked(false);

        }
    }

}
