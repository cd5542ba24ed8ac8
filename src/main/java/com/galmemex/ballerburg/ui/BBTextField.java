/*
 * Wraps a scene2d TextField with an optional box background and two invisible helper actors. A
 * large catcher takes taps while the field is focused and drops keyboard focus. A strip wider than
 * the widget moves the cursor to the start or end of the text. act switches the catcher on only
 * while the field holds keyboard focus and then brings the widget to the front. sizeChanged lays
 * out all children, so the widget must be sized after construction.
 */
package com.galmemex.ballerburg.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galmemex.ballerburg.util.BBAssetManager;
import com.galmemex.ballerburg.util.BBLogger;
import com.galmemex.ballerburg.util.GameManager;

public class BBTextField extends BBActor {

    private TextField textField;
    private Image bg;
    /**
     * Optional caller listener, called after the field's own key handling; null means none.
     */
    private TextField.TextFieldListener textFieldListener;

    private BBActor hideKeyboard;

    private BBActor clickActor;

    public BBTextField(String defaultValue, int bgKey, TextField.TextFieldStyle textFieldStyle) {
        textField = new TextField(defaultValue, textFieldStyle);

        // BOX_NONE skips the background, which makes sizeChanged give the field the full width.
        if (bgKey != BBAssetManager.BOX_NONE) {
            bg = addBoxImage(bgKey, 0, 0);
        }

        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Enter or return ends editing, but the character is still forwarded to the
                // caller's listener.
                if (c == '\r' || c == '\n') {
                    hideKeyboard();
                }

                if (textFieldListener != null) {
                    textFieldListener.keyTyped(textField, c);
                }
            }
        });

        hideKeyboard = addActor();
        // Twice the world width, so the square covers the whole screen wherever the field sits.
        setSize(hideKeyboard, GameManager.getI().getWorldWidth() * 2, GameManager.getI().getWorldWidth() * 2);
        hideKeyboard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BBLogger.i("click!!");
                hideKeyboard();
            }
        });

        // Added before the text field, so the field lies above it and takes clicks on itself. The
        // strip only receives clicks in the area around the field.
        clickActor = addActor();
        clickActor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click is converted to widget coordinates; a negative x means the left
                // overhang and moves the cursor to 0, anything else moves it to the end. For a
                // 600-wide widget the strip spans -200 to 800, so a click at strip x 50 maps to
                // -150 and lands at the start.
                if (clickActor.localToParentCoordinates(new Vector2(x, y)).x < 0) {
                    textField.setCursorPosition(0);
                } else {
                    textField.setCursorPosition(textField.getText().length());
                }
            }
        });

        addActor(textField);
    }

    public void hideKeyboard() {
        BBLogger.i("click!!");
        // Needs the widget to be on a stage, since getStage() is used directly; act depends on
        // this as well.
        getStage().setKeyboardFocus(null);
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (getStage().getKeyboardFocus() == textField) {
            hideKeyboard.setTouchable(Touchable.enabled);
            toFront();
        } else {
            hideKeyboard.setTouchable(Touchable.disabled);
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        if (bg != null) {
            bg.setSize(getWidth(), getHeight());
            // With a background the field is inset 40 on each side: a width of 500 gives a
            // 420-wide field at x 40.
            textField.setSize(getWidth() - 80, getHeight());
            textField.setX(40);
        } else {
            textField.setSize(getWidth(), getHeight());
        }

        // The strip is 400 wider than the widget and centred on it, so it overhangs 200 on each
        // side.
        clickActor.setSize(getWidth() + 400, getHeight());
        setPositionCenter(clickActor);

        setToCenter(hideKeyboard);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public BBTextField setAlignment(int alignment) {
        textField.setAlignment(alignment);
        return this;

    }

    public void setTextFieldListener(TextField.TextFieldListener textFieldListener) {
        this.textFieldListener = textFieldListener;
    }

    public TextField getTextField() {
        return textField;
    }
}
