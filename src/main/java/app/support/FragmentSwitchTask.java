/*
 * Runnable that either swaps the main content fragment of a MainActivity or hands a section id to
 * the activity's checkPermissionsAndGoTo. With action 0 it picks a fragment for the section id and
 * sets the activity's changeUiOptions and toolbarHidden flags. It copies the activity state that
 * fragment needs into its argument bundle, replaces the fragment in the navPanel container
 * synchronously and then reapplies the kiosk window flags from those two fields. Action 0 must run
 * on the main thread, because FragmentTransaction.commitNow requires it.
 */
package app.support;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.accesscontrol.AccessControlFragment;

import app.config.CompanySelectorFragment;

import app.dialogs.GeneralConfigFragment;
import app.dialogs.LoginFragment;
import app.dialogs.MenuFragment;
import app.dialogs.SyncFragment;

import app.model.DeviceSettings;
import app.model.EmpCodeMap;
import app.model.FixedStationConfig;
import app.model.Incidence;
import app.model.IncidenceGroups;
import app.model.LocaleItem;
import app.model.Employee;
import app.model.ServerTime;
import app.model.UserSession;

import es.gartetix.pgplanning.pgtime.MainActivity;

import java.util.HashMap;

public final class FragmentSwitchTask implements Runnable
{
	private final MainActivity activity;
	/**
	 * action 0 switches fragments; any other value only calls checkPermissionsAndGoTo(fragmentId).
	 * For action 0, fragmentId is a section id: -50, -44, -33, -22 or 0 to 3.
	 */
	private final int action, fragmentId;

	/*id = 0 -> MainFragment
	 *id = 1 -> LoginFragment
	 *id = 2 -> CompanySelector
	 *id = 3 -> AccessControlFragment*/

	public FragmentSwitchTask(MainActivity activity, int fragmentId, int action)
	{
		this.action = action;
		this.activity = activity;
		this.fragmentId = fragmentId;
	}

