package org.welnetor.companion.activities;

import android.app.ListActivity;

import org.welnetor.companion.App;
import org.welnetor.companion.Managers.NavigationStack.NavigationStackManager;
import org.welnetor.companion.R;

/**
 * List activity that registers itself with the navigation stack
 * and reports its start and stop to analytics.
 */
public class ManagedListActivity extends ListActivity {

    private boolean mFirstLoad = true;

    /**
     * Registers with the navigation stack on the first start
     * and reports the start to analytics.
     */
    @Override
    protected void onStart() {    
    	super.onStart();

        // onStart repeats on every return to the foreground, so the instance registers only once.
        // Its toString() serves as the key.
        if (mFirstLoad) {
            NavigationStackManager.sharedInstance().registerActivityForKey(this, this.toString());
            mFirstLoad = false;
        }

        App.getInstance().getAnalytics().reportActivityStart(this);
    }

    @Override
    public void onBackPressed() {
        // Unlike ManagedActionBarActivity, back always finishes the activity through the stack,
        // without checking for fragments first.
        NavigationStackManager.sharedInstance().finish(this, this.toString());
        overridePendingTransition(R.anim.dont_move, R.anim.slide_out_up);
    }
	
	@Override
    protected void onStop() {  
    	super.onStop();
    	App.getInstance().getAnalytics().reportActivityStop(this);
	}  
}
