/*
 * Shows a map built from a hand-made MapView and lets the user jump to a place by geocoding a
 * typed query. It then loads hotels around the camera center as markers, and tapping a marker's
 * info window opens that hotel's details. A query runs Geocoding on a worker thread and posts back
 * to moveMapByGeocoding. On success the camera animates, and mSearchCallback's onFinish then calls
 * searchHotelsWithMap. That calls loadJson, which fetches JSON on a worker thread, and TaskMap
 * turns it into markers. mMarkers and mHotelIds are always filled and cleared together. The host
 * activity must implement both Handler and OnFragmentInteractionListener, and every progress
 * toggle goes through the listener.
 */
package ws.velvelio.rakutabi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.velvelio.rakutabi.classes.Geocoding;
import ws.velvelio.rakutabi.classes.HotelMap;
import ws.velvelio.rakutabi.net.ApiRequest;

/**
 * Receives its own location client callbacks, because addLocationClient passes this fragment as
 * both the connection and the failure listener.
 */
public class MapFragment extends Fragment implements
        LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = "MapFragment";

    /**
     * Host activity, cast in onAttach and nulled in onDetach. onPause and onResume call it without
     * a null check, so they rely on the fragment being attached.
     */
    private Handler mHandler;
    private OnFragmentInteractionListener mListener;

    private GoogleMap mMap;
    private MapView mMapView;
    /**
     * Markers currently on the map. Each marker added here also gets an entry in mHotelIds under
     * its id, and removeHotelMarkers clears both together.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();
    /**
     * Maps a marker id to its hotel number. The info window click listener reads it to choose
     * which hotel's details to open.
     */
    private Map<String, Integer> mHotelIds = new HashMap<String, Integer>();
    /**
     * Non-null only between addLocationClient and removeLocationClient. Because of that, a pause
     * and resume cycle always builds a new client.
     */
    private LocationClient mLocationClient;

    /**
     * When true, loadJson adds the all-return flag with value "1" to the hotel request. It starts
     * false.
     */
    private boolean mAllReturn = false;

    /**
     * Shared by every instance and used only in onConnected. Updates are requested every 15000 ms
     * (15 s), may arrive as often as every 16 ms, and use high-accuracy priority.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(15000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Passed only to the camera animation after a successful geocode. When the animation finishes,
     * hotels around the new center are loaded. If the animation is interrupted, onCancel runs
     * instead and no hotel search starts.
     */
    private GoogleMap.CancelableCallback mSearchCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            searchHotelsWithMap();
        }

        @Override
        public void onCancel() {
            return;
        }
    };

    /* Handler for activity */
    public interface Handler {
        /**
         * Receives the camera position just before the map view pauses, and the map just after it
         * resumes.
         */
        public void onMapPause(CameraPosition pos);
        public void onMapResume(GoogleMap map);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates can be requested only after the client reports it is connected, so this call
        // waits for connect() in addLocationClient to complete.
        mLocationClient.requestLocationUpdates(REQUEST, this);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }


    /**
     * Return JSON status
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * checkStatus returns STATUS_SUCCESS for a response with a "hotels" key, STATUS_ERROR for one
     * with an "error" key, and STATUS_UNKNOWN otherwise. Only STATUS_SUCCESS leads to parsing.
     */
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_JSON_EXCEPTION = 2;
    public static final int STATUS_UNKNOWN = 3;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);

        // Initializes the maps library before any MapView or CameraUpdateFactory is used from this
        // fragment.
        MapsInitializer.initialize(getActivity());

        // The MapView is built by hand rather than inflated, so each lifecycle step (create,
        // resume, pause, save state, low memory, destroy) has to be forwarded to it from this
        // fragment.
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        if (v == null) {
            return null;
        } else {
            // The MapView created in onCreate is placed inside the layout's map container. mMap is
            // taken from it here, so every later use of mMap needs onCreateView to have run first.
            ViewGroup mapLayoutGroup = (ViewGroup) v.findViewById(R.id.map);
            mapLayoutGroup.addView(mMapView);

            mMap = mMapView.getMap();
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Looks up the hotel number stored under this marker's id by addHotelMarkers.
                    int hotelNo = mHotelIds.get(marker.getId());

                    // Only a positive hotel number opens the detail screen, which receives the
                    // number under the hotel_no key.
                    if (hotelNo > 0){
                        Intent intent = new Intent(getActivity(), HotelDetailActivity.class);
                        intent.putExtra(getString(R.string.hotel_no), hotelNo);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            return v;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera position goes to the host while the map is still active. The location client
        // is released before the MapView itself pauses.
        mHandler.onMapPause(mMap.getCameraPosition());
        removeLocationClient();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView resumes before the host gets the map and before the my-location layer is
        // turned back on.
        mMapView.onResume();
        mHandler.onMapResume(mMapView.getMap());
        // Builds a new client, because removeLocationClient in onPause set the field to null.
        addLocationClient();

        // Turns the my-location layer back on after removeLocationClient turned it off during
        // onPause.
        mMap.setMyLocationEnabled(true);
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (mMap != null) {
                    Location location = mMap.getMyLocation();
                    if (location != null) {
                        LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Keeps the current zoom and changes only the target. For example, at zoom
                        // 12 the camera moves to the fix and stays at 12.
                        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                        .target(myLatLng).zoom(mMap.getCameraPosition().zoom).build());
                        mMap.animateCamera(cu);
                    } else {
                        // getMyLocation returns null until the map has a fix, so the user gets a
                        // short message instead of a camera move.
                        Toast.makeText(getActivity(), getString(R.string.msg_cannot_get_current_location),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning false lets the map's default my-location behaviour run as well as the
                // animation above.
                return false;
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so that only the items from R.menu.map remain.
        menu.clear();
        inflater.inflate(R.menu.map, menu);

        final SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);

        final ComponentName componentName = getActivity().getComponentName();
        // The searchable configuration comes from the host activity's component. Submitted queries
        // therefore go out as a search intent for that activity, not straight to this fragment.
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);

        final MenuItem search = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);

        searchView.setIconifiedByDefault(true);
        // No submit button is shown. A query is still submitted from the keyboard.
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("地名検索");
        searchView.setSearchableInfo(searchableInfo);
    }

    /**
     * Entry point for a query that arrives from outside the fragment. A null query is ignored and
     * progress is not shown.
     */
    public void doSearchWithIntent(String query) {
        if (query != null) {
            doSearchWithQuery(query);
        }
    }

    private void doSearchWithQuery(final String query) {
        // Created on the calling thread, which is expected to be the main thread. The post below
        // then brings the geocoding result back to that thread, where the map can be touched.
        final android.os.Handler handler = new android.os.Handler();
        // Progress is switched off at the end of moveMapByGeocoding, whatever the outcome.
        onProgress(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Geocoding geo = new Geocoding();
                // Only the fetch runs on the worker thread. Parsing happens later, in
                // moveMapByGeocoding on the main thread.
                geo.getXmlData(query);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        moveMapByGeocoding(query, geo);
                    }
                });
            }
        }).start();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two hotel search items. Any other item is left to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_search_hotel_for_map:
                searchHotelsWithMap();
                break;
            case R.id.action_search_hotel_for_list:
                searchHotelsWithList();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Does nothing while no listener is attached, for example after onDetach.
     */
    public void onProgress(boolean inProgress) {
        if (mListener != null) {
            mListener.onFragmentInteraction(inProgress);
        }
    }

    /**
     * インターフェイス定義
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(boolean inProgress);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Each of the two casts rethrows a ClassCastException whose message names the
            // interface the activity lacks.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

        try {
            mHandler = (Handler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Your activity has to implement the interface " + Handler.class.getName());
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references are dropped so the detached activity is not held. onProgress tolerates a
        // null listener, but onPause and onResume do not check the handler.
        mListener = null;
        mHandler = null;
    }


    private void addLocationClient() {
        // The null check stops a second client from being created while one already exists.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity(), this, this);
            // Connecting is asynchronous. Location updates start in onConnected, not here.
            mLocationClient.connect();
        }
    }

    private void removeLocationClient() {
        // The null check covers the case where onCreateView has not yet set mMap.
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
        }

        if (mLocationClient != null) {
            mLocationClient.disconnect();
            mLocationClient = null;
        }
    }

    /**
     * 地図からホテル一覧データを取得
     */
    private void searchHotelsWithMap() {
        // Old markers are removed first, so each search replaces the results on the map instead of
        // adding to them.
        removeHotelMarkers();

        loadJson();
    }

    /**
     * ホテル一覧(geocode)
     */
    private void loadJson() {
        // The center is read on the calling thread before the worker starts. The worker uses only
        // this captured value and never touches the map.
        final LatLng center = mMap.getCameraPosition().target;
        final TaskMap taskMap = new TaskMap();
        // Progress is switched off again in TaskMap's onPostExecute or onCancelled.
        onProgress(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<String, String>();
                // Keys come from string resources, and values are decimal strings. A latitude of
                // 35.5 is sent as "35.5".
                parameters.put(getString(R.string.latitude),
                        String.valueOf(center.latitude));
                parameters.put(getString(R.string.longitude),
                        String.valueOf(center.longitude));
                if (mAllReturn) {
                    parameters.put(getString(R.string.all_return_flag), "1");
                }
                // A null response is not checked here. makeHotelMapsFromJson turns it into an
                // error object.
                String json = ApiRequest.getJson(ApiRequest.REQ_HOTEL_MAP, parameters);
                // The JSON is parsed in TaskMap's background step, and markers are added in its
                // post-execute step.
                taskMap.execute(json);
            }
        }).start();
    }

    /**
     * Never returns null. A null JSON string, an error or unknown status, or a JSONException all
     * give an empty list.
     */
    private List<HotelMap> makeHotelMapsFromJson(String json) {
        JSONObject jsonObject;
        List<HotelMap> hotelMaps = new ArrayList<HotelMap>();

        if (json == null) {
            // Replaces a null response with an object that has an "error" key, so checkStatus
            // returns STATUS_ERROR and the result is an empty list.
            json = "{ \"error\" : \"json_null\", \"error_description\" : \"JSON is null\" }";
        }

        try {
            jsonObject = new JSONObject(json);

            int status = checkStatus(jsonObject);

            switch (status) {
                case STATUS_SUCCESS:
                    hotelMaps = parseJSON(jsonObject);
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            Log.e(TAG, "makeHotelMapsFromJson e1 : " + e.getMessage());
            e.printStackTrace();
        }

        return hotelMaps;
    }

    /**
     * Expects
     * {"hotels":[[{"hotelBasicInfo":{"hotelNo":..,"hotelName":..,"latitude":..,"longitude":..}}],
     * ...]}. Each element of hotels is an array whose first object holds the info. Any missing key
     * throws, and the caller then returns an empty list, dropping hotels already parsed.
     */
    private List<HotelMap> parseJSON(JSONObject jsonObject) throws JSONException {
        List<HotelMap> hotelMaps = new ArrayList<HotelMap>();

        JSONArray hotels = jsonObject.getJSONArray("hotels");

        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotelBasicInfo = hotels.getJSONArray(i).getJSONObject(0).getJSONObject("hotelBasicInfo");

            HotelMap h = new HotelMap();
            h.setHotelNo(hotelBasicInfo.getInt("hotelNo"));
            h.setHotelName(hotelBasicInfo.getString("hotelName"));
            h.setLatitude(hotelBasicInfo.getDouble("latitude"));
            h.setLongitude(hotelBasicInfo.getDouble("longitude"));
            hotelMaps.add(h);
        }

        return hotelMaps;
    }

    private void removeHotelMarkers() {
        // 既存マーカーの削除
        for (Marker oldMarker : mMarkers) {
            oldMarker.remove();
        }
        mMarkers.clear();
        mHotelIds.clear();

    }

    /**
     * AsyncTask ホテル一覧(geocode)
     */
    protected class TaskMap extends AsyncTask<String, Void, List<HotelMap>> {

        @Override
        protected List<HotelMap> doInBackground(String... strings) {
            // Runs the parsing off the main thread. Only the first argument is used.
            return makeHotelMapsFromJson(strings[0]);
        }

        @Override
        protected void onPostExecute(List<HotelMap> hotels) {

            // If the fragment has been detached by the time results arrive, nothing is drawn and
            // no message is shown.
            if (getActivity() != null) {
                if (hotels != null && hotels.size() > 0) {
                    for (HotelMap hotel : hotels) {
                        addHotelMarkers(hotel);
                    }

                    // Installed anew after each successful search, replacing any earlier adapter.
                    mMap.setInfoWindowAdapter(new CustomInfoAdapter());
                    // The hit count is formatted into the message. Twelve hotels show the message
                    // built with 12.
                    Toast.makeText(getActivity(), getString(R.string.hit_hotels_on_map, hotels.size()),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_hit_hotels_on_map),
                            Toast.LENGTH_SHORT).show();
                }

                onProgress(false);
                super.onPostExecute(hotels);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled. It ends progress and tells
            // the user the search was cancelled.
            onProgress(false);
            Toast.makeText(getActivity(), getString(R.string.msg_cancel_hotel_search_with_map),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void addHotelMarkers(HotelMap hotel) {
        LatLng pos = hotel.getHotelLocation();
        Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .title(hotel.getHotelName())
        );

        // The marker's id is stored so a later info window tap can find the hotel number.
        mHotelIds.put(marker.getId(), hotel.getHotelNo());
        mMarkers.add(marker);
    }

    /**
     * 地図からホテル一覧画面呼び出し
     */
    private void searchHotelsWithList() {
        // Unlike the map search, this one passes the camera center as strings to the list screen
        // and loads nothing here.
        final LatLng center = mMap.getCameraPosition().target;
        Intent intent = new Intent(getActivity(), HotelListActivity.class);
        intent.putExtra("activity_title", getString(R.string.search_form_map_title));
        intent.putExtra(getString(R.string.latitude), String.valueOf(center.latitude));
        intent.putExtra(getString(R.string.longitude), String.valueOf(center.longitude));
        startActivityForResult(intent, 0);
    }

    /**
     * 検索クエリから地名を検索
     *
     * @param query 検索クエリ
     * @param geo   Geocoding
     */
    private void moveMapByGeocoding(String query, Geocoding geo) {
        // Any status other than the four GEO_STAT_* values is ignored silently.
        int status = geo.parseXml();
        // Runs on the main thread after getXmlData finished on the worker. Each outcome of
        // parseXml picks exactly one reaction.
        switch (status) {
            case Geocoding.GEO_STAT_ERROR:
                Toast.makeText(getActivity(), getString(R.string.msg_goe_stat_error, query), Toast.LENGTH_SHORT).show();
                break;
            case Geocoding.GEO_STAT_SUCCESS:
                LatLng latLng = new LatLng(geo.getLatitude(), geo.getLongitude());
                // A successful match moves the camera to the result at zoom 14. The animation's
                // callback then starts the hotel search.
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(14)
                                .build()
                );
                mMap.animateCamera(cu, mSearchCallback);
                break;
            case Geocoding.GEO_STAT_DUPLICATE:
                // 候補が複数ある場合は選択ダイアログを表示
                List<String> choices = geo.getChoices();
                String[] geocodingChoicesArray = new String[choices.size()];
                // toArray fills the presized array and returns it, so the array has one slot per
                // choice.
                geocodingChoicesArray = choices.toArray(geocodingChoicesArray);

                final GeoChoiceDialogFragment choiceDialog = new GeoChoiceDialogFragment(geocodingChoicesArray);
                // Setting this fragment as target lets the dialog send the chosen name back to
                // doSearchWithQuery. The choice then goes through geocoding again and may show
                // another dialog.
                choiceDialog.setTargetFragment(this, 0);
                choiceDialog.show(getFragmentManager(), "choiceDialog");
                break;
            case Geocoding.GEO_STAT_NOT_FOUND:
                Toast.makeText(getActivity(), getString(R.string.msg_geo_stat_not_found, query), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        // Reached in every branch, including the choice dialog. A choice picked later starts its
        // own progress again.
        onProgress(false);
        geo.clear();
    }

    /**
     * "hotels" is checked first, so a response with both keys counts as a success.
     */
    private int checkStatus(JSONObject jsonObject) {
        if (jsonObject.has("hotels")) {
            return STATUS_SUCCESS;

        } else if (jsonObject.has("error")) {
            return STATUS_ERROR;

        } else {
            return STATUS_UNKNOWN;
        }
    }

    /**
     * One inflated view is reused for every marker and refilled by render. Because getInfoWindow
     * returns non-null, the map never asks getInfoContents.
     */
    private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {
        private View mWindow;

        public CustomInfoAdapter() {
            mWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        private void render(Marker marker, View view) {
            TextView tv = (TextView) view.findViewById(R.id.hotel_name);
            tv.setText(marker.getTitle());
        }
    }

    /**
     * The constructor keeps the choices in the arguments, and a choice is searched by the target
     * fragment, so the system can recreate the dialog.
     */
    @SuppressLint("ValidFragment")
    public static class GeoChoiceDialogFragment extends DialogFragment {

        private static final String KEY_CHOICES = "choices";

        private String[] mChoices;

        public GeoChoiceDialogFragment() {
        }

        public GeoChoiceDialogFragment(String[] choices) {
            Bundle args = new Bundle();
            args.putStringArray(KEY_CHOICES, choices);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The choices are always read from the arguments set by the constructor, so they are
            // still there when the framework rebuilds the dialog.
            mChoices = getArguments().getStringArray(KEY_CHOICES);
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.geo_choice_dialog_title);

            // The tapped index i selects the place name, which goes to the target fragment's
            // doSearchWithQuery.
            builder.setItems(mChoices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((MapFragment) getTargetFragment()).doSearchWithQuery(mChoices[i]);
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
