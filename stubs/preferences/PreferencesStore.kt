// Stand-in for the shared preferences plugin's store, whose preferences file LazyProvider names.
package preferences

class PreferencesStore