	@Override
	public void run()
	{
		switch (action)
		{
			case 0:
			{
				final MainActivity activity = this.activity;
				final int menuItemId = fragmentId;
				String menuFragmentTag;
				Fragment fragment;
				// Reset first so that only the login case ends with ADJUST_PAN; otherwise a pan
				// mode set by an earlier login screen would stay on the window.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
				switch (menuItemId)
				{
					// A null fragment means no transaction is made and currentSection is left
					// unchanged; only the soft input reset above takes effect.
					case -50: /*keep blank*/
						fragment = null;
						menuFragmentTag = "";
						break;

					case -44: /*general config*/
						// The UI options flag is true unless kiosk management is enabled; it is
						// read later by applyKioskWindowFlags.
						activity.changeUiOptions = !activity.config.prefs.isKioskManagementEnabled();
						activity.toolbarHidden = false;
						fragment = new GeneralConfigFragment();
						menuFragmentTag = "GeneralConfig";
						break;
					case -33: /*ConexionError*/
						activity.changeUiOptions = true;
						activity.toolbarHidden = true;
						fragment = new MenuFragment();
						fragment.setArguments(new Bundle());
						menuFragmentTag = "ConexionError";
						break;

					case -22: /*data sync*/
						activity.changeUiOptions = true;
						activity.toolbarHidden = true;
						// Snapshot the activity state into the bundle, so the fragment gets these
						// values as Parcelables rather than reading them from the activity.
						int afterDataGoTo = activity.afterDataGoTo;
						FixedStationConfig config = activity.config;
						UserSession session = activity.loggedUser;
						IncidenceGroups e = activity.employees,
								i = activity.incidences,
								t = activity.extraList;
						EmpCodeMap map = activity.empCodes;
						ServerTime time = activity.serverTime;
						boolean forceResync = activity.dataSynched;

						fragment = new SyncFragment();
						Bundle args = new Bundle();
						args.putInt("afterDataGoTo", afterDataGoTo);
						args.putParcelable("fixedStationConfig", config);
						args.putParcelable("usuarioLogeado", session);
						args.putParcelable("empleados", e);
						args.putParcelable("incidencias", i);
						args.putParcelable("shifttypes", t);
						args.putParcelable("empcodes", map);
						args.putParcelable("serverTime", time);
						args.putBoolean("forceResync", forceResync);

						// Arguments are attached before the transaction below, while the fragment
						// is not yet added.
						fragment.setArguments(args);
						menuFragmentTag = "DataSync";
						break;

					case 0: /*Main fragment*/
						activity.changeUiOptions = !activity.config.prefs.isKioskManagementEnabled();
						activity.toolbarHidden = false;
						fragment = new ContentFragment();
						fragment.setArguments(new Bundle());
						menuFragmentTag = "MainFragment";

						break;
					case 1: /*Login*/
						activity.changeUiOptions = !activity.config.prefs.isKioskManagementEnabled();
						activity.toolbarHidden = false;
						fragment = new LoginFragment();
						activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
								.SOFT_INPUT_ADJUST_PAN);
						menuFragmentTag = "LoginFragment";
						break;

					case 2: /*Company selector*/
						activity.changeUiOptions = !activity.config.prefs.isKioskManagementEnabled();
						activity.toolbarHidden = false;
						UserSession user = activity.loggedUser;
						FixedStationConfig fixedStationConfig = activity.config;
						// The auto-selected flag and the expired-plan message are one-shot: they
						// are passed in the arguments and then cleared to false and "", so a later
						// visit to the selector does not show them again.
						boolean configForInherit = activity.autoSelectedPlan;
						String configMsgToShow = activity.expiredPlanMessage;

						fragment = new CompanySelectorFragment();

						Bundle args2 = new Bundle();
						args2.putParcelable("usuario", user);
						args2.putParcelable("configPFijo", fixedStationConfig);
						args2.putBoolean("configForInherit", configForInherit);
						args2.putString("configMsgToShow", configMsgToShow);
						fragment.setArguments(args2);
						if (activity.autoSelectedPlan)
							activity.autoSelectedPlan = false;
						activity.expiredPlanMessage = "";
						menuFragmentTag = "CompanySelector";
						break;
					case 3:
						activity.changeUiOptions = true;
						activity.toolbarHidden = true;
						UserSession sesionUser = activity.loggedUser;
						IncidenceGroups dasData = activity.employees,
								drList = activity.incidences,
								dsList = activity.extraList;
						EmpCodeMap map1 = activity.empCodes;
						FixedStationConfig config1 = activity.config;
						ServerTime time1 = activity.serverTime;
						LocaleItem localeItem = activity.appLang;

						fragment = new AccessControlFragment();
						Bundle args3 = new Bundle();
						args3.putParcelable("usuario", sesionUser);
						// A null list is replaced by an empty IncidenceGroups of the matching
						// element class, so the fragment always receives non-null employees,
						// incidences and shift types.
						args3.putParcelable("empleados",
								(dasData == null) ?
										new IncidenceGroups(Employee.class) : dasData);
						// A missing EmpCodeMap is replaced by an empty one with its own HashMap,
						// so codes is never null in the arguments.
						if (map1 == null)
						{
							map1 = new EmpCodeMap();
							map1.codes = new HashMap<>();
						}
						args3.putParcelable("empCodes", map1);
						args3.putParcelable("incidencias",
								(drList == null) ?
										new IncidenceGroups(Incidence.class) : drList);
						args3.putParcelable("shifttypes",
								(dsList == null) ?
										new IncidenceGroups(DeviceSettings.class) : dsList);
						args3.putParcelable("fixedStationConfig", config1);
						args3.putParcelable("serverTime", time1);
						args3.putParcelable("appLang", localeItem);

						fragment.setArguments(args3);
						menuFragmentTag = "AccessControl";
						break;
					default:
						// An unknown id throws; by then only the soft input mode has been changed.
						throw new IllegalArgumentException("Fragment ID (" + menuItemId + ") does not exists");
				}

				if (fragment != null)
				{
					// The section is recorded even when the commit below is skipped because state
					// is saved.
					activity.currentSection = menuItemId;
					// Committing after onSaveInstanceState throws IllegalStateException, so the
					// swap is skipped in that state.
					if (!activity.getSupportFragmentManager().isStateSaved())
					{
						int containerId = activity.navPanel.getId();
						/*Replace the fragment in the container and commit now, without adding to the back stack*/
						activity.getSupportFragmentManager().beginTransaction().replace(containerId,
								fragment,
								menuFragmentTag)
								.commitNow();
						// Window flags are applied after the new fragment is in place, using the
						// flags the chosen case just set.
						activity.applyKioskWindowFlags(activity.changeUiOptions,
								activity.toolbarHidden,
								activity.config.isKioskMode());
					}
				}
				break;
			}

			// Action 1 and any other action behave the same way: deferred navigation through the
			// permission check.
			case 1:
				MainActivity activity = this.activity;
				activity.checkPermissionsAndGoTo
						(fragmentId);
				break;

			default:
				this.activity.checkPermissionsAndGoTo
						(fragmentId);
				break;
		}
	}
}
