package hu.jalmetra.EContentViewer.db.Bean;

/**
 * An answer of a question, right or wrong.
 */
public class Answer {
	private final String text;
	private final boolean correct;

	/**
	 * Both fields are final: an answer doesn't change once made.
	 */
	public Answer(String text, boolean correct) {
		this.text = text;
		this.correct = correct;
	}

	public String getText() {
		return text;
	}

	public boolean isCorrect() {
		return correct;
	}
}
