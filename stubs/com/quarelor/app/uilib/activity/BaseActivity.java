// Stand-in for the maker's UI library base activity (com.quarelor.app.uilib.activity.BaseActivity):
// the support FragmentActivity that the app's own activity bases extend. Its subclasses call
// nothing of its own, so it adds nothing to FragmentActivity.
package com.quarelor.app.uilib.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
