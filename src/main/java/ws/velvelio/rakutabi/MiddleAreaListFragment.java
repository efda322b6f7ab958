package ws.velvelio.rakutabi;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ws.velvelio.rakutabi.classes.AreaClass;
import ws.velvelio.rakutabi.classes.MiddleClass;

/**
 * Lists the prefectures (middle areas) of one large area, read from the application-wide area data.
 */
public class MiddleAreaListFragment extends ListFragment {

    private static final String KEY_LARGE_AREA_INDEX = "large_area_index";
    private List<MiddleClass> mMiddleClasses;

    public static MiddleAreaListFragment newInstance(int largeAreaIndex) {
        MiddleAreaListFragment fragment = new MiddleAreaListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LARGE_AREA_INDEX, largeAreaIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public MiddleAreaListFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set for each new activity, because the retained fragment outlives the old one.
        AreaClass areaClass = (AreaClass) getActivity().getApplication();
        if (areaClass.isAccessible() && getArguments() != null) {
            mMiddleClasses = areaClass.getMiddleClasses(getArguments().getInt(KEY_LARGE_AREA_INDEX));
            setListAdapter(new ArrayAdapter<MiddleClass>(
                    getActivity(), R.layout.custom_single_text_list_item, mMiddleClasses));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        SmallAreaListFragment fragment = SmallAreaListFragment.newInstance(
                mMiddleClasses.get(position).getClassCode(), position);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
