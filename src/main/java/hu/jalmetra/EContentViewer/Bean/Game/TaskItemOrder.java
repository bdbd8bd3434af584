package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * An item set of an ordering task: a question and the pictures to put in order.
 */
public class TaskItemOrder {
	private final String question;
	private final List<OrderItem> items = new ArrayList<OrderItem>();

	/** A picture (its file path in text); the natural order is the right order. */
	public static class OrderItem implements Comparable<OrderItem> {
		private final int order;
		private final String text;

		public OrderItem(int order, String text) {
			this.order = order;
			this.text = text;
		}

		public int getOrder() {
			return order;
		}

		public String getText() {
			return text;
		}

		@Override
		public int compareTo(OrderItem other) {
			// Items with the same order and different texts compare as 0 but are not equal, so a
			// TreeSet keeps only one of them.
			return Integer.compare(order, other.order);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof OrderItem))
				return false;
			OrderItem other = (OrderItem) o;
			// Two null texts count as equal.
			return order == other.order && (text == null ? other.text == null : text.equals(other.text));
		}

		@Override
		public int hashCode() {
			// Order 2 with a null text gives 62.
			return 31 * order + (text == null ? 0 : text.hashCode());
		}
	}

	public TaskItemOrder(String question) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	public List<OrderItem> getItems() {
		return items;
	}
}
