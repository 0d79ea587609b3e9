/*
 * Groups contact entries into sections keyed by the upper-cased first letter of each display name,
 * and keeps a second, filtered copy of those sections. Callers read sections through a projection:
 * the filtered map while a filter is active, otherwise the full map. Section keys are copied into
 * an array under a lock so callers can look them up by position. Each setFilter call first updates
 * the filtered map through the inner ContactsFilter and then rebuilds that key array. Reading keys
 * before the rebuild would return positions from the old projection.
 */
package unique.packagename.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unique.packagename.util.StringUtils;

public class ContactsContainer {

	/**
	 * Snapshot of the current projection's keys in map order, so position i maps to the i-th
	 * section; guarded by keysLock.
	 */
	private Character[] keys;
	private Object keysLock = new Object();

	/**
	 * Insertion-ordered, so sections follow the order in which each first letter first appears in
	 * the input array.
	 */
	final LinkedHashMap<Character, ArrayList<ContactEntry>> mContactsMap = new LinkedHashMap<Character, ArrayList<ContactEntry>>();
	ContactsFilter mFilter = new ContactsFilter();
	/**
	 * Holds only the groups that have at least one match under the current filter; it is emptied
	 * when the filter is cleared.
	 */
	LinkedHashMap<Character, ArrayList<ContactEntry>> mFilteredMap = new LinkedHashMap<Character, ArrayList<ContactEntry>>();

	public ContactsContainer(ContactEntry[] contacts) {
		init(contacts);
	}

	private void init(ContactEntry[] contacts) {
		rebuildContacts(contacts);
	}

	/**
	 * Entries with an empty display name are skipped and never appear in any section. For example,
	 * "anna", "Bob", "alex" give keys A then B, with A holding anna and alex.
	 */
	private void rebuildContacts(ContactEntry[] contacts) {
		for (ContactEntry e : contacts) {
			final String displayName = e.getDisplayName();
			if (displayName.length() > 0) {
				Character ch = applyKeyRules(displayName.charAt(0));
				final ArrayList<ContactEntry> items = mContactsMap.get(ch);
				if (items != null) {
					items.add(e);
				} else {
					final ArrayList<ContactEntry> newList = new ArrayList<ContactEntry>();
					newList.add(e);
					mContactsMap.put(ch, newList);
				}
			}
		}

		// The filtered map must be emptied before building the key cache, because isFiltered also
		// treats a non-empty filtered map as active.
		mFilter.init();
		buildKeysCache();
	}

	final char applyKeyRules(Character ch) {
		return Character.toUpperCase(ch);
	}

	/**
	 * Every section lookup goes through here, so the key cache and the group lookups always read
	 * the same map.
	 */
	private LinkedHashMap<Character, ArrayList<ContactEntry>> getContactsProjection() {
		return mFilter.isFiltered() ? mFilteredMap : mContactsMap;
	}

	/**
	 * Called after every change to either map; getGroupKey and getGroupKeySize read only this
	 * array, not the maps.
	 */
	private void buildKeysCache() {
		synchronized (keysLock) {
			keys = new Character[getContactsProjection().size()];
			int i = 0;
			for (Character ch : getContactsProjection().keySet()) {
				keys[i] = ch;
				i++;
			}
		}
	}

	public int getGroupKeySize() {
		synchronized (keysLock) {
			return keys.length;
		}
	}

	public Character getGroupKey(int position) {
		synchronized (keysLock) {
			return keys[position];
		}
	}

	public ArrayList<ContactEntry> getGroup(Character ch) {
		return getContactsProjection().get(ch);
	}

	public int getGroupsCount() {
		return getContactsProjection().size();
	}

	public boolean isFiltered() {
		return mFilter.isFiltered();
	}

	public LinkedHashMap<Character, ArrayList<ContactEntry>> getFiltered() {
		return mFilteredMap;
	}

	@Deprecated
	public ContactEntry[] getAll() {
		return null;
	}

	/**
	 * The order matters: the filter changes which map is projected, and only then can the key
	 * array match it.
	 */
	public void setFilter(String patternFilter, int typeFilter) {
		mFilter.filter(patternFilter, typeFilter);
		buildKeysCache();
	}

	class ContactsFilter {

		private String mFilterPattern;
		private int mTypeFilter;

		ContactsFilter() {
			mFilterPattern = "";
			mTypeFilter = 0;
		}

		public void init() {
			mFilteredMap.clear();
		}

