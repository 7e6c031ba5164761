/*
 * Sets up the state every screen shares when it is created: the host activity and application, the
 * default preferences, and a snapshot of the current date and time. It registers the screen with
 * HAPI on create and on resume, and wires the toolbar each time a layout is set. Subclasses call
 * super.onCreate before setContentView, so these fields are ready by the time the toolbar is
 * looked up.
 */
package com.talbefen.moveon_android.acore.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.api.HAPI;

import java.util.Calendar;

/**
 * Every screen's base: the default preferences (the store HAPI reads), the application, the
 * toolbar of layouts that have one (ui_toolbar), today's date and time, and small view helpers.
 */
public class BaseActivity extends AppCompatActivity {
    public SharedPreferences _SharedPreferences;
    /**
     * The same preferences object as _SharedPreferences under a second name; both refer to one
     * store.
     */
    public SharedPreferences _mSharedPreferences;
    public BaseApplication _Application;
    public Activity _Activity;
    public Toolbar _Toolbar;
    /**
     * Read once in onCreate and not refreshed, so a screen left open past midnight keeps the
     * earlier date.
     */
    public int _mCurrentYear, _mCurrentMonth, _mCurrentDay, _mCurrentHour, _mCurrentMinutes, _mCurrentSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _Activity = this;
        _Application = (BaseApplication) getApplication();
        _SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        _mSharedPreferences = _SharedPreferences;
        Calendar now = Calendar.getInstance();
        // The month is one-based here; date pickers are given _mCurrentMonth - 1.
        _mCurrentYear = now.get(Calendar.YEAR);
        _mCurrentMonth = now.get(Calendar.MONTH) + 1;
        _mCurrentDay = now.get(Calendar.DAY_OF_MONTH);
        _mCurrentHour = now.get(Calendar.HOUR_OF_DAY);
        _mCurrentMinutes = now.get(Calendar.MINUTE);
        _mCurrentSecond = now.get(Calendar.SECOND);
        // Done again in onResume, so HAPI holds whichever screen was last created or resumed.
        HAPI.getInstance().setActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without a ui_toolbar view give null here, and the action bar is not set up.
        _Toolbar = findViewById(R.id.ui_toolbar);
        if (_Toolbar != null) {
            setSupportActionBar(_Toolbar);
            if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow behaves like the back button.
            _Toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HAPI.getInstance().setActivity(this);
    }

    public void _SetToolbarTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
        // Sets both the action bar title and the activity title, so the title shows whether or not
        // a toolbar was found.
        setTitle(title);
    }

    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    public TextView findTextView(int id) {
        return findViewById(id);
    }

    public void _Toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public AlertDialog.Builder _GetAlertDialogBuilder(String message) {
        return new AlertDialog.Builder(this).setMessage(message);
    }

    public boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public boolean isNullOrEmpty(TextView view) {
        // A null view counts as empty, as does text that is only whitespace.
        return view == null || isNullOrEmpty(view.getText().toString());
    }

    public void hideInputMethod() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
