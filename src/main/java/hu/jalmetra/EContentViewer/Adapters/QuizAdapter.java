/*
 * Lists one question's answers as tappable text rows, with chosen holding the picked position and
 * showCorrect telling whether the result is revealed. A tap stores the position and redraws, so
 * the old pick loses its style. checkAnswer sets showCorrect, which changes the row styles and
 * makes later taps do nothing. setQuestion resets both values for the next question.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewerLib.R;

/**
 * The answers of a question; a tap on a row picks that answer. After checkAnswer() the right
 * answers are marked right, a wrong pick wrong, and the pick can no longer change.
 */
public class QuizAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private Question question;
	/**
	 * -1 means no answer is picked.
	 */
	private int chosen = -1;
	private boolean showCorrect = false;

	public QuizAdapter(Context context, Question question) {
		this.mInflater = LayoutInflater.from(context);
		this.question = question;
	}

	/** Starts a new question: nothing picked, nothing marked. */
	public void setQuestion(Question question) {
		this.question = question;
		chosen = -1;
		showCorrect = false;
		notifyDataSetChanged();
	}

	public void checkAnswer() {
		showCorrect = true;
		notifyDataSetChanged();
	}

	public boolean getShowCorrect() {
		return showCorrect;
	}

	@Override
	public int getCount() {
		return question.getAnswers().size();
	}

	@Override
	public Answer getItem(int position) {
		return question.getAnswers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.quiz_answer_row, parent, false));
		Answer answer = getItem(position);
		row.setText(answer.getText());
		int background = R.drawable.quiz_answer;
		// The right style is checked first, so a correct pick shows as right, not wrong. Example
		// after checking, with answer 0 correct and answer 2 picked: row 0 is right, row 2 wrong,
		// and the others plain.
		if (showCorrect && answer.isCorrect())
			background = R.drawable.quiz_answer_right;
		else if (showCorrect && position == chosen)
			background = R.drawable.quiz_answer_wrong;
		else if (position == chosen)
			background = R.drawable.quiz_answer_chosen;
		row.setBackgroundResource(background);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps after checkAnswer are ignored, so the pick being shown cannot change.
				if (!showCorrect) {
					chosen = position;
					notifyDataSetChanged();
				}
			}
		});
		return row;
	}
}
