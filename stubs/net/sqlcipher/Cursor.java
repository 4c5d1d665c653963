// Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher), the type
// its SQLiteDatabase.rawQuery returns; see database/SQLiteDatabase.java.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
