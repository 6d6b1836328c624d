package com.book.trueway.chinatw.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.book.trueway.chinatw.activity.FragmentContainerActivity;

/**
 * Opens a fragment as a screen of its own.
 */
public class FragmentUtil {

    /**
     * Starts FragmentContainerActivity showing fragmentClass. A null bundle is not passed on, so
     * the fragment then has no arguments at all.
     */
    public static void navigateToInNewActivity(Context context, Class<?> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        if (bundle != null) {
            intent.putExtra(FragmentContainerActivity.EXTRA_BUNDLE, bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
