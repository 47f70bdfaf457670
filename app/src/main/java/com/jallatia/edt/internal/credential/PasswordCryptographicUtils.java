/*
 * Derives keys and hashes from a user's password, secure ID and recovery answers. getKey turns the
 * answers into an AES key built from two MD5 halves. getEncryptedPassword and getDecryptedPassword
 * use that key with a fixed initialization vector to wrap and unwrap the password as Base64 text.
 * getHashedAnswers and getPasswordHash produce SHA-1 digests.
 */
package com.jallatia.edt.internal.credential;

import com.jallatia.edt.common.InvalidSecureIDException;
import com.jallatia.edt.common.registry.CryptographyFacade;
import com.jallatia.edt.common.registry.CryptograpyException;
import com.jallatia.edt.common.registry.HandlerRegistry;
import com.jallatia.edt.common.registry.HandlerType;
import com.jallatia.edt.common.registry.LoggingFacade;
import com.jallatia.edt.credential.domain.Password;
import com.jallatia.edt.credential.domain.RecoveryQuestionsAnswers;
import com.jallatia.edt.internal.common.CryptographyConstants;
import com.jallatia.edt.internal.common.EDTRuntimeException;
import com.jallatia.edt.internal.common.ValidationUtils;
import com.jallatia.edt.internal.util.Base64;
import com.jallatia.edt.internal.util.ByteUtils;
import com.jallatia.edt.internal.util.CryptographyUtils;

public class PasswordCryptographicUtils {
	private static LoggingFacade logger = ((LoggingFacade) HandlerRegistry
			.getHandler(HandlerType.LOG_FACADE))
			.getLogger(PasswordCryptographicUtils.class);

	protected static CryptographyFacade CRYPTO_HELPER = (CryptographyFacade) HandlerRegistry
			.getHandler(HandlerType.CRYPTOGRAPHY_FACADE);

	public static String getDecryptedPassword(String encryptedPassword,
			RecoveryQuestionsAnswers answers) throws CryptograpyException {
		byte[] key = PasswordCryptographicUtils.getKey(answers);
		// Reverses getEncryptedPassword, so the same answers in the same question order must be
		// supplied or the derived key differs.
		byte[] cipherText = Base64.decode(encryptedPassword.getBytes());

		byte[] plainText = CRYPTO_HELPER.decryptDataWithAES(
				CryptographyConstants.PASSWORD_INITIALIZATION_VECTOR, key,
				cipherText);

		// Bytes become text with the platform default charset, which matches the getBytes call in
		// getEncryptedPassword only when both run under the same charset.
		String result = new String(plainText);

		return result;
	}

	public static String getEncryptedPassword(Password password,
			RecoveryQuestionsAnswers answers) throws CryptograpyException {

		byte[] key = PasswordCryptographicUtils.getKey(answers);

		byte[] passwordStr = password.getPasswordString().getBytes();
		byte[] cipherText = CRYPTO_HELPER.encryptDataWithAES(
				CryptographyConstants.PASSWORD_INITIALIZATION_VECTOR, key,
				passwordStr);

		String result = Base64.encode(cipherText);

		return result;
	}

	public static String getHashedAnswers(RecoveryQuestionsAnswers answers)
			throws CryptograpyException {

		String pdu = new String();
		// Answers are digested in question order, so the same answers in another order give a
		// different result.
		for (int iter = 0; iter < answers.getCount(); iter++) {
			String question = (String) answers.getQuestions().elementAt(iter);

			pdu += CryptographyUtils.getInstance().getSHA1Digest(
					answers.getAnswerForQuestion(question).getBytes());

		}

		// The concatenated per-answer digests are hashed once more, so the result has one digest's
		// length whatever the number of answers.
		pdu = CryptographyUtils.getInstance().getSHA1Digest(pdu.getBytes());

		return pdu;
	}

	protected static byte[] getKey(RecoveryQuestionsAnswers answers)
			throws CryptograpyException {

		
		if(answers == null)
		{
			// A null answers object fails with error 4013 before any hashing.
			throw new EDTRuntimeException(4013);
		}

		// Construct the concatenated form of answers digest
		String[] digestedAnswersList = new String[answers.getCount()];

		for (int iter = 0; iter < answers.getCount(); iter++) {
			String question = (String) answers.getQuestions().elementAt(iter);
			logger.debug("Generating SHA-1 digest for " + question);
			digestedAnswersList[iter] = ByteUtils
					.byteArrayToHexString(CRYPTO_HELPER.hash(answers
							.getAnswerForQuestion(question).getBytes(), 1));

		}

		// Construct key bytes

		byte[] hash0;
		byte[] hash1;
		byte[] hash2;
		byte[] key;

		// With one answer, hash0 is the MD5 of the answer's hex SHA-1 digest, and hash1 is the MD5
		// of the hex SHA-1 of that digest string.
		if (answers.getCount() == 1) {
			hash0 = CRYPTO_HELPER.hash(digestedAnswersList[0].getBytes(), 0);
			String temp = ByteUtils.byteArrayToHexString(CRYPTO_HELPER
					.hash(digestedAnswersList[0].getBytes(), 1));
			hash1 = CRYPTO_HELPER.hash(temp.getBytes(), 0);

		} else {
			// The first part of the key is an MD5 hash of
			// all answer digests except the last one.
			hash2 = new String().getBytes();
			for (int iter = 0; iter < digestedAnswersList.length - 1; iter++) {

				hash2 = new String(hash2).concat(digestedAnswersList[iter])
						.getBytes();
			}

			hash0 = CRYPTO_HELPER.hash(hash2, 0);

			// The second part of the key is an MD5 hash of the above,
			// followed by all answer digests except the first one.
			for (int iter = 1; iter < digestedAnswersList.length; iter++) {
				// hash2 is not reset between loops. With digests d0, d1 and d2, hash0 is MD5(d0d1)
				// and hash1 is MD5(d0d1d1d2); with two answers they are MD5(d0) and MD5(d0d1).
				hash2 = new String(hash2).concat(digestedAnswersList[iter])
						.getBytes();

			}
			hash1 = CRYPTO_HELPER.hash(hash2, 0);

		}

		try {
			// Two 16-byte MD5 halves give a 32-byte key, and any concat failure is rethrown as
			// CryptograpyException.
			key = ByteUtils.concat(hash0, hash1);
		} catch (Exception e) {
			throw new CryptograpyException("Could not construct key", e);
		}

		return key;
	}

	public static String getPasswordHash(String secureId, Password password)
			throws CryptograpyException {

		if(ValidationUtils.isEmptyString(secureId)) {
			throw new InvalidSecureIDException("The secure ID is empty.");
		}

		// The secure ID keeps its case and the password is appended directly; only the resulting
		// hex digest is lowercased.
		String hashStr = secureId + password.getPasswordString();
		byte[] data = hashStr.getBytes();

		byte[] hash = CRYPTO_HELPER.hash(data, 1);

		hashStr = ByteUtils.byteArrayToHexString(hash).toLowerCase();

		return hashStr;

	}

}
