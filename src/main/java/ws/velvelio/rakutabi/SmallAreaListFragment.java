/*
 * Lists the small areas inside one middle area, using area data held by the AreaClass application
 * object. A tap either drills down to a DetailAreaListFragment when the small area has detail
 * areas, or launches HotelListActivity with the large, middle and small class codes as extras.
 * Because the fragment is retained, onCreate reads its arguments once, while the list items are
 * set again each time an activity is created.
 */
package ws.velvelio.rakutabi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ws.velvelio.rakutabi.classes.AreaClass;
import ws.velvelio.rakutabi.classes.SmallClass;

public class SmallAreaListFragment extends ListFragment {

    public static final String KEY_SMALL_AREA_INDEX = "small_area_index";
    private AreaClass mAreaClass;
    private String mMiddleAreaClassCode;
    private List<SmallClass> mSmallClasses;

    /**
     * The middle area code is the only argument onCreate reads back.
     */
    public static SmallAreaListFragment newInstance(String middleAreaClassCode, int smallAreaIndex) {
        SmallAreaListFragment fragment = new SmallAreaListFragment();
        Bundle args = new Bundle();
        args.putString("key_middle_area_class_code", middleAreaClassCode);
        args.putInt(KEY_SMALL_AREA_INDEX, smallAreaIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public SmallAreaListFragment() {
        // Retention is requested in the constructor, before the fragment is ever added.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMiddleAreaClassCode = getArguments().getString("key_middle_area_class_code");
        }
        // The application object must be an AreaClass, or this cast throws.
        mAreaClass = (AreaClass) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set for each new activity, because the retained fragment outlives the old one. If the
        // area data is not yet accessible, no adapter is set and mSmallClasses stays null, so a
        // tap would throw.
        setListItems();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position indexes mSmallClasses directly, because the adapter was built from that
        // same list.
        SmallClass smallClass = mSmallClasses.get(position);
        if (smallClass.getDetailClasses().size() > 0) {
            // The tapped position is passed on as the small area index, together with the middle
            // area code.
            DetailAreaListFragment f = DetailAreaListFragment.newInstance(
                    mMiddleAreaClassCode, position);
            // addToBackStack lets Back return to this list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, f)
                    .addToBackStack(null)
                    .commit();
        } else {
            // An area without detail areas leads straight to the hotel list, titled with the
            // area's name.
            Intent intent = new Intent(getActivity(), HotelListActivity.class);
            intent.putExtra("activity_title", smallClass.getClassName());
            // The large class is always the fixed value "japan".
            intent.putExtra(getString(R.string.large_class), "japan");
            intent.putExtra(getString(R.string.middle_class),
                    mMiddleAreaClassCode);
            intent.putExtra(getString(R.string.small_class),
                    smallClass.getClassCode());
            startActivityForResult(intent, 0);
        }
    }

    private void setListItems() {
        // ArrayAdapter shows each SmallClass by its toString() text in the single-text item
        // layout.
        if (mAreaClass.isAccessible()) {
            mSmallClasses = mAreaClass.getSmallClasses(mMiddleAreaClassCode);
            setListAdapter(new ArrayAdapter<>(
                    getActivity(), R.layout.custom_single_text_list_item, mSmallClasses));
        }
    }

}
