/*
 * Robolectric tests that drive the shared AccountDataBase instance through saveUser, saveLogin and
 * getAccounts, then check results with find, which scans the decoded names from getAccounts. Each
 * test uses names of its own, so rows saved by other tests never match its lookups.
 */
package com.torlelia.account.manager;

import static org.junit.Assert.*;

import android.database.Cursor;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDataBaseTest {

	private AccountDataBase db() {
		return AccountDataBase.getInstance(RuntimeEnvironment.getApplication());
	}

	private Account find(String name) {
		Account found = null;
		for (Account account : db().getAccounts()) {
			if (account.name.equals(name)) {
				// A second row with the same name fails here, so find also proves that saving a
				// name again replaced the row instead of adding one.
				assertNull("one row per name", found);
				found = account;
			}
		}
		// Null when no row matches, which the test for too few values relies on.
		return found;
	}

	@Test
	public void getInstanceOpensStoreOnExternalStorage() {
		AccountDataBase db = db();
		assertSame(db, db());
		// count(*) always yields one row, so moveToFirst passing only shows the table exists.
		Cursor cursor = db.getReadableDatabase().rawQuery("select count(*) from " + AccountDataBase.TABLE_NAME, null);
		assertTrue(cursor.moveToFirst());
		assertTrue(new File(AccountDataBase.DBPATH).isFile());
	}

	@Test
	public void saveUserStoresAccountWithUidAndToken() {
		db().saveUser("anna", "pw1", "uid1", "tok1", "s", "e", 0);
		// The Object[] form takes the same seven values in the same order as the plain call.
		db().saveUser(new Object[] { "bert", "pw2", "uid2", "tok2", "s", "e", 1 });
		Account anna = find("anna");
		assertEquals("pw1", anna.password);
		assertEquals("uid1", anna.uid);
		assertEquals("tok1", anna.token);
		assertNotNull(anna.time);
		assertEquals("tok2", find("bert").token);
	}

	@Test
	public void saveUserReplacesAccountOfSameName() {
		db().saveUser("carl", "old", "uid1", "tok1", "s", "e", 0);
		db().saveUser("carl", "new", "uid2", "tok2", "s", "e", 0);
		Account carl = find("carl");
		assertEquals("new", carl.password);
		assertEquals("uid2", carl.uid);
	}

	@Test
	public void saveUserWithTooFewValuesSavesNothing() {
		// Six values, one short of seven, so no row may appear.
		db().saveUser(new Object[] { "dora", "pw", "uid", "tok", "s", "e" });
		assertNull(find("dora"));
	}

	@Test
	public void saveLoginStoresNewName() {
		db().saveLogin("emil", "pw1", "uid1", "tok1", "s", "e", 0);
		// The last value is given as the String "1" instead of an int.
		db().saveLogin("fritz", "pw2", "uid2", "tok2", "s", "e", "1");
		assertEquals("uid1", find("emil").uid);
		assertEquals("pw2", find("fritz").password);
	}

	@Test
	public void saveLoginLeavesExistingNameAsItWas() {
		db().saveUser("greta", "pw", "uid", "tok", "s", "e", 0);
		// Unlike saveUser, saveLogin on a known name must keep the old password and token.
		db().saveLogin("greta", "other", "uid2", "tok2", "s", "e", 0);
		Account greta = find("greta");
		assertEquals("pw", greta.password);
		assertEquals("tok", greta.token);
	}

	@Test
	public void getAccountsListsNewestFirst() {
		db().saveUser("hans", "pw", "uid", "tok", "s", "e", 0);
		db().saveLogin("ida", "pw", "uid", "tok", "s", "e", 0);
		List<Account> accounts = db().getAccounts();
		// ida was saved after hans, so it must come first.
		assertEquals("ida", accounts.get(0).name);
		assertEquals("hans", accounts.get(1).name);
	}

	@Test
	public void namesAndPasswordsAreStoredEncoded() {
		db().saveUser("jürgen", "pässwort", "uid", "tok", "s", "e", 0);
		Cursor cursor = db().getReadableDatabase().rawQuery("select " + AccountDataBase.PWD + " from "
				+ AccountDataBase.TABLE_NAME + " where " + AccountDataBase.NAME + "=?",
				new String[] { Account.encryptBASE64("jürgen") });
		assertTrue(cursor.moveToFirst());
		assertNotEquals("pässwort", cursor.getString(0));
		assertEquals("pässwort", find("jürgen").password);
	}
}
