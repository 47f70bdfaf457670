package com.jallatia.edt.credential.domain;

import com.jallatia.edt.internal.common.ValidationUtils;

import java.util.Vector;

// **********************************************************************************************************************************
public class RecoveryQuestionsAnswers {

	/**
	 * Returned by getQuestion when the question is null or not present.
	 */
	static final private int INVALID_INDEX = -1;

	/**
	 * fQuestions and fAnswers are parallel: the answer for the question at index i is at index i
	 * in fAnswers, and both must always change together.
	 */
	private Vector fQuestions = new Vector();

	private Vector fAnswers = new Vector();

	//--------------------------------------------------------------------------------------------------------------------------------
	//   public methods

	/**
	* This method gets the answer for a given question.
   * 
	* @param        question java.lang.String
	* @return       java.lang.String
	*/
	public String getAnswerForQuestion(String question) {
		int index = getQuestion(question);
		if (index == INVALID_INDEX) {
			return null;
		}
		// A stored answer is never null, so null here only means the question is absent.
		return (String) fAnswers.elementAt(index);
	}

	/**
	* This method gets the count of questions.
   * 
	* @return       int
	*/
	public int getCount() {
		return fQuestions.size();
	}

	/**
	* This method returns the index of the given question.
   * 
	* @param question           java.lang.String
	* @return                   int
	*/
	protected int getQuestion(String question) {

		if (question != null) {
			for (int i = 0; i < fQuestions.size(); i++) {
				if (question.equals(fQuestions.elementAt(i))) {
					return i;
				}
			}
		}
		return INVALID_INDEX;
	}

	/**
	* This method returns the questions.
   * 
	* @return  java.util.Vector
	*/
	public Vector getQuestions() {
		// Returns the live Vector; changing it from outside breaks the pairing with the answers.
		return fQuestions;
	}

	/**
	* This method sets the answer for a given question.
   * 
   * @param question              java.lang.String
   * @param answer                java.lang.String
	*/
	public void setAnswerForQuestion(String question, String answer) {

		// Empty or null questions are ignored without notice.
		if (!ValidationUtils.isEmptyString(question)) {
			if (answer == null) {
				// A null answer is stored as an empty string.
				answer = new String();
			}
			int index = getQuestion(question);
			// Setting an existing question removes it and appends it at the end, so it moves to
			// the last position rather than keeping its place.
			if (index != INVALID_INDEX) {
				fQuestions.removeElementAt(index);
				fAnswers.removeElementAt(index);
			}
			int size = fQuestions.size();
			fQuestions.insertElementAt(question, size);
			fAnswers.insertElementAt(answer, size);
		}
	}
}
