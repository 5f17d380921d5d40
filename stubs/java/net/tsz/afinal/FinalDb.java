// Stand-in for afinal (served by no registry here): objects in Android's SQLite, a table per class and
// a column per String field. Values go as parameters; the where strings are used as given.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {

	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	private List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		List<String> columns = new ArrayList<String>();
		for (Field f : clazz.getDeclaredFields()) {
			if (f.getType() == String.class) {
				f.setAccessible(true);
				fields.add(f);
				columns.add("\"" + f.getName() + "\"");
			}
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName() + " (" + String.join(",", columns) + ")");
		return fields;
	}

	public void save(Object entity) {
		List<Field> fields = fields(entity.getClass());
		String[] columns = new String[fields.size()];
		Object[] values = new Object[columns.length];
		try {
			for (int i = 0; i < columns.length; i++) {
				columns[i] = "\"" + fields.get(i).getName() + "\"";
				values[i] = fields.get(i).get(entity);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.execSQL("INSERT INTO " + entity.getClass().getSimpleName() + " (" + String.join(",", columns) + ") VALUES ("
				+ "?,".repeat(columns.length - 1) + "?)", values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, "1");
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		List<Field> fields = fields(clazz);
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
		fields(clazz);
		db.execSQL("DELETE FROM " + clazz.getSimpleName() + " WHERE " + where);
	}
}
