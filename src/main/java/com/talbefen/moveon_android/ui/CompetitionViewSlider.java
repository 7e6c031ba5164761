package com.talbefen.moveon_android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.model.beans.WorkoutV2Bean;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One slide of the workout page's competition slider: the competition's photo, name, distance and
 * dates. Without a competition it is the placeholder slide that points to the events page.
 */
public class CompetitionViewSlider extends BaseSliderView {
    private WorkoutV2Bean mCategory;

    public CompetitionViewSlider(Context context) {
        super(context);
    }

    public CompetitionViewSlider setCategory(WorkoutV2Bean category) {
        mCategory = category;
        return this;
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_competition_slide, null);
        ImageView ivEvent = view.findViewById(R.id.ivEvent);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvDistance = view.findViewById(R.id.tvDistance);
        TextView tvDate = view.findViewById(R.id.tvDate);

        if (mCategory == null) {
            tvTitle.setText(R.string.workout_no_competition);
            ivEvent.setImageResource(R.mipmap.placeholder);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            tvTitle.setText(mCategory.getName());
            tvDistance.setText(UFormat.format("%.2f", mCategory.getDistance()) + getContext().getString(R.string.km));
            tvDate.setText(format.format(mCategory.getEventstartDate()) + " - " + format.format(mCategory.getEventendDate()));
            Glide.with(getContext()).load(mCategory.getPhotoURL()).placeholder(R.mipmap.placeholder).into(ivEvent);
        }
        // Binds the slide's tap; the photo is loaded above, so the slider loads none.
        bindEventAndShow(view, null);
        return view;
    }
}
