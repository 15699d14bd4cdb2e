/*
 * Hosts the game's OpenGL ES 2 surface. The constructor fixes the context version and
 * ConfigChooser and installs a GLES2Renderer that draws continuously; later calls forward touches,
 * system messages, screenshot requests, frame-time pausing and pause/resume to that renderer.
 * Keyboard control runs the other way: static methods post Messages to an IMEHandler on the thread
 * that built the view, which shows or hides the soft keyboard and edits the attached EditText.
 * Typing in that field reaches the engine through IMETextWatcher and insertText, which queues the
 * native call onto the GL thread.
 */
package com.tencent.tmgp.qqs;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CustomGLSurfaceView extends GLSurfaceView {
	
    private WeakReference<GLES2Renderer> renderer = null;
    private IMEHandler imeHandler;
    private static WeakReference<IMEHandler> sImeHandler;
	/**
	 * Set in every constructor call, so static keyboard methods act on the newest view;
	 * handleMessage returns early once that view has been collected.
	 */
	public static WeakReference<CustomGLSurfaceView> sCustomView;
	private EditText mEditText;
	private final boolean useMultisampling = false;
	
	public CustomGLSurfaceView(Context context, AttributeSet attrs) {
	
		super(context, attrs);
		
		// A Handler built without a Looper binds to the constructing thread's looper, so
		// handleMessage runs on that thread.
		imeHandler = new IMEHandler();
        sCustomView = new WeakReference<CustomGLSurfaceView>(this);
        sImeHandler = new WeakReference<IMEHandler>(imeHandler);

		// GLSurfaceView only accepts the context version and config chooser before setRenderer.
		super.setEGLContextClientVersion(2);
		super.setEGLConfigChooser(new ConfigChooser());

		try {
			super.setPreserveEGLContextOnPause(true);
		} catch (NoSuchMethodError e) {
			// Not available on older API levels; continue without preserving the context
		}

		GLES2Renderer r = new GLES2Renderer();
		setRenderer(r);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		renderer = new WeakReference<GLES2Renderer>(r);

	}

	// Flag into render thread to finish the app.
	public boolean SignalFinalizeGame() {
		
		// Once the engine is initialized, the renderer handles this code on its next frame and
		// calls FinalizeGame, after which IsGameFinalized turns true.
		if (renderer != null) {
		
			renderer.get().PushMotionEvent(112233, 0, 0); // special action code to finalize the app
		}

		return true;
	}

	// Return app is finalized or not.
	public boolean IsGameFinalized() {
		
	    return (renderer != null) ? renderer.get().IsGameFinalized() : true;
	}

	/**
	 * onPause tells the game after the GL thread stops and onResume tells it before the thread
	 * restarts; both messages go to MainActivity directly on the calling thread, not through the
	 * renderer's queue.
	 */
	@Override
	public void onPause() {
		super.onPause();
		handleOnPause();
	}

	@Override
	public void onResume() {
		handleOnResume();
		super.onResume();
	}

	private void handleOnPause() {

		if (renderer != null) {
			renderer.get().onPause();
		}
	}

	private void handleOnResume() {
		if (renderer != null) {
			renderer.get().onResume();
		}
	}

	/**
	 * While stopFrameTime is set, each rendered frame passes 0 seconds elapsed to the game.
	 */
	public void PauseFrameTime() {
		if(renderer  != null){
			renderer.get().stopFrameTime = true;
		}
	}

	public void ResumeFrameTime() {
		if(renderer  != null){
		    renderer.get().stopFrameTime = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent e) {
		if (renderer != null) {
			// The raw action is forwarded, pointer-index bits included, with the first pointer's
			// coordinates; every event is reported as handled.
			renderer.get().PushMotionEvent(e.getAction(), e.getX(), e.getY());
		}

		return true;
	}

	public void PushSystemMessage(String msg, String key, String value) {

		if (renderer != null) {

			renderer.get().PushSystemMessage(msg, key, value);
		}
	}

	public void PushSystemMessageManyValue(String msg, String key, ArrayList<String> value) {
		if (renderer != null) {

			renderer.get().PushSystemMessageManyValue(msg,key,value);
		}
	}

	public void SaveScreenShot(String filename) {
		if (renderer != null) {

		    renderer.get().CaptureScreenShot(filename);
		}
	}

	public Bitmap GetScreenShotBitmap() {
		
		return (renderer != null) ? renderer.get().GetScreenShotBitmap() : null;
	}

	/**
	 * queueEvent moves the native text call onto the GL thread, where the game also renders.
	 */
	public void insertText(String text) {
		queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.get().handleInsertText(text);
            }
        });
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.get().handleDeleteBackward();
            }
        });
	}
	
	public void setEditText(EditText editText) {
	
        mEditText = editText;
        if (mEditText != null) {
        
            // Keeps the keyboard from replacing the screen with its own full-screen editor in
            // landscape.
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            mEditText.addTextChangedListener(new IMETextWatcher());
            requestFocus();
        }
    }

    /**
     * Callable from any thread, since the message is handled on the handler's thread; a view must
     * have been constructed first.
     */
    public static void openIMEKeyboard(int keyboardType) {

        Message msg = new Message();
        msg.what = IMEHandler.HANDLER_OPEN_IME_KEYBOARD;
        msg.arg1 = keyboardType;
        sImeHandler.get().sendMessage(msg);
    }

    public static void closeIMEKeyboard(int keyboardType) {
        Message msg = new Message();
        msg.what = IMEHandler.HANDLER_CLOSE_IME_KEYBOARD;
        msg.arg1 = keyboardType;
        sImeHandler.get().sendMessage(msg);
    }

    public static void setEnteredText(String text) {
        Message msg = new Message();
        msg.what = IMEHandler.HANDLER_SET_TEXT;
        msg.obj = text;
        sImeHandler.get().sendMessage(msg);
    }

    public static class IMEHandler extends Handler {
    
        private static final int HANDLER_OPEN_IME_KEYBOARD = 2;

        private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;

        private static final int HANDLER_SET_TEXT = 4;

        @Override
        public void handleMessage(Message msg) {
        
            CustomGLSurfaceView view = sCustomView.get();
            if (view == null || view.mEditText == null) {
                return;
            }

            EditText textField = view.mEditText;
            switch (msg.what) {
            
                case HANDLER_OPEN_IME_KEYBOARD:
                    
                    textField.setVisibility(View.VISIBLE);
                    ((Cocos2dxEditText) textField).SetKeyboardType(msg.arg1);
                    // The field is cleared and the keyboard shown only when the field actually
                    // gains focus. The cast requires the attached field to be a Cocos2dxEditText.
                    if (textField.requestFocus()) {
                        textField.setText("");
                        InputMethodManager imm = (InputMethodManager) view.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(textField, 0);
                        Log.d("GLSurfaceView", "showSoftInput");
                    }
                    break;
                    
                case HANDLER_CLOSE_IME_KEYBOARD:
                    
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                    Log.d("GLSurfaceView", "HideSoftInput");
                    break;
                    
                // Both setText("") and append fire the watcher, so the engine first gets an empty
                // string and then the new text.
                case HANDLER_SET_TEXT:
                    textField.setText("");
                    textField.append((String)msg.obj);
                    break;
            }
        }
    }
    
    public class IMETextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // Do nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            // Sends the whole current contents, not just the change: typing b after a sends "ab".
            insertText(s.toString());
        }
    }
}
