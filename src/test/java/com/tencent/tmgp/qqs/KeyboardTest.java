/*
 * Checks the two-way link between Cocos2dxEditText and the renderer's text. IME composing and
 * committed text and the delete and enter keys reach the renderer on the GL thread, and back
 * becomes an engine message. The static keyboard calls show, hide and fill the field on the main
 * thread. So app.glThread runs before each renderer check, and the main looper is idled after each
 * static call.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The IME field types into the engine's text field, and the game drives the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	private static void key(Cocos2dxEditText field, int code) {
		field.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void typingReachesTheEngineTextField() throws Exception {
		App app = new App();
		Cocos2dxEditText field = app.activity.findViewById(R.id.edit_text);
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		app.glThread();
		// Text the renderer held before typing; the checks add the expected text to it.
		String before = app.renderer.getContentText();

		input.setComposingText("ni", 1);
		input.setComposingText("你", 1);
		app.glThread();
		// Composing "ni" and then "你" leaves only the latest composition.
		assertEquals(before + "你", app.renderer.getContentText());
		input.setComposingText("", 1);
		input.setComposingText("h", 1);
		input.commitText("你好", 1);
		input.finishComposingText();
		key(field, KeyEvent.KEYCODE_DEL);
		key(field, KeyEvent.KEYCODE_ENTER);
		app.glThread();
		// The composition is cleared, "h" is composed, and "你好" is committed in its place. Delete
		// removes "好" and enter adds a newline, while the field itself ends empty.
		assertEquals(before + "你\n", app.renderer.getContentText());
		assertEquals("", field.getText().toString());

		ShadowLog.clear();
		key(field, KeyEvent.KEYCODE_BACK);
		app.frames(1);
		// Back reaches the engine as BackButtonPressed on the next frame.
		assertEquals("OnGameSystemMessageStatic(BackButtonPressed, , )", App.engine().get(0));
	}

	@Test
	public void theGameOpensAndClosesTheKeyboardAndSetsItsText() throws Exception {
		App app = new App();
		Cocos2dxEditText field = app.activity.findViewById(R.id.edit_text);
		InputMethodManager imm = (InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		field.setVisibility(View.GONE);
		field.setText("old");
		app.glThread();
		String before = app.renderer.getContentText();

		// Must show the hidden field, focus it, clear its old text and open the soft keyboard.
		// With argument 3 the field is expected to report TYPE_CLASS_NUMBER.
		CustomGLSurfaceView.openIMEKeyboard(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		assertTrue(field.hasFocus());
		assertEquals("", field.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		EditorInfo info = new EditorInfo();
		field.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType);

		CustomGLSurfaceView.setEnteredText("42");
		// The text set before closing lands in the field and, on the GL thread, is added to the
		// renderer's text.
		CustomGLSurfaceView.closeIMEKeyboard(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("42", field.getText().toString());
		app.glThread();
		assertEquals(before + "42", app.renderer.getContentText());
	}
}
