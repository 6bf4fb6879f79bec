// Stand-in for the Unity engine's player: not the engine. It logs what it is handed under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	static final String TAG = "Unity";

	public UnityPlayer(Activity activity) {
		super(activity);
		setFocusable(true);
	}

	/**
	 * Only logs the call, whereas the real player delivers the message to the named game object.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i(TAG, "init(" + glesMode + ", " + trueColor8888 + ")");
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyDown(" + keyCode + ")");
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "keyUp(" + keyCode + ")");
		return super.onKeyUp(keyCode, event);
	}
}