		/**
		 * A null pattern is treated as empty. An empty pattern with type 0 clears the filter;
		 * anything else recomputes the filtered map. The pattern and type are stored only after
		 * filtering, so the reuse check compares against the previous call.
		 */
		final void filter(String patternFilter, int typeFilter) {

			if (patternFilter == null) {
				patternFilter = "";
			}

			if ("".equals(patternFilter) && (typeFilter == 0)) {
				// Entries get their filter reset only if a pattern was active before; when only a
				// type filter was active, the filtered map is just emptied.
				clearFiltered(!"".equals(mFilterPattern));
			} else {
				if (canUsePreviousResults(patternFilter, typeFilter))
					filterItems(patternFilter, typeFilter, mFilteredMap);
				else
					filterItems(patternFilter, typeFilter, mContactsMap);
			}

			mFilterPattern = patternFilter;
			mTypeFilter = typeFilter;
		}

		/**
		 * When the new pattern extends the previous non-empty one and the type is unchanged, the
		 * matches can only shrink, so filtering the earlier results is enough.
		 */
		private boolean canUsePreviousResults(String patternFilter, int typeFilter) {
			return !mFilterPattern.equals("") && patternFilter.startsWith(mFilterPattern) && typeFilter == mTypeFilter
					&& !patternGroupsCountChanged(patternFilter);
		}

		private boolean patternGroupsCountChanged(String patternFilter) {
			final String[] groups_old = mFilterPattern.split(" ");
			final String[] groups_new = patternFilter.split(" ");
			final boolean changed = groups_old.length == groups_new.length ? true : false;
			return changed;
		}

		/**
		 * Each filtered entry gets an empty pattern with the stored type before the map is
		 * emptied, so it drops its previous match state.
		 */
		private void clearFiltered(boolean resetEntries) {
			if (resetEntries) {
				for (ArrayList<ContactEntry> entries : mFilteredMap.values()) {
					for (ContactEntry contactEntry : entries) {
						contactEntry.setFilter("", mTypeFilter);
					}
				}
			}
			mFilteredMap.clear();
		}

		/**
		 * Replaces the filtered map with the entries of source that match the
		 * given pattern and type filter.
		 */
		private void filterItems(String patternFilter, int mTypeFilter, LinkedHashMap<Character, ArrayList<ContactEntry>> source) {
			// The result is built in a separate map because the source can be mFilteredMap itself;
			// clearing it first would empty the source before it is read.
			LinkedHashMap<Character, ArrayList<ContactEntry>> filtered = new LinkedHashMap<Character, ArrayList<ContactEntry>>();

			for (Map.Entry<Character, ArrayList<ContactEntry>> entry : source.entrySet()) {
				Character ch = entry.getKey();
				ArrayList<ContactEntry> entries = entry.getValue();

				ArrayList<ContactEntry> filteredEntries = new ArrayList<ContactEntry>();

				for (ContactEntry contactEntry : entries) {
					// The boolean returned by the entry's setFilter decides whether the entry is
					// kept.
					if (contactEntry.setFilter(patternFilter, mTypeFilter)) {
						filteredEntries.add(contactEntry);
					}
				}
				// Sections with no matches are left out, so their headers disappear from the
				// projection.
				if (filteredEntries.size() > 0) {
					filtered.put(ch, filteredEntries);
				}
			}

			mFilteredMap.clear();
			mFilteredMap.putAll(filtered);
		}

		private LinkedHashMap<Character, ArrayList<ContactEntry>> prefilterItems(String patternFilter,
				LinkedHashMap<Character, ArrayList<ContactEntry>> filtered) {
			LinkedHashMap<Character, ArrayList<ContactEntry>> prefiltered = new LinkedHashMap<Character, ArrayList<ContactEntry>>();

			if (canPrefilter(patternFilter)) {
				String[] patterns = patternFilter.split(" ");
				for (int i = 0; i < patterns.length; i++) {
					Character ch = applyKeyRules(patterns[i].charAt(0));
					ArrayList<ContactEntry> prefilteredEntries = filtered.get(ch);
					if (prefilteredEntries != null)
						prefiltered.put(ch, prefilteredEntries);
				}
			}
			return prefiltered.size() > 0 ? prefiltered : filtered;
		}

		private boolean canPrefilter(String patternFilter) {
			return !"".equals(patternFilter) && !StringUtils.startsWithDigit(patternFilter);
		}

		public boolean isFiltered() {
			// The filter counts as active if there are filtered groups, a pattern, or a non-zero
			// type, even when no entry matched.
			return mFilteredMap.size() > 0 || !"".equals(mFilterPattern) || mTypeFilter != 0;
		}
	}

}
