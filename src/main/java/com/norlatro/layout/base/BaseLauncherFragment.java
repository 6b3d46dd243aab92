/*
 * Container page that creates its own FrameLayout and loads a single root fragment into it through
 * the child fragment manager. Visibility hints on the container are forwarded to that root, so the
 * root's page hooks follow the pager.
 */
package com.norlatro.layout.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/*
 *  容器页面：initFragment 中用 loadRootFragment 装入根页面，自身的可见性传给根页面
 */
public abstract class BaseLauncherFragment extends Fragment {
    private int mContainerId;
    private Fragment mRootFragment;

    public abstract void initFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        // A generated id gives each container instance its own id, so the child transaction
        // targets this layout.
        mContainerId = View.generateViewId();
        layout.setId(mContainerId);
        // Runs after the id is set, because loadRootFragment needs mContainerId to add the
        // fragment.
        initFragment();
        return layout;
    }

    public void loadRootFragment(Class<? extends Fragment> fragmentClass, Bundle bundle) {
        mRootFragment = Fragment.instantiate(getContext(), fragmentClass.getName(), bundle);
        // Copies the container's current hint, since any hint set before loading was only stored
        // on the container.
        mRootFragment.setUserVisibleHint(getUserVisibleHint());
        getChildFragmentManager().beginTransaction().add(mContainerId, mRootFragment).commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the root is loaded, the hint is only recorded on the container. It reaches the
        // root later through loadRootFragment.
        if (mRootFragment != null) {
            mRootFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
