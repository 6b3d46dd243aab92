/*
 * Hosts the personal center by loading PersonalCenterFragment as its root fragment with empty
 * arguments.
 */
package com.norlatro.layout.fragment;

import android.os.Bundle;

import com.norlatro.layout.base.BaseLauncherFragment;

public class PersonalCenterHostFragment extends BaseLauncherFragment {

  @Override public void initFragment() {
    loadRootFragment(PersonalCenterFragment.class, new Bundle());
  }
}
