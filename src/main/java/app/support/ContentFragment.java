/*
 * Fragment that shows the fragment_content_main layout. The container only supplies layout
 * parameters to the new view, and the fragment manager adds the view itself.
 */
package app.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.gartetix.pgplanning.pgtime.R;

public class ContentFragment extends androidx.fragment.app.Fragment {
    // Inflates the content layout without attaching it to the container
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content_main, container, false);
    }
}
