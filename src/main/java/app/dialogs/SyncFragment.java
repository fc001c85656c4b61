/*
 * Shows sync progress on screen and holds the data a sync needs. When arguments are present,
 * onCreate copies the station config, session, employee and incidence groups, shift types,
 * employee codes, server time, a redirect target and a force flag out of them. It then starts a
 * TaskRunnable built with code 19 on a new thread. onCreateView inflates the message layout with
 * its title block hidden, and onAttach records the host as listener and keeps the parent
 * FragmentManager for later dialogs.
 */
package app.dialogs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.accesscontrol.OnSyncDataFragmentInteractionListener;
import app.dispatch.TaskRunnable;
import app.model.EmpCodeMap;
import app.model.FixedStationConfig;
import app.model.IncidenceGroups;
import app.model.ServerTime;
import app.model.UserSession;
import com.android.volley.RequestQueue;

import es.gartetix.pgplanning.pgtime.R;

import java.util.concurrent.Semaphore;

public class SyncFragment extends Fragment {

	public TextView titleView;
	public TextView subtitleView;
	public ProgressBar progressBar;

	public LinearLayout layout;

	public FixedStationConfig stationConfig = null;
	public UserSession loggedUser = null;
	public IncidenceGroups employees = null;
	public IncidenceGroups incidents = null;
	public IncidenceGroups shiftTypes = null;
	public EmpCodeMap employeeCodes = null;
	public ServerTime serverTime = null;
    public boolean forceResync = false;
	public RequestQueue syncState = null;
	public boolean syncing = false;
	public int retries = 0;
	public ImageView imageView;
	public Context context;
    /**
     * Fair single-permit semaphore: one holder at a time, with permits granted in the order they
     * were requested.
     */
    public final Semaphore syncLock = new Semaphore(1, true);

    public OnSyncDataFragmentInteractionListener listener;
    /**
     * The manager the sync's message dialogs are shown with (the one this fragment is in).
     */
    public FragmentManager alertHost;
	
	   public boolean finished = false;
	   /**
	    * -99 remains only when there are no arguments; when arguments exist but lack the key,
	    * Bundle.getInt yields 0.
	    */
	   public int afterDataGoTo = -99;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Reset before the sync thread can start, so the thread begins from a not-syncing state.
		this.syncing = false;

		if (getArguments() != null) {
		    afterDataGoTo = getArguments().getInt("afterDataGoTo");
			stationConfig = getArguments().getParcelable("fixedStationConfig");
			loggedUser = getArguments().getParcelable("usuarioLogeado");
			employees = getArguments().getParcelable("empleados");
			incidents = getArguments().getParcelable("incidencias");
			shiftTypes = getArguments().getParcelable("shifttypes");
			employeeCodes = getArguments().getParcelable("empcodes");
			serverTime = getArguments().getParcelable("serverTime");

			forceResync = getArguments().getBoolean("forceResync");

			//Starts the sync task directly
			Thread t = new Thread(new TaskRunnable(19, this));
			// The thread starts before onCreateView has run, so the view fields may still be null
			// when its work begins.
			t.start();
		}

	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
	  	
		// Set the screen orientation to default for the Sync screen
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		imageView = (ImageView) v.findViewById(R.id.ivIcono);
		layout = (LinearLayout) v.findViewById(R.id.llTitulo);
		titleView = (TextView) v.findViewById(R.id.tvTitulo);
		subtitleView = (TextView) v.findViewById(R.id.tvSubtitulo);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		// GONE hides the title block without reserving its space.
		layout.setVisibility(View.GONE);
		
		return v;
	}



	@Override
	public final void onDetach() {
        super.onDetach();

        // After detach the listener is null, so any later caller must check it before use.
        listener = null;
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
	
	/*
	 * Saves the context and links the hosting activity as listener
	 */
	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);

		this.context = activity;
		// getParentFragmentManager throws when the fragment is not associated with a manager, so
		// it is read here, once attached.
		this.alertHost = getParentFragmentManager();

		// A host without the interface fails at attach time with a RuntimeException.
		if (activity instanceof OnSyncDataFragmentInteractionListener) {
			this.listener = (OnSyncDataFragmentInteractionListener) activity;
		}
		else {
			throw new RuntimeException(activity.toString()  + " must implement OnSyncDataFragmentInteractionListener");
		}
	}

}
