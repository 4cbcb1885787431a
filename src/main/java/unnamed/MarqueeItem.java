package unnamed;

/**
 * Page component type 16: a marquee line, scrolled like a TickerItem.
 */
public final class MarqueeItem extends TickerItem {

	/**
	 * Adds nothing to TickerItem; only the component type number differs.
	 */
	public MarqueeItem(ListStorage owner) {
		super(owner);
	}
}
