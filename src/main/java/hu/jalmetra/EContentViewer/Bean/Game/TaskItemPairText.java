package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * An item set of a pairing task: a question and the pairs, each a fixed side (textfix) and the
 * side the player moves (text), texts or picture file paths.
 */
public class TaskItemPairText {
	private final String question;
	private final List<OrderItem> items = new ArrayList<OrderItem>();

	/** A pair; the natural order (by order) is the order of the fixed rows. */
	public static class OrderItem implements Comparable<OrderItem> {
		private final int order;
		private final String text;
		private final String textfix;

		public OrderItem(int order, String text, String textfix) {
			this.order = order;
			this.text = text;
			this.textfix = textfix;
		}

		public int getOrder() {
			return order;
		}

		public String getText() {
			return text;
		}

		public String getTextfix() {
			return textfix;
		}

		@Override
		public int compareTo(OrderItem other) {
			return Integer.compare(order, other.order);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof OrderItem))
				return false;
			OrderItem other = (OrderItem) o;
			return order == other.order && (text == null ? other.text == null : text.equals(other.text));
		}

		@Override
		public int hashCode() {
			return 31 * order + (text == null ? 0 : text.hashCode());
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
