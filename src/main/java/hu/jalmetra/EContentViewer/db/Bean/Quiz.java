/*
 * Holds a quiz's id and a mutable question list that getQuestions returns directly, so callers can
 * add to it in place.
 */
package hu.jalmetra.EContentViewer.db.Bean;

import java.util.ArrayList;

/**
 * A quiz: its questions in order.
 */
public class Quiz {
	private int id;
	private ArrayList<Question> questions = new ArrayList<Question>();

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<Question> questions) {
		this.questions = questions;
	}
}
