package com.jallatia.edt.credential.domain;

import com.jallatia.edt.internal.common.ValidationUtils;

//**********************************************************************************************************************************
public class RegistrationInfo {

	private EULAStatus eulaStatus = EULAStatus.EULA_NOT_ACCEPTED;

	private String registrationCode;

	private Password password;

	private RecoveryQuestionsAnswers recoveryQuestionAnswer;

	/**
	* A constructor for the RegistrationInfo object.
   * 
	* @param registrationCode                  java.lang.String
	* @param password                             Password
	* @param recoveryQuestionsAnswers          RecoveryQuestionsAnswers object.
	*/
	public RegistrationInfo(String registrationCode, Password password, RecoveryQuestionsAnswers recoveryQuestionsAnswers) {
		this.registrationCode = registrationCode;
		this.password = password;
		this.recoveryQuestionAnswer = recoveryQuestionsAnswers;
	}

	//--------------------------------------------------------------------------------------------------------------------------------
	//   inherited methods

	/**
	* This method is for checking if a given object is equals to this object.
   * 
   * @param anObject		java.lang.Object
	* @return				boolean
	*/
	public boolean equals(Object anObject) {

		boolean result = false;

		if (anObject instanceof RegistrationInfo) {

			RegistrationInfo info = (RegistrationInfo) anObject;

			if (!ValidationUtils.areStringsEqual(registrationCode, info.registrationCode)) {
				return false;
			}

			// Two null passwords count as equal; one null and one set do not.
			if (password != null || info.password != null) {
				if (password != null && info.password == null)
					return false;
				if (password == null && info.password != null) {
					return false;
				}
				if (!password.equals(info.password)) {
					return false;
				}
			}

			// Compared by reference, so it relies on both sides holding the shared EULAStatus
			// constants rather than equals.
			if (getEULAStatus() != info.getEULAStatus()) {
				return false;
			}

			// getRecoveryQuestionAnswer creates an empty instance when none is set, so a missing
			// set equals an empty one and this never hits null.
			if (getRecoveryQuestionAnswer().getCount() != info.getRecoveryQuestionAnswer().getCount()) {
				return false;
			}
			// Answers are looked up by question text, so question order does not matter; with
			// equal counts, a question missing on the other side gives null and fails the match.
			for (int i = 0; i < getRecoveryQuestionAnswer().getQuestions().size(); i++) {
				String question = (String) getRecoveryQuestionAnswer().getQuestions().elementAt(i);
				if (!ValidationUtils.areStringsEqual(getRecoveryQuestionAnswer().getAnswerForQuestion(question), info.getRecoveryQuestionAnswer().getAnswerForQuestion(question))) {
					return false;
				}
			}

			result = true;
		}

		return result;
	}

	/**
	* This method returns the EULA status.
   *
	* @return  EULAStatus object.
	*/
	public EULAStatus getEULAStatus() {
		return eulaStatus;
	}

	/**
	* This method returns the password of the object.
	*
   * @return                        Password object.
	*/
	public Password getPassword() {
		return password;
	}

	/**
	* This method returns the RecoveryQuestionAnswer object.
   *
	* @return             RecoveryQuestionsAnswers object.
	*/
	public RecoveryQuestionsAnswers getRecoveryQuestionAnswer() {

		// Lazily creates and keeps an empty instance, so this getter never returns null and
		// changes the object on first call.
		if (recoveryQuestionAnswer == null) {
			recoveryQuestionAnswer = new RecoveryQuestionsAnswers();
		}
		return recoveryQuestionAnswer;
	}

	/**
	* This method returns the registrationCode.
   *
	* @return  java.lang.String
	*/
	public String getRegistrationCode() {
		return registrationCode;
	}

	/**
	* This method is for setting the eulaStatus object.
   * 
   * @param	aEULAStatus     EULAStatus object.
	*/
	public void setEULAStatus(EULAStatus aEULAStatus) {
		eulaStatus = aEULAStatus;
	}

	/**
	* This method is for setting the password object.
   * 
   * @param	aPassword             Password object.
	*/
	public void setPassword(Password aPassword) {
		password = aPassword;
	}

	/**
	* This method is for setting the recoveryQuestionAnswer object.
   * 
   * @param	aRecoveryQuestionAnswer         RecoveryQuestionsAnswers object.
	*/
	public void setRecoveryQuestionAnswer(RecoveryQuestionsAnswers aRecoveryQuestionAnswer) {
		recoveryQuestionAnswer = aRecoveryQuestionAnswer;
	}

	/**
	* This method sets the registrationCode.
   * 
   * @param	aRegistrationCode       java.lang.String
	*/
	public void setRegistrationCode(String aRegistrationCode) {
		registrationCode = aRegistrationCode;
	}

}
