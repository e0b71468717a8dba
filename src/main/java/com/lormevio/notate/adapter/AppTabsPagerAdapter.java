/*
 * Supplies the folders screen's tabs to a ViewPager: position 0 is the notebooks list and any
 * other position is the projects list. The tab count comes from the Tasks policy, which is read
 * once in the constructor. `instantiateItem` records every page fragment the pager makes or
 * restores. `getCachedPage` returns a recorded fragment, or asks the adapter to make one now.
 */
package com.lormevio.notate.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lormevio.notate.R;
import com.lormevio.notate.activity.IFoldersFragment;
import com.lormevio.notate.model.IBooleanPolicy;
import com.lormevio.notate.model.Policy;
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment;
import com.lormevio.notate.presentation.screen.folder_list.TasksFoldersFragment;
import com.lormevio.notate.repository.policy.IPolicyRepository;
import com.lormevio.notate.repository.policy.IPolicyRepositoryKt;

/** The folders screen's tabs: the notebooks, and the projects where the policy allows tasks. */
public class AppTabsPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * Fixed when the adapter is built, so a later policy change does not alter this adapter's tab
     * count.
     */
    private final boolean mAllowTasks;
    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public AppTabsPagerAdapter(FragmentManager fragmentManager, Context context, IPolicyRepository policyRepository) {
        super(fragmentManager);
        mContext = context;
        IBooleanPolicy tasks = IPolicyRepositoryKt.supportGetPolicy(policyRepository, Policy.Tasks.class);
        mAllowTasks = tasks.isEnabled();
    }

    public boolean isAllowTasks() {
        return mAllowTasks;
    }

    @Override
    public Fragment getItem(int position) {
        // When tasks are off, `getCount` keeps the pager at position 0, so the projects page is
        // made only when tasks are on.
        return position == 0 ? new NotesFoldersFragment() : new TasksFoldersFragment();
    }

    @Override
    public int getCount() {
        // Two tabs when tasks are allowed, otherwise only the notebooks tab.
        return mAllowTasks ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.folders_tab_notes : R.string.folders_tab_tasks);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the FragmentManager already holds for this position,
        // for example after recreation, and calls `getItem` only when it holds none.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        // Kept so `getCachedPage` returns the same fragment the pager shows, not a second copy.
        mPages.put(position, page);
        return page;
    }

    /** The page at {@code position}, made and added now if the pager has not made it yet. */
    public IFoldersFragment getCachedPage(int position, ViewPager pager) {
        Fragment page = mPages.get(position);
        if (page == null) {
            // Calls are made in the order start, instantiate, finish because `finishUpdate`
            // commits the transaction that `instantiateItem` opens. Without it, the new fragment
            // would not be added.
            startUpdate(pager);
            page = (Fragment) instantiateItem(pager, position);
            finishUpdate(pager);
        }
        // Both page classes must implement IFoldersFragment, or this cast throws.
        return (IFoldersFragment) page;
    }
}
