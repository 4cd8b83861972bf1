package com.evrotia.bookv4.cache;

import com.evrotia.bookv4.annotation.Exclude;
import com.evrotia.bookv4.annotation.Primarykey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按 been 类的字段生成建表、删表语句
 */
public class SQLHelper {

	/**
	 * 建表语句:每个字段一列,列名即字段名,@Primarykey 的字段为主键
	 */
	public static String getCreateTable(String table, Class<?> clazz) {
		// For example, with fields int id (@Primarykey) and String name: "create table if not
		// exists t (id INTEGER primary key, name TEXT)". An existing table is kept as it is, and
		// new fields add no columns.
		StringBuilder sql = new StringBuilder("create table if not exists ");
		sql.append(table).append(" (");
		List<Field> fields = getColumns(clazz);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(field.getName()).append(" ").append(getColumnType(field.getType()));
			// At most one field may carry @Primarykey, since each one adds its own "primary key".
			if (field.isAnnotationPresent(Primarykey.class)) {
				sql.append(" primary key");
			}
		}
		sql.append(")");
		return sql.toString();
	}

	/**
	 * 删表语句
	 */
	public static String getDrapTable(String table) {
		// The table name is inserted as given.
		return "drop table if exists " + table;
	}

	/**
	 * 类里要存进表的字段:不含静态字段和 @Exclude 的字段
	 */
	static List<Field> getColumns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		// Only fields declared in this class, not inherited ones. The column order follows the
		// order reflection returns.
		for (Field field : clazz.getDeclaredFields()) {
			// Synthetic fields, such as an inner class's outer reference, are never columns.
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
					|| field.isAnnotationPresent(Exclude.class)) {
				continue;
			}
			field.setAccessible(true);
			list.add(field);
		}
		return list;
	}

	// 字段类型对应的列类型
	private static String getColumnType(Class<?> type) {
		// Every other type, including boolean and double, becomes TEXT.
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
			return "INTEGER";
		}
		return "TEXT";
	}
}
