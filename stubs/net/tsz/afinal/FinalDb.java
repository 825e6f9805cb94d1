// Stand-in for the afinal library's FinalDb (not served by any registry): a small ORM on
// android.database.sqlite. One database file (afinal.db) per app; a class's table is made on first
// use, named by @Table(name) or the class name with '.' -> '_'. Columns are the declared fields of
// the types the stored classes use (String, Integer, Double, double) not marked @Transient; the
// Integer field "id" is the primary key; a @ManyToOne(column) field is stored as that column holding
// the referenced object's id and read back as an object carrying only that id; a @OneToMany(manyColumn)
// field gets a OneToManyLazyLoader whose getList() reads the rows whose manyColumn holds the owner's id.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import net.tsz.afinal.annotation.sqlite.ManyToOne;
import net.tsz.afinal.annotation.sqlite.OneToMany;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.OneToManyLazyLoader;

public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();
	private final SQLiteDatabase db;
	private final Set<Class<?>> made = new HashSet<Class<?>>();

	/** Mapping of one class: table name, id field, column fields and @OneToMany fields. */
	private static class Entity {
		String table;
		Field id;
		List<Field> columns = new ArrayList<Field>();
		List<Field> lazy = new ArrayList<Field>();
	}

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** One shared instance per database file (so per app). */
	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		FinalDb fd = dbs.get(path);
		if (fd == null || !fd.db.isOpen()) {
			fd = new FinalDb(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			dbs.put(path, fd);
		}
		return fd;
	}

	/** Inserts the object; an id already set is kept, a missing one is given by sqlite. */
	public void save(Object o) {
		insert(o);
	}

	/** Inserts the object and sets the id sqlite gave it on the object. */
	public boolean saveBindId(Object o) {
		long rowId = insert(o);
		if (rowId == -1)
			return false;
		set(entity(o.getClass()).id, o, Integer.valueOf((int) rowId));
		return true;
	}

	public void update(Object o) {
		Entity e = table(o.getClass());
		ContentValues cv = values(o, e);
		cv.remove(e.id.getName());
		db.update(e.table, cv, "id=?", new String[] { String.valueOf(get(e.id, o)) });
	}

	public void delete(Object o) {
		Entity e = table(o.getClass());
		db.delete(e.table, "id=?", new String[] { String.valueOf(get(e.id, o)) });
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz).table, null, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "id=?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The where text is appended as given; null reads all rows. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, where);
	}

	private long insert(Object o) {
		Entity e = table(o.getClass());
		ContentValues cv = values(o, e);
		if (get(e.id, o) == null)
			cv.remove(e.id.getName());
		return db.insert(e.table, null, cv);
	}

	private <T> List<T> query(Class<T> clazz, String where, String... args) {
		Entity e = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + e.table + (where == null ? "" : " WHERE " + where), args);
		try {
			while (c.moveToNext()) {
				T o = newInstance(clazz);
				for (Field f : e.columns) {
					int i = c.getColumnIndex(column(f));
					if (i < 0 || c.isNull(i))
						continue;
					if (f.isAnnotationPresent(ManyToOne.class)) {
						Object ref = newInstance(f.getType());
						Field refId = entity(f.getType()).id;
						set(refId, ref, read(c, i, refId.getType()));
						set(f, o, ref);
					} else {
						set(f, o, read(c, i, f.getType()));
					}
				}
				for (Field f : e.lazy)
					set(f, o, loader(f, get(e.id, o)));
				list.add(o);
			}
		} finally {
			c.close();
		}
		return list;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private OneToManyLazyLoader loader(Field f, final Object ownerId) {
		final Class<?> many = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[1];
		final String col = f.getAnnotation(OneToMany.class).manyColumn();
		return new OneToManyLazyLoader(new Callable<List>() {
			public List call() {
				return query(many, col + "=?", String.valueOf(ownerId));
			}
		});
	}

	/** The class's mapping, with its table made if this database has not made it yet. */
	private synchronized Entity table(Class<?> clazz) {
		Entity e = entity(clazz);
		if (made.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(e.table).append(" (");
			for (Field f : e.columns) {
				Class<?> t = f.getType();
				sql.append(f == e.columns.get(0) ? "" : ", ").append(column(f)).append(' ');
				sql.append(f == e.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : t == String.class ? "TEXT"
						: t == Double.class || t == double.class ? "REAL" : "INTEGER");
			}
			db.execSQL(sql.append(')').toString());
		}
		return e;
	}

	private static synchronized Entity entity(Class<?> clazz) {
		Entity e = entities.get(clazz);
		if (e != null)
			return e;
		e = new Entity();
		Table t = clazz.getAnnotation(Table.class);
		e.table = t != null ? t.name() : clazz.getName().replace('.', '_');
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class))
				continue;
			f.setAccessible(true);
			if (f.isAnnotationPresent(OneToMany.class))
				e.lazy.add(f);
			else if (simple(f.getType()) || f.isAnnotationPresent(ManyToOne.class))
				e.columns.add(f);
			// Only a field named id becomes the key in this stub, unlike afinal, which also takes
			// a field marked @Id or one named _id.
			if (f.getName().equals("id"))
				e.id = f;
		}
		entities.put(clazz, e);
		return e;
	}

	private static boolean simple(Class<?> t) {
		return t == String.class || t == Integer.class || t == Double.class || t == double.class;
	}

	private static String column(Field f) {
		ManyToOne m = f.getAnnotation(ManyToOne.class);
		return m != null ? m.column() : f.getName();
	}

	private static ContentValues values(Object o, Entity e) {
		ContentValues cv = new ContentValues();
		for (Field f : e.columns) {
			Object v = get(f, o);
			if (v != null && f.isAnnotationPresent(ManyToOne.class))
				v = get(entity(f.getType()).id, v);
			String col = column(f);
			if (v == null)
				cv.putNull(col);
			else if (v instanceof Double)
				cv.put(col, (Double) v);
			else if (v instanceof Integer)
				cv.put(col, (Integer) v);
			else
				cv.put(col, (String) v);
		}
		return cv;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == Integer.class)
			return c.getInt(i);
		return c.getDouble(i);
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
