/*
 * Base for one screen inside a tab. The constructor inflates its layout through the root manager's
 * inflater and keeps the manager and activity. Subclasses override the no-op hooks that
 * AbstractTabRootManager calls on push, pop, resume and notification. Navigation, preferences and
 * activity results go through the manager and its host activity.
 */
package com.velmeren.spiraapps.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

public class AbstractViewController {
    private AbstractTabRootManager tabRootManager;
    private Activity activity;
    private View mainView;

    public AbstractTabRootManager getTabRootManager() {
        return tabRootManager;
    }

    public Activity getActivity() {
        return activity;
    }

    public void finish() {
        try {
            getActivity().finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushViewController(AbstractViewController abstractViewController) {
        tabRootManager.pushViewController(abstractViewController);
    }

    public void pushViewControllerClearingAll(AbstractViewController abstractViewController) {
        tabRootManager.pushViewControllerClearingAll(abstractViewController);
    }

    public View getView(){
        return mainView;
    }

    public void broadcastMessageReceived(String data1, String data2) {}
    public void onResume() {}
    /**
     * Returning false lets the root manager pop this controller on back. Override and return true
     * to consume the event.
     */
    public boolean onBackPressed() {return false;}
    public void onDestroy() {}
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

    public AbstractViewController(AbstractTabRootManager tabRootManager, int viewId) {
        super();
        this.tabRootManager = tabRootManager;
        activity = tabRootManager.getActivity();
        // The layout is inflated with no parent; the view joins the ViewAnimator only when this
        // controller is pushed.
        mainView = tabRootManager.getLayoutInflater().inflate(viewId, null, false);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void startActivityForResult(Intent intent, int requestCode) {
        // Hands this controller to the host activity along with the request.
        tabRootManager.getActivity().startActivityForResult(intent, requestCode, this);
    }

    public SharedPreferences getSharedPreferences() {
        return tabRootManager.getSharedPreferences();
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }
}
