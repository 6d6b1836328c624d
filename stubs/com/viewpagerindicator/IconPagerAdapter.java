// Stand-in for ViewPagerIndicator's IconPagerAdapter, in the modified form the app implements:
// besides the tab icon it tells TabPageIndicator where to show a red dot (showRedCircle non-zero).
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int showRedCircle(int index);

    int getCount();
}
