/*
 * Shows the merchandise tab: it finds the fragment's views, keeps only the available items and
 * lists them in a two-column grid. Tapping a card opens the detail screen with that item. As set
 * up, the swipe-refresh container is hidden and the coming-soon view is shown. The list and the
 * empty view only switch state when setMerchandiseAdapter is called.
 */
package com.talbefen.moveon_android.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.util.UFormat;
import com.talbefen.moveon_android.activity.MainActivity;
import com.talbefen.moveon_android.activity.MerchandiseDetailsActivity;
import com.talbefen.moveon_android.fragment.MerchandiseFragment;
import com.talbefen.moveon_android.model.beans.MerchandiseBean;

import java.util.ArrayList;
import java.util.List;

public class MerchandiseCtrl extends BaseController {
    MainActivity mActivity;
    MerchandiseFragment mFragment;
    View mRootView;

    LinearLayout llNoResult, llMerchandiseComingSoon;
    SwipeRefreshLayout srlMerchandise;
    RecyclerView mRecyclerView;

    List<MerchandiseBean> mMerchandiseList;

    /**
     * Only sets up the base controller. Views, activity and fragment are bound only by the
     * fragment constructor, and the adapter uses them.
     */
    public MerchandiseCtrl(BaseActivity activity) {
        super(activity);
    }

    public MerchandiseCtrl(BaseFragment fragment) {
        super(fragment);
        mFragment = (MerchandiseFragment) fragment;
        mActivity = (MainActivity) mFragment._mActivity;
        mRootView = mFragment.mRootView;

        llNoResult = mRootView.findViewById(R.id.llNoResult);
        srlMerchandise = mRootView.findViewById(R.id.srlMerchandise);
        llMerchandiseComingSoon = mRootView.findViewById(R.id.llMerchandiseComingSoon);

        srlMerchandise.setVisibility(View.GONE);
        llMerchandiseComingSoon.setVisibility(View.VISIBLE);

        mRecyclerView = mRootView.findViewById(R.id.RecyclerView);
        // GridLayoutManager is a subclass of LinearLayoutManager, so the cast in the scroll
        // listener below works.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mFragment.getContext(), 2));
        mRecyclerView.setNestedScrollingEnabled(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only while the first item is fully in view, so
                // swiping down inside the grid scrolls instead of refreshing.
                srlMerchandise.setEnabled(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * A null or empty input hides the grid and shows the no-result view. Otherwise a new filtered
     * list replaces the old one and a new adapter is set.
     */
    public void setMerchandiseAdapter(List<MerchandiseBean> merchandiseBeanList) {
        if (merchandiseBeanList != null && merchandiseBeanList.size() > 0) {

            // If every item is unavailable, the list ends empty and no-result is shown.
            mMerchandiseList = new ArrayList<>();

            // Check is merchandise is available or not
            for (MerchandiseBean merchandiseBean : merchandiseBeanList) {
                if (merchandiseBean.isAvailability()) {
                    mMerchandiseList.add(merchandiseBean);
                }
            }

            llNoResult.setVisibility(mMerchandiseList.isEmpty() ? View.VISIBLE : View.GONE);
            // The grid is made visible even when the filtered list is empty. In that case it shows
            // no rows and sits under the no-result view.
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setAdapter(new MerchandiseAdapter());

        } else {
            llNoResult.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the image, name, price and card views found in one item_merchandise row.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProduct;
        TextView tvName, tvAmount;
        CardView cvMerchandise;

        CustomViewHolder(View v) {
            super(v);
            ivProduct = v.findViewById(R.id.ivProduct);
            tvName = v.findViewById(R.id.tvName);
            tvAmount = v.findViewById(R.id.tvAmount);
            cvMerchandise = v.findViewById(R.id.cvMerchandise);
        }
    }

    public class MerchandiseAdapter extends RecyclerView.Adapter<CustomViewHolder> {
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent but does not attach, so RecyclerView can attach the row
            // itself.
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_merchandise, parent, false);

            return new CustomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            try {
                final MerchandiseBean itm = mMerchandiseList.get(position);

                holder.tvName.setText(itm.getName());
                // The price is stored in hundredths. Example: 2550 divided by 100 gives 25.5,
                // which is put into the rm string resource and passed to UFormat.format.
                holder.tvAmount.setText(UFormat.format(mFragment.getString(R.string.rm, ((double) itm.getPricePerUnit() / 100))));

                // Uses the first colour's image URL after C.HOST. If the item has no colours it
                // loads null, so only the placeholder shows.
                Glide.
                        with(mFragment.getContext()).
                        load(itm.getMerchandiseColors().isEmpty() ? null : C.HOST + itm.getMerchandiseColors().get(0).getImageUrl()).
                        placeholder(R.mipmap.placeholder).
                        dontAnimate().
                        into(holder.ivProduct);

                holder.cvMerchandise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent mIntent = new Intent(mFragment.getContext(), MerchandiseDetailsActivity.class);
                        // The whole bean goes to the detail screen under the key "Object".
                        mIntent.putExtra("Object", itm);
                        mFragment.startActivity(mIntent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the list that setMerchandiseAdapter filled before it created this adapter.
         */
        @Override
        public int getItemCount() {
            return mMerchandiseList.size();
        }
    }
}
