// Stand-in for the support-v7 appcompat SearchView: it is the platform SearchView, with the
// constructors that menu inflation (android:actionViewClass) needs.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
