/*
 * Wraps an Activity as a Context so UI components can drive its progress bar, connection-lost view
 * and connection broadcast receivers. Progress calls are reference counted, so the bar hides only
 * after as many counted hides as shows. Receivers added before onCreate are held and registered
 * there; onDestroy unregisters and forgets them all. Static counters shared by every instance
 * track how many activities are started, which lets onActivityStart and onActivityStop start or
 * end the IRL session and fire foreground, background and return-back callbacks; each start must
 * be paired with one stop.
 */
package de.qualatra.android.generic.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import de.qualatra.android.generic.R;
import de.peltezo.lib.IRLSession;
import de.velbefen.android.generic.interfaces.AppLifecycle;
import de.velbefen.android.generic.tasks.AbstractAsyncTaskInterface;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Context-Wrapper for UI Components to communicate with their Activity
 * 
 */
public class UiComponentContext extends ContextWrapper implements AbstractAsyncTaskInterface {

    protected Activity               activity;
    private View                     progressBar;
    private View                     connectionLostView;
    private boolean                  created;
    private boolean                  isUnbound                = false;

    /**
     * A set keeps one entry per receiver, so onCreate and onDestroy handle each receiver once.
     */
    private HashSet<BroadcastReceiver> connectionReceivers     = new HashSet<BroadcastReceiver>();
    private AtomicInteger            showProgressBarCounter   = new AtomicInteger();

    /**
     * Counters for IOL
     */
    private static int               openedActivities         = 0;
    /**
     * -1 means no activity has started since the app last went to the background.
     */
    private static int               lastStartedActivityIndex = -1;

    private int                      activityStackIndex       = 0;

    /**
     * Constructor
     * 
     * @param activity
     */
    public UiComponentContext(Activity activity) {
        super(activity);
        init(activity);
    }

    /**
     * Initialize UI component context
     * 
     * @param activity
     */
    private void init(Activity activity) {
        this.activity = activity;
        // The index is the number of activities started when this one is built, e.g. the first
        // gets 0 and one opened over it gets 1.
        this.activityStackIndex = openedActivities;
    }

    /**
     * @param receiver
     */
    public void addConnectionReceiver(BroadcastReceiver receiver) {
        connectionReceivers.add(receiver);
        // Before onCreate the receiver is only stored; onCreate registers it later.
        if (created) {
            registerConnectionReceiver(receiver);
        }
    }

    public void setProgressBar(View bar) {
        this.progressBar = bar;
    }

    public void showProgressBarNoCounter() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgressBar() {
        if (this.progressBar != null) {
            // Counted shows pair with hideProgressBar; the NoCounter variants change visibility
            // without touching this count.
            if (showProgressBarCounter.incrementAndGet() > 0) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideProgressBarNoCounter() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (this.progressBar != null) {
            // Hides only when the count drops exactly to zero: two shows then one hide leave it at
            // 1 and the bar visible; the second hide reaches 0 and hides it.
            if (showProgressBarCounter.decrementAndGet() == 0) {
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Call on toplevel onCreate()
     */
    public void onCreate() {
        this.created = true;
        // any stored connection receiver will be bound now
        for (BroadcastReceiver connectionReceiver : connectionReceivers) {
            registerConnectionReceiver(connectionReceiver);
        }
    }

    /**
     * Register a connection receiver
     * 
     * @param receiver
     */
    private void registerConnectionReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(de.velbefen.android.generic.app.Constants.BROADCAST_CONNECTION_READY);
            // Registered on this wrapper, so onDestroy can unregister through the same context;
            // not exported to other apps.
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Call when the activity starts
     */
    public void onActivityStart() {
        // Init IOL tracking session
        IRLSession.initIRLSession(activity, getString(R.string.iol_api_key), AppContext.isDev());
        IRLSession.startSession();
        // if first activity opened - call onForeground
        if (openedActivities == 0) {
            if (activity instanceof AppLifecycle) {
                ((AppLifecycle) activity).onForeground();
            }
        } else if (activityStackIndex == lastStartedActivityIndex - 1) {
            // return to the directly before opened activity
            if (activity instanceof AppLifecycle) {
                ((AppLifecycle) activity).onReturnBackTo();
            }
        }

        openedActivities++;
        lastStartedActivityIndex = activityStackIndex;

    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onFragmentResume() {
    }

    public void onActivityStop() {
        // A count of 1 means the last started activity is stopping, so the session ends and the
        // reset of lastStartedActivityIndex makes the next start count as a return to the
        // foreground.
        if (openedActivities == 1) {
            // unregister from iol tracking
            IRLSession.terminateSession();
            // if the last opened activity stops - call onBackground
            if (activity instanceof AppLifecycle) {
                ((AppLifecycle) activity).onBackground();
            }
            lastStartedActivityIndex = -1;
        }
        openedActivities--;
    }

    public void onDestroy() {
        this.created = false;
        // any stored connection receiver will be unbound now
        for (BroadcastReceiver connectionReceiver : connectionReceivers) {
            this.unregisterReceiver(connectionReceiver);
        }
        // Clearing stops a later onCreate from registering receivers of the old lifecycle again.
        connectionReceivers.clear();
    }

    @Override
    public boolean isUnbound() {
        return isUnbound;
    }

    public void unbind() {
        // Only sets the flag that isUnbound reports; nothing else is released here.
        this.isUnbound = true;
    }

    public Activity getActivity() {
        return activity;
    }

    public void inflateConnectionLostView(ViewGroup topView, LayoutInflater inflater) {
        // With attachToRoot true the inflated layout is appended to topView, so its last child is
        // the new view.
        inflater.inflate(R.layout.connection_lost_view, topView, true);
        this.connectionLostView = topView.getChildAt(topView.getChildCount() - 1);
    }

    /**
     * Set the view that signals the user a lost network connection.
     * The contained refresh-button will hide the view and then trigger the supplied onclick function.
     * @param view The view you put in the xml
     * @param onClickListener OnClickListener that reloads the page
     */
    public void setConnectionLostView(View view, View.OnClickListener onClickListener) {
        this.connectionLostView = view;
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the container first, then passes the refresh button, not the container, to
                // the supplied listener.
                view.setVisibility(View.GONE);
                onClickListener.onClick(v);
            }
        });
    }

    @Override
    public void showConnectionLostView() {
        // Stays a no-op until a view is set or inflated.
        if (connectionLostView != null) {
            this.connectionLostView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideConnectionLostView() {
        if (connectionLostView != null) {
            this.connectionLostView.setVisibility(View.GONE);
        }
    }

}
