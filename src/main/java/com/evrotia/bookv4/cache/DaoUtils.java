package com.evrotia.bookv4.cache;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * been 对象与数据库行之间的转换(按字段名对应列名)
 */
public class DaoUtils {

	/**
	 * 对象转成 ContentValues,用于 insert/replace
	 */
	public static ContentValues object2ContentValues(Object obj) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		// Uses the same field list as the CREATE statement, so keys match column names.
		for (Field field : SQLHelper.getColumns(obj.getClass())) {
			String name = field.getName();
			Object value = field.get(obj);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	/**
	 * 把查询结果的每一行转成一个对象,读完关闭 cursor
	 */
	public static <T> List<T> cursor2ObjectList(Cursor cursor, Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		try {
			List<Field> fields = SQLHelper.getColumns(clazz);
			while (cursor.moveToNext()) {
				// The class needs a no-argument constructor.
				T obj = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// A missing column or a NULL value leaves the field at its default.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					// Only int, long and String are read back. Fields of other types keep their
					// defaults even though they were written.
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(obj, cursor.getInt(index));
					} else if (type == long.class || type == Long.class) {
						field.set(obj, cursor.getLong(index));
					} else if (type == String.class) {
						field.set(obj, cursor.getString(index));
					}
				}
				list.add(obj);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
