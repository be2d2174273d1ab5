package com.selrifen.equar;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Makes the scene database DataManager reads (DataManager.DB_FULL_PATH) from the data shipped in
 * the app's assets: data/schema.sql holds the tables, and each table's rows are in
 * data/&lt;table&gt;.tsv, a header line of column names and one tab-separated row per line.
 */
public class DataBaseHelper {

	private static final String ASSET_DATA_ROOT = "data";
	private static final String SCHEMA_FILE = ASSET_DATA_ROOT + "/schema.sql";

	private Context mContext;

	public DataBaseHelper(Context context) {
		mContext = context;
	}

	/**
	 * Builds the database when it is missing, or always when overwrite is set (an existing file
	 * is replaced). Rows are inserted with their values as statement parameters.
	 */
	public void createDataBase(boolean overwrite) throws IOException {
		File dbFile = new File(DataManager.DB_FULL_PATH);
		if (dbFile.exists() && !overwrite) {
			return;
		}

		File dbDir = dbFile.getParentFile();
		if (!dbDir.isDirectory() && !dbDir.mkdirs()) {
			throw new IOException("Cannot create " + dbDir);
		}
		if (dbFile.exists() && !dbFile.delete()) {
			throw new IOException("Cannot replace " + dbFile);
		}

		AssetManager assets = mContext.getAssets();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		boolean created = false;
		try {
			db.beginTransaction();
			for (String statement : readAsset(assets, SCHEMA_FILE).split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			for (String fileName : assets.list(ASSET_DATA_ROOT)) {
				if (fileName.endsWith(".tsv")) {
					insertRows(db, fileName.substring(0, fileName.length() - 4),
							readAsset(assets, ASSET_DATA_ROOT + "/" + fileName));
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			created = true;
		} catch (RuntimeException e) {
			throw new IOException("Cannot create database: " + e.getMessage(), e);
		} finally {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
			if (!created) {
				dbFile.delete();
			}
		}
	}

	private static void insertRows(SQLiteDatabase db, String table, String text) {
		String[] lines = text.split("\n");
		String[] columns = lines[0].trim().split("\t");
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (" + lines[0].trim().replace('\t', ',') + ") VALUES (?");
		for (int i = 1; i < columns.length; i++) {
			sql.append(",?");
		}
		SQLiteStatement insert = db.compileStatement(sql.append(")").toString());
		for (int l = 1; l < lines.length; l++) {
			if (lines[l].trim().length() == 0) {
				continue;
			}
			String[] values = lines[l].replace("\r", "").split("\t", -1);
			insert.clearBindings();
			for (int i = 0; i < columns.length; i++) {
				// A missing or empty field is stored as NULL.
				if (i < values.length && values[i].length() > 0) {
					insert.bindString(i + 1, values[i]);
				} else {
					insert.bindNull(i + 1);
				}
			}
			insert.executeInsert();
		}
		insert.close();
	}

	private static String readAsset(AssetManager assets, String path) throws IOException {
		InputStream is = assets.open(path);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			return text.toString();
		} finally {
			is.close();
		}
	}
}
