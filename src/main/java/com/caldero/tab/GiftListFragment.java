/*
 * Holds a list tab that can be told which pager position to jump to. refreshTabPosition stores a
 * pending position, and the next onResume switches the TabMainActivity pager to it and then clears
 * it.
 */
package com.caldero.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldero.R;

public class GiftListFragment extends Fragment {

    /**
     * -1 means no jump is pending.
     */
    private int indicatorPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.tab_gift_list_layout, container, false);

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paging is turned on only around setCurrentItem and off again afterwards, so the pager
        // stays locked. Resetting the position to -1 makes the jump happen once.
        if(indicatorPos >= 0){
            ((TabMainActivity) TabMainActivity.tabActivity).pager.setPagingEnabled(true);
            ((TabMainActivity) TabMainActivity.tabActivity).pager.setCurrentItem(indicatorPos);
            ((TabMainActivity) TabMainActivity.tabActivity).pager.setPagingEnabled(false);

            indicatorPos = -1;
        }
    }

    /**
     * Takes effect at the next onResume, and a negative value requests no jump.
     */
    public void refreshTabPosition(int pos){
        indicatorPos = pos;
    }
}
