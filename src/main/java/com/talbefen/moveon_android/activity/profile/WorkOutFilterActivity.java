/*
 * Adds one radio button per server workout category, shows the filter it was given or the default
 * one, and edits that FilterBean in place as the user picks a category or a date. showFilter
 * redraws every control from mFilter and runs at start, after each date pick and after reset, so
 * the views follow the bean. Only Apply returns a result; leaving any other way gives the caller
 * no new filter.
 */
package com.talbefen.moveon_android.activity.profile;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.model.beans.ConstantBean;
import com.talbefen.moveon_android.model.beans.FilterBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Picks the workout history filter: a category (or all) and a date range. It gets the current
 * "filterParam" and answers RESULT_OK with the new one under the same name.
 */
public class WorkOutFilterActivity extends BaseActivity {
    /**
     * The bean being edited: replaced on reset, otherwise changed in place.
     */
    FilterBean mFilter;
    RadioGroup rgCategory;
    TextView tvStartDate, tvEndDate;
    /**
     * Day, short month name and year in the device locale, used only for display.
     */
    final SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_filter);
        _SetToolbarTitle(getString(R.string.workout_filter));
        rgCategory = findViewById(R.id.rgCategory);
        tvStartDate = findTextView(R.id.tvStartDate);
        tvEndDate = findTextView(R.id.tvEndDate);

        // The categories are the server's workout categories; the tag holds the key sent back.
        List<ConstantBean> categories = Warehouse.getInstance().getConstantKeyItem().getCategoryWorkout();
        // Without the constants, the group holds only the buttons from its layout, such as rbAll.
        if (categories != null) {
            for (ConstantBean bean : categories) {
                RadioButton button = new RadioButton(this);
                // A generated id gives showFilter an id to check for this button.
                button.setId(View.generateViewId());
                button.setText(bean.getValue());
                button.setTag(bean.getKey());
                rgCategory.addView(button);
            }
        }

        mFilter = (FilterBean) getIntent().getSerializableExtra("filterParam");
        if (mFilter == null) mFilter = WorkOutHistoryActivity.setupDefaultFilter();
        showFilter();

        // Set after the first showFilter, so its initial check() does not write a tag back into
        // the bean.
        rgCategory.setOnCheckedChangeListener((group, checkedId) ->
                mFilter.setCategory((String) findViewById(checkedId).getTag()));
        tvStartDate.setOnClickListener(v -> pickDate(true));
        tvEndDate.setOnClickListener(v -> pickDate(false));
        findViewById(R.id.btnReset).setOnClickListener(v -> {
            mFilter = WorkOutHistoryActivity.setupDefaultFilter();
            showFilter();
        });
        findViewById(R.id.btnApply).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("filterParam", mFilter));
            finish();
        });
    }

    private void showFilter() {
        // rbAll stays checked unless some button's tag equals the bean's category, so a null
        // category always shows rbAll.
        int checked = R.id.rbAll;
        for (int i = 0; i < rgCategory.getChildCount(); i++) {
            View button = rgCategory.getChildAt(i);
            if (mFilter.getCategory() != null && mFilter.getCategory().equals(button.getTag())) checked = button.getId();
        }
        rgCategory.check(checked);
        tvStartDate.setText(mFormat.format(mFilter.getStartDate()));
        tvEndDate.setText(mFormat.format(mFilter.getEndDate()));
    }

    /** The start is taken from the day's first moment, the end to its last. */
    private void pickDate(final boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on the date it will replace.
        calendar.setTimeInMillis(isStart ? mFilter.getStartDate() : mFilter.getEndDate());
        new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            if (isStart) {
                // Milliseconds are set apart because this set call leaves the current milliseconds
                // from getInstance() untouched. A start later than the end is stored as picked.
                picked.set(year, month, day, 0, 0, 0);
                picked.set(Calendar.MILLISECOND, 0);
                mFilter.setStartDate(picked.getTimeInMillis());
            } else {
                picked.set(year, month, day, 23, 59, 59);
                picked.set(Calendar.MILLISECOND, 999);
                mFilter.setEndDate(picked.getTimeInMillis());
            }
            // Redraws all controls, including the category check.
            showFilter();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
