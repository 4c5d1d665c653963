/*
 * Downloads one page of grammar questions for a category, builds a card for each question, and
 * scores the answers the user picks. onCreate reads the extras and sizes the answer arrays, then
 * fetchTest starts a download into 2.xml. The download's handler calls parseTestFile, which fills
 * correctAnswers and hasExplanation and builds views through addQuestionView and addAnswerView.
 * Taps record choices in selectedAnswers, and checkAnsers marks the rows, stores a percentage and
 * opens the result screen. The three arrays and the children of txtrung all share the same
 * question position as their index.
 */
package com.peltenor.english.audio.story;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.promo.TextCallback;
import dictionary.WordLinkHelper;
import app.promo.WordLookup;

import app.util.AppHelper;
import app.util.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The activity is a TextCallback, so a word tapped in linked text arrives at onResult.
 */
@SuppressLint({ "HandlerLeak" ,"SimpleDateFormat"})
public class GrammarTestByCatActivity extends AppCompatActivity implements TextCallback{
	// Shown by fetchTest while the download runs and dismissed by the response handler.
	protected android.app.ProgressDialog progressDialog;
	// Stays 0 until onCreate reads SDK_INT; setRowBackground and showReportDialog choose their
	// background call by it.
	int sdkVersion = 0;
	Long catId;
	// Starts at 15, the size of the arrays. parseTestFile replaces it with the number of questions
	// actually built, and checkAnsers, onKeyDown and testAgain read it.
	private int questionCount = 15;
	// Taken from the "position" extra; it sets the download offset and the key of the stored
	// score.
	private int pageIndex;
	private LinearLayout adLayout;
	private Handler responseHandler; 
	private WordLookup wordLookup;
	AppHelper appData;
	// Indexed by answer position, so a question can label at most nine answers.
	private String[] answerLabels = {"A. ", "B. ", "C. ", "D. ", "E. ", "F. ", "G. ", "H. ", "J. "};
	// Holds the position of the answer whose text equals the decoded correct value, or null when
	// no answer matched.
	private Integer[] correctAnswers;
	private Boolean[] hasExplanation;
	// A null entry means the question is still unanswered, and checkAnsers will not score while
	// any entry below questionCount is null.
	private Integer[] selectedAnswers;
	private boolean submitted = false;
	// Each row is inserted at its own position, so child j of the answers layout is answer j.
	// checkAnsers relies on this when it looks up rows by the values in correctAnswers and
	// selectedAnswers.
	private void addAnswerView(View view, String answertext, final int index, final int questionIndex){
		LinearLayout answersView = (LinearLayout)view.findViewById(R.id.answers);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View answerView = inflater.inflate(R.layout.item_grammar_test_answer, answersView, false);
		TextView answerid = (TextView)answerView.findViewById(R.id.answerid);
		answerid.setText(answerLabels[index]);
		TextView answerlabel = (TextView)answerView.findViewById(R.id.answer);
		answerlabel.setText(answertext);
		answersView.addView(answerView, index);
		answerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightAnswer(v);
                // The choice is stored even after submission; only the highlight is skipped then.
                selectedAnswers[questionIndex] = index;
            }
        });
	}
	
	// Inflates one question card and inserts it at index in txtrung, numbered from one, so index 0
	// shows "1. ". It records in hasExplanation whether checkAnsers should later reveal the
	// explanation wrapper.
	private void addQuestionView(int index, String id, String questionText, String[] answers, String explain, NodeList articles){
		final String qId = id;
		LinearLayout testview = (LinearLayout) findViewById(R.id.txtrung);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View questionView = inflater.inflate(R.layout.question, testview, false);
		TextView questionIdView = (TextView)questionView.findViewById(R.id.q_id);
		questionIdView.setText(id);
		TextView question = (TextView)questionView.findViewById(R.id.question);
		question.setText(Integer.toString(index + 1) + ". " + questionText);
		WordLinkHelper.linkWords(question, this);
		// Set to false first so checkAnsers finds a Boolean rather than null for every question
		// that was built.
		hasExplanation[index] = false;
		if(explain != null && !explain.equals("")){
			TextView wExplain = (TextView)questionView.findViewById(R.id.explain);
			wExplain.setVisibility(View.VISIBLE);
			wExplain.setText(Html.fromHtml(explain));
			WordLinkHelper.linkWords(wExplain, this);
			hasExplanation[index] = true;
		}else{
			((TextView)questionView.findViewById(R.id.explain)).setVisibility(View.GONE);
			((TextView)questionView.findViewById(R.id.labelExplain)).setVisibility(View.GONE);			
		}
		LinearLayout articlesView = (LinearLayout)questionView.findViewById(R.id.articles);
		int artLength = articles.getLength();
		if(artLength > 0){
		}else{
			((TextView)questionView.findViewById(R.id.labelArticle)).setVisibility(View.GONE);
		}
		// Each article element becomes a row that opens GrammarLessonActivity, passing the
		// element's id attribute and its text as the title.
		for(int i = 0; i<artLength; i++){
			Element art = (Element) articles.item(i);
			final String articleId = art.getAttribute("id");
			final String articleTitle = art.getTextContent();
			View artView = inflater.inflate(R.layout.item_row_test_lesson, testview, false);
			((TextView)artView.findViewById(R.id.label)).setText(articleTitle);
			articlesView.addView(artView);
			artView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
			        Intent intent = new Intent(v.getContext(), GrammarLessonActivity.class);
			        intent.putExtra("lesson_id", articleId);
			        intent.putExtra("title", articleTitle);
			        startActivity(intent);
	            }
	        });			
		}
		
		for(int i = 0; i<answers.length; i++){
			addAnswerView(questionView, answers[i], i, index);
		}
		// parseTestFile adds questions in ascending index, so inserting at index keeps the child
		// order equal to the question order.
		testview.addView(questionView, index);
		// The report area opens a dialog for this question's id. checkAnsers makes it visible for
		// wrongly answered questions.
		RelativeLayout relReport = (RelativeLayout) questionView.findViewById(R.id.report);
		relReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(qId);
            }
        });
	}	

	// The no-argument Handler binds to the calling thread's looper, so when DownloadTask posts its
	// message parseTestFile runs on the UI thread. The offset is pageIndex*15, so page 2 asks for
	// questions from 30. The method always returns false.
	private boolean fetchTest(){
		progressDialog = ProgressDialog.show(this, "Connecting to server. . .", "Please wait for a moment! ");
        responseHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    try{
                            progressDialog.dismiss();
                    }catch(Exception ex){}
                    // The handler parses without looking at the message, so a failed download ends
                    // up in parseTestFile's catch blocks.
                    parseTestFile();
            }
        };

        Log.v("test_link", "http://testserver.example/apiv1/api/grammar/getTest/"+catId+"/"+(pageIndex*15));
        // The file name 2.xml must match the one parseTestFile reads from getStorageDirectory.
        new DownloadTask(this, "http://testserver.example/apiv1/api/grammar/getTest/"+catId+"/"+(pageIndex*15), "2.xml", responseHandler).execute(new String[0]);
		return false;
	}
	
	 public File getStorageDirectory() {
	        File rs = null;
	        // External app storage is used when mounted and available; otherwise internal files
	        // storage is used, as DownloadTask does.
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (rs = getExternalFilesDir(null)) != null) {
	            // mkdir makes sure the directory exists; its boolean result is not checked.
	            rs.mkdir();
	        } else rs = getFilesDir();
	        return rs;
	 }

	// Each element child of the root is one question; whitespace text nodes fail the instanceof
	// check and are skipped. A missing tag makes item(0) null, which throws a NullPointerException
	// caught below. The method returns "" in every case.
	public String parseTestFile(){
		try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it
            try {
                // A parser that lacks this feature throws here, and the exception is swallowed so
                // parsing goes on with default settings.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            
            // Read the downloaded XML file
            String storageDir = getStorageDirectory().toString();
            String destinationFile = storageDir + "/" + "2.xml";
            File testFile = new File(destinationFile);
            Document doc;
            // try-with-resources closes the stream even when parse throws.
            try (FileInputStream testIn = new FileInputStream(testFile)) {
                doc = db.parse(testIn);
            }
            Element docEle = doc.getDocumentElement();
            NodeList nl = docEle.getChildNodes();
            int nlLength = nl.getLength();
            int questionIndex = 0;
            for(int i = 0;i<nlLength;i++){
            	Node n = nl.item(i);
            	if(n instanceof Element){
            		Element el = (Element) n;
            		// getElementsByTagName searches all descendants, so item(0) is the first
            		// matching tag anywhere inside the question.
            		String question = el.getElementsByTagName("question").item(0).getTextContent();
                	String id = el.getElementsByTagName("id").item(0).getTextContent();
                	NodeList corrects = el.getElementsByTagName("correct");
                	String tempCorrect = corrects.item(0).getTextContent();
                	// The correct value arrives Base64-encoded and is compared with the plain
                	// answer texts only after decoding.
                	tempCorrect = new String(Base64.decode(tempCorrect, Base64.DEFAULT));
                	NodeList explainNodes = el.getElementsByTagName("explanation");
                	String tempExplain = explainNodes.item(0).getTextContent();
                	String explain = null;
                	// An empty value or the literal text "null" means no explanation. explain then
                	// stays null, and addQuestionView hides both explanation views.
                	if(tempExplain != null && !tempExplain.equals("") && !tempExplain.equals("null")){
                		explain = new String(Base64.decode(tempExplain, Base64.DEFAULT));
                	}
                	NodeList answers = el.getElementsByTagName("answer");
                	int answerLength = answers.getLength();
                	String[] strAnswers = new String[answerLength];
                	for(int j = 0; j<answerLength; j++){
                		strAnswers[j] = answers.item(j).getTextContent();
                		// Matching uses exact text equality. If two answers equal the decoded
                		// value, the later position wins; if none does, the entry stays null.
                		if(tempCorrect.equals(strAnswers[j])){
                			correctAnswers[questionIndex] = j;
                		}
                	}
                    NodeList articles = el.getElementsByTagName("article");         
                	// questionIndex counts only element children, so the questions get positions
                	// 0, 1, 2 and so on without gaps.
                	addQuestionView(questionIndex, id, question, strAnswers, explain, articles);
                	questionIndex++;
            	}
            }
            // This is reached only when every element parsed. An early exit is handled below.
            questionCount = questionIndex;
            return "";
		} catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (SAXException se) {
            se.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }catch (NullPointerException npe) {
            npe.printStackTrace();
        }catch (Exception ex) {
            ex.printStackTrace();
        }    
		// A failed download or parse keeps the questions added so far, and says so.
		questionCount = ((LinearLayout) findViewById(R.id.txtrung)).getChildCount();
		appData.showToastMessage("Could not load the test, please check your internet!");
		return "";
	}
	
	// The dialog cannot be cancelled, so only its two buttons close it. Report passes the question
	// id and the typed text to submitReport.
	public void showReportDialog(final String qId){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.prompts_report_question, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText input = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitReport(qId, input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The buttons are fetched after show(), because AlertDialog creates them then. The null
        // checks and the empty catch let styling fail without affecting the dialog. On older SDKs
        // the positive button gets black text over bg_orange.
        try{
            Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if(nbutton != null){
                nbutton.setTextColor(getResources().getColor(android.R.color.white));
                if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
                        nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orange));
                        nbutton.setTextColor(getResources().getColor(android.R.color.black));
                }else{
                        nbutton.setBackgroundResource(R.drawable.bg_orange);
                }
            }
            Button button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if(button != null){
                button.setTextColor(getResources().getColor(android.R.color.white));
                if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
                        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_active));
                }else{
                        button.setBackgroundResource(R.drawable.bg_active);
                }
            }
        }catch(Exception ex){}
	}

	public void submitReport(String id, String content){
	}
	
	// Works in two passes: the first stops scoring if any question is unanswered, and the second
	// marks every card. Scoring compares the stored answer positions; nothing is read back from
	// the views.
	public void checkAnsers(View v){
		LinearLayout testview = (LinearLayout) findViewById(R.id.txtrung);
		// A page without questions has nothing to score.
		if(questionCount == 0)
			return;
		// For the first unanswered question it animates the ScrollView from 0 to that card's top
		// over 250 ms, shows a toast, and marks nothing.
		for(int i = 0; i<questionCount; i++){
			if(selectedAnswers[i] == null){
				try{
					View tview = testview.getChildAt(i);
					int btos = tview.getTop();
					ObjectAnimator anim = ObjectAnimator.ofInt((ScrollView) findViewById(R.id.scroll), "scrollY", 0, btos);
					anim.setDuration(250).start();
				}catch(Exception ex){}
				appData.showToastMessage("Please answer all questions before check your result.");
				return;
			}
		}
		int correctCount = 0;
		for(int i = 0; i<questionCount; i++){
			View t = testview.getChildAt(i);
			LinearLayout ans = (LinearLayout) t.findViewById(R.id.answers);
			int ansCount = ans.getChildCount();
			// Answer texts get their word links only at this point, after checking.
			for(int j = 0; j<ansCount; j++){
				LinearLayout answerRow = (LinearLayout)ans.getChildAt(j);	
				TextView answerText = (TextView) answerRow.findViewById(R.id.answer);
				WordLinkHelper.linkWords(answerText, this);
			}
			// When the choice is right, that row gets bg_active and its result icon is shown.
			if(correctAnswers[i] == selectedAnswers[i]){
				correctCount++;
				/*  Show the result icon and change the colour */
				LinearLayout row = (LinearLayout) ans.getChildAt(correctAnswers[i]);
				 
				row.setBackgroundResource(R.drawable.bg_active);
				ImageView imgv = (ImageView) row.findViewById(R.id.img_result);
				imgv.setVisibility(View.VISIBLE);
				setRowBackground(row, R.drawable.bg_active);
			}else{
				//Show correct answer, where one of the answers matches it
				if(correctAnswers[i] != null){
					LinearLayout row= (LinearLayout) ans.getChildAt(correctAnswers[i]);
					((ImageView)row.findViewById(R.id.img_result)).setVisibility(View.GONE);
					setRowBackground(row, R.drawable.bg_active);
				}
				//Show false answer
				LinearLayout row = (LinearLayout) ans.getChildAt(selectedAnswers[i]);
				ImageView imgv = (ImageView) row.findViewById(R.id.img_result);
				//Load image resource
				imgv.setImageDrawable(getResources().getDrawable(R.drawable.answer_false));
				imgv.setVisibility(View.VISIBLE);
				setRowBackground(row, R.drawable.bg_red);
				RelativeLayout relReport = (RelativeLayout) t.findViewById(R.id.report);
				relReport.setVisibility(View.VISIBLE);
			}
			
			// Only questions with a non-empty explanation reveal their explanation wrapper.
			if(hasExplanation[i]){
				((RelativeLayout)t.findViewById(R.id.wrapExplain)).setVisibility(View.VISIBLE);
			}
		}
		TextView result = (TextView) findViewById(R.id.result);
		NumberFormat formater = NumberFormat.getNumberInstance();
		formater.setMinimumFractionDigits(2);
		formater.setMaximumFractionDigits(2);
		// The score is out of ten with exactly two fraction digits: 11 of 15 gives 11/15*10, shown
		// as "7.33 (11/15)". NumberFormat uses the default locale's decimal separator.
		result.setText("Your Score Is: " +  formater.format(((float)correctCount/(float)questionCount)*10) + " (" + Integer.toString(correctCount)+"/"+Integer.toString(questionCount) +")");
		result.setVisibility(View.VISIBLE);
		TextView startButton = (TextView) findViewById(R.id.start);
		startButton.setVisibility(View.VISIBLE);
		TextView checkButton = (TextView) findViewById(R.id.check);
		checkButton.setVisibility(View.INVISIBLE);
		// Once set, highlightAnswer no longer changes row highlights; testAgain clears it.
		submitted = true;
		
		// The result screen receives the total and correct counts, with an empty cat_title.
		Intent intent = new Intent(this, GrammarTestResultActivity.class);
		intent.putExtra("total", questionCount);
		intent.putExtra("correct", correctCount);
		intent.putExtra("title", "Your Score");
		intent.putExtra("cat_title", "");
		// The percentage is rounded, so 11 of 15 stores 73 and 2 of 3 stores 67. The key is
		// unique per category and page.
		appData.putInt("cat_test_"+catId+"_"+pageIndex, Math.round(correctCount*100f/questionCount));
		startActivity(intent);
		overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
		// After the result screen starts, the list scrolls back to the top, where the score line
		// sits.
		try{
			ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
			scroll.fullScroll(ScrollView.FOCUS_UP);
		}catch(Exception ex){}
	}
	
	// Older SDKs take the drawable through setBackgroundDrawable; newer ones take the resource id.
	public void setRowBackground(LinearLayout row, int id){
		if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
			row.setBackgroundDrawable(getResources().getDrawable(id));
		}else{
			row.setBackgroundResource(id);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	// Returns true without adding any items.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Back asks for confirmation only while questionCount is above 1. Because questionCount starts
	// at 15, the dialog also appears while the download is still pending. A page with zero or one
	// question keeps the default Back behaviour.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(questionCount > 1){
		    if((keyCode == KeyEvent.KEYCODE_BACK)) {
			    new AlertDialog.Builder(this)
			        .setIcon(R.mipmap.ic_launcher)
			        .setTitle(R.string.app_name)
			        .setMessage(R.string.really_quit_test)
			        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                finish();
			            }
			    
			        })
			        .setNegativeButton(R.string.no, null)
			    .show();
		        return true;
		    }else{
		        return super.onKeyDown(keyCode, event);
		    }
	    }else{
	         return super.onKeyDown(keyCode, event);
	    }      
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// appData is created before super.onCreate and is used throughout the activity.
		appData = new AppHelper(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing cat_id or a value of 0 falls back to category 1.
		catId = intent.getLongExtra("cat_id", 0L);
		if(catId == null || catId == 0){
			catId = 1L;
		}
		pageIndex = intent.getIntExtra("position", 0);
		questionCount = 15;
		// The arrays hold 15 entries, one per question position. A sixteenth question element
		// throws while writing position 15 and is handled by the catch in parseTestFile, leaving
		// 15 cards.
		correctAnswers = new Integer[questionCount];
		hasExplanation = new Boolean[questionCount];
		selectedAnswers = new Integer[questionCount];
		setContentView(R.layout.grammar_test_layout);
		adLayout = (LinearLayout) findViewById(R.id.adView);
		try{
			// fetchTest returns at once and parsing happens later through the handler, so the
			// views below are set up before any question exists.
			fetchTest();
		}catch(Exception ex){
			Log.v("err", "err " + ex.toString());
		}
 
            TextView resultView = (TextView) findViewById(R.id.result);
            resultView.setVisibility(View.INVISIBLE);
 
            TextView startButton = (TextView) findViewById(R.id.start);
            startButton.setVisibility(View.GONE);
 
        // sdkVersion is set here, before any tap can reach the methods that branch on it.
        sdkVersion = android.os.Build.VERSION.SDK_INT;
 
        try{
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.hide();
        }catch(Exception ex){}
        // onResult needs wordLookup, so it is created here during onCreate.
        wordLookup = new WordLookup(this);
        startButton.setText("Re-test");
 
        // The banner is requested only when appData allows ads.
        if(appData.canShowAds()){
        	((App)getApplication()).showBannerAd(this, appData);
        }

	}
 
    // Taps are ignored for highlighting after submission. Otherwise every sibling row is cleared
    // to transparent and the tapped row gets bg_row; each sibling must be a LinearLayout.
    public void highlightAnswer(View v){
    	if(submitted){
    		return;
    	}
        ViewGroup wrapLayout = (ViewGroup) v.getParent();
        int childCount = wrapLayout.getChildCount();
        for(int i = 0; i<childCount; i++){
        	LinearLayout answerView = (LinearLayout) wrapLayout.getChildAt(i);
        	answerView.setBackgroundColor(Color.TRANSPARENT);
        }
        v.setBackgroundResource(R.drawable.bg_row);
    }
     
    // Checks for a connection first, then rebuilds the page by parsing the existing 2.xml again.
    // The arrays are resized to the questionCount set by the last parse, and submitted is cleared
    // at the end so new taps highlight again.
    public void testAgain(View v){
    	if(!appData.isOnline()){
    		appData.showToastMessage("Please connect to internet for more test!");
    		return;
    	}
        TextView resultView = (TextView) findViewById(R.id.result);
        resultView.setVisibility(View.INVISIBLE);
        TextView checkButton = (TextView) findViewById(R.id.check);
        checkButton.setVisibility(View.VISIBLE);
        LinearLayout testview = (LinearLayout) findViewById(R.id.txtrung);
        // The views must be removed before parsing, because addQuestionView inserts by index and
        // the failure path counts children.
        testview.removeAllViews();
        correctAnswers = new Integer[questionCount];
        hasExplanation = new Boolean[questionCount];
        selectedAnswers = new Integer[questionCount];
        parseTestFile();
        TextView startButton = (TextView) findViewById(R.id.start);
        startButton.setVisibility(View.GONE);
        submitted = false;
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onResult(String word) {
		wordLookup.lookup(word, false);
	}
}
