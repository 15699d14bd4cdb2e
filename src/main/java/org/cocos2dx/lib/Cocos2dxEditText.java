/*
 * Keyboard and IME input arriving at this EditText is replayed into the game's GL view as
 * insertText and deleteBackward calls. The inner EditableInputConnection and onKeyDown share
 * inComposition and compositionText. Those two fields track how many characters of in-progress IME
 * text are currently shown in the game view, so they can be erased before the next update.
 * setCocos2dxGLSurfaceView must be called first; without a view, keys are not consumed and IME
 * text is not forwarded.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.tencent.tmgp.qqs.CustomGLSurfaceView;
import com.tencent.tmgp.qqs.MainActivity;

/**
 * Wrapper of EditText.
 */
public class Cocos2dxEditText extends EditText {
    private CustomGLSurfaceView pCustomGLSurfaceView;
    private EditableInputConnection mInputConnection;
    /**
     * These are shared with the inner connection: whether composing text is showing in the game
     * view, and that text, whose length is how many characters to delete on the next update.
     */
    private boolean inComposition = false;
    private CharSequence compositionText = "";
    int keyboardType=0;
    
    public Cocos2dxEditText(Context pContext) {
        super(pContext);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cocos2dxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCocos2dxGLSurfaceView(final CustomGLSurfaceView pCustomGLSurfaceView) {
        this.pCustomGLSurfaceView = pCustomGLSurfaceView;
    }
    
    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        // The base EditText handles every key first; the branches below only forward to the game
        // and decide the return value.
        super.onKeyDown(pKeyCode, pKeyEvent);
        if (pCustomGLSurfaceView != null){
            // Returning true marks Back and Enter as consumed; Delete returns false, so it still
            // counts as unhandled.
            if (pKeyCode == KeyEvent.KEYCODE_BACK){
            	MainActivity.PushSystemMessageStatic("BackButtonPressed", "", "");
                return true;
            }
            if (pKeyCode == KeyEvent.KEYCODE_ENTER){
                // The pending composition is already in the game view and stays there.
                inComposition = false;
                compositionText = "";
                pCustomGLSurfaceView.insertText("\n");
                pCustomGLSurfaceView.requestFocus();
                this.setText("");
                
                // Committing empty text clears the connection's buffer.
                if(mInputConnection!=null)
                    mInputConnection.commitText("", 0);
                return true;
            }
            if (pKeyCode == KeyEvent.KEYCODE_DEL){
                inComposition = false;
                compositionText = "";
                pCustomGLSurfaceView.deleteBackward();
                return false;
            }
        }
        return false;
    }
    
    public void SetKeyboardType(int keyboardType){
        this.keyboardType = keyboardType;
    }
    
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        outAttrs.actionLabel = null;
        outAttrs.label = "Composer";
        // Types 0 to 2 all map to plain text and type 3 to numbers; any other value leaves
        // inputType as the framework passed it in.
        if(keyboardType==0)
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        else if(keyboardType==1)
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        else if(keyboardType==2)
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        else if(keyboardType==3)
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
 
        // Stops the IME from opening its full-screen extract editor, so input stays on the game
        // view.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The connection is created once and reused, so later calls only refresh the EditorInfo
        // settings.
        if(mInputConnection==null){
            mInputConnection = new EditableInputConnection(this);
        }
        return mInputConnection;
    }
    
    public class EditableInputConnection extends BaseInputConnection {
        private SpannableStringBuilder mEditable;
        public EditableInputConnection(View targetView) {
            super(targetView, true);
            // getEditable returns this private buffer, so the IME edits it rather than this
            // EditText's own text.
            mEditable = (SpannableStringBuilder) Editable.Factory.getInstance().newEditable("");
        }

        @Override
        public Editable getEditable() {
            return mEditable;
        }
        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (pCustomGLSurfaceView != null){
                // Trace: composing "he" inserts "he"; composing "hel" deletes 2 and inserts "hel";
                // committing "hello" deletes 3 and inserts "hello".
                if(inComposition){
                    for(int i = 0; i < compositionText.length(); i++){
                        pCustomGLSurfaceView.deleteBackward();
                    }
                }
                pCustomGLSurfaceView.insertText(text.toString());
            }
            compositionText = "";
            inComposition = false;
            return super.commitText(text, newCursorPosition);
        }
        @Override  
        public boolean finishComposingText() {
        	// Ends composition without deleting anything, so the composing text stays in the game
        	// view as final text.
        	compositionText = "";
    		inComposition = false;
    		mEditable.clear();
    		return super.finishComposingText();
        }
        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (pCustomGLSurfaceView != null){
                if(inComposition){
                    for(int i = 0; i < compositionText.length(); i++){
                        pCustomGLSurfaceView.deleteBackward();
                    }
                }
                // Empty text still erases the old composition, then marks composition active with
                // a length of zero.
                if(text.length() != 0){
                    pCustomGLSurfaceView.insertText(text.toString());
                }
            }
            compositionText = text;
            inComposition = true;
            return super.setComposingText(text, newCursorPosition);
        }
    }
}
