package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * An item set of a pairing task: a question and the pairs, each a fixed side (textfix) and the
 * side the player moves (text), texts or picture file paths.
 */
public class TaskItemPairText {
	private final String question;
	/**
	 * These are this class's nested OrderItem, which carries the fixed side as well.
	 */
	private final List<OrderItem> items = new ArrayList<OrderItem>();

	/** A pair; the natural order (by order) is the order of the fixed rows. */
	public static class OrderItem extends TaskItemOrder.OrderItem {
		/**
		 * textfix is not part of the inherited equals and hashCode. Pairs with the same order and
		 * text but different fixed sides count as equal.
		 */
		private final String textfix;

		public OrderItem(int order, String text, String textfix) {
			super(order, text);
			this.textfix = textfix;
		}

		public String getTextfix() {
			return textfix;
		}
	}

	public TaskItemPairText(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	public List<OrderItem> getItems() {
		return items;
	}
}
