/*
 * Steps through the questions of one quiz that QuizDAO loads by the id in the intent. A single
 * button alternates between two actions: while the adapter is not showing the correct answers, a
 * press asks it to check the answer; once it is, the next press moves to the next question. After
 * the last question, the button is relabelled and rebound to close the activity. createQuiz builds
 * an in-memory quiz of three questions with four answers each.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Adapters.QuizAdapter;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;
import hu.jalmetra.EContentViewer.db.DAO.QuizDAO;
import hu.jalmetra.EContentViewerLib.R;

import java.util.ArrayList;

public class QuizActivity extends Activity {
	
	private int quizId;
	private QuizAdapter adapter;
	
	private Quiz quiz;
	
	private Button btQuiz;
	private TextView tvQuestion;
	private TextView tvNumber;
	
	private ListView lv;
	
	private int currQuestion = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_quiz);
		
		// If the intent has no quiz_id, the id defaults to 0.
		quizId = this.getIntent().getIntExtra("quiz_id", 0);
		
		btQuiz = (Button)findViewById(R.id.bt_quiz);
		tvQuestion = (TextView)findViewById(R.id.tv_answer);
		tvNumber = (TextView)findViewById(R.id.tv_question_number);
		
		lv = (ListView)findViewById(R.id.lv_quiz);
		
		btQuiz.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The adapter's show-correct flag decides what the press does, and checkAnswer is
				// what sets up the next press to advance.
				if (adapter.getShowCorrect()){
					nextQuestion();
				}else{
					checkAnswer();
				}
			}
		});
		
		quiz = QuizDAO.getInstance(this).selectById(quizId);
	
		// The quiz must have at least one question, since question 0 is read here without a check.
		adapter = new QuizAdapter(this, quiz.getQuestions().get(0));
		lv.setAdapter(adapter);
		
		btQuiz.setText(R.string.correct);
		
		setQuestionText();
		
	}
	
	private void setQuestionText(){
		// The total comes before the current number. For example, the first of three questions
		// reads "3/1".
		tvNumber.setText(quiz.getQuestions().size() + "/" + (currQuestion + 1) + " " + this.getString(R.string.question));
		tvQuestion.setText(quiz.getQuestions().get(currQuestion).getText());
	}
	
	public void checkAnswer(){
		
		btQuiz.setText(R.string.next_question);
		
		adapter.checkAnswer();
	
	}
	
	public void nextQuestion(){
		btQuiz.setText(R.string.correct);
		// With three questions, the press after the third raises currQuestion to 3. Since 3 is not
		// greater than 3, the else branch runs.
		currQuestion ++;
		
		if (quiz.getQuestions().size() > currQuestion){
			adapter.setQuestion(quiz.getQuestions().get(currQuestion));
			setQuestionText();
		}else{
			btQuiz.setText(R.string.back);
			// Replacing the listener means later presses no longer check or advance answers; they
			// only close the activity.
			btQuiz.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					QuizActivity.this.finish();
				}
			});
		}
	}
	
	public Quiz createQuiz(){
		Quiz quiz = new Quiz();
		quiz.setId(0);
		
		ArrayList<Question> questions = new ArrayList<Question>();
		
		Question q1 = new Question();
		ArrayList<Answer> a1 = new ArrayList<Answer>();
		
		for (int i = 0; i < 4; i++){
			// Only the answer with index 3 (the fourth) is marked correct. The later loops mark
			// index 1 and index 2 instead.
			a1.add(new Answer((i + 1) + ". v\ufffdlasz", i == 3));
		}
		
		q1.setAnswers(a1);
		questions.add(q1);
		
		Question q2 = new Question();
		ArrayList<Answer> a2 = new ArrayList<Answer>();
		
		for (int i = 0; i < 4; i++){
			a2.add(new Answer((i + 1) + ". v\ufffdlasz3", i == 1));
		}
		
		q2.setAnswers(a2);
		questions.add(q2);
		
		Question q3 = new Question();
		ArrayList<Answer> a3 = new ArrayList<Answer>();
		
		for (int i = 0; i < 4; i++){
			a3.add(new Answer((i + 1) + ". v\ufffdlasz3", i == 2));
		}
		
		q3.setAnswers(a3);
		questions.add(q3);
		
		quiz.setQuestions(questions);
		
		return quiz;
		
	}
	
}
