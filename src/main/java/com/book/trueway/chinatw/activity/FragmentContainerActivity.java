package com.book.trueway.chinatw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.book.trueway.chinatw.BaseActivity;
import com.book.trueway.chinatw.R;

/**
 * Hosts one fragment, named by the intent extra "fragment" (its class name). The extra "bundle"
 * becomes the fragment's arguments; without it the fragment gets none, so getArguments() stays
 * null. Started by FragmentUtil.navigateToInNewActivity.
 */
public class FragmentContainerActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_BUNDLE = "bundle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fragment_container);
        // After a recreate the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra(EXTRA_FRAGMENT);
            Bundle args = getIntent().getBundleExtra(EXTRA_BUNDLE);
            Fragment fragment = Fragment.instantiate(this, className, args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * Results of requests the fragment started through getActivity().startActivityForResult reach
     * only the activity, so they are passed on. Requests the fragment started itself carry its
     * index in the upper 16 bits and are delivered to it by FragmentActivity already.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
