package app.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.gartetix.pgplanning.pgtime.R;

public class ContentFragment extends androidx.fragment.app.Fragment {
    // Inflates the content layout without attaching it to the container
    @Override
    public final View B(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_content_main, container, false);
    }
}
