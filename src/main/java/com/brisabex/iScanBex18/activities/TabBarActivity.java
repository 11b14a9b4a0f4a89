/*
 * Runs the main three-tab screen. Scan, Scanned History and More each map to a fragment class that
 * TabManager creates lazily and then swaps into the realtabcontent container by attaching and
 * detaching it. addFragment pushes extra fragments onto the back stack over the current tab, and
 * every tab change or re-click on the current tab pops that whole stack. A static instance lets
 * other activities switch tabs. Camera permission is requested on creation, and an exhibitor
 * launch also triggers an action download.
 */
package com.brisabex.iScanBex18.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.fragments.BaseFragment;
import com.brisabex.iScanBex18.fragments.CaptureFragment;
import com.brisabex.iScanBex18.fragments.HistoryFragment;
import com.brisabex.iScanBex18.fragments.MoreFragment;
import com.brisabex.iScanBex18.utilities.IFFSService;
import com.brisabex.iScanBex18.utilities.TempDataHandler;
import com.brisabex.iScanBex18.views.ReclickableTabHost;

import java.util.HashMap;

public class TabBarActivity extends FragmentActivity {

    /**
     * This request code is the only one handled in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;

	/**
	 * Animation codes for addFragment. Any other value replaces the fragment without a custom
	 * animation.
	 */
	public static final int ANIMATION_PUSH = 1;
	public static final int ANIMATION_FLIP = 2;

	private ReclickableTabHost mTabHost;
	private TabManager mTabManager;
	/**
	 * Set in onCreate to the most recently created instance and never cleared. It is null before
	 * the first onCreate.
	 */
	private static TabBarActivity instance;

	public static TabBarActivity getInstance(){
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_tab_bar);

		mTabHost = (ReclickableTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// The manager has to exist before addTab, and its constructor registers it as both the
		// tab-change and same-tab listener.
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);

		// The order of the calls sets each TabInfo id: 0 for Scan, 1 for Scanned History and 2 for
		// More. These ids are used as child indexes in the tab widget. The tag strings are what
		// selectTab callers must pass.
		mTabManager.addTab("Scan",
				R.drawable.tab_scan_selected,
				R.drawable.tab_scan_normal,
				CaptureFragment.class, null);
		mTabManager.addTab("Scanned History",
				R.drawable.tab_history_selected,
				R.drawable.tab_history_normal,
				HistoryFragment.class, null);
		mTabManager.addTab("More",
				R.drawable.tab_more_selected,
				R.drawable.tab_more_normal,
				MoreFragment.class, null);

