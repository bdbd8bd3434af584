package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;

/**
 * A question of a quiz with the answers to pick from.
 */
public class Question {
	private String text;
	/**
	 * Starts empty, not null.
	 */
	private ArrayList<Answer> answers = new ArrayList<Answer>();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The live list: adding to it changes the question.
	 */
	public ArrayList<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}
}
