/*
 * Shows the large areas held by the application's AreaClass as a list, fetching the area JSON
 * first when AreaClass is not yet accessible. The request runs on a plain thread, whose result is
 * handed to an AsyncTask. The task stores the result in AreaClass in the background, then sets the
 * status or error text, hides the progress view and fills the list. Tapping a row opens
 * MiddleAreaListFragment for that position and adds it to the back stack.
 */
package ws.velvelio.rakutabi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ws.velvelio.rakutabi.classes.AreaClass;
import ws.velvelio.rakutabi.classes.MiddleClass;
import ws.velvelio.rakutabi.net.ApiRequest;

public class LargeAreaListFragment extends ListFragment {

    private AreaClass mAreaClass;
    private TextView mEmptyTextView;
    private LinearLayout mProgressLayout;

    public static LargeAreaListFragment newInstance() {
        return new LargeAreaListFragment();
    }

    public LargeAreaListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so a running load survives
        // activity recreation.
        setRetainInstance(true);
        // The Application object must be an AreaClass; it holds the parsed areas that this list
        // reads.
        mAreaClass = (AreaClass) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.area_list, container, false);

        if (view == null) {
            return null;
        }
        // Views are looked up on every creation, because the retained instance outlives the first
        // inflated layout.
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_container);
        mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
        mEmptyTextView.setText("");
        // Data that is already parsed is shown at once, with no request.
        if (mAreaClass.isAccessible()) {
            setListItems();
        } else {
            mProgressLayout.setVisibility(View.VISIBLE);
            loadJson();
        }
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row position is passed on, so it must match the order of LARGE_CLASS_AREA_NAMES used
        // by the adapter.
        MiddleAreaListFragment fragment = MiddleAreaListFragment.newInstance(position);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void loadJson() {
        // Fetches the area JSON off the main thread, then parses it in the task
        final Task task = new Task();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this thread, and its result string, possibly null, is
                // handed to the task.
                String json = ApiRequest.getJson(ApiRequest.REQ_AREA, null);
                task.execute(json);
            }
        });
        thread.start();
    }

    private void setListItems() {
        if (mAreaClass.isAccessible()) {
            // The adapter is set only when the data is accessible; otherwise the list stays empty
            // and the empty view shows the text set by the task.
            setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_single_text_list_item, AreaClass.LARGE_CLASS_AREA_NAMES));
        }
    }

    protected class Task extends AsyncTask<String, Void, List<MiddleClass>> {

        @Override
        protected List<MiddleClass> doInBackground(String... strings) {
            // Stores the response in the shared AreaClass off the main thread.
            mAreaClass.set(strings[0]);
            return mAreaClass.getAllMiddleClasses();
        }

        @Override
        protected void onPostExecute(List<MiddleClass> middleClasses) {

            // The fragment may have been detached while loading; in that case the views are not
            // touched.
            if (getActivity() == null) {
                return;
            }

            switch (mAreaClass.getStatus()) {
                case AreaClass.STATUS_SUCCESS:
                    mEmptyTextView.setText("");
                    break;
                case AreaClass.STATUS_ERROR:
                // The error statuses all show the error description from the response. Any other
                // status leaves the empty text as it is.
                case AreaClass.STATUS_JSON_EXCEPTION:
                case AreaClass.STATUS_UNKNOWN:
                    Map<String, String> errorValues = mAreaClass.getErrorValues();
                    mEmptyTextView.setText(errorValues.get("error_description"));
                    break;
                default:
            }

            // Hides the progress indicator
            mProgressLayout.setVisibility(View.INVISIBLE);

            setListItems();

            super.onPostExecute(middleClasses);
        }
    }
}
