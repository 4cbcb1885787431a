package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * Page component type 7: a bar the user moves with LEFT and RIGHT, in steps of a tenth of max.
 * A form submit writes its int value.
 */
public final class SliderItem extends ProgressItem {

	public SliderItem(ListStorage owner) {
		super(owner);
		focusable = true;
	}

	public boolean handleEvent(Stamp event) {
		// Clicks and long presses, which the page hands its focused item.
		if (event.type == 3 || event.type == 5) {
			// A step is a tenth of max, at least 1: max 100 gives 10, max 5 gives 1.
			int step = Math.max(1, max / 10);
			if (event.thirdValue == Canvas.LEFT && value > 0) {
				value = Math.max(0, value - step);
				Screen.repaintNeeded = true;
				return true;
			}
			if (event.thirdValue == Canvas.RIGHT && value < max) {
				value = Math.min(max, value + step);
				Screen.repaintNeeded = true;
				return true;
			}
		}
		// At either end the key is not consumed and goes on to Message handling.
		return super.handleEvent(event);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		// Four bytes, big-endian.
		out.writeInt(value);
	}
}
