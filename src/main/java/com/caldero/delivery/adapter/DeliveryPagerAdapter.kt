/*
 * Supplies two pager tabs, titled from TITLES: position 0 is the friends fragment and position 1
 * is the rooms fragment. getItemPosition always reports POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop its fragments and request them again through getItem.
 * destroyItem removes each dropped fragment from its FragmentManager.
 */
package com.caldero.delivery.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.caldero.delivery.fragment.DeliveryFriendsFragment
import com.caldero.delivery.fragment.DeliveryRoomsFragment

class DeliveryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val TITLES = arrayOf(" 친 구 ", " 대 화 ")

    override fun getPageTitle(position: Int): CharSequence { return TITLES[position] }

    override fun getCount(): Int { return TITLES.size }

    override fun getItem(position: Int): Fragment {
        when(position){
            0 -> return DeliveryFriendsFragment()
            else -> return DeliveryRoomsFragment()
        }
    }

    /**
     * Positions above count are skipped. A fragment with no FragmentManager is neither removed nor
     * followed by a refresh.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val frameSize = count
        if (position > frameSize) {
            return
        }

        val frag = `object` as Fragment
        val fm = frag.fragmentManager
        val ft = if (fm == null) null else fm.beginTransaction()
        if (ft != null) {
            ft.remove(frag)
            ft.commit()
            notifyDataSetChanged()
        }
    }

    override fun getItemPosition(obj: Any): Int { return POSITION_NONE }

}
