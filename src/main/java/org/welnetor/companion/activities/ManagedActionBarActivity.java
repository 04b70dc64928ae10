package org.welnetor.companion.activities;

import android.support.v7.app.AppCompatActivity;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.R;

/**
 * AppCompat activity that registers itself with the navigation stack
 * and reports its start and stop to analytics.
 */
public class ManagedActionBarActivity extends AppCompatActivity {

    private boolean mFirstLoad = true;

    /**
     * Registers with the navigation stack on the first start
     * and reports the start to analytics.
     */
    @Override
    protected void onStart() {    
    	super.onStart();

        // onStart runs each time the activity returns to the foreground, so the flag limits
        // registration to one per instance. toString() gives each instance its own key.
        if (mFirstLoad) {
            NavigationStackManager.sharedInstance().registerActivityForKey(this, this.toString());
            mFirstLoad = false;
        }

        App.getAnalytics().reportActivityStart(this);
    }
    
	@Override
	public void onBackPressed() {

        // Fragments tracked by the navigation stack are popped before the activity itself is
        // finished. The activity is finished under the same key it registered with.
        if (NavigationStackManager.sharedInstance().shouldFragmentsBeRemovedFirst()) {
            NavigationStackManager.sharedInstance().popFragment();
        }
		else {
			NavigationStackManager.sharedInstance().finish(this, this.toString());
			overridePendingTransition(R.anim.dont_move, R.anim.slide_out_up);
		}
	}
	
	@Override
    protected void onStop() {  
    	super.onStop();
    	App.getInstance().getAnalytics().reportActivityStop(this);
	}  
}
