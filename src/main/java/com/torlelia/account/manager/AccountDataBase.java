/*
 * Keeps saved login accounts in a SQLite file at a fixed path on external storage, shared through
 * one lazily built instance. Each account spans two tables: userinfo holds the encoded name,
 * encoded password and save time, and userextra holds uid and token under the same encoded name,
 * which must be unique there. Every public read or write first runs createUserV2Table, because
 * onCreate builds only userinfo. getAccounts joins the two tables by name, saveUser replaces an
 * account in both, and saveLogin adds an account only when userextra does not yet hold its name.
 */
package com.torlelia.account.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountDataBase extends SQLiteOpenHelper {
	public static final String	ID				= "_id";
	public static final String	NAME			= "name";
	public static final String	PWD				= "password";
	public static final String	TIME			= "time";
	public static final String	SECRET			= "secret";
	public static final String	ID_V2 			= "__id";
	public static final String	UID				= "uid";
	public static final String	TOKEN			= "token";
	public static final String	EXTRA			= "extra";
	
	public static final String	TABLE_NAME		= "userinfo";
	public static final String  TABLE_V2		= "userextra";
	
	/**
	 * Schema version passed to SQLiteOpenHelper; the upgrade and downgrade hooks below are empty,
	 * so changing it alters no table.
	 */
	public static final int		VERSION			= 2;
	private static final String	CREATE_TABLE_SQL= "create table " + TABLE_NAME + " (" + ID + " integer primary key autoincrement," + NAME
											+ " text," + PWD + " text," + TIME + " current_timestamp," + SECRET + " char(20));" ;
	/**
	 * Uses if not exists so it can run before every operation; the unique name column is why
	 * writers delete a name before inserting it again.
	 */
	private static final String CREATE_TABLE_V2 = "create table if not exists " + TABLE_V2 + "("+ID_V2+" integer primary key autoincrement,"
											+ NAME + " text unique,"+UID+" varchar(64),"+TOKEN+" varchar(64),"+EXTRA+" text);";
	
	private static String		GamePlatform	= "game91";

	private static String		PackagePlatform	= "com.kkgame.sdk.db";
	
	/**
	 * Built once at class load from the external storage root, so the path stays fixed for the
	 * life of the process.
	 */
	private static String		DB_DIR			= Environment.getExternalStorageDirectory().getPath() + File.separator + GamePlatform + File.separator + PackagePlatform;
	
	public static final String	DBPATH			= DB_DIR + File.separator + "userdate.db";
	
	/**
	 * volatile so the double-checked lock in getInstance never hands a half-built instance to
	 * another thread.
	 */
	private static volatile AccountDataBase	sDataBase	= null;
	
	public static AccountDataBase getInstance(Context context) {
		if (sDataBase == null) {
			synchronized (AccountDataBase.class) {
				if (sDataBase == null) {
					// The helper opens a file at the absolute DBPATH, so its parent directories
					// must exist before the first open; the result of mkdirs is not checked.
					File dbDir = new File(DB_DIR);
					if (!dbDir.exists() || !dbDir.isDirectory()) {
						dbDir.mkdirs();
					}
					
					sDataBase = new AccountDataBase(context);
				}
			}
		}
		return sDataBase;
	}
	
	public AccountDataBase(Context context) {
		super(context, DBPATH, null, VERSION);
	}

	public AccountDataBase(Context context, int version) {
		super(context, DBPATH, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only userinfo is created here; userextra comes from createUserV2Table on each call.
		db.execSQL(CREATE_TABLE_SQL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion) {
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public List<Account> getAccounts() {
		
		try{
		    createUserV2Table();
	    }catch(Exception e){
		    e.printStackTrace();
	    }
		
     
		// Returns an empty list when there are no rows but null when any step throws, so callers
		// must check for both.
		ArrayList<Account> acclist = null;
		try {
			acclist = new ArrayList<Account>();
			SQLiteDatabase db = this.getReadableDatabase();
			// The left join keeps userinfo rows that have no userextra match, and their uid, token
			// and extra read as null. The newest _id comes first, so a re-saved name moves to the
			// top: saving A, then B, then A again lists A before B.
			Cursor cursor = db.rawQuery("select a." + PWD + ",a." + NAME + ",a." + TIME + ",a." + SECRET 
										+ ",b." + UID + ",b." + TOKEN + ",b." +EXTRA + 
					                    " from " + TABLE_NAME + " a left join "  
					                    + TABLE_V2 + " b on a." + NAME 
					                    + "=b." + NAME 
					                    + " order by a." +ID + " desc", null);
			while (cursor.moveToNext()) {
				// Account.from reads the cursor in this select's column order.
				acclist.add(Account.from(cursor));
			}
			cursor.close();
		} catch (Exception e) {
			acclist = null;
			e.printStackTrace();
		}
		return acclist;
	}
	
	 public void saveUser(String user, String pawd, String uid, String token, String secret, String extra, int isVisitor) {
		 
		 try{
			 createUserV2Table();
		    }catch(Exception e){
			    e.printStackTrace();
		    }
		
		  Log.e("unionLogin", uid);
	      
	      // Records whether the userinfo insert worked; userextra is written only when it did, so
	      // no uid row exists without a password row.
	      boolean inserted = true;
	      
	      // Both tables key rows by the encoded name, so every lookup must encode names the same
	      // way.
	      String name = Account.encryptBASE64(user);
	      String pwd = Account.encryptBASE64(pawd);

	      //单机版
	      try {
	    	  // Deleting from both tables first turns the save into a replace and keeps
	    	  // userextra's unique name from rejecting the insert.
	    	  getWritableDatabase().execSQL("delete from " + TABLE_NAME + " where " + NAME + "=?", new Object[] { name });
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      } 

	      //共享查分表
	      try {
	    	  getWritableDatabase().execSQL("delete from " + TABLE_V2 + " where " + NAME + "=?", new Object[] { name });
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      } 

	      //数据存入单机版本
	      String sql = "insert into " + TABLE_NAME 
	    		       		  + "(" 
			       		      + ID + "," 
			       		      + NAME + "," 
			       		      + PWD + ","
			       		      + TIME + ","
			       		      + SECRET
			       		      + ")"
			       		      + " values(?,?,?,?,?);";	      
	      
	      try {
	    	  // A null _id lets autoincrement pick the id; secret is always stored empty.
	    	  getWritableDatabase().execSQL(sql, new Object[] { null, name, pwd, new Date(), "" });
	      } catch (Exception e) {
	    	  e.printStackTrace();
	    	  inserted = false;
	      }
	      
      
      // extra is always stored empty; if this insert fails, the userinfo row written above stays.
      try{
    	  /*
    	   * 如果单机版数据插入成功后，共享版数据才做插入动作
    	   */
    	  sql = "insert into "+TABLE_V2
        		+"("
        		+ID_V2 + ","
    		    +NAME + ","
        		+UID+","
        		+TOKEN+","
   		        +EXTRA
    		    +")"
    	      	+" values(?,?,?,?,?);"; 
    	  //数据存入共享版本
    	  if( inserted ) getWritableDatabase().execSQL(sql, new Object[]{null,name,uid,token,""});
      }catch(Exception e){
    	  e.printStackTrace();
      }

	 }
	 
    public void saveUser(Object[] args) {

    	Log.e("TAG", "saveUser");
    	
    	try {
    		
    		// Arguments are read by position; a short array or a wrong type throws, the catch
    		// absorbs it, and nothing is saved.
    		String user   = (String) args[0];
    		String pawd   = (String) args[1];
    		String uid    = (String) args[2];
    		String token  = (String) args[3];
    		String secret = (String) args[4];
    		String extra  = (String) args[5];
   		    int isVisitor = (Integer) args[6];
   		    
            saveUser(user, pawd, uid, token, secret, extra, isVisitor);
    		
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }
	
	public void saveLogin(String user, String pawd, String uid, String token, String secret, String extra, String isVisitor){
		
		Log.e("TAG", "saveLogin");
		
		try{
			
			// Passes 1 as isVisitor, whatever string was given.
			saveLogin(user, pawd, uid, token, secret, extra, 1);
			
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	// 该用户名在共享库中不存在时，先存入共享版本，再存入单机版本
	public void saveLogin(String user, String pawd, String uid, String token, String secret, String extra, int isVisitor){
			
			try{
			    createUserV2Table();
		    }catch(Exception e){
			    e.printStackTrace();
		    }
			
		      try{
			      String name = Account.encryptBASE64(user);
			      String pwd = Account.encryptBASE64(pawd);

			      //数据存入共享版本
			      boolean isExist = false;
			      // Checks only userextra; a name found there ends the call without writing to
			      // either table.
			      Cursor cursor = this.getReadableDatabase().query(TABLE_V2, new String[] { NAME }, NAME + "=?", new String[] { name }, null,
			              null, null);
			      if (cursor != null && cursor.getCount() > 0) {
			    	  isExist = true;
			      } else {
			    	  isExist = false;
			      }
			      
			      if(isExist){
			    	  cursor.close();
			    	  return ;
			      }

			      Log.e("CURSOR", cursor.getCount() + "");
			      cursor.close();

			      String sql = "insert into "+TABLE_V2
			            		+"("
			            		+ ID_V2 + ","
			            		+ NAME + ","
			            		+ UID + ","
			            		+ TOKEN + ","
			            		+ EXTRA
				    		    +")"
			    	      	+" values(?,?,?,?,?);"; 
			         
			      try{
			          // userextra is written first here; if that fails the method returns, so no
			          // userinfo row is added.
			          getWritableDatabase().execSQL(sql,new Object[]{null,name,uid,token,""});
			      }catch(Exception e){
			          e.printStackTrace();
			          return ;
			      }
				   		
				  /*
				   * 如果共享版的数据插入成功，则单机版数据也做插入动作
				   */
				  String strSQL = "insert into " + TABLE_NAME 
				    		       		  + "(" 
						       		      + ID + "," 
						       		      + NAME + ","
						       		      + PWD + ","
						       		      + TIME + ","
						       		      + SECRET 
						       		      + ")"
						       		      + " values(?,?,?,?,?);"
						       		      ;			       
				  try {
				      // A failure here is only logged, and the userextra row inserted above stays.
				      getWritableDatabase().execSQL(strSQL, new Object[] { null, name, pwd, new Date(), "" });
				  } catch (Exception e) {
				      e.printStackTrace();
				  }

		      }catch(Exception e){
		    	  e.printStackTrace();
		      }catch(Error error){
		    	  error.printStackTrace();
		      }
     
	   }
	
	private void createUserV2Table(){	
             // Goes through getWritableDatabase, which opens the file and may run onCreate first;
             // callers wrap this call so that a failure still lets them continue.
             getWritableDatabase().execSQL(CREATE_TABLE_V2);	
	}
}
