/*
 * Declares what a view must offer to bind to a ViewPager and, being an OnPageChangeListener
 * itself, receive that pager's page-change callbacks.
 */
package com.caldero.indicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{

    public abstract void setViewPager(ViewPager vp, int initialPosition);

    public abstract void setViewPager(ViewPager vp);

    public abstract void setCurrentItem(int item);

    public abstract void notifyDataSetChanged();

    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
