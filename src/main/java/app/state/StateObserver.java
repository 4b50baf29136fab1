package app.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaldevex.install.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import app.usercenter.LoginManager;

/**
 * Watches the login state for the parts of the app that may only follow it once the user has agreed to the
 * privacy policy (MainActivity registers after the agreement). The state is read from LoginManager when a
 * listener is added and each time an activity comes to the front; listeners hear the state with changed=true
 * when it differs from the last state they were told about.
 */
public class StateObserver {

    public interface Listener {
        void onStateChanged(StateObserver observer, State state, boolean changed);
    }

    /** The login state: status 1 = logged in, 0 = logged out (or the login has expired). */
    public static class State {
        private final int status;
        private final String uid;

        public State(int status, String uid) {
            this.status = status;
            this.uid = uid;
        }

        public int getStatus() {
            return status;
        }

        public String getUid() {
            return uid;
        }
    }

    private static final StateObserver observer = new StateObserver();

    private final List<Listener> listeners = new ArrayList<>();
    private boolean lifecycleRegistered = false;
    /** The status last told to the listeners; -1 before the first time. */
    private int lastStatus = -1;

    /**
     * Adds the listener (once) and tells it the current state at once.
     */
    public static void observe(Listener listener) {
        // A listener added twice is kept once, but it is still told the state again.
        if (!observer.listeners.contains(listener)) {
            observer.listeners.add(listener);
        }
        // Hooks activity resumes the first time an app context exists.
        observer.registerLifecycle();
        observer.dispatch();
    }

    public static void remove(Listener listener) {
        observer.listeners.remove(listener);
    }

    public static State currentState() {
        // An expired login counts as logged out, with an empty uid.
        if (LoginManager.instance.isLoggedOut() || LoginManager.instance.isLoginExpired()) {
            return new State(0, "");
        }
        // When logged in, LoginManager must hold login info with user info.
        return new State(1, LoginManager.instance.getLoginInfo().getUserInfo().getUid());
    }

    /**
     * Hands a login change on to the statistics: the signed-in account (uid) or the sign-off.
     */
    public void notifyLoginChanged(boolean loggedIn, Activity activity) {
        if (loggedIn) {
            // The uid comes from currentState, so if this is called before LoginManager shows the
            // login, it is "".
            MobclickAgent.onProfileSignIn(currentState().getUid());
        } else {
            MobclickAgent.onProfileSignOff();
        }
    }

    private void dispatch() {
        State state = currentState();
        // changed is measured against the last status sent to anyone. The first dispatch is always
        // true, and a listener added later gets false if the status has not moved.
        boolean changed = state.getStatus() != lastStatus;
        lastStatus = state.getStatus();
        // Iterates a copy, so a listener may remove itself or others during the callback.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(this, state, changed);
        }
    }

    private void registerLifecycle() {
        if (lifecycleRegistered || MyApplication.getAppContext() == null) {
            return;
        }
        lifecycleRegistered = true;
        ((Application) MyApplication.getAppContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // With no listeners, lastStatus is left alone, so the next dispatch compares with
                // the status from before.
                if (!listeners.isEmpty()) {
                    dispatch();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
