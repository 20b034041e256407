/*
 * Screen holding one TextField, built with no label from the given text, size limit and
 * constraints, whose view is added to the screen layout. Each text method forwards to that field
 * unchanged, so limits, caret and constraint rules are the field's own.
 */
package com.jalrorel.game.musaicbox;

public class TextBox extends Screen {
    protected TextField textField  =   null;

    public TextBox(String title, String text, int maxSize, int constraints) {
        super();

        setTitle(title);
        
        // Assigned once here, before any forwarding method can run, so those methods rely on it
        // being set.
        textField   =   new TextField(null, text, maxSize, constraints);
        layoutScreen.addView(textField.getView());
    }

    public String getString() {
        return textField.getString();
    }

    public void setString(String text) {
        textField.setString(text);
    }

    public int getChars(char[] data) {
        return textField.getChars(data);
    }

    public void setChars(char[] data, int offset, int length) {
        textField.setChars(data, offset, length);
    }

    public void insert(String src, int position) {
        textField.insert(src, position);
    }

    public void insert(char[] data, int offset, int length, int position) {
        textField.insert(data, offset, length, position);
    }

    public void delete(int offset, int length) {
        textField.delete(offset, length);
    }

    public int getMaxSize() {
        return textField.getMaxSize();
    }

    public int setMaxSize(int maxSize) {
        return textField.setMaxSize(maxSize);
    }

    public int size() {
        return textField.size();
    }

    public int getCaretPosition() {
        return textField.getCaretPosition();
    }

    public void setConstraints(int constraints) {
        textField.setConstraints(constraints);
    }

    public int getConstraints() {
        return textField.getConstraints();
    }

    public void setInitialInputMode(String characterSubset) {
        textField.setInitialInputMode(characterSubset);
    }
}
