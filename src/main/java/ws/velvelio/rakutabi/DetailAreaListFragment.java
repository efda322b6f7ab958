/*
 * Lists the detail areas under one small area, taken from the application-wide area data, and
 * opens a hotel list for the tapped detail area. The middle area code and small area index travel
 * in the fragment arguments from newInstance to onCreate, and the list is filled on every activity
 * creation. The hotel list intent carries the large, middle, small and detail class codes
 * together.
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
import ws.velvelio.rakutabi.classes.DetailClass;

public class DetailAreaListFragment extends ListFragment {

    private String mMiddleAreaClassCode;
    /**
     * Kept at -1 only when the fragment has no arguments; newInstance always supplies one.
     */
    private int mSmallAreaIndex = -1;
    private AreaClass mAreaClass;
    private List<DetailClass> mDetailClasses;


    public DetailAreaListFragment() {
        setRetainInstance(true);
    }


    public static DetailAreaListFragment newInstance(String middleAreaClassCode, int smallAreaIndex) {
        DetailAreaListFragment fragment = new DetailAreaListFragment();
        Bundle args =  new Bundle();

        args.putString("key_middle_area_class_code", middleAreaClassCode);
        args.putInt("small_area_index", smallAreaIndex);
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMiddleAreaClassCode = getArguments().getString("key_middle_area_class_code");
            mSmallAreaIndex = getArguments().getInt("small_area_index");
        }

        // The application object must be an AreaClass, or this cast throws.
        mAreaClass = (AreaClass) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set for each new activity, because the retained fragment outlives the old one.
        setListItems();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Position indexes the same list given to the ArrayAdapter.
        DetailClass detailClass = mDetailClasses.get(position);

        // ホテルリストを表示する
        Intent intent = new Intent(getActivity(), HotelListActivity.class);

        intent.putExtra("activity_title", detailClass.getClassName());

        // 大中小＆詳細のクラスコードをインテントにセット
        intent.putExtra(getString(R.string.large_class), "japan");
        intent.putExtra(getString(R.string.middle_class), mMiddleAreaClassCode);
        // The small class code is resolved from the stored middle code and small area index on
        // each click.
        intent.putExtra(getString(R.string.small_class),
                mAreaClass.getSmallClass(mMiddleAreaClassCode, mSmallAreaIndex).getClassCode());
        intent.putExtra(getString(R.string.detail_class), detailClass.getClassCode());

        startActivityForResult(intent, 0);
    }



    /**
     *  ListViewにアイテムを設定する。
     */
    private void setListItems() {
        // When the area data is not accessible, no adapter is set and mDetailClasses stays as
        // before, null on first creation.
        if (mAreaClass.isAccessible()) {
            mDetailClasses = mAreaClass.getDetailClasses(mMiddleAreaClassCode, mSmallAreaIndex);
            setListAdapter(
                    new ArrayAdapter<DetailClass>(getActivity(), R.layout.custom_single_text_list_item, mDetailClasses)
            );
        }
    }
}
