package unnamed;

/**
 * Page component type 17: a gauge, drawn and read like a ProgressItem.
 */
public final class GaugeItem extends ProgressItem {

	/**
	 * Adds nothing to ProgressItem; only the component type number differs.
	 */
	public GaugeItem(ListStorage owner) {
		super(owner);
	}
}
