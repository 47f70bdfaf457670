/*
 * Integer constants shared by the smart-card classes of this package, all protected, so only
 * same-package code and subclasses can read them. They fall into prefixed groups: TELTEMEX_ status
 * values, with TELTEMEX_OK as zero, then CGF_, CGP_ and CGT_ values. Numbers are reused across
 * groups, so a value only means something once its group is known. The CGT_ values add a small
 * index to a class base that sits in the top hex digit.
 */
package com.teltemex.android;

public class SmartCardConstants {

	/**
	 * Its value of 52 falls between TELTEMEX_INVALID_ID (51) and TELTEMEX_CHV_INVALID (53). It
	 * does not equal any other TELTEMEX_ value.
	 */
	protected static final int TELTEMEX_BUFFERSIZE = 52;

	protected static final int TELTEMEX_CARD_EXCLUSIVELY_LOCKED = 100;
	protected static final int TELTEMEX_CARD_INTERNAL_ERROR = 60;
	/**
	 * TELTEMEX_CARD_LOCKED and CGF_CERTIFICATE are both 16; compare only within the same group.
	 */
	protected static final int TELTEMEX_CARD_LOCKED = 16;
	protected static final int TELTEMEX_CARD_NOT_TELTEMEX = 17;
	protected static final int TELTEMEX_CARD_NOT_PERSONALIZED = 48;
	protected static final int TELTEMEX_CARD_PERMANENTLY_LOCKED = 19;
	protected static final int TELTEMEX_CARD_REMOVED = 49;
	protected static final int TELTEMEX_CARD_VERSION = 18;
	/**
	 * Each CHV_n_ATTEMPTS_LEFT constant equals n, from 1 to 14, so such a status doubles as its
	 * own count. The value 15 is TELTEMEX_CHV_MANY_ATTEMPTS_LEFT, and values from 16 up are other
	 * statuses.
	 */
	protected static final int TELTEMEX_CHV_10_ATTEMPTS_LEFT = 10;
	protected static final int TELTEMEX_CHV_11_ATTEMPTS_LEFT = 11;
	protected static final int TELTEMEX_CHV_12_ATTEMPTS_LEFT = 12;
	protected static final int TELTEMEX_CHV_13_ATTEMPTS_LEFT = 13;

	protected static final int TELTEMEX_CHV_14_ATTEMPTS_LEFT = 14;
	protected static final int TELTEMEX_CHV_1_ATTEMPT_LEFT = 1;
	protected static final int TELTEMEX_CHV_2_ATTEMPTS_LEFT = 2;
	protected static final int TELTEMEX_CHV_3_ATTEMPTS_LEFT = 3;
	protected static final int TELTEMEX_CHV_4_ATTEMPTS_LEFT = 4;
	protected static final int TELTEMEX_CHV_5_ATTEMPTS_LEFT = 5;
	protected static final int TELTEMEX_CHV_6_ATTEMPTS_LEFT = 6;
	protected static final int TELTEMEX_CHV_7_ATTEMPTS_LEFT = 7;
	protected static final int TELTEMEX_CHV_8_ATTEMPTS_LEFT = 8;
	protected static final int TELTEMEX_CHV_9_ATTEMPTS_LEFT = 9;
	protected static final int TELTEMEX_CHV_INVALID = 53;
	protected static final int TELTEMEX_CHV_MANY_ATTEMPTS_LEFT = 15;
	protected static final int TELTEMEX_CHV_REQUIRED = 50;
	protected static final int TELTEMEX_FILTER_CRITERIA = 61;
	protected static final int TELTEMEX_INVALID_ID = 51;
	protected static final int TELTEMEX_INVALID_PARAMETER = 22;
	protected static final int TELTEMEX_INVALID_STATE = 23;
	protected static final int TELTEMEX_IO_CARD_ACCESS_ERROR = 24;
	protected static final int TELTEMEX_IO_CARD_OCCUPIED = 34;
	protected static final int TELTEMEX_IO_COMMUNICATION_ERROR = 33;
	protected static final int TELTEMEX_IO_INTERFACE_ERROR = 29;
	protected static final int TELTEMEX_IO_LIST_READERS_ERROR = 26;
	protected static final int TELTEMEX_IO_MEMORY_ERROR = 27;
	protected static final int TELTEMEX_IO_NO_TELTEMEX_CARDS = 28;
	protected static final int TELTEMEX_IO_NO_READERS_FOUND = 25;
	protected static final int TELTEMEX_IO_READER_ERROR = 30;
	protected static final int TELTEMEX_IO_READER_NOT_READY = 31;
	protected static final int TELTEMEX_IO_PROTOCOL_ERROR = 32;

