package com.brideno.refactor.navigator;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.brideno.core.LVAConstants;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.purchase_screen.SignInScreen;
import com.brideno.helper.BackgroundFragment;
import com.brideno.refactor.handler.ChangingTabOnTheTopInsideTabLayoutListener;

/**
 * Navigation helpers for the fragments hosted in the tab layout.
 */

public class TabLayoutNavigator {

	/**
	 *  Array ref main of the main fragment of the Activity in Tablayout
	 */
	static Fragment[] fragments;

	public static boolean isNullFragments(){
		return fragments == null;
	}

	/**
	 *
	 * Check whether the fragment of the current tab is of the given class
	 *
	 * @param cls
	 *            Class to be compared
	 *
	 * @return true if is equal otherwise false
	 * */
	public static boolean compareIndexFragmentIsTheSameClass(Class cls) {
		// fragments must be set and hold a non-null entry at the pager's current item.
		return fragments[LVATabUtilities.viewPager.getCurrentItem()].getClass().equals(cls);
	}

	/**
	 * Get the size of main fragments are in tab layout
	 *
	 * @returns the total of fragments
	 * */
	public static int getLengthFragments() {
		return fragments.length;
	}

	public static Fragment[] getFragments() {
		return fragments;
	}



	/**
	 * Store the container in tab layout
	 *
	 * The tag parameter is used
	 * to lookup the container in a replace, add, or remove method.
	 *
	 * @param fragment
	 * 			The main fragment for recreate the index tab layout
	 * 			(the first fragment)
	 *
	 * @param tag
	 * 			The tag of fragment
	 *
	 * */
	public static void add(Fragment fragment, String tag) {
		if(fragment == null || fragment.isAdded() || LVATabUtilities.viewPager == null){
			return;
		}
		// The public overload always targets the tab currently shown.
		add(fragment,tag,LVATabUtilities.viewPager.getCurrentItem());
	}

	/**
	 * Store the container in tab layout
	 *
	 * The tag parameter is used
	 * to lookup the container in a replace, add, or remove method.
	 *
	 * @param fragment
	 * 			The main fragment to recreate the index tab layout
	 * 			(the first fragment)
	 *
	 * @param index
	 * 			Tab Layout index for store the container
	 *
	 * @param tag
	 * 			The tag of fragment
	 * */
	private static void add(Fragment fragment, String tag, int index) {
		// index is only range-checked here; the target tab is always the pager's current item.
		if(fragments == null || LVATabUtilities.viewPager == null || index >= fragments.length || index < 0){
			return;
		}
		Log.e("BRIDENO","Navigator.tabBeingDisplayed - "+LVATabUtilities.viewPager.getCurrentItem());

		Fragment tabTag = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		if(tabTag.isAdded()){
			FragmentManager fragmentManager = tabTag.getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// New screens are stacked inside the root fragment's own view. No view (0) or
			// View.NO_ID (-1) means nothing is added.
			int viewId = tabTag.getView()!=null?tabTag.getView().getId():0;
			if(viewId != 0){
				if(viewId != -1){
					// Set animations with a transition to fragment
					switch(tag){
						case "NewScreen":
							// no transition animation
							break;
						case "browse":
							// pushing on screen from the right
							fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right,
							R.anim.slide_out_right,
							R.anim.slide_in_right,
							R.anim.slide_out_right);
							break;
						case "DetailsScreen":
							fragmentTransaction.setCustomAnimations(
									R.anim.slide_in_down,
									R.anim.slide_out_down,
									R.anim.slide_in_down,
									R.anim.slide_out_down);
							break;
						// This commits a separate transaction ahead of the main one, so a purchase
						// screen pushes two back-stack entries. back() then needs two calls to
						// clear both.
						case "PurchaseScreen":
							// add a full screen background fragment below the purchase screen
							fragmentManager = tabTag.getChildFragmentManager();
							FragmentTransaction ft = fragmentManager.beginTransaction();
							BackgroundFragment backgroundFragment = new BackgroundFragment();
							backgroundFragment.setFullScreen(true);
							ft.add(viewId, backgroundFragment, "BackgroundFragment").addToBackStack("BackgroundFragment").commitAllowingStateLoss();

							// pushing on screen animation of bottom to top
							fragmentTransaction.setCustomAnimations(
									R.anim.slide_in_up,
									R.anim.slide_out_up,
									R.anim.slide_in_down,
									R.anim.slide_out_down);
							break;
						default:
							//by default any transition animation
							fragmentTransaction.setCustomAnimations(
									R.anim.slide_in_right,
									R.anim.slide_out_right,
									R.anim.slide_in_right,
									R.anim.slide_out_right);
							break;
					}
					// The tag doubles as the back-stack entry name. Committing with state loss
					// allows this after state is saved, but the entry can then be lost on restore.
					fragmentTransaction.add(viewId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
					if(fragment instanceof LVAFragment){
						ChangingTabOnTheTopInsideTabLayoutListener.onAddedNewTab((LVAFragment)fragment);
					}
				}
			}
		}
	}

