/*
 * Holds one stored account and builds it from a row of the getAccounts query, turning the Base64
 * text kept for name and password back into UTF-8 strings; encryptBASE64 produces that stored
 * form, so a name can be looked up by encoding it first.
 */
package com.torlelia.account.manager;

import android.database.Cursor;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Account {
	public String	name;
	public String	password;
	public String	time;
	public String	uid;
	public String	token;

	// 一行 getAccounts 的查询结果: password, name, time, secret, uid, token, extra
	public static Account from(Cursor cursor) {
		Account account = new Account();
		account.password = decryptBASE64(cursor.getString(0));
		account.name = decryptBASE64(cursor.getString(1));
		account.time = cursor.getString(2);
		// Column 3 (secret) and column 6 (extra) are skipped, and time, uid and token are kept as
		// read, without decoding.
		account.uid = cursor.getString(4);
		account.token = cursor.getString(5);
		return account;
	}

	public static String encryptBASE64(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
	}

	private static String decryptBASE64(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
