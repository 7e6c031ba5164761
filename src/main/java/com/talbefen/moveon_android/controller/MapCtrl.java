/*
 * Shows a workout or event route on a Google Map and keeps the camera and markers in step with it.
 * initializeMap finds the map fragment and, if a location provider is on, asks for the map
 * asynchronously. onMapReady then checks permission, builds the location client and sets up shared
 * line and marker options. Once tiles load, it draws either the recorded workout (drawPath) or an
 * event path (drawEventPath), depending on the host activity. A workout path is read from
 * WorkoutManager; an event path must already have been given through setMapLocationBean.
 */
package com.talbefen.moveon_android.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.WorkoutManager;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.base.BaseController;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.activity.MapActivity;
import com.talbefen.moveon_android.activity.WorkOutSummaryV2Activity;
import com.talbefen.moveon_android.fragment.WorkOutFragment;
import com.talbefen.moveon_android.model.beans.LocationBean;
import com.talbefen.moveon_android.model.beans.MapLocationBean;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapCtrl extends BaseController implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Holds the most recently constructed controller, so getInstance hands back that one instead
     * of a new blank one.
     */
    private static MapCtrl mInstance;
    GoogleMap mMap;
    SupportMapFragment mMapFragment;
    MapLocationBean mMapLocationBean;
    /**
     * Number of redraws done so far. drawPath redraws only while the location list is longer than
     * this, and it rises by one per redraw.
     */
    double mLocationItemCount = 0;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * End point of the last drawn workout segment. The next segment in drawWorkoutPath starts
     * here.
     */
    LatLng mLastLocation;
    int polylinesNumber = 0;

    PolylineOptions mBlueLineOptions;
    PolylineOptions mRedLineOptions;
    MarkerOptions mMarkerOptions;
    List<LatLng> mReferenceMarkerPoints;
    BaseActivity mActivity;
    WorkOutFragment mFragment;
    LocationBean.LocationItem mLocationItems;
    /**
     * Holds the current markers under the keys "Start" and "End", so addMarkers can remove the old
     * ones before adding new ones.
     */
    HashMap<String, Marker> mMarkerList;

    /**
     * Rebuilt from the full location list on each redraw in drawPath. The last entry is always the
     * newest point.
     */
    List<LatLng> mMarkerPoints;

    // Google Map API
    private final static long UPDATE_INTERVAL = 8000, FASTEST_UPDATE_INTERVAL = 4000, MAX_WAIT_TIME = UPDATE_INTERVAL * 3;
    /**
     * Location updates every 8000 ms, at most every 4000 ms, and only after 10 m of movement.
     * MAX_WAIT_TIME works out to 24000 ms.
     */
    private final static float SMALLEST_DISPLACEMENT = 10;

    public MapCtrl() {
    }

    public MapCtrl(BaseActivity activity) {
        super(activity);
        mActivity = activity;
        mInstance = this;
        mMarkerPoints = new ArrayList<>();
        mReferenceMarkerPoints = new ArrayList<>();
        mMarkerList = new HashMap<>();
    }

    /**
     * Unlike the activity constructor, this one leaves the point lists and marker map empty;
     * onMapReady creates them later.
     */
    public MapCtrl(BaseFragment fragment) {
        super(fragment);
        mFragment = (WorkOutFragment) fragment;
        mActivity = mFragment._mActivity;
        mInstance = this;
    }

    /**
     * Returns whichever controller was built last. If none exists yet, it makes one with no
     * activity or fragment attached.
     */
    public static MapCtrl getInstance() {
        if (mInstance == null) {
            mInstance = new MapCtrl();
        }
        return mInstance;
    }

    public void initializeMap() {

        // A map inside the workout fragment is a child fragment, so it is looked up through the
        // child fragment manager. Otherwise it is found in the activity's manager.
        if (mFragment != null)
            mMapFragment = (SupportMapFragment) mFragment.getChildFragmentManager().findFragmentById(R.id.mapFragment);
        else
            mMapFragment = (SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        // When GPS and network location are both off, the map is never requested, so onMapReady
        // and every drawing step after it never run.
        if (isGPSEnabled()) {
            mMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // New lists here make sure both collections exist even when the fragment constructor left
        // them unset.
        mMarkerPoints = new ArrayList<>();
        mMarkerList = new HashMap<>();
        if (mMap != null) {
            mMap.setMinZoomPreference(8);
            mMap.setMaxZoomPreference(18);
            // The permission check comes first because it may start the location client. The
            // options drawEventPath relies on are created right after.
            checkMapPermission();
            setConfigurationOptions();

            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // Drawing waits for the map to finish loading because moveToBound animates to
                    // bounds, which needs the map to be laid out.
                    if (mActivity instanceof WorkOutSummaryV2Activity) {
                        drawPath();
                    } else if (mActivity instanceof MapActivity) {
                        drawEventPath();
                    }
                }
            });
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // For Map track location
        Location location = null;

        // From Android M on, fine location has to be granted at runtime before the last known
        // location is read. Earlier versions read it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } else {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        if (location != null) {
            // Only the live workout fragment zooms to the device at level 16. Summary and event
            // screens frame their paths in moveToBound instead.
            if (mFragment != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), 16
                ));
            }
        }

        initLocationService();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("Debug", "Failed to connect google map API");
    }

    public void initLocationService() {
        // Init Google API LocationRequest
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT);
    }

    /**
     * Before M, or once permission is granted and a provider is on, this turns on the location
     * layer and starts the client. If permission is granted but providers are off, the settings
     * dialog appears. If permission is missing, it is requested with code 1000, and the layer and
     * client stay off.
     */
    public void checkMapPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mMap.setMyLocationEnabled(true);

            buildGoogleApiClient();
        } else {
            if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (isGPSEnabled()) {
                    mMap.setMyLocationEnabled(true);

                    buildGoogleApiClient();
                } else {
                    showSettingsAlert();
                }
            } else {
                mActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }
        }
    }

    private void buildGoogleApiClient() {
        // The client is built only once, so calling checkMapPermission again does not create a
        // second connection.
        if (mGoogleApiClient != null) {
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    private void setConfigurationOptions() {
        if (mMarkerOptions == null)
            mMarkerOptions = new MarkerOptions();

        if (mBlueLineOptions == null) {
            mBlueLineOptions = new PolylineOptions();
        }

        if (mRedLineOptions == null) {
            mRedLineOptions = new PolylineOptions();
        }

        // Width and colour are set on every call, even when the options already existed.
        mBlueLineOptions.width(8).color(Color.BLUE);
        mRedLineOptions.width(8).color(Color.RED);
    }

    /**
     * Returns the last item of the location list after a redraw. With no redraw it returns
     * whatever was stored before, which may be null. A summary screen draws the whole path and
     * frames it; every caller also draws the newest segment and resets the start and end markers.
     * Any exception is printed and swallowed.
     */
    public LocationBean.LocationItem drawPath() {
        try {
            LocationBean mLocationBean = WorkoutManager.get().getLocationBean();

            if (mLocationBean != null && mLocationBean.getData().size() > 0) {
                Log.e("Debug", "Size:" + mLocationBean.getData().size());

                // Example: with 5 stored points and a count of 2, one redraw happens and the count
                // becomes 3.
                if (mLocationBean.getData().size() > mLocationItemCount) {
                    mLocationItemCount++;
                    mMarkerPoints = new ArrayList<>();
                    for (int i = 0; i < mLocationBean.getData().size(); i++) {
                        mLocationItems = mLocationBean.getData().get(i);

                        mMarkerPoints.add(new LatLng(mLocationItems.getLatitude(), mLocationItems.getLongitude()));
                    }

                    if (mActivity instanceof WorkOutSummaryV2Activity) {
                        drawSummaryPath();
                        moveToBound(mMarkerPoints);
                    }

                    if (mLocationItems != null) {
                        if (mMarkerPoints.size() > 0) {
                            drawWorkoutPath();
                        }

                        addMarkers();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mLocationItems;
    }

    /**
     * Adds one new two-point polyline from the previous end point to the newest point, in blue if
     * the newest item is valid and red if not. On the first call there is no previous point, so
     * the line holds just that point and only sets mLastLocation. Earlier segments stay on the
     * map.
     */
    public void drawWorkoutPath() {
        PolylineOptions blueLineOptions = new PolylineOptions().width(8).color(Color.BLUE).geodesic(true);
        PolylineOptions redLineOptions = new PolylineOptions().width(8).color(Color.RED);

        if (mLocationItems.isValidPoint()) {
            if (mLastLocation != null) {
                // blue polyline
                blueLineOptions.add(mLastLocation, mMarkerPoints.get(mMarkerPoints.size() - 1)); // from the previous location to the latest one
                mLastLocation = mMarkerPoints.get(mMarkerPoints.size() - 1);
            } else {
                mLastLocation = mMarkerPoints.get(mMarkerPoints.size() - 1);
                blueLineOptions.add(mLastLocation);
            }

            // Counts only blue segments. Red segments leave it unchanged.
            polylinesNumber++;

            Log.e("Size", "Line: " + mMarkerPoints.size());

            redLineOptions.getPoints().clear();

            mMap.addPolyline(blueLineOptions);
        } else {
            if (mLastLocation != null) {
                // red polyline
                redLineOptions.add(mLastLocation, mMarkerPoints.get(mMarkerPoints.size() - 1));
                mLastLocation = mMarkerPoints.get(mMarkerPoints.size() - 1);
            } else {
                mLastLocation = mMarkerPoints.get(mMarkerPoints.size() - 1);
                redLineOptions.add(mLastLocation);
            }

            Log.e("Size", "Red: " + mLastLocation);

            blueLineOptions.getPoints().clear();

            mMap.addPolyline(redLineOptions);
        }
    }

    /**
     * Draws the whole path as one polyline. Its colour depends only on whether the last item is
     * valid, not on each point.
     */
    public void drawSummaryPath() {
        PolylineOptions blueLineOptions = new PolylineOptions().width(8).color(Color.BLUE).geodesic(true);
        PolylineOptions redLineOptions = new PolylineOptions().width(8).color(Color.RED);

        if (mLocationItems.isValidPoint()) {
            for (int i = 0; i < mMarkerPoints.size(); i++) {
                blueLineOptions.add(mMarkerPoints.get(i));
            }

            mMap.addPolyline(blueLineOptions);
        } else {
            for (int i = 0; i < mMarkerPoints.size(); i++) {
                redLineOptions.add(mMarkerPoints.get(i));
            }

            mMap.addPolyline(redLineOptions);
            blueLineOptions.getPoints().clear();
        }
    }

    /**
     * Needs setMapLocationBean first, and the shared options from setConfigurationOptions. An
     * empty or null path list draws nothing.
     */
    public void drawEventPath() {
        try {
            List<MapLocationBean.MapLocationItem> pathItems = mMapLocationBean.getPathList();
            List<LatLng> path = new ArrayList<>();

            if (pathItems != null && pathItems.size() > 0) {
                for (MapLocationBean.MapLocationItem item : pathItems) {
                    path.add(new LatLng(item.getLat(), item.getLng()));
                }

                // blue polyline
                mBlueLineOptions.addAll(path);

                mMap.addPolyline(mBlueLineOptions);

                // One MarkerOptions object is used for both markers: it is set up and added as the
                // start, then changed and added again as the end.
                mMarkerOptions.title("Start Point");
                mMarkerOptions.position(new LatLng(path.get(0).latitude, path.get(0).longitude));
                mMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                mMap.addMarker(mMarkerOptions);

                mMarkerOptions.title("End Point");
                mMarkerOptions.position(new LatLng(path.get(path.size() - 1).latitude, path.get(path.size() - 1).longitude));
                mMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                mMap.addMarker(mMarkerOptions);

                moveToBound(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The start marker is red and taken from the first stored location; the end marker is azure
     * and taken from the last. The start is always replaced. After the first call the map holds
     * both keys, so later calls also remove the old end marker before adding a new one.
     */
    public void addMarkers() {
        List<LocationBean.LocationItem> data = WorkoutManager.get().getLocationBean().getData();
        LocationBean.LocationItem item = data.get(0);

        MarkerOptions startPoint = new MarkerOptions()
                .title("Start Point")
                .position(new LatLng(item.getLatitude(), item.getLongitude()))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        // The start marker of the last call is taken off before the new one goes on.
        if (mMarkerList.get("Start") != null) mMarkerList.get("Start").remove();
        mMarkerList.put("Start", mMap.addMarker(startPoint));

        // Example: on the first call only "Start" exists here (size 1), so nothing is removed. On
        // later calls "End" is also present (size 2), so the old end marker is removed.
        if (mMarkerList.size() > 1) {
            mMarkerList.get("End").remove();
            mMarkerList.remove("End");
        }

        item = data.get(data.size() - 1);
        MarkerOptions endPoint = new MarkerOptions()
                .title("End Point")
                .position(new LatLng(item.getLatitude(), item.getLongitude()))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

        mMarkerList.put("End", mMap.addMarker(endPoint));
    }

    /**
     * Animates the camera to fit every point with 120 px of padding. LatLngBounds.Builder.build
     * throws when no point was included; both callers here pass lists with at least one point.
     */
    public void moveToBound(List<LatLng> latLngList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < latLngList.size(); i++) {
            builder.include(latLngList.get(i));
        }

        LatLngBounds bounds = builder.build();
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
    }

    /**
     * Returns true if either the GPS or the network provider is on. A provider whose check throws
     * is logged and counted as off.
     */
    public boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Logger.e("Debug", "gps provider error : " + ex.getMessage());
        }

        try {
            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Logger.e("Debug", "network provider error : " + ex.getMessage());
        }


        return gpsEnabled || networkEnabled;
    }

    /**
     * Offers to open the system location settings; Cancel just closes the dialog. This controller
     * does not re-check anything when the user returns.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.gps_title))
                .setMessage(mActivity.getString(R.string.gps_content))
                .setPositiveButton(mActivity.getString(R.string.btn_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public List<LatLng> getMarkerPoints() {
        return mMarkerPoints;
    }

    public HashMap<String, Marker> getMarkerList() {
        return mMarkerList;
    }

    /**
     * Builds the request on first use, so callers get one even if onConnected has not run yet.
     */
    public LocationRequest getLocationRequest() {
        if (mLocationRequest == null) {
            initLocationService();
        }

        return mLocationRequest;
    }

    public void setMapLocationBean(MapLocationBean mapLocationBean) {
        mMapLocationBean = mapLocationBean;
    }
}
