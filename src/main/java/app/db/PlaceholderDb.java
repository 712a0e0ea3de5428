/*
 * Empty class; DatabaseManager.getKey declares it as its return type.
 */
package app.db;

public class PlaceholderDb {
}
