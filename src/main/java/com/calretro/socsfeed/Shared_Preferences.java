/*
 * Stores two boolean flags, exit confirmation and server registration, each in its own private
 * preference file under its own key. Setters save through apply, which writes in the background,
 * and getters read the same file and return true when the key was never written. The class keeps
 * no state of its own, so any instance reads and writes the same values.
 */
package com.calretro.socsfeed;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared_Preferences {

    /**
     * File names and keys must stay unchanged, or values saved in earlier runs are no longer
     * found.
     */
    public static final String EXIT_CONFIRMATION = "ExitConf";
    public static final String EXITCONF_KEY = "ExitConfKey";

    public static final String REGISTRATION_CONFIRMATION = "RegistrationConf";

    public static final String REGCONF_KEY = "RegConfKey";



    public void Exit_Confirmation(Context context, Boolean state){

        SharedPreferences settings_Exit = context.getSharedPreferences(EXIT_CONFIRMATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_Exit = settings_Exit.edit();

        editor_Exit.putBoolean(EXITCONF_KEY, state);
        editor_Exit.apply();
    }

    public Boolean Exit_getValue(Context context){
        SharedPreferences settings_Exit = context.getSharedPreferences(EXIT_CONFIRMATION, Context.MODE_PRIVATE);
        return settings_Exit.getBoolean(EXITCONF_KEY, true);
    }



    //SERVER REGISTRATION
    public void registration_Confirmation(Context context, Boolean state){

        SharedPreferences serverRegistration_Conf = context.getSharedPreferences(REGISTRATION_CONFIRMATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_serverRegistration_Conf = serverRegistration_Conf.edit();
        editor_serverRegistration_Conf.putBoolean(REGCONF_KEY, state);
        editor_serverRegistration_Conf.apply();

    }

    /**
     * Like Exit_getValue, this returns true when no value has been stored.
     */
    public Boolean registration_getValue(Context context){

        SharedPreferences serverRegistration_Conf = context.getSharedPreferences(REGISTRATION_CONFIRMATION, Context.MODE_PRIVATE);
        return serverRegistration_Conf.getBoolean(REGCONF_KEY, true);
    }





}
