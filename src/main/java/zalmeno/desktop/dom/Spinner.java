/*
 * Builds a spinner as a table with one body, one row and two cells: the first holds a text input
 * and the second an up and a down button. The input's text is held to a regular expression by
 * reverting a bad edit to the last accepted text. Pressing either button starts a thread that
 * calls the supplied listener repeatedly and faster until a mouseup on either button sets the
 * shared mouseUp flag.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.DOMEvent;
import zalmeno.desktop.JsUtils;
import zalmeno.desktop.Listener;
import zalmeno.desktop.View;

import java.util.regex.Pattern;

public class Spinner extends DOMElement {

    private Table spinner;
    private Button upButton;
    private Button downButton;
    private TextInput textInput;
    /**
     * Regular expression that the whole input text must match; when null or empty, setText accepts
     * anything.
     */
    private String textPattern;
    /**
     * Last text accepted from the input or from setText; used to restore the input after a
     * rejected edit.
     */
    private String text;
    /**
     * Shared by both buttons, written on event threads and read by repeat threads, hence volatile;
     * a mouseup on either button stops whichever loop is running.
     */
    private volatile boolean mouseUp = false;

    public Spinner(String id, String parentId, View view, String textPattern) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createSpinner(id, parentId, view, textPattern);
    }

    public Spinner(String id, DOMElement parent, View view, String textPattern) {
        super(new StringBuilder(id.length() + 29).append("document.getElementById(\"").append(JsUtils.escapeJs(id))
                .append("\")"), view, id);
        createSpinner(id, parent.getId(), view, textPattern);
    }

    private void createSpinner(String id, String parentId, View view, String textPattern) {
        this.textPattern = textPattern;
        // The table takes the spinner's own id, so the spinner wrapper and the table address the
        // same element; the inner parts use fixed ids.
        spinner = new Table(id, parentId, view);
        spinner.addClass("spinner");
        TableBody spinnerBody = new TableBody("spinnerBody", id, view);
        TableRow spinnerRow = new TableRow<>("spinnerRow", spinnerBody, view);
        TableCell spinnerTextArea = new TableBodyCell<>("spinnerTextArea", spinnerRow, view, () -> "");
        spinnerTextArea.addClass("spinnerTextArea");
        textInput = new TextInput("spinnerTextInput", spinnerTextArea, view);
        textInput.addClass("spinnerTextInput");
        // Pattern.matches needs the whole text to match: with the pattern \d+ the edit 42 is kept,
        // while 4a is replaced by the last kept text.
        textInput.onChange((evt) -> {
            String t = textInput.getText();
            if (Pattern.matches(textPattern, t)) {
                text = t;
            } else {
                textInput.setText(text);
            }
        });
        TableCell spinnerButtonsArea = new TableBodyCell<>("spinnerButtonsArea", spinnerRow, view, () -> "");
        spinnerButtonsArea.addClass("spinnerButtonsArea");
        upButton = new Button("spinnerUpButton", spinnerButtonsArea, view, () -> "&#x25B2;");
        downButton = new Button("spinnerDownButton", spinnerButtonsArea, view, () -> "&#x25BC;");
        // addCell, addRow and setBody only record the parts in Java lists and fields; the elements
        // were already placed in the page by their constructors.
        spinnerRow.addCell(spinnerTextArea);
        spinnerRow.addCell(spinnerButtonsArea);
        spinnerBody.addRow(spinnerRow);
        spinner.setBody(spinnerBody);
        upButton.onMouseUp((evt) -> {
            mouseUp = true;
        });
        downButton.onMouseUp((evt) -> {
            mouseUp = true;
        });
    }

    public void onUpEvent(Listener listener) {
        // Each mousedown clears mouseUp on the event's thread, so that a quick mouseup is not
        // undone by the new thread, and starts a thread that calls the listener at least once.
        // Pauses go 500, 400, 300, 200, 100, then 0 ms; after that wait stays 0 and calls repeat
        // without sleeping until mouseUp is set.
        upButton.addJavaEventListener(DOMEvent.MOUSEDOWN, (evt) -> {
            mouseUp = false;
            new Thread(() -> {
                int loop = 0;
                int wait = 500;
                while (!mouseUp) {
                    listener.notify(evt);
                    try {
                        if (wait > 0) {
                            wait = 500 - loop * 100;
                            ++loop;
                            Thread.sleep(wait);
                        }
                    } catch (InterruptedException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }).start();
        }, false);
    }

    /**
     * Works like onUpEvent but for the down button; both loops stop on the same mouseUp flag.
     */
    public void onDownEvent(Listener listener) {
        downButton.addJavaEventListener(DOMEvent.MOUSEDOWN, (evt) -> {
            mouseUp = false;
            new Thread(() -> {
                int loop = 0;
                int wait = 500;
                while (!mouseUp) {
                    listener.notify(evt);
                    try {
                        if (wait > 0) {
                            wait = 500 - loop * 100;
                            ++loop;
                            Thread.sleep(wait);
                        }
                    } catch (InterruptedException ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }).start();
        }, false);
    }

    public String getText() {
        // Reads the input directly and refreshes the cached text without checking the pattern.
        text = textInput.getText();
        return text;
    }

    public void setText(String text) {
        if (textPattern != null && !textPattern.isEmpty()) {
            // Text that does not match is silently ignored, leaving both the input and the cached
            // text unchanged.
            if (Pattern.matches(textPattern, text)) {
                textInput.setText(text);
                this.text = text;
            }
        } else {
            textInput.setText(text);
            this.text = text;
        }
    }
}
