/*
 * Stand-in for the afinal SDK's FinalDb: keeps plain entity objects in the app's SQLite database
 * "afinal.db". Each entity class gets a table named after the class (dots as underscores) with one
 * column per non-static String, int, long, float, double or boolean field (boxed types too). The
 * field marked @Id, else the field named id, is the primary key; an int or long key is
 * AUTOINCREMENT, and a key left at 0 is filled in by save. Values are bound as parameters; the
 * where clauses callers give are used as given, and an empty one means every row.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";

	private final SQLiteDatabase db;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private FinalDb(Context context) {
		db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * Each call here opens the database again and starts with an empty table cache. afinal's
	 * create instead hands back one shared FinalDb per database name.
	 */
	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		Table table = table(entity.getClass());
		ContentValues values = table.values(entity, !table.autoKey || table.keyValue(entity) != 0);
		long rowId = db.insert(table.name, null, values);
		// Unlike afinal's save, which leaves the entity's key as it is (its saveBindId is the call
		// that writes it back), this save writes the new row id into a numeric key left at 0. For
		// example, the first save into an empty table sets id to 1. A failed insert returns -1 and
		// leaves the key at 0.
		if (table.autoKey && table.keyValue(entity) == 0 && rowId != -1) {
			table.setKey(entity, rowId);
		}
	}

	public void update(Object entity) {
		Table table = table(entity.getClass());
		db.update(table.name, table.values(entity, false), table.keyWhere(),
				new String[] { table.keyString(entity) });
	}

	public void delete(Object entity) {
		Table table = table(entity.getClass());
		db.delete(table.name, table.keyWhere(), new String[] { table.keyString(entity) });
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		Table table = table(clazz);
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table.name, null, where(strWhere), null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				list.add(clazz.cast(table.read(cursor)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz).name, where(strWhere), null);
	}

	private static String where(String strWhere) {
		return strWhere == null || strWhere.trim().length() == 0 ? null : strWhere;
	}

	private Table table(Class<?> clazz) {
		Table table = tables.get(clazz);
		if (table == null) {
			table = new Table(clazz);
			db.execSQL(table.createSql());
			tables.put(clazz, table);
		}
		return table;
	}

	private static class Table {
		final Class<?> clazz;
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field key;
		String keyColumn;
		boolean autoKey;

		Table(Class<?> clazz) {
			this.clazz = clazz;
			this.name = clazz.getName().replace('.', '_').replace('$', '_');
			Field named = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
							|| columnType(field.getType()) == null) {
						continue;
					}
					field.setAccessible(true);
					Id id = field.getAnnotation(Id.class);
					String column = field.getName();
					if (id != null && id.column().length() > 0) {
						column = id.column();
					}
					if (id != null && key == null) {
						key = field;
						keyColumn = column;
					} else if (named == null && "id".equals(field.getName())) {
						named = field;
					}
					fields.add(field);
					columns.add(column);
				}
			}
			if (key == null && named != null) {
				key = named;
				keyColumn = named.getName();
			}
			Class<?> keyType = key == null ? null : key.getType();
			autoKey = keyType == int.class || keyType == Integer.class || keyType == long.class
					|| keyType == Long.class;
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(columns.get(i)).append(' ').append(columnType(field.getType()));
				if (field == key) {
					sb.append(autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			return sb.append(')').toString();
		}

		ContentValues values(Object entity, boolean withKey) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				if (field == key && !withKey) {
					continue;
				}
				Object value = get(field, entity);
				String column = columns.get(i);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Number) {
					if (value instanceof Float || value instanceof Double) {
						values.put(column, ((Number) value).doubleValue());
					} else {
						values.put(column, ((Number) value).longValue());
					}
				} else {
					values.put(column, value.toString());
				}
			}
			return values;
		}

		String keyWhere() {
			if (key == null) {
				throw new IllegalArgumentException(clazz.getName() + " has no @Id or id field");
			}
			return keyColumn + "=?";
		}

		String keyString(Object entity) {
			return String.valueOf(get(key, entity));
		}

		long keyValue(Object entity) {
			Object value = get(key, entity);
			return value == null ? 0 : ((Number) value).longValue();
		}

		void setKey(Object entity, long rowId) {
			Class<?> type = key.getType();
			set(key, entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}

		Object read(Cursor cursor) {
			Object entity;
			try {
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + clazz.getName(), e);
			}
			for (int i = 0; i < fields.size(); i++) {
				int index = cursor.getColumnIndex(columns.get(i));
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Field field = fields.get(i);
				Class<?> type = field.getType();
				Object value;
				if (type == String.class) {
					value = cursor.getString(index);
				} else if (type == int.class || type == Integer.class) {
					value = cursor.getInt(index);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(index);
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(index);
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(index);
				} else {
					value = cursor.getInt(index) != 0;
				}
				set(field, entity, value);
			}
			return entity;
		}

		private static String columnType(Class<?> type) {
			if (type == String.class) {
				return "TEXT";
			}
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class
					|| type == boolean.class || type == Boolean.class) {
				return "INTEGER";
			}
			if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
				return "REAL";
			}
			return null;
		}

		private static Object get(Field field, Object entity) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		private static void set(Field field, Object entity, Object value) {
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
