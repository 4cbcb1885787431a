/*
 * Shows an edit field's lines as an exclusive choice list on a native form, starting at the
 * field's cursor line. The OK-type command writes the chosen line back into the field. Either
 * command returns the display to the main canvas and flags a repaint. The constructor makes the
 * form current itself, so creating one is enough to show it.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class FormatChoiceForm extends Form implements CommandListener
{
    /**
     * The cancel command carries the "select" label; the "OK" label is on the command that applies
     * the choice.
     */
    private final Command cancelCommand =
        new Command(Lang.getString(Lang.selectLabel), Command.CANCEL, 0);
    private final Command applyCommand =
        new Command(Lang.getString(Lang.okLabel), Command.OK, 0);
    private final ChoiceGroup choiceList =
        new ChoiceGroup("", Choice.EXCLUSIVE);
    private final EditField field;

    public FormatChoiceForm(EditField field)
    {
        super("");
        append(choiceList);
        this.field = field;
        for (int i = 0; i < field.getLineCount(); i++)
        {
            choiceList.append(field.getLine(i), null);
        }
        // The cursor line must lie within the appended lines, or this call throws.
        choiceList.setSelectedIndex(field.getCursorLine(), true);
        addCommand(applyCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        Belrivex.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        if (cmd.equals(applyCommand))
        {
            // An exclusive group with entries always has one selected, so the index is valid here.
            field.setText(choiceList.getString(choiceList.getSelectedIndex()));
        }
        Belrivex.display.setCurrent(MainCanvas.instance);
        Screen.repaintNeeded = true;
    }
}
