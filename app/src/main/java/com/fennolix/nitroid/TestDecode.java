/*
 * Feeds a fixed raw mail message through MIMEReader and logs the body returned by extractEML, for
 * checking decoding by eye. The sample is a header block, a blank line, and then a base64 body
 * declared as HTML text in a non-UTF charset. Decoding it correctly needs header unfolding, base64
 * decoding and charset conversion to work together.
 */
package com.fennolix.nitroid;

import com.fennolix.activesync.core.MIMEReader;
import com.fennolix.nitroid.helpers.CallLogger;

public class TestDecode {

	/**
	 * Lines end in a bare LF, not CRLF, so the reader must accept that. The Content-Type charset
	 * parameter sits on a continuation line beginning with a tab, so it is found only if folded
	 * headers are joined. MIME headers come before several Received lines, so parsing cannot rely
	 * on header order. Some headers have empty values, such as X-MS-Has-Attach. The single empty
	 * line before the base64 block ends the headers, and two trailing newlines follow the body.
	 */
	public String testMessage = "X-MimeOLE: Produced By Microsoft Exchange V6.5\n"
			+ "Received:  from barracuda.customer.example ([192.168.1.15]) by smtp.customer.example with Microsoft SMTPSVC(6.0.3790.1830); Mon, 24 May 2010 20:20:31 -0700\n"
			+ "Received:  from mail-gx0-f222.google.com (localhost [127.0.0.1]) by barracuda.customer.example (Spam & Virus Firewall) with ESMTP id 02FC23804E for <jsmith@customer.example>; Mon, 24 May 2010 20:20:30 -0700 (PDT)\n"
			+ "MIME-Version: 1.0\n"
			+ "Content-Type: text/html;\n"
			+ "\tcharset=\"euc-kr\"\n"
			+ "Content-Transfer-Encoding: base64\n"
			+ "Received:  from mail-gx0-f222.google.com (mail-gx0-f222.google.com [209.85.217.222]) by barracuda.customer.example with ESMTP id 5oK8MUYOzDyTICh6 for <jsmith@customer.example>; Mon, 24 May 2010 20:20:30 -0700 (PDT)\n"
			+ "Received:  by gxk22 with SMTP id 22so2168491gxk.4        for <jsmith@customer.example>; Mon, 24 May 2010 20:20:26 -0700 (PDT)\n"
			+ "Received:  by 10.101.131.14 with SMTP id i14mr7616100ann.63.1274757626527; Mon,  24 May 2010 20:20:26 -0700 (PDT)\n"
			+ "Received:  by 10.100.152.16 with HTTP; Mon, 24 May 2010 20:20:26 -0700 (PDT)\n"
			+ "Return-Path: <jsmith@mail.example>\n"
			+ "X-OriginalArrivalTime: 25 May 2010 03:20:31.0429 (UTC) FILETIME=[3B345F50:01CAFBB9]\n"
			+ "DomainKey-Signature: a=rsa-sha1; c=nofws;        d=gmail.com; s=gamma;        h=mime-version:date:message-id:subject:from:to:content-type;        b=s+76faj+9rA7Hry6a6lj2DL29QmbDOeEqibgHTtFOhv42H9ari7htH2AnD0ThCy4Oz         hoREIh6tDR1yX4Y61wSq2MO9gwcId5Eqrt6DEQV65qJ3csjgPBu3RujL9R0fX7vJZx3I         DMMR9q9DE0pue2/Dtiqh1/ldv5Ive/xCa+utQ=\n"
			+ "X-ASG-Debug-ID: 1274757630-775f000e0000-JCsJKj\n"
			+ "X-Barracuda-URL: http://barracuda.customer.example:8000/cgi-bin/mark.cgi\n"
			+ "X-ASG-Orig-Subj: Test\n"
			+ "X-Barracuda-Spam-Score: 0.52\n"
			+ "X-Barracuda-Spam-Status: No, SCORE=0.52 using global scores of TAG_LEVEL=3.5 QUARANTINE_LEVEL=1000.0 KILL_LEVEL=6.5 tests=HTML_FONT_SIZE_LARGE, HTML_MESSAGE, MIME_BASE64_TEXT\n"
			+ "X-Barracuda-Spam-Report: Code version 3.2, rules version 3.2.2.30713Rule breakdown below pts rule name              description---- ---------------------- --------------------------------------------------0.00 HTML_FONT_SIZE_LARGE   BODY: HTML font size is large0.00 HTML_MESSAGE           BODY: HTML included in message0.52 MIME_BASE64_TEXT       RAW: Message text disguised using base64 encoding\n"
			+ "DKIM-Signature: v=1; a=rsa-sha256; c=relaxed/relaxed;        d=gmail.com; s=gamma;        h=domainkey-signature:mime-version:received:received:date:message-id         :subject:from:to:content-type;        bh=MM5yipFgJGa7/xkIgcV8MHlq20AlECspSLlPOOoHQ8g=;        b=up2psIikRbZ9s34DILosBDs8aR/dfksETaZuONhxTPsCs3l7hG6ZCPmSXxweevUODz         wTvYpQsZYmX5b98bx24b4csI2J3faAi9Mq6N2tasonLPTOe15A1lm/2UJuoUPByIdr+q         Yd/ppQEV69O7y81BXYacmH86hNFSeRwFCYFKk=\n"
			+ "X-Barracuda-Connect: mail-gx0-f222.google.com[209.85.217.222]\n"
			+ "X-Barracuda-Start-Time: 1274757631\n"
			+ "X-Barracuda-Virus-Scanned: by Barracuda Spam & Virus Firewall at customer.example\n"
			+ "X-Barracuda-Envelope-From: jsmith@mail.example\n"
			+ "Content-class: urn:content-classes:message\n"
			+ "Subject: Test\n"
			+ "Date: Mon, 24 May 2010 20:20:26 -0700\n"
			+ "Message-ID: <AANLkTinRkL6clUoI7OOKQ352lhGqdTVLKO8gooquAchE@mail.gmail.com>\n"
			+ "X-MS-Has-Attach:\n"
			+ "X-MS-TNEF-Correlator:\n"
			+ "thread-topic: Test\n"
			+ "thread-index: Acr7uTs5H1X4Cy4WRzqxFv/uMzL3Xw==\n"
			+ "From: \"John Smith\" <jsmith@mail.example>\n"
			+ "To: \"John Smith\" <jsmith@customer.example>\n"
			+ "\n"
			+ "PGZvbnQgY2xhc3M9IkFwcGxlLXN0eWxlLXNwYW4iIGZhY2U9ImFyaWFsLCBzYW5zLXNlcmlmIiBz\n"
			+ "aXplPSI2Ij48c3BhbiBjbGFzcz0iQXBwbGUtc3R5bGUtc3BhbiIgc3R5bGU9ImZvbnQtc2l6ZTog\n"
			+ "MTlweDsgbGluZS1oZWlnaHQ6IDI1cHg7Ij48YnI+PC9zcGFuPjwvZm9udD48ZGl2PjxzcGFuIGNs\n"
			+ "YXNzPSJBcHBsZS1zdHlsZS1zcGFuIiBzdHlsZT0iZm9udC1mYW1pbHk6IGFyaWFsLCBzYW5zLXNl\n"
			+ "cmlmOyBmb250LXNpemU6IDE5cHg7IGxpbmUtaGVpZ2h0OiAyNXB4OyAiPjxicj4NCjwvc3Bhbj48\n"
			+ "L2Rpdj48ZGl2PjxzcGFuIGNsYXNzPSJBcHBsZS1zdHlsZS1zcGFuIiBzdHlsZT0iZm9udC1mYW1p\n"
			+ "bHk6IGFyaWFsLCBzYW5zLXNlcmlmOyBmb250LXNpemU6IDE5cHg7IGxpbmUtaGVpZ2h0OiAyNXB4\n"
			+ "OyAiPlRoaXMgaXMgYSB0ZXN0IGVtYWlsLiAmbmJzcDtJIGFtIHRlc3RpbmcuPC9zcGFuPjwvZGl2\n"
			+ "PjxkaXY+PHNwYW4gY2xhc3M9IkFwcGxlLXN0eWxlLXNwYW4iIHN0eWxlPSJmb250LWZhbWlseTog\n"
			+ "YXJpYWwsIHNhbnMtc2VyaWY7IGZvbnQtc2l6ZTogMTlweDsgbGluZS1oZWlnaHQ6IDI1cHg7ICI+\n"
			+ "PGJyPg0KPC9zcGFuPjwvZGl2PjxkaXY+PHNwYW4gY2xhc3M9IkFwcGxlLXN0eWxlLXNwYW4iIHN0\n"
			+ "eWxlPSJmb250LWZhbWlseTogYXJpYWwsIHNhbnMtc2VyaWY7IGZvbnQtc2l6ZTogMTlweDsgbGlu\n"
			+ "ZS1oZWlnaHQ6IDI1cHg7ICI+wMywzcC6IMXXvbrGrsDUtM+02Twvc3Bhbj48L2Rpdj4NCg==\n"
			+ "\n" + "\n" + "";

	public void doTest() {
		// The reader is given the whole message, headers and body together, as one string.
		MIMEReader mr = new MIMEReader(testMessage);

		StringBuilder sbMime = new StringBuilder();
		// An empty builder is passed in; this method logs only the returned string and does not
		// read the builder afterward.
		String strBody = mr.extractEML(sbMime);

		// The decoded body goes to CallLogger, so the result is checked in the log rather than
		// asserted.
		CallLogger.Log(strBody);
	}

}
