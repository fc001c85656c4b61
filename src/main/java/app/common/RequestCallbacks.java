/*
 * One class serves two unrelated request roles. Each constructor fills the untyped fields for its
 * kind, and the matching callback casts them back. onActionFinished assumes the kind 7 layout and
 * onResponse the kind 3 layout, and neither method checks kind, so calling the wrong one fails
 * with a ClassCastException.
 */
package app.common;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialogs.SyncCallback;
import app.dialogs.SyncFragment;
import app.location.AppUtils;
import app.network.ActionListener;
import app.network.ApiRequest;
import app.network.JsonResultListener;

import es.gartetix.pgplanning.pgtime.MainActivity;
import es.gartetix.pgplanning.pgtime.R;

/**
 * Request callbacks whose kind picks the role. 7 chains the sync requests: when one finishes, the
 * next is sent on the sync queue, or, once a handler has stopped the sync, the sync's finish runs
 * at once. 3 is the answer to linkNFCtag: it tells the user the result.
 */
public final class RequestCallbacks implements ActionListener, JsonResultListener {
    /**
     * Stored but never read by the callbacks; which interface method the request calls decides
     * which role runs.
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Object second;

    /**
     * Kind 7: fragment is the sync screen, finishCallback the last request's finish, next the
     * request to send after this one.
     */
    public RequestCallbacks(SyncFragment fragment, SyncCallback finishCallback, ApiRequest next, int kind) {
        this.kind = kind;
        this.owner = fragment;
        this.first = finishCallback;
        this.second = next;
    }

    /**
     * Kind 3: activity hosts the link dialog, tagId is the tag being linked.
     */
    public RequestCallbacks(MainActivity activity, String tagId, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.first = tagId;
        this.second = dialog;
    }

    @Override
    public final void onActionFinished() {
        SyncFragment fragment = (SyncFragment) owner;
        // syncing true means a handler stopped the sync: the rest of the chain is not sent.
        if (fragment.syncing || fragment.syncState == null) {
            ((SyncCallback) first).onActionFinished();
            return;
        }
        ((ApiRequest) second).execute(fragment.syncState);
    }

    @Override
    public final void onResponse(JSONObject jsonResult) {
        MainActivity activity = (MainActivity) owner;
        String tagId = (String) first;
        AlertDialog dialog = (AlertDialog) second;
        try {
            // getString throws JSONException when either key is missing, which leads to the
            // generic error message. Both keys are read before the result is checked.
            String resultado = jsonResult.getString("resultado");
            String resultado_str = jsonResult.getString("result_str");
            // The comparison ignores case, so "OK" also counts as success.
            if ("ok".equalsIgnoreCase(resultado)) {
                Log.d("LinkNFCTag", "Tag " + tagId + " vinculado");
                // The link dialog closes only on success, so a refused link can be corrected.
                if (dialog != null)
                    dialog.dismiss();
                activity.nfcReadDialog = null;
                AppUtils.showMessage(activity, activity.getSupportFragmentManager(), "MainActivity",
                        activity.getString(R.string.nfc_tag_linked, tagId));
            } else {
                Log.d("LinkNFCTag", "Tag " + tagId + " no vinculado: " + resultado_str);
                AppUtils.showMessage(activity, activity.getSupportFragmentManager(), "MainActivity",
                        activity.getString(R.string.nfc_tag_not_linked, resultado_str));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showMessage(activity, activity.getSupportFragmentManager(), "MainActivity",
                    R.string.err_main_unexpected_error);
        }
    }
}
