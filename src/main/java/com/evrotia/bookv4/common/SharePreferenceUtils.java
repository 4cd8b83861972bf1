/*
 * Static helpers over Android SharedPreferences in private mode. The key argument names the
 * preference file and writekey names the entry inside it, while the short forms use one string for
 * both. Writes go through Editor.commit, so they run synchronously and the returned boolean is the
 * commit result. Most methods return false, null or 0 without touching storage when context or key
 * is null. The reflective put, get and clear use an object's class simple name as the file and
 * each declared field as an entry, so a class round-trips only through that trio.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.Map;

public class SharePreferenceUtils {

	public static final String TXT_PLUG = "txt_plug";
	public static final String UMD_PLUG = "umd_plug";
	public static final String PDF_PLUG = "pdf_plug";
	public static final String TRANSCODING_PLUG = "transcoding_plug"; // 转码插件
	public static final String EPUB_PLUG = "epub_plug";
	public static final String NATIVE_PLUG = "native_plug";
	public static final String NATIVE_PLUG_ID = "native_plug_id";
	public static final String THEME_PLUG = "theme_plug";
	public static final String FONT_PLUG = "font_plug";
	public static final String VOICEBOOK_PLUG = "voicebook_plug"; // 语音插件

	public static final String BOOKSELF_FIRST = "bookself_first";
	public static final String BOOKRACK = "bookrack";
	public static final String BOOKRACK_STYLE = "bookrack_style";
	public static final String BOOKRACK_LIST_OR_GRID = "bookrack_list_or_grid";
	/** 跳转书籍 */
	public static final String CURRENT_READ = "CURRENT_READ";
	/** 更新书架 */
	public static final String REFRESH_BOOKRACK = "refresh_bookrack";
	/** 在线更新书籍数量 */
	public static final String UPDATE_BOOKS_COUNT = "update_books_count";
	public static final String BOOKS_UPDATE_TIPS = "books_update_tips";
	/** 更新购买记录 */
	public static final String REFRESH_ORDER_WITH_NET = "refresh_order_with_net";
	/** 更新阅读记录 */
	public static final String REFRESH_RECORD_WITH_NET = "refresh_record_with_net";
	/** 更新网络收藏 */
	public static final String REFRESH_COLLECT_WITH_NET = "refresh_collect_with_net";
	/** 更新离线下载 */
	public static final String REFRESH_OFFLINE_WITH_NET = "refresh_offline_with_net";
	/** 更新tips */
	public static final String REFRESH_CURRENT_TIPS = "refresh_current_tips";
	/** 第一次登陆显示tips */
	public static final String FIRST_LEAD_TIPS_3_2 = "first_3_2";
	public static final String REFRESH_LEAD_TIPS = "refresh_lead_tips";
	public static final String FIRST_CURRENT_TIPS_3_2 = "first_current_3_2";

	public static final String USER_CONFING = "USER_CONFIG";
	public static final String USER_CONFING_IS_AUTO_BUY = "IS_AUTO_BUY";
	public static final String USER_CONFING_IS_USE_DOUDOU = "IS_USE_DOUDOU";
	public static final String USER_CONFING_ADVANCE_READ = "ADVACNED_READ";
	

	/**
	 * Stores value in the file named key under the same key, the counterpart of getString(context,
	 * key).
	 */
	public static boolean putString(Context context, String key, String value) {
		return putString(context, key, key, value);
	}

	/**
	 * A null value is refused rather than written, so this method cannot clear an entry and
	 * returns false instead.
	 */
	public static boolean putString(Context context, String key,
			String writekey, String value) {
		if (value != null && key != null && context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.edit().putString(writekey, value).commit();
		}
		return false;
	}

	/**
	 * Returns commit's result, which is false when the disk write fails as well as when context or
	 * key is null.
	 */
	public static boolean putInt(Context context, String key,
			String writekey, int value) {
		if (key != null && context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.edit().putInt(writekey, value).commit();
		}
		return false;
	}

	public static boolean putLong(Context context, String key,
			String writekey, long value) {
		if (key != null && context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.edit().putLong(writekey, value).commit();
		}
		return false;
	}

	public static boolean putBoolean(Context context, String key,
			String writekey, boolean value) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.edit().putBoolean(writekey, value).commit();
		}
		return false;
	}

	/**
	 * A missing entry and a null context or key all read as false, so a caller cannot tell a
	 * stored false from an absent one.
	 */
	public static boolean getBoolean(Context context, String key,
			String writekey) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getBoolean(writekey, false);
		}
		return false;
	}

	/**
	 * Reads the entry named key from the file named key, matching the two-argument putString, and
	 * returns null when it is missing.
	 */
	public static String getString(Context context, String key) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getString(key, null);
		}
		return null;
	}

	/**
	 * value is the fallback both for a missing entry and for a null context or key.
	 */
	public static String getString(Context context, String key, String value,
			boolean isAll) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getString(key, value);
		}
		return value;
	}

	public static String getString(Context context, String key, String writekey) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getString(writekey, null);
		}
		return null;
	}

	/**
	 * value is the default only when storage is reached; a null context or key returns 0 instead.
	 */
	public static int getInt(Context context, String key, String writekey,
			int value) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getInt(writekey, value);
		}
		return 0;
	}

	/**
	 * Missing entries and null inputs both give 0.
	 */
	public static long getLong(Context context, String key, String writekey) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getLong(writekey, 0);
		}
		return 0;
	}

	/**
	 * Returns every entry of the file with its stored type, such as ints and booleans as well as
	 * strings.
	 */
	public static Map<String, ?> getAllString(Context context, String key) {
		if (context != null && key != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					key, Context.MODE_PRIVATE);
			return prefs.getAll();
		}
		return null;
	}

	/**
	 * context must be non-null because it is used without a check; every entry of the file named
	 * key is removed.
	 */
	public static void clearString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}

	/**
	 * 通过实体类存储sharepreference
	 */
	public static <T> boolean put(Context context, T obj) {
		// Stays false if reflection throws, although fields handled before the exception have
		// already been committed.
		boolean flag = false;
		if (obj != null && context != null) {
			try {
				SharedPreferences prefs = context.getSharedPreferences(
						obj.getClass().getSimpleName(),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// getDeclaredFields covers static as well as instance fields of this class, but
				// none inherited from a superclass.
				Field[] fields = obj.getClass().getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					Object fieldValue = field.get(obj);
					// Null field values are skipped, so an entry saved by an earlier put stays in
					// place.
					if (fieldValue != null) {
						Class<?> type = field.getType();
						String name = field.getName();
						// Only int, String, long, double and float fields (and their wrappers) are
						// stored; boolean and any other type is left out without notice.
						if (int.class.equals(type)
								|| Integer.class.equals(type)) {
							editor.putInt(name, (Integer) fieldValue);
						}

						else if (String.class.equals(type)) {
							editor.putString(name, String.valueOf(fieldValue));
						}

						else if (long.class.equals(type)
								|| Long.class.equals(type)) {
							editor.putLong(name, (Long) fieldValue);
						}

						else if (double.class.equals(type)
								|| Double.class.equals(type)) {
							// Doubles are stored as text because SharedPreferences has no double
							// type, and get parses them back with Double.valueOf.
							editor.putString(name, String.valueOf(fieldValue));
						}

						else if (float.class.equals(type)
								|| Float.class.equals(type)) {
							editor.putFloat(name, (Float) fieldValue);
						}
						// Committing inside the loop writes each stored field to disk separately.
						editor.commit();
					}
				}
				flag = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 根据clazz获得本地sharepreference，返回T
	 */
	public static <T> T get(Context context, Class<T> clazz) {
		if (clazz != null && context != null) {
			try {
				SharedPreferences prefs = context.getSharedPreferences(
						clazz.getSimpleName(), Context.MODE_PRIVATE);
				// Needs an accessible no-argument constructor; otherwise the exception is caught
				// and the method returns null.
				T t = clazz.newInstance();
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					String name = field.getName();

					if (int.class.equals(type)
							|| Integer.class.equals(type)) {
						// -2001 marks a missing entry, so a field whose stored value is exactly
						// -2001 keeps the value its constructor gave it; the long and float
						// branches use the same marker.
						int intValue = prefs.getInt(name, -2001);
						if (intValue != -2001) {
							field.set(t, intValue);
						}
					}
					/** 判断String */
					else if (String.class.equals(type)) {
						String stringValue = prefs.getString(name, null);
						if (stringValue != null) {
							field.set(t, stringValue);
						}
					}
					/** 判断是否为long类型 */
					else if (long.class.equals(type)
							|| Long.class.equals(type)) {
						long longValue = prefs.getLong(name, -2001l);
						if (longValue != -2001l) {
							field.set(t, longValue);
						}
					}
					/** 判断是否为double类型 */
					else if (double.class.equals(type)
							|| Double.class.equals(type)) {
						// Reads back the text form that put wrote for double fields.
						String doubleValue = prefs.getString(name, null);
						if (doubleValue != null) {
							field.set(t, Double.valueOf(doubleValue));
						}
					}
					/** 判断是否为float类型 */
					else if (float.class.equals(type)
							|| Float.class.equals(type)) {
						float floatValue = prefs.getFloat(name, -2001f);
						if (floatValue != -2001f) {
							field.set(t, floatValue);
						}
					}

				}
				return t;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据clazz来清除本地sharepreference
	 */
	public static <T> boolean clear(Context context, Class<T> clazz) {
		// Empties the file named after clazz's simple name, so classes with the same simple name
		// in different packages share one file.
		boolean isClear = false;
		if (clazz != null && context != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					clazz.getSimpleName(), Context.MODE_PRIVATE);
			return prefs.edit().clear().commit();
		}
		return isClear;
	}
}
