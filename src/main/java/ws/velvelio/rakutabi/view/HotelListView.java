package ws.velvelio.rakutabi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class HotelListView extends ListView {
    private View mFooter;
    private boolean mVisible;

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public HotelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addFooterView(View v) {
        // The new footer is added before the previous one is removed, so the list briefly holds
        // both. Only the latest view is kept in mFooter. Passing the same view again removes it
        // right after adding it.
        super.addFooterView(v);
        if(mFooter != null) {
            removeFooterView(mFooter);
        }
        mFooter = v;
    }

    /**
     * フッタを表示
     * @param visible true: フッタを表示 false: フッタを表示しない
     */
    public void setFooterVisibility(boolean visible) {
        // Hiding removes the footer from the list; showing adds it back if it was removed.
        if (mFooter != null && !visible) {
            removeFooterView(mFooter);
        } else if (mFooter != null && getFooterViewsCount() == 0) {
            super.addFooterView(mFooter);
        }
        mVisible = visible;
    }

    /**
     * フッタが表示されているかどうかを取得
     * @return true: フッタが表示されている false: フッタが表示されていない
     */
    public boolean isFooterVisible() {
        return mVisible;
    }
}
