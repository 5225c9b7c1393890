/*
 * Callbacks an app lock receives as activities pause and resume.
 */
package com.caldero.pincode;

import android.app.Activity;

public interface LifeCycleInterface {

	void onActivityPaused(Activity activity);
	void onActivityResumed(Activity activity);
}
