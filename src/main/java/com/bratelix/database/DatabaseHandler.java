/*
 * Keeps three local SQLite tables (a student list, company records and chat messages) and maps
 * their rows to and from the app's model objects. Every table and column name is read from string
 * resources through the stored context, so the CREATE statements, inserts, queries, deletes and
 * updates stay in step only because they share the same resource IDs. Write methods open the
 * writable database, do one statement and close it again. Read methods open the same writable
 * database and close only their cursor. A few TEXT columns are parsed as integers when read back,
 * so they must hold digit strings.
 */
package com.bratelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratelix.R;
import com.bratelix.model.Chat;
import com.bratelix.model.CompanyDetails;
import com.bratelix.model.ParentsLogin;
import com.bratelix.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper subclass that owns the schema and every query the app runs against these three
 * tables.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Context used to resolve each table and column name from string resources on every call, so
	 * it must stay valid for the helper's lifetime.
	 */
	private Context mContext;

	public DatabaseHandler(Context context) {
		// The name and version come from Constants; raising DATABASE_VERSION makes the helper call
		// onUpgrade the next time the database is opened.
		super(context, Constants.DB_NAME, null, Constants.DATABASE_VERSION);

		mContext = context;
		try {
			// When the file check fails, opening the database here makes the helper create it and
			// run onCreate now rather than on the first query. Any exception is only printed, so
			// the constructor still returns normally.
			if (!checkDataBase()) {
				this.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkDataBase() {
		// Existence is judged by this fixed absolute path, not by a path built from the context or
		// Constants.DB_NAME.
		File dbFile = new File("/data/data/com.bratelix/databases/welcome");
		return dbFile.exists();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Student table: an autoincrement key plus 21 TEXT columns. Mem_ID and Status are stored
		// as text, but getParentsDetails parses them with Integer.parseInt, so they need digit
		// strings such as "12".
		String CREATE_TABLE_STUDENTS = "CREATE TABLE "
				+ mContext.getString(R.string.Table_student_list)
				+ " ( "+ mContext.getString(R.string.Field_Auto_Id) + " integer primary key autoincrement,"
				+ mContext.getString(R.string.Field_Address) + " TEXT," + mContext.getString(R.string.Field_AdmissionDate)
				+ " TEXT,"  + mContext.getString(R.string.Field_Cmp_Key) + " TEXT,"
				+ mContext.getString(R.string.Field_Cmp_Name) + " TEXT,"
				+ mContext.getString(R.string.Field_DOB) + " TEXT,"
				+ mContext.getString(R.string.Field_Division) + " TEXT,"
				+ mContext.getString(R.string.Field_Email) + " TEXT,"
				+ mContext.getString(R.string.Field_GRNo) + " TEXT,"
				+ mContext.getString(R.string.Field_Gender) + " TEXT,"
				+ mContext.getString(R.string.Field_Mem_ID) + " TEXT,"
				+ mContext.getString(R.string.Field_Mobile1) +" TEXT,"
				+ mContext.getString(R.string.Field_Mobile1_Pass) +" TEXT,"
				+ mContext.getString(R.string.Field_Mobile2) + " TEXT,"
				+ mContext.getString(R.string.Field_Mobile2_Pass) + " TEXT,"
				+ mContext.getString(R.string.Field_Mobile3) + " TEXT,"
				+ mContext.getString(R.string.Field_Mobile3_Pass) +" TEXT,"
				+ mContext.getString(R.string.Field_Name) + " TEXT,"
				+ mContext.getString(R.string.Field_Photo) + " TEXT,"
				+ mContext.getString(R.string.Field_RollNo) + " TEXT,"
				+ mContext.getString(R.string.Field_Status) + " TEXT,"
				+ mContext.getString(R.string.Field_Std) + " TEXT);";
		
		// Company table: an autoincrement key plus 15 TEXT columns. The company key has no UNIQUE
		// constraint, so several rows may share one key.
		String CREATE_TABLE_COMPANY = "CREATE TABLE "
				+ mContext.getString(R.string.tableCompany)
				+ " ( "+ mContext.getString(R.string.company_Auto_Id) + " integer primary key autoincrement,"
				+ mContext.getString(R.string.companyKey) + " TEXT," + mContext.getString(R.string.companyAddress)
				+ " TEXT,"  + mContext.getString(R.string.companyCity) + " TEXT,"
				+ mContext.getString(R.string.companyCountry) + " TEXT,"
				+ mContext.getString(R.string.companyDistrict) + " TEXT,"
				+ mContext.getString(R.string.companyEmail) + " TEXT,"
				+ mContext.getString(R.string.companyGPSLocation) + " TEXT,"
				+ mContext.getString(R.string.companyMobile) + " TEXT,"
				+ mContext.getString(R.string.companyName) +" TEXT,"
				+ mContext.getString(R.string.companyOwner) +" TEXT,"
				+ mContext.getString(R.string.companyPincode) + " TEXT,"
				+ mContext.getString(R.string.companyState) + " TEXT,"
				+ mContext.getString(R.string.companyWebsite) + " TEXT,"
				+ mContext.getString(R.string.companyPageHeader) +" TEXT,"
				+ mContext.getString(R.string.companyId) + " TEXT);";
		
		// Chat table: three file slots, each with a name, size and type as TEXT and a thumbnail as
		// BLOB, followed by status, message and member columns. That makes 24 columns besides the
		// key, and addChat fills them in the same order.
		String CREATE_TABLE_CHAT = "CREATE TABLE "
				+ mContext.getString(R.string.Table_chat)
				+ " ( "+ mContext.getString(R.string.chat_Auto_Id) + " integer primary key autoincrement,"
				+ mContext.getString(R.string.chat_company_id) + " TEXT," + mContext.getString(R.string.chat_file1_name)
				+ " TEXT,"  + mContext.getString(R.string.chat_file1_thumb) + " BLOB,"
				+ mContext.getString(R.string.chat_file1_size) + " TEXT,"
				+ mContext.getString(R.string.chat_file1_type) + " TEXT,"
				+ mContext.getString(R.string.chat_file2_name) + " TEXT,"
				+ mContext.getString(R.string.chat_file2_thumb) + " BLOB,"
				+ mContext.getString(R.string.chat_file2_size) +" TEXT,"
				+ mContext.getString(R.string.chat_file2_type) +" TEXT,"
				+ mContext.getString(R.string.chat_file3_name) + " TEXT,"
				+ mContext.getString(R.string.chat_file3_thumb) + " BLOB,"
				+ mContext.getString(R.string.chat_file3_size) + " TEXT,"
				+ mContext.getString(R.string.chat_file3_type) +" TEXT,"
				+ mContext.getString(R.string.chat_mobile_1_status) +" TEXT,"
				+ mContext.getString(R.string.chat_mobile_2_status) + " TEXT,"
				+ mContext.getString(R.string.chat_mobile_3_status) + " TEXT,"
				+ mContext.getString(R.string.chat_date) +" TEXT,"
				+ mContext.getString(R.string.chat_message) + " TEXT,"
				+ mContext.getString(R.string.chat_reply) + " TEXT,"
				+ mContext.getString(R.string.chat_message_type) + " TEXT,"
				+ mContext.getString(R.string.chat_notification) + " TEXT,"
				+ mContext.getString(R.string.chat_reply_type) + " TEXT,"
				+ mContext.getString(R.string.chat_view_message) + " TEXT,"
				+ mContext.getString(R.string.chat_member_id) +" TEXT );";

		// Each execSQL throws SQLException if its statement fails, which stops onCreate before the
		// remaining tables are created.
		db.execSQL(CREATE_TABLE_STUDENTS);
		db.execSQL(CREATE_TABLE_CHAT);
		db.execSQL(CREATE_TABLE_COMPANY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change is handled by running the same CREATE statements against the
		// database passed in.
		onCreate(db);
	}

	/**
	 * Inserts one student row per call. Each argument goes to the column of the same name, and any
	 * argument left null is stored as SQL NULL.
	 */
	public void addStudents(String Address, String AdmissionDate,
			String Cmp_Key, String Cmp_Name, String DOB, String Division,
			String Email, String GRNo, String Gender, String Mem_ID,
			String Mobile1, String Mobile1_Pass, String Mobile2,
			String Mobile2_Pass, String Mobile3, String Mobile3_Pass,
			String Name, String Photo, String RollNo, String Status, String Std) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(mContext.getString(R.string.Field_Address), Address);
		cv.put(mContext.getString(R.string.Field_AdmissionDate), AdmissionDate);
		cv.put(mContext.getString(R.string.Field_Cmp_Key), Cmp_Key);
		cv.put(mContext.getString(R.string.Field_Cmp_Name), Cmp_Name);
		cv.put(mContext.getString(R.string.Field_DOB), DOB);
		cv.put(mContext.getString(R.string.Field_Division), Division);
		cv.put(mContext.getString(R.string.Field_Email), Email);
		cv.put(mContext.getString(R.string.Field_GRNo), GRNo);
		cv.put(mContext.getString(R.string.Field_Gender), Gender);
		cv.put(mContext.getString(R.string.Field_Mem_ID), Mem_ID);
		cv.put(mContext.getString(R.string.Field_Mobile1),Mobile1);
		cv.put(mContext.getString(R.string.Field_Mobile1_Pass),Mobile1_Pass);
		cv.put(mContext.getString(R.string.Field_Mobile2), Mobile2);
		cv.put(mContext.getString(R.string.Field_Mobile2_Pass),Mobile2_Pass);
		cv.put(mContext.getString(R.string.Field_Mobile3), Mobile3);
		cv.put(mContext.getString(R.string.Field_Mobile3_Pass),Mobile3_Pass);
		cv.put(mContext.getString(R.string.Field_Name), Name);
		cv.put(mContext.getString(R.string.Field_Photo), Photo);
		cv.put(mContext.getString(R.string.Field_RollNo), RollNo);
		cv.put(mContext.getString(R.string.Field_Status), Status);
		cv.put(mContext.getString(R.string.Field_Std), Std);
		
		// insert returns the new row id, or -1 on failure, and that result is not used here.
		db.insert(mContext.getString(R.string.Table_student_list), null, cv);
		// Closing after the write means the next method call reopens the database through
		// getWritableDatabase.
		db.close();
	}

	/**
	 * Inserts one company row. Nothing checks for an existing row with the same key, so calling
	 * this twice with key "K1" leaves two rows that getCompanyDetails("K1") returns as two
	 * objects.
	 */
	public void addCompanyDetails(String key, String address, String city, String country,
							      String district, String email, String gps, String mobile,
						    	  String name, String owner, String pincode, String state,
								  String website, String pageHeader, String companyId) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(mContext.getString(R.string.companyKey), key);
		cv.put(mContext.getString(R.string.companyAddress), address);
		cv.put(mContext.getString(R.string.companyCity), city);
		cv.put(mContext.getString(R.string.companyCountry), country);
		cv.put(mContext.getString(R.string.companyDistrict), district);
		cv.put(mContext.getString(R.string.companyEmail), email);
		cv.put(mContext.getString(R.string.companyGPSLocation), gps);
		cv.put(mContext.getString(R.string.companyMobile), mobile);
		cv.put(mContext.getString(R.string.companyName), name);
		cv.put(mContext.getString(R.string.companyOwner), owner);
		cv.put(mContext.getString(R.string.companyPincode), pincode);
		cv.put(mContext.getString(R.string.companyState), state);
		cv.put(mContext.getString(R.string.companyWebsite), website);
		cv.put(mContext.getString(R.string.companyPageHeader), pageHeader);
		cv.put(mContext.getString(R.string.companyId), companyId);
		
		db.insert(mContext.getString(R.string.tableCompany), null, cv);
		db.close();
	}

	/**
	 * Inserts one chat row. The three thumbnails are stored as raw bytes in BLOB columns and a
	 * null array becomes NULL. chat_reply must be a digit string, because getChatList parses it as
	 * an int.
	 */
	public void addChat(String chat_company_id, String chat_file1_name,
			byte[] chat_file1_thumb, String chat_file1_size,
			String chat_file1_type, String chat_file2_name,
			byte[] chat_file2_thumb, String chat_file2_size,
			String chat_file2_type, String chat_file3_name,
			byte[] chat_file3_thumb, String chat_file3_size,
			String chat_file3_type, String chat_mobile_1_status,
			String chat_mobile_2_status, String chat_mobile_3_status,
			String chat_date, String chat_message, String chat_reply,
			String chat_message_type, String chat_notification,
			String chat_reply_type, String chat_view_message, String chat_member_id) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(mContext.getString(R.string.chat_company_id),chat_company_id);
		cv.put(mContext.getString(R.string.chat_file1_name),chat_file1_name);
		cv.put(mContext.getString(R.string.chat_file1_thumb),chat_file1_thumb);
		cv.put(mContext.getString(R.string.chat_file1_size),chat_file1_size);
		cv.put(mContext.getString(R.string.chat_file1_type),chat_file1_type);
		cv.put(mContext.getString(R.string.chat_file2_name),chat_file2_name);
		cv.put(mContext.getString(R.string.chat_file2_thumb),chat_file2_thumb);
		cv.put(mContext.getString(R.string.chat_file2_size),chat_file2_size);
		cv.put(mContext.getString(R.string.chat_file2_type),chat_file2_type);
		cv.put(mContext.getString(R.string.chat_file3_name),chat_file3_name);
		cv.put(mContext.getString(R.string.chat_file3_thumb),chat_file3_thumb);
		cv.put(mContext.getString(R.string.chat_file3_size),chat_file3_size);
		cv.put(mContext.getString(R.string.chat_file3_type),chat_file3_type);
		cv.put(mContext.getString(R.string.chat_mobile_1_status),chat_mobile_1_status);
		cv.put(mContext.getString(R.string.chat_mobile_2_status),chat_mobile_2_status);
		cv.put(mContext.getString(R.string.chat_mobile_3_status),chat_mobile_3_status);
		cv.put(mContext.getString(R.string.chat_date), chat_date);
		cv.put(mContext.getString(R.string.chat_message),chat_message);
		cv.put(mContext.getString(R.string.chat_reply), chat_reply);
		cv.put(mContext.getString(R.string.chat_message_type),chat_message_type);
		cv.put(mContext.getString(R.string.chat_notification),chat_notification);
		cv.put(mContext.getString(R.string.chat_reply_type), chat_reply_type);
		cv.put(mContext.getString(R.string.chat_view_message),chat_view_message);
		cv.put(mContext.getString(R.string.chat_member_id),chat_member_id);

		db.insert(mContext.getString(R.string.Table_chat), null, cv);
		db.close();
	}

	/**
	 * Returns every company row whose key equals the argument, or an empty list when none match.
	 * The key is bound as a parameter, not concatenated into the SQL.
	 */
	public List<CompanyDetails> getCompanyDetails(String companyKey) {
		List<CompanyDetails> companyDetails = new ArrayList<CompanyDetails>();
		String selectQuery = "SELECT * FROM " + mContext.getString(R.string.tableCompany) + " WHERE " + mContext.getString(R.string.companyKey) + " = ?";
		// A writable handle is used only for reading, and it is not closed here, so the helper's
		// cached connection stays open after the method returns.
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf on a null key yields the text "null", so a null argument matches only
		// rows whose key is literally "null".
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(companyKey) });
		if (cursor.moveToFirst()) {
			do {
				CompanyDetails companyDetail = new CompanyDetails();
				// The key is copied from the argument, not read from the cursor. The WHERE clause
				// makes the two equal.
				companyDetail.setCompanyKey(companyKey);
				companyDetail.setAddress(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyAddress))));
				companyDetail.setCity(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyCity))));
				companyDetail.setCountry(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyCountry))));
				companyDetail.setDistict(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyDistrict))));
				companyDetail.setEmail(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyEmail))));
				companyDetail.setGPSLocation(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyGPSLocation))));
				companyDetail.setMobile(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyMobile))));
				// The company name column is what fills the model's school name.
				companyDetail.setSchoolName(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyName))));
				companyDetail.setOwner(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyOwner))));
				companyDetail.setPincode(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyPincode))));
				companyDetail.setState(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyState))));
				companyDetail.setWebsite(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyWebsite))));
				companyDetail.setPageHeader((cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyPageHeader)))));
				companyDetail.setCompanyId(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.companyId))));

				companyDetails.add(companyDetail);
			} while (cursor.moveToNext());
		}

		// The cursor is closed only after the loop ends normally, and an empty result still
		// returns a non-null empty list.
		cursor.close();

		return companyDetails;
	}
	
	/**
	 * Returns every student row with no filter. There is no ORDER BY, so SQLite does not guarantee
	 * the order of the list.
	 */
	public List<ParentsLogin> getParentsDetails() {
		List<ParentsLogin> parentsLogin = new ArrayList<ParentsLogin>();
		String selectQuery = "SELECT * FROM "+ mContext.getString(R.string.Table_student_list);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				ParentsLogin logins = new ParentsLogin();
				logins.setAddress(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Address))));
				logins.setAdmissionDate(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_AdmissionDate))));
				logins.setCompanyKey(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Cmp_Key))));
				logins.setCompanyName(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Cmp_Name))));
				logins.setDateOfBirth(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_DOB))));
				logins.setDivision(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Division))));
				logins.setEmail(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Email))));
				logins.setGrNumber(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_GRNo))));
				logins.setGender(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Gender))));
				// The member id text is parsed as an int: "12" gives 12, while a NULL column
				// (getString returns null) or text like "" throws NumberFormatException out of
				// this method.
				logins.setMemberId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mem_ID)))));
				logins.setMobile1(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile1))));
				logins.setMobile1Password(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile1_Pass))));
				logins.setMobile2(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile2))));
				logins.setMobilePassword2(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile2_Pass))));
				logins.setMobile3(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile3))));
				logins.setMobile3Password(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Mobile3_Pass))));
				logins.setStudentsName(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Name))));
				logins.setPhoto(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Photo))));
				logins.setRollNumber(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_RollNo))));
				// Status is parsed the same way, so a non-numeric or NULL value makes the whole
				// read fail instead of skipping that row.
				logins.setStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Status)))));
				logins.setStandard(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.Field_Std))));
			
				parentsLogin.add(logins);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return parentsLogin;
	}

	/**
	 * Returns the chat rows for one member id, bound as a parameter. The member id column itself
	 * is not copied into the Chat objects.
	 */
	public List<Chat> getChatList(String ChatMemberId) {
		List<Chat> chats = new ArrayList<Chat>();
		String selectQuery = "SELECT * FROM " + mContext.getString(R.string.Table_chat)
				 + " WHERE "+ mContext.getString(R.string.chat_member_id) + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ChatMemberId) });
		if (cursor.moveToFirst()) {
			do {
				Chat chat = new Chat();
				// The integer primary key is read as text and parsed back, for example 42 becomes
				// "42" and then 42. Callers pass this id to the updateThumbnail methods.
				chat.setAutoId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_Auto_Id)))));
				chat.setCompanyId(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_company_id))));
				chat.setFile1(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file1_name))));
				chat.setFile1Size(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file1_size))));
				chat.setFile1Type(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file1_type))));
				// getBlob returns the stored thumbnail bytes, or null when the column holds NULL.
				chat.setThumbnail1(cursor.getBlob(cursor.getColumnIndex(mContext.getString(R.string.chat_file1_thumb))));
				chat.setFile2(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file2_name))));
				chat.setFile2Size(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file2_size))));
				chat.setFile2Type(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file2_type))));
				chat.setThumbnail2(cursor.getBlob(cursor.getColumnIndex(mContext.getString(R.string.chat_file2_thumb))));
				chat.setFile3(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file3_name))));
				chat.setFile3Size(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file3_size))));
				chat.setFile3Type(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_file3_type))));
				chat.setThumbnail3(cursor.getBlob(cursor.getColumnIndex(mContext.getString(R.string.chat_file3_thumb))));
				chat.setMobile1_Status(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_mobile_1_status))));
				chat.setMobile2_Status(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_mobile_2_status))));
				chat.setMobile3_Status(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_mobile_3_status))));
				chat.setNotice_Date(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_date))));
				chat.setNotice_Msg(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_message))));
				// The reply column is parsed as an int, so rows inserted with a null or
				// non-numeric chat_reply throw NumberFormatException here.
				chat.setNotice_Replay(Integer.parseInt(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_reply)))));
				chat.setNotice_Type(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_message_type))));
				chat.setNotification(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_notification))));
				chat.setReplay_Type(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_reply_type))));
				chat.setViewMessage(cursor.getString(cursor.getColumnIndex(mContext.getString(R.string.chat_view_message))));

				chats.add(chat);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return chats;
	}
	
	/**
	 * A null where clause deletes every student row. With AUTOINCREMENT, SQLite keeps its
	 * sequence, so new rows do not reuse old ids.
	 */
	public void DeleteAllStudents(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(mContext.getString(R.string.Table_student_list),null, null);
		db.close();
	}
	
	/**
	 * Deletes only the chat rows whose member id equals the argument. Other members' messages are
	 * kept.
	 */
	public void DeleteAllChatMemberWise(String memberId){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(mContext.getString(R.string.Table_chat),mContext.getString(R.string.chat_member_id)+" = ?", new String[] { String.valueOf(memberId) });
		db.close();
	}

	/**
	 * Deletes every company row with this key, including duplicates left by repeated
	 * addCompanyDetails calls.
	 */
	public void DeleteCompanyDetails(String companyKey){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(mContext.getString(R.string.tableCompany),mContext.getString(R.string.companyKey)+" = ?", new String[] { String.valueOf(companyKey) });
		db.close();
	}

	/**
	 * Removes all chat rows for every member in one statement.
	 */
	public void DeleteAllChat(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(mContext.getString(R.string.Table_chat),null, null);
		db.close();
	}

	/**
	 * Replaces the first-slot thumbnail of one chat row. The int id is appended directly, giving a
	 * clause like "<id column> =42". The result is the number of rows changed: 1 if the id exists,
	 * 0 if not, and never more because the id is the primary key.
	 */
	public long updateThumbnail1(int autoId,byte[] Thumbnail1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(mContext.getString(R.string.chat_file1_thumb),Thumbnail1);
		long res =  db.update(mContext.getString(R.string.Table_chat), cv, mContext.getString(R.string.chat_Auto_Id)+" ="+autoId,null);
		db.close();
		return res;
	}
	
	/**
	 * Same as updateThumbnail1, but writes the second-slot thumbnail column.
	 */
	public long updateThumbnail2(int autoId,byte[] Thumbnail2){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(mContext.getString(R.string.chat_file2_thumb),Thumbnail2);
		long res =  db.update(mContext.getString(R.string.Table_chat), cv, mContext.getString(R.string.chat_Auto_Id)+" ="+autoId,null);
		db.close();
		return res;
	}

	/**
	 * Same as updateThumbnail1, but writes the third-slot thumbnail column. Passing null stores
	 * NULL, which getChatList then reads back as a null array.
	 */
	public long updateThumbnail3(int autoId,byte[] Thumbnail3){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(mContext.getString(R.string.chat_file3_thumb),Thumbnail3);
		long res =  db.update(mContext.getString(R.string.Table_chat), cv, mContext.getString(R.string.chat_Auto_Id)+" ="+autoId,null);
		db.close();
		return res;
	}
}
