package com.prinodex.checkmark.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Sets the layout and the action bar title of each screen; up and back close the screen unless
 * the screen handles the back press itself.
 */
public abstract class BaseActivity extends AppCompatActivity {

    abstract int getLayout();

    abstract String getTitleText();

    abstract boolean showBackButton();

    abstract boolean handledBackButtonPress();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitleText());
            actionBar.setDisplayHomeAsUpEnabled(showBackButton());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!handledBackButtonPress()) {
            super.onBackPressed();
        }
    }
}
