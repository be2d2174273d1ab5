/*
 * Reads scenes, their placed models, categories, users, lists, organisations and stored file blobs
 * from a SQLite file opened read-only at construction. The setters only record ordering, limit,
 * search and category-filter state. Each scene query turns that state into one SQL statement, then
 * runs a per-scene model query whose form depends on whether the model table has a string_id
 * column. If the file was missing, db stays null, the querying methods return empty lists, and
 * getFile returns null.
 */
package com.selrifen.androidar.data.management;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.management.SceneFilter.SceneField;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.security.Organisation;
import com.selrifen.androidar.data.representation.security.SceneList;
import com.selrifen.androidar.data.representation.security.User;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DataLoaderLocalSQL extends DataLoader
{
	/**
	 * -1 means no LIMIT clause is added; 0 produces LIMIT 0 and so no scenes.
	 */
	private int sceneLimit = -1;
	/**
	 * NONSPECIFIC and DISTANCE map to no column, so scenes come back in database order.
	 */
	private SceneField orderBy = SceneField.SCENEFIELD_NONSPECIFIC;
	private SceneField searchField = SceneField.SCENEFIELD_NONSPECIFIC;
	private String searchValue = "";
	/**
	 * Null when the file did not exist; every query method checks for this before touching the
	 * database.
	 */
	private SQLiteDatabase db;
	private String dbFileName;
	/**
	 * Category names that a scene's category must equal one of; null or empty turns the filter
	 * off.
	 */
	private List<String> categoryFilter = null;

	/**
	 * Opens the file read-only, so this class cannot write to it; a missing file is only logged,
	 * which leaves db null.
	 */
	public DataLoaderLocalSQL(String dbFilename)
	{
		dbFileName = dbFilename;
		
		File f = new File(dbFileName);
		
		if(f.exists())
		{
			Log.i("Data Loader", "SQL Database found, loading database file");

			db = SQLiteDatabase.openDatabase(dbFileName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		}
		else
		{
			Log.e("Data Loader", "SQL Database file " + dbFileName + " not found, nothing to load");
		}
	}

	@Override
	public List<SceneData> getSceneData()
	{
		String orderByColumn = null;
		
		// Category ordering sorts by category_id, not by category name.
		if(orderBy == SceneField.SCENEFIELD_ID)
		{
			orderByColumn = "scene_id";
		}
		if(orderBy == SceneField.SCENEFIELD_NAME)
		{
			orderByColumn = "name";
		}
		if(orderBy == SceneField.SCENEFIELD_CATEGORY)
			{
			orderByColumn = "category_id";
			}
		
		return getSceneData(orderByColumn);
	}

	/**
	 * Ignores orderBy but still applies the limit, the search term and the category filter.
	 */
	@Override
	public List<SceneData> getAllSceneData()
	{
		return getSceneData(null);
	}

	/**
	 * orderByColumn is spliced into the SQL text, so it must be one of the fixed column names.
	 * User-supplied values go through ? placeholders instead.
	 */
	private List<SceneData> getSceneData(String orderByColumn)
	{
		List<SceneData> sceneData = new ArrayList<SceneData>();
		List<String> queryArgs = new ArrayList<String>();
		
		String limit = "";
		if (sceneLimit > -1)
		{
			limit = "LIMIT " + sceneLimit;
		}

		String orderClause = "";
		if (orderByColumn != null)
		{
			orderClause = " ORDER BY s." + orderByColumn + " COLLATE NOCASE ";
		}
		
		String searchClause = "";
		// The search value is wrapped for substring matching, so "ab" becomes "%ab%". A
		// NONSPECIFIC or DISTANCE search field adds no condition.
		if (searchField == SceneField.SCENEFIELD_ID)
		{
			searchClause = " AND s.scene_id LIKE ? ";
			queryArgs.add("%" + searchValue + "%");
		} else if (searchField == SceneField.SCENEFIELD_NAME)
		{
			searchClause = " AND s.name LIKE ? ";
			queryArgs.add("%" + searchValue + "%");
		}else if (searchField == SceneField.SCENEFIELD_CATEGORY)
		{
			searchClause = " AND c.name LIKE ? ";
			queryArgs.add("%" + searchValue + "%");
		}
		// Placeholders must stay in the same order as queryArgs: the search argument comes first
		// if present, then one per category. For ["Art", "Music"] this appends " AND ( c.name = ?
		// OR c.name = ? ) ", which is ANDed with any search clause.
		if (categoryFilter != null && categoryFilter.size() > 0)
		{
			searchClause += " AND ( c.name = ? ";
			queryArgs.add(String.valueOf(categoryFilter.get(0)));
			for(int i = 1; i < categoryFilter.size(); i++)
			{
				searchClause += " OR c.name = ? ";
				queryArgs.add(String.valueOf(categoryFilter.get(i)));
			}
			searchClause += ") ";
		}
		
		if (db != null)
		{
			// Older databases have no model.string_id column
			boolean modelUseStringID = true; 

			// A throwaway query probes for the column and its cursor is closed at once. An
			// SQLiteException means the column is absent, which selects the older model loader.
			try
			{
				db.rawQuery("SELECT m.string_id FROM model as m", null).close();
			}
			catch(SQLiteException e)
			{
				modelUseStringID = false;
			}


			// The implicit join keeps only scenes whose category_id matches a category row.
			// Clauses are appended in the order SQL needs: extra WHERE conditions, then ORDER BY,
			// then LIMIT.
			Cursor c = db.rawQuery("SELECT s.scene_id, s.name, s.description, c.name, s.latitude, s.longitude FROM scene AS s, category AS c WHERE s.category_id = c.category_id " + searchClause + orderClause + limit, queryArgs.toArray(new String[0]));

			while (c.moveToNext())
			{
				String id = c.getString(0);
				String name = c.getString(1);
				String description = c.getString(2);
				String category = c.getString(3);
				double latitude = c.getDouble(4);
				double longitude = c.getDouble(5);

				// The coordinates are wrapped in a Location whose provider name is a fixed tag.
				Location l = new Location("CREATOR");
				l.setLatitude(latitude);
				l.setLongitude(longitude);

				// The scene_id text must parse as an int; otherwise NumberFormatException ends the
				// whole call.
				SceneData scene = new SceneData(new SceneLocation(l), Integer.parseInt(id), name,
						description, "CREATOR");

				// Each scene costs one extra query to load its models.
				if(modelUseStringID)
					scene.models = getModelData(id);
				else
					scene.models = getModelDataNoStringId(id);

				scene.category = category;
				
				sceneData.add(scene);
			}
			c.close();
		}
		
		return sceneData;
	}

	/**
	 * Turns each model placement's settings into an ordered transform list. A translation is
	 * always added, then X, Y and Z rotations only when nonzero, then a scale only when some axis
	 * differs from 1. For rotation (0, 90, 0) and scale (1, 1, 1), the result is a translation
	 * followed by one Y-axis rotation of 90.
	 */
	private List<ModelData> getModelData(String sceneID)
	{
		List<ModelData> result = new ArrayList<ModelData>();
		
		if (db != null)
		{
			Cursor c = db.rawQuery("SELECT m.model_id, m.string_id, m.name, ms.translation_x, ms.translation_y, ms.translation_z, ms.scale_x, ms.scale_y, ms.scale_z, ms.rotation_x, ms.rotation_y, ms.rotation_z "
					+ "FROM model AS m, model_settings AS ms, scene_has_model AS shm WHERE shm.model_id = m.model_id AND shm.model_settings_id = ms.model_settings_id AND shm.scene_id = ?",
					new String[] {sceneID});
	
			while (c.moveToNext())
			{
				ModelData model = new ModelData();
				
				model.id = c.getString(1);
				
				// A row with a null string_id falls back to the numeric model_id as text.
				if(model.id == null)
				{
					model.id = c.getString(0);
				}
				
				model.name = c.getString(2);
	
				// Translation
				Vector3f translation = new Vector3f(
						(float) c.getDouble(3), 
						(float) c.getDouble(4), 
						(float) c.getDouble(5));
				Transform tTransform = new Transform();
				tTransform.setTranslation(translation);
				model.addTransform(tTransform);
	
				// Rotations
				float rx = (float) c.getDouble(9);
				float ry = (float) c.getDouble(10);
				float rz = (float) c.getDouble(11);
				
				// Each nonzero rotation becomes its own axis-angle transform about a unit axis,
				// always in X, Y, Z order.
				if(rx != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(1, 0, 0));
					rTransform.setRotationAngle(rx);
					model.addTransform(rTransform);
				}
				
				if(ry != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(0, 1, 0));
					rTransform.setRotationAngle(ry);
					model.addTransform(rTransform);
				}
				
				if(rz != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(0, 0, 1));
					rTransform.setRotationAngle(rz);
					model.addTransform(rTransform);
				}
				
				// Scaling
				Vector3f scaling = new Vector3f(
						(float) c.getDouble(6), 
						(float) c.getDouble(7), 
						(float) c.getDouble(8));
				// The scale is compared exactly with 1.0f after the double-to-float cast.
				if(scaling.x() != 1.0f ||
						scaling.y() != 1.0f ||
						scaling.z() != 1.0f)
				{
					Transform sTransform = new Transform();
					sTransform.setScale(scaling);
					model.addTransform(sTransform);
				}
				
				result.add(model);
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * Same transform building as getModelData, but for model tables without string_id. Every
	 * column index after name is one lower, and the id is always model_id.
	 */
	private List<ModelData> getModelDataNoStringId(String sceneID)
	{
		List<ModelData> result = new ArrayList<ModelData>();
		
		if (db != null)
		{
			Cursor c = db.rawQuery("SELECT m.model_id, m.name, ms.translation_x, ms.translation_y, ms.translation_z, ms.scale_x, ms.scale_y, ms.scale_z, ms.rotation_x, ms.rotation_y, ms.rotation_z "
					+ "FROM model AS m, model_settings AS ms, scene_has_model AS shm WHERE shm.model_id = m.model_id AND shm.model_settings_id = ms.model_settings_id AND shm.scene_id = ?",
					new String[] {sceneID});
	
			while (c.moveToNext())
			{
				ModelData model = new ModelData();
				model.id = c.getString(0);
				model.name = c.getString(1);
	
				// Translation
				Vector3f translation = new Vector3f(
						(float) c.getDouble(2), 
						(float) c.getDouble(3), 
						(float) c.getDouble(4));
				Transform tTransform = new Transform();
				tTransform.setTranslation(translation);
				model.addTransform(tTransform);
	
				// Rotations
				float rx = (float) c.getDouble(8);
				float ry = (float) c.getDouble(9);
				float rz = (float) c.getDouble(10);
				
				if(rx != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(1, 0, 0));
					rTransform.setRotationAngle(rx);
					model.addTransform(rTransform);
				}
				
				if(ry != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(0, 1, 0));
					rTransform.setRotationAngle(ry);
					model.addTransform(rTransform);
				}
				
				if(rz != 0)
				{
					Transform rTransform = new Transform();
					rTransform.setRotation(new Vector3f(0, 0, 1));
					rTransform.setRotationAngle(rz);
					model.addTransform(rTransform);
				}
				
				// Scaling
				Vector3f scaling = new Vector3f(
						(float) c.getDouble(5), 
						(float) c.getDouble(6), 
						(float) c.getDouble(7));
				if(scaling.x() != 1.0f ||
						scaling.y() != 1.0f ||
						scaling.z() != 1.0f)
				{
					Transform sTransform = new Transform();
					sTransform.setScale(scaling);
					model.addTransform(sTransform);
				}
				
				result.add(model);
			}
			c.close();
		}
		
		return result;
	}

	/**
	 * Returns every category name in the table's row order. It is not part of the DataLoader
	 * contract, so callers need this concrete type.
	 */
	public List<String> getCategories()
	{
		List<String> categories = new ArrayList<String>();
		
		String[] columns = {"name"};
		
		if(db != null)
		{
			Cursor c = db.query("category", columns, null, null, null, null, null);
		
		
			while (c.moveToNext())
			{
				String name = c.getString(0);
				
				categories.add(name);
			}
			
			c.close();
		}
		
		return categories;
	}

	@Override
	public List<User> getUsers()
	{
		List<User> users = new ArrayList<User>();
		
		String[] columns = {"user_id", "name"};
		
		if(db != null)
		{
			Cursor c = db.query("user", columns, null, null, null, null, null);
		
		
			while (c.moveToNext())
			{
				int id = c.getInt(0);
				String name = c.getString(1);
				
				User user = new User(id, name);
				users.add(user);
			}
			
			c.close();
		}
		
		return users;

	}

	@Override
	public List<SceneList> getSceneLists()
	{
		List<SceneList> sceneLists = new ArrayList<SceneList>();
		
		String[] columns = {"list_id", "name", "owner_id"};
		
		if(db != null)
		{
			// For each list, a nested query on scene_in_list collects its scene ids, so N lists
			// cost N+1 queries.
			Cursor c = db.query("list", columns, null, null, null, null, null);
			
			
			while (c.moveToNext())
			{
				int id = c.getInt(0);
				String name = c.getString(1);
				int owner = c.getInt(2);
				List<Integer> sceneIDs = new ArrayList<Integer>();
				
				String[] sceneColumns = {"scene_id"};
				Cursor sc = db.query("scene_in_list", sceneColumns, "list_id=" + id, null, null, null, null);
				
				while (sc.moveToNext())
				{
					sceneIDs.add(sc.getInt(0));
				}
				
				sc.close();
				
				SceneList sl = new SceneList(id, name, owner, sceneIDs);
				sceneLists.add(sl);
			}
			
			c.close();
		}
		
		return sceneLists;
	}
	
	@Override
	public List<Organisation> getOrganisations()
	{
		List <Organisation> result = new ArrayList<Organisation>();
		
		String[] columns = {"organisation_id", "name"};
		
		if(db != null)
		{
			// Each organisation row triggers two more queries, one for member user ids and one for
			// list ids. Both cursors are closed before the next row is read.
			Cursor c = db.query("organisation", columns, null, null, null, null, null);
			
			while(c.moveToNext())
			{
				int id = c.getInt(0);
				String name = c.getString(1);
				
				List<Integer> members = new ArrayList<Integer>();
				List<Integer> lists = new ArrayList<Integer>();
				
				
				String[] memberColumns = {"user_id"};
				Cursor memberCursor = db.query("user_memberof_organisation", memberColumns, "organisation_id=" + id, null, null, null, null);
				
				while(memberCursor.moveToNext())
				{
					int uid = memberCursor.getInt(0);
					members.add(uid);
				}
				
				memberCursor.close();
				
				String[] listColumns = {"list_id"};
				Cursor listCursor = db.query("list_belongsto_organisation", listColumns, "organisation_id=" + id, null, null, null, null);
				
				while(listCursor.moveToNext())
				{
					int lid = listCursor.getInt(0);
					lists.add(lid);
				}
				
				listCursor.close();
				
				Organisation o = new Organisation(id, name, members, lists);
				result.add(o);
			}
			
			c.close();
		}
		
		return result;
		
	}
	
	
	/**
	 * Closes the database only when the garbage collector finalizes this object; until then it
	 * stays open.
	 */
	@Override
	public void finalize()
	{
		if (db != null)
		{
			db.close();
		}
	}

	@Override
	public void setSceneLimit(int numberOfScenes)
	{
		sceneLimit = numberOfScenes;
	}

	@Override
	public void saveSceneData(User currentUser, SceneData newSceneData)
	{
		// Not implemented.
	}

	@Override
	public void saveUserData(User newUser)
	{
		// Not implemented.
	}

	/**
	 * Returns the blob from the file row with a matching name. If several rows match, the last one
	 * read wins; null comes back when none match or db is null.
	 */
	@Override
	public InputStream getFile(String fileValue)
	{
		ByteArrayInputStream aReturn = null;
		
		byte[] data = null;
		
		if (db != null)
		{
			Cursor c = db.rawQuery("SELECT data FROM file WHERE file.name = ?", new String[] {String.valueOf(fileValue)});
			while (c.moveToNext())
			{
				data = c.getBlob(0);
			}
			c.close();
			if(data != null)
			{
				aReturn = new ByteArrayInputStream(data); 
			}
		}
		
		return aReturn;
	}

	@Override
	public void setOrdering(SceneField field)
	{
		orderBy = field;
	}

	/**
	 * Only recorded here; it takes effect on the next getSceneData or getAllSceneData call.
	 */
	@Override
	public void setSearchTerm(SceneField field, String value)
	{
		searchField = field;
		searchValue = value;
	}

	@Override
	public List<String> getFileNames()
	{
		return null;
	}
	
	/**
	 * The list is held by reference, so later changes to it affect subsequent queries.
	 */
	public void setCategoryFilter(List<String> categories)
	{
		categoryFilter = categories;
	}

}
