/*
 * Stand-in for CodeInput (com.github.glomadrian.codeinputlib), which no Maven registry here serves.
 * CodeInput: a view for a 6-digit code. It takes digits from the keyboard (key events or the soft
 * keyboard's text), deletes the last one on DEL, draws one underlined slot per digit, and
 * getCode() returns the digits typed so far.
 */
package com.github.glomadrian.codeinputlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class CodeInput extends View {

    /**
     * The slot count is fixed at six here, whereas the library reads it from the view's XML
     * attributes, which this stub ignores.
     */
    private static final int CODES = 6;

    private final List<Character> characters = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * The attrs are passed to View but not read otherwise, so underline colour, text colour and
     * hint set in the layout have no effect; gray lines and black text are always used.
     */
    public CodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Character[] getCode() {
        return characters.toArray(new Character[0]);
    }

    private void addCharacter(char c) {
        // Only digits are accepted here, and a seventh digit is silently dropped.
        if (c >= '0' && c <= '9' && characters.size() < CODES) {
            characters.add(c);
            invalidate();
        }
    }

    private void deleteLast() {
        if (!characters.isEmpty()) {
            characters.remove(characters.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            addCharacter((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    addCharacter(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                for (int i = 0; i < beforeLength; i++) {
                    deleteLast();
                }
                return true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.round(CODES * 40 * density), widthMeasureSpec);
        int height = resolveSize(Math.round(56 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / CODES;
        float gap = slot * 0.15f;
        float lineY = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        float textY = lineY - 8 * density;
        for (int i = 0; i < CODES; i++) {
            float left = getPaddingLeft() + i * slot;
            canvas.drawLine(left + gap, lineY, left + slot - gap, lineY, linePaint);
            if (i < characters.size()) {
                canvas.drawText(String.valueOf(characters.get(i)), left + slot / 2, textY, textPaint);
            }
        }
    }
}
