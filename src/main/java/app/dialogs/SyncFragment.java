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

import androidx.fragment.app.r_2;

import app.accesscontrol.OnSyncDataFragmentInteractionListener;
import app.dispatch.TaskRunnable;
import app.model.EmpCodeMap;
import app.model.FixedStationConfig;
import app.model.IncidenceGroups;
import app.model.ServerTime;
import app.model.UserSession;
import app.sync.SyncState;

import es.gartetix.pgplanning.pgtime.R;

import java.util.concurrent.Semaphore;

/**
 * Sync progress screen. It takes session data from its arguments and runs the sync on a separate
 * thread so the caller is not blocked.
 */
public class SyncFragment extends r_2 {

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
	public SyncState syncState = null;
	public boolean syncing = false;
	public int retries = 0;
	public ImageView imageView;
	public Context context;
    /**
     * Single-permit fair semaphore: at most one holder at a time, and waiters get it in arrival
     * order.
     */
    public final Semaphore syncLock = new Semaphore(1, true);

    public ActivityHost listener;
	
	   public boolean finished = false;
	   /**
	    * Stays -99 only when no arguments bundle exists. A bundle without the key gives 0 from
	    * getInt.
	    */
	   public int afterDataGoTo = -99;

	@Override
	public final void A(Bundle bundle) {
		super.A(bundle);

		V();

		// Reset on each creation so a re-created fragment never starts flagged as syncing.
		this.syncing = false;

		if (this.f_2 != null) {
		    afterDataGoTo = f_2.getInt("afterDataGoTo");
			stationConfig = f_2.getParcelable("fixedStationConfig");
			loggedUser = f_2.getParcelable("usuarioLogeado");
			employees = f_2.getParcelable("empleados");
			incidents = f_2.getParcelable("incidencias");
			shiftTypes = f_2.getParcelable("shifttypes");
			employeeCodes = f_2.getParcelable("empcodes");
			serverTime = f_2.getParcelable("serverTime");

			// getBoolean yields false when the key is absent.
			forceResync = f_2.getBoolean("forceResync");

			//Starts the sync task directly
			Thread t = new Thread(new TaskRunnable(19, this));
			// Started only when arguments exist. With no bundle no sync task runs and every data
			// field stays null.
			t.start();
		}

		U();
	}


	@Override
	public final View B(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_message, container, false);
	  	
		// Set the screen orientation to default for the Sync screen
		k().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		imageView = (ImageView) v.findViewById(R.id.ivIcono);
		layout = (LinearLayout) v.findViewById(R.id.llTitulo);
		titleView = (TextView) v.findViewById(R.id.tvTitulo);
		subtitleView = (TextView) v.findViewById(R.id.tvSubtitulo);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		// The title row starts hidden, so only the progress parts show until something makes it
		// visible.
		layout.setVisibility(View.GONE);
		
		return v;
	}



	@Override
	public final void D() {
        E = true;

        // After this point listener is null, so later callbacks must check it first.
        listener = null;
	}

	@Override
	public final void F() {
		E = true;
	}

	@Override
	public final void H() {
		E = true;
	}
	
	/*
	 * Saves the context and links the hosting activity as listener
	 */
	@Override
	public final void z(Context activity) {
		super.z(activity);

		this.context = activity;

		// Fails fast at attach when the host lacks the callback interface, rather than failing
		// later on first use.
		if (activity instanceof OnSyncDataFragmentInteractionListener) {
			this.listener = (ActivityHost) activity;
		}
		else {
			throw new RuntimeException(activity.toString()  + " must implement OnSyncDataFragmentInteractionListener");
		}
	}

}
