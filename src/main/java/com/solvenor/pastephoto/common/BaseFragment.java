package com.solvenor.pastephoto.common;

import androidx.fragment.app.Fragment;

/**
 * Base of the paste-photo panels.
 */
public abstract class BaseFragment extends Fragment {
}
