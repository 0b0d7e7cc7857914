/*
 * Shows a grid of app offers fetched in the background for the user's country; tapping a cell
 * opens that offer's tracking link in a browser and logs the click to analytics. onCreateView
 * wires the views and starts the first fetch. fetchOffers swaps the empty view for a progress bar,
 * runs GetOffersAsyncTask, and on completion sorts the results and installs a new
 * OfferGridAdapter. The adapter stores each cell's OfferData in the cell's tag, which the click
 * listener reads back. Tapping the empty view runs the fetch again.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.asynctask.GetOffersAsyncTask;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.yamobi.OfferData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class DiscoverAppsFragment extends Fragment {

    private GridView appsGrid = null;
    private View emptyView = null;
    private ProgressBar progressBar = null;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag holds the OfferData that getView last bound to this cell, so the offer comes
            // from the view rather than from the adapter by position.
            final OfferData offerData = (OfferData) view.getTag();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerData.getTracklink()));
            startActivity(browserIntent);

            //Track click's events
            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.CATEFORY_OFFER_WALL, AnalyticsConstants.ACTION_OFFERS, "clicked " +
                    offerData.getAppname() + " appId:" + offerData.getAppId() + " offerId:" + offerData.getOfferId() + " payout:" + offerData.getPayout());
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_discover_apps, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        appsGrid = (GridView) view.findViewById(R.id.apps_grid);
        emptyView = view.findViewById(R.id.tv_empty_view);

        // With an empty view registered, the grid shows it whenever its adapter has no items, such
        // as after a null or empty result.
        appsGrid.setEmptyView(emptyView);
        appsGrid.setOnItemClickListener(mOnItemClickListener);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOffers();
            }
        });
        fetchOffers();

        return view;
    }

    private void fetchOffers() {
        // Hides the retry view while loading, so only the progress bar shows.
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        new GetOffersAsyncTask() {
            @Override
            protected void onPostExecute(List<OfferData> offerDatas) {
                super.onPostExecute(offerDatas);
                progressBar.setVisibility(View.GONE);
                // Made visible again before the adapter is set; setting the adapter then lets the
                // grid hide it again when offers exist.
                emptyView.setVisibility(View.VISIBLE);

                // A null result counts as no offers, so the grid gets an empty adapter and shows
                // the retry view.
                if (offerDatas == null)
                    offerDatas = new ArrayList<>();
                // Sorts the list in place by OfferData's natural ordering before display.
                Collections.sort(offerDatas);
                appsGrid.setAdapter(new OfferGridAdapter(offerDatas));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, BaseApplication.getCountryCode());
    }

    private class OfferGridAdapter extends BaseAdapter {
        private List<OfferData> mDataList = null;

        OfferGridAdapter(List<OfferData> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.offer_view, parent, false);
            }

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.offer_icon);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.tv_app_name);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);

            final OfferData offerData = mDataList.get(position);

            // Without an icon the image is cleared, so a recycled cell does not keep the previous
            // offer's icon.
            if (offerData.getIcon() != null) {
                Picasso.with(getActivity())
                        .load(offerData.getIcon())
                        .into(viewHolder.icon);
            } else {
                viewHolder.icon.setImageDrawable(null);
            }

            // A null or empty name clears the text of a recycled view.
            if (offerData.getAppname() != null && !offerData.getAppname().isEmpty()) {
                viewHolder.appName.setText(offerData.getAppname());
            } else {
                viewHolder.appName.setText("");
            }

            viewHolder.ratingBar.setRating(offerData.getRatings());

            // Replaced on every bind, so the click listener sees the offer currently shown in this
            // cell.
            convertView.setTag(offerData);
            return convertView;
        }

        private class ViewHolder {
            private ImageView icon = null;
            private TextView appName = null;
            private RatingBar ratingBar = null;
        }
    }
}
