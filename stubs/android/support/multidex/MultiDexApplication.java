// Stand-in for the support library's MultiDexApplication: a plain Application, since the JVM
// (Robolectric) loads classes without dex files and needs no multidex set-up.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
