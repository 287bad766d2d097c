/*
 * Robolectric shadow for NativeActivity whose onCreate runs only Activity.onCreate, so the engine
 * library is never loaded during tests.
 */
package com.Cyvilio.DefendtheCook_1;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric 无法加载引擎的原生库：NativeActivity.onCreate 直接走 Activity.onCreate
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@RealObject
	private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// The reflector call dispatches straight to Activity's own onCreate, skipping
		// NativeActivity's body and avoiding a loop back into this shadow.
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
