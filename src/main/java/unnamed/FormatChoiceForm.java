package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * A native list for choosing one line of an EditField; it shows itself as soon as it is built.
 */
public final class FormatChoiceForm extends Form implements CommandListener
{
    /**
     * The labels do not match the types: the "select" label is given CANCEL and the "OK" label is
     * the command that applies the choice.
     */
    private final Command selectCommand =
        new Command(Lang.getString(Lang.selectLabel), Command.CANCEL, 0);
    private final Command backCommand =
        new Command(Lang.getString(Lang.okLabel), Command.OK, 0);
    private final ChoiceGroup choiceList =
        new ChoiceGroup("", Choice.EXCLUSIVE);
    private final EditField group;

    public FormatChoiceForm(EditField field)
    {
        super("");
        append(choiceList);
        group = field;
        for (int i = 0; i < field.getLineCount(); i++)
        {
            choiceList.append(field.getLine(i), null);
        }
        choiceList.setSelectedIndex(field.getCursorLine(), true);
        addCommand(backCommand);
        addCommand(selectCommand);
        setCommandListener(this);
        Belrivex.display.setCurrent(this);
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        if (cmd.equals(backCommand))
        {
            group.setText(choiceList.getString(choiceList.getSelectedIndex()));
        }
        // Both commands return to the main canvas and mark the page stack for a repaint.
        Belrivex.display.setCurrent(MainCanvas.instance);
        Screen.repaintNeeded = true;
    }
}
