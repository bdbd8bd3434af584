/*
 * Loads one quiz as a tree. A first query confirms that the Quiz row exists. Each question row is
 * then mapped, and while it is mapped it runs its own query for that question's answers, so a quiz
 * with N questions costs N+2 queries.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;

import java.util.ArrayList;

public class QuizDAO extends BaseDAO {
	private static final RowMapper<Answer> ANSWER = new RowMapper<Answer>() {
		@Override
		public Answer map(Cursor c) {
			// The stored correct flag is an integer: any non-zero value counts as a correct
			// answer, and 0 as a wrong one.
			return new Answer(getString(c, "text"), getInt(c, "correct") != 0);
		}
	};

	private QuizDAO(Context context) {
		super(context);
	}

	public static QuizDAO getInstance(Context context) {
		return new QuizDAO(context);
	}

	/** The quiz with its questions and their answers, each in the order of their ids; null when missing. */
	public Quiz selectById(int id) {
		Quiz quiz = queryFirst("SELECT id FROM Quiz WHERE id = ?", new RowMapper<Quiz>() {
			@Override
			public Quiz map(Cursor c) {
				Quiz q = new Quiz();
				q.setId(c.getInt(0));
				return q;
			}
		}, id);
		// A missing quiz stops here, before the question and answer queries run.
		if (quiz == null)
			return null;
		ArrayList<Question> questions = query("SELECT id, text FROM QuizQuestion WHERE quiz_id = ? ORDER BY id", new RowMapper<Question>() {
			@Override
			public Question map(Cursor c) {
				Question q = new Question();
				q.setText(getString(c, "text"));
				q.setAnswers(query("SELECT text, correct FROM QuizAnswer WHERE question_id = ? ORDER BY id", ANSWER, getInt(c, "id")));
				return q;
			}
		}, id);
		quiz.setQuestions(questions);
		return quiz;
	}
}
