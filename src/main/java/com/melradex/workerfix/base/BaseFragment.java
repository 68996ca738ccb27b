/*
 * Fragment base that holds back data loading until the view exists and a visible hint has arrived.
 * onViewCreated runs initView and sets isPrepared, setUserVisibleHint sets isVisible, and both
 * then try setData, so loading fires on whichever callback comes last.
 */
package com.melradex.workerfix.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melradex.workerfix.intefance.UiInterface;


public abstract class BaseFragment extends Fragment implements UiInterface {

    public View contentView;

    private boolean isPrepared;

    private boolean isVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(getContentView(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView();
        isPrepared = true;
        setData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Only a true hint is recorded, and a later false hint never clears it, so another
            // true hint or a recreated view runs initData and initListener again.
            isVisible = isVisibleToUser;
            setData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Loads data only once the view exists and the fragment is visible
    private void setData() {
        if (isPrepared && isVisible) {
            initData();
            initListener();

        }
    }


}
