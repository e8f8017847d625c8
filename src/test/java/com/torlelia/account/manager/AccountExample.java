/*
 * Example run that saves three accounts through saveUser, its Object[] form and saveLogin, then
 * prints every account from getAccounts with its decoded name and password, uid, token and time.
 */
package com.torlelia.account.manager;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// 示例: 一个应用如何使用账号库 (mvn -q test -Dtest=AccountExample)
@RunWith(RobolectricTestRunner.class)
public class AccountExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		AccountDataBase db = AccountDataBase.getInstance(context);
		db.saveUser("alice", "secret1", "1001", "token-a", "", "", 0);
		// The array holds the same seven values in the order of the plain saveUser call.
		db.saveUser(new Object[] { "bob", "secret2", "1002", "token-b", "", "", 1 });
		db.saveLogin("carol", "secret3", "1003", "token-c", "", "", 0);
		for (Account account : db.getAccounts()) {
			System.out.println(account.name + " " + account.password + " uid=" + account.uid + " token=" + account.token
					+ " time=" + account.time);
		}
	}
}
