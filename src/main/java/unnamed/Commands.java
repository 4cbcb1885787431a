/*
 * A text-entry screen for a FieldEditor. The constructor takes the owner's prompt, size limit and
 * input constraints, starts from the owner's label (or empty text), adds its commands and makes
 * itself the current display. commandAction then writes the text back to the owner, clears it, or
 * opens a ChatEditor over the current screen, and each path asks for a repaint.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

public final class Commands extends TextBox implements CommandListener {
	/**
	 * The three commands are static and shared by every instance; their labels are read from Lang
	 * once, when the class is initialised.
	 */
	public static final Command extraCommand = new Command(Lang.getString(Lang.extraLabel), Command.EXIT, 1);
	public static final Command clearCommand = new Command(Lang.getString(Lang.clearLabel), Command.BACK, 1);
	public static final Command okCommand = new Command(Lang.getString(Lang.okLabel), Command.OK, 1);
	private final FieldEditor owner;

	public Commands(FieldEditor owner) {
		super(owner.prompt, "", owner.maxSize, owner.constraints);
		this.owner = owner;
		if(owner.getLabel() != null)
			setString(owner.getLabel());
		else
			setString("");
		
		addCommand(clearCommand);
		addCommand(okCommand);
		// The extra command is offered only for unconstrained input.
		if(owner.constraints == TextField.ANY)
			addCommand(extraCommand);
		
		setCommandListener(this);
		Belrivex.display.setCurrent(this);
	}
	
	public void commandAction(Command c, Displayable displayable) {
		if(c.equals(okCommand)) {
			owner.setLabel(getString());
			Belrivex.display.setCurrent(MainCanvas.instance);
		} else if(c.equals(clearCommand)) {
			// Clear empties the box and returns to the canvas without calling owner.setLabel, so
			// the owner keeps its previous label.
			setString("");
			Belrivex.display.setCurrent(MainCanvas.instance);
		} else if(c.equals(extraCommand)) {
			// The ChatEditor receives this box and the screen that was current, and it becomes the
			// canvas's current screen.
			MainCanvas.setCurrentScreen(new ChatEditor(this, MainCanvas.getCurrentScreen()));
		}

		Screen.repaintNeeded = true;
	}
}
