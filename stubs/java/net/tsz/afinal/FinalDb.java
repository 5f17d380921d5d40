// Stand-in for afinal (served by no registry here): a SQLite table per class, a column per String field.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	private Map<String, Field> columns(Class<?> clazz) {
		Map<String, Field> columns = new LinkedHashMap<String, Field>();
		for (Field f : clazz.getDeclaredFields()) {
			// Only String fields become columns in this stub, unlike afinal's FinalDb, which also
			// maps numeric, boolean and date fields.
			if (f.getType() == String.class) {
				f.setAccessible(true);
				columns.put("\"" + f.getName() + "\"", f);
			}
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName() + " (" + String.join(",", columns.keySet()) + ")");
		return columns;
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<String, Field> column : columns(entity.getClass()).entrySet()) {
				values.put(column.getKey(), (String) column.getValue().get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(entity.getClass().getSimpleName(), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, "1");
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		Iterable<Field> fields = columns(clazz).values();
		try (Cursor c = db.rawQuery("SELECT * FROM " + clazz.getSimpleName() + " WHERE " + where, null)) {
			while (c.moveToNext()) {
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					f.set(item, c.getString(c.getColumnIndexOrThrow(f.getName())));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		columns(clazz);
		db.execSQL("DELETE FROM " + clazz.getSimpleName() + " WHERE " + where);
	}
}
