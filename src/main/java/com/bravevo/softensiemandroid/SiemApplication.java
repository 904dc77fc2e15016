/*
 * Initialises the Printooth printer library once as the application process starts.
 */
package com.bravevo.softensiemandroid;

import android.app.Application;

import com.mazenrashed.printooth.Printooth;

public class SiemApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        Printooth.INSTANCE.init(this);
    }
}
