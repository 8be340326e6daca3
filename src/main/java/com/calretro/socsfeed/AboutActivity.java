/*
 * Shows the about screen and opens an external profile link in whatever app handles web URLs.
 */
package com.calretro.socsfeed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method is public and takes a View, so a layout onClick attribute can call it;
     * startActivity throws if no app can handle the URL.
     */
    public void GoToLinkedin(View view) {
        Intent linkedinURL = new Intent(Intent.ACTION_VIEW);
        linkedinURL.setData(Uri.parse("https://lk.linkedin.com/in/example-author"));
        startActivity(linkedinURL);
    }
}