	protected static final int TELTEMEX_MEMORY_ERROR = 56;
	protected static final int TELTEMEX_NOT_AVAILABLE = 20;
	protected static final int TELTEMEX_NULLPOINTER = 21;
	protected static final int TELTEMEX_OK = 0;
	protected static final int TELTEMEX_SC_GENERAL = 55;
	protected static final int TELTEMEX_TIMEOUT = 57;
	/**
	 * CGF_CERTIFICATE, CGF_SLOTNAME, CGF_PUBLIC_KEY and CGF_PRIVATE_KEY are the single bits 0x10,
	 * 0x20, 0x40 and 0x80, so they never overlap. CGF_WITH is 0x4000, and CGF_NOT_WITH is 0xC000,
	 * which is CGF_WITH plus the 0x8000 bit.
	 */
	protected static final int CGF_CERTIFICATE = 16;
	protected static final int CGF_NOT_WITH = 49152;
	protected static final int CGF_PRIVATE_KEY = 128;
	protected static final int CGF_PUBLIC_KEY = 64;
	protected static final int CGF_SLOTNAME = 32;
	protected static final int CGF_WITH = 16384;
	protected static final int CGP_BLOCKSIZE = 1;
	protected static final int CGP_MAX_SIGN = 2;

	/**
	 * Equals CGT_PARAMETER (0x1E000000) plus 0x0C, unlike CGP_SIZEOF, CGP_BLOCKSIZE and
	 * CGP_MAX_SIGN, which are the plain values 0, 1 and 2.
	 */
	protected static final int CGP_SIGNATURE_DATA_MAXSIZE = 0x1E00000C;
	protected static final int CGP_SIZEOF = 0;
	/**
	 * Tags are a class base plus an index. CGT_CARDVERSION and CGT_CARDSERIAL are CGT_CLASS_CARD
	 * plus 1 and 2, and CGT_CARDSTATE, CGT_RANDOM and CGT_CHALLENGE are CGT_CLASS_SPECIAL plus 1,
	 * 2 and 3.
	 */
	protected static final int CGT_CARDSERIAL = 0x20000002;
	protected static final int CGT_CARDSTATE = 0x10000001;
	protected static final int CGT_CARDVERSION = 0x20000001;

	protected static final int CGT_CHALLENGE = 0x10000003;
	protected static final int CGT_CHV_ADMIN = 255;
	/**
	 * CGT_CHV_CHALLENGE and CGT_CHV_CRSECRET share the value 253, so a comparison against one also
	 * matches the other.
	 */
	protected static final int CGT_CHV_CHALLENGE = 253;
	protected static final int CGT_CHV_CRSECRET = 253;
	protected static final int CGT_CHV_ONETIMEPUK = 254;
	protected static final int CGT_CHV_USER = 1;
	protected static final int CGT_CLASS_APPLICATION = 0x30000000;
	protected static final int CGT_CLASS_CARD = 0x20000000;
	protected static final int CGT_CLASS_CERTIFICATE = 0x40000000;
	/**
	 * CGT_CLASS_CHV is zero, the same as CGT_NONE. CHV tags such as CGT_CHV_USER (1) and
	 * CGT_CHV_ADMIN (255) therefore carry no class bits at all.
	 */
	protected static final int CGT_CLASS_CHV = 0;
	protected static final int CGT_CLASS_PRIVATE_KEY = 0x70000000;
	protected static final int CGT_CLASS_PUBLIC_KEY = 0x60000000;
	protected static final int CGT_CLASS_SLOT_NAME = 0x50000000;
	protected static final int CGT_CLASS_SPECIAL = 0x10000000;
	protected static final int CGT_FILTER = 0x1F000000;
	protected static final int CGT_NONE = 0;
	protected static final int CGT_PARAMETER = 0x1E000000;
	protected static final int CGT_RANDOM = 0x10000002;
	protected static final int CGT_STATE_INITIALIZED = 1;
	protected static final int CGT_STATE_UNINITIALIZED = 0;

	/**
	 * Plain holder for a release string, a text and a numeric version. Its fields are public, have
	 * no constructor logic, and start as null, null and 0.
	 */
	protected static class VersionData {
		public String Release;
		public String Text;
		public int Version;
	}

}