		// After recreation the tab saved in onSaveInstanceState is restored by tag. On a fresh
		// start, Scan is shown and highlighted.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		} else {
			selectTab("Scan");
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The "user" value is read through string concatenation. Extras that lack "user"
			// produce "null", which makes parseInt throw NumberFormatException.
			int userType = Integer.parseInt(b.get("user")+"");
			if(userType == TempDataHandler.USER_EXHIBITOR) {
				// The first argument is passed as null, and the stored device id identifies the
				// device.
				IFFSService.downloadActions(null,TempDataHandler.getInstance().getDeviceId());
			}
		}
	    checkPermission();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("", "TABBAR onSaveInstanceState");
		// Stores the current tag so onCreate can restore the same tab.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		Log.e("", "tabbar RESULT " + requestCode + " == 99, " + resultCode +" == -1");
		super.onActivityResult(requestCode, resultCode, intent);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // Both branches set RESULT_CANCELED, so SplashActivity finishes once this activity
                // ends. A denial or an interrupted request also shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setResult(RESULT_CANCELED);
                } else {
                    Toast.makeText(this, R.string.error_camera_permission, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
                }
            }
        }
    }

    /**
     * Returns false when a request was issued. The answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CAMERA);
            return false;
        }
        return true;
    }

	/**
	 * The fragment replaces whatever is in the tab container and is added to the back stack, so
	 * back or removeFragment restores it. The four animations are for enter, exit, pop enter and
	 * pop exit.
	 */
	public void addFragment(Fragment fragment, int animation) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (animation == ANIMATION_PUSH) {
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		} else if (animation == ANIMATION_FLIP) {
			transaction.setCustomAnimations(R.anim.flip_out, R.anim.flip_in, R.anim.flip_out, R.anim.flip_in);
		}
		transaction.replace(R.id.realtabcontent, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

    public void removeFragment(){
        // Pops the top entry right away. If the stack is empty, nothing changes.
        getSupportFragmentManager().popBackStackImmediate();
    }

	public void setBannerVisible(int visibility) {
		((ImageView)findViewById(R.id.banner)).setVisibility(visibility);
	}

    /**
     * The tag must be one that was given to addTab. Any other tag makes mTabs.get return null, and
     * setTabSelected then throws NullPointerException.
     */
    public void selectTab(String tag){
        mTabManager.setTabSelected(tag, true);
        mTabHost.setCurrentTabByTag(tag);
    }

	public void setTabBarVisible(boolean visible) {
		// INVISIBLE hides the bar but keeps its layout space.
		mTabHost.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * mTabs maps each tag to its TabInfo. mCurrentTab is the tab whose fragment is attached, and
	 * mLastTab is the one shown before it.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener, ReclickableTabHost.OnSameTabClickedListener {

		private final FragmentActivity mActivity;
		private final ReclickableTabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		TabInfo mLastTab;
		TabInfo mCurrentTab;

		/**
		 * id is the tab's insertion index and its position in the TabWidget. fragment stays null
		 * until the tab is first shown, unless a restored fragment is found.
		 */
		static final class TabInfo {
			private int id;
			private int selectedId;
			private int normalId;
			private BaseFragment fragment;
			private final String tag;
			private final Class<?> clazz;
			private final Bundle args;

			TabInfo(int id, String _tag, Class<?> _class, Bundle _args, int selectedId, int normalId) {
				this.id = id;
				tag = _tag;
				clazz = _class;
				args = _args;
				this.selectedId = selectedId;
				this.normalId = normalId;
			}
		}

		/**
		 * TabHost needs content for each tab, so each one gets an empty zero-size view. The real
		 * content lives in the container that TabManager fills.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		TabManager(FragmentActivity activity, ReclickableTabHost tabHost, int containerId) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
			mTabHost.setOnSameTabClickedListener(this);
		}

		void addTab(String tag, int selectedId, int normalId, Class<?> clss, Bundle args) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tabTag = tabSpec.getTag();

			// mTabs.size() is read before put, so the first tab gets id 0.
			TabInfo info = new TabInfo(mTabs.size(), tabTag, clss, args, selectedId, normalId);
			// After recreation the FragmentManager may already hold this tab's fragment under its
			// tag. It is reused and detached, so only the current tab ends up attached, by
			// onTabChanged.
			info.fragment = (BaseFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tabTag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.fragment);
				ft.commitAllowingStateLoss();
			}
			mTabs.put(tabTag, info);

			tabSpec.setIndicator(createTabView(mTabHost.getContext(), tag));

			mTabHost.addTab(tabSpec);
			// Each new tab starts drawn as unselected.
			setTabSelected(tag, false);
		}

		private View createTabView(final Context context, final String text) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.tabbar_button, null);
			((TextView)view.findViewById(R.id.tabLabel)).setText(text);
			return view;
		}

		private void setTabSelected(String tag, boolean selected) {
			TabInfo info = mTabs.get(tag);

			View tabView = mTabHost.getTabWidget().getChildAt(info.id);
			ImageView image = (ImageView)tabView.findViewById(R.id.tabImage);
			TextView label = (TextView)tabView.findViewById(R.id.tabLabel);

			image.setImageResource(selected ? info.selectedId : info.normalId);
			// The selected label is white, and an unselected one is gray.
			label.setTextColor(selected ? Color.parseColor("#ffffff") : Color.GRAY);
		}

		void clearBackStack() {
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry that addFragment pushed.
			mActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);

			// The back stack is cleared first, even when the same tab is reported, so pushed
			// fragments never stay over a tab.
			clearBackStack();
			if (mCurrentTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				if (mCurrentTab != null) {
					setTabSelected(mCurrentTab.tag, false);
					if (mCurrentTab.fragment != null) {
						ft.detach(mCurrentTab.fragment);
					}
				}

				if (newTab != null) {
					Log.e("", newTab.id+"");

					setTabSelected(tabId, true);
					if (newTab.fragment == null) {
						// The first visit creates the fragment from its class and arguments. It is
						// added under the tab tag so that addTab can find it after recreation.
						newTab.fragment = (BaseFragment) Fragment.instantiate(mActivity, newTab.clazz.getName(), newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}

				// The first change sets mLastTab to the new tab, and later changes set it to the
				// previous tab. For example, Scan then Scanned History leaves mLastTab as Scan.
				mLastTab = mLastTab == null ? newTab : mCurrentTab;
				mCurrentTab = newTab;
				ft.commitAllowingStateLoss();

				// Runs the commit now, so the new tab's fragment is attached before control
				// returns to selectTab or TabHost.
				mActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}

		@Override
		public void onTabReclicked(int position) {
			// A click on the tab already shown returns it to its root fragment.
			clearBackStack();
		}
	}
}
