/*
 * Puts a MIDP-style text field over an Android EditText, and every read and edit goes straight to
 * its Editable. The constructor creates the EditText before any setter runs, because each setter
 * writes to it. The maximum size becomes a single length InputFilter, and the constraints choose
 * the keyboard type.
 */
package com.jalrorel.game.musaicbox;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

/**
 * An Item over an EditText, limited to maxSize characters. PHONENUMBER takes the phone keyboard.
 */
public class TextField extends Item
{
    public static final int PHONENUMBER = 3;

    EditText editText;
    private int iMaxSize;
    private int iConstraints;

    public TextField(String label, String text, int maxSize, int constraints)
    {
        // editText has to be set by this step, since every call below dereferences it.
        new EditTextCreator(this).run();
        setMaxSize(maxSize);
        setConstraints(constraints);
        setLabel(label);
        setString(text);
        setMainView(editText);
    }

    public String getString()
    {
        return editText.getText().toString();
    }

    public void setString(String text)
    {
        editText.setText(text == null ? "" : text);
    }

    public int getChars(char[] data)
    {
        String s = getString();
        // data must hold at least size() chars, or String.getChars throws
        // IndexOutOfBoundsException.
        s.getChars(0, s.length(), data, 0);
        return s.length();
    }

    public void setChars(char[] data, int offset, int length)
    {
        // A null array clears the field through setString's empty-string case.
        setString(data == null ? null : new String(data, offset, length));
    }

    public void insert(String src, int position)
    {
        // The position is clamped into 0..size(), so -3 inserts at the start and 99 in a 5-char
        // field appends.
        editText.getText().insert(Math.max(0, Math.min(position, size())), src);
    }

    public void insert(char[] data, int offset, int length, int position)
    {
        insert(new String(data, offset, length), position);
    }

    public void delete(int offset, int length)
    {
        // The range is not clamped here, unlike insert, so it must lie within the current text.
        editText.getText().delete(offset, offset + length);
    }

    public int getMaxSize()
    {
        return iMaxSize;
    }

    public int setMaxSize(int maxSize)
    {
        // Zero or a negative size throws before any state changes.
        if (maxSize <= 0) throw new IllegalArgumentException();
        iMaxSize = maxSize;
        // Replaces any filters set earlier with just this length filter.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        return iMaxSize;
    }

    public int size()
    {
        return editText.getText().length();
    }

    public int getCaretPosition()
    {
        return editText.getSelectionStart();
    }

    public void setConstraints(int constraints)
    {
        iConstraints = constraints;
        // Any value other than exactly PHONENUMBER, including PHONENUMBER combined with other
        // bits, gives plain text input.
        editText.setInputType(constraints == PHONENUMBER ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }

    public int getConstraints()
    {
        return iConstraints;
    }

    public void setInitialInputMode(String characterSubset)
    {
    }
}
