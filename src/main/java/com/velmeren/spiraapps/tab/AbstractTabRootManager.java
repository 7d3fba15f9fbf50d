/*
 * Keeps a stack of view controllers for one tab and mirrors it in a ViewAnimator. Each pushed
 * controller's view is added as the last child and shown. Popping, back handling and teardown keep
 * the stack and the children in step: onResume goes to the controller that becomes the top, and
 * onDestroy to each one removed. Broadcasts and preference changes are delivered to every
 * controller from bottom to top, and preferences and outgoing broadcasts are delegated to the host
 * activity.
 */
package com.velmeren.spiraapps.tab;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import java.util.Stack;

public class AbstractTabRootManager  {

    private LayoutInflater layoutInflater = null;
    private AbstractTabActivity activity = null;
    /**
     * The top of the stack is the visible controller. Only this class pushes and pops it, so its
     * order matches the ViewAnimator's child order.
     */
    private Stack<AbstractViewController> viewControllerInterfaces = null;
    private ViewAnimator viewAnimator = null;

    public AbstractTabRootManager(AbstractTabActivity dictionaryTabActivity,
                                  LayoutInflater layoutInflater,
                                  ViewAnimator viewAnimator ) {
        super();
        try {
            this.activity = dictionaryTabActivity;
            this.layoutInflater = layoutInflater;
            this.viewAnimator = viewAnimator;
            this.viewControllerInterfaces = new Stack<AbstractViewController>();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the top controller is resumed. Lower controllers get onResume again only when
     * popViewController makes them the top.
     */
    public void onResume() {
        try {
            if (viewControllerInterfaces.size() > 0)
            {
                AbstractViewController controller = viewControllerInterfaces.peek();
                controller.onResume();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushViewController(AbstractViewController abstractViewController) {
        try {
            viewControllerInterfaces.push(abstractViewController);
            viewAnimator.addView(abstractViewController.getView());
            viewAnimator.setDisplayedChild(viewAnimator.getChildCount()-1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are removed first, then controllers are destroyed top first. The new controller ends
     * up alone on the stack and as child 0.
     */
    public void pushViewControllerClearingAll(AbstractViewController abstractViewController) {
        try {
            viewAnimator.removeAllViews();
            while(viewControllerInterfaces.size() > 0) {
                viewControllerInterfaces.pop().onDestroy();
            }
            viewControllerInterfaces.clear();
            pushViewController(abstractViewController);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popViewController() {
        try {
            if(viewControllerInterfaces.size() > 0) {
                AbstractViewController viewController = viewControllerInterfaces.pop();

                if(viewControllerInterfaces.size() > 0) {
                    // Index count-2 is the view below the one being popped, which is still
                    // attached at this point. Its view is removed only after the new child is
                    // displayed.
                    viewAnimator.setDisplayedChild(viewAnimator.getChildCount() - 2);
                    viewControllerInterfaces.peek().onResume();
                }

                viewAnimator.removeView(viewController.getView());
                viewController.onDestroy();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public AbstractTabActivity getActivity() {
        return activity;
    }

    public SharedPreferences getSharedPreferences(){
        return activity.getSharedPreferences();
    }

    public void sendBroadcastMessage(String data1, String data2) {
        activity.sendBroadcastMessage(data1,data2);
    }

    public boolean onBackPressed() {
        boolean retValue = false;
        try {
            if (viewControllerInterfaces.size() > 0) {
                AbstractViewController viewController = viewControllerInterfaces.peek();
                // The top controller may consume back by returning true. Otherwise it is popped,
                // and the result says whether any controller remains, so popping the last one
                // returns false.
                retValue = viewController.onBackPressed();
                if(!retValue) {
                    popViewController();
                    retValue = (viewControllerInterfaces.size() != 0);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public int getChildCount() {
        int retValue = 0;
        try {
            retValue = viewControllerInterfaces.size();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void onDestroy() {
        try {
            // Controllers are popped top to bottom. removeAllViews clears every view on the first
            // pass, and later passes find none left.
            while (viewControllerInterfaces.size() > 0) {
                AbstractViewController viewController = viewControllerInterfaces.pop();
                viewAnimator.removeAllViews();
                viewController.onDestroy();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void broadcastMessageReceived(String data1, String data2) {
        // Delivery runs from bottom to top. The first controller that throws stops delivery to
        // every controller above it.
        for (int i=0; i < viewControllerInterfaces.size(); ++i) {
            try {
                viewControllerInterfaces.get(i).broadcastMessageReceived(data1, data2);
            }
            catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (int i=0; i < viewControllerInterfaces.size(); ++i){
            try {
                viewControllerInterfaces.get(i).onSharedPreferenceChanged(sharedPreferences, key);
            }
            catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
