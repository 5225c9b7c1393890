/*
 * Links the HwaDu screen's drawer to its action bar toggle using the drawer_open and drawer_close
 * strings. Opening the drawer also hides the keyboard and closes any popup window on that screen,
 * while closing it adds nothing to the base behaviour.
 */
package com.caldero.hwadu

import android.view.View

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

import com.caldero.R

class HwaDuDrawerToggle(private val view: HwaDu_HwaDap_View, drawer: DrawerLayout?) : ActionBarDrawerToggle(view, drawer, R.string.drawer_open, R.string.drawer_close)
{
    override fun onDrawerClosed(drawerView: View)
    {
        super.onDrawerClosed(drawerView)
    }

    override fun onDrawerOpened(drawerView: View)
    {
        super.onDrawerOpened(drawerView)
        view.hideKeyboard()
        view.closePopupWindowView()
    }
}