	public static void refreshFragment(int index){
		// There is no null or range check; index must be valid for fragments.
		refreshFragment(fragments[index]);
	}

	/**
	 * Refresh the given fragment by detaching and attaching it
	 *
	 * @param fragment
	 * 			Reference from the top fragment on the stack from tab layout
	 * 			to be refreshed
	 * */
	public static void refreshFragment(Fragment fragment) {
		if(fragment != null && fragment.isAdded()){
			try{
				FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    fragmentTransaction.setReorderingAllowed(false);
                }
				// Detaching and then attaching the same fragment recreates its view while keeping
				// the instance. Any failure is silently ignored.
				fragmentTransaction.detach(fragment).attach(fragment).commit();
			}catch(Exception e){}
		}
	}

	/**
	 * Removes the root fragment of the current tab
	 * from the fragment manager that hosts it
	 * */
	public static void removeCurrentFragment() {
		if(LVATabUtilities.viewPager == null){
			return;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		if(fragment != null && fragment.isAdded()){
			try{
                fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			}catch(Exception e){}
		}
	}

	public static void removeFragment(Fragment fragment) {
		if(fragment != null && fragment.isAdded() && LVATabUtilities.viewPager != null){
			try{
                // The fragment must belong to the current tab's child fragment manager. Its
                // back-stack entry, named by its tag, goes with it, and so does all above it; the
                // toolbar then shows the screen left on top, as after the back key.
                fragments[LVATabUtilities.viewPager.getCurrentItem()].getChildFragmentManager().popBackStackImmediate(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Fragment top = getTheTopFragment();
                if (top instanceof LVAFragment) {
                    ChangingTabOnTheTopInsideTabLayoutListener.onBackPressedTab((LVAFragment) top);
                }
			}catch(Exception e){}
		}
	}

	public static void refreshFragment() {
		if(LVATabUtilities.viewPager == null){
			return;
		}
		int index = LVATabUtilities.viewPager.getCurrentItem();
		if(fragments == null || index >= fragments.length){
			return;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		if(fragment.isAdded()){
			try{
				// Uses the activity's fragment manager, which hosts the root tab fragments, not
				// the tab's child manager.
				LVATabUtilities.mainActivity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
			}catch(Exception e){
			}
		}
	}

	/**
	 * Get the size of stack current index tablayout
	 *
	 * @returns the size of stack
	 * */
	public static int countFragments() {
		if(LVATabUtilities.viewPager == null){
			// -1 means there is no pager, which distinguishes it from an empty stack (0).
			return -1;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		return fragment.getChildFragmentManager().getBackStackEntryCount();
	}

	/**
	 * Remove the top fragment from the stack in current tablayout
	 * */
	public static void back() {
		if(LVATabUtilities.viewPager == null){
			return;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		FragmentManager childFragmentManager = fragment.getChildFragmentManager();
		int count = childFragmentManager.getBackStackEntryCount();

		// The root fragment itself is never popped; an empty stack makes this a no-op.
		if(count > 0){
			childFragmentManager.popBackStack();
		}
	}


	/**
	 * Get the view of current fragment on navigation stack
	 *
	 * @return view
	 * */
	public static View getCurrentViewFragment() {
		if(LVATabUtilities.viewPager == null){
			return null;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		View view = fragment.getView();
		return view;
	}

	/**
	 * Get the fragment from current index from tab layout.
	 * Normally it is called to retrieve the main fragment from fragment
	 * on current index
	 *
	 * @return fragment
	 * */
	public static Fragment getRootFragmentCurrentIndex() {
		if (LVATabUtilities.viewPager != null) {
			return fragments[LVATabUtilities.viewPager.getCurrentItem()];
		}
		return null;
	}

	/**
	 * Get the top fragment from the stack of fragment from current index
	 *
	 * @return fragment
	 * */
	public static Fragment getTheTopFragment() {
		if(LVATabUtilities.viewPager == null){
			return null;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		if(fragment != null && fragment.isAdded()){
			// With an empty stack, the root itself is the top. Otherwise the top is whatever
			// fragment currently fills the root's view container.
			if(fragment.getChildFragmentManager().getBackStackEntryCount() == 0){
				return fragment;
			}
			return fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId());
		}
		return null;
	}


	/**
	 * Get the top fragment from the stack of fragment from current index
	 *
	 * @return fragment
	 * */
	public static Fragment getCurrentFragment() {
		if(LVATabUtilities.viewPager == null){
			return null;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		// Unlike getTheTopFragment, this never returns the root. It returns null when nothing is
		// stacked inside it.
		if(fragment == null || !fragment.isAdded() || fragment.getView().getId() == 0){
			return null;
		}
		return fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId());
	}


	/**
	 * Get the specific fragment from the stack of current index.
	 * This fragment is retrieved based on a Tag.
	 *
	 * @returns fragment
	 * */
	public static Fragment findFragmentByTag(String tag) {
		if(LVATabUtilities.viewPager == null){
			return null;
		}
		Fragment fragment = fragments[LVATabUtilities.viewPager.getCurrentItem()];
		if(fragment.isAdded()){
			return fragment.getChildFragmentManager().findFragmentByTag(tag);
		}
		return null;
	}

	/**
	 * Clear all the stack fragment of the More tab by its fragment manager
	 *
	 * */
	public static void popToRootMoreTab() {
		// Index max - 1 is the More tab slot; fragments must have at least that many entries.
		if (fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1] != null) {
			Fragment moreTabFragment = fragments[LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom() - 1];
			if (moreTabFragment.isAdded()) {
				FragmentManager fm = moreTabFragment.getChildFragmentManager();
				final int fmBackStackEntryCount = fm.getBackStackEntryCount();
				// Pops are queued rather than run immediately, so getBackStackEntryAt(i) stays
				// valid for each i while this loop runs.
				for (int i = 0; i < fmBackStackEntryCount; ++i) {
					fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}
	}


	/**
	 * Display SingIn on the top of  tab layout stack
	 *
	 * @param fragment
	 * 			Tab fragment to show the login screen in
	 * */
	public static void showLoginScreen(Fragment fragment) {
			if(fragment != null && fragment.isAdded()){

				// The "LoginFragment" tag keeps this method from stacking a second login screen on
				// the same tab.
				Fragment loginFragment = fragment.getChildFragmentManager().findFragmentByTag("LoginFragment");
				if(loginFragment != null){
					return;
				}

				int viewId = fragment.getView().getId();
				if( viewId != 0){
					SignInScreen login = SignInScreen.newInstanceInTab();
					login.setParent(true);
					fragment.getChildFragmentManager().beginTransaction().add(viewId, login, "LoginFragment").addToBackStack(null).commitAllowingStateLoss();
				}
		}
	}


	/**
	 * Display all the login fragment on top of all the main Fragments
	 * from tab layout
	 * */
	public static void showAllLoginFragmentInsideMainTab() {
		// fragments must be non-null with no null entries. Only LVAFragments that request it get a
		// login screen.
		for (Fragment fragment : fragments) {
			if(fragment.isAdded()){
                if(fragment instanceof LVAFragment && ((LVAFragment) fragment).isShowLoginScreen()
                        && fragment.getChildFragmentManager().findFragmentByTag("LoginFragment") == null){
                    int viewId = fragment.getView().getId();
                    if( viewId != 0){
                        SignInScreen login = SignInScreen.newInstanceInTab();
                        login.setParent(true);
                        fragment.getChildFragmentManager().beginTransaction().add(viewId, login, "LoginFragment").addToBackStack(null).commitAllowingStateLoss();
                    }
                }
			}
		}
	}

	/**
	 * Hide all the login fragment on top of all the main Fragments
	 * from tab layout
	 * */
	public static void removeAllLoginFragmentInsideMainTab() {
		for (Fragment fragment : fragments) {
			if(fragment.isAdded()){
				// Only the top entry is popped, so the login screen is closed only when it sits on
				// top of its tab's stack.
				Fragment loginFragment = fragment.getChildFragmentManager().findFragmentByTag("LoginFragment");
				if(loginFragment != null && loginFragment.isAdded() && fragment.getView() != null
						&& fragment.getChildFragmentManager().findFragmentById(fragment.getView().getId()) == loginFragment){
					try{
						fragment.getChildFragmentManager().popBackStack();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

}
