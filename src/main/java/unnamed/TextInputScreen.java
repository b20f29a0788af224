/*
 * A text widget edited through a native TextBox. activate swaps the display to the box, using a
 * numeric or free constraint taken from the "type" attribute. Ok writes the entry back through
 * executeVarOp, Cancel restores the stored value, and Clear empties the box. Ok and Cancel then
 * return the display to the screen canvas. getText keeps the box in step with the stored value and
 * renders that value through template expansion.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen extends TextView implements CommandListener {
    private TextBox textBox;
    private Command okCommand;
    private Command cancelCommand;
    private Command clearCommand;

    public TextInputScreen(ExecActor parent) {
        super(parent);
        // The box holds at most 120 characters; per MIDP, an initial "value" longer than that
        // makes the constructor throw IllegalArgumentException.
        textBox = new TextBox("Text Input Box", registry.getAttribute("value"), 120, TextField.ANY);
        okCommand = new Command("Ok", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        clearCommand = new Command("Clear", Command.SCREEN, 1);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.addCommand(clearCommand);
        textBox.setCommandListener(this);
    }

    public final String getText() {
        // The current trimmed value is pushed into the box so the next activate shows it. The
        // widget then registers with its VarElement, and a leading space is prepended before
        // expansion.
        String value = registry.getAttribute("value").trim();
        textBox.setString(value);
        ((VarElement) registry).handle(this);
        return registry.expandTemplate(" " + value, this, null);
    }

    public final boolean handleKey(int action) {
        if (action == Canvas.DOWN || action == Canvas.UP || action == Canvas.RIGHT || action == Canvas.LEFT) {
            return false;
        }
        return true;
    }

    public final void activate() {
        // Type 1 gives NUMERIC and any other type ANY. Per MIDP, setConstraints empties the box if
        // its contents do not fit the new constraint.
        int type = registry.getIntAttribute("type");
        TextBox target = textBox;
        int constraint;
        if (type == 1) {
            constraint = TextField.NUMERIC;
        } else {
            constraint = TextField.ANY;
        }
        target.setConstraints(constraint);
        Display.getDisplay(screen.app.midlet).setCurrent(textBox);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (displayable == textBox) {
            if (cmd == clearCommand) {
                // Clear leaves the TextBox on screen; only Ok and Cancel return to the canvas.
                textBox.delete(0, textBox.size());
            } else {
                if (cmd == okCommand) {
                    // Type 0 passes op code "1" and any other type "12", together with the entered
                    // string. onShow then refreshes this widget.
                    String varOpCode = registry.getIntAttribute("type") == 0 ? "1" : "12";
                    ((VarElement) registry).executeVarOp(varOpCode, textBox.getString());
                    onShow();
                } else if (cmd == cancelCommand) {
                    // Cancel throws away edits by resetting the box to the stored value.
                    textBox.setString(registry.getAttribute("value"));
                }
                Display.getDisplay(screen.app.midlet).setCurrent(screen);
            }
        }
        // Runs after every command, so the widget paints its content again instead of the loading
        // text.
        disposed = false;
    }

    public final void paintBody(Graphics g, int[] bounds) {
        // The body is only an outline of the widget's bounds in a fixed colour.
        g.setColor(8947712);
        g.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final void reset() {
        // Drops the box and commands, so activate and commandAction must not run after reset.
        super.reset();
        textBox = null;
        okCommand = null;
        cancelCommand = null;
        clearCommand = null;
    }
}
